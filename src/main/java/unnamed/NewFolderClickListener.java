/*
 * Click handler that opens the directory chooser fragment's new-folder dialog, whichever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.DirectoryChooserFragment;

public class NewFolderClickListener implements View.OnClickListener {
    public final DirectoryChooserFragment fragment;

    public NewFolderClickListener(DirectoryChooserFragment directoryChooserFragment) {
        this.fragment = directoryChooserFragment;
    }

    public void onClick(View view) {
        fragment.openNewFolderDialog();
    }
}
