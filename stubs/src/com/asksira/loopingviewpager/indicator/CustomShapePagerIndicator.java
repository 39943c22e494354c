/*
 * Stand-in for asksira's LoopingViewPager indicator (CustomShapePagerIndicator), which no registry serves: one view
 * from the unselected delegate per page in a row, and the view from the highlighter delegate on top, moved over the
 * selected page's dot and following the drag between two pages.
 */
package com.asksira.loopingviewpager.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CustomShapePagerIndicator extends FrameLayout {
    public interface ViewDelegate {
        View createView();
    }

    private final LinearLayout dots;
    private ViewDelegate highlighterDelegate;
    private ViewDelegate unselectedDelegate;
    private View highlighter;
    private int position;
    private float offset;

    public CustomShapePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHighlighterViewDelegate(ViewDelegate delegate) {
        highlighterDelegate = delegate;
    }

    public void setUnselectedViewDelegate(ViewDelegate delegate) {
        unselectedDelegate = delegate;
    }

    public void updateIndicatorCounts(int count) {
        dots.removeAllViews();
        removeView(highlighter);
        highlighter = null;
        int gap = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = unselectedDelegate.createView();
            if (i > 0 && dot.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) dot.getLayoutParams()).leftMargin = gap;
            }
            dots.addView(dot);
        }
        if (count > 0) {
            highlighter = highlighterDelegate.createView();
            addView(highlighter);
        }
        place();
    }

    public void onPageSelected(int position) {
        onPageScrolled(position, 0f);
    }

    public void onPageScrolled(int position, float offset) {
        this.position = position;
        this.offset = offset;
        place();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    private void place() {
        int count = dots.getChildCount();
        if (highlighter == null || count == 0) {
            return;
        }
        int from = Math.max(0, Math.min(position, count - 1));
        int to = Math.min(from + 1, count - 1);
        float x = dots.getChildAt(from).getLeft();
        highlighter.setTranslationX(x + (dots.getChildAt(to).getLeft() - x) * offset);
    }
}
