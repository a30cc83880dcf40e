package com.lorrono.tata.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Even gaps between the cells of a staggered grid. spacing is in dp.
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public StaggeredDividerItemDecoration(Context context, float spacing, int spanCount) {
        this.spacing = QMUIDisplayHelper.dp2px(context, (int) spacing);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The span index comes from the layout params, so a cell keeps its column after reorders.
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.bottom = spacing;
    }
}
