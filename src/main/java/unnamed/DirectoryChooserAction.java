package unnamed;

import com.telraria.smarthome.ui.fragment.DirectoryChooserFragment;

/**
 * Hands the chooser's current folder to its listener ("select" in the folder chooser).
 */
public class DirectoryChooserAction implements Action<DirectoryChooserFragment.OnFragmentInteractionListener> {
    public final DirectoryChooserClickListener owner;

    public DirectoryChooserAction(DirectoryChooserClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void apply(DirectoryChooserFragment.OnFragmentInteractionListener listener) {
        listener.onSelectDirectory(owner.fragment.mSelectedDir.getAbsolutePath());
    }
}
