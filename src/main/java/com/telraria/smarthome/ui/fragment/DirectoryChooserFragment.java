/*
 * Runs a folder picker dialog. newInstance packs the new-folder name and the starting folder into
 * the arguments, and onCreate reads them back along with any folder saved by onSaveInstanceState.
 * onCreateView binds the buttons and the list, then opens the first folder. changeDirectory is the
 * one place that moves mSelectedDir, and it refills mFilenames and mFilesInDir in the same sorted
 * order. createFolder also opens its new folder through changeDirectory, and a cancel goes out
 * through mListener.
 */
package com.telraria.smarthome.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Action;
import unnamed.CreateFolderListener;
import unnamed.DirectoryChooserClickListener;
import unnamed.DirectoryItemClickListener;
import unnamed.NewFolderClickListener;
import unnamed.Option;
import unnamed.ParentDirectoryClickListener;

/**
 * A dialog that browses the folders of the storage, lets the user make a new folder (under the
 * name given to newInstance) and hands the chosen folder to its listener.
 */
public class DirectoryChooserFragment extends DialogFragment {

    public static final String TAG = "DirectoryChooserFragment";
    /**
     * Argument keys are written by newInstance and read in onCreate; KEY_CURRENT_DIRECTORY is the
     * saved-state key that carries the open folder across recreation.
     */
    public static final String ARG_NEW_DIRECTORY_NAME = "NEW_DIRECTORY_NAME";
    public static final String ARG_INITIAL_DIRECTORY = "INITIAL_DIRECTORY";
    public static final String KEY_CURRENT_DIRECTORY = "CURRENT_DIRECTORY";

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(String path);

        void onCancelChooser();
    }

    public String mNewDirectoryName;
    public String mInitialDirectory;
    /**
     * Starts as none and never holds null, because setDirectoryChooserListener turns a null
     * listener into none.
     */
    public Option<OnFragmentInteractionListener> mListener = Option.none();

    public TextView mTxtvSelectedFolder;
    public ListView mListDirectories;
    public Button mBtnConfirm;
    public Button mBtnCancel;
    public Button mBtnNavUp;
    public Button mBtnCreateFolder;
    public ArrayAdapter<String> mListDirectoriesAdapter;
    /**
     * The adapter is built over this very list, so changeDirectory must clear and refill it in
     * place and then notify; assigning a new list would leave the adapter showing the old one.
     */
    public final List<String> mFilenames = new ArrayList<String>();

    public File mSelectedDir;
    /**
     * Holds the sub-folders of mSelectedDir in the same order as mFilenames, so list position i is
     * the folder mFilesInDir[i].
     */
    public File[] mFilesInDir;

    public static DirectoryChooserFragment newInstance(String newFolderName, String initialDir) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NEW_DIRECTORY_NAME, newFolderName);
        args.putString(ARG_INITIAL_DIRECTORY, initialDir);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDirectoryChooserListener(OnFragmentInteractionListener listener) {
        mListener = listener == null ? Option.<OnFragmentInteractionListener>none() : Option.some(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNewDirectoryName = getArguments().getString(ARG_NEW_DIRECTORY_NAME);
            mInitialDirectory = getArguments().getString(ARG_INITIAL_DIRECTORY);
        }
        // A folder restored from saved state wins over the initial-directory argument when
        // onCreateView picks where to start.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_CURRENT_DIRECTORY) != null) {
            mSelectedDir = new File(savedInstanceState.getString(KEY_CURRENT_DIRECTORY));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedDir != null) {
            // Stored as an absolute path string, since a Bundle can't hold a File; onCreate
            // rebuilds the File from it.
            outState.putString(KEY_CURRENT_DIRECTORY, mSelectedDir.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_chooser, container, false);
        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // title is set only in dialog mode.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.picture_directory);
        }
        mTxtvSelectedFolder = (TextView) view.findViewById(R.id.txtvSelectedFolder);
        mListDirectories = (ListView) view.findViewById(R.id.directoryList);
        mBtnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
        mBtnNavUp = (Button) view.findViewById(R.id.btnNavUp);
        mBtnCreateFolder = (Button) view.findViewById(R.id.btnCreateFolder);

        mBtnConfirm.setOnClickListener(new DirectoryChooserClickListener(this));
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.ifPresent(new Action<OnFragmentInteractionListener>() {
                    @Override
                    public void apply(OnFragmentInteractionListener listener) {
                        listener.onCancelChooser();
                    }
                });
            }
        });
        mBtnNavUp.setOnClickListener(new ParentDirectoryClickListener(this));
        mBtnCreateFolder.setOnClickListener(new NewFolderClickListener(this));
        mListDirectories.setOnItemClickListener(new DirectoryItemClickListener(this));

        mListDirectoriesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, mFilenames);
        mListDirectories.setAdapter(mListDirectoriesAdapter);

        // Start folder precedence is the restored folder, then the argument if it names an
        // existing directory, then the external storage root. For example, with no saved state and
        // an argument naming a missing path, the code falls through to
        // getExternalStorageDirectory().
        File initial = mSelectedDir;
        if (initial == null && mInitialDirectory != null && new File(mInitialDirectory).isDirectory()) {
            initial = new File(mInitialDirectory);
        }
        if (initial == null) {
            initial = Environment.getExternalStorageDirectory();
        }
        changeDirectory(initial);
        return view;
    }

    /**
     * Shows the sub-folders of dir (sorted by name) and makes dir the selected folder. A file, or
     * a folder that can't be listed, changes nothing.
     */
    public void changeDirectory(File dir) {
        // A null or non-directory argument leaves the current listing and selection untouched.
        if (dir == null || !dir.isDirectory()) {
            debug("Could not change folder: %s is no folder", dir);
            return;
        }
        // listFiles() returns null when the folder can't be read, so this check is needed even
        // after isDirectory() passed.
        File[] contents = dir.listFiles();
        if (contents == null) {
            debug("Could not list %s", dir);
            return;
        }
        // Plain files are dropped; only sub-folders are listed.
        List<File> dirs = new ArrayList<File>();
        for (File f : contents) {
            if (f.isDirectory()) {
                dirs.add(f);
            }
        }
        mFilesInDir = dirs.toArray(new File[dirs.size()]);
        Arrays.sort(mFilesInDir);
        // State changes only after the listing succeeded, so a failed change keeps the old folder
        // matching the shown list.
        mSelectedDir = dir;
        mFilenames.clear();
        for (File f : mFilesInDir) {
            mFilenames.add(f.getName());
        }
        // The views stay null until onCreateView binds them, so each UI update is guarded; the
        // data fields still change when this runs earlier.
        if (mTxtvSelectedFolder != null) {
            mTxtvSelectedFolder.setText(dir.getAbsolutePath());
        }
        if (mListDirectoriesAdapter != null) {
            mListDirectoriesAdapter.notifyDataSetChanged();
        }
        if (mBtnConfirm != null) {
            // Confirm is enabled only for a folder the app can write to.
            mBtnConfirm.setEnabled(dir.canWrite());
        }
        debug("Changed folder to %s", dir.getAbsolutePath());
    }

    /**
     * Makes the folder named at newInstance inside the selected folder and opens it. Returns the
     * string to tell the user.
     */
    public int createFolder() {
        // Checks run in order, and the first failure decides which string resource is returned.
        // Example: with mSelectedDir /sdcard/Pictures and the name Camera, an existing
        // /sdcard/Pictures/Camera returns create_folder_error_already_exists without creating
        // anything.
        if (mNewDirectoryName == null || mSelectedDir == null) {
            return R.string.create_folder_error;
        }
        if (!mSelectedDir.canWrite()) {
            return R.string.create_folder_error_no_write_access;
        }
        File newDir = new File(mSelectedDir, mNewDirectoryName);
        if (newDir.exists()) {
            return R.string.create_folder_error_already_exists;
        }
        // mkdir() makes a single level and returns false on any failure, such as a name whose
        // parent folders don't exist.
        if (!newDir.mkdir()) {
            return R.string.create_folder_error;
        }
        // On success the new, empty folder becomes the selection and the list refreshes.
        changeDirectory(newDir);
        return R.string.create_folder_success;
    }

    public void openNewFolderDialog() {
        // The message formats mNewDirectoryName into create_folder_msg. The positive button hands
        // this fragment to CreateFolderListener, and the negative button only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.create_folder_label)
                .setMessage(getString(R.string.create_folder_msg, mNewDirectoryName))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new CreateFolderListener(this))
                .show();
    }

    public void debug(String message, Object... args) {
        // Values are passed as format args, so a File prints through toString() and a null dir
        // prints as null.
        Log.d(TAG, String.format(message, args));
    }
}
