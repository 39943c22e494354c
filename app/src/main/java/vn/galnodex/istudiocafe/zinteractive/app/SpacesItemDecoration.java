/*
 * Spaces RecyclerView items on all sides. Single-column vertical lists give every item left, right
 * and bottom gaps, plus a top gap on the first item only. Horizontal lists give the first item a
 * left gap and every item right, top and bottom gaps. Grids split the gap across columns so the
 * outer edges and inner gutters come out equal. A view with no adapter position gets zero offsets
 * in grid mode.
 */
package vn.galnodex.istudiocafe.zinteractive.app;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;
    private boolean isHorizoltalListview;

    public SpacesItemDecoration(int space, int numberColumn, boolean isHorizoltalListview) {
        this.space = space;
        this.spanCount = numberColumn;
        this.isHorizoltalListview = isHorizoltalListview;
        // A non-positive count falls back to a single list, which keeps position % spanCount from
        // dividing by zero.
        if (spanCount <= 0)
            spanCount = 1;
    }

    public SpacesItemDecoration(int space, int numberColumn) {
        this.space = space;
        this.spanCount = numberColumn;
        this.isHorizoltalListview = false;
        if (spanCount <= 0)
            spanCount = 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        if (spanCount == 1) {
            if (isHorizoltalListview) {
                // Only the first item gets a leading gap. Each item's trailing gap then separates
                // it from the next, so neighbours never stack two gaps.
                if (position == 0)
                    outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            } else {
                if (position == 0)
                    outRect.top = space;
                outRect.left = space;
                outRect.bottom = space;
                outRect.right = space;
            }
        } else {

            // grid view
            if (position >= 0) {
                int column = position % spanCount;
                // With space 30 and 3 columns, left/right are 30/10, 20/20 and 10/30, so both
                // outer edges are 30 and each gutter is 30. Multiplication runs before integer
                // division, so truncated parts still add up. For example, space 10 gives column 1
                // left 7 and right 6, and the gutters are 3+7 and 6+4.
                outRect.left = space - column * space / spanCount;
                outRect.right = (column + 1) * space / spanCount;

                if (position < spanCount) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }
}
