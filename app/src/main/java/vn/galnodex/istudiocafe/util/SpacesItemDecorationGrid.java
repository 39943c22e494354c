/*
 * Splits each gap between the two cells beside it so every cell ends up the same width, taking the
 * adapter position modulo spanCount as the column; this assumes each item fills one span.
 */
package vn.galnodex.istudiocafe.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of space between the cells of a grid of spanCount columns; includeEdge adds the same gap on the outer
 * edges.
 */
public class SpacesItemDecorationGrid extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;
    private final boolean includeEdge;

    public SpacesItemDecorationGrid(int space, int spanCount, boolean includeEdge) {
        this.space = space;
        // A spanCount below 1 becomes 1, so the modulo and divisions never divide by zero.
        this.spanCount = Math.max(spanCount, 1);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        int column = position % spanCount;
        if (includeEdge) {
            // With space 30 and 3 columns, column 0 gets 30 left and 10 right, column 1 gets 20
            // and 20, and column 2 gets 10 and 30; each cell loses 40, and neighbours meet at 30.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            if (position < spanCount) outRect.top = space;
            outRect.bottom = space;
        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0, so the outer sides are
            // flush and the inner gaps are still 30.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            if (position >= spanCount) outRect.top = space;
        }
    }
}
