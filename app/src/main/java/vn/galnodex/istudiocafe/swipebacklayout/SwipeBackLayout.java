/*
 * Inserts itself between the window's decor view and the activity's content, then lets
 * ViewDragHelper move that content horizontally when a drag begins at the enabled edge. Touches
 * are intercepted only while edgeFlags is non-zero; a release settles the content either back to 0
 * or fully off screen, computeScroll drives that settling animation, and reaching a full width off
 * screen finishes the activity.
 */
package vn.galnodex.istudiocafe.swipebacklayout;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Wraps an activity's content so that dragging it from the tracked screen edge slides it away;
 * let go past a third of the width (or flung), the activity finishes, else the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    /**
     * 0 until setEdgeTrackingEnabled is called, which leaves every touch to the children and
     * normal handling.
     */
    private int edgeFlags;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /** ViewDragHelper.EDGE_LEFT (1) or EDGE_RIGHT (2). */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEdgeSize(int size) {
        dragHelper.setEdgeSize(size);
    }

    /** Moves the window's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Needs to run after setContentView, so the decor's first child already holds the content;
        // that child is re-parented under this layout, which takes its place in the decor.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return edgeFlags != 0 && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (edgeFlags == 0) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A plain touch captures nothing; only onEdgeDragStarted captures content, so a drag
            // has to begin at the tracked edge.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edges, int pointerId) {
            if (content != null) {
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Left-edge tracking keeps the content between 0 and the width, otherwise between
            // minus the width and 0; with both bits set the left rule wins.
            return (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0
                    ? Math.min(Math.max(left, 0), getWidth()) : Math.max(Math.min(left, 0), -getWidth());
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int direction = (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0 ? 1 : -1;
            // Any velocity in the closing direction, or a move past a third of the width, closes;
            // e.g. width 900 released at 301 slides out, at 300 with no velocity slides back.
            boolean close = xvel * direction > 0 || Math.abs(child.getLeft()) > getWidth() / 3;
            dragHelper.settleCapturedViewAt(close ? direction * getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // isFinishing stops a second finish, and the zero transition avoids another slide
            // animation.
            if (Math.abs(left) >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
