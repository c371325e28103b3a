package com.telraria.smarthome.ui.activity;

import android.app.Activity;
import android.content.Context;

/**
 * An Activity whose text keeps its designed size: the system font scale is not applied
 * (fontScale stays 1).
 */
public class UnifyTextSizeActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(UnifyTextSizeAppCompatActivity.unscaled(newBase));
	}
}
