/*
 * Stateless helpers, all in the companion of AppUtils, for Glide image loading, text and HTML
 * colouring, date parsing and formatting, money display, custom dialogs and file paths in
 * app-specific external storage. The date helpers share the pattern yyyy-MM-dd'T'HH:mm:ss, so
 * strings built by the server-format helpers parse back through getDateTime and
 * getTimeInMilliSeconds. Both dialog builders render their message through setHtmlTextView and
 * getHtmlFormat, and report a click to OnDialogButtonListener only after dismissing. Saving an
 * image runs getImageFileView into convertBitmapToFile into createPictureFilePath, so a view or
 * bitmap becomes a JPEG whose absolute path is returned.
 */
package vn.galnodex.interactive.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import vn.galnodex.istudiocafe.BuildConfig
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.util.ScreenSize

class AppUtils {

    /**
     * Callback for the two dialog buttons; each method runs after the dialog has already been
     * dismissed.
     */
    interface OnDialogButtonListener {
        fun onLeftButtonClick()

        fun onRightButtonClick()
    }

    companion object {
        /**
         * Mirrors BuildConfig.DEBUG, so it is fixed at build time.
         */
        val isDebug = BuildConfig.DEBUG

        /**
         * Treats null and strings made only of characters up to ' ' (spaces, tabs, newlines and
         * other control characters) as empty, so "  \n" returns true.
         */
        fun isEmpty(data: String?): Boolean {
            if (data == null) {
                return true
            }
            return data.trim { it <= ' ' }.isEmpty()
        }

        /**
         * Returns false for a null context; otherwise true only when the active network exists and
         * reports itself connected.
         */
        fun isNetworkConnect(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            // The application context is used to reach ConnectivityManager, so the caller's
            // context is not held by the service.
            val connectivityManager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        /**
         * Does nothing when context or imageView is null or url is null or empty; whitespace-only
         * URLs still go to Glide, unlike loadImage.
         */
        fun loadImageCircle(
            context: Context?, imageView: ImageView?,
            url: String?,
            placeholderDrawableId: Int
        ) {
            if (context == null || imageView == null || url.isNullOrEmpty()) {
                return
            }
            // A placeholderDrawableId of zero or below means no placeholder and no error drawable;
            // otherwise the same resource serves as both.
            val options = if (placeholderDrawableId <= 0) {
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
                .load(url).apply(options)
                .into(imageView)
        }

        /**
         * Callers must pass non-null context and imageView, because the !! below throws
         * NullPointerException instead of returning early, and url is not checked here.
         */
        fun loadImageCircleClearCache(
            context: Context?, imageView: ImageView?, url: String?,
            placeholderDrawableId: Int
        ) {
            // The disk and memory cache are skipped in both branches.
            val options = if (placeholderDrawableId <= 0) {
                RequestOptions()
                    .transform(CircleCrop())
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            } else {
                RequestOptions()
                    .transform(CircleCrop())
                    .placeholder(placeholderDrawableId)
                    .error(placeholderDrawableId)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            }
            Glide.with(context!!)
                .load(url).apply(options)
                .into(imageView!!)
        }


        /**
         * Skips the load when any argument is missing or url is blank by isEmpty; img_loading
         * shows while loading and again on failure.
         */
        fun loadImage(context: Context?, imageView: ImageView?, url: String?) {
            if (imageView != null && !isEmpty(url) && context != null) {
                val options = RequestOptions()
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.drawable.img_loading)
                    .error(R.drawable.img_loading)
                Glide.with(context).load(url)
                    .apply(options)
                    .into(imageView)
            }
        }

        /**
         * A res of 0 is treated as no image and skipped, since 0 is never a valid resource id.
         */
        fun loadImage(context: Context?, imageView: ImageView?, res: Int) {
            if (imageView != null && res != 0 && context != null) {
                val options = RequestOptions()
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.drawable.img_loading)
                    .error(R.drawable.img_loading)
                Glide.with(context).load(res).apply(options).into(imageView)
            }
        }

        /**
         * colorId must already be a resolved ARGB colour, because ForegroundColorSpan takes the
         * colour value itself, not a resource id; the span covers the whole string.
         */
        fun getColoredString(mString: String?, colorId: Int): Spannable {
            val spannable: Spannable = SpannableString(mString)
            spannable.setSpan(ForegroundColorSpan(colorId),
                0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }

        /**
         * Scales by densityDpi over the 160 dpi baseline, so on a 480 dpi screen 10dp gives 10 * 3
         * = 30 pixels.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * An empty hexColor, or one not starting with '#', returns the input unchanged; only then
         * is the text wrapped in an inline-styled span.
         */
        fun getStringHtmlColor(mString: String?, hexColor: String): String? {
            if (hexColor.isEmpty()) return mString
            var string = mString
            if (!mString.isNullOrEmpty() && hexColor.startsWith("#")) {
                string = "<span style=\"color: $hexColor\">$mString</span>"
                Loggers.e("HTML Color", string)
            }
            return string
        }

        /**
         * Colours the given spannable in place and returns the same instance, so the caller's
         * object is changed too.
         */
        fun getColoredSpannable(spannable: Spannable, colorId: Int): Spannable {
            spannable.setSpan(ForegroundColorSpan(colorId), 0, spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        /**
         * Tries the 'T'-separated server pattern first, then the space-separated one; if both
         * throw, the current time is returned, so bad input never yields null.
         */
        fun getDateTime(strDate: String?): Date {
            val dateFormat1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val dateFormat2 = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH)
            return try {
                dateFormat1.parse(strDate)
            } catch (ex: Exception) {
                try {
                    dateFormat2.parse(strDate)
                } catch (ex1: java.lang.Exception) {
                    Date()
                }
            }
        }

        /**
         * Returns -1 for null or empty input and 0 when parsing fails; only the 'T' pattern is
         * accepted, so a space-separated string gives 0.
         */
        fun getTimeInMilliSeconds(strDate: String?): Long {
            return try {
                if (strDate.isNullOrEmpty()) {
                    // This return leaves the whole function from inside the try block, so -1
                    // bypasses the catch.
                    return -1L
                }
                val dateFormat1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                dateFormat1.parse(strDate).time
            } catch (ex: Exception) {
                ex.printStackTrace()
                0L
            }
        }

        /**
         * Compares day, month and year as dd-MM-yyyy strings and shows the localized today text on
         * a match; because getDateTime falls back to now, unparsable input also shows as today.
         */
        fun getDateString(context: Context, strDate: String?): String {
            return try {
                val date = getDateTime(strDate)
                val today = Date()
                var title = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date)
                if (title == SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(today)) {
                    title = context.getString(R.string.today)
                }
                title
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
        }

        /**
         * Produces the same pattern getDateTime tries first, in the device's default time zone
         * with no zone suffix.
         */
        fun getCurrentDateStringFormatServer(): String {
            val today = Date()
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(today)
        }

        /**
         * Formats an epoch-milliseconds value in the default time zone, matching the pattern
         * parsed by getTimeInMilliSeconds.
         */
        fun getDateStringFormatServer(milliseconds: Long): String {
            val today = Date(milliseconds)
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(today)
        }

        /**
         * Gives a 24-hour HH:mm time; unparsable input shows the current time because of
         * getDateTime's fallback.
         */
        fun getTimeString(strDate: String?): String {
            return try {
                val date = getDateTime(strDate)
                SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
        }

        /**
         * Strips HTML markup and returns plain text, using the flag-taking fromHtml on Android N
         * and later; any exception yields an empty string.
         */
        fun getTextHtml(str: String?): String {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString()
                }
                @Suppress("DEPRECATION")
                return Html.fromHtml(str).toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
                return ""
            }
        }

        /**
         * Groups digits by thousands with the default locale's separator and no decimals;
         * DecimalFormat rounds half-even, so "1234.5" becomes "1,234 Đ" in an English locale.
         */
        fun moneyFormat(amount: String?): String {
            if (amount.isNullOrEmpty()) {
                // Null, empty and unparsable amounts all end up as "0 Đ".
                return "0 Đ"
            }
            val formatter = DecimalFormat("###,###,###")
            var priceString = "0 Đ"
            try {
                val price: Double =
                    java.lang.Double.parseDouble(amount) * 1
                priceString = formatter.format(price) + " Đ"
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return priceString
        }

        /**
         * Shuffles a copy so the caller's array keeps its order, then returns its first element;
         * null or empty arrays give null.
         */
        fun getRandomString(arr: Array<String>?): String? {
            if (arr.isNullOrEmpty()) {
                return null
            }
            val arrayList: MutableList<String> = arr.toMutableList()
            arrayList.shuffle()
            return arrayList[0]
        }

        /**
         * Wraps the text in a font tag for later rendering by Html.fromHtml; null or empty text
         * gives an empty string and no tag.
         */
        fun changeColorHTMLString(string: String?, hexColorString: String?): String {
            if (string.isNullOrEmpty()) {
                return ""
            }
            return "<font color='$hexColorString'>$string</font>"
        }

        /**
         * Null text is rendered as an empty Spanned; Android N and later use the legacy mode flag
         * to keep the older block spacing.
         */
        fun getHtmlFormat(text: String?): Spanned {
            val text1 = text ?: ""
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text1, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text1)
            }
        }

        /**
         * Leaves the TextView untouched when text is null or empty, so any previous text stays
         * visible.
         */
        fun setHtmlTextView(text: String?, textView: TextView?) {
            if (text.isNullOrEmpty() || textView == null) {
                return
            }
            textView.text = getHtmlFormat("$text")
        }

        /**
         * Keeps only minutes and seconds within the hour, so 3725 seconds gives s = 5, m = 62 % 60
         * = 2 and "02:05"; hours are dropped.
         */
        fun convertSecondsToMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = seconds / 60 % 60
            return String.format("%02d:%02d", m, s)
        }

        /**
         * Reads the input method window height by reflection and reports the keyboard as shown
         * when it is above zero.
         */
        fun isShowKeyboard(context: Context): Boolean {
            val imm by lazy { context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
            // Reads the hidden IME window height through reflection
            return (InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight")
                .invoke(imm) as Int) > 0
        }

        /**
         * Returns null without building anything when the activity is missing, finishing or
         * destroyed, since attaching a dialog to such an activity fails.
         */
        fun showDialog(
            activity: Activity?,
            cancelable: Boolean,
            cancelableOutside: Boolean,
            title: String?,
            message: String?,
            leftButtonTitle: String?,
            rightButtonTitle: String?,
            onDialogButtonListener: OnDialogButtonListener?
        ): Dialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }
            val dialog = Dialog(activity)
            // A transparent window background lets the rounded outline set below show instead of
            // the default dialog frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A fresh LayoutParams replaces the window attributes so the dialog is centred and
            // uses the left-right animation style.
            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.CENTER
            params.windowAnimations = R.style.DialogAnimationLeftRight
            dialog.window?.attributes = params
            // The title feature must be requested before setContentView, because Android rejects
            // feature requests once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelableOutside)
            dialog.setContentView(R.layout.layout_dialog_module)
            val size: ScreenSize = ScreenSize(activity)
            // Width is nine tenths of the screen width in integer pixels, so 1080 gives 972;
            // height wraps the content.
            dialog.window?.setLayout(size.width * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT)
            val layoutRoot = dialog.findViewById<View>(R.id.layoutRoot)
            val textTitle: TextView = dialog.findViewById(R.id.textTitle)
            val textMessage: TextView = dialog.findViewById(R.id.textMessage)
            val buttonLeft: TextView = dialog.findViewById(R.id.buttonLeft)
            val buttonRight: TextView = dialog.findViewById(R.id.buttonRight)
            // Clipping to a 10dp rounded rectangle rounds the corners of the root view and all its
            // children.
            layoutRoot.apply {
                clipToOutline = true
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(0, 0, view.width, view.height,
                            convertDpToPixel(10f, view.context))
                    }
                }
            }
            if (!title.isNullOrEmpty()) {
                textTitle.text = title
            }
            if (!message.isNullOrEmpty()) {
                setHtmlTextView(message, textMessage)
                // LinkMovementMethod makes links in the HTML message clickable.
                textMessage.movementMethod = LinkMovementMethod.getInstance()
            }
            // An empty button title hides that button, so a dialog with neither title shows no
            // buttons.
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
            // Each button dismisses first and then notifies, so the listener sees a closed dialog;
            // a null listener makes the button only close it.
            buttonLeft.setOnClickListener {
                dialog.dismiss()
                onDialogButtonListener?.onLeftButtonClick()
            }
            buttonRight.setOnClickListener {
                dialog.dismiss()
                onDialogButtonListener?.onRightButtonClick()
            }
            // A failure in show is printed, and the dialog is still returned to the caller.
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return dialog
        }

        /**
         * Builds a message-only dialog with no title and no buttons; cancelable controls both back
         * and outside touch, so false leaves no way to close it from the UI.
         */
        fun showDialog(activity: Activity?, cancelable: Boolean, msg: String): Dialog? {
            return showDialog(
                activity,
                cancelable,
                cancelable,
                null,
                msg,
                null,
                null,
                null
            )
        }

        /**
         * Same construction as showDialog, but always cancelable, with no title, and both buttons
         * always visible with the labels from layout_dialog_bid_multi.
         */
        fun showDialogBidMulti(
            activity: Activity?,
            message: String?,
            onDialogButtonListener: OnDialogButtonListener?
        ): Dialog? {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }
            val dialog = Dialog(activity)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.CENTER
            params.windowAnimations = R.style.DialogAnimationLeftRight
            dialog.window?.attributes = params
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setContentView(R.layout.layout_dialog_bid_multi)
            val size: ScreenSize = ScreenSize(activity)
            dialog.window?.setLayout(size.width * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT)
            val layoutRoot = dialog.findViewById<View>(R.id.layoutRoot)
            val textMessage: TextView = dialog.findViewById(R.id.textMessage)
            val buttonLeft: TextView = dialog.findViewById(R.id.buttonLeft)
            val buttonRight: TextView = dialog.findViewById(R.id.buttonRight)
            layoutRoot.apply {
                clipToOutline = true
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(0, 0, view.width, view.height,
                            convertDpToPixel(10f, view.context))
                    }
                }
            }
            if (!message.isNullOrEmpty()) {
                setHtmlTextView(message, textMessage)
                textMessage.movementMethod = LinkMovementMethod.getInstance()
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
         * getExternalFilesDir returns null when shared storage is unavailable, and the !! then
         * throws; the file itself is not created here.
         */
        fun createPictureFilePath(context: Context, name: String? = null): String {
            val storageDir: File = context.getExternalFilesDir("")!!
            val path = storageDir.absolutePath
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            // Without a name the file is IMG_ plus a yyyyMMdd_HHmmss stamp, so two calls in the
            // same second give the same path; ".jpg" is always appended, even to a name that
            // already has it.
            val fileName = if (name.isNullOrEmpty()) {
                "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            } else {
                name
            }
            return file.absolutePath + "/$fileName.jpg"
        }

        /**
         * Names the file AUDIO_ plus a second-precision timestamp with a .3gpp extension in the
         * same app-specific directory as pictures.
         */
        fun createAudioFilePath(context: Context): String {
            val storageDir: File = context.getExternalFilesDir("")!!
            val path = storageDir.absolutePath
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            val timeStamp: String =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            val fileName = "AUDIO_$timeStamp"
            return file.absolutePath + "/$fileName.3gpp"
        }

        /**
         * Returns null for a null bitmap; other failures, such as missing storage or an I/O error,
         * are rethrown to the caller.
         */
        fun convertBitmapToFile(
            context: Context,
            bitmap: Bitmap?,
            name: String? = null
        ): String? {
            try {
                if (bitmap == null) {
                    return null
                }
                val capturePath = createPictureFilePath(context, name)
                val file = File(capturePath)
                // createNewFile does nothing if the file exists, and FileOutputStream truncates
                // it, so an existing path is overwritten.
                file.createNewFile()
                val fos = FileOutputStream(file)
                // Writes a JPEG at full quality, and use closes the stream even if compress
                // throws.
                fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                return capturePath
            } catch (e: Exception) {
                throw e
            }
        }

        /**
         * drawToBitmap throws IllegalStateException when the view has not been laid out, so call
         * it only after layout.
         */
        fun getBitmapFromView(v: View): Bitmap {
            return v.drawToBitmap()
        }

        /**
         * Because name has a default but view follows it, callers skipping name must pass view by
         * name; null view or context gives null.
         */
        fun getImageFileView(context: Context?, name: String? = null, view: View?): String? {
            if (view == null || context == null) {
                return null
            }
            return convertBitmapToFile(context, getBitmapFromView(view), name)
        }

        /**
         * Same as the view overload but saves an existing bitmap; callers skipping name must pass
         * bitmap by name.
         */
        fun getImageFileView(
            context: Context?,
            name: String? = null,
            bitmap: Bitmap?
        ): String? {
            if (bitmap == null || context == null) {
                return null
            }
            return convertBitmapToFile(context, bitmap, name)
        }

        /**
         * Without a name the default starts with IMG_ like pictures but ends in .mp4; the video
         * file itself is not created here.
         */
        fun createVideoFilePath(context: Context, name: String? = null): String {
            val storageDir: File = context.getExternalFilesDir("")!!
            val path = storageDir.absolutePath
            val file = File(path)
            var fileName = name
            if (!file.exists()) {
                file.mkdirs()
            }
            if (fileName.isNullOrEmpty()) {
                fileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            }
            return file.absolutePath + "/$fileName.mp4"
        }
    }
}
