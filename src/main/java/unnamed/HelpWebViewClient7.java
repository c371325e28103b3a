/*
 * Keeps each URL the help WebView is asked to open inside that same view; the activity passed in
 * is not kept.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.smarthome.ui.activity.HelpActivity;

public class HelpWebViewClient7 extends WebViewClient {

      public HelpWebViewClient7(HelpActivity activity) {
      }

  	// 用webView显示，而不是默认浏览器
      @SuppressWarnings("deprecation")
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
          view.loadUrl(url);
          // Returning true tells the WebView the load was handled here.
          return true;
      }
  }
