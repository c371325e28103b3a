/*
 * Keeps link navigation inside the WebView: each requested URL is loaded into the same view and
 * reported as handled by returning true.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.smarthome.ui.activity.HelpActivity;

public class HelpWebViewClient4 extends WebViewClient {
	
	/**
	 * The activity argument is neither stored nor used.
	 */
	public HelpWebViewClient4(HelpActivity activity) {
		
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        view.loadUrl(url);
        return true;
    }
}
