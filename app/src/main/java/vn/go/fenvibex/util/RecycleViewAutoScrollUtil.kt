/*
 * Drives a horizontal auto-scroll of a RecyclerView on the main thread: SCROLLING_RUNNABLE moves
 * it 10 px and reposts itself every 20 ms, about 500 px per second. The scroll listener added in
 * init notices when the last item is fully visible and stops scrolling. 800 ms later
 * RESET_RUNNABLE jumps back to position 0, and scrolling resumes after another 800 ms. Nothing
 * scrolls until startScroll is called, and cancel also detaches the listener.
 */
package vn.go.fenvibex.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class RecycleViewAutoScrollUtil(val recycleView: RecyclerView, val context: Context? = null) {
    val duration: Long = 20
    val pixelsToMove = 10
    val handlerAutoScroll: Handler = Handler(Looper.getMainLooper())
    /**
     * Throws ClassCastException unless the view already has a StaggeredGridLayoutManager.
     */
    private var layoutManager: StaggeredGridLayoutManager = recycleView.layoutManager as StaggeredGridLayoutManager

    private val SCROLLING_RUNNABLE: Runnable = object : Runnable {
        override fun run() {
            recycleView.smoothScrollBy(pixelsToMove, 0)
            handlerAutoScroll.postDelayed(this, duration)
        }
    }

    private val RESET_RUNNABLE: Runnable = Runnable {
        recycleView.scrollToPosition(0)
        handlerAutoScroll.removeCallbacks(SCROLLING_RUNNABLE)
        handlerAutoScroll.postDelayed(SCROLLING_RUNNABLE, 800)
    }

    private var onScrollListener: RecyclerView.OnScrollListener? = null

    init {
        if (onScrollListener == null) {
            onScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only the first span is checked, so with 5 items this fires once index 4 is
                    // completely visible. Repeated callbacks replace the pending reset rather than
                    // stacking.
                    if (layoutManager.findLastCompletelyVisibleItemPositions(null)[0] == layoutManager.itemCount - 1) {
                        handlerAutoScroll.removeCallbacks(SCROLLING_RUNNABLE)
                        handlerAutoScroll.removeCallbacks(RESET_RUNNABLE)
                        handlerAutoScroll.postDelayed(RESET_RUNNABLE, 800)
                    }
                }
            }
        }
        recycleView.addOnScrollListener(onScrollListener!!)
    }

    fun startScroll(delay: Long = 0) {
        handlerAutoScroll.removeCallbacks(SCROLLING_RUNNABLE)
        handlerAutoScroll.postDelayed(SCROLLING_RUNNABLE, delay)
    }

    fun cancel() {
        handlerAutoScroll.removeCallbacks(SCROLLING_RUNNABLE)
        handlerAutoScroll.removeCallbacks(RESET_RUNNABLE)
        if(onScrollListener != null)
            recycleView.removeOnScrollListener(onScrollListener!!)
    }
}
