/*
 * Hides a header view while the first visible row moves down and shows it again when it moves up.
 * It also calls onLoadMore once the shopper is within five rows of the end. The loading flag holds
 * back another request until the item count has grown.
 */
package com.cyvaria.listener;

import android.view.View;
import android.widget.AbsListView;

/**
 * Asks for more items when the list nears its end, and hides the header bar while the
 * shopper scrolls down (shows it again when scrolling up).
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int visibleThreshold = 5;
    private View header;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int lastFirstVisibleItem = 0;

    public EndlessScrollListener(View header) {
        this.header = header;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > lastFirstVisibleItem)
            header.setVisibility(View.GONE);
        else if (firstVisibleItem < lastFirstVisibleItem)
            header.setVisibility(View.VISIBLE);
        lastFirstVisibleItem = firstVisibleItem;

        // Example: with loading true and 0 items, the first call with 20 items clears loading and
        // sets page 1. With first row 10 and 6 rows visible, 10+6+5 >= 20 fires onLoadMore(2, 20).
        // An empty list fires nothing until items arrive.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
