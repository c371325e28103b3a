/*
 * Puts PayEnsurePopupView's background alpha back to fully opaque (1.0) whenever the popup window
 * is dismissed.
 */
package unnamed;

import android.widget.PopupWindow;

import com.telraria.smarthome.ui.view.PayEnsurePopupView;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

	public final PayEnsurePopupView view;
	  
	public PopupDismissListener(PayEnsurePopupView view)
	  {
	    this.view = view;
	  }
	  
	  @Override
	  public void onDismiss()
	  {
	    view.setBackgroundAlpha(1.0F);
	  }

}
