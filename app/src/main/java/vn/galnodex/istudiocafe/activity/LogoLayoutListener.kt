/*
 * Waits for the small logo's first layout, then unregisters itself, marks it ready and asks the
 * activity to start its animation.
 */
package vn.galnodex.istudiocafe.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import vn.galnodex.istudiocafe.R

class LogoLayoutListener(private val activity: MainActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {

        activity.findViewById<ImageView>(R.id.imageLogoActionbar).viewTreeObserver
                .removeOnGlobalLayoutListener(this)
        activity.imageLogoActionbarReady = true
        activity.startAnimation()
    }
}
