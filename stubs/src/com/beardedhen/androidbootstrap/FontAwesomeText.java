/*
 * Stand-in for FontAwesomeText of the AndroidBootstrap library (com.beardedhen.androidbootstrap),
 * which no package registry serves. A TextView whose setIcon(String) takes a Font Awesome icon
 * name ("fa-home", ...). The icon font is not shipped, so the icon is drawn as a plain Unicode
 * symbol that the system font has (the name itself for an icon without one).
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontAwesomeText extends TextView {

	private static final Map<String, String> SYMBOLS = new HashMap<String, String>();
	static {
		SYMBOLS.put("fa-angle-down", "\u25BE");
		SYMBOLS.put("fa-angle-right", "\u25B8");
		SYMBOLS.put("fa-check", "\u2713");
		SYMBOLS.put("fa-cloud", "\u2601");
		SYMBOLS.put("fa-comment", "\u2709");
		SYMBOLS.put("fa-eye", "\u25C9");
		SYMBOLS.put("fa-eye-slash", "\u25CC");
		SYMBOLS.put("fa-gear", "\u2699");
		SYMBOLS.put("fa-home", "\u2302");
		SYMBOLS.put("fa-pencil", "\u270E");
		SYMBOLS.put("fa-toggle-on", "\u25C9");
		SYMBOLS.put("fa-toggle-off", "\u25CB");
	}

	public FontAwesomeText(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public FontAwesomeText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setGravity(Gravity.CENTER);
	}

	/** Shows the icon with the given Font Awesome name. */
	public void setIcon(String faIcon) {
		String symbol = SYMBOLS.get(faIcon);
		setText(symbol != null ? symbol : faIcon);
	}
}
