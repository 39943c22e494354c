package vn.galnodex.istudiocafe.activity

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounded corners for the dialogs' content: a 16 dp radius, converted to pixels.
 */
class ShowDialogOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, 16 * view.resources.displayMetrics.density)
    }
}
