/*
 * Gives every screen of the app one shared base for analytics, loading and message dialogs,
 * status-bar layout, navigation, sharing, notification routing and voice control. Lifecycle drives
 * most of it. onResume marks the screen active, may offer a restart, registers a receiver for
 * notification broadcasts, replays any item left pending in the app's data manager and starts
 * voice control. onPause undoes the receiver and pauses voice control. Dialog state is shared
 * through curDialog and dialogVoucher: each slot holds at most one dialog, and showing a new one
 * in a slot dismisses the one before it. Broadcasts and pending items both end in handleBroadcast,
 * which picks a screen or dialog from the item's runtime type and the voucher type.
 */
package vn.galnodex.istudiocafe.activity

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Random
import kotlin.system.exitProcess

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.ImageZoomPagerBottomSheetDialog
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.listener.OnKeyboardVisibilityListener
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.service.fcm.MyFirebaseData
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.MyDialog
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.istudiocafe.util.VoiceControl
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.OnDialogButtonVoucherListener
import vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportActivity
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemChat
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemConversation

/**
 * Subclasses get the lifecycle hooks below; onDestroy also clears the app's data manager when the
 * runtime class is MainActivity.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Null until onCreate runs, so trackScreen called before then logs nothing.
     */
    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Built once on first use and then reconfigured and shown again on later calls, so only one
     * loading dialog exists per activity.
     */
    var loadingDialog: Dialog? = null

    /**
     * True between onPause and the next onResume.
     */
    var isActivityPaused: Boolean = false

    /**
     * Non-null only while registered; onPause unregisters it and sets it to null, so the next
     * onResume registers a fresh receiver.
     */
    private var broadCastRecv: BroadcastReceiver? = null

    /**
     * Hex colour string that setBackgroudColor passes through Color.parseColor.
     */
    val actionBarColor: String = "#230F33"

    var voiceControl: VoiceControl? = null

    private var oniTVListener: VoiceControl.OnITVListener? = null

    /**
     * Records the isFirstInit value last passed to initVoiceControl.
     */
    private var isFirstInit: Boolean = false

    /**
     * Slot for the dialog last opened by the general showDialog; setCurrentDialog dismisses the
     * old occupant before replacing it.
     */
    var curDialog: Dialog? = null

    /**
     * Slot for the voucher dialog last opened by showDialogVoucher; it works like curDialog but
     * independently, so a voucher dialog and a general dialog can be open at once.
     */
    var dialogVoucher: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Logs an event whose name is the screen name, with no parameters; null or empty names are
     * skipped.
     */
    fun trackScreen(screenName: String?) {
        if (screenName.isNullOrEmpty()) return
        if (firebaseAnalytics != null)
            firebaseAnalytics!!.logEvent(screenName, null)
    }

    /**
     * Uses the please_waiting string as the message.
     */
    fun showLoadingDialog(cancelable: Boolean, onCancelListener: OnCancelListener?) {
        showLoadingDialog(cancelable, R.string.please_waiting, onCancelListener)
    }

    fun showLoadingDialog(
        cancelable: Boolean,
        message: Int,
        onCancelListener: OnCancelListener?
    ) {
        // The id must resolve, since getString throws Resources.NotFoundException for an unknown
        // id.
        showLoadingDialog(cancelable, getString(message), onCancelListener)
    }

    fun showLoadingDialog(
        cancelable: Boolean,
        message: String?,
        onCancelListener: OnCancelListener?
    ) {
        // A dialog window cannot be attached to an activity that is finishing or destroyed, so the
        // call is dropped.
        if (isFinishing || isDestroyed) return

        // Reuse path: the content view was set when the dialog was created, so only the cancel
        // flags, message and listener are refreshed before it is shown again.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog?.setCancelable(cancelable)
            loadingDialog?.setCanceledOnTouchOutside(false)
            // A null or empty message hides the text view, leaving only the layout's loading
            // indicator.
            if (message.isNullOrEmpty()) {
                loadingDialog?.findViewById<TextView>(R.id.textMessage)?.visibility = View.GONE
            } else {
                loadingDialog?.findViewById<TextView>(R.id.textMessage)?.text = message
                loadingDialog?.findViewById<TextView>(R.id.textMessage)?.visibility = View.VISIBLE
            }
            // The listener is replaced on every call, so only the latest caller is told about a
            // cancel, always with true.
            loadingDialog?.setOnCancelListener {
                onCancelListener?.onCancel(true)
            }
            loadingDialog?.show()

        } else {
            // First call: creates and fully configures the dialog.
            loadingDialog = Dialog(this)
            //Khởi tạo dialog
            if (null != loadingDialog?.window) {
                if (loadingDialog != null) {
                    // ColorDrawable(0) is fully transparent, so only the layout's own background
                    // shows.
                    loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                }
            }
            // requestWindowFeature must come before setContentView; called afterwards it throws
            // AndroidRuntimeException.
            loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog?.setCancelable(cancelable)
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.setContentView(R.layout.layout_loading_tt)

            if (message.isNullOrEmpty()) {
                loadingDialog?.findViewById<TextView>(R.id.textMessage)?.visibility = View.GONE
            } else {
                loadingDialog?.findViewById<TextView>(R.id.textMessage)?.text = message
                loadingDialog?.findViewById<TextView>(R.id.textMessage)?.visibility = View.VISIBLE
            }

            loadingDialog?.setOnCancelListener {
                onCancelListener?.onCancel(true)
            }
            loadingDialog?.show()
        }
    }

    /**
     * Dismissing keeps the instance in loadingDialog for reuse by the next showLoadingDialog.
     */
    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Lets content draw under a transparent status bar, then pushes the given view down by the
     * status-bar height. The margin replaces any top margin already set. For example, a 72 px
     * status bar gives topMargin 72. Only RelativeLayout and LinearLayout params are handled; any
     * other kind falls back to frameLayoutFullscreen, and only when that view sits in a
     * RelativeLayout.
     */
    open fun setFullStatusTransparent(layoutActionbar: View?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.setStatusBarColor(Color.TRANSPARENT)

        // With no view, only the window flags and colour change.
        if (layoutActionbar == null) return

        val distanceTop: Int = getStatusBarHeight()

        if (layoutActionbar.layoutParams is RelativeLayout.LayoutParams) {
            val params = layoutActionbar.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = distanceTop
            // Assigning the params back triggers a new layout, so the margin takes effect.
            layoutActionbar.layoutParams = params

        } else if (layoutActionbar.layoutParams is LinearLayout.LayoutParams) {
            val params = layoutActionbar.layoutParams as LinearLayout.LayoutParams
            params.topMargin = distanceTop
            layoutActionbar.layoutParams = params

        } else {
            // The fallback moves frameLayoutFullscreen instead of the view passed in.
            if (findViewById<FrameLayout>(R.id.frameLayoutFullscreen)?.layoutParams is RelativeLayout.LayoutParams) {
                val params =
                    findViewById<FrameLayout>(R.id.frameLayoutFullscreen)?.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = distanceTop
                findViewById<FrameLayout>(R.id.frameLayoutFullscreen)?.layoutParams = params
            }
        }
    }

    /**
     * Same idea as the overload above, but it finds layoutActionbar itself, makes its background
     * transparent and branches on API level. Below API 30 it sets systemUiVisibility, including
     * LIGHT_STATUS_BAR for dark status icons. From API 30 it uses the WindowInsetsController to
     * keep the navigation bar shown and reveal hidden bars on swipe.
     */
    fun setFullStatusTransparent() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        } else {
            val windowInsetsController = window.insetsController
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE)
                windowInsetsController.show(android.view.WindowInsets.Type.navigationBars())
            }
        }

        window.setStatusBarColor(Color.TRANSPARENT)

        // "#00000000" has zero alpha; if the layout has no layoutActionbar, findViewById returns
        // null and setBackgroudColor ignores it.
        setBackgroudColor(
            findViewById(R.id.layoutActionbar),
            "#00000000"
        )

        val distanceTop = getStatusBarHeight()

        // If layoutActionbar is absent, neither check matches and control drops to the
        // frameLayoutFullscreen fallback.
        if (findViewById<RelativeLayout>(R.id.layoutActionbar)?.layoutParams is RelativeLayout.LayoutParams) {
            val params = findViewById<RelativeLayout>(R.id.layoutActionbar)?.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = distanceTop
            findViewById<RelativeLayout>(R.id.layoutActionbar)?.layoutParams = params

        } else if (findViewById<RelativeLayout>(R.id.layoutActionbar)?.layoutParams is LinearLayout.LayoutParams) {
            val params =
                findViewById<RelativeLayout>(R.id.layoutActionbar)?.layoutParams as LinearLayout.LayoutParams
            params.topMargin = distanceTop
            findViewById<RelativeLayout>(R.id.layoutActionbar)?.layoutParams = params

        } else {
            if (findViewById<FrameLayout>(R.id.frameLayoutFullscreen)?.layoutParams is RelativeLayout.LayoutParams) {
                val params =
                    findViewById<FrameLayout>(R.id.frameLayoutFullscreen)?.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = distanceTop
                findViewById<FrameLayout>(R.id.frameLayoutFullscreen)?.layoutParams = params
            }
        }
    }

    /**
     * Paints layoutActionbar with actionBarColor and does nothing when the current layout has no
     * such view.
     */
    fun setBackgroudActionbar() {
        val actionBarView: View = findViewById(R.id.layoutActionbar) ?: return
        setBackgroudColor(actionBarView, actionBarColor)
    }

    fun setBackgroudActionbar(actionBarView: View?) {
        if (actionBarView == null) return
        setBackgroudColor(actionBarView, actionBarColor)
    }

    /**
     * Searches inside a fragment's root view instead of the activity; the literal is the same
     * value as actionBarColor.
     */
    open fun setBackgroudActionbarFragment(rootView: View?) {
        if (rootView == null) return
        val actionBarView: View = rootView.findViewById(R.id.layoutActionbar) ?: return
        setBackgroudColor(actionBarView, "#230F33")
    }

    /**
     * Paints layoutBackground with actionBarColor and does nothing when the layout lacks that
     * view.
     */
    open fun setDefaultBackgroundColorImage() {
        val layoutBackground: View = findViewById(R.id.layoutBackground) ?: return
        setBackgroudColor(layoutBackground, actionBarColor)
    }

    open fun setDefaultBackgroudColor() {
        val layoutBackground: View = findViewById(R.id.layoutBackground) ?: return
        setBackgroudColor(layoutBackground, "#230F33")
    }

    /**
     * Fragment variant of the transparent status bar. Below API 30, systemUiVisibility is replaced
     * without LIGHT_STATUS_BAR, so a light-icon flag set earlier is cleared. Unlike the other
     * variants it also handles ConstraintLayout params and has no fallback view. With a null view
     * only the window is changed.
     */
    fun setFullStatusTransparentFragment(layoutView: View? = null) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else {
            val windowInsetsController = window.insetsController
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE)
                windowInsetsController.show(android.view.WindowInsets.Type.navigationBars())
            }
        }


        window.setStatusBarColor(Color.TRANSPARENT)

        if (layoutView != null) {
            val distanceTop = getStatusBarHeight()

            setBackgroudColor(layoutView, "#00000000")

            if (layoutView.layoutParams is RelativeLayout.LayoutParams) {
                val params = layoutView.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = distanceTop
                layoutView.layoutParams = params

            } else if (layoutView.layoutParams is LinearLayout.LayoutParams) {
                val params = layoutView.layoutParams as LinearLayout.LayoutParams
                params.topMargin = distanceTop
                layoutView.layoutParams = params

            } else if (layoutView.layoutParams is ConstraintLayout.LayoutParams) {
                val params = layoutView.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = distanceTop
                layoutView.layoutParams = params
            }
        }
    }

    /**
     * Sets a solid status-bar colour; Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse. The icon tint is changed only on API 23 to 29, so from API 30 the
     * flag argument has no effect.
     */
    fun setStatusbarColor(bgColor: String, isDarkTextStatusbar: Boolean) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(Color.parseColor(bgColor))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!isDarkTextStatusbar) {
                // Clears only the LIGHT_STATUS_BAR bit with a mask, leaving the other system UI
                // flags as they were.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                // Sets the bit with OR, which gives dark icons on a light bar.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Same icon-tint toggle as setStatusbarColor, without changing the bar colour.
     */
    fun setTextStatusbarColor(isDarkTextStatusbar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!isDarkTextStatusbar) {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Ignores a null view; the colour string must be a form Color.parseColor accepts, such as
     * "#RRGGBB" or "#AARRGGBB".
     */
    fun setBackgroudColor(view: View?, bgColor: String) {
        if (view == null) return
        view.setBackgroundColor(Color.parseColor(bgColor))
    }

    /**
     * Reads the framework's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is missing, so the result is then 0 and no margin is added.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension to whole pixels for the current
            // density.
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Loads the main background drawable into imageBgMain through the application's image loader.
     */
    fun setDefaultBackgroundImage() {
        MyApplication.getInstance().loadDrawableImageNow(
            this,
            R.drawable.bg_main_tt,
            findViewById(R.id.imageBgMain)
        )
    }

    fun setTabProductBackgroundImage() {
        MyApplication.getInstance().loadDrawableImageNow(
            this,
            R.drawable.bg_tab_product,
            findViewById(R.id.imageBgMain)
        )
    }

    /**
     * Returns when the app config has no logo. Otherwise it caps imageLogoActionbar at a third of
     * the screen width, so 1080 px gives a max of 360 px, and loads the logo into
     * imageLogoActionbarCenter. The layout must contain imageLogoActionbar, because the maxWidth
     * assignment does not null-check it.
     */
    fun loadImageLogoActionbar() {
        val itemAppConfig = MyApplication.getInstance().dataManager.itemAppConfig
        if (itemAppConfig?.logo.isNullOrEmpty()) return

        findViewById<ImageView>(R.id.imageLogoActionbar).maxWidth = ScreenSize(this).width / 3

        MyApplication.getInstance().loadImageNoPlaceHolder(this,
            findViewById(R.id.imageLogoActionbarCenter),
            itemAppConfig?.logo
        )
    }

    /**
     * Non-cancelable notice with a single close button that finishes the activity; the right
     * button is hidden because no title is given for it.
     */
    open fun showDialogFinish(message: String?) {
        showDialog(false, getString(R.string.notification), message, getString(R.string.close), null, object : OnDialogButtonListener {
            override fun onLeftButtonClick() {
                finish()
            }

            override fun onRightButtonClick() {
            }
        })
    }

    /**
     * The short overloads below fill in the notification title and a close button and differ only
     * in cancelability and listener.
     */
    fun showDialog(message: String?) {
        showDialog(true, getString(R.string.notification), message, getString(R.string.close), null, null)
    }

    fun showDialog(message: String?, onDialogButtonListener: OnDialogButtonListener?) {
        showDialog(true, getString(R.string.notification), message, getString(R.string.close), null, onDialogButtonListener)
    }

    fun showDialog(
        cancelable: Boolean,
        message: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ) {
        showDialog(cancelable, getString(R.string.notification), message, getString(R.string.close), null, onDialogButtonListener)
    }

    /**
     * A resource id of 0 means "none": the string becomes null, and a null title or button then
     * leaves the layout text as is or hides the button.
     */
    fun showDialog(
        cancelable: Boolean,
        titleId: Int,
        messageId: Int,
        leftButtonTitleId: Int,
        rightButtonTitleId: Int,
        dialogButtonListener: OnDialogButtonListener?
    ) {
        val message = if (messageId != 0) getString(messageId) else null

        showDialog(cancelable, titleId, message, leftButtonTitleId, rightButtonTitleId, dialogButtonListener)
    }

    fun showDialog(
        cancelable: Boolean,
        titleId: Int,
        message: String?,
        leftButtonTitleId: Int,
        rightButtonTitleId: Int,
        dialogButtonListener: OnDialogButtonListener?
    ) {
        val title = if (titleId != 0) getString(titleId) else null
        val leftButtonTitle = if (leftButtonTitleId != 0) getString(leftButtonTitleId) else null
        val rightButtonTitle = if (rightButtonTitleId != 0) getString(rightButtonTitleId) else null

        showDialog(cancelable, title, message, leftButtonTitle, rightButtonTitle, dialogButtonListener)
    }

    /**
     * Delegates with cancelableOutside set to false, so outside touches never close these dialogs.
     */
    fun showDialog(
        cancelable: Boolean,
        title: String?,
        message: String?,
        leftButtonTitle: String?,
        rightButtonTitle: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ): MyDialog? {
        return showDialog(cancelable, false, title, message, leftButtonTitle, rightButtonTitle, onDialogButtonListener)
    }

    /**
     * Acts only below API 30; from API 30 both branches leave the window unchanged.
     */
    fun setFullScreen(isFullScreen: Boolean){

        if (isFullScreen) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    /**
     * Builds the main message dialog. It takes the curDialog slot, which dismisses the previous
     * one, and is centred and animated. Its width is 90% of the screen and its height wraps the
     * content. The message is rendered as HTML with clickable links, and buttons with empty titles
     * are hidden. Returns null when the activity is going away; otherwise it returns the dialog
     * even if show failed.
     */
    fun showDialog(
        cancelable: Boolean,
        cancelableOutside: Boolean,
        title: String?,
        message: String?,
        leftButtonTitle: String?,
        rightButtonTitle: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ): MyDialog? {
        if (isFinishing || isDestroyed) return null

        val dialog = MyDialog(this)
        setCurrentDialog(dialog)
        if (null != dialog.window) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        }
        // A fresh LayoutParams replaces all window attributes; the size is set afterwards by
        // setLayout.
        val wlmp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wlmp.gravity = Gravity.CENTER
        wlmp.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window?.attributes = wlmp
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelableOutside)
        dialog.setContentView(R.layout.layout_dialog_tt)

        val screenSize = ScreenSize(this)
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080 * 9 /
        // 10 = 972 px.
        dialog.window?.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

        val layoutRoot: View = dialog.findViewById(R.id.layoutRoot)
        val textTitle: TextView = dialog.findViewById(R.id.textTitle)
        val textMessage: TextView = dialog.findViewById(R.id.textMessage)
        val buttonLeft: TextView = dialog.findViewById(R.id.buttonLeft)
        val buttonRight: TextView = dialog.findViewById(R.id.buttonRight)

        // Clips the dialog content to the outline given by ShowDialogOutlineProvider.
        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = ShowDialogOutlineProvider()

        // A null or empty title keeps whatever title text the layout defines.
        if (!title.isNullOrEmpty()) textTitle.text = title

        if (!message.isNullOrEmpty()) {
            TextUtil.setHtmlTextView(message, textMessage)
            // LinkMovementMethod makes links in the HTML message respond to taps.
            textMessage.movementMethod = LinkMovementMethod.getInstance()
        }

        if (leftButtonTitle.isNullOrEmpty()) {
            buttonLeft.visibility = View.GONE

        } else {
            buttonLeft.text = leftButtonTitle
            buttonLeft.visibility = View.VISIBLE
        }

        if (rightButtonTitle.isNullOrEmpty()) {
            buttonRight.visibility = View.GONE

        } else {
            buttonRight.text = rightButtonTitle
            buttonRight.visibility = View.VISIBLE
        }

        // Each button dismisses the dialog before calling the listener, so the callback runs with
        // the dialog already closing.
        buttonLeft.setOnClickListener {
            dialog.dismiss()
            onDialogButtonListener?.onLeftButtonClick()
        }

        buttonRight.setOnClickListener {
            dialog.dismiss()
            onDialogButtonListener?.onRightButtonClick()
        }

        // show() can throw, for example when the window token is no longer valid; the error is
        // only printed and the dialog is still returned.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Notification dialog with a single yes button and no listener.
     */
    fun showDialogUser(message: String?) {
        showDialogUser(true, getString(R.string.notification), message,
            getString(R.string.yes), null, null)
    }

    /**
     * Variant on layout_dialog_user_tt. It does not take the curDialog slot, so it neither closes
     * nor is closed by other dialogs. Outside touches never close it, and the message is plain
     * text, not HTML. The divider is hidden whenever either button is missing. It dereferences the
     * window with !!, so a null window throws.
     */
    fun showDialogUser(cancelable: Boolean, title: String?, message: String?, leftButtonTitle: String?,
                       rightButtonTitle: String?, onDialogButtonListener: OnDialogButtonListener?): Dialog? {
        if (isFinishing || isDestroyed) return null

        val dialog = MyDialog(this)

        if (null != dialog.window) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        }

        val wlmp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wlmp.gravity = Gravity.CENTER
        wlmp.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window!!.attributes = wlmp
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.layout_dialog_user_tt)

        val screenSize = ScreenSize(this)
        dialog.window!!.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

        val layoutRoot: View = dialog.findViewById(R.id.layoutRoot)
        val textTitle: TextView = dialog.findViewById(R.id.textTitle)
        val textMessage: TextView = dialog.findViewById(R.id.textMessage)
        val buttonLeft: Button = dialog.findViewById(R.id.buttonLeft)
        val buttonRight: Button = dialog.findViewById(R.id.buttonRight)
        val viewDivider: View = dialog.findViewById(R.id.viewDivider)

        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = ShowDialogOutlineProvider()

        if (!title.isNullOrEmpty()) textTitle.text = title
        if (!message.isNullOrEmpty()) textMessage.text = message

        if (leftButtonTitle.isNullOrEmpty()) {
            buttonLeft.visibility = View.GONE
            viewDivider.visibility = View.GONE

        } else {
            buttonLeft.text = leftButtonTitle
            buttonLeft.visibility = View.VISIBLE
        }

        if (rightButtonTitle.isNullOrEmpty()) {
            buttonRight.visibility = View.GONE
            viewDivider.visibility = View.GONE

        } else {
            buttonRight.text = rightButtonTitle
            buttonRight.visibility = View.VISIBLE
        }

        buttonLeft.setOnClickListener {
            dialog.dismiss()
            onDialogButtonListener?.onLeftButtonClick()
        }

        buttonRight.setOnClickListener {
            dialog.dismiss()
            onDialogButtonListener?.onRightButtonClick()
        }

        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Resource-id overload: pass null rather than 0 for a missing title or button, because
     * getString(0) throws.
     */
    fun showDialogVoucher(cancelable: Boolean, cancelableOutside: Boolean,
                          imageUrl: String?, title: Int?, message: String?, leftButtonTitle: Int?,
                          centerButtonTitle: Int?,
                          rightButtonTitle: Int?, listener: OnDialogButtonVoucherListener?): MyDialog? {

        return showDialogVoucher(cancelable, cancelableOutside, imageUrl,
            if (title != null) getString(title) else null,
            message,
            if (leftButtonTitle != null) getString(leftButtonTitle) else null,
            if (centerButtonTitle != null) getString(centerButtonTitle) else null,
            if (rightButtonTitle != null) getString(rightButtonTitle) else null, listener)
    }

    /**
     * Voucher notice with an optional image and up to three buttons; it takes the dialogVoucher
     * slot, dismissing any earlier voucher dialog. A button is only made visible when its title is
     * non-empty, so buttons without a title keep the visibility the layout gives them. Each button
     * dismisses the dialog and then calls its listener method.
     */
    fun showDialogVoucher(cancelable: Boolean, cancelableOutside: Boolean,
                          imageUrl: String?, title: String?, message: String?,
                          leftButtonTitle: String?, centerButtonTitle: String?, rightButtonTitle: String?,
                          listener: OnDialogButtonVoucherListener?): MyDialog? {
        if (isFinishing || isDestroyed) return null

        val dialog = MyDialog(this)
        setCurrentDialogVoucher(dialog)

        if (null != dialog.window) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        }

        val wlmp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wlmp.gravity = Gravity.CENTER
        wlmp.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window?.attributes = wlmp
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelableOutside)
        dialog.setContentView(R.layout.layout_voucher_notification)

        val screenSize = ScreenSize(this)
        dialog.window?.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

        val layoutRoot: View = dialog.findViewById(R.id.layoutRoot)
        val textTitle: TextView = dialog.findViewById(R.id.textTitle)
        val textMessage: TextView = dialog.findViewById(R.id.textMessage)
        val image: ImageView = dialog.findViewById(R.id.image)
        val buttonLeft: TextView = dialog.findViewById(R.id.buttonLeft)
        val buttonCenter: TextView = dialog.findViewById(R.id.buttonCenter)
        val buttonRight: TextView = dialog.findViewById(R.id.buttonRight)

        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = ShowDialogOutlineProvider()

        if (!title.isNullOrEmpty()) textTitle.text = title

        if (!message.isNullOrEmpty()) {
            TextUtil.setHtmlTextView(message, textMessage)
            textMessage.movementMethod = LinkMovementMethod.getInstance()
        }

        if (!leftButtonTitle.isNullOrEmpty()) {
            buttonLeft.text = leftButtonTitle
            buttonLeft.visibility = View.VISIBLE
        }

        if (!centerButtonTitle.isNullOrEmpty()) {
            buttonCenter.text = centerButtonTitle
            buttonCenter.visibility = View.VISIBLE
        }

        if (!rightButtonTitle.isNullOrEmpty()) {
            buttonRight.text = rightButtonTitle
            buttonRight.visibility = View.VISIBLE
        }

        if (!imageUrl.isNullOrEmpty()) {

            image.visibility = View.VISIBLE
            // The image height is 5/8 of the screen width, so 1080 px gives 675 px; the ImageView
            // must sit in a LinearLayout or the cast throws.
            val imageHeight = ScreenSize(this).width * 5/8
            val llp = image.layoutParams as LinearLayout.LayoutParams
            // The existing params object is changed in place and not assigned back.
            llp.height = imageHeight

            MyApplication.getInstance().loadImage(this, image, imageUrl)
        }

        buttonLeft.setOnClickListener {
            dialog.dismiss()
            listener?.onLeftButtonClick()
        }

        buttonCenter.setOnClickListener {
            dialog.dismiss()
            listener?.onCenterButtonClick()
        }

        buttonRight.setOnClickListener {
            dialog.dismiss()
            listener?.onRightButtonClick()
        }

        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * The navigation helpers below return quietly on a null intent or class.
     */
    fun gotoActivity(intent: Intent?) {
        if (intent != null) startActivity(intent)
    }

    fun gotoActivity(cla: Class<*>?) {
        if (cla == null) return
        startActivity(Intent(this, cla))
    }

    fun gotoActivity(cla: Class<*>?, flag: Int?) {
        if (cla == null) return
        val intent = Intent(this, cla)
        // Assigning flags replaces all intent flags instead of adding to them.
        if (flag != null) intent.flags = flag
        startActivity(intent)
    }

    fun gotoActivity(cla: Class<*>?, bundle: Bundle?) {
        if (cla == null) return
        val intent = Intent(this, cla)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * The result comes back through onActivityResult with this requestCode.
     */
    fun gotoActivityForResult(cla: Class<*>?, bundle: Bundle?, requestCode: Int) {
        if (cla == null) return
        val intent = Intent(this, cla)
        if (bundle != null) intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    fun gotoActivityForResult(cla: Class<*>?, requestCode: Int) {
        if (cla == null) return
        startActivityForResult(Intent(this, cla), requestCode)
    }

    /**
     * Confirmation that finishes this activity on the left button (yes2); the right button (no)
     * only closes the dialog, as does a back press or an outside touch.
     */
    fun showExitCofirmDialog() {
        showDialog(true, true, getString(R.string.notification), getString(R.string.exit_msg),
            getString(R.string.yes2), getString(R.string.no), object : OnDialogButtonListener {
                override fun onLeftButtonClick() {
                    finish()
                }

                override fun onRightButtonClick() {

                }
            })
    }

    /**
     * Focus is requested first because the input method shows the keyboard for the focused view.
     */
    fun showKeyboardFocus(editText: EditText?) {
        if (editText != null) editText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Uses the EditText's window token to find the window whose keyboard should be hidden;
     * HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly.
     */
    fun hideKeyboard(editText: EditText?) {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Stores the login identity in the private "CONFIG" preferences. The password argument is not
     * written; the PASSWORD_TT key is removed instead. apply() commits in memory at once and
     * writes to disk in the background.
     */
    fun saveUser(username: String?, password: String?, userId: String?, loginType: Int, accessToken: String?) {
        val shpConfig = getSharedPreferences("CONFIG", MODE_PRIVATE)

        val editor = shpConfig.edit()
        editor.putString("USERNAME_TT", username)
        editor.remove("PASSWORD_TT")
        editor.putString("ACCESS_TOKEN_TT", accessToken)
        editor.putString("USER_ID_TT", userId)
        editor.putInt("LOGIN_TYPE", loginType)
        editor.apply()
    }

    /**
     * Returns when no share link is configured; otherwise it records the share through
     * ServiceUtilTT and opens the system chooser for the link.
     */
    fun shareLinkApp() {

        val itemAppConfig = MyApplication.getInstance().dataManager.itemAppConfig
        if (itemAppConfig?.linkShareApp.isNullOrEmpty()) {
            return
        }

        ServiceUtilTT.addShareLinkApp(this)

        shareApp(itemAppConfig?.linkShareApp)
    }

    /**
     * The share is recorded with the item's id even when the item has no url and shareApp only
     * shows a toast.
     */
    fun shareApp(itemObj: ItemNews) {
        shareApp(itemObj.url)
        ServiceUtilTT.addShare(this, itemObj.id)
    }

    /**
     * An empty url shows msg_empty_data; otherwise the url is offered as plain text in a chooser
     * titled select_share_app.
     */
    fun shareApp(url: String?) {

        if (url.isNullOrEmpty()) {
            showToast(R.string.msg_empty_data)
            return
        }

        val shareIntent: ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(this)
            .setType("text/plain")
            .setText(url)
            .setChooserTitle(getString(R.string.select_share_app))
        shareIntent.startChooser()
    }

    /**
     * FLAG_KEEP_SCREEN_ON lasts only while this window is visible, until removeKeepScreenOn clears
     * it.
     */
    fun keepScreenOn() {
        Loggers.e("CHECK_KEEP_SCREEN", "keepScreenOn")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun removeKeepScreenOn() {
        try {
            Loggers.e("CHECK_KEEP_SCREEN", "removeKeepScreenOn")
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            Loggers.e("CHECK_KEEP_SCREEN", "removeKeepScreenOn Exception")
            e.printStackTrace()
        }
    }

    /**
     * Opens the link with ACTION_VIEW; when no app can handle it, ActivityNotFoundException is
     * caught and only printed.
     */
    fun openLink(link: String?) {
        if (link.isNullOrEmpty()) return

        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Watches the first child of the content view for layout changes to detect the keyboard. The
     * content view must already have a child, since getChildAt(0) is used without a check. The
     * listener is not removed here, so each call adds another one.
     */
    open fun setOnKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener) {
        val parentView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        parentView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityGlobalLayoutListener(parentView, onKeyboardVisibilityListener))
    }

    /**
     * Picks the detail screen from contentType: "video" opens DetailVideoActivity, and "news" or
     * any other value opens DetailNewsActivity. The item is passed under "data".
     */
    fun goDetailNewsActivity(itemObj: ItemNews) {
        val bundle = Bundle()
        bundle.putParcelable("data", itemObj)

        var activity: Class<*> = DetailNewsActivity::class.java
        if (itemObj.contentType == "news") activity = DetailNewsActivity::class.java
        else if (itemObj.contentType == "video") activity = DetailVideoActivity::class.java

        gotoActivity(activity, bundle)
    }

    /**
     * Passes the item to DetailProductActivity under "data"; the holder parameter does not change
     * what is opened.
     */
    open fun goDetailProductActivity(itemObj: ItemNews, holder: RecyclerView.ViewHolder?) {
        val bundle = Bundle()
        bundle.putParcelable("data", itemObj)
        gotoActivity(DetailProductActivity::class.java, bundle)
    }

    open fun goDetailEventActivity(itemObj: ItemNews, holder: RecyclerView.ViewHolder?) {
        val bundle = Bundle()
        bundle.putParcelable("data", itemObj)
        gotoActivity(DetailEventActivity::class.java, bundle)
    }

    /**
     * Opens the zoomable image pager as a bottom sheet with the item under "data"; the tag of a
     * fragment not yet added is null.
     */
    fun showImageZoomPagerBottomSheetDialog(itemObj: ItemNews) {
        val imageZoomPagerBottomSheetDialog: BottomSheetDialogFragment = ImageZoomPagerBottomSheetDialog()
        val bundle = Bundle()
        bundle.putParcelable("data", itemObj)
        imageZoomPagerBottomSheetDialog.arguments = bundle
        imageZoomPagerBottomSheetDialog.show(supportFragmentManager, imageZoomPagerBottomSheetDialog.tag)
    }

    /**
     * Returns the view's absolute position on the screen, with x from index 0 and y from index 1.
     */
    fun getLocationOnScreen(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * Shows the restart prompt only when the application's appId is null or empty. The prompt
     * cannot be cancelled, and its close button restarts the app.
     */
    fun showRestartDialog() {
        if (!MyApplication.getInstance().appId.isNullOrEmpty()) {
            return
        }
        showDialog(false, getString(R.string.notification), getString(R.string.msg_app_error_restart),
            getString(R.string.close), null, object : OnDialogButtonListener {
                override fun onLeftButtonClick() {
                    restartApp()
                }
                override fun onRightButtonClick() {
                }
            })
    }

    /**
     * Schedules SplashActivity to open 300 ms from now through AlarmManager and then ends the
     * process. The indexing syntax calls AlarmManager.set(type, triggerAt, operation), and RTC
     * does not wake a sleeping device. The random request code in the range 0 to 9999 and
     * FLAG_CANCEL_CURRENT give a fresh PendingIntent. FLAG_IMMUTABLE is required for
     * PendingIntents from API 31.
     */
    open fun restartApp() {
        val mContext: Context = this
        val mStartActivity = Intent(mContext, SplashActivity::class.java)
        val mPendingIntentId: Int = Random().nextInt(10000)
        val mPendingIntent: PendingIntent = PendingIntent.getActivity(
            mContext,
            mPendingIntentId,
            mStartActivity,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val mgr: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mgr[AlarmManager.RTC, System.currentTimeMillis() + 300] = mPendingIntent

        exitProcess(0)
    }

    /**
     * Silently ignores fragments that are not bottom sheets. Showing is posted 150 ms later on the
     * main looper, so it runs after the current frame's work.
     */
    open fun showBottomSheetDialog(fragment: Fragment, bundle: Bundle?) {
        if (fragment !is BottomSheetDialogFragment) return
        if (bundle != null) fragment.arguments = bundle
        val activity = this
        Handler(Looper.getMainLooper()).postDelayed({
            fragment.show(activity.supportFragmentManager, fragment.tag)
        }, 150)
    }

    /**
     * Registers at most one receiver at a time. The receiver needs a non-empty action and extras.
     * It honours the typeShowNotify routing before it reads the "data" parcelable, and ends in
     * handleBroadcast.
     */
    fun initBroadcastReceiver() {
        if (broadCastRecv != null) return

        broadCastRecv = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action.isNullOrEmpty()) return

                val bundle = intent.extras
                if (bundle == null) return

                var voucherType = -1
                if (intent.action == "VOUCHER_TYPE") {
                    // Only the "VOUCHER_TYPE" action carries a voucher type (default 1); every
                    // other action leaves -1, so handleBroadcast's voucher branches cannot fire
                    // for it.
                    voucherType = bundle.getInt("TYPE_NOTIFY_VOUCHER", 1)
                }

                // For "interactive" or "forum", MainActivity shows the notice itself; other
                // screens bring MainActivity forward with CLEAR_TOP. typeShowNotify is not reset
                // on this path.
                if (MainActivity.typeShowNotify == "interactive" || MainActivity.typeShowNotify == "forum") {
                    if (this@BaseActivity is MainActivity) {
                        this@BaseActivity.showNotify()
                    } else {
                        val intent = Intent(this@BaseActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        this@BaseActivity.startActivity(intent)
                    }
                    return

                } else if (MainActivity.typeShowNotify == "voucher") {
                    GeneralUtils.openMyVoucher(this@BaseActivity)
                    // Resetting typeShowNotify means the voucher screen opens once for this flag
                    // instead of on every later broadcast.
                    MainActivity.typeShowNotify = null
                    return
                }

                // Broadcasts without a "data" parcelable stop here.
                val itemParcelable = bundle.getParcelable<Parcelable>("data") ?: return
                this@BaseActivity.handleBroadcast(voucherType, itemParcelable)
            }
        }

        val filter = IntentFilter()
        filter.addAction("VOUCHER_TYPE")
        filter.addAction("chat")
        filter.addAction("news")
        filter.addAction("video")
        filter.addAction("interactive")
        filter.addAction("forum")
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(broadCastRecv, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(broadCastRecv, filter)
    }

    /**
     * Routes a notification item by type. ItemNews opens its detail screen, and ItemChat opens or
     * updates the support chat. With voucherType 1 an ItemVoucher opens the donation dialog; with
     * voucherType 2 a MyFirebaseData shows a voucher notice. Any other combination does nothing.
     */
    fun handleBroadcast(voucherType: Int, itemParcelable: Parcelable?) {
        if (itemParcelable == null) return

        // The pending item is cleared first, so the replay in onResume handles each item only
        // once.
        MyApplication.getInstance().dataManager.itemParcelable = null

        if (itemParcelable is ItemNews) {
            goDetailNewsActivity(itemParcelable)

        } else if (itemParcelable is ItemChat) {

            // Maps the chat fields into a conversation by position; empty strings, 0 and null fill
            // the fields the chat item does not provide.
            val itemConversation = ItemConversation(
                "", itemParcelable.voucherId,
                itemParcelable.userId, itemParcelable.uniqueId, itemParcelable.userName,
                itemParcelable.userAvatar, itemParcelable.content, itemParcelable.image,
                itemParcelable.content, "", 0, null
            )

            val bundle = Bundle()
            bundle.putParcelable("data", itemConversation)

            if (this@BaseActivity is ChatSupportActivity) {
                val chatSupportActivity: ChatSupportActivity = this@BaseActivity
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise.
                runOnUiThread {
                    // The data manager's isChat flag chooses between opening the conversation
                    // screen and updating the existing list.
                    if (MyApplication.getInstance().dataManager.isChat) {
                        chatSupportActivity.showChatConversationFragment(itemConversation)

                    } else {
                        chatSupportActivity.updateConversion(itemConversation)
                    }
                }
            } else {
                val intent = Intent(this@BaseActivity, ChatSupportActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing ChatSupportActivity in the task,
                // delivering the intent through onNewIntent instead of creating a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtras(bundle)
                this@BaseActivity.startActivity(intent)
            }

        } else if (voucherType == 1) {
            if (itemParcelable is ItemVoucher) {
                showDonatedVoucherDialog(itemParcelable)
            }

        } else if (voucherType == 2) {
            if (itemParcelable is MyFirebaseData) {

                // Both dialog slots are closed so the new voucher notice is the only one on
                // screen.
                dismissAllDialog()

                if (this@BaseActivity is VoucherActivity) {
                    val activity: VoucherActivity = this@BaseActivity
                    activity.refreshData()
                }

                // Only a close button is shown; the image comes from the notification's img field.
                showDialogVoucher(
                    true, true,
                    itemParcelable.img,
                    R.string.notification, itemParcelable.body,
                    null, null, R.string.close,
                    null
                )
            }
        }
    }

    /**
     * Offers a donated voucher with receive and decline buttons, which send "yes" and "no" to
     * updateDonatedStatus. Outside touches do not close it.
     */
    fun showDonatedVoucherDialog(itemObj: ItemVoucher, onResultListener: OnResultListener? = null) {
        showDialogVoucher(true, false, itemObj.image, R.string.notification,
            itemObj.message, R.string.receive, null, R.string.decline,
            object : OnDialogButtonVoucherListener {

                override fun onLeftButtonClick() {
                    updateDonatedStatus(itemObj, "yes", onResultListener)
                }

                override fun onCenterButtonClick() {

                }

                override fun onRightButtonClick() {
                    updateDonatedStatus(itemObj, "no", onResultListener)
                }
            })
    }

    /**
     * Sends the accept or decline answer for a voucher, showing the loading dialog while the
     * request runs. On failure, the result listener is called only for messages other than the
     * network-error text, and the message is shown in a close-only dialog. On success the listener
     * is called and a dialog adds a view_voucher button handled by DonatedStatusVoucherListener.
     * The listener receives true in both cases.
     */
    fun updateDonatedStatus(itemObj: ItemVoucher, type: String, onResultListener: OnResultListener? = null) {
        val params = RequestParams()
        params.put("voucherid", itemObj.id.toString())
        params.put("unique_id", itemObj.uniqueId.toString())
        params.put("type", type)

        ServiceManager.requestBase(this, ServiceUtilTT.validAPIDGTH(this, "v2.1/istudio/endow/voucher/user/increase/confirm"), params, object : ServiceManager.OnBaseRequestListener {
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {

                // The final false argument to requestBase and this loading dialog are separate;
                // cancelling the loading dialog calls a null listener, so it does nothing to the
                // request.
                showLoadingDialog(true, null)
            }

            override fun onResponse(isSuccess: Boolean, message: String?, responseString: String?) {
                // Results that arrive after the activity is finishing or destroyed are dropped
                // before any UI work.
                if (isDestroyed || isFinishing) return

                runOnUiThread {
                    hideLoadingDialog()
                    if (!isSuccess) {
                        if (message != null && !message.equals(getString(R.string.msg_network_error))) {
                            if (onResultListener != null) onResultListener.onResult(true, message)
                        }

                        showDialogVoucher(true, false, null,
                            R.string.notification, message, null, null, R.string.close,
                            object : OnDialogButtonVoucherListener {
                                override fun onLeftButtonClick() {
                                }

                                override fun onCenterButtonClick() {
                                }

                                override fun onRightButtonClick() {
                                }
                            })
                    } else {

                        if (onResultListener != null) onResultListener.onResult(true, message)

                        showDialogVoucher(true, false, null,
                            R.string.notification, message, null, R.string.view_voucher,
                            R.string.close,DonatedStatusVoucherListener(itemObj, this@BaseActivity))
                    }
                }
            }
        }, false)
    }

    /**
     * Marks the app as in the foreground. Except on the splash screen, it checks whether a restart
     * is needed and registers the broadcast receiver. It then replays any pending notification
     * item, routes typeShowNotify the same way the receiver does, and starts or resumes voice
     * control.
     */
    override fun onResume() {
        super.onResume()

        isActivityPaused = false
        MyApplication.getInstance().dataManager.isRunBackground = false

        // Canonical class names are compared so that the splash screen, which runs before app
        // setup, skips the restart check and the receiver.
        if (javaClass.canonicalName != SplashActivity::class.java.canonicalName) {

            showRestartDialog()

            if (broadCastRecv == null) {
                initBroadcastReceiver()
            }
        }

        // Items saved while no receiver was registered, for example while the app was in the
        // background, are handled here.
        handleBroadcast(MyApplication.getInstance().dataManager.typeNotifyVoucherKey,
            MyApplication.getInstance().dataManager.itemParcelable)

        if (MainActivity.typeShowNotify == "interactive" || MainActivity.typeShowNotify == "forum") {
            if (this !is MainActivity) {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }

        } else if (MainActivity.typeShowNotify == "voucher") {
            GeneralUtils.openMyVoucher(this)
            MainActivity.typeShowNotify = null
        }

        // Other screens build voice control from their frameLayoutITV; MainActivity only resumes
        // listening, and only when voice control already exists.
        if (this !is MainActivity) {
            initITV()

        } else {
            voiceControl?.startListenContinuos()
        }
    }

    /**
     * Marks the app as in the background and stops broadcast handling until the next onResume.
     */
    override fun onPause() {
        super.onPause()

        isActivityPaused = true
        MyApplication.getInstance().dataManager.isRunBackground = true

        if (broadCastRecv != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so the error is caught and the field is cleared anyway.
                unregisterReceiver(broadCastRecv)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            broadCastRecv = null
        }

        voiceControl?.pauseVoiceControl()
    }

    /**
     * Needs a frameLayoutITV in the layout. The work is posted so the frame's height has been
     * measured, and a negative height is clamped to 0 before initVoiceControl receives it.
     */
    open fun initITV(isFirstInit: Boolean = false) {

        val frameLayoutITV: FrameLayout = findViewById(R.id.frameLayoutITV) ?: return

        frameLayoutITV.post {
            var heightInPx = frameLayoutITV.height.toInt()
            if (heightInPx < 0) heightInPx = 0

            initVoiceControl(isFirstInit, heightInPx)
        }
    }

    /**
     * Does nothing on SplashActivity and tells VoiceControl whether the screen is
     * DetailNewsActivity. The controller is created and initialised only once per activity, but
     * listening is restarted on every call. While its utility panel is showing, back navigation is
     * disabled on MainActivity; a switch-app request leads to MainActivity.
     */
    open fun initVoiceControl(isFirstInit: Boolean, iTVHeightInPx: Int = 0) {

        if (this is SplashActivity) return

        val isCheckNews = this is DetailNewsActivity

        this.isFirstInit = isFirstInit
        oniTVListener = oniTVListener

        if (voiceControl == null) {
            voiceControl = VoiceControl(this, isFirstInit, object : VoiceControl.OnITVListener {
                override fun onPlayPlayer(isPlay: Boolean) {
                }

                override fun onUtilShowing(isShowing: Boolean) {
                    val mActivity = getMainActivity()
                    mActivity?.setCanBack(!isShowing)
                }

                override fun onSwitchAppHandle(type: Int, keyword: String?) {
                    navigationToMainActivity()
                }

                override fun onGoDetailNews(itemObj: ItemNews?) {

                }
            }, iTVHeightInPx, isCheckNews)
            // initVoiceManger runs only right after creation, so later calls reuse the existing
            // manager.
            voiceControl?.initVoiceManger()
        }
        voiceControl!!.startListenContinuos()
    }

    /**
     * Other screens go to MainActivity with CLEAR_TOP; MainActivity itself shows its notice
     * instead.
     */
    private fun navigationToMainActivity() {
        if (this !is MainActivity) {
            gotoActivity(MainActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            showNotify()
        }
    }

    /**
     * Returns this activity when it is MainActivity, else null, so the voice callback changes back
     * navigation only on the main screen.
     */
    private fun getMainActivity(): MainActivity? {
        return if (this is MainActivity) {
            this
        } else null
    }

    /**
     * From API 26 the duration goes through VibrationEffect.createOneShot, which requires a
     * positive number of milliseconds; older versions call the deprecated vibrate(long).
     */
    fun playVibrator(minilliseconds: Long = 0) {
        val vibrator: Vibrator? = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(minilliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(minilliseconds)
        }
    }

    /**
     * Keeps at most one general dialog: the previous one is dismissed before the new one is
     * stored.
     */
    fun setCurrentDialog(dialog: Dialog?) {
        if (curDialog != null) curDialog?.dismiss()
        curDialog = dialog
    }

    /**
     * Same single-slot rule for voucher dialogs.
     */
    fun setCurrentDialogVoucher(dialog: Dialog?) {
        if (dialogVoucher != null) dialogVoucher?.dismiss()
        dialogVoucher = dialog
    }

    /**
     * Closes only the two slot dialogs; the loading dialog and showDialogUser dialogs are left
     * alone.
     */
    fun dismissAllDialog() {
        curDialog?.dismiss()
        dialogVoucher?.dismiss()
    }

    override fun onDestroy() {
        // The loading dialog is dismissed before super.onDestroy so its window is not left
        // attached to the destroyed activity.
        loadingDialog?.dismiss()
        super.onDestroy()

        // Only the destruction of MainActivity clears the shared data manager, since other screens
        // close while the app keeps running.
        if (javaClass.canonicalName == MainActivity::class.java.canonicalName) {
            MyApplication.getInstance().clearDataManager()
        }

        // System.gc only asks the runtime to collect; it does not force a collection.
        System.gc()

    }
}
