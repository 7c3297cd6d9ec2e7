/*
 * Abstract RecyclerView scroll listener that calls onLoadMore when scrolling settles with the
 * adapter's last item visible; subclasses supply onLoadMore. It reads positions from a
 * LinearLayoutManager, which also covers GridLayoutManager as a subclass, or from a
 * StaggeredGridLayoutManager. With any other manager both stay null and isLastRow works out to -1
 * == 0, so nothing fires.
 */
package app.config;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private int lastVisiblePosition;
    private int totalItemCount;
    private int[] lastPositions;

    protected LoadMoreScrollListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The manager is cached in a field and never cleared, so once a linear manager is seen, it
        // keeps being used by the branch below.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
        }
        int childCount = recyclerView.getChildCount();

        if (linearLayoutManager != null) {
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (staggeredLayoutManager != null) {
            totalItemCount = staggeredLayoutManager.getItemCount();
            // The last item may sit in any span, so the highest of the spans' positions decides.
            lastVisiblePosition = java.util.Arrays.stream(lastPositions).max().getAsInt();
        }

        // For example, 20 items with last visible position 19 gives true. An empty adapter gives
        // -1 == -1 (no visible position), which the childCount > 0 check below then rejects.
        boolean isLastRow = totalItemCount - 1 == lastVisiblePosition;

        // Fires on the transition to idle, so a fling or drag that ends at the bottom triggers one
        // load, not one per scrolled pixel.
        if (childCount > 0 && isLastRow && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
