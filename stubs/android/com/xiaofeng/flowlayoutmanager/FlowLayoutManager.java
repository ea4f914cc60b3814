// Stand-in for the FlowLayoutManager library (not served by any registry here): a RecyclerView
// layout manager that places items left to right and wraps to a new line when a line is full.
package com.xiaofeng.flowlayoutmanager;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private int itemsPerLine = 0; // 0: no limit
    private boolean autoMeasure;

    public FlowLayoutManager removeItemPerLineLimit() { itemsPerLine = 0; return this; }

    @Override public void setAutoMeasureEnabled(boolean enabled) { autoMeasure = enabled; }

    @Override public boolean isAutoMeasureEnabled() { return autoMeasure; }

    @Override public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, inLine = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int w = getDecoratedMeasuredWidth(v), h = getDecoratedMeasuredHeight(v);
            boolean full = itemsPerLine > 0 && inLine >= itemsPerLine;
            if (inLine > 0 && (full || (right > 0 && x + w > right))) {
                x = getPaddingLeft(); y += lineHeight; lineHeight = 0; inLine = 0;
            }
            layoutDecoratedWithMargins(v, x, y, x + w, y + h);
            x += w; lineHeight = Math.max(lineHeight, h); inLine++;
        }
    }
}
