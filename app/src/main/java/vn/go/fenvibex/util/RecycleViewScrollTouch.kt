package vn.go.fenvibex.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the parent take over gestures while a fling settles. The fling is stopped when the list is
 * at its top or bottom edge.
 */
class RecycleViewScrollTouch : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Read before calling super, because super's handling of ACTION_DOWN can change the scroll
        // state.
        val scrolling = scrollState == SCROLL_STATE_SETTLING
        val result = super.onInterceptTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (scrolling) {
                    // Allow the parent ViewGroup to intercept the events, if this recyclerview
                    // is currently settling after a fling
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                // True at either edge, not only when the list cannot scroll at all.
                if (!canScrollVertically(-1) || !canScrollVertically(1)) {
                    // Don't intercept events, if the recyclerview can't be scrolled in either direction
                    stopScroll()
                    return false
                }
            }
        }
        return result
    }
}
