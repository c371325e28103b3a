/*
 * Hides the HomeFragment's device guide view whenever the GuideView reports a click, so a single
 * tap dismisses the guide.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.HomeFragment;
import com.telraria.smarthome.ui.view.GuideView;

public class GuideViewClickHandler implements GuideView.OnClickCallback {

    public final HomeFragment fragment;

    public GuideViewClickHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickedGuideView() {
        fragment.guideViewDevice.hide();
    }
}
