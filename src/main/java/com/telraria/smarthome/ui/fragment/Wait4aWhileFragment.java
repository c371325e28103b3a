/*
 * Shows a wait indicator with the wait_a_moment text and an optional extra note line. newInstance
 * stores a type under KEY, and onCreateDialog builds an indeterminate ProgressDialog for type 1
 * and the default dialog for anything else. show, dismiss and onCancel share the isShowing flag
 * under a lock on this instance, so repeated show calls add the fragment once and dismiss only
 * acts while it is showing. setMessageNote stores a note and, once the ProgressDialog exists,
 * rewrites the text views in its window.
 */
package com.telraria.smarthome.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.common.Log;

import unnamed.MessageNoteClearer;

public class Wait4aWhileFragment extends DialogFragment {
    public ProgressDialog dialog;
    public static final String TAG = "Wait4aWhileFragment";
    /**
     * null means no note line; otherwise the message is the wait text, a newline and the note.
     */
    public String note = null;
    public Boolean isShowing = false;

    /**
     * Walks the view tree depth first and gives every TextView it reaches, not only the message
     * view, the same wait text plus note.
     */
    private void findText(View container)
    {
        if (container instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)container;
            int count = viewGroup.getChildCount();
            for(int i = 0; i < count; ++i) {
                View childview = viewGroup.getChildAt(i);
                findText(childview);
            }
        }
        else if (container instanceof TextView) {
            TextView textView = (TextView)container;
            String text = (String)textView.getText();
            String msg = dialog.getContext().getString(R.string.wait_a_moment) + (this.note == null ? "" : "\n" + this.note);
            textView.setText(msg);
            textView.invalidate();
        }
    }

    /**
     * The type saved under KEY is read back in onCreateDialog: 1 gives the progress dialog, 0 or
     * any other value the default dialog.
     */
    public static Wait4aWhileFragment newInstance(int i) {
        Wait4aWhileFragment fragment = new Wait4aWhileFragment();
        Bundle args = new Bundle();
        args.putInt("KEY", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void dismiss()
    {
        Log.i(TAG, "dismiss");
        synchronized (this) {
            if (this.isShowing) {
                super.dismiss();
                this.isShowing = false;
            }

        }

        // The MessageNoteClearer is posted to the main handler on every call, even when nothing
        // was showing, and runs later on that handler's thread.
        MainHandler.getInstance().post(new MessageNoteClearer(this));
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Log.i(TAG, "onCreate");
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle)
    {
        Dialog dialog = null;
        Log.i(TAG, "onCreateDialog");
        Bundle args = this.getArguments();
        // getArguments is null unless the fragment was set up through newInstance, so other
        // construction fails here.
        int type = args.getInt("KEY");
        switch(type) {
            case 0:
            default:
                dialog = super.onCreateDialog(bundle);
                break;
            case 1:
                this.dialog = new ProgressDialog(getActivity());
                this.dialog.setTitle("");
                this.dialog.setMessage(getString(R.string.wait_a_moment) + (this.note == null ? "" : "\n" + this.note));
                this.dialog.setIndeterminate(true);
                // Being cancelable lets the back key cancel the dialog, which goes through
                // onCancel and clears isShowing.
                this.dialog.setCancelable(true);
                dialog = this.dialog;
        }

        return dialog;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        // DialogFragment's own onDismiss skips this once the view is destroyed, so a dismiss that
        // is already in progress is not run a second time.
        super.onDismiss(dialogInterface);

        Log.i(TAG, "onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        super.onCancel(dialogInterface);
        synchronized (this) {
            // A cancel does not pass through the overridden dismiss, so the flag is cleared here
            // too, letting show display the dialog again.
            this.isShowing = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * Called before onCreateDialog, it only stores the note, which onCreateDialog then puts into
     * the message.
     */
    public void setMessageNote(String msg)
    {
        this.note = msg;
        if (this.dialog == null) {
            return;
        }

        Window window = this.dialog.getWindow();
        // The decor view is the root of the dialog window, so findText reaches every text view in
        // it.
        findText(window.getDecorView());
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag)
    {
        synchronized (this)
        {
            // Shows the dialog only if it is not already showing. dismiss or a cancel clears the
            // flag so it can be shown again.
            if (!isShowing) {
                super.show(fragmentManager, tag);
                isShowing = true;
            }

        }


    }
}
