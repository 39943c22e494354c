package vn.galnodex.interactive.app

import android.app.Activity
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import vn.galnodex.istudiocafe.R

class KeyboardHeightProvider(private val activity: Activity) : PopupWindow(activity) {
    /**
     * Starting at -1 makes the first layout pass notify listeners even when the height is 0.
     */
    private var lastKeyboardHeight = -1

    /** The view that is used to calculate the keyboard height  */
    private val resizableView: View

    /** The parent view  */
    private var parentView: View? = null

    private val keyboardListeners: ArrayList<KeyboardListener> = ArrayList()

    interface KeyboardListener {
        fun onHeightChanged(height: Int)
    }

    init {

        // Construct a new parent view which is matching the full size of the window,
        contentView = View.inflate(activity, R.layout.keyboard_popup, null)
        resizableView = contentView.findViewById(R.id.keyResizeContainer)

        // Resize with the keyboard and keep it visible
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        // When the keyboard opens or closes,
        // a layout change will occur, measure
        // and layout both views to fit the screen
        // again. However, when a keyboard is closed and a PopupWindow
        // is present, the size used corresponds to the space behind
        // the PopupWindow. To take advantage of that, we can use Use MATCH_PARENT
        // for the height. When the keyboard is opened, a layout change
        // occurs, but the resizable view will change its height to match
        // the available space.
        inputMethodMode = INPUT_METHOD_NEEDED;
        // Zero width keeps the popup out of sight, while its full height still resizes with the
        // keyboard.
        width = 0;
        height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    fun onResume() {
        parentView = activity.findViewById(android.R.id.content);
        // Register a global layout listener to track activity layout changes
        parentView?.post {
            resizableView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            // Show the popup if it hasn't been already shown
            if (!isShowing && parentView?.windowToken != null) {
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    fun onPause() {
        resizableView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        dismiss()
    }

    // Kept as a single instance so that onPause removes the listener added in onResume
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { computeKeyboardState() }

    @Suppress("DEPRECATION")
    fun getPoint(activity: Activity): Point {
        val point: Point
        // On R and above, navigation bar insets are merged side by side with cutout safe insets,
        // using the larger value per side. Both are then subtracted from the window bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            var insets =
                windowMetrics.windowInsets.getInsets(
                    WindowInsets.Type.navigationBars()
                )
            windowMetrics.windowInsets.displayCutout?.let { cutout ->
                insets = Insets.max(
                    insets,
                    Insets.of(
                        cutout.safeInsetLeft, cutout.safeInsetTop,
                        cutout.safeInsetRight, cutout.safeInsetBottom
                    )
                )
            }
            val insetsHorizontal = insets.right + insets.left
            val insetsVertical = insets.top + insets.bottom
            val bounds: Rect = windowMetrics.bounds

            point = Point(bounds.width() - insetsHorizontal, bounds.height() - insetsVertical)
        } else {
            point = Point()
            activity.windowManager.defaultDisplay.getSize(point)
        }
        return point
    }

    private fun computeKeyboardState() {
        val pointSize = getPoint(activity)
        // Get the screen size and the resizable view visible
        // frame
        val screenSize: Int = pointSize.y
        val rect = Rect()
        resizableView.getWindowVisibleDisplayFrame(rect)
        val orientation: Int = activity.getResources().getConfiguration().orientation

        // Calculate the displacement
        val keyboardHeight = screenSize + getTopCutoutHeight() - rect.bottom
        // The height is stored only while it is positive, so the last open height survives after
        // the keyboard closes.
        KeyboardInfo.setKeyboardState(if (keyboardHeight > 0) 1 else 0);
        if (keyboardHeight > 0) {
            KeyboardInfo.setKeyboardHeight(keyboardHeight);
        }

        // Notify listeners if the height changed
        if (keyboardHeight != lastKeyboardHeight) notifyKeyboardHeightChanged(keyboardHeight, orientation)
        lastKeyboardHeight = keyboardHeight
    }

    /**
     * Checks if there is a cutout on the device and returns its height.
     * @return The height of the cutout.
     */
    private fun getTopCutoutHeight(): Int {
        // Returns 0 when there is no decor view, and also below P, where no cutout is read.
        val decorView: View = activity.getWindow().decorView ?: return 0
        var topCutoutHeight = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rootWindowInsets = decorView.rootWindowInsets
            if (rootWindowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val displayCutout = rootWindowInsets.displayCutout
                if (displayCutout != null) {
                    for (rect in displayCutout.boundingRects) {
                        // Only cutout rects starting at the top edge count, and several such rects
                        // are summed.
                        if (rect.top == 0) {
                            topCutoutHeight += rect.bottom - rect.top;
                        }
                    }
                }
            }
        }

        return topCutoutHeight
    }

    fun addKeyboardListener(listener: KeyboardListener) {
        keyboardListeners.add(listener)
    }

    fun removeKeyboardListener(listener: KeyboardListener) {
        keyboardListeners.remove(listener)
    }

    private fun notifyKeyboardHeightChanged(height: Int, orientation: Int) {
        keyboardListeners.forEach {
            it.onHeightChanged(height)
        }
    }

    fun hideKeyboard() {
        val imm = (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)!!
        imm.hideSoftInputFromWindow(parentView?.getWindowToken(), 0)
    }
}
