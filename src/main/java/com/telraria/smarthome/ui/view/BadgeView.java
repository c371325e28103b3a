package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red count badge. A DragTipsLayout around it lets the user drag it away; drop() hides it
 * and tells the OnDroppedListener, which clears what the count stands for.
 */
public class BadgeView extends TextView {

	public interface OnDroppedListener {
		void onDropped();
	}

	public OnDroppedListener onDroppedListener;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(9 * density);
		background.setColor(Color.parseColor("#E53935"));
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
	}

	public void setOnDroppedListener(OnDroppedListener listener) {
		onDroppedListener = listener;
	}

	/** The badge was dragged away: hide it and report it. */
	public void drop() {
		setVisibility(INVISIBLE);
		if (onDroppedListener != null) {
			onDroppedListener.onDropped();
		}
	}
}
