/*
 * Sets each cell's left and right inset from its span index and from whether it fills the row.
 * Only cells in the first row get a top inset, and every cell gets a bottom inset. For a
 * GridLayoutManager the first row comes from the span-size lookup's group index; for a staggered
 * grid a position equal to its own span index counts as the top row.
 */
package vn.galnodex.istudiocafe.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps of space around the cells of a grid of spanCount columns whose rows mix view types: the column comes from the
 * cell's span index, and a cell spanning the whole row gets the full gap on both sides.
 */
public class SpacesItemDecorationGridMultipleViewType extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public SpacesItemDecorationGridMultipleViewType(int space, int spanCount) {
        this.space = space;
        this.spanCount = Math.max(spanCount, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = 0;
        // With one column every cell counts as full-span; layout params from any other manager
        // keep column 0.
        boolean fullSpan = spanCount == 1;
        Object lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            column = ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
            fullSpan |= ((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan();
        } else if (lp instanceof GridLayoutManager.LayoutParams) {
            column = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
            fullSpan |= ((GridLayoutManager.LayoutParams) lp).getSpanSize() == spanCount;
        }
        if (fullSpan) {
            outRect.left = space;
            outRect.right = space;
        } else {
            // With space 16 and 2 columns, column 0 gets 16 left and 8 right, and column 1 gets 8
            // and 16.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
        }
        // NO_POSITION (-1), as during removal, leaves firstRow false, so such a view gets no top
        // inset.
        int position = parent.getChildAdapterPosition(view);
        boolean firstRow = position == 0;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (position > 0 && lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            // The row index uses the manager's own span count rather than the field, so it follows
            // the layout even if the two differ.
            firstRow = glm.getSpanSizeLookup().getSpanGroupIndex(position, glm.getSpanCount()) == 0;
        } else if (position > 0 && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            firstRow = position == column && !fullSpan;
        }
        if (firstRow) outRect.top = space;
        outRect.bottom = space;
    }
}
