/*
 * On a click, passes a DirectoryChooserAction bound to this listener to the fragment's optional
 * mListener through ifPresent.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.DirectoryChooserFragment;

public class DirectoryChooserClickListener implements View.OnClickListener {
    public final DirectoryChooserFragment fragment;

    public DirectoryChooserClickListener(DirectoryChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mListener.ifPresent(new DirectoryChooserAction(this));
    }
}
