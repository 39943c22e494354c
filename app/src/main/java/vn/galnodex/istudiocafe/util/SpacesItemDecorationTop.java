/*
 * Adds only vertical spacing around RecyclerView items. Single-column vertical lists give the
 * first item a top gap and every item a bottom gap. Horizontal lists give each item both gaps.
 * Grids give the first row a top gap and every item a bottom gap. Left and right offsets are never
 * set here, so items keep their horizontal placement.
 */
package vn.galnodex.istudiocafe.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecorationTop extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;
    private boolean isHorizoltalListview;

    public SpacesItemDecorationTop(int space, int numberColumn, boolean isHorizoltalListview) {
        this.space = space;
        this.spanCount = numberColumn;
        this.isHorizoltalListview = isHorizoltalListview;
        // A column count of zero or below is treated as a plain list, which also keeps position %
        // spanCount in the grid branch from dividing by zero.
        if (spanCount <= 0)
            spanCount = 1;
    }

    public SpacesItemDecorationTop(int space, int numberColumn) {
        this.space = space;
        this.spanCount = numberColumn;
        this.isHorizoltalListview = false;
        if (spanCount <= 0)
            spanCount = 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no adapter
        // position. In the vertical list branch that view still gets the bottom gap, while the
        // grid branch gives it none.
        int position = parent.getChildAdapterPosition(view);
        if (spanCount == 1) {
            if (isHorizoltalListview) {
                outRect.top = space;
                outRect.bottom = space;
            } else {
                if (position == 0)
                    outRect.top = space;
                outRect.bottom = space;
            }
        } else {
            if (position >= 0) {
                int column = position % spanCount;

                // Positions 0 to spanCount-1 make up the first row, e.g. with 3 columns positions
                // 0, 1 and 2 get a top gap and position 3 does not.
                if (position < spanCount) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            } else {
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }
}
