package com.dorrito.pos.office.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled to within a few rows of
 * its end, once per growth of the list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager objLayoutManager;
    private int intPreviousTotal = 0;
    private boolean boolLoading = true;
    private int intCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager objLayoutManager) {
        this.objLayoutManager = objLayoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int intVisibleCount = recyclerView.getChildCount();
        int intTotalCount = objLayoutManager.getItemCount();
        int intFirstVisible = objLayoutManager.findFirstVisibleItemPosition();

        // The load asked for is over once the list has grown.
        if (boolLoading && intTotalCount > intPreviousTotal) {
            boolLoading = false;
            intPreviousTotal = intTotalCount;
        }
        if (!boolLoading && intTotalCount - intVisibleCount <= intFirstVisible + VISIBLE_THRESHOLD) {
            intCurrentPage++;
            onLoadMore(intCurrentPage);
            boolLoading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
