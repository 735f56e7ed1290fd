/*
 * Sets each grid cell's offsets so that the outer edges and the gaps between columns are all the
 * same width, space. Each column gets a left and right share worked out from its position. Only
 * the first row gets top space, and every row gets bottom space.
 */
package com.veldalio.lithiumplayer.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the cells of a grid with spanCount columns.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public SpacesItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With space 12 and spanCount 3, column 0 gets left 12 and right 4, column 1 gets 8 and 8,
        // and column 2 gets 4 and 12. The gaps between cells are then 4+8 = 12, and every cell
        // gives up 16 in all, so all cells stay the same width.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.bottom = space;
        // Later rows get their top gap from the bottom of the row above.
        if (position < spanCount) {
            outRect.top = space;
        }
    }
}
