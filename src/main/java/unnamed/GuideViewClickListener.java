/*
 * On a click, notifies the GuideView's own listener if one is set, then hides the guide view when
 * hideOnClick is true; the listener always runs before the hide.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.GuideView;

public class GuideViewClickListener implements View.OnClickListener {

    public final GuideView guideView;
    public final boolean hideOnClick;

    public GuideViewClickListener(GuideView guideView, boolean hideOnClick) {
        this.guideView = guideView;
        this.hideOnClick = hideOnClick;
    }

    @Override
    public void onClick(View v) {
        if (guideView.onclickListener != null) {
            guideView.onclickListener.onClickedGuideView();
        }
        if (this.hideOnClick) {
            guideView.hide();
        }
    }
}
