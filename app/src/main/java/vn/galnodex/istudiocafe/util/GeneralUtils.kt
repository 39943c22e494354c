/*
 * Collects Android helpers that screens call directly: Glide image loading, keyboard and clipboard
 * access, parsing and formatting of server date strings, money and HTML text, activity and
 * fragment navigation, and many hand-built dialogs. The full dialog builders all follow the same
 * order: clear the window background, replace the window attributes, request no title before
 * setContentView, size the window as a fraction of the ScreenSize width, round the root view's
 * outline, and wire button clicks that dismiss before calling the listener. Shorter overloads of
 * showDialog and showDialogVoucher resolve string resources or fill in defaults, then pass
 * everything to one full builder each. The companion fields are process-wide state shared with
 * other screens: the bubble dialog reads buttonMenu, and showDialogConfirm reads and resets the
 * two flags. Most entry points do nothing, or return null, when their activity is null, finishing
 * or destroyed.
 */
package vn.galnodex.istudiocafe.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.PermissionRequest
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.DetailNewsActivity
import vn.galnodex.istudiocafe.activity.DetailVideoActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.customView.TypeWriterTextView
import vn.galnodex.istudiocafe.fragment.MyDialogFragment
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.OnDialogButtonVoucherListener

class GeneralUtils {
    companion object {
        /**
         * Shared reference to a menu button owned by another screen. While a bubble dialog is
         * open, showTextBubleDialog hides this button and restores it on dismiss. It also reads
         * the button's bottom margin to place the dialog's own menu button. When the field is
         * null, both steps are skipped.
         */
        public var buttonMenu: View? = null
        /**
         * showDialogConfirm reads this flag and resets it to false. Nothing in this class sets it
         * to true.
         */
        public var isShowLogin: Boolean = false
        /**
         * One of the five conditions checked in the first branch of showDialogConfirm.
         */
        public var enableShowDialogConfirm = true

        /**
         * Null, or text made only of characters at or below a space (spaces, tabs, newlines and
         * other control characters), counts as empty. For example "  \t" gives true and " a "
         * gives false.
         */
        fun isEmpty(data: String?): Boolean {
            if (data == null) {
                return true
            }

            return data.trim { it <= ' ' }.isEmpty()
        }

        /**
         * Puts str on the system clipboard as plain text under the fixed label "label", replacing
         * the current clip. A null activity does nothing.
         */
        fun coppyToClipboard(activity: Activity?, str: String) {
            if (activity == null) {
                return
            }

            val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", str)
            clipboard.setPrimaryClip(clip)
        }

        /**
         * Returns true only when the ConnectivityManager has an active network that reports itself
         * connected. A null context, or no active network, gives false. It uses the application
         * context, so the answer does not depend on which screen asks.
         */
        fun isNetworkConnect(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }

        /**
         * With a null context or a null or empty url, the listener receives null synchronously,
         * before this method returns. Otherwise Glide decodes a Bitmap at HIGH priority and hands
         * it over later. Only a successful load reaches the listener, because the target overrides
         * onResourceReady and nothing else. The dialog helpers below rely on this order.
         */
        fun loadImageBitmapListener(context: Context?, url: String?, onLoadImageBitmapListener: MyApplication.OnLoadImageBitmapListener?) {
            if (context == null || url.isNullOrEmpty()) {
                onLoadImageBitmapListener?.onResourceReady(null)
                return
            }

            val options: RequestOptions = RequestOptions()
                .priority(Priority.HIGH)

            Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        onLoadImageBitmapListener?.onResourceReady(resource)
                    }
                })
        }

        /**
         * A placeholderDrawableId of 0 or less means no placeholder. A positive id is used both
         * while loading and on error. Both branches apply CircleCrop at NORMAL priority. Unlike
         * loadImage, the url is checked only with isNullOrEmpty, so a whitespace-only url still
         * reaches Glide.
         */
        fun loadImageCircle(context: Context?, imageView: ImageView?, url: String?, placeholderDrawableId: Int) {
            if (context == null || imageView == null || url.isNullOrEmpty()) {
                return
            }

            val options: RequestOptions = if (placeholderDrawableId <= 0) {
                RequestOptions()
                    .transform(CircleCrop())
                    .priority(Priority.NORMAL)

            } else {
                RequestOptions()
                    .transform(CircleCrop())
                    .placeholder(placeholderDrawableId)
                    .error(placeholderDrawableId)
                    .priority(Priority.NORMAL)
            }

            Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView)
        }

        /**
         * Focus is requested first so the input method has a focused view to attach to.
         * SHOW_IMPLICIT lets the system decide whether to show the keyboard.
         */
        fun showKeyboardFocus(activity: Activity?, editText: EditText?) {
            if (activity == null || editText == null) {
                return
            }

            editText.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * toggleSoftInput flips the keyboard's state, so the isShowKeyboard check is what keeps
         * this call from opening a closed keyboard. When no keyboard height is reported, nothing
         * happens.
         */
        fun hideKeyboard(context: Context?) {
            if (context == null) {
                return
            }

            if (isShowKeyboard(context)) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        }

        /**
         * Uses isEmpty, so a whitespace-only url is rejected. The img_loading drawable covers both
         * the loading and the error state, at IMMEDIATE priority.
         */
        fun loadImage(context: Context?, imageView: ImageView?, url: String?) {
            if (imageView == null || isEmpty(url) || context == null) {
                return
            }

            val options = RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)

            Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView)
        }

        /**
         * Loads the url as a Bitmap and, before showing it, resizes the view's height so the image
         * keeps its aspect ratio at the view's current width. Null or blank input, or a null view
         * or activity, does nothing.
         */
        fun loadImagefitImageview(activity: Activity?, url: String?, imageView: ImageView?) {
            if (url == null || url.trim { it <= ' ' } == "" || imageView == null || activity == null) {
                return
            }

            val options: RequestOptions = RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)

            Glide.with(activity)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            val layoutParams = imageView.layoutParams
                            layoutParams.width = imageView.width
                            if (resource.width > 0) {
                                // Integer arithmetic truncates. A 1080 px wide view showing an
                                // 800x600 bitmap gets a height of 1080 * 600 / 800 = 810. The
                                // width check avoids dividing by zero.
                                layoutParams.height = layoutParams.width * resource.height / resource.width
                            }

                            imageView.layoutParams = layoutParams
                            imageView.requestLayout()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        imageView.setImageBitmap(resource)
                    }
                })
        }

        /**
         * Same aspect-ratio resizing as the url overload, but the source is a drawable resource
         * id. A null id does nothing.
         */
        fun loadImagefitImageview(activity: Activity?, drawableRes: Int?, imageView: ImageView?) {
            if (drawableRes == null || imageView == null || activity == null) {
                return
            }

            val options: RequestOptions = RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading)

            Glide.with(activity)
                .asBitmap()
                .load(drawableRes)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            val layoutParams = imageView.layoutParams
                            layoutParams.width = imageView.width
                            if (resource.width > 0) {
                                layoutParams.height = layoutParams.width * resource.height / resource.width
                            }

                            imageView.layoutParams = layoutParams
                            imageView.requestLayout()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        imageView.setImageBitmap(resource)
                    }
                })
        }

        /**
         * Tries the server format with a 'T' separator, then the same format with a space. If both
         * fail, or the input is null, it returns the current time instead of throwing. Callers
         * therefore never see an error, and an unreadable string looks like "now".
         */
        fun getDateTime(strDate: String?): Date {
            val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val serverFormat2 = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH)
            return try {
                serverFormat.parse(strDate)
            } catch (e: Exception) {
                try {
                    serverFormat2.parse(strDate)
                } catch (e: Exception) {
                    Date()
                }
            }
        }

        /**
         * Accepts only the 'T' format. It returns -1 for null or empty input and 0 when parsing
         * fails, so callers can tell missing input from bad input.
         */
        fun getTimeInMilliSeconds(strDate: String?): Long {
            try {
                if (strDate.isNullOrEmpty()) {
                    return -1
                }
                val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                return serverFormat.parse(strDate).time
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        /**
         * Formats the date as day-month-year and replaces it with the localized "today" string
         * when it matches the current day. Because getDateTime falls back to the current time,
         * unparseable input also shows as today. The empty-string return is reached only if
         * something else throws.
         */
        fun getDateString(context: Context, strDate: String?): String {
            try {
                val date = getDateTime(strDate)
                val now = Date()

                var dateString = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date)
                val nowString = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(now)
                if (dateString == nowString) {
                    dateString = context.getString(R.string.today)
                }
                return dateString

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Uses the same 'T' pattern that getDateTime tries first, so the output parses back.
         * SimpleDateFormat uses the device's default time zone here.
         */
        fun getCurrentDateStringFormatServer(): String {
            val now = Date()
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(now)
        }

        /**
         * Formats an epoch-millisecond value in the same server pattern and default time zone as
         * getCurrentDateStringFormatServer.
         */
        fun getDateStringFormatServer(milliseconds: Long): String {
            val now = Date(milliseconds)
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(now)
        }

        /**
         * Returns a 24-hour "HH:mm" string. Unparseable input gives the current time, because
         * getDateTime falls back to now.
         */
        fun getTimeString(strDate: String?): String {
            try {
                val date = getDateTime(strDate)
                return SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Renders the HTML and keeps only its text, so tags are dropped and entities decoded. For
         * example "<b>A&amp;B</b>" becomes "A&B". On API 24 and later, legacy mode keeps the old
         * line-break handling. Any exception gives an empty string.
         */
        fun getTextHtml(str: String?): String {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    @Suppress("DEPRECATION")
                    return Html.fromHtml(str).toString()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * DecimalFormat with no fraction part rounds to a whole number and groups digits by
         * thousands, using the default locale's separator. For example "1234567" gives "1,234,567
         * Đ" in a locale that groups with commas. Null, empty or non-numeric input gives "0 Đ".
         */
        fun moneyFormat(amount: String?): String {
            if (amount.isNullOrEmpty()) {
                return "0 Đ"
            }

            var moneyFormat = "0 Đ"
            val decimalFormat = DecimalFormat("###,###,###")
            try {
                moneyFormat = decimalFormat.format(amount.toDouble()) + " Đ"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return moneyFormat
        }

        /**
         * Wraps the text in a font tag meant for getHtmlFormat or setHtmlTextView. For example
         * ("Hi", "#FF0000") gives <font color='#FF0000'>Hi</font>. Both values are inserted
         * without escaping. Empty text gives an empty string, whatever the color.
         */
        fun changeColorHTMLString(string: String?, hexColorString: String?): String {
            if (string.isNullOrEmpty()) {
                return ""
            }

            val str = "<font color='" + hexColorString + "'>" + string + "</font>"
            return str
        }

        /**
         * Null becomes an empty Spanned, so callers can always assign the result to a TextView.
         */
        fun getHtmlFormat(text: String?): Spanned {
            val str = text ?: ""
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
            else
                @Suppress("DEPRECATION")
                Html.fromHtml(str)
        }

        /**
         * Null or empty text leaves the TextView's current content unchanged rather than clearing
         * it.
         */
        fun setHtmlTextView(text: String?, textView: TextView?) {
            if (text.isNullOrEmpty() || textView == null) {
                return
            }

            val spanned = getHtmlFormat("$text")
            textView.text = spanned
        }

        /**
         * Hours are dropped: 3725 seconds gives s = 5 and m = 62 % 60 = 2, so the result is
         * "02:05". The format uses the default locale's digits.
         */
        fun convertSecondsToMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = seconds / 60 % 60
            return String.format("%02d:%02d", m, s)
        }

        /**
         * Scales by densityDpi / 160. On a 480 dpi screen the factor is 3, so 16 dp becomes 48 px.
         * The result stays a Float; callers truncate it.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Calls getInputMethodWindowVisibleHeight on the InputMethodManager and treats any
         * positive height as "keyboard shown". The lazy delegate only delays the service lookup
         * until that call.
         */
        fun isShowKeyboard(context: Context): Boolean {
            val manager: InputMethodManager by lazy {
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            }
            // Hidden API, reached through reflection
            val heightDiff = InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight").invoke(manager) as Int
            return heightDiff > 0
        }

        /**
         * Shows MyDialogFragment through the activity's supportFragmentManager, so the activity
         * must be a FragmentActivity or the cast throws. It returns null only when the activity is
         * null, or when all four content values are null. The fragment is returned right away,
         * even when showing waits for an image.
         */
        fun showDialogIncludeImage(activity: Activity?, cancelable: Boolean, cancelableOutside: Boolean,
                        title: String?, message: String?, image: String?, video: String?,
                        leftButtonTitle: String?, rightButtonTitle: String?, timeSkipSecond: Int?,
                        onDialogButtonListener: OnDialogButtonListener?): MyDialogFragment? {

            if (activity == null || (title == null && message == null && image == null && video == null)) {
                return null
            }

            val myDialogFragment = MyDialogFragment()
            val bundle = Bundle()
            // These key strings, spellings included, are the contract with whatever reads the
            // fragment's arguments. Changing one here alone breaks that match.
            bundle.putString("TITLTE", title)
            bundle.putString("msg", message)
            bundle.putString("VIDEO", video)
            bundle.putString("LEFT_BUTTON", leftButtonTitle)
            bundle.putString("RIGHT_BUTTON", rightButtonTitle)
            bundle.putBoolean("CANCELABLE", cancelable)
            bundle.putBoolean("CANCEL_TOUCH_OUTSITE", cancelableOutside)

            // TIME_SKIP is stored only when given, so its absence from the bundle stands for "no
            // skip time".
            if (timeSkipSecond != null) {
                bundle.putInt("TIME_SKIP", timeSkipSecond)
            }

            myDialogFragment.setOnDialogButtonListener(onDialogButtonListener)

            // Without an image, the fragment is shown at once. With one, the arguments are
            // attached and the fragment is shown only after the bitmap arrives, and the bitmap is
            // set first. The image url itself never goes into the bundle.
            if (image.isNullOrEmpty()) {
                myDialogFragment.arguments = bundle
                myDialogFragment.show((activity as FragmentActivity).supportFragmentManager, "DIALOG")
            } else {
                loadImageBitmapListener(activity, image, object : MyApplication.OnLoadImageBitmapListener {
                    override fun onResourceReady(bitmap: Bitmap?) {
                        myDialogFragment.image = bitmap
                        myDialogFragment.arguments = bundle
                        myDialogFragment.show((activity as FragmentActivity).supportFragmentManager, "DIALOG")
                    }
                })
            }

            return myDialogFragment
        }

        /**
         * Builds a plain Dialog from layout_dialog_popup with an optional title, an image scaled
         * to width, an HTML message and up to two buttons. The dialog is returned whether or not
         * show succeeded.
         */
        fun showDialogIncludeImage(activity: Activity?, cancelable: Boolean, cancelableOutside: Boolean,
                                   title: String?, message: String?, image: String?,
                                   leftButtonTitle: String?, rightButtonTitle: String?,
                                   onDialogButtonListener: OnDialogButtonListener?): Dialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }

            val context = activity

            val dialog = Dialog(context)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Fresh LayoutParams replace the window's attributes, so only center gravity and the
            // left-right animation are set on them here.
            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.CENTER;
            params.windowAnimations = R.style.DialogAnimationLeftRight
            dialog.window?.attributes = params

            // Android requires requestWindowFeature before setContentView and throws if content is
            // already set, so this order must stay.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelableOutside)
            dialog.setContentView(R.layout.layout_dialog_popup)

            val screenSize = ScreenSize(context)
            // 90 percent of the ScreenSize width: a width of 1080 gives 972 px. The height wraps
            // the content.
            dialog.window?.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

            val layoutRoot: View = dialog.findViewById(R.id.layoutRoot)
            val imageView = dialog.findViewById<ImageView>(R.id.imageView)
            val textTitle = dialog.findViewById<TextView>(R.id.textTitle)
            val textMsg = dialog.findViewById<TextView>(R.id.textMessage)
            val buttonLeft = dialog.findViewById<TextView>(R.id.buttonLeft)
            val buttonRight = dialog.findViewById<TextView>(R.id.buttonRight)
            val layoutButtons = dialog.findViewById<FrameLayout>(R.id.frameLayoutDialogtt)

            // The outline is a rectangle with dimen_10 corner radius. clipToOutline also clips
            // children such as the image to the rounded corners.
            layoutRoot.clipToOutline = true
            layoutRoot.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.dimen_10))
                }
            }

            //Set title
            if (!title.isNullOrEmpty()) {
                textTitle.text = title
                textTitle.visibility = View.VISIBLE
            }

            //xử lý image
            if (!image.isNullOrEmpty()) {
                imageView.visibility = View.VISIBLE
                // The image view is made visible first, so loadImagefitImageview can read its
                // width when it resizes the view on load.
                loadImagefitImageview(activity, image, imageView)
            }

            //Set content
            if (!message.isNullOrEmpty()) {
                setHtmlTextView(message, textMsg)
                // LinkMovementMethod makes links in the HTML message respond to taps.
                textMsg.movementMethod = LinkMovementMethod.getInstance();
            }

            //Set buttons
            if (leftButtonTitle.isNullOrEmpty()) {
                // A missing button title hides that button entirely, so with no titles only back
                // or an outside tap can close the dialog, if allowed.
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

            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closed.
            buttonLeft.setOnClickListener{
                dialog.dismiss()
                onDialogButtonListener?.onLeftButtonClick()
            }

            buttonRight.setOnClickListener{
                dialog.dismiss()
                onDialogButtonListener?.onRightButtonClick()
            }

            try {
                // A failure to show is only printed, and the dialog is still returned to the
                // caller.
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return dialog
        }

        /**
         * Returns null for a missing activity or empty url. Otherwise a bare Dialog is returned at
         * once, and all layout, sizing and showing happen only when a non-null bitmap arrives. If
         * no bitmap comes, the returned dialog stays unconfigured and never shows.
         */
        fun showDialogImage(activity: Activity?, cancelable: Boolean, cancelableOutside: Boolean,
                                   image: String?, onDialogButtonListener: OnDialogButtonListener?): Dialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }

            if (image.isNullOrEmpty()) {
                return null
            }

            val dialog: Dialog? = Dialog(activity)
            loadImageBitmapListener(activity, image, object : MyApplication.OnLoadImageBitmapListener {
                override fun onResourceReady(bitmap: Bitmap?) {
                    // A null bitmap leaves the dialog unshown.
                    if (bitmap == null) {
                        return
                    }

                    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val params = WindowManager.LayoutParams()
                    params.gravity = Gravity.CENTER
                    dialog?.window?.attributes = params

                    dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    dialog?.setCancelable(cancelable)
                    dialog?.setCanceledOnTouchOutside(cancelableOutside)
                    dialog?.setContentView(R.layout.layout_dialog_image_tt)

                    val screenSize = ScreenSize(activity)
                    dialog?.window?.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

                    val layoutRoot: View? = dialog?.findViewById(R.id.layoutRoot)
                    val imageView = dialog?.findViewById<ImageView>(R.id.imageView)

                    imageView?.setImageBitmap(bitmap)

                    layoutRoot?.clipToOutline = true
                    layoutRoot?.outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.dimen_10))
                        }
                    }

                    // Tapping the image closes the dialog and reports it to the listener as a
                    // left-button click.
                    imageView?.setOnClickListener(View.OnClickListener {
                        dialog?.dismiss()
                        onDialogButtonListener?.onLeftButtonClick()
                    })

                    try {
                        dialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            return dialog
        }

        /**
         * The full builder that every other showDialog overload eventually calls. Unlike
         * showDialogIncludeImage, a title is only set, never made visible, so without a title the
         * layout's own setup stays.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean, cancelableOutside: Boolean,
                       title: String?, message: String?,
                       leftButtonTitle: String?, rightButtonTitle: String?,
                       onDialogButtonListener: OnDialogButtonListener?): Dialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }

            val context = activity

            val dialog = Dialog(context)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.CENTER;
            params.windowAnimations = R.style.DialogAnimationLeftRight
            dialog.window?.attributes = params

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelableOutside)
            dialog.setContentView(R.layout.layout_dialog_tt)

            val screenSize = ScreenSize(context)
            dialog.window?.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

            val layoutRoot: View = dialog.findViewById(R.id.layoutRoot)
            val textTitle = dialog.findViewById<TextView>(R.id.textTitle)
            val textMsg = dialog.findViewById<TextView>(R.id.textMessage)
            val buttonLeft = dialog.findViewById<TextView>(R.id.buttonLeft)
            val buttonRight = dialog.findViewById<TextView>(R.id.buttonRight)

            layoutRoot.clipToOutline = true
            layoutRoot.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.dimen_10))
                }
            }

            //Set title
            if (!title.isNullOrEmpty()) {
                textTitle.text = title
            }

            //Set content
            if (!message.isNullOrEmpty()) {
                setHtmlTextView(message, textMsg)
                textMsg.movementMethod = LinkMovementMethod.getInstance();
            }

            //Set buttons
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

            buttonLeft.setOnClickListener{
                dialog.dismiss()
                onDialogButtonListener?.onLeftButtonClick()
            }

            buttonRight.setOnClickListener{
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
         * cancelable sets both back-press and outside-tap cancelling. There is no title, no
         * buttons and no listener, so the user can close the dialog only when cancelable is true.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean, msg: String): Dialog? {
            return showDialog(activity, cancelable, cancelable, null, msg,
                    null, null, null)
        }

        /**
         * Shows the "notification" title and a single "close" button. The dialog is cancelable by
         * back press but not by an outside tap, through the seven-argument overload. A null
         * message returns null without showing anything.
         */
        fun showDialog(activity: Activity?, message: String?): Dialog? {
            if (activity == null || message == null) {
                return null
            }

            return showDialog(activity, true, activity.getString(R.string.notification), message,
                    activity.getString(R.string.close), null, null)
        }

        /**
         * Same defaults as the two-argument overload, plus a listener for the close button. A null
         * message still shows the dialog, just without message text.
         */
        fun showDialog(activity: Activity?, message: String?, onDialogButtonListener: OnDialogButtonListener?) {
            if (activity == null) {
                return
            }

            showDialog(activity, true, activity.getString(R.string.notification), message,
                    activity.getString(R.string.close), null, onDialogButtonListener)
        }

        /**
         * Like the listener overload above, but the caller chooses whether back press cancels.
         * Outside taps never do.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean, message: String?, onDialogButtonListener: OnDialogButtonListener?) {
            if (activity == null) {
                return
            }

            showDialog(activity, cancelable, activity.getString(R.string.notification), message,
                    activity.getString(R.string.close), null, onDialogButtonListener)
        }

        /**
         * A messageId of 0 means no message. The other ids pass unchanged to the overload that
         * takes a message string.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean, titleId: Int, messageId: Int,
                       leftButtonTitleId: Int, rightButtonTitleId: Int, dialogButtonListener: OnDialogButtonListener?) {

            if (activity == null) {
                return
            }

            var str: String? = null
            if (messageId != 0) {
                str = activity.getString(messageId)
            }

            showDialog(activity, cancelable, titleId, str, leftButtonTitleId, rightButtonTitleId, dialogButtonListener)
        }

        /**
         * A resource id of 0 means that piece is left out. A left-out button title hides its
         * button in the full builder.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean, titleId: Int, message: String?,
                       leftButtonTitleId: Int, rightButtonTitleId: Int, dialogButtonListener: OnDialogButtonListener?) {

            if (activity == null) {
                return
            }

            var title: String? = null
            if (titleId != 0) {
                title = activity.getString(titleId)
            }

            var leftButtonTitle: String? = null
            if (leftButtonTitleId != 0) {
                leftButtonTitle = activity.getString(leftButtonTitleId)
            }

            var rightButtonTitle: String? = null
            if (rightButtonTitleId != 0) {
                rightButtonTitle = activity.getString(rightButtonTitleId)
            }

            showDialog(activity, cancelable, title, message, leftButtonTitle, rightButtonTitle, dialogButtonListener)
        }

        /**
         * Outside-tap cancelling is always off on this path. Every shorter showDialog overload
         * except the three-argument one goes through here.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean,
                       title: String?, message: String?,
                       leftButtonTitle: String?, rightButtonTitle: String?, onDialogButtonListener: OnDialogButtonListener?): Dialog? {
            return showDialog(activity, cancelable, false, title, message, leftButtonTitle, rightButtonTitle, onDialogButtonListener)
        }

        /**
         * Loading dialog without a message line.
         */
        fun showLoadingDialog(activity: Activity?, cancelable: Boolean, onCancelListener: OnCancelListener?): Dialog? {
            return showLoadingDialog(activity, cancelable, null, onCancelListener)
        }

        /**
         * Outside taps never cancel it. Back press cancels only when cancelable is true.
         */
        fun showLoadingDialog(activity: Activity?, cancelable: Boolean, message: String?, onCancelListener: OnCancelListener?): Dialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }

            val dialog = Dialog(activity)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.layout_loading_tt)

            if (message.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.textMessage)?.visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.textMessage)?.text = message
                dialog.findViewById<TextView>(R.id.textMessage)?.visibility = View.VISIBLE
            }

            // Runs only on a cancel, such as back press, not when code calls dismiss.
            // onCancel(true) therefore signals that the user cancelled.
            dialog.setOnCancelListener {
                onCancelListener?.onCancel(true)
            }

            dialog.show()

            return dialog
        }

        /**
         * The left button accepts the voucher and the right button declines it. Each sends the
         * matching status constant to updateDonatedStatus. There is no center button, so its
         * callback is empty.
         */
        fun showDonatedVoucherDialog(activity: Activity?, itemObj: ItemVoucher, onResultListener: OnResultListener? = null) {
            showDialogVoucher(
                activity, true, false, itemObj.image,
                R.string.notification, itemObj.message,
                R.string.receive, null, R.string.decline,
                object : OnDialogButtonVoucherListener {
                    override fun onLeftButtonClick() {
                        updateDonatedStatus(activity, itemObj, Constant.VOUCHER_DONATED_STATUS_RECEIVE, onResultListener)
                    }

                    override fun onCenterButtonClick() {
                    }

                    override fun onRightButtonClick() {
                        updateDonatedStatus(activity, itemObj, Constant.VOUCHER_DONATED_STATUS_DECLINE, onResultListener)
                    }

                })
        }

        /**
         * Posts the voucher id, unique id and status type to the confirm endpoint. A loading
         * dialog is shown while the request runs.
         */
        fun updateDonatedStatus(activity: Activity?, itemObj: ItemVoucher, type: String, onResultListener: OnResultListener? = null) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }

            var dialogLoading: Dialog? = null

            val params = RequestParams()
            params.put("voucherid", itemObj.id.toString())
            params.put("unique_id", itemObj.uniqueId.toString())
            params.put("type", type)

            ServiceManager.requestBase(activity, ServiceUtilTT.validAPIDGTH(activity, "v2.1/istudio/endow/voucher/user/increase/confirm"), params, object : ServiceManager.OnBaseRequestListener {
                override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                    // The loading dialog is cancelable by back press but has no cancel listener,
                    // so closing it does not stop the request.
                    dialogLoading = showLoadingDialog(activity, true, null)
                }

                override fun onResponse(isSuccess: Boolean, message: String?, responseString: String?) {
                    dialogLoading?.dismiss()
                    if (!isSuccess) {
                        // On failure, the server message (or an empty string) is shown as a toast,
                        // and onResultListener is not called.
                        showToast(activity, message ?: "")
                        return
                    }

                    // A fixed success text is reported rather than the server message.
                    onResultListener?.onResult(true, "Cập nhật trạng thái thành công!")

                    //Gửi broadcast cập nhật lại danh sách + icon menu
                    val intent = Intent(Constant.BROACAST_ACTION_PUSH)
                    // The local broadcast carries BROACAST_UPDATE_ACCOUNT_VOUCHER under
                    // BROACAST_KEY, so any receivers registered for BROACAST_ACTION_PUSH can
                    // refresh.
                    intent.putExtra(Constant.BROACAST_KEY, Constant.BROACAST_UPDATE_ACCOUNT_VOUCHER)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }

            }, false)
        }

        /**
         * Resolves each non-null resource id with getString; a null id stays null. Then it calls
         * the string overload, which checks the activity again.
         */
        fun showDialogVoucher(activity: Activity?, cancelable: Boolean, cancelableOutside: Boolean,
                             imageUrl: String?,
                             title: Int?, message: String?,
                             leftButtonTitle: Int?, centerButtonTitle: Int?, rightButtonTitle: Int?,
                             listener: OnDialogButtonVoucherListener?): MyDialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }

            return showDialogVoucher(
                activity, cancelable, cancelableOutside, imageUrl,
                title?.let { activity.getString(it) }, message,
                leftButtonTitle?.let{ activity.getString(it) },
                centerButtonTitle?.let{ activity.getString(it) },
                rightButtonTitle?.let{ activity.getString(it) },
                listener
            )
        }

        /**
         * Builds a MyDialog from layout_voucher_notification with an optional image and up to
         * three buttons.
         */
        fun showDialogVoucher(activity: Activity?, cancelable: Boolean, cancelableOutside: Boolean,
                              imageUrl: String?,
                              title: String?, message: String?,
                              leftButtonTitle: String?, centerButtonTitle: String?, rightButtonTitle: String?,
                              listener: OnDialogButtonVoucherListener?): MyDialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }

            val context = activity

            val dialog = MyDialog(context)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.CENTER;
            params.windowAnimations = R.style.DialogAnimationLeftRight
            dialog.window?.attributes = params

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelableOutside)
            dialog.setContentView(R.layout.layout_voucher_notification)

            val screenSize = ScreenSize(context)
            dialog.window?.setLayout(screenSize.width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

            val layoutRoot: View = dialog.findViewById(R.id.layoutRoot)
            val textTitle = dialog.findViewById<TextView>(R.id.textTitle)
            val textMsg = dialog.findViewById<TextView>(R.id.textMessage)
            val image = dialog.findViewById<ImageView>(R.id.image)
            val buttonLeft = dialog.findViewById<TextView>(R.id.buttonLeft)
            val buttonCenter = dialog.findViewById<TextView>(R.id.buttonCenter)
            val buttonRight = dialog.findViewById<TextView>(R.id.buttonRight)

            layoutRoot.clipToOutline = true
            layoutRoot.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.dimen_10))
                }
            }

            //Set title
            if (!title.isNullOrEmpty()) {
                textTitle.text = title
            }

            //Set content
            if (!message.isNullOrEmpty()) {
                TextUtil.setHtmlTextView(message, textMsg)
                textMsg.movementMethod = LinkMovementMethod.getInstance();
            }

            //left button
            if (!leftButtonTitle.isNullOrEmpty()) {
                buttonLeft.text = leftButtonTitle
                buttonLeft.visibility = View.VISIBLE
            }

            //center button
            if (!centerButtonTitle.isNullOrEmpty()) {
                buttonCenter.text = centerButtonTitle
                buttonCenter.visibility = View.VISIBLE
            }

            //Set button right
            if (!rightButtonTitle.isNullOrEmpty()) {
                buttonRight.text = rightButtonTitle
                buttonRight.visibility = View.VISIBLE
            }

            //image
            if (!imageUrl.isNullOrEmpty()) {
                image.visibility = View.VISIBLE

                // The image height is set to 5/8 of the ScreenSize width: 1080 gives 675 px. The
                // cast requires the image's parent to be a LinearLayout. The params object is
                // changed in place before show, so the first layout pass uses it.
                val imageWidth = ScreenSize(context).width * 5 / 8
                val layoutParamsImage = image.layoutParams as LinearLayout.LayoutParams
                layoutParamsImage.height = imageWidth
                MyApplication.getInstance().loadImage(context, image, imageUrl)
            }

            buttonLeft.setOnClickListener{
                dialog.dismiss()
                listener?.onLeftButtonClick()
            }

            buttonCenter.setOnClickListener{
                dialog.dismiss()
                listener?.onCenterButtonClick()
            }

            buttonRight.setOnClickListener{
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

        /**
         * Hiển thị bong bóng chữ kèm nút menu
         */
        fun showTextBubleDialog(
            activity: Activity?,
            msg: String?,
            timeCloseMs: Long? = 0,
            isTyping: Boolean = false,
            timDelayTyping: Long = 10,
            iconMenuClickListener: View.OnClickListener? = null,
            timeHideText: Long? = 0,
            isTouchCancel: Boolean = true
        ): Dialog? {
            // Shows a full-screen, lightly dimmed bubble of text next to a menu button. The text
            // is either typed out character by character (isTyping, with timDelayTyping ms between
            // characters) or rendered as HTML. timeCloseMs > 0 auto-dismisses the dialog.
            // timeHideText > 0 hides only the text bubble. When isTouchCancel is false, no tap or
            // back press closes the dialog, so a timer or the caller must.
            if (activity == null) {
                return null
            }

            if (activity.isDestroyed || activity.isFinishing) {
                return null
            }

            val context = activity

            val dialog = MyDialog(context)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.CENTER;
            dialog.window?.attributes = params
            // A dim amount of 0.1 darkens the screen behind the dialog only slightly.
            dialog.window?.setDimAmount(0.1f)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(isTouchCancel)
            dialog.setCanceledOnTouchOutside(isTouchCancel)
            dialog.setContentView(R.layout.layout_dialog_bubble_tt)

            val screenSize = ScreenSize(context)
            // Full width and full height, so the layout places the bubble and the menu button
            // anywhere on screen.
            dialog.window!!.setLayout(screenSize.width * 10 / 10, ViewGroup.LayoutParams.MATCH_PARENT)

            val layoutRoot = dialog.findViewById<View>(R.id.layoutRoot)
            val textMsg = dialog.findViewById<TypeWriterTextView>(R.id.textBubleMessageDialog)
            val buttonMenuDialog = dialog.findViewById<ImageView>(R.id.buttonMenuDialog)
            val layoutBubbleText = dialog.findViewById<RelativeLayout>(R.id.layoutTextBubble)


            var layoutParams = textMsg.layoutParams
            // The bubble text is two thirds of the screen width: 1080 gives 720 px. The params
            // object is changed in place before show.
            layoutParams.width = ScreenSize(context).width * 2 / 3


            val padding = activity.resources.getDimensionPixelSize(R.dimen.dimen_10)
            val paddingRight = activity.resources.getDimensionPixelSize(R.dimen.dimen_40)
            // Hides the text for an empty message. Both branches below set its visibility again by
            // the same rule.
            if(msg.isNullOrEmpty() && textMsg != null){
                textMsg.visibility = View.GONE
            }
            textMsg.setPadding(padding, padding, paddingRight, padding)

            // In typing mode the text starts empty and TypeWriterTextView animates msg in, with
            // ScrollingMovementMethod so long text can scroll.
            if(isTyping){
                textMsg?.text = ""
                textMsg?.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
                textMsg?.setCharacterDelay(timDelayTyping)
                textMsg?.movementMethod = ScrollingMovementMethod();
                textMsg?.animateText(msg)

            }else{
                AppUtils.setHtmlTextView(msg,textMsg)
                textMsg?.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            if(buttonMenu!=null) {
                //Đặt nút menu của dialog phía trên thanh tab dưới
                val layoutParams = buttonMenuDialog.layoutParams
                val constraintLayoutParams = layoutParams as ConstraintLayout.LayoutParams
                // If buttonMenu's params are not margin params, a margin of 0 is used.
                val existingMarginBottom = (buttonMenu!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                // The new bottom margin is buttonMenu's bottom margin plus the tab bar height
                // converted to pixels. At 480 dpi each dp is 3 px, so a 30 px margin and a 50 dp
                // bar give 30 + 150 = 180 px. The cast requires the dialog's menu button to sit in
                // a ConstraintLayout.
                constraintLayoutParams.bottomMargin=  existingMarginBottom + convertDpToPixel(Constant.HEIGHT_TAB_BAR_BOTTOM_DP.toFloat(),context).toInt()
            }


            textMsg.setOnClickListener {
                if (isTouchCancel) dialog.dismiss()
            }

            // The caller's click handler runs before the optional dismiss.
            buttonMenuDialog.setOnClickListener {
                    iconMenuClickListener?.onClick(it)
                    if (isTouchCancel) dialog.dismiss()
            }
            try {
                dialog.show()
                if (timeCloseMs != null && timeCloseMs > 0) {
                    // The dismiss runs only if the activity is still alive and the dialog is still
                    // showing, so an earlier dismissal is not repeated.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!activity.isDestroyed && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }, timeCloseMs.toLong())
                }

                if (timeHideText != null && timeHideText > 0) {
                    // Hides the text and its bubble after the delay. The dialog itself stays open.
                    Handler(Looper.getMainLooper()).postDelayed({
                        textMsg?.visibility = View.GONE
                        layoutBubbleText?.visibility = View.GONE
                    }, timeHideText.toLong())
                }
                // A local copy of the shared field allows the null-safe call. The real button
                // stays invisible while the bubble's own menu button stands in for it.
                val buttonMenu = buttonMenu
                buttonMenu?.visibility = View.INVISIBLE
                // Copies the activity's system UI flags onto the dialog window, so showing the
                // dialog does not change how system bars are shown. If show throws, this step and
                // hiding the button are skipped, and nothing is logged.
                dialog.window?.decorView?.systemUiVisibility = activity.window.decorView.systemUiVisibility
            } catch (e: Exception) {
            }

            // Restores whatever view the shared field holds when the dialog is dismissed, however
            // the dismissal happens.
            dialog.setOnDismissListener {
                buttonMenu?.visibility = View.VISIBLE
            }
            return dialog
        }

        /**
         * Types the message at 10 ms per character, hides the text after 2000 ms, and ignores taps
         * for closing. Only timeCloseMs or the caller can close the dialog.
         */
        fun showIconVoiceDialog(activity: Activity?, msg: String?, timeCloseMs: Long? = 0, iconMenuClickListener: View.OnClickListener? = null): Dialog? {
            return showTextBubleDialog(activity, msg, timeCloseMs, true, 10, iconMenuClickListener, 2000,false)
        }

        /**
         * The four animations are enter, exit, pop-enter and pop-exit. With isReplace false the
         * fragment is added on top of the container's current content. A null manager or fragment
         * does nothing.
         */
        fun showFragment(fragmentManager: FragmentManager?, fragment: Fragment?,
                         layoutId: Int, isReplace: Boolean = false, isAddBackstack: Boolean = false) {
            if (fragment == null || fragmentManager == null) {
                return
            }

            val ft: FragmentTransaction = fragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.fragment_right_to_left, R.anim.fragment_right_to_left_exit,
                    R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)

            if (isAddBackstack) {
                // The back-stack entry is named with an empty string, so back press pops this
                // transaction.
                ft.addToBackStack("")
            }

            if (isReplace) {
                ft.replace(layoutId, fragment)
            } else {
                ft.add(layoutId, fragment)
            }

            // A plain commit throws if the activity's state has already been saved.
            ft.commit()
        }

        fun showBottomSheetDialog(fragmentManager: FragmentManager?, fragment: Fragment, bundle: Bundle?) {

            // Fragments that are not BottomSheetDialogFragment are ignored, as is a null manager.
            if (fragment !is BottomSheetDialogFragment || fragmentManager == null) {
                return
            }

            // A null bundle keeps the fragment's existing arguments.
            if (bundle != null) {
                fragment.arguments = bundle
            }

            // The show is posted 150 ms later on the main thread. The tag is read when that post
            // runs.
            Handler(Looper.getMainLooper()).postDelayed({
                fragment.show(fragmentManager, fragment.tag)
            }, 150)
        }

        /**
         * On API 22 and later, all cookies are removed asynchronously and then flushed, and no
         * context is needed. On older versions the CookieSyncManager path runs only when a context
         * is given.
         */
        fun clearCookies(context: Context?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()

            } else if (context != null) {
                val cookieSyncMngr = CookieSyncManager.createInstance(context)
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }

        /**
         * The gotoActivity and gotoActivityForResult overloads do nothing when the activity or
         * target is null. A null bundle simply adds no extras.
         */
        fun gotoActivity(activity: Activity?, intent: Intent?) {
            if (intent != null && activity != null) {
                activity.startActivity(intent)
            }
        }

        fun gotoActivity(activity: Activity?, cla: Class<*>?) {
            if (cla != null && activity != null) {
                activity.startActivity(Intent(activity, cla))
            }
        }

        fun gotoActivity(activity: Activity?, cla: Class<*>?, bundle: Bundle?) {
            if (cla != null && activity != null) {
                val intent = Intent(activity, cla)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                activity.startActivity(intent)
            }
        }

        /**
         * The result comes back to this activity's onActivityResult with requestCode.
         */
        fun gotoActivityForResult(activity: Activity?, cla: Class<*>?, bundle: Bundle?, requestCode: Int) {
            if (cla != null && activity != null) {
                val intent = Intent(activity, cla)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                activity.startActivityForResult(intent, requestCode)
            }
        }

        fun gotoActivityForResult(activity: Activity?, cla: Class<*>?, requestCode: Int) {
            if (cla != null && activity != null) {
                activity.startActivityForResult(Intent(activity, cla), requestCode)
            }
        }

        /**
         * The item goes into the bundle as a Parcelable under "data". A contentType of "video"
         * opens DetailVideoActivity. "news" and any other value open DetailNewsActivity.
         */
        fun goDetailNewsActivity(activity: Activity?, itemObj: ItemNews) {
            if (activity == null) {
                return
            }

            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)

            var cla: Class<*> = DetailNewsActivity::class.java
            when (itemObj.contentType) {
                "news" -> {
                    cla = DetailNewsActivity::class.java
                }
                "video" -> {
                    cla = DetailVideoActivity::class.java
                }
            }
            gotoActivity(activity, cla, bundle)
        }

        /**
         * Hides the keyboard using the editText's window token. A null editText passes a null
         * token.
         */
        fun hideKeyboard(activity: Activity?, editText: EditText?) {
            if (activity == null) {
                return
            }

            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * Short toast. Both overloads do nothing when the activity is null.
         */
        fun showToast(activity: Activity?, message: String) {
            if (activity == null) {
                return
            }

            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

        fun showToast(activity: Activity?, messageId: Int) {
            if (activity == null) {
                return
            }
            Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show()
        }

        /**
         * An empty message shows a toast instead of the chooser. A missing title falls back to the
         * localized "select share app" string.
         */
        fun shareApp(activity: Activity?, msg: String?, title: String? = null) {
            if (activity == null) {
                return
            }

            if (msg.isNullOrEmpty()) {
                showToast(activity, R.string.msg_empty_data)
                return
            }

            var dialogTitle = title
            if (dialogTitle.isNullOrEmpty()) {
                dialogTitle = activity.getString(R.string.select_share_app)
            }

            ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(msg)
                .setChooserTitle(dialogTitle)
                .startChooser();
        }

        /**
         * Shows a toast and stops when no user is stored in the data manager. Inside
         * VoucherActivity it switches fragments instead of starting a new activity. Otherwise it
         * starts VoucherActivity with VOUCHER_TYPE set to 1.
         */
        fun openMyVoucher(activity: Activity?) {
            if (activity == null) {
                return
            }

            if (MyApplication.getInstance().dataManager.itemUser == null) {
                showToast(activity, "Vui lòng đăng nhập để xem kho quà!")
                return
            }

            if (activity is VoucherActivity) {
                activity.showMyVoucherFragment()
                return
            }

            val intent = Intent(activity, VoucherActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("VOUCHER_TYPE", 1)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        /**
         * Every path calls the listener's left-button callback and returns null. The only other
         * effect is that a set isShowLogin flag is cleared, and only when the first branch does
         * not match.
         */
        fun showDialogConfirm(activity: Activity?, itemUser: ItemUser?, dialogButtonListener: OnDialogButtonListener?): Dialog? {
            if (activity != null && !activity.isDestroyed && !activity.isFinishing
                    && enableShowDialogConfirm && !isShowLogin && itemUser != null) {
                dialogButtonListener?.onLeftButtonClick()
                return null
            }

            if (isShowLogin) {
                isShowLogin = false
            }
            dialogButtonListener?.onLeftButtonClick()
            return null
        }

        /** Asks the user before a web page gets the camera or microphone it requests. */
        fun askWebPermission(context: Context, request: PermissionRequest) {
            // The origin URI is the title, and the requested resources are listed one per line. OK
            // grants every requested resource. Cancel, back press or an outside tap denies, so
            // every way of closing the dialog answers the request.
            AlertDialog.Builder(context)
                .setTitle(request.origin.toString())
                .setMessage(request.resources.joinToString("\n"))
                .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                .setOnCancelListener { request.deny() }
                .show()
        }

        /**
         * Opens the Messenger deep link. If starting it throws, for example when no app handles
         * the link, it opens the store page for the Messenger package instead.
         */
        fun openMessenger(activity: Activity?) {
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }

            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/000000000000000"))
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca")))
            }
        }


        /**
         * Replaces precomposed Vietnamese vowels with tone or shape marks, and đ, with their plain
         * letters, lowercase first and then uppercase. For example "Đường" becomes "Duong".
         * Characters not in these lists, including letters with separate combining marks, stay
         * unchanged. Null returns null.
         */
        fun convertNonAccentVietnamese(str: String?): String? {
            if (str == null) {
                return null
            }

            var str = str
            str = Pattern.compile("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ").matcher(str).replaceAll("a")
            str = Pattern.compile("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ").matcher(str).replaceAll("e")
            str = Pattern.compile("ì|í|ị|ỉ|ĩ").matcher(str).replaceAll("i")
            str = Pattern.compile("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ").matcher(str).replaceAll("o")
            str = Pattern.compile("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ").matcher(str).replaceAll("u")
            str = Pattern.compile("ỳ|ý|ỵ|ỷ|ỹ").matcher(str).replaceAll("y")
            str = Pattern.compile("đ").matcher(str).replaceAll("d")
            str = Pattern.compile("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ").matcher(str).replaceAll("A")
            str = Pattern.compile("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ").matcher(str).replaceAll("E")
            str = Pattern.compile("Ì|Í|Ị|Ỉ|Ĩ").matcher(str).replaceAll("I")
            str = Pattern.compile("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ").matcher(str).replaceAll("O")
            str = Pattern.compile("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ").matcher(str).replaceAll("U")
            str = Pattern.compile("Ỳ|Ý|Ỵ|Ỷ|Ỹ").matcher(str).replaceAll("Y")
            str = Pattern.compile("Đ").matcher(str).replaceAll("D")
            return str
        }

        /**
         * Masks uiMode to the night bits and returns true only for UI_MODE_NIGHT_YES. A null
         * context, or an undefined night mode, gives false.
         */
        fun isDarkThemeOn(context: Context?): Boolean {
            if (context == null) {
                return false
            }

            val result = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return result == Configuration.UI_MODE_NIGHT_YES
        }

        /**
         * Replaces all of the decor view's system UI flags with the light-status-bar flag alone,
         * so any other flag set earlier is cleared.
         */
        fun setStatusBar(activity: Activity?) {
            if (activity == null) {
                return
            }

            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
