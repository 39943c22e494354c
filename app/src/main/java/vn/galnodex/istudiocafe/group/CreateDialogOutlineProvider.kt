package vn.galnodex.istudiocafe.group

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips the create-group dialog to a rectangle with 40 px corners, as the edit dialog does.
 */
internal class CreateDialogOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, 40f)
    }
}
