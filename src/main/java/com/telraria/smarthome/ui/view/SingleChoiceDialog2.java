/*
 * Shows a titled AlertDialog whose list rows each pair a radio button with one or two lines of
 * plain strings. A newInstance factory stores the title resource id, row strings, optional per-row
 * enabled flags and the preselected index as fragment arguments. onCreateDialog reads them back,
 * keeps the preselected index in checked and builds a StringChoiceAdapter, whose getView styles
 * each row and checks the row at that index. Enabled rows get a ChoiceItemClickListener2 built
 * from the adapter, position and radio button, and the OK button gets a
 * ConfirmDialog2ClickListener built from the dialog.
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

import unnamed.ConfirmDialog2ClickListener;
import unnamed.ChoiceItemClickListener2;

public class SingleChoiceDialog2 extends DialogFragment {
    /**
     * Argument keys, identical to the ones SingleChoiceDialog uses.
     */
    public static final String strTitle = "TITLE";
    public static final String strContents1 = "CONTENTS1";
    public static final String strContents2 = "CONTENTS2";
    public static final String strClickables = "CLICKABLES";
    public static final String strChecked = "CHECKED";
    public static final String strInvisible = "INVISIBLE";

    /**
     * Filled from the arguments in onCreateDialog and compared with each row position in getView,
     * so only the row equal to this value shows checked.
     */
    public int checked;

    /**
     * A base OnItemClickListener whose onItemClick is empty, so the field holds a usable object
     * until setOnItemClickListener replaces it.
     */
    public OnItemClickListener onItemClickListener = new OnItemClickListener();

    /**
     * Fragment arguments survive Android recreating the fragment, which is why the inputs go in a
     * Bundle rather than fields. title is a string resource id and the contents are shown as
     * given; contents2 may be null for single-line rows, and omitting clickables enables every
     * row.
     */
    public static SingleChoiceDialog2 newInstance(int title, String[] contents1, String[] contents2, int checked) {
        SingleChoiceDialog2 dialog = new SingleChoiceDialog2();
        Bundle args = new Bundle();
        args.putInt(strTitle, title);
        args.putStringArray(strContents1, contents1);
        args.putStringArray(strContents2, contents2);
        args.putInt(strChecked, checked);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Adds per-row enabled flags; clickables must cover every position of contents1 because
     * getView reads it by position.
     */
    public static SingleChoiceDialog2 newInstance(int title, String[] contents1, String[] contents2, boolean[] clickables, int checked) {
        SingleChoiceDialog2 dialog = new SingleChoiceDialog2();
        Bundle args = new Bundle();
        args.putInt(strTitle, title);
        args.putStringArray(strContents1, contents1);
        args.putStringArray(strContents2, contents2);
        args.putBooleanArray(strClickables, clickables);
        args.putInt(strChecked, checked);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Enabled look: main line in the default button color, second line gray, container clickable;
     * the null check handles a layout without a second text view.
     */
    private void setClickable(TextView contents1, TextView contents2, LinearLayout linearLayout) {
        contents1.setTextColor(ContextCompat.getColor(getContext(), R.color.bbutton_text_default));
        linearLayout.setClickable(true);
        if (contents2 != null) {
            contents2.setTextColor(ContextCompat.getColor(getContext(), R.color.bbutton_text_gray));
        }
    }

    /**
     * Disabled look: both lines gray and the container not clickable; only the main color and
     * clickability differ from setClickable.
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

        // A missing CHECKED key reads as 0, so the first row would be checked.
        int title = getArguments().getInt(strTitle);
        String[] contents1 = getArguments().getStringArray(strContents1);
        String[] contents2 = getArguments().getStringArray(strContents2);
        boolean[] clickables = getArguments().getBooleanArray(strClickables);
        checked = getArguments().getInt(strChecked);

        StringChoiceAdapter adapter;
        // No CLICKABLES entry yields null, choosing the constructor that marks every row enabled.
        if (clickables == null)
            adapter = new StringChoiceAdapter(contents1, contents2);
        else
            adapter = new StringChoiceAdapter(contents1, contents2, clickables);

        // setTitle(int) loads title as a string resource. The adapter is attached without an
        // item-click listener because each enabled row's container carries its own listener from
        // getView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        //设置数据适配器和点击事件
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.ok, new ConfirmDialog2ClickListener(this));
        // With a null listener the button only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An inner class, so getView can use the dialog's checked index and styling helpers;
     * singleChoiceDialog refers to the owning dialog.
     */
    public class StringChoiceAdapter extends BaseAdapter {
        public final SingleChoiceDialog2 singleChoiceDialog = SingleChoiceDialog2.this;
        public String[] contents1;
        public String[] contents2;
        public boolean[] enabled;


        /**
         * Marks every row enabled. For a null or empty contents1 it stops early and enabled stays
         * null; an empty array gives getCount zero, so getView never touches it.
         */
        public StringChoiceAdapter(String[] contents1, String[] contents2) {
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
         * Takes the flags as passed; enabled, and contents2 if present, must have an entry for
         * each position of contents1.
         */
        public StringChoiceAdapter(String[] contents1, String[] contents2, boolean[] enabled) {
            this.contents1 = contents1;
            this.contents2 = contents2;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            // The row count depends only on contents1.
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

            // Recycled rows carry their ItemViewHolder in the tag; newly inflated rows get an
            // empty one.
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.linearlayout_single_choice, parent, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ItemViewHolder) convertView.getTag();

            // Lazy lookup: findViewById runs once per holder for each child view and the result is
            // cached for later binds.
            TextView tv1 = (viewHolder.tv1 != null) ? viewHolder.tv1 : (viewHolder.tv1 = (TextView) viewHolder.convertView.findViewById(R.id.tv1));
            TextView tv2 = (viewHolder.tv2 != null) ? viewHolder.tv2 : (viewHolder.tv2 = (TextView) viewHolder.convertView.findViewById(R.id.tv2));
            LinearLayout ll = (viewHolder.ll != null) ? viewHolder.ll : (viewHolder.ll = (LinearLayout) viewHolder.convertView.findViewById(R.id.ll));
            final RadioButton rb = (viewHolder.rb != null) ? viewHolder.rb : (viewHolder.rb = (RadioButton) viewHolder.convertView.findViewById(R.id.radioButton));

            // Reset on every bind so a recycled row drops the check mark of its previous position.
            rb.setChecked(position == checked);
            //初始化页面数据
            tv1.setText(contents1[position]);

            // The strings are shown as given. Without a second-line array the second view is GONE
            // and the main text gets 20 pixels of top and bottom padding.
            if (contents2 != null) {
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(contents2[position]);
            } else {
                tv2.setVisibility(View.GONE);
                tv1.setPadding(0, 20, 0, 20);
            }
            // Enabled rows get a fresh ChoiceItemClickListener2 from this adapter, the position
            // and the radio button; disabled rows are only styled gray and made non-clickable.
            if (enabled[position]) {
                setClickable(tv1, tv2, ll);
                ll.setOnClickListener(new ChoiceItemClickListener2(this, position, rb));
            } else {
                setUnClickable(tv1, tv2, ll);
            }
            return convertView;
        }
    }

    /**
     * The base onItemClick is empty; override it and pass the subclass to setOnItemClickListener.
     */
    public static class OnItemClickListener {
        public void onItemClick(int position) {
        }
    }

    /**
     * Keeps a row's root view and its lazily found children for reuse across binds.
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
