/*
 * Scroll listener for paged lists: a subclass implements onLoadMore, which receives the next page
 * number and the current item count.
 */
package com.ralteren.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Asks for more items whenever the list is scrolled (or laid out) near its end. */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;
    private int page = 1, previousTotal = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // page rises by one each time the count grows: the first callback with 20 items makes page
        // 2, and growing to 40 makes it 3.
        if (total > previousTotal) {
            previousTotal = total;
            page++;
        }
        // Near the end means the last visible position plus 3 reaches the count: with 20 items,
        // position 17 or later calls onLoadMore(page, 20). Each scroll there repeats that call
        // with the same page until the count grows.
        if (total > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            onLoadMore(page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
