/*
 * Sizes both action bar logos from a loaded bitmap and then waits for their layout. If there is no
 * bitmap, or the activity is going away, it calls activity.init() and stops. Otherwise the small
 * logo fits within logoMaxWidth and logoHeightOrigin and keeps its aspect ratio. The centered copy
 * is scaled to half the screen width. A layout listener is added to each view; each marks its view
 * ready and calls startAnimation.
 */
package vn.galnodex.istudiocafe.activity

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.RelativeLayout
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.util.ScreenSize

class LogoBitmapListener(private val activity: MainActivity, private val logoMaxWidth: Int, private val logoHeightOrigin: Int, private val screenSize: ScreenSize) : MyApplication.OnLoadImageBitmapListener {
    override fun onResourceReady(resource: Bitmap?) {
        if (resource == null || activity.isDestroyed || activity.isFinishing) {
            activity.init()

            return
        }

        val bitmapWidth = resource.width
        val bitmapHeight = resource.height
        val bitmapRatio = bitmapWidth * 1.0f / bitmapHeight
        var logoWidthFinal = logoMaxWidth
        var logoHeightFinal: Int
        // The width is capped at logoMaxWidth and never grows past the bitmap's own width.
        if (bitmapWidth > logoWidthFinal) {
            logoWidthFinal = logoMaxWidth
        } else {
            logoWidthFinal = bitmapWidth
        }
        logoHeightFinal = (logoWidthFinal.toFloat() / bitmapRatio).toInt()
        // If the height is too large, both sides shrink by the same factor. Example: a 400x100
        // bitmap with max width 300 gives 300x75; with logoHeightOrigin 50 the scale is 1.5, so it
        // becomes 200x50.
        if (logoHeightFinal > logoHeightOrigin) {
            val scale = logoHeightFinal * 1.0f / logoHeightOrigin
            logoWidthFinal = (logoWidthFinal.toFloat() / scale).toInt()
            logoHeightFinal = logoHeightOrigin
        }
        val params = activity.findViewById<ImageView>(R.id.imageLogoActionbar).layoutParams as RelativeLayout.LayoutParams
        params.width = logoWidthFinal
        params.height = logoHeightFinal
        activity.findViewById<ImageView>(R.id.imageLogoActionbar).setImageBitmap(resource)
        // On a 1080 px wide screen a bitmap with ratio 4 gives a 540x135 centered logo.
        val logoCenterWidth = screenSize.width / 2
        val logoCenterHeight = (logoCenterWidth.toFloat() / bitmapRatio).toInt()
        val params1 = activity.findViewById<ImageView>(R.id.imageLogoActionbarCenter).layoutParams as RelativeLayout.LayoutParams
        params1.width = logoCenterWidth
        params1.height = logoCenterHeight
        val bitmapCenter = Bitmap.createScaledBitmap(resource, logoCenterWidth, logoCenterHeight, false)
        activity.findViewById<ImageView>(R.id.imageLogoActionbarCenter).setImageBitmap(bitmapCenter)


        activity.findViewById<ImageView>(R.id.imageLogoActionbarCenter).viewTreeObserver.addOnGlobalLayoutListener(CenterLogoLayoutListener(activity))
        activity.findViewById<ImageView>(R.id.imageLogoActionbar).viewTreeObserver.addOnGlobalLayoutListener(LogoLayoutListener(activity))
    }
}
