package com.obbemex.radio.misc;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed space around the items of a list or grid. With the flag set, only a row's
 * first item gets the leading space, so a horizontal row starts with one gap and keeps one gap
 * between items.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean isRow;

    public SpaceItemDecoration(int space) {
        this(space, false);
    }

    public SpaceItemDecoration(int space, boolean isRow) {
        this.space = space;
        this.isRow = isRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isRow) {
            outRect.left = parent.getChildAdapterPosition(view) == 0 ? space : 0;
            outRect.right = space;
            outRect.top = 0;
            outRect.bottom = 0;
        } else {
            outRect.left = space / 2;
            outRect.right = space / 2;
            outRect.top = space / 2;
            outRect.bottom = space / 2;
        }
    }
}
