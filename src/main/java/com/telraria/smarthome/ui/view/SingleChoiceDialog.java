/*
 * Shows a titled AlertDialog whose list rows each pair a radio button with one or two text lines
 * given as string resource ids. A newInstance factory packs the title, row texts, optional per-row
 * enabled flags and the preselected index into the fragment arguments. onCreateDialog unpacks
 * them, keeps the preselected index in checked and builds an IntChoiceAdapter, whose getView
 * styles each row and marks the row at checked. Each enabled row gets a CheckedItemClickListener
 * built from the adapter, position and radio button, and the OK button gets a
 * SingleChoiceClickListener built from the dialog.
 */
package com.telraria.smarthome.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.SingleChoiceClickListener;
import unnamed.CheckedItemClickListener;

public class SingleChoiceDialog extends DialogFragment {
    /**
     * Bundle keys for the fragment arguments; SingleChoiceDialog2 uses the same key strings.
     */
    public static final String strTitle = "TITLE";
    public static final String strContents1 = "CONTENTS1";
    public static final String strContents2 = "CONTENTS2";
    public static final String strClickables = "CLICKABLES";
    public static final String strChecked = "CHECKED";
    public static final String strInvisible = "INVISIBLE";

    /**
     * Set from the arguments in onCreateDialog and read by getView on every row bind, so a row
     * shows checked only while its position equals this value.
     */
    public int checked;

    /**
     * Starts as an OnItemClickListener whose onItemClick does nothing, so the field is never null
     * before setOnItemClickListener is called.
     */
    public OnItemClickListener onItemClickListener = new OnItemClickListener();

    /**
     * Stores the inputs as fragment arguments, which Android keeps when it recreates the fragment,
     * so onCreateDialog can read them again. title and every contents entry are string resource
     * ids; contents2 may be null for one-line rows, and with no clickables stored every row is
     * enabled.
     */
    public static SingleChoiceDialog newInstance(int title, int[] contents1, int[] contents2, int checked) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt(strTitle, title);
        args.putIntArray(strContents1, contents1);
        args.putIntArray(strContents2, contents2);
        args.putInt(strChecked, checked);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Also stores per-row enabled flags; clickables needs an entry for every row in contents1
     * because getView indexes it by position.
     */
    public static SingleChoiceDialog newInstance(int title, int[] contents1, int[] contents2, boolean[] clickables, int checked) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt(strTitle, title);
        args.putIntArray(strContents1, contents1);
        args.putIntArray(strContents2, contents2);
        args.putBooleanArray(strClickables, clickables);
        args.putInt(strChecked, checked);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Enabled style: main text in the default button color, second line gray, container clickable.
     * The null check covers a row layout that has no second text view.
     */
    private void setClickable(TextView contents1, TextView contents2, LinearLayout linearLayout) {
        contents1.setTextColor(ContextCompat.getColor(getContext(), R.color.bbutton_text_default));
        linearLayout.setClickable(true);
        if (contents2 != null) {
            contents2.setTextColor(ContextCompat.getColor(getContext(), R.color.bbutton_text_gray));
        }
    }

    /**
     * Disabled style: both lines gray and the container not clickable, so only the main text color
     * and clickability differ from setClickable.
     */
    private void setUnClickable(TextView contents1, TextView contents2, LinearLayout linearLayout) {
        contents1.setTextColor(ContextCompat.getColor(getContext(), R.color.bbutton_text_gray));
        linearLayout.setClickable(false);
        if (contents2 != null) {
            contents2.setTextColor(ContextCompat.getColor(getContext(), R.color.bbutton_text_gray));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments come from a newInstance factory; a missing CHECKED key would read as 0 and
        // check the first row.
        int title = getArguments().getInt(strTitle);
        int[] contents1 = getArguments().getIntArray(strContents1);
        int[] contents2 = getArguments().getIntArray(strContents2);
        boolean[] clickables = getArguments().getBooleanArray(strClickables);
        checked = getArguments().getInt(strChecked);

        IntChoiceAdapter adapter;
        // getBooleanArray returns null after the four-argument factory, which picks the
        // constructor that enables every row.
        if (clickables == null)
            adapter = new IntChoiceAdapter(contents1, contents2);
        else
            adapter = new IntChoiceAdapter(contents1, contents2, clickables);

        // setTitle(int) treats title as a string resource id. The adapter is set with no
        // item-click listener; taps reach the listener each enabled row's container gets in
        // getView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        //设置数据适配器和点击事件
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.ok, new SingleChoiceClickListener(this));
        // A null listener still lets the button dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inner class so getView can read the dialog's checked field and styling helpers;
     * singleChoiceDialog holds the owning dialog.
     */
    public class IntChoiceAdapter extends BaseAdapter {
        public final SingleChoiceDialog singleChoiceDialog = SingleChoiceDialog.this;
        public int[] contents1;
        public int[] contents2;
        public boolean[] enabled;


        /**
         * Enables every row. A null or empty contents1 returns early and leaves enabled null; with
         * an empty array getCount is zero, so getView never reads it.
         */
        public IntChoiceAdapter(int[] contents1, int[] contents2) {
            this.contents1 = contents1;
            this.contents2 = contents2;

            if (contents1 == null || contents1.length == 0) {
                return;
            }

            enabled = new boolean[contents1.length];
            for (int i = 0; i < contents1.length; i++) {
                enabled[i] = true;
            }
        }

        /**
         * Uses the caller's flags as given; enabled, and contents2 when non-null, need an entry
         * for every position in contents1.
         */
        public IntChoiceAdapter(int[] contents1, int[] contents2, boolean[] enabled) {
            this.contents1 = contents1;
            this.contents2 = contents2;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return contents1.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row reuses the ItemViewHolder in its tag; a freshly inflated row gets a
            // new, empty holder.
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.linearlayout_single_choice, parent, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ItemViewHolder) convertView.getTag();

            // Each child view is found with findViewById only the first time a holder needs it,
            // then cached, so recycled rows skip the lookup.
            TextView tv1 = (viewHolder.tv1 != null) ? viewHolder.tv1 : (viewHolder.tv1 = (TextView) viewHolder.convertView.findViewById(R.id.tv1));
            TextView tv2 = (viewHolder.tv2 != null) ? viewHolder.tv2 : (viewHolder.tv2 = (TextView) viewHolder.convertView.findViewById(R.id.tv2));
            LinearLayout ll = (viewHolder.ll != null) ? viewHolder.ll : (viewHolder.ll = (LinearLayout) viewHolder.convertView.findViewById(R.id.ll));
            final RadioButton rb = (viewHolder.rb != null) ? viewHolder.rb : (viewHolder.rb = (RadioButton) viewHolder.convertView.findViewById(R.id.radioButton));

            // Set on every bind because a recycled row may still show the check state of the row
            // it last displayed.
            rb.setChecked(position == checked);
            //初始化页面数据
            tv1.setText(contents1[position]);

            // setText(int) here and above reads each value as a string resource id. Without a
            // second-line array the second view is hidden with GONE and the main text gets 20
            // pixels of top and bottom padding instead.
            if (contents2 != null) {
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(contents2[position]);
            } else {
                tv2.setVisibility(View.GONE);
                tv1.setPadding(0, 20, 0, 20);
            }
            // Enabled rows get a new CheckedItemClickListener from this adapter, the position and
            // the radio button on each bind; disabled rows only get the gray, non-clickable style.
            if (enabled[position]) {
                setClickable(tv1, tv2, ll);
                ll.setOnClickListener(new CheckedItemClickListener(this, position, rb));
            } else {
                setUnClickable(tv1, tv2, ll);
            }
            return convertView;
        }
    }

    /**
     * The base onItemClick does nothing; subclasses override it and are passed to
     * setOnItemClickListener.
     */
    public static class OnItemClickListener {
        public void onItemClick(int position) {
        }
    }

    /**
     * Holds the inflated row and caches its child views, which getView fills on first use.
     */
    class ItemViewHolder {
        public TextView tv1;
        public TextView tv2;
        public RadioButton rb;
        public View convertView;
        public LinearLayout ll;


        public ItemViewHolder(View convertView) {
            this.convertView = convertView;
        }
    }
}
