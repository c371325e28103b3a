/*
 * Loads the next page through the holder's fragment, then clears its bottom-scroll flag and stops
 * the refresh spinner.
 */
package unnamed;

public class LoadMoreRunnable implements Runnable {

    public final RefreshHolder holder;

    public LoadMoreRunnable(RefreshHolder owner) {
        holder = owner;
    }

    @Override
    public void run() {
        holder.fragment.loadMore();
        holder.fragment.isScroll2Bottom = false;
        holder.fragment.srl.setRefreshing(false);
    }

}
