/*
 * Keeps help-page links in the same WebView: each URL is loaded there, and returning true tells
 * the system not to handle it.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.smarthome.ui.activity.HelpActivity;

public class HelpWebViewClient extends WebViewClient {
    public HelpWebViewClient(HelpActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
