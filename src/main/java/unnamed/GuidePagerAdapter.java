/*
 * Pages a ViewPager over the fragment's prebuilt viewList. Each page object is the view itself: it
 * is added to the container when the pager creates the page and removed when the pager destroys
 * it.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.smarthome.ui.fragment.ConfigPrepareFragment;

/**
 * Pages of ConfigPrepareFragment's guide, from its viewList.
 */
public class GuidePagerAdapter extends PagerAdapter {
    public final ConfigPrepareFragment fragment;

    public GuidePagerAdapter(ConfigPrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Read on every call, so a change to viewList has to be followed by notifyDataSetChanged.
        return fragment.viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(fragment.viewList.get(position));
        return fragment.viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position from the same list, matching what instantiateItem added.
        container.removeView(fragment.viewList.get(position));
    }
}
