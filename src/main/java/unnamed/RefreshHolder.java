package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import com.telraria.smarthome.ui.fragment.LogInfoFragment;

/**
 * Pull on the log view: loads the next (older) page of the log.
 */
public class RefreshHolder implements SwipeRefreshLayout.OnRefreshListener {
    public final LogInfoFragment fragment;

    public RefreshHolder(LogInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // older lines are put on top, so the view is not scrolled down for them
        fragment.isScroll2Bottom = false;
        fragment.loadMore();
        fragment.srl.setRefreshing(false);
    }
}
