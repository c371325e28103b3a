package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.TabPageIndicator;
import com.telraria.smarthome.ui.view.TabView;

/** A tap on a tab turns the pager to that tab's page; a tap on the current tab is a reselect. */
public class TabClickListener implements View.OnClickListener {
    public final TabPageIndicator indicator;

    public TabClickListener(TabPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View view) {
        TabView tabView = (TabView) view;
        int oldSelected = indicator.mViewPager.getCurrentItem();
        int newSelected = tabView.getIndex();
        indicator.mViewPager.setCurrentItem(newSelected);
        if (oldSelected == newSelected && indicator.mTabReselectedListener != null) {
            indicator.mTabReselectedListener.onTabReselected(newSelected);
        }
    }
}
