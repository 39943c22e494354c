/*
 * Lets a WebView's HTML5 video go full screen in the host Activity by placing the page's custom
 * view over the window's decor view. onShowCustomView saves the current system UI flags and
 * requested orientation, adds the view, hides the system bars and lets the sensor choose
 * orientation. onHideCustomView removes the view, shows the bars again, calls the saved callback
 * and clears it. Both overrides use customView and customViewCallback, so a hide needs a show
 * before it, or the non-null assertion on the callback throws.
 */
package vn.galnodex.istudiocafe.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import vn.galnodex.istudiocafe.R

class MyChromeClient(private val context: Activity) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var originalOrientation = 0
    private var originalSystemUiVisibility = 0

    /**
     * While a custom view is on screen, the poster is the app logo decoded from resources.
     * Otherwise the platform default is used.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return if (customView == null) {
            super.getDefaultVideoPoster()
        } else BitmapFactory.decodeResource(context.resources, R.drawable.logo)
    }

    override fun onHideCustomView() {
        (context.window.decorView as FrameLayout).removeView(customView)
        customView = null

        // Below Android 11 the saved flag word is put back. From 11 on, the system bars are shown
        // again through WindowInsetsController.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            context.window.decorView.systemUiVisibility = originalSystemUiVisibility
        } else {
            context.window.setDecorFitsSystemWindows(true)
            val controller = context.window.insetsController
            controller!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
            controller.show(WindowInsets.Type.systemBars())
        }

        // The saved orientation is requested first, but the portrait request below replaces it, so
        // portrait is what stays in effect.
        context.requestedOrientation = originalOrientation
        customViewCallback!!.onCustomViewHidden()
        customViewCallback = null
        context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onHideCustomView()
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second show while one is active hides the current view and reports the new one as
        // hidden at once, without ever adding it.
        if (customView != null) {
            onHideCustomView()
            callback.onCustomViewHidden()
            return
        }
        customView = view
        originalSystemUiVisibility = context.window.decorView.systemUiVisibility
        originalOrientation = context.requestedOrientation
        customViewCallback = callback
        (context.window.decorView as FrameLayout).addView(
            customView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            context.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            context.window.setDecorFitsSystemWindows(false)
            val controller = context.window.insetsController
            controller!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
            controller.hide(WindowInsets.Type.systemBars())
        }
        // Sensor orientation lets the video turn with the device while it is full screen.
        context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        super.onShowCustomView(view, callback)
    }
}
