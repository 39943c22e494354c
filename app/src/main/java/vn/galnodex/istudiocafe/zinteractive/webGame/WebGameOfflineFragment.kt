/*
 * Hosts a browser-based mini game inside a full-height bottom sheet, loads the game page with the
 * signed-in user's access token, and reports the player's results. The page calls back through a
 * JavaScript bridge named Mobile: each score callback can start periodic screen captures, and the
 * died callback saves a snapshot. It then uploads either that snapshot or, when more than 15
 * frames were captured and the rank request succeeds, a video muxed from the frames. Setup runs
 * once, in the order onViewCreated, checkRefresh, init, initData, initWebView, checkUrlGame, and
 * checkUrlGame does nothing until initWebView has set isInit. The fragment also serves web file
 * choosers by building camera, recorder and picker intents after a runtime permission check, and
 * hands the result back to the page in onActivityResult.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.Manifest
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnCreateViewListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.model.ItemWebGame
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.istudiocafe.zinteractive.bitmap2video.Muxer
import vn.galnodex.istudiocafe.zinteractive.bitmap2video.MuxerConfig
import vn.galnodex.istudiocafe.zinteractive.bitmap2video.MuxingCompletionListener
import vn.galnodex.voicecontrol.listener.OnShowDismissListener
import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

class WebGameOfflineFragment : BottomSheetDialogFragment() {
    /**
     * Set by startExportBitmap on every score callback. It is true when the device fails the
     * memory check; then no frames are recorded, and uploadScreenUser sends only the snapshot.
     */
    var isOnlyCapture : Boolean = false

    var myFilePathCallback: ValueCallback<Array<Uri>>? = null
    var savedInstanceState: Bundle? = null
    var onCreateViewListener: OnCreateViewListener? = null
    /**
     * The pending WebView file-chooser callback. Only one is kept, and each must receive exactly
     * one value, so a stale one is answered with null before being replaced, and it is cleared
     * once onActivityResult delivers a result.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var isOnscreen = false
    /**
     * Set at the end of onViewCreated; checkRefresh keeps polling until it is true.
     */
    var isViewCreated = false
    /**
     * Guards init so the UI, data and WebView setup run only once per fragment instance.
     */
    var isTabSelected = false
    var isLoading = false
    var timer: Timer? = null
    var onShowListener: OnShowListener? = null
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * When false, no frames are recorded and handleDied stops after storing the score, so nothing
     * is uploaded.
     */
    var isGameOnline = true
    var URL_DEFAUL =
        "https://api.minigames.example/html/flappy%20bird/index.html?"
    val GAME_NAME_DEFAUL = "flappy_bird"
    var url: String? = null
    var typeGame: String? = GAME_NAME_DEFAUL
    var itemUser: ItemUser? = null
    var height: Int? = 0
    var itemWebGame: ItemWebGame? = null
    /**
     * Output URI handed to the camera or recorder intent. onActivityResult uses it as the result
     * when the returned intent carries no data, then clears it.
     */
    private var takeMediaCameraUri: Uri? = null
    private val REQUEST_SELECT_FILE = 3001
    /**
     * Set once initWebView has configured the WebView; checkUrlGame returns early before that.
     */
    var isInit = false
    var isLogin = false

    private val REQUEST_PERMISSION_CAMERA_CODE = 2001
    private val REQUEST_PERMISSION_AUDIO_CODE = 2002
    private val TYPE_IMAGE = 1
    private val TYPE_VIDEO = 2
    private val TYPE_AUDIO = 3
    var imageFilePath: String? = null
    /**
     * Number of score callbacks since the last death; handleDied resets it to 0 on the online
     * path.
     */
    var scoreCount = 0
    var timeLeft: Int? = 0
    var timerRecord: Timer? = null
    val API_UPLOAD_IMAGE = "Upload_Score?"
    val API_UPLOAD_VIDEO = "Upload_Video_Score?"
    val API_CHECK_TOP_SCORE = "api/minigame/rank/"
    /**
     * Latch that stops a recording from being restarted: startExportBitmap clears it on the first
     * score and stopExport sets it again.
     */
    var isEnableRecode = true
    /**
     * Frames captured every timePeriod ms while recording. stopExport scales and recycles them,
     * and uploadScreenUser clears them when only the snapshot is sent.
     */
    internal val bitmapArr = arrayListOf<Bitmap>()
    private var videoFilePath = "" //file path to save the video
    /**
     * Target video frame size. The width stays 480, and stopExport replaces the height with the
     * height of each scaled frame.
     */
    private var heightBm = 480
    private var widthBm = 480
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Capture interval in milliseconds, so 200 gives 5 frames per second; with fps 24, stopExport
     * repeats each frame 4 times.
     */
    var timePeriod = 200
    var fps = 24
    /**
     * Last score reported by the page, parsed from its string; it is 0 when the text is not an
     * integer.
     */
    var mScore = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any WebView is created so that drawToBitmap can render the whole page
        // and not only its visible part, which is why it sits in onCreate.
        WebView.enableSlowWholeDocumentDraw();
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webgame_offline_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // Applied when the dialog shows: the sheet opens fully expanded and cannot be dragged, so
        // swipes inside the game do not move it, while a touch outside still cancels it.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.getBehavior().setSkipCollapsed(false)
            bottomSheetDialog!!.getBehavior().setDraggable(false);
            bottomSheetDialog!!.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            val bottomSheet =
                bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)

            // requireView throws once the view is gone; the exception is swallowed so that a late
            // show callback cannot crash.
            try {
                val v = requireView()
                val p = v.layoutParams
                if (p is CoordinatorLayout.LayoutParams) {
                    val layoutParams = p as CoordinatorLayout.LayoutParams
                    (layoutParams).gravity = Gravity.CENTER_HORIZONTAL
                }
            } catch (e: Exception) {
            }
        }
        isViewCreated = true
        onShowDismissListener?.onShow()
        // Because isViewCreated is already true here, checkRefresh calls init straight away.
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // A zero dim amount leaves the screen behind the sheet undimmed.
        window?.setDimAmount(0F)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        onShowListener?.onResume()
        this.isOnscreen = true
    }

    /**
     * Polls once a second on the main looper until the view exists, then runs init; a pending poll
     * reschedules itself only while isViewCreated is still false.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    checkRefresh()
                }, 1000
            )
        } else {
            init()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    fun init() {
        if (isTabSelected) {
            return
        }

        isTabSelected = true

        initUI()
        initData()
        initControl()
    }

    fun initUI() {}

    private fun initControl() {}

    /**
     * Reads the game from the arguments when present, otherwise from the state stored in
     * onViewCreated, so arguments from newInstance win. Missing keys keep the defaults: getInt
     * gives 0 for height, so no resize happens, and a missing item leaves url null, which then
     * falls back to URL_DEFAUL.
     */
    fun initData() {

        val savedInstanceState =
            if (this.arguments != null) this.arguments else this.savedInstanceState
        if (savedInstanceState != null) {
            // A positive height such as 1200 makes the root layout full width and 1200 px tall;
            // any failure to find the layout is ignored.
            height = savedInstanceState.getInt("height")
            height?.let {
                try {
                    if (it > 0) {
                        val params =
                            view?.findViewById<RelativeLayout>(R.id.layoutFragmentRoot)!!.layoutParams
                        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                        params?.height = it
                    }
                } catch (e: Exception) {

                }
            }

            try {
                itemWebGame = savedInstanceState.getParcelable<ItemWebGame>("data")
                if (itemWebGame != null) {
                    typeGame = itemWebGame!!.type
                    url = itemWebGame!!.url
                }
            } catch (e: Exception) {
            }
        }


        if (url.isNullOrEmpty()) url = URL_DEFAUL

        initWebView()
    }

    private fun loadUrl(link: String) {
        var url = link
        if (url.isEmpty()) return
        if (!url.startsWith("http")) {
            url = "https://www.google.com/search?q=$url"
        }
        Loggers.e("WEBVIEW_URL", url)
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
        view?.findViewById<WebView>(R.id.webView)?.requestFocus(View.FOCUS_UP)
    }

    private fun loadUrl() {
    }

    /**
     * Configures the WebView once: zoom for each game, caching and JavaScript settings, cookies,
     * the page and chrome clients and the Mobile bridge. It then sets isInit and loads the game.
     */
    private fun initWebView() {
        view?.findViewById<WebView>(R.id.webView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Two games get a fixed initial zoom scaled to the screen width. With a 1080 px screen,
        // fruit_ninja gets (98 * 1080) / 640 = 165 and knife gets (100 * 1080) / 510 = 211, both
        // in integer arithmetic.
        if (typeGame != null) {
            if (typeGame == "fruit_ninja") {
                val screenWidth = ScreenSize(requireContext()).width
                view?.findViewById<WebView>(R.id.webView)?.setInitialScale((98 * screenWidth) / 640)
            } else if (typeGame == "knife") {
                val screenWidth = ScreenSize(requireContext()).width
                view?.findViewById<WebView>(R.id.webView)?.setInitialScale((100 * screenWidth) / 510)
            }
        }
        // Cache and history are dropped, so the game is fetched again and backUrl has no earlier
        // pages to return to.
        view?.findViewById<WebView>(R.id.webView)?.clearCache(true)
        view?.findViewById<WebView>(R.id.webView)?.clearHistory()
        val settings = view?.findViewById<WebView>(R.id.webView)!!.settings
        settings.setSupportZoom(false)
        settings.setBuiltInZoomControls(false)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // JavaScript must be on for both the game and the Mobile bridge; DOM storage lets the page
        // keep data in localStorage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.setLoadsImagesAutomatically(true);
        // Lets the game start its sound without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        // Cookies, including third-party ones, are accepted for this WebView; checkUrlGame clears
        // them again before each load.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(
            view?.findViewById<WebView>(R.id.webView),
            true
        )

        // The progress bar is shown while a page loads and hidden when loading finishes.
        view?.findViewById<WebView>(R.id.webView)?.setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                this@WebGameOfflineFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            // Stores each navigation target in url but returns the default result, so the WebView
            // still loads the page itself. A later checkUrlGame therefore reloads that last URL
            // and not the original game.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (request != null) {
                    Loggers.e("WEBVIEW_URL_OverrideUrlLoading", request.url.toString())
                    url = request.url.toString()
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                this@WebGameOfflineFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                super.onPageFinished(view, url)
            }

        })

        view?.findViewById<WebView>(R.id.webView)?.webChromeClient = MyWebChromeClient()

        view?.findViewById<WebView>(R.id.webView)?.overScrollMode = View.OVER_SCROLL_NEVER

        // Exposed to the page as window.Mobile. WebView calls these methods on a background
        // thread, so score and died post their work to the main looper, and calls that arrive
        // after the fragment is detached are dropped.
        view?.findViewById<WebView>(R.id.webView)?.addJavascriptInterface(object {


            @JavascriptInterface
            fun start() {
                Loggers.e("SCORE_START", "START")
            }

            @JavascriptInterface
            fun score(score: String?) {
                Loggers.e("WEB_SCORE", "" + score)
                if (isDetached) {
                    return
                }
                Handler(Looper.getMainLooper()).post {
                    handleScore(score)
                }
            }

            @JavascriptInterface
            fun died(score: String?) {
                Loggers.e("WEB_DIED", "/" + score)
                if (isDetached) {
                    return
                }
                Handler(Looper.getMainLooper()).post {
                    handleDied(score)
                }
            }

        }, "Mobile")

        // isInit must be set before checkUrlGame, which otherwise returns without loading
        // anything.
        isInit = true
        checkUrlGame()
    }


    /**
     * Runs on the main thread for each score callback. Every call asks startExportBitmap to
     * record, but only the first call since the last stop actually starts the capture timer.
     */
    private fun handleScore(score: String?) {
        scoreCount += 1

        if (isGameOnline) startExportBitmap()

        var score2 = 0
        // Null or unparsable text gives 0; for example, " 12 " becomes 12 but "12.5" becomes 0.
        try {
            score2 = score!!.trim().toInt()
        } catch (e: Exception) {
        }

        mScore = score2
    }


    /**
     * Handles the game-over callback. It stores the final score and, when online, saves a snapshot
     * and schedules uploadScreenUser 200 ms later with the parsed score.
     */
    private fun handleDied(score: String?) {
        // The delay is 0 ms only when typeGame equals FLAPPY BIRD exactly; every other value,
        // including the default flappy_bird, gets 100 ms.
        val delay: Long = if (typeGame == "FLAPPY BIRD") 0 else 100
        // Stops capturing frames shortly after the game is over (on a separate thread)
        DiedTimerThread(delay, this).start()

        Loggers.e("WEB_DIED", "handleDied")


        var score2 = 0

        try {
            score2 = score!!.trim().toInt()
        } catch (e: Exception) {
        }

        mScore = score2

        // Offline play ends here, and mScore keeps the final score for sendDataWhenDismiss or
        // sendDataWhenTimeOut.
        if (!isGameOnline) return
        // Spaces in the user's full name become underscores, so top player gives Img_top_player; a
        // null or empty name gives Img_user.
        val nickname = if (itemUser?.fullname.isNullOrEmpty()) "user" else itemUser?.fullname!!.replace(
            " ",
            "_"
        )
        var bitmap = getBitmap(view?.findViewById<View>(R.id.webView))
        // The snapshot joins the frames only while a recording is in progress, so it becomes the
        // last frame of the video.
        if (bitmapArr.size > 0) {
            if (bitmap != null) bitmapArr.add(bitmap)
        }
        // AppUtils.getImageFileView receives the snapshot, which is null when the view cannot be
        // drawn. The path it returns gates the later upload.
        imageFilePath =
            AppUtils.getImageFileView(context, "Img_" + nickname, bitmap)


        // The upload runs 200 ms later on the main thread and receives score2 directly, because
        // mScore is reset to 0 just below.
        Handler(Looper.getMainLooper()).postDelayed({
            uploadScreenUser(score2)
        }, 200)


        scoreCount = 0
        mScore = 0
    }


    /**
     * Returns true when the WebView had history and went back, so the caller can consume the back
     * press. It returns false when there is no view or no page to go back to.
     */
    fun backUrl(): Boolean {
        if (view?.findViewById<View>(R.id.webView) != null) {
            if (view?.findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
                view?.findViewById<WebView>(R.id.webView)?.goBack()
                return true
            }
        }
        return false
    }


    /**
     * Stops the countdown and the frame capture timer; frames already captured stay in bitmapArr.
     */
    override fun onStop() {
        super.onStop()
        onShowListener?.onStop()
        timer?.cancel()
        stopTimerGetBitmap()
    }

    /**
     * The WebView is destroyed while the view still exists, before super releases it.
     */
    override fun onDestroyView() {
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        onShowListener?.onPause()
        this.isOnscreen = false
    }

    /**
     * Reloads the game for the current user. Cookies and cache are cleared first, then the access
     * token is appended: a url ending in index.html? becomes index.html?token=<accessToken>, and a
     * url without a trailing ? gets one first. With no user or no url, the url is loaded
     * unchanged.
     */
    fun checkUrlGame() {
        if (!isInit) return
        clearCookies(requireContext())
        view?.findViewById<WebView>(R.id.webView)?.clearCache(true)
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser != null && url != null && !url.isNullOrEmpty()) {
            if (!url!!.endsWith("?")) url += "?"
            loadUrl(url.toString() + "token=" + itemUser!!.accessToken)
        } else {
            loadUrl(url.toString())
        }
    }

    /**
     * Replaces any running countdown with a new Timer that runs OfflineCountDownTask at once and
     * then every second. The task receives a mutable Ref.LongRef holding timeSeconds, along with
     * this fragment.
     */
    fun startCountDown(timeSeconds: Long) {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(OfflineCountDownTask(Ref.LongRef().also { it.element = timeSeconds }, this), 0, 1000)
    }

    private val customHeaders: Map<String, String>
        get() {
            val headers: MutableMap<String, String> = HashMap()
            headers["YOURHEADER"] = "VALUE"
            return headers
        }

    /**
     * Clears cache, history and cookies, then loads url without appending a token; url must not be
     * null here.
     */
    private fun loadReset() {
        view?.findViewById<WebView>(R.id.webView)!!.clearCache(true)
        view?.findViewById<WebView>(R.id.webView)!!.clearHistory()
        clearCookies(context)
        loadUrl(url!!)
    }

    /**
     * Handles the page's file inputs and its media permission requests.
     */
    inner class MyWebChromeClient : WebChromeClient() {

        /**
         * Returns true when a picker was launched and the callback was stored. Returning false
         * means no chooser is shown for this request.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {

            fileChooserParams?.let {

                var intent: Intent? = it.createIntent()

                // The first accept type for which checkIntentView returns an intent wins.
                // checkIntentView returns null while a permission is missing, so the request is
                // refused and the user can retry after granting it. With no accept types, the
                // WebView's own createIntent is used.
                for (mimeType in it.acceptTypes) {
                    intent = checkIntentView(mimeType)
                    if (intent != null) {
                        break
                    }
                }

                if (intent == null) return false

                // Double check that we don't have any existing callbacks
                if (uploadMessage != null) {

                    uploadMessage!!.onReceiveValue(null)

                    uploadMessage = null
                }

                uploadMessage = filePathCallback

                // If no activity can handle the chooser, the callback is dropped, a toast is shown
                // and false is returned.
                try {

                    startActivityForResult(intent, REQUEST_SELECT_FILE)

                    return true

                } catch (ex: Exception) {

                    ex.printStackTrace()
                    uploadMessage = null

                    (requireActivity() as? BaseActivity)?.showToast(R.string.msg_not_found_task)

                    return false
                }
            }

            return true

        }

        /**
         * Without a context the request goes to the default handler; otherwise
         * GeneralUtils.askWebPermission handles it.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            if (request == null)
                return
            val ctx = context
            if (ctx == null) {
                super.onPermissionRequest(request)
                return
            }
            GeneralUtils.askWebPermission(ctx, request)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            super.onPermissionRequestCanceled(request)
        }
    }

    /**
     * Builds a chooser for one accept type, matched by substring. Image types get a file picker
     * plus camera capture and a gallery pick. Video types get a picker plus video capture and a
     * pick from the images collection URI. Audio types get a picker plus a sound recorder and a
     * second audio picker, and anything else gets an any-type picker.
     */
    fun checkIntentView(acceptType: String): Intent? {
        // The permission type follows the same substring order, so a type such as .pdf maps to 0
        // and needs only storage permission.
        if (!checkPermission(if (acceptType.contains("image")) TYPE_IMAGE else if (acceptType.contains(
                "video"
            )
        ) TYPE_VIDEO else if (acceptType.contains("audio")) TYPE_AUDIO else 0)
        )
            return null

        val originalIntent: Intent?

        if (acceptType.contains("image")) {

            val picker = Intent(Intent.ACTION_GET_CONTENT)

            picker.addCategory(Intent.CATEGORY_OPENABLE)

            picker.setType("image/*")

            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // The capture URI is made before launch and kept in takeMediaCameraUri, because the
            // camera writes to EXTRA_OUTPUT and may return no data in its result.
            takeMediaCameraUri = createMediaCameraUri(TYPE_IMAGE)

            camera.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)
            val intentList = arrayOf(
                camera, Intent(
                    Intent.ACTION_PICK,

                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
            )

            originalIntent = Intent(Intent.ACTION_CHOOSER)

            originalIntent.putExtra(Intent.EXTRA_INTENT, picker)

            originalIntent.putExtra(
                Intent.EXTRA_TITLE,
                getString(R.string.select_task)
            )

            // EXTRA_INITIAL_INTENTS places the capture and pick options next to the main picker in
            // the chooser.
            originalIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentList
            )

        } else if (acceptType.contains("video")) {

            val picker = Intent(Intent.ACTION_GET_CONTENT)

            picker.addCategory(Intent.CATEGORY_OPENABLE)

            picker.setType("video/*")
            val intentList = arrayOf(
                Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                    takeMediaCameraUri = createMediaCameraUri(TYPE_VIDEO)

                    putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)
                },

                Intent(
                    Intent.ACTION_PICK,

                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
            )

            originalIntent = Intent(Intent.ACTION_CHOOSER)

            originalIntent.putExtra(Intent.EXTRA_INTENT, picker)

            originalIntent.putExtra(
                Intent.EXTRA_TITLE,
                getString(R.string.select_task)
            )

            originalIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,

                intentList
            )

        } else if (acceptType.contains("audio")) {

            val picker = Intent(Intent.ACTION_GET_CONTENT)

            picker.addCategory(Intent.CATEGORY_OPENABLE)

            picker.setType("audio/*")

            val audio = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)

            takeMediaCameraUri = createMediaCameraUri(TYPE_AUDIO)

            audio.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)

            val picker2 = Intent()

            picker2.setType("audio/*")
            picker2.setAction(Intent.ACTION_GET_CONTENT)

            val intentList = arrayOf(audio, picker2)

            originalIntent = Intent(Intent.ACTION_CHOOSER)

            originalIntent.putExtra(Intent.EXTRA_INTENT, picker)

            originalIntent.putExtra(
                Intent.EXTRA_TITLE,

                getString(R.string.select_task)
            )

            originalIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,

                intentList
            )

        } else {

            val picker = Intent(Intent.ACTION_GET_CONTENT)

            picker.addCategory(Intent.CATEGORY_OPENABLE)

            picker.setType("*/*")

            originalIntent = Intent(Intent.ACTION_CHOOSER)
            originalIntent.putExtra(Intent.EXTRA_INTENT, picker)
            originalIntent.putExtra(
                Intent.EXTRA_TITLE,
                getString(R.string.select_task)
            )

        }
        return originalIntent
    }


    /**
     * The timestamp starts with an underscore, so an image name reads Img_, then _ and the
     * yyyyMMdd_HHmmss stamp, then .jpg. Video uses Video_ and .mp4, audio uses Audio_ and .m4a,
     * and any other type gets Noname_ with no extension. The File is built from this bare name.
     */
    private fun createMediaCameraUri(mediaType: Int): Uri? {
        val timeStamp =
            "_" + SimpleDateFormat(
                "yyyyMMdd_HHmmss",

                Locale.ENGLISH
            ).format(Date())

        val data =
            if (mediaType == TYPE_IMAGE) "Img_" + timeStamp + ".jpg" else if (mediaType == TYPE_VIDEO) "Video_" + timeStamp + ".mp4" else if (mediaType == TYPE_AUDIO) "Audio_" + timeStamp + ".m4a" else "Noname_" + timeStamp
        val fileMediaStorage = File(data)

        return Uri.fromFile(fileMediaStorage)
    }


    /**
     * Returns true only when the needed permissions are already granted. Otherwise it requests
     * them and returns false at once, leaving the answer to onRequestPermissionsResult. Image and
     * video need storage and camera, audio needs RECORD_AUDIO, and other types need storage but
     * request both storage and camera.
     */
    private fun checkPermission(mediaType: Int): Boolean {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )

        if (mediaType == TYPE_IMAGE || mediaType == TYPE_VIDEO) {

            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                requestPermissions(
                    permissions,

                    REQUEST_PERMISSION_CAMERA_CODE
                )

                return false
            }

        } else if (mediaType == TYPE_AUDIO) {

            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_PERMISSION_AUDIO_CODE)

                return false
            }
        } else {

            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                requestPermissions(permissions, REQUEST_PERMISSION_CAMERA_CODE)

                return false
            }
        }


        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,

        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE ||

            requestCode == REQUEST_PERMISSION_AUDIO_CODE
        ) {

            // Neither outcome reopens the file chooser; a denial only shows a toast.
            if (!checkGrantPermission(grantResults, permissions)) {
                (activity as? BaseActivity)?.showToast(R.string.msg_require_accept_permission)
            }
        }
    }

    private fun checkGrantPermission(

        grantResults: IntArray,

        permissions: Array<String>
    ): Boolean {
        // An empty result array, as when the request is interrupted, counts as granted and shows
        // no toast.
        for (i in 0..grantResults.size - 1) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    /**
     * From API 22 on, cookies are removed and flushed through CookieManager. Older versions use
     * CookieSyncManager, which needs a context, so nothing is cleared there when context is null.
     */
    fun clearCookies(context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)

            CookieManager.getInstance().flush()

        } else if (context != null) {

            val cookieSyncManager = CookieSyncManager.createInstance(context)

            cookieSyncManager.startSync()

            val cookieManager = CookieManager.getInstance()

            cookieManager.removeAllCookie()

            cookieManager.removeSessionCookie()

            cookieSyncManager.stopSync()
            cookieSyncManager.sync()

        }
    }

    /**
     * Hands the chooser result to the page. Other request codes are ignored, and so is a result
     * that arrives when no callback is pending.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_SELECT_FILE) {

            if (uploadMessage == null) {
                return
            }
            var intent = intent
            // A missing result intent is replaced by an empty one. When the result carries no
            // data, the capture URI is used instead, so a photo taken with EXTRA_OUTPUT still
            // reaches the page.
            if (intent == null) {


                intent = Intent()

            }

            if (takeMediaCameraUri != null && intent.data == null) {
                intent.data = takeMediaCameraUri
            }

            // parseResult turns the code and intent into the URI array. The callback and capture
            // URI are cleared afterwards, so the next chooser starts with no leftovers.
            uploadMessage?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,

                    intent
                )
            )

            uploadMessage = null

            takeMediaCameraUri = null
        }

    }

    /**
     * Stops any speech from the voice controller and notifies the show-dismiss listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        VoiceControllerManager.getInstance()?.stopSpeak()
        onShowDismissListener?.onDismiss()
    }

    /**
     * Posts to the UI thread so it can be called from any thread; it does nothing once the
     * fragment has no activity.
     */
    fun showLayoutTimeOut(isVisible: Boolean = true) {
        activity?.runOnUiThread {
            if (isVisible) {
                view?.findViewById<RelativeLayout>(R.id.layoutTimeOut)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RelativeLayout>(R.id.layoutTimeOut)?.visibility = View.GONE
            }
        }
    }

    /**
     * Reports mScore, including 0, as id/fullname/score under the minigame path with the avatar in
     * the avt query parameter, for example minigame/7/Name/120?avt=<avatar>. The response is
     * ignored, and nothing is sent without a user.
     */
    fun sendDataWhenTimeOut() {
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser == null) return

        val myHttpRequest = MyHttpRequest(requireContext())

        val endPoint = ConstantTT.validApiGameTT(context, "api/minigame/")
        myHttpRequest.request(
            false,
            "$endPoint${itemUser!!.id.toString()}/${itemUser!!.fullname.toString()}/$mScore?avt=${itemUser!!.avatar}",
            null,
            object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                }

                override fun onSuccess(responseString: String?) {
                }
            }
        )

    }

    /**
     * Skips scores of 0 or below. The knife endpoint is the default, so an unlisted typeGame
     * reports there, while both flappy_bird and FLAPPY BIRD use the plain minigame path.
     */
    fun sendDataWhenDismiss() {
        if (mScore <= 0) return
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser == null) return

        val myHttpRequest = MyHttpRequest(requireContext())

        var endPoint = ConstantTT.validApiGameTT(context, "api/minigame_knife/")

        var url = "$endPoint${itemUser!!.id.toString()}/${itemUser!!.fullname.toString()}/$mScore?avt=${itemUser!!.avatar}"
        when (typeGame) {
            "FRUIT NINJA" -> {
                endPoint = ConstantTT.validApiGameTT(context, "api/minigame_fruit/")
                url = "$endPoint${itemUser!!.id.toString()}/${itemUser!!.fullname.toString()}/$mScore?avt=${itemUser!!.avatar}"
            }
            "KNIFE HIT" -> {
                endPoint = ConstantTT.validApiGameTT(context, "api/minigame_knife/")
                url = "$endPoint${itemUser!!.id.toString()}/${itemUser!!.fullname.toString()}/$mScore?avt=${itemUser!!.avatar}"
            }
            "FLAPPY BIRD", GAME_NAME_DEFAUL -> {
                endPoint = ConstantTT.validApiGameTT(context, "api/minigame/")
                url = "$endPoint${itemUser!!.id.toString()}/${itemUser!!.fullname.toString()}/$mScore?avt=${itemUser!!.avatar}"
            }
            "TOWER BUILDING" -> {
                endPoint = ConstantTT.validApiGameTT(context, "api/minigame_tower/")
                url = "$endPoint${itemUser!!.id.toString()}/${itemUser!!.fullname.toString()}/$mScore?avt=${itemUser!!.avatar}"
            }
        }

        myHttpRequest.request(
            false,
            url,
            null,
            object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                }

                override fun onSuccess(responseString: String?) {
                }
            }
        )

    }

    /**
     * Decides what to upload after a death. Nothing is sent without a network, a saved snapshot or
     * a positive score. With more than 15 frames and recording allowed, the rank request decides:
     * success muxes the frames into a video through stopExport, and failure drops the frames and
     * uploads the snapshot. Otherwise the snapshot is uploaded directly.
     */
    fun uploadScreenUser(diedScore: Int) {
        if (!MyApplication.getInstance().isNetworkConnect()) return
        if (imageFilePath.isNullOrEmpty()) return
        if (diedScore <= 0) return
        // handleDied has reset mScore by now; the upload carries the score the game ended with
        mScore = diedScore

        // More than 15 means at least 16 frames, just over 3 seconds of capture at 200 ms per
        // frame.
        if (bitmapArr.size > 15 && isOnlyCapture == false) {
            MyHttpRequest(activity).request(
                false,
                ConstantTT.validApiGameTT(context, API_CHECK_TOP_SCORE) + typeGame,
                null,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        mScore = diedScore
                        bitmapArr.clear()
                        uploadImage(true)
                    }

                    override fun onSuccess(responseString: String?) {
                        // The recorded frames are turned into a video, which is uploaded once muxed
                        mScore = diedScore
                        stopExport()
                    }
                }
            )

        } else {
            bitmapArr.clear()
            uploadImage(true)
        }

    }


    /**
     * Returns null for a missing view, for a view not yet laid out (a zero-sized view cannot be
     * drawn) and for any drawing failure.
     */
    internal fun getBitmap(v: View?): Bitmap? {
        if (v == null) return null
        if (v.width <= 0 || v.height <= 0) {
            return null
        }
        val bitmap: Bitmap? = try {
            v.drawToBitmap()
        } catch (e: java.lang.Exception) {
            null
        }

        return bitmap
    }

    /**
     * Uploads either the snapshot at imageFilePath or the muxed video at videoFilePath, together
     * with the user id, name, mScore, game type and avatar. If the chosen file does not exist
     * nothing is sent, and responses are ignored.
     */
    fun uploadImage(isImage: Boolean = true) {
        if (!MyApplication.getInstance().isNetworkConnect()) return
        if (imageFilePath.isNullOrEmpty()) return
        if (itemUser == null) return

        val myHttpRequest = MyHttpRequest(activity)
        val params = RequestParams()
        params.put("id", itemUser!!.id.toString())
        params.put("nickname", itemUser!!.fullname.toString())
        params.put("score", mScore.toString())
        params.put("game", typeGame.toString())
        params.put("avt", itemUser!!.avatar.toString())

        val file = if (isImage == true) {
            val source = File(imageFilePath!!)
            source
        } else {
            var source = File(videoFilePath)
            source
        }

        if (file.exists()) {

            params.put("screenshot_file", file.toString())
            params.put("typedata", myHttpRequest.getMimeType(file))
            params.put("typeext", myHttpRequest.getExtension(file.name))

            myHttpRequest.request(
                true, ConstantTT.validApiGameTT(
                    context, if (isImage == true) API_UPLOAD_IMAGE else API_UPLOAD_VIDEO
                ), params, object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                    }

                    override fun onSuccess(responseString: String?) {
                    }
                }
            )
        }

    }


    /**
     * Starts periodic capture for a recording. The memory check runs on every call and updates
     * isOnlyCapture even while a recording is running; the isEnableRecode latch then lets only the
     * first call through.
     */
    private fun startExportBitmap() {
        isOnlyCapture = !checkRamMemoryReadyToRecord()

        if (isOnlyCapture) return
        if (!isEnableRecode) return

        isEnableRecode = false
        Loggers.e("WEBGAME", "start")
        bitmapArr.clear()

        timerRecord?.cancel()
        timerRecord = Timer()

        var bitmap: Bitmap? = null
        bitmapArr.clear()

        val isTowerGame = "TOWER BUILDING" == typeGame

        // Tower and knife games capture the whole root layout; the others capture only the
        // WebView.
        val layout = if (isTowerGame || "KNIFE HIT" == typeGame) {
            view?.findViewById<ViewGroup>(R.id.layoutFragmentRoot)
        } else {
            view?.findViewById<ViewGroup>(R.id.webView)
        }

        // The timer thread posts each capture to the UI thread, where views must be drawn. With
        // timePeriod 200, the first frame is taken at once and then about 5 per second until
        // stopTimerGetBitmap runs.
        timerRecord?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (layout != null) {
                        bitmap = getBitmap(layout)
                        if (bitmap != null) bitmapArr.add(bitmap!!)
                    }
                }
            }
        }, 0, timePeriod.toLong())
    }

    /**
     * Returns true only when total RAM is at least 3500 MB and available RAM is at least 800 MB;
     * 4000 MB total with 600 MB free gives false. Without an activity it returns false, which
     * makes the fragment capture-only.
     */
    private fun checkRamMemoryReadyToRecord(): Boolean {
        val protectedMemory = 800
        val protectedMemoryTotal = 3500

        val memoryInfo = ActivityManager.MemoryInfo()

        activity ?: return false
        val activityManager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager?.getMemoryInfo(memoryInfo)

        // Converts bytes to megabytes, since 1048576 is 1024 * 1024.
        val availableMegs = memoryInfo.availMem / 1048576L
        val totalMem = memoryInfo.totalMem / 1048576L

        Loggers.e("RAM_MEMORY", "RAM_MEMORY${availableMegs}/$totalMem")

        return  (totalMem < protectedMemoryTotal  || availableMegs < protectedMemory) == false
    }

    /**
     * Stops capture and, when there are more than 15 frames and isExportMp4 is true, builds a
     * video. The frames are scaled to widthBm, repeated, followed by a short ending and muxed on a
     * background thread; a successful mux uploads the video.
     */
    internal fun stopExport(isExportMp4: Boolean = true) {

        stopTimerGetBitmap()
        Loggers.e("WEBGAME", "stop")
        // The latch reopens before the size checks, so the next score can start a new recording
        // even when no video is made.
        isEnableRecode = true
        if (bitmapArr.size <= 15) return
        if (!isExportMp4) return
        val nickname = if (itemUser?.fullname.isNullOrEmpty()) "user" else itemUser?.fullname!!.replace(
            " ",
            "_"
        )


        // Any older video for the same nickname is deleted, so the muxer writes a new file in the
        // app's external files directory.
        val file = File(requireActivity().getExternalFilesDir(null), "video_$nickname.mp4")
        if (file.exists()) {
            file.delete()
        }
        videoFilePath = file.path //file path to save the video

        var newBitmapArr = arrayListOf<Bitmap>()

        // Each captured frame is repeated so the video plays at roughly the capture speed
        var countDuplicate = (fps * timePeriod) / 1000
        Loggers.e("WEBGAME", "Duplicate :$countDuplicate")
        // (24 * 200) / 1000 = 4 copies per frame. The count is kept between 1 and 5, so a 50 ms
        // period still gives 1 and a 1000 ms period gives 5.
        if (countDuplicate < 1) countDuplicate = 1
        else if (countDuplicate > 5) countDuplicate = 5

        var i = 0
        val cnt = bitmapArr.size

        if (bitmapArr.size > 0) {
            do {
                val bookmark = bitmapArr.get(i)
                // Each frame is scaled to 480 px wide with its aspect ratio kept, so 1080 x 1920
                // becomes 480 x 853. A frame that fails to scale is skipped and not recycled.
                val bitmapScaled = scaleToFitWidth(bookmark, widthBm)
                if (bitmapScaled != null) {
                    // heightBm ends up as the height of the last scaled frame, and that height is
                    // used for the whole video.
                    heightBm = bitmapScaled.height
                    Loggers.e("WEBGAME", "${bitmapScaled.width}/${bitmapScaled.height}")

                    if (countDuplicate > 0) {
                        var added = 0
                        do {
                            newBitmapArr.add(bitmapScaled)
                            added++
                        } while (added < countDuplicate)
                    }
                    // The source frame is recycled once its scaled copy is queued; the same copy
                    // object appears several times in the list.
                    bitmapArr.get(i).recycle()
                }

                i++
            } while (i < cnt)
        }

        // A white frame at the video size, used twice in the ending.
        var bitmapBlank = Bitmap.createBitmap(widthBm, heightBm, Bitmap.Config.ARGB_8888)
        bitmapBlank.eraseColor(Color.WHITE)

        // The ending is the last frame twice more, then two white frames, then the last frame
        // twice again.
        val lastItem = newBitmapArr.lastIndex
        var itemBitmap = newBitmapArr.get(lastItem)
        newBitmapArr.add(itemBitmap)

        newBitmapArr.add(itemBitmap)
        newBitmapArr.add(bitmapBlank)
        newBitmapArr.add(bitmapBlank)
        newBitmapArr.add(itemBitmap)
        newBitmapArr.add(itemBitmap)


        // Short clips are doubled once: 16 frames * 4 + 6 = 70 entries become 140, while a list of
        // 75 or more stays as it is.
        if (newBitmapArr.size < 75) {
            newBitmapArr.addAll(newBitmapArr)
        }

        // The encoder needs even dimensions
        if (widthBm % 2 != 0) widthBm -= 1
        // For example, a height of 853 becomes 852, and the width of 480 is already even.
        if (heightBm % 2 != 0) heightBm -= 1
        // Passes the output file, the even size, the video/avc (H.264) MIME type and fps 24 to the
        // muxer.
        val config = MuxerConfig(
            file,
            widthBm,
            heightBm,
            "video/avc",
            1, fps.toFloat(), 2000000
        )
        val muxer = Muxer(requireActivity(), config)
        muxer.setOnMuxingCompletedListener(object : MuxingCompletionListener {
            override fun onVideoSuccessful(file: File) {
                Log.e("WEBGAME", "Video muxed - file path: " + file.absolutePath)
                // uploadImage(false) sends the file at videoFilePath; a muxing error is only
                // logged, and nothing is uploaded.
                uploadImage(false)
            }

            override fun onVideoError(error: Throwable) {
                Log.e("WEBGAME", "There was an error muxing the video")
            }
        })

        // Muxing runs on a new thread so encoding stays off the UI thread; completion arrives
        // through the listener set above.
        val thread = Thread(Runnable { muxer.mux(newBitmapArr) })
        thread.start()


        Loggers.e("WEBGAME", "finish")
    }

    /**
     * Cancelling a null or already cancelled timer does nothing, so both onStop and stopExport can
     * call this; purge drops cancelled tasks from the timer's queue.
     */
    private fun stopTimerGetBitmap() {
        timerRecord?.cancel()
        timerRecord?.purge()
    }

    /**
     * Keeps the aspect ratio: 1080 x 1920 fitted to height 960 gives 540 x 960.
     */
    fun scaleToFitHeight(b: Bitmap, height: Int): Bitmap {
        val factor = height / b.height.toFloat()
        val newWidth = (b.width * factor).toInt()
        return Bitmap.createScaledBitmap(b, newWidth, height, true)
    }

    /**
     * Returns null when scaling fails, for example when the computed height rounds down to 0, as a
     * 1080 x 1 frame fitted to width 480 does.
     */
    fun scaleToFitWidth(b: Bitmap, width: Int): Bitmap? {
        var factor = width / b.width.toFloat()
        var newHeight = (b.height * factor).toInt()

        try {
            return Bitmap.createScaledBitmap(b, width, newHeight, true)
        } catch (e: Exception) {
        }

        return null
    }

    companion object {
        /**
         * Stores the game item under data only when one is given. Without it the fragment has no
         * arguments, so initData reads the saved state instead and may fall back to URL_DEFAUL.
         */
        fun newInstance(itemObj: ItemWebGame? = null): WebGameOfflineFragment {
            val detailFragment = WebGameOfflineFragment()

            if (itemObj != null) {
                val b = Bundle()
                b.putParcelable("data", itemObj)
                detailFragment.arguments = b
            }

            return detailFragment
        }
    }
}
