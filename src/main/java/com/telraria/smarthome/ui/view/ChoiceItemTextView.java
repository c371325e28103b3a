/*
 * Wraps an inflated TextView as a selectable item with an int value, painted in a selected,
 * unselected or disabled style. Selection and enabled state live in the selected and enabled
 * fields, not in View's own state, because isSelected, setSelected, isEnabled and setEnabled are
 * overridden to use them. setOnCheckedListener wires clicks on the inner TextView to a
 * ChoiceItemClickListener and, if the item starts selected, reports it at once. Disabling a
 * selected item reports a cancel through the same listener.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.ChoiceItemClickListener;

public class ChoiceItemTextView extends LinearLayout {
    public Context mContext;
    public String text;
    public int value;
    public boolean selected = false;
    public boolean enabled = true;
    public TextView textView;
    public OnCheckedListener onCheckedListener;
    public LinearLayout rootView;

    public ChoiceItemTextView(Context context, String text, boolean selected, int value) {
        super(context);
        mContext = context;
        this.text = text;
        this.selected = selected;
        this.value = value;
        initView(context);
    }

    public ChoiceItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Reads by index within ChoiceItemStyle: 0 is the text, 1 the value (default 0), and 2 the
        // selected flag (default false). Reordering the styleable's attributes would shift these.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChoiceItemStyle);
        text = typedArray.getString(0);
        selected = typedArray.getBoolean(2, false);
        value = typedArray.getInt(1, 0);
        initView(context);
        typedArray.recycle();
    }

    private void initView(Context context) {
        // Attaching to this view makes the inflated children part of it; rootView is just this,
        // and its id is what listeners receive.
        LayoutInflater.from(context).inflate(R.layout.view_choice_item, ChoiceItemTextView.this, true);
        rootView = ChoiceItemTextView.this;
        textView = (TextView) findViewById(R.id.text);
        textView.setText(this.text);
        updateView(selected);
    }

    /**
     * Only paints; it leaves selected and enabled unchanged, so callers set those fields
     * themselves.
     */
    public final void updateView(boolean select) {
        if (select) {
            textView.setBackgroundResource(R.drawable.textview_border_select);
            textView.setTextColor(Color.parseColor("#1296db"));
        } else {
            textView.setBackgroundResource(R.drawable.textview_border_non_select);
            textView.setTextColor(Color.parseColor("#515151"));
        }
    }

    // getters and setters
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // Enabling an already enabled item does nothing; enabling a disabled one restores the
            // selected or unselected look.
            if (this.enabled != enabled) {
                updateView(this.selected);
                this.enabled = enabled;
            }
        } else {
            if (selected) {
                this.selected = false;
                if (onCheckedListener != null) onCheckedListener.OnCancelChecked(rootView.getId());
            }
            this.enabled = false;
            textView.setBackgroundResource(R.drawable.textview_border_disable);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.card_gray));
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selecting also re-enables the item; deselecting keeps enabled as it is but still
        // repaints with the unselected style.
        if (selected) enabled = true;

        this.selected = selected;
        updateView(selected);
    }

    // Interface and Listeners
    public interface OnCheckedListener {
        public void OnCancelChecked(@IdRes int parentId);

        public void OnChecked(@IdRes int parentId);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        onCheckedListener = listener;
        // Fires OnChecked right away for an item that is already selected, so a listener attached
        // after construction learns the initial choice.
        if (selected) {
            if (onCheckedListener != null) onCheckedListener.OnChecked(rootView.getId());
        }
        textView.setOnClickListener(new ChoiceItemClickListener(this));
    }
}
