package com.telraria.smarthome.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

/**
 * An AppCompatActivity whose text keeps its designed size: the system font scale is not applied
 * (fontScale stays 1).
 */
public class UnifyTextSizeAppCompatActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(unscaled(newBase));
	}

	/** The context itself when its fontScale is already 1, else one with fontScale 1. */
	static Context unscaled(Context base) {
		Configuration config = base.getResources().getConfiguration();
		if (config.fontScale == 1f) {
			return base;
		}
		Configuration fixed = new Configuration(config);
		fixed.fontScale = 1f;
		return base.createConfigurationContext(fixed);
	}
}
