/*
 * On confirmation, closes the dialog, asks the directory chooser fragment to create a folder, and
 * shows the message it returns as a short toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telraria.smarthome.ui.fragment.DirectoryChooserFragment;

public class CreateFolderListener implements android.content.DialogInterface.OnClickListener {
    public final DirectoryChooserFragment fragment;
    
    public CreateFolderListener(DirectoryChooserFragment fragment) {
    	this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The returned int is used as a string resource id and is shown in every case.
        int errormsg = fragment.createFolder();
        Toast.makeText(fragment.getActivity(), errormsg, Toast.LENGTH_SHORT).show();
    }
}
