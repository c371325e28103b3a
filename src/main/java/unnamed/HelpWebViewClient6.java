/*
 * WebViewClient that keeps every clicked link inside the same WebView by loading the URL itself
 * and returning true.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.smarthome.ui.activity.HelpActivity;

public class HelpWebViewClient6 extends WebViewClient{
	public HelpWebViewClient6 (HelpActivity helpActivity) {

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
