/*
 * Keeps every link inside the same WebView: it loads the requested URL itself and returns true so
 * the system does not open it elsewhere.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.smarthome.ui.activity.HelpActivity;

public class HelpWebViewClient5 extends WebViewClient {
    public HelpWebViewClient5(HelpActivity activity) {
        super();
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        webview.loadUrl(url);
        return true;
    }
}
