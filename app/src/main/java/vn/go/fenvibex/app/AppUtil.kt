/*
 * Collects stateless helpers used across screens: status-bar styling, toasts, a connectivity
 * check, Glide image loading, outline rounding, soft-keyboard control, an AsyncTask-like coroutine
 * wrapper, Base64 and version lookups, a notification dialog, and intents for settings, browser,
 * SMS, dialer and sharing. The object holds no fields, so calls share no state and need no
 * particular order; each one acts only on the Activity, Context or View passed in. The showDialog
 * overloads form a chain in which each fills in defaults or turns resource ids into strings, with
 * 0 meaning absent, and delegates until the eight-argument version builds and shows the MyDialog.
 * The image loaders differ only in source (URL, drawable id or Bitmap), priority and transforms,
 * and the rounded URL variant falls back to the plain one.
 */
package vn.go.fenvibex.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import vn.go.fenvibex.R
import vn.go.fenvibex.listener.OnDialogButtonListener
import vn.go.fenvibex.util.MyDialog
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.go.fenvibex.util.TextUtil

/**
 * Tiện ích cho ứng dụng
 */
object AppUtil {

    /**
     * Hiển thị giao diện Activity ở trạng thái không thu gọn
     */
    fun setFullStatusTransparent(activity: FragmentActivity, view: View?) {
        // Hiển thị giao diện full màn hình điện thoại, trong suốt trạng thái
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Clearing the translucent flag and setting a transparent colour together let the window
        // paint the status bar itself while content shows through it.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // LAYOUT_FULLSCREEN makes content start at the very top of the screen, under the status
        // bar, and LAYOUT_STABLE keeps the insets steady when system bars change; this is why the
        // view below is pushed down.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        activity.window.statusBarColor = Color.TRANSPARENT

        // Thêm khoảng trống phía trên bằng chính chiều cao của trạng thái ở view truyền vào
        if (view == null) return
        // The view's top margin is set to the status bar height so that the view starts just below
        // the bar instead of under it; for example, a 72 px bar gives a 72 px margin.
        val statusBarHeight = getStatusBarHeight(activity)
        // Only RelativeLayout and LinearLayout parameters are adjusted; a view whose parameters
        // are of any other type keeps its margin unchanged.
        when (view.layoutParams) {
            is RelativeLayout.LayoutParams -> {
                val params = view.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = statusBarHeight
                // Assigning the parameters back is what makes the view request a new layout, so
                // the new margin takes effect.
                view.layoutParams = params
            }

            is LinearLayout.LayoutParams -> {
                val params = view.layoutParams as LinearLayout.LayoutParams
                params.topMargin = statusBarHeight
                view.layoutParams = params
            }
        }
    }

    /**
     * Lấy chiều cao Status trên hệ thống
     */
    private fun getStatusBarHeight(activity: FragmentActivity): Int {
        // Looks up the framework's own "status_bar_height" dimension by name, because its value
        // depends on the device.
        val resourceId =
            activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, so the height falls back to 0 and
        // the caller adds no margin.
        return if (resourceId != 0) {
            activity.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * Định dạng màu cho Status
     */
    fun setStatusBarColor(activity: FragmentActivity, isTextLight: Boolean, bgColor: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (!bgColor.isNullOrEmpty()) {
                // bgColor must be a colour string that Color.parseColor accepts, such as "#RRGGBB"
                // or "#AARRGGBB"; a null or empty value leaves the current bar colour unchanged.
                window.statusBarColor = Color.parseColor(bgColor)
            }
            // The light-status-bar flag exists only from API 23, so on older devices only the
            // background colour is changed.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // isTextLight means light icons on a dark bar, so the LIGHT_STATUS_BAR bit is
                // cleared; otherwise the bit is set, which gives dark icons for a light
                // background.
                if (isTextLight) {
                    // Masking with the inverse clears just that one bit and keeps every other
                    // system UI flag already set on the decor view.
                    activity.window.decorView.systemUiVisibility =
                        activity.window.decorView.systemUiVisibility and
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    activity.window.decorView.systemUiVisibility =
                        activity.window.decorView.systemUiVisibility or
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Hiển thị Toast thông tin
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Hiển thị Toast theo resource id
     */
    fun showToast(context: Context, messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Kiểm tra Internet người dùng
     * Cần cấp quyền:
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
     */
    fun isNetworkConnect(context: Context): Boolean {
        // Requires the ACCESS_NETWORK_STATE permission named above, since reading connectivity
        // state without it throws a SecurityException.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 29 the capabilities of the active network are checked; below that, the older
        // NetworkInfo connected state is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork
            )
            // When no network is active, the capabilities come back null and the method reaches
            // the final false.
            if (network != null) {
                // Only cellular, Wi-Fi and Ethernet transports count as connected; a network with
                // any other transport type falls through to false.
                if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true
                } else if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true
                } else if (network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true
                }
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            // On older versions the result depends only on whether an active network exists and
            // reports itself as connected.
            return networkInfo != null && networkInfo.isConnected
        }
        return false
    }

    /**
     * Hiển thị hình ảnh lên ImageView
     */
    fun loadImage(context: Context, imageView: ImageView?, url: String?) {
        // A missing view or an empty URL returns silently, with no Glide call and no placeholder
        // shown.
        if (imageView == null) return
        if (url.isNullOrEmpty()) return

        // The same drawable serves as both placeholder and error image, so a failed load keeps
        // showing the loading image.
        val options = RequestOptions()
            .priority(Priority.IMMEDIATE)
            .placeholder(R.drawable.img_loading_util)
            .error(R.drawable.img_loading_util)

        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView)
    }

    /**
     * Load hình lên View
     */
    fun loadImage(context: Context, imageView: ImageView, drawableId: Int) {
        // Drawable ids are loaded without a placeholder; IMMEDIATE priority plus a cross-fade lets
        // the resource fade in.
        val options = RequestOptions()
            .priority(Priority.IMMEDIATE)

        Glide.with(context)
            .load(drawableId)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * Load hình lên View
     */
    fun loadImage(context: Context, imageView: ImageView, drawableId: Int, isRoundedCorner: Boolean) {
        // With rounding, CenterCrop runs before RoundedCorners, so the image first fills the
        // view's box and then gets 7 px corners; reversing the order would round the corners
        // before they are cropped away.
        val options: RequestOptions = if (isRoundedCorner) {
            RequestOptions()
                .priority(Priority.HIGH)
                .transform(CenterCrop(), RoundedCorners(7))
        } else {
            RequestOptions()
                .priority(Priority.HIGH)
        }

        Glide.with(context)
            .load(drawableId)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * Hiển thị hình ảnh lên ImageView kèm xử lý bo viền
     */
    fun loadImage(
        context: Context,
        imageView: ImageView?,
        url: String?,
        isRoundedCorner: Boolean
    ) {
        // The null and empty checks are repeated here because the non-rounded path below delegates
        // straight to the two-argument URL loader.
        if (imageView == null) return
        if (url.isNullOrEmpty()) return
        // Without rounding, the plain URL loader is used, so both paths share the same placeholder
        // and error image.
        if (!isRoundedCorner) {
            loadImage(context, imageView, url)
            return
        }

        // The transform order matters here too: CenterCrop first, then RoundedCorners(7), so the
        // rounded corners are not cut off by the crop.
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(7))
            .priority(Priority.IMMEDIATE)
            .placeholder(R.drawable.img_loading_util)
            .error(R.drawable.img_loading_util)

        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView)
    }

    /**
     * Hiển thị hình ảnh lên ImageView kèm xử lý tròn
     */
    fun loadImage(
        context: Context,
        imageView: ImageView?,
        bitmap: Bitmap?,
        isCircle: Boolean
    ) {
        // A null bitmap is still passed to Glide; only isCircle adds the CircleCrop transform, so
        // the image is drawn inside the largest centred circle.
        var options = RequestOptions()
            .priority(Priority.IMMEDIATE)
        if (isCircle) options = options.transform(CircleCrop())

        val requestBuilder = Glide.with(context)
            .load(bitmap)
            .apply(options)
        // imageView must not be null here; the !! throws a NullPointerException instead of
        // returning silently the way the URL loaders do.
        requestBuilder.into(imageView!!)
    }

    /**
     * Hiển thị hình ảnh lên ImageView
     */
    fun loadImageNoPlaceHolder(
        context: Context,
        imageView: ImageView,
        url: String,
        isLoadNow: Boolean? = false
    ) {
        // isLoadNow is nullable, so only an explicit true gives IMMEDIATE; both null and false
        // give HIGH.
        val priority = if (isLoadNow == true) {
            Priority.IMMEDIATE
        } else Priority.HIGH

        val option = RequestOptions().priority(priority)
        Glide.with(context)
            .load(url)
            .apply(option)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * Tải hình kèm resource là R.drawble.*
     */
    fun loadImageNoPlaceHolder(
        context: Context,
        imageView: ImageView,
        drawableId: Int,
        isLoadNow: Boolean? = false
    ) {
        // The priority is chosen the same way as in the URL version: only true gives IMMEDIATE,
        // and null or false give HIGH.
        val priority = if (isLoadNow == true) {
            Priority.IMMEDIATE
        } else Priority.HIGH

        val option = RequestOptions().priority(priority)
        Glide.with(context)
            .load(drawableId)
            .apply(option)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * Tải trước hình vào Glide mà không gắn lên View
     */
    fun loadImageNoView(context: Context?, drawableId: Int) {
        // Valid resource ids are positive, so 0 or a negative value means no image and nothing is
        // preloaded.
        if (drawableId < 1) return
        val option = RequestOptions().priority(Priority.NORMAL)
        // context must be non-null despite the nullable type; the !! throws a NullPointerException
        // for null.
        Glide.with(context!!)
            .load(drawableId)
            .apply(option)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Set Round viền cho view
     */
    fun setRound(context: Context, view: View, radiusDimen: Int? = null) {
        // Bo viền
        val radiusPx = context.resources.getDimensionPixelSize(
            radiusDimen ?: R.dimen.dimen_7
        )
        // The outline is computed from the view's width and height each time it is requested, so
        // the rounded shape follows later size changes.
        val roundOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radiusPx.toFloat())
            }
        }
        view.outlineProvider = roundOutlineProvider
        // Setting the outline alone only affects the shadow; clipToOutline is what actually clips
        // the view's drawing to the rounded rectangle.
        view.clipToOutline = true
    }

    /**
     * Hiển thị bàn phím lên
     */
    fun showKeyboardFocus(
        context: Context,
        editText: EditText?
    ) {
        // The soft input is shown only for the view that has focus, so focus is requested before
        // showSoftInput is called.
        editText?.requestFocus()
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard as a non-explicit request, which the system may
        // decline.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Ẩn bàn phím
     */
    fun hideKeyboard(
        context: Context,
        editText: EditText?
    ) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden for the window that owns editText; with HIDE_NOT_ALWAYS, a
        // keyboard that was forced open stays visible.
        inputMethodManager.hideSoftInputFromWindow(
            editText?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * Định dạng mã [color] cho TextView là màu dạng hexa Ví dụ: #FFEEEE
     */
    fun setTextViewColor(textView: TextView, color: String) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // unlike setStatusBarColor this method has no empty-string guard.
        textView.setTextColor(Color.parseColor(color))
    }

    /**
     * Chạy tác vụ theo kiểu AsyncTask bằng coroutine
     * [TParam] Tham số tiến trình
     * [TResult] Kết quả
     */
    fun <TParam, TResult> CoroutineScope.executeAsyncTask(
        onPreExecute: () -> Unit,
        doInBackground: suspend (suspend (TParam) -> Unit) -> TResult,
        onPostExecute: (TResult) -> Unit,
        onProgressUpdate: (TParam) -> Unit
    ): Job {
        // The coroutine runs on the receiver scope's dispatcher, so onPreExecute and onPostExecute
        // run there; on a lifecycleScope that is the main thread.
        return launch {
            onPreExecute()
            // Only doInBackground runs on Dispatchers.IO; its returned value becomes result once
            // the IO block finishes.
            val result = withContext(Dispatchers.IO) {
                // The lambda given to doInBackground is its publishProgress: each call switches to
                // the main thread, runs onProgressUpdate, and suspends the background work until
                // that update has run.
                doInBackground { progress ->
                    withContext(Dispatchers.Main) { onProgressUpdate(progress) }
                }
            }
            // If doInBackground throws or the returned Job is cancelled, this line is not reached
            // and onPostExecute is never called.
            onPostExecute(result)
        }
    }

    /**
     * Ví dụ sử dụng executeAsyncTask
     */
    fun useExample(lifecycleScope: LifecycleCoroutineScope) {
        fun onPreExecute() {
        }

        fun onPostExecute(
            result: Triple<String, Boolean, Float>
        ) {
        }

        suspend fun doInBackground(
            publishProgress: suspend (Pair<Int, String>) -> Unit
        ) = run {
            Triple("String", false, 3.1f)
        }

        fun onProgressUpdate(params: Pair<Int, String>) {
        }

        // Function references make the generic types concrete: TParam becomes Pair<Int, String>
        // and TResult becomes Triple<String, Boolean, Float>.
        lifecycleScope.executeAsyncTask(
            ::onPreExecute,
            ::doInBackground,
            ::onPostExecute,
            ::onProgressUpdate
        )
    }

    /**
     * Giải mã Base64
     */
    fun decodeString(input: String?): String {
        return try {
            // The early return inside try gives "" for null or empty input without calling the
            // decoder.
            if (input.isNullOrEmpty()) return ""
            // The bytes are read as UTF-8 and surrounding whitespace is trimmed; for example,
            // "IGhpIA==" decodes to " hi " and returns "hi".
            String(Base64.decode(input, Base64.DEFAULT), Charsets.UTF_8).trim()
        } catch (ex: java.lang.Exception) {
            // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // which is caught here so the method returns "".
            ex.printStackTrace()
            ""
        }
    }

    /**
     * Lấy version code của ứng dụng
     */
    fun getVersionCode(context: Context): Int {
        // The version falls back to 1 when the package info is null or the package cannot be
        // found.
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
                ?: return 1
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the long version code is narrowed to Int, which keeps only its low
                // 32 bits.
                info.longVersionCode.toInt()
            } else info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Hiển thị thông báo
     * @param context
     * Mặc định có nút đóng
     * @param message Nội dung
     */
    fun showDialog(context: Context, message: String?) {
        // Shows the default notification title, the message and a single close button; the right
        // button is hidden because its title is null.
        showDialog(
            context,
            true,
            context.getString(R.string.notification),
            message,
            context.getString(R.string.close),
            null,
            null
        )
    }

    /**
     * Hiển thị thông báo
     * Mặc định có nút đóng
     * @param context [Context]
     * @param message Nội dung
     * @param onDialogButtonListener Click
     */
    fun showDialog(
        context: Context,
        message: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ) {
        // Same layout as the overload above, but pressing the close button also calls the
        // listener's onLeftButtonClick after the dialog is dismissed.
        showDialog(
            context,
            true,
            context.getString(R.string.notification),
            message,
            context.getString(R.string.close),
            null,
            onDialogButtonListener
        )
    }

    /**
     * Hiển thị thông báo
     * Mặc định có nút đóng
     * @param context [Context]
     * @param cancelable
     * @param message Nội dung
     * @param onDialogButtonListener Click
     */
    fun showDialog(
        context: Context,
        cancelable: Boolean,
        message: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ) {
        // Like the previous overload, but lets the caller decide whether the back button can
        // dismiss the dialog.
        showDialog(
            context,
            cancelable,
            context.getString(R.string.notification),
            message,
            context.getString(R.string.close),
            null,
            onDialogButtonListener
        )
    }

    /**
     * Hiển thị thông báo
     * @param context [Context]
     * @param cancelable [Boolean]
     * @param titleId [Int]
     * @param messageId [Int]
     * @param leftButtonTitleId [Int]
     * @param rightButtonTitleId [Int]
     * @param dialogButtonListener [OnDialogButtonListener]
     */
    fun showDialog(
        context: Context,
        cancelable: Boolean,
        titleId: Int,
        messageId: Int,
        leftButtonTitleId: Int,
        rightButtonTitleId: Int,
        dialogButtonListener: OnDialogButtonListener?
    ) {
        // A messageId of 0 means no message, so the message view is left untouched.
        val message = if (messageId == 0) null else context.getString(messageId)

        showDialog(
            context,
            cancelable,
            titleId,
            message,
            leftButtonTitleId,
            rightButtonTitleId,
            dialogButtonListener
        )
    }

    /**
     * Hiển thị thông báo
     * @param context [Context]
     * @param cancelable
     * @param titleId
     * @param message
     * @param leftButtonTitleId
     * @param rightButtonTitleId
     * @param dialogButtonListener
     */
    fun showDialog(
        context: Context,
        cancelable: Boolean,
        titleId: Int,
        message: String?,
        leftButtonTitleId: Int,
        rightButtonTitleId: Int,
        dialogButtonListener: OnDialogButtonListener?
    ) {
        // Each id equal to 0 becomes null; a null title keeps the layout's own title text, and a
        // null button title hides that button.
        val title = if (titleId == 0) null else context.getString(titleId)
        val leftButtonTitle = if (leftButtonTitleId == 0) null else
            context.getString(leftButtonTitleId)
        val rightButtonTitle = if (rightButtonTitleId == 0) null else
            context.getString(rightButtonTitleId)

        showDialog(
            context,
            cancelable,
            title,
            message,
            leftButtonTitle,
            rightButtonTitle,
            dialogButtonListener
        )
    }

    /**
     * Hiển thị thông báo
     * @param context [Context]
     * @param cancelable
     * @param title
     * @param message
     * @param leftButtonTitle
     * @param rightButtonTitle
     * @return [MyDialog]
     */
    fun showDialog(
        context: Context,
        cancelable: Boolean,
        title: String?,
        message: String?,
        leftButtonTitle: String?,
        rightButtonTitle: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ): MyDialog {
        // All string-based calls reach the final builder with touch-outside cancelling turned off.
        return showDialog(
            context,
            cancelable,
            false,
            title,
            message,
            leftButtonTitle,
            rightButtonTitle,
            onDialogButtonListener
        )
    }

    /**
     * Hiển thị thông báo
     * @param context [Context]
     * @param cancelable
     * @param cancelableOutside
     * @param title
     * @param message
     * @param leftButtonTitle
     * @param rightButtonTitle
     * @param onDialogButtonListener
     */
    fun showDialog(
        context: Context,
        cancelable: Boolean,
        cancelableOutside: Boolean,
        title: String?,
        message: String?,
        leftButtonTitle: String?,
        rightButtonTitle: String?,
        onDialogButtonListener: OnDialogButtonListener?
    ): MyDialog {
        // The window background is made transparent so that only the rounded layoutRoot is drawn,
        // not the default dialog frame.
        val myDialog = MyDialog(context)
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A fresh LayoutParams replaces the window attributes and sets centre gravity and the
        // left-right animation style; the size is set separately further down.
        val wmlp = WindowManager.LayoutParams()
        wmlp.gravity = Gravity.CENTER
        wmlp.windowAnimations = R.style.DialogAnimationLeftRight
        myDialog.window?.attributes = wmlp
        // requestWindowFeature must be called before setContentView, because Android refuses
        // window feature requests once content has been added.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setCancelable(cancelable)
        myDialog.setCanceledOnTouchOutside(cancelableOutside)
        myDialog.setContentView(R.layout.layout_dialog)

        val screenSize = ScreenSize(context)
        // The width is 90% of the screen, with the multiplication done first in integer maths; for
        // example, 1080 * 9 / 10 = 972 px, while the height wraps the content.
        myDialog.window?.setLayout((screenSize.width * 9 / 10), ViewGroup.LayoutParams.WRAP_CONTENT)
        val layoutRoot: View = myDialog.findViewById(R.id.layoutRoot)
        val textTitle: TextView = myDialog.findViewById(R.id.textTitle)
        val textMessage: TextView = myDialog.findViewById(R.id.textMessage)
        val buttonLeft: TextView = myDialog.findViewById(R.id.buttonLeft)
        val buttonRight: TextView = myDialog.findViewById(R.id.buttonRight)
        // The layout root is clipped to a rounded rectangle whose radius comes from
        // R.dimen.dimen_7 and whose size is read from the view at outline time.
        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0, 0, view.width, view.height,
                    view.resources.getDimensionPixelSize(R.dimen.dimen_7).toFloat()
                )
            }
        }

        // An empty title or message leaves whatever text the layout already holds in place.
        if (!title.isNullOrEmpty()) textTitle.text = title
        if (!message.isNullOrEmpty()) {
            // The message is rendered as HTML, and LinkMovementMethod makes any links in it
            // clickable.
            TextUtil.setHtmlTextView(message, textMessage)
            textMessage.movementMethod = LinkMovementMethod.getInstance()
        }

        // A button with a null or empty title is set to GONE, so it also takes up no space.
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

        // Each button closes the dialog first and then calls the listener, if one is set, so the
        // listener runs after dismiss.
        buttonLeft.setOnClickListener {
            myDialog.dismiss()
            onDialogButtonListener?.onLeftButtonClick()
        }
        buttonRight.setOnClickListener {
            myDialog.dismiss()
            onDialogButtonListener?.onRightButtonClick()
        }

        // If show() throws, for example because the window can no longer be attached, the error is
        // only printed and the dialog is still returned without being shown.
        try {
            myDialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return myDialog
    }

    /**
     * Hiển thị giao diện cho phép từ người dùng
     */
    fun openAppSystemSettings(activity: FragmentActivity) {
        // Opens the system details page for this app by sending a "package:" URI that carries its
        // own package name.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        // The result comes back to the Activity's onActivityResult with request code 8899, so the
        // caller can tell when the user returns from the settings page.
        activity.startActivityForResult(intent, 8899)
    }

    /**
     * Mở link bằng trình duyệt hoặc App hỗ trợ
     */
    fun openLink(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        // Uri.parse does not validate the link; an address that no installed app can handle shows
        // up only as the exception caught below.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            // When no app can handle the link, the user sees a toast instead of a crash, and any
            // other exception is handled the same way.
            context.startActivity(intent)
        } catch (ex: android.content.ActivityNotFoundException) {
            ex.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (ex: Exception) {
            ex.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    /**
     * Mở nhắn tin với sms
     */
    fun openSmsIntent(context: Context, phone: String?, message: String? = "") {
        if (phone.isNullOrEmpty()) {
            showToast(context, "Không tìm thấy số điện thoại")
            return
        }
        // The smsto: scheme opens an SMS app addressed to phone, and the "sms_body" extra
        // pre-fills the text; a null message becomes an empty body.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("smsto:$phone"))
        intent.putExtra("sms_body", message ?: "")
        try {
            context.startActivity(intent)
        } catch (ex: android.content.ActivityNotFoundException) {
            ex.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (ex: Exception) {
            ex.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    /**
     * Thực hiện cuộc gọi
     */
    fun openCallIntent(context: Context, phone: String?) {
        if (phone.isNullOrEmpty()) {
            showToast(context, "Không tìm thấy số điện thoại")
            return
        }
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        try {
            context.startActivity(intent)
        } catch (ex: android.content.ActivityNotFoundException) {
            ex.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        } catch (ex: Exception) {
            ex.printStackTrace()
            showToast(context, "Không tìm thấy ứng dụng hỗ trợ")
        }
    }

    /**
     * Chia sẻ nội dung ra bên ngoài
     * @param context
     * @param content
     */
    fun share(context: Context, content: String) {
        // The share sheet always opens as a chooser with the given title, offering apps that
        // accept plain text.
        ShareCompat.IntentBuilder(context)
            .setType("text/plain") // Text
            .setText(content).setChooserTitle("Chọn ứng dụng để chia sẻ").startChooser()
    }
}
