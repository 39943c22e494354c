package vn.galnodex.istudiocafe.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing for lists whose items span different numbers of columns (a card over the whole
 * width among two-column cells): each item is placed by its span index and span size.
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
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int spanIndex = 0;
        int spanSize = spanCount;
        boolean firstRow = position == 0;
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
            firstRow = manager.getSpanSizeLookup().getSpanGroupIndex(position, manager.getSpanCount()) == 0;
        }
        outRect.left = space - spanIndex * space / spanCount;
        outRect.right = (spanIndex + spanSize) * space / spanCount;
        if (firstRow) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
