/*
 * Marks itself changed on every text change; callers read the mark with getChanged and clear it
 * with setChanged(false) before the next edit they want to detect.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class ChangingAwareEditText extends EditText {
	public boolean mChanged = false;

	public ChangingAwareEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getChanged() {
		return mChanged;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		mChanged = true;
	}

	public void setChanged(boolean mChanged) {
		this.mChanged = mChanged;
	}
}
