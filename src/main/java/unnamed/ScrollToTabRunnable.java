package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.TabPageIndicator;

/**
 * Scrolls the tab strip so the selected tab is centred as far as the strip allows, then clears
 * the indicator's pending runnable.
 */
public class ScrollToTabRunnable implements Runnable {
    public final TabPageIndicator indicator;

    public ScrollToTabRunnable(TabPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        View tab = indicator.mTabLayout.getChildAt(indicator.mSelectedTabIndex);
        if (tab != null) {
            int scrollPos = tab.getLeft() - (indicator.getWidth() - tab.getWidth()) / 2;
            int maxScroll = Math.max(0, indicator.mTabLayout.getWidth() - indicator.getWidth());
            indicator.scrollTo(Math.max(0, Math.min(scrollPos, maxScroll)), 0);
        }
        indicator.mTabSelector = null;
    }
}
