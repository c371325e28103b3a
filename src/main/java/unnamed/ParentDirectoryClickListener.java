/*
 * Moves the directory chooser up one level by passing the selected directory's parent to
 * changeDirectory. It does nothing when no directory is selected or when the selected one has no
 * parent.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.DirectoryChooserFragment;

import java.io.File;

public class ParentDirectoryClickListener implements View.OnClickListener {
    public final DirectoryChooserFragment fragment;

    public ParentDirectoryClickListener(DirectoryChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.mSelectedDir != null) {
            File parentFile = fragment.mSelectedDir.getParentFile();
            if (parentFile != null) {
                fragment.changeDirectory(parentFile);
            }
        }
    }
}
