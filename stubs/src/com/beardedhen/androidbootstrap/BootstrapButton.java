/*
 * Stand-in for BootstrapButton of the AndroidBootstrap library (com.beardedhen.androidbootstrap),
 * which no package registry serves. A plain Button: the app calls only the members every Button
 * has (text, click listener, visibility, clickable), so the bootstrap styling is left out.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {

	public BootstrapButton(Context context) {
		super(context);
	}

	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BootstrapButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
