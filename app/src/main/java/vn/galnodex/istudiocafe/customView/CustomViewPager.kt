/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled. While it is off, both touch
 * handlers return false, so the pager neither intercepts nor handles drags and its children still
 * get touches.
 */
package vn.galnodex.istudiocafe.customView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private var enabledSwipe = true

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (enabledSwipe) super.onTouchEvent(event) else false

    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (enabledSwipe) super.onInterceptTouchEvent(event) else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        enabledSwipe = enabled
    }
}
