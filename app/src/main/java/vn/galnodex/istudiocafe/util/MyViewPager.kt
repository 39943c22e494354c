/*
 * ViewPager whose swiping can be switched off while the app runs. When swipeEnable is false, both
 * touch handlers return false, so the pager neither takes touches from its children nor scrolls.
 * setCurrentItem is not overridden and still changes pages.
 */
package vn.galnodex.istudiocafe.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MyViewPager: ViewPager {
    /**
     * Starts as true, so the pager acts like a plain ViewPager until it is turned off.
     */
    private var swipeEnable = true

    fun isSwipeEnable(): Boolean {
        return swipeEnable
    }

    fun setSwipeEnable(value: Boolean) {
        swipeEnable = value
    }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnable) {
            return super.onTouchEvent(event)
        }
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnable) {
            return super.onInterceptTouchEvent(event)
        }
        return false
    }
}
