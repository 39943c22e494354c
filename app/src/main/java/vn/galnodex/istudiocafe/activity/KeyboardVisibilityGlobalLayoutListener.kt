package vn.galnodex.istudiocafe.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import vn.galnodex.istudiocafe.listener.OnKeyboardVisibilityListener

/**
 * The soft keyboard counts as shown when the visible frame is more than a quarter shorter than the
 * root view. The listener hears only changes.
 */
class KeyboardVisibilityGlobalLayoutListener(private val parentView: View,
                                             private val listener: OnKeyboardVisibilityListener) : ViewTreeObserver.OnGlobalLayoutListener {
    private var isShown = false

    override fun onGlobalLayout() {
        val rect = Rect()
        parentView.getWindowVisibleDisplayFrame(rect)
        val height = parentView.rootView.height
        val visible = height - rect.height() > height / 4
        if (visible == isShown) return
        isShown = visible
        listener.onVisibilityChanged(visible)
    }
}
