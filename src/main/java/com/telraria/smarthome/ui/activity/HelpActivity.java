/*
 * Shows one help page in a WebView, chosen by the integer "help" extra of the launching intent.
 * onCreate calls updateLayout, which maps the code to a URL, picks an English page for some codes
 * when the locale string contains "en", and attaches a page-specific WebViewClient with JavaScript
 * on. The action bar is set up only when the options menu is created, and both back and the home
 * arrow finish the activity. onResume and onPause bracket the page for the analytics agent.
 */
package com.telraria.smarthome.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;

import java.util.Locale;

import unnamed.HelpManualWebViewClient;
import unnamed.HelpWebViewClient;
import unnamed.HelpWebViewClient2;
import unnamed.HelpWebViewClient3;
import unnamed.HelpWebViewClient4;
import unnamed.HelpWebViewClient5;
import unnamed.HelpWebViewClient6;
import unnamed.HelpWebViewClient7;

public class HelpActivity extends UnifyTextSizeAppCompatActivity {

	public static final String SCREEN_OFF = "screen_off";
	public static final String TAG = "HelpActivity";
	/**
	 * Constant switch that gates the lifecycle log lines; being true, they are always written.
	 */
	public final boolean LOG = true;
	/**
	 * Set by updateLayout; it only refers to a live view after setContentView has run.
	 */
	public WebView showStep;

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		// The second argument is a mask, so only the logo and home-as-up bits change; OR-ing the
		// current options keeps every other display flag as it was.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setTitle(getString(R.string.help_settings));
		actionBar.setSubtitle(null);
	}

	private void updateLayout() {
		Intent myIntent = this.getIntent();
		// A missing extra reads as 1, which, like 4 and any other unlisted code, takes the default
		// branch and leaves the WebView blank.
		int help = myIntent.getIntExtra("help", 1);
		String strLanaguage = null;
		Locale locale = Locale.getDefault();
		String sysLanguage = locale.getLanguage();
		String sysCountry = locale.getCountry();
		// For example, en_US gives "en-US" and zh_CN gives "zh-CN". The contains("en") tests below
		// match the first and not the second.
		strLanaguage = sysLanguage + "-" + sysCountry;

		// The layout must be inflated before findViewById, or the lookup on the next line finds no
		// WebView.
		setContentView(R.layout.activity_help);

		showStep = (WebView) findViewById(R.id.helpWebView);
		switch (help) {
		case 2:
			showStep.loadUrl("http://www.smarthome-cn.example/mobile/help.html");
			showStep.setWebViewClient(new HelpManualWebViewClient(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 3:
			showStep.loadUrl("http://www.smarthome-cn.example/mobile/doorbell-manual/");
			showStep.setWebViewClient(new HelpWebViewClient(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 5:
			// Only codes 5, 6, 7, 9 and 10 have an English page; codes 2, 3 and 8 load the same
			// page for every locale.
			if (strLanaguage.contains("en") == true) {
				showStep.loadUrl("http://www.smarthome.example/mobile/quick_start_E");
			} else {
				showStep.loadUrl("http://www.smarthome-cn.example/mobile/quick_start/");
			}
			showStep.setWebViewClient(new HelpWebViewClient2(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 6:
			if (strLanaguage.contains("en") == true) {
				showStep.loadUrl("http://www.smarthome.example/mobile/doorbell_guide_E");
			} else {
				showStep.loadUrl("http://www.smarthome-cn.example/mobile/doorbell_guide");
			}
			showStep.setWebViewClient(new HelpWebViewClient3(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 7:
			if (strLanaguage.contains("en") == true) {
				showStep.loadUrl("http://www.smarthome.example/mobile/jingbell_guide_E");
			} else {
				showStep.loadUrl("http://www.smarthome-cn.example/mobile/jingbell_guide");
			}
			showStep.setWebViewClient(new HelpWebViewClient4(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 8:
			showStep.loadUrl("http://www.smarthome-cn.example/mobile/maoyan_guide");
			showStep.setWebViewClient(new HelpWebViewClient5(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 9:
			if (strLanaguage.contains("en") == true) {
				showStep.loadUrl("http://smarthome.example/mobile/charmbell_guide_E/");
			} else {
				showStep.loadUrl("http://smarthome-cn.example/mobile/charmbell_guide/");
			}
			showStep.setWebViewClient(new HelpWebViewClient6(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		case 10:
			if (strLanaguage.contains("en") == true) {
				showStep.loadUrl("http://smarthome.example/mobile/config_faq_E.html");
			} else {
				showStep.loadUrl("http://smarthome-cn.example/mobile/config_faq.html");
			}
			showStep.setWebViewClient(new HelpWebViewClient7(this));
			showStep.getSettings().setJavaScriptEnabled(true);
			break;
		// Unknown codes keep the inflated layout but load nothing.
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "AlarmAlertFullScreen - onBackPressed");
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LOG)
			Log.i(TAG, "onCreate");
		updateLayout();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action bar is configured here rather than in onCreate, so each menu rebuild
		// reapplies the title and flags.
		initActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home-as-up arrow enabled in initActionBar arrives here as android.R.id.home and
		// closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts, using the same page name so the two calls
		// pair up.
		MobclickAgent.onPageEnd("HelpActivity");
		if (LOG)
			Log.i(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HelpActivity");
		if (LOG)
			Log.i(TAG, "onResume");

	}

}
