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
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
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

import org.json.JSONObject

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer

import kotlin.concurrent.timerTask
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
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.istudiocafe.zinteractive.bitmap2video.Muxer
import vn.galnodex.istudiocafe.zinteractive.bitmap2video.MuxerConfig
import vn.galnodex.istudiocafe.zinteractive.bitmap2video.MuxingCompletionListener
import vn.galnodex.voicecontrol.listener.OnShowDismissListener
import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

/**
 * onStop cancels both timers and onDestroyView destroys the WebView, so no capture or countdown
 * outlives the visible sheet.
 */
class WebGameFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * When itemObj is null no arguments are set, so initData falls back to URL_DEFAUL and
         * GAME_NAME_DEFAUL and isGameOnline stays true.
         */
        public fun newInstance(
            itemObj: ItemWebGame? = null,
            isGameOnline: Boolean = true
        ): WebGameFragment {
            val fragment: WebGameFragment = WebGameFragment()
            if (itemObj != null) {
                val bundle = Bundle()
                bundle.putString("data", itemObj.url.toString())
                bundle.putString("name", itemObj.name.toString())
                // The online flag decides which scale and layer settings initWebView applies, and
                // whether handleScore and handleDied record frames and upload results.
                bundle.putBoolean("game_online", isGameOnline)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    /**
     * Kept from onViewCreated so initData, which runs later through checkRefresh, can prefer the
     * restored bundle over the arguments.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Set at the end of onViewCreated; checkRefresh keeps polling until it is true.
     */
    var isViewCreated = false
    /**
     * Guards init, so the UI, the data and the WebView are set up only once per instance even if
     * checkRefresh runs again.
     */
    var isTabSelected = false
    var onCreateViewListener: OnCreateViewListener? = null
    var onShowDismissListener: OnShowDismissListener? = null
    var onShowListener: OnShowListener? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Countdown timer from startCountDown; it is replaced on each new countdown and cancelled in
     * onStop.
     */
    var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WebView needs this call before any WebView is created, so it sits here, before
        // onCreateView inflates the layout. It lets drawToBitmap in getBitmap draw the whole page
        // and not only the visible part.
        WebView.enableSlowWholeDocumentDraw()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webgame_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // The show listener styles the sheet only once it is on screen, when the BottomSheetDialog
        // and its design_bottom_sheet container exist.
        dialog?.also { dialog ->
            dialog.setCanceledOnTouchOutside(true)
            dialog.setOnShowListener { b ->
                bottomSheetDialog = b as BottomSheetDialog
                bottomSheetDialog!!.apply {
                    behavior.setSkipCollapsed(false)
                    // Dragging is turned off and the state is forced to expanded, so a swipe
                    // inside the game cannot collapse or hide the sheet.
                    behavior.setDraggable(false)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    val bottomSheet: View? = findViewById(R.id.design_bottom_sheet)
                    if (bottomSheet == null) {
                        return@setOnShowListener
                    }
                    // Clears the sheet container's default background, so only the fragment's own
                    // layout paints that area.
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT)
                    // requireView throws if the view is already gone when the listener fires; the
                    // exception is swallowed and the gravity is left alone.
                    try {
                        (this@WebGameFragment.requireView().layoutParams as? CoordinatorLayout.LayoutParams)?.also {
                            it.gravity = Gravity.CENTER_HORIZONTAL
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        isViewCreated = true
        // The listener is told the sheet is shown before init runs and loads the game.
        onShowDismissListener?.onShow()
        // Check refresh
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // No dimmed background behind the sheet
        val window = dialog.window
        // A dim amount of zero keeps whatever is behind the sheet fully visible.
        window?.setDimAmount(0f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        onShowListener?.onResume()
        // True between onResume and onPause.
        isOnscreen = true
    }

    var isOnscreen = false
    /**
     * Retries every 1000 ms on the main looper until onViewCreated has run. When called from
     * onViewCreated itself the flag is already true, so init runs at once.
     */
    fun checkRefresh() {
        if (isViewCreated == false) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 1000)
            return
        }
        init()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the current user and copies all arguments into the saved bundle, so after
        // recreation initData reads data, name and game_online from savedInstanceState just as it
        // would from the arguments.
        outState.putParcelable("USERNAME_TT", itemUser as Parcelable?)
        arguments?.let { outState.putAll(it) }
        super.onSaveInstanceState(outState)
    }

    /**
     * The order matters because initData ends in initWebView, which needs the inflated view.
     */
    fun init() {
        if (isTabSelected) {
            return
        }
        isTabSelected = true
        // Init
        initUI()
        initData()
        initControl()
    }

    private fun initControl() {

    }

    fun initUI() {

    }

    fun initData() {
        // savedInstanceState wins when present; onSaveInstanceState copied the arguments into it,
        // so both sources carry the same keys.
        var arg: Bundle? = savedInstanceState ?: arguments
        if (arg != null) {
            // getInt returns 0 when "height" is absent, and newInstance never writes it, so for
            // fragments built there the root layout keeps its inflated size.
            height = arg.getInt("height")
        }
        try {
            // A positive height makes the root full width and that many pixels tall; an exception
            // from a missing view is ignored.
            if (height != null && height!! > 0) {
                val layoutParams =
                    requireView().findViewById<RelativeLayout>(R.id.layoutFragmentRoot).layoutParams
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams?.height = height!!
            }
        } catch (e: Exception) {
        }

        if (arg != null) {
            if (arg != null) {
                try {
                    url = arg.getString("data")
                    // Missing keys fall back to GAME_NAME_DEFAUL and an online game. The try keeps
                    // a bad bundle from stopping the WebView setup that follows.
                    game_name = arg.getString("name", GAME_NAME_DEFAUL)
                    isGameOnline = arg.getBoolean("game_online", true)
                } catch (e: Exception) {
                }
            }
        }
        // A null or empty URL loads the default game page instead.
        if (url == null || url!!.isEmpty()) {
            url = URL_DEFAUL
        }
        initWebView()
    }

    /**
     * initData fills this, shouldOverrideUrlLoading overwrites it on each navigation, and
     * checkUrlGame appends the user parameters, so loadReset reloads the latest value.
     */
    var url: String? = null
    /**
     * Set at the end of initWebView; checkUrlGame does nothing until then.
     */
    var isInit = false
    var isGameOnline = true
    var URL_DEFAUL = "https://api.minigames.example/html/flappy%20bird/index.html?"
    val GAME_NAME_DEFAUL = "FLAPPY BIRD"
    var game_name: String? = GAME_NAME_DEFAUL
    /**
     * Root height in pixels from the bundle; it is also the base for FLAPPY BIRD's online scale.
     */
    var height: Int? = 0
    /**
     * Any link not starting with "http" (a test that "https" also passes) is treated as a search
     * term and turned into a search URL; an empty link loads nothing. Focus is then requested so
     * the page gets input at once.
     */
    private fun loadUrl(link: String) {
        if (link.isNotEmpty()) {
            var url: String = link
            if (!link.startsWith("http")) {
                url = "https://www.google.com/search?q=$link"
            }
            Loggers.e("WEBVIEW_URL", url)
            view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
            view?.findViewById<WebView>(R.id.webView)
                ?.requestFocus(View.FOCUS_UP)
        }
    }

    private fun loadUrl() {

    }

    /**
     * Counts score callbacks since the last death; handleDied resets it to 0.
     */
    var scoreCount = 0

    /**
     * Sets the scale, layer type and capture period per game, then the WebView settings, the
     * clients and the JS bridge, and only then loads the page through checkUrlGame.
     */
    private fun initWebView() {
        val webView = view?.findViewById<WebView>(R.id.webView)
        // Hardware layer is the starting point. The online KNIFE HIT and TOWER BUILDING cases
        // switch to software layers, and these are also the two games that startExportBitmap
        // captures from the root layout.
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (isGameOnline == false) {
            when (game_name) {
                "KNIFE HIT" -> {
                    // The initial scale is a percentage derived from the screen width with integer
                    // division, e.g. a 1080 px screen gives 1080 × 90 / 680 = 142 %. TOWER
                    // BUILDING keeps the default scale.
                    webView?.setInitialScale(ScreenSize(requireContext()).width * 90 / 680)
                }

                "TOWER BUILDING" -> {
                }

                "FRUIT NINJA" -> {
                    webView?.setInitialScale(ScreenSize(requireContext()).width * 90 / 640)
                }

                "FLAPPY BIRD" -> {
                    // A 1080 px wide screen gives 1080 × 100 / 530 = 203 %.
                    webView?.setInitialScale(ScreenSize(requireContext()).width * 100 / 530)
                }
            }
        } else {
            when (game_name) {
                "KNIFE HIT" -> {
                    webView?.setInitialScale(ScreenSize(requireContext()).width * 90 / 680)
                    webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    // Capture period in ms for startExportBitmap. In stopExport it gives 24 × 300
                    // / 1000 = 7 copies per frame, which is capped at 5.
                    timePeriod = 300
                }

                "TOWER BUILDING" -> {
                    webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    timePeriod = 350
                }

                "FRUIT NINJA" -> {
                    webView?.setInitialScale(ScreenSize(requireContext()).width * 90 / 640)
                    // 24 × 450 / 1000 = 10 copies, capped at 5. Games without a case here keep the
                    // 200 ms default, which gives 4 copies.
                    timePeriod = 450
                }

                "FLAPPY BIRD" -> {
                    // Scaled from the sheet height rather than the width, e.g. a height of 1136
                    // gives 1136 × 100 / 568 = 200 %. height is 0 when the bundle had no "height"
                    // key.
                    webView?.setInitialScale(height!! * 100 / 568)
                }
            }
        }
        // Cache and history are dropped, so each open starts the game fresh and backUrl has no
        // earlier pages to return to.
        webView?.clearCache(true);
        webView?.clearHistory();
        val webSettings = webView!!.getSettings()
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(false)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // The "Mobile" bridge registered below can only be called with JavaScript on. Turning off
        // the user-gesture rule lets game audio start without a tap.
        webSettings.setJavaScriptEnabled(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setAllowFileAccess(true)
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled for this WebView, but checkUrlGame still clears all
        // cookies before every load.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The progress bar is shown on each page start and hidden on finish, including for
                // pages reached by navigation inside the WebView.
                this@WebGameFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null) {
                    Loggers.e("WEBVIEW_URL_OverrideUrlLoading", request.url.toString())
                    url = request.url.toString()
                }
                // super returns false here, so the WebView still loads the request itself; the
                // only effect is recording the new url.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                this@WebGameFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        })

        webView.setWebChromeClient(WebChromeClient())
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // Exposed to page script as window.Mobile. WebView calls these methods on its own
        // background thread, and each callback hands its work to a new thread so the page script
        // is not held up.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun start() {
                Loggers.e("SCORE_START", "START")
            }

            @JavascriptInterface
            fun score(score: String?) {
                Loggers.e("WEB_SCORE", "" + score)
                // Callbacks that arrive while the fragment is detached are ignored.
                if (this@WebGameFragment.isDetached) {
                    return
                }
                Thread {
                    handleScore(score)
                }.start()
            }

            @JavascriptInterface
            fun died(score: String?) {
                Loggers.e("WEB_DIED", "/" + score)
                if (this@WebGameFragment.isDetached) {
                    return
                }
                Thread {
                    handleDied(score)
                }.start()
            }
        }, "Mobile")
        // Set state
        isInit = true
        // Loading waits until the clients and the bridge are in place, so the first page can
        // already call Mobile.
        checkUrlGame()
    }

    /**
     * Runs on its own thread for each score. For online games every score tries to start
     * recording, but startExportBitmap starts only once per round because isEnableRecode stays
     * false until stopExport. A null or non-numeric score is stored as 0.
     */
    private fun handleScore(score: String?) {
        scoreCount++
        if (isGameOnline) {
            startExportBitmap()
        }
        var scoreInt = 0
        try {
            scoreInt = score!!.trim().toInt()
        } catch (e: Exception) {
        }
        mScore = scoreInt
    }

    private fun handleDied(score: String?) {
        // Other games keep capturing for 100 ms after death before the timer stops; FLAPPY BIRD
        // stops at once.
        var delayDiedTime = 100L
        if ("FLAPPY BIRD" == game_name) {
            delayDiedTime = 0L
        }
        // Stop recording after a short delay; uploadScreenUser exports the video for a top score
        object : Thread() {
            override fun run() {
                try {
                    Thread.sleep(delayDiedTime)
                } catch (e: InterruptedException) {
                }
                // false only cancels the timer and re-arms recording, leaving the frames in
                // bitmapArr for uploadScreenUser.
                stopExport(false)
            }
        }.start()
        Loggers.e("WEB_DIED", "handleDied")
        var scoreInt = 0
        try {
            scoreInt = score!!.trim().toInt()
        } catch (e: Exception) {
        }
        mScore = scoreInt
        // Offline games stop here, with no screenshot and no upload, and mScore keeps the death
        // score for sendDataWhenDismiss.
        if (!isGameOnline) {
            return
        }

        // Spaces become underscores for the file name, with "user" when no name is known.
        val fullname: String = if (itemUser != null && !itemUser!!.fullname.isNullOrEmpty()) {
            itemUser!!.fullname!!.replace(" ", "_")
        } else {
            "user"
        }
        val bitmap = getBitmap(view?.findViewById(R.id.webView))
        // The final screenshot is added as the last video frame only while a recording exists;
        // when bitmapArr is empty it is saved only as the screenshot.
        if (bitmapArr.size > 0 && bitmap != null) {
            synchronized(bitmapArr) { bitmapArr.add(bitmap) }
        }
        // AppUtils writes the screenshot and its path is kept here; both uploadScreenUser and
        // uploadImage require this path to be non-empty.
        imageFilePath = AppUtils.getImageFileView(context, "Img_" + fullname, bitmap)
        var score = scoreInt
        // Posted to the main looper 200 ms later, with the score held in a local because mScore is
        // cleared just below.
        Handler(Looper.getMainLooper()).postDelayed({
            uploadScreenUser(score)
        }, 200)
        // Cleared so the next round starts at 0 and sendDataWhenDismiss has nothing to send unless
        // a new score arrives.
        scoreCount = 0
        mScore = 0
    }

    /**
     * Returns true when the WebView stepped back in its own history, so the caller can skip its
     * own back handling, and false when there is no history.
     */
    public fun backUrl(): Boolean {
        val webView = view?.findViewById<WebView>(R.id.webView)
        if (webView?.canGoBack() == true) {
            webView.goBack()
            return true
        }
        return false
    }

    private fun getCustomHeaders(): Map<String, String> {
        val customHeaders = HashMap<String, String>()
        customHeaders["YOURHEADER"] = "VALUE"
        return customHeaders
    }

    override fun onPause() {
        super.onPause()
        onShowListener?.onPause()
        isOnscreen = false
    }

    override fun onStop() {
        // Both the countdown and the frame capture stop while the sheet is not visible; frames
        // already captured stay in bitmapArr.
        super.onStop()
        onShowListener?.onStop()
        (timer)?.also {
            timer!!.cancel()
        }
        stopTimerGetBitmap()
    }

    override fun onDestroyView() {
        val webView = view?.findViewById<WebView>(R.id.webView)
        // Destroyed before super, while the view and the WebView found through it can still be
        // reached.
        webView?.destroy()
        super.onDestroyView()
    }

    var isLoading = false
    var itemUser: ItemUser? = null
    var isLogin = false
    /**
     * Reloads the game for the user currently held in the app's data manager, with cookies and
     * cache wiped first; it does nothing before initWebView has set isInit.
     */
    public fun checkUrlGame() {
        if (isInit == false) {
            return
        }
        clearCookies(requireContext())
        view?.findViewById<WebView>(R.id.webView)?.clearCache(true)
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser != null && url != null && url!!.isNotEmpty()) {
            // e.g. "…/index.html?" stays as it is, while "…/index.html" becomes "…/index.html?"
            // before name=A%20B&id=7&avt=… is added. Name and avatar are URI-encoded but the id is
            // not.
            if (url!!.endsWith("?") == false) {
                url = "$url?"
            }
            loadUrl(
                "" + url.toString()
                        + "name=" + Uri.encode(itemUser?.fullname.toString())
                        + "&id=" + itemUser?.id.toString()
                        + "&avt=" + Uri.encode(itemUser?.avatar)
            )
        } else {
            // Without a user, or with an empty url, the page loads with no user parameters.
            loadUrl(url.toString())
        }
    }

    /**
     * Reloads the last URL, which includes the user parameters after checkUrlGame or any later
     * navigation, once cache, history and cookies are cleared.
     */
    private fun loadReset() {
        val webView = view?.findViewById<WebView>(R.id.webView)
        webView!!.clearCache(true)
        webView.clearHistory()
        clearCookies(context)
        loadUrl(url!!)
    }

    /**
     * Matched in onActivityResult so the chooser result reaches uploadMessage.
     */
    private val REQUEST_SELECT_FILE = 3001
    var myFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Chrome client with file-chooser support: it picks an intent from the page's accept types,
     * keeps the callback in uploadMessage and completes it in onActivityResult.
     */
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest?) {
            request?.grant(request.resources)
            super.onPermissionRequest(request)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            super.onPermissionRequestCanceled(request)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            fileChooserParams ?: return true
            val acceptTypes: Array<String> = fileChooserParams.acceptTypes
            var intent = fileChooserParams.createIntent()
            // The first accept type for which checkIntentView returns an intent wins. With no
            // accept types the intent from createIntent is used. A missing permission gives null,
            // so after the whole loop intent can be null, and false is returned.
            for (acceptType in acceptTypes) {
                intent = checkIntentView(acceptType)
                if (intent != null) {
                    break
                }
            }
            if (intent == null) {
                return false
            }
            // A still-pending callback is answered with null before being replaced, since WebView
            // expects each chooser callback to be answered once.
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
            uploadMessage = filePathCallback
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                // If the launch fails, the callback is dropped and false is returned.
                uploadMessage = null
                (requireActivity() as? BaseActivity)?.showToast(R.string.msg_not_found_task)
                return false
            }
        }
    }

    /**
     * The one pending chooser callback; it is set in onShowFileChooser and cleared in
     * onActivityResult.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Output Uri handed to the capture intent, used in onActivityResult when the result carries no
     * data Uri.
     */
    private var takeMediaCameraUri: Uri? = null
    /**
     * Builds a chooser for one accept type: "image" offers photo capture, a gallery pick and any
     * openable image; "camera" offers video capture; "audio" offers sound recording; anything else
     * offers any openable file. The contains checks run in that order, so a type containing
     * "image" is handled as an image. It returns null when checkPermission is false, which has
     * also started a permission request, so the page must open the chooser again after granting.
     */
    fun checkIntentView(acceptType: String): Intent? {
        val type: Int
        var intent: Intent? = null
        if (acceptType.contains("image")) {
            type = TYPE_IMAGE
            if (checkPermission(type)) {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val filePick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                takeMediaCameraUri = createMediaCameraUri(TYPE_IMAGE)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)
                val intents = arrayOf(cameraIntent, filePick)

                // content provider (gallery)
                val content = Intent(Intent.ACTION_GET_CONTENT)
                content.addCategory(Intent.CATEGORY_OPENABLE)
                content.type = "image/*"
                intent = Intent(Intent.ACTION_CHOOSER)
                intent.putExtra(Intent.EXTRA_INTENT, content)
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
            }
        } else if (acceptType.contains("camera")) {
            type = TYPE_VIDEO
            if (checkPermission(type)) {
                val cameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                val filePick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                takeMediaCameraUri = createMediaCameraUri(TYPE_VIDEO)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)
                val intents = arrayOf(cameraIntent, filePick)

                // content provider (gallery)
                val content = Intent(Intent.ACTION_GET_CONTENT)
                content.addCategory(Intent.CATEGORY_OPENABLE)
                content.type = "video/*"
                intent = Intent(Intent.ACTION_CHOOSER)
                intent.putExtra(Intent.EXTRA_INTENT, content)
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
            }
        } else if (acceptType.contains("audio")) {
            type = TYPE_AUDIO
            if (checkPermission(type)) {
                val audioCaptureIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                takeMediaCameraUri = createMediaCameraUri(TYPE_AUDIO)
                audioCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)
                val content_type = "audio/*"
                val filePick = Intent()
                filePick.type = content_type
                filePick.action = Intent.ACTION_GET_CONTENT
                val intents = arrayOf(audioCaptureIntent, filePick)

                // content provider (gallery)
                val content = Intent(Intent.ACTION_GET_CONTENT)
                content.addCategory(Intent.CATEGORY_OPENABLE)
                content.type = "audio/*"
                intent = Intent(Intent.ACTION_CHOOSER)
                intent.putExtra(Intent.EXTRA_INTENT, content)
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents) // Add audio recoding intent
            }
        } else {
            if (checkPermission(0)) {
                // content provider (gallery)
                val content = Intent(Intent.ACTION_GET_CONTENT)
                content.addCategory(Intent.CATEGORY_OPENABLE)
                content.type = "*/*"
                intent = Intent(Intent.ACTION_CHOOSER)
                intent.putExtra(Intent.EXTRA_INTENT, content)
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
            }
        }
        return intent
    }

    private val TYPE_IMAGE = 1
    private val TYPE_VIDEO = 2
    private val TYPE_AUDIO = 3
    /**
     * Names the capture file from the current time in the pattern yyyyMMdd_HHmmss. The prefix plus
     * the added "_" give a double underscore, as in Img__<timestamp>.jpg. Locale.ENGLISH keeps the
     * digits ASCII, and an unknown type gets no extension.
     */
    private fun createMediaCameraUri(type: Int): Uri {
        var mediaName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        mediaName = "_$mediaName"
        var capturedMediaFile: String
        if (type == TYPE_IMAGE) {
            capturedMediaFile = "Img_$mediaName.jpg"
        } else if (type == TYPE_VIDEO) {
            capturedMediaFile = "Video_$mediaName.mp4"
        } else if (type == TYPE_AUDIO) {
            capturedMediaFile = "Audio_$mediaName.m4a"
        } else {
            capturedMediaFile = "Noname_$mediaName"
        }
        return Uri.fromFile(File(capturedMediaFile))
    }

    /**
     * Image and video need storage and camera, and audio needs RECORD_AUDIO. Other types check
     * only storage but request both permissions. Whenever something is missing, the request starts
     * and false is returned at once; the answer arrives later in onRequestPermissionsResult.
     */
    private fun checkPermission(type: Int): Boolean {
        if (type == TYPE_IMAGE || type == TYPE_VIDEO) {
            val permission =
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(permission, REQUEST_PERMISSION_CAMERA_CODE)
                return false
            }
        } else if (type == TYPE_AUDIO) {
            val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(permission, REQUEST_PERMISSION_AUDIO_CODE)
                return false
            }
        } else {
            val permission =
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(permission, REQUEST_PERMISSION_CAMERA_CODE)
                return false
            }
        }
        return true
    }

    private val REQUEST_PERMISSION_CAMERA_CODE = 2001
    private val REQUEST_PERMISSION_AUDIO_CODE = 2002
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE || requestCode == REQUEST_PERMISSION_AUDIO_CODE) {
            // A denial only shows a toast; a grant does not reopen the chooser.
            if (checkGrantPermission(grantResults, permissions) == false) {
                (activity as? BaseActivity)?.showToast(R.string.msg_require_accept_permission)
            }
        }
    }

    /**
     * True only if every entry is granted. An empty array, which Android delivers for a cancelled
     * request, counts as granted.
     */
    private fun checkGrantPermission(grantResults: IntArray, permissions: Array<String>): Boolean {
        for (grant in grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * From API 22 all cookies are removed asynchronously and then flushed to storage. Older
     * versions go through CookieSyncManager and need a context, so a null context clears nothing
     * there.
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
     * A null result intent is replaced by an empty one, so a camera capture that returns no data
     * still reports takeMediaCameraUri. parseResult turns the result code and intent into the Uri
     * array, and the callback and camera Uri are then cleared so each chooser is answered once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) {
                return
            }
            var resultsGot = data
            if (resultsGot == null) {
                resultsGot = Intent()
            }
            if (takeMediaCameraUri != null && resultsGot.data == null) {
                resultsGot.data = takeMediaCameraUri
            }
            uploadMessage?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    resultsGot
                )
            )
            uploadMessage = null
            takeMediaCameraUri = null
        }
    }

    /**
     * Runs on every dismissal, including a tap outside, which is enabled in onViewCreated. It
     * sends any unsent score, stops speech from the voice controller and then notifies the
     * listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        sendDataWhenDismiss()
        VoiceControllerManager.getInstance()?.stopSpeak()
        onShowDismissListener?.onDismiss()
    }

    /**
     * Any running countdown is cancelled first. The CountDownTask receives the seconds in a
     * mutable LongRef and runs at once, then every 1000 ms on the Timer's own thread.
     */
    public fun startCountDown(timeSeconds: Long) {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(CountDownTask(Ref.LongRef().also { it.element = timeSeconds }, this), 0, 1000)
    }

    /**
     * Switches to the UI thread, so it can be called from Timer threads such as the countdown's.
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
     * True when startExportBitmap found too little RAM; uploadScreenUser then uploads only the
     * screenshot.
     */
    var isOnlyCapture = false
    var imageFilePath: String? = null
    /**
     * Needs a network, a saved screenshot and a score above 0. With more than 15 frames and
     * recording allowed, the rank endpoint decides: a JSON "video" of 1 leads to a muxed video
     * upload, and any other reply, a parse error or no reply leads to a screenshot upload.
     * Otherwise the frames are dropped and the screenshot is uploaded.
     */
    fun uploadScreenUser(score: Int) {
        if (!MyApplication.getInstance().isNetworkConnect) {
            return
        }
        if (!imageFilePath.isNullOrEmpty() && score > 0) {
            // handleDied has reset mScore by now; the upload carries the score the game ended with
            mScore = score
            if (bitmapArr.size > 15 && !isOnlyCapture) {
                MyHttpRequest(activity).request(
                    false,
                    ConstantTT.validApiGameTT(
                        context,
                        API_CHECK_TOP_SCORE
                    ) + game_name, null, object : MyHttpRequest.ResponseListener {
                        override fun onConnectResponse(respondString: String?, isNetworkConnect: Boolean) {
                            if (respondString != null) {
                                try {
                                    val json = JSONObject(respondString)
                                    if (json.optInt("video") == 1) {
                                        // The recorded frames are turned into a video, which is uploaded once muxed
                                        stopExport()
                                    } else {
                                        uploadImage()
                                    }
                                } catch (e: Exception) {
                                    if (AppUtils.isDebug) Log.e("CHECK_TOP", "error", e)
                                    uploadImage()
                                }
                            } else {
                                uploadImage()
                            }
                            // stopExport has already copied the frames into its own list by this
                            // point, so this clear does not affect the video being muxed.
                            synchronized(bitmapArr) { bitmapArr.clear() }
                        }
                    }
                )
            } else {
                // Upload image
                synchronized(bitmapArr) { bitmapArr.clear() }
                uploadImage()
            }
        }
    }

    /**
     * With isImage false it sends the muxed video at videoFilePath, but imageFilePath must still
     * be set. The file goes up with the id, nickname, current mScore, game name and avatar, and
     * nothing is sent if the file does not exist. The response is only logged in debug builds.
     */
    fun uploadImage(isImage: Boolean = true) {
        if (!MyApplication.getInstance().isNetworkConnect) {
            return
        }
        if (imageFilePath.isNullOrEmpty()) {
            return
        }
        val request = MyHttpRequest(activity)
        val requestParams = RequestParams()
        requestParams.put("id", itemUser!!.id.toString())
        requestParams.put("nickname", itemUser!!.fullname.toString())
        // mScore here is the value uploadScreenUser restored, not the one handleDied cleared.
        requestParams.put("score", mScore.toString())
        requestParams.put("game", game_name.toString())
        requestParams.put("avt", itemUser!!.avatar.toString())
        var fileImage: File
        if (isImage) {
            fileImage = File(imageFilePath!!)
        } else {
            fileImage = File(videoFilePath)
        }
        if (fileImage.exists()) {
            requestParams.put("screenshot_file", fileImage.toString())
            requestParams.put("typedata", request.getMimeType(fileImage))
            requestParams.put("typeext", request.getExtension(fileImage.name))
            val APINAME_UPLOAD_IMAGE = if (isImage) {
                API_UPLOAD_IMAGE
            } else {
                API_UPLOAD_VIDEO
            }
            request.request(
                true,
                ConstantTT.validApiGameTT(context, APINAME_UPLOAD_IMAGE),
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onConnectResponse(respondString: String?, isNetworkConnect: Boolean) {
                        if (respondString != null) {
                            try {
                                if (AppUtils.isDebug) {
                                    Log.e("UPLOAD_", "img:" + respondString.toString())
                                }
                            } catch (e: Exception) {
                                if (AppUtils.isDebug) Log.e("UPLOAD_", "error", e)
                            }
                        }
                    }
                }
            )
        }
    }

    var timeLeft: Int? = 0

    /**
     * Latest score: handleScore and handleDied set it, handleDied clears it after posting the
     * upload, and uploadScreenUser restores it.
     */
    var mScore = 0
    /**
     * Reports mScore for the current user on the minigame path whatever the game is. The fields
     * are joined into the path unencoded as id/fullname/score?avt=avatar, and the response is
     * ignored.
     */
    fun sendDataWhenTimeOut() {
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser == null) {
            return
        }
        val request = MyHttpRequest(requireContext())
        val URL =
            ConstantTT.validApiGameTT(context, "api/minigame/") + itemUser!!.id + "/" + itemUser!!.fullname + "/" + mScore + "?avt=" + itemUser!!.avatar
        request.request(false, URL, null, object : MyHttpRequest.ResponseListener {
            override fun onConnectResponse(respondString: String?, isNetworkConnect: Boolean) {}
        })
    }

    /**
     * Runs only while mScore is above 0. Online rounds that ended in death have zeroed it; offline
     * games and rounds still in progress keep their last score.
     */
    fun sendDataWhenDismiss() {
        if (mScore <= 0) {
            return
        }
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser == null) {
            return
        }
        val request = MyHttpRequest(requireContext())
        var URL: String =
            ConstantTT.validApiGameTT(context, "api/minigame_knife/") + itemUser!!.id + "/" + itemUser!!.fullname + "/" + mScore + "?avt=" + itemUser!!.avatar
        // The path depends on the game; names not listed keep the knife path set above.
        when (game_name) {
            "KNIFE HIT" -> {
                URL =
                    ConstantTT.validApiGameTT(context, "api/minigame_knife/") + itemUser!!.id + "/" + itemUser!!.fullname + "/" + mScore + "?avt=" + itemUser!!.avatar
            }

            "TOWER BUILDING" -> {
                URL =
                    ConstantTT.validApiGameTT(context, "api/minigame_tower/") + itemUser!!.id + "/" + itemUser!!.fullname + "/" + mScore + "?avt=" + itemUser!!.avatar
            }

            "FRUIT NINJA" -> {
                URL =
                    ConstantTT.validApiGameTT(context, "api/minigame_fruit/") + itemUser!!.id + "/" + itemUser!!.fullname + "/" + mScore + "?avt=" + itemUser!!.avatar
            }

            "FLAPPY BIRD" -> {
                URL =
                    ConstantTT.validApiGameTT(context, "api/minigame/") + itemUser!!.id + "/" + itemUser!!.fullname + "/" + mScore + "?avt=" + itemUser!!.avatar
            }
        }
        request.request(false, URL, null, object : MyHttpRequest.ResponseListener {
            override fun onConnectResponse(respondString: String?, isNetworkConnect: Boolean) {
            }
        })
    }

    /**
     * Capture period in ms: 200 unless initWebView set a value for the game.
     */
    var timePeriod = 200
    /**
     * Frame rate of the output video, also used as the numerator of the copy count in stopExport.
     */
    var fps = 24
    var timerRecord: Timer? = null
    /**
     * Frames from the capture timer plus the final screenshot.
     */
    internal val bitmapArr = ArrayList<Bitmap>()
    private var videoFilePath = ""
    /**
     * Output height. stopExport replaces it with each scaled frame's height and then makes it
     * even.
     */
    private var heightBm = 480
    /**
     * Every frame is scaled to this width.
     */
    private var widthBm = 480
    /**
     * True while no recording runs; startExportBitmap sets it false and stopExport sets it back.
     */
    var isEnableRecode = true

    /**
     * Starts at most one capture timer per round. RAM is checked first, which also sets
     * isOnlyCapture for uploadScreenUser, and then isEnableRecode blocks restarts until stopExport
     * runs.
     */
    private fun startExportBitmap() {
        isOnlyCapture = !checkRamMemoryReadyToRecord()
        if (isOnlyCapture) {
            return
        }
        if (isEnableRecode == false) {
            return
        }
        isEnableRecode = false
        Loggers.e("WEBGAME", "start")
        synchronized(bitmapArr) { bitmapArr.clear() }
        timerRecord?.cancel()
        timerRecord = Timer()
        var bitmapTemp: Bitmap? = null
        synchronized(bitmapArr) { bitmapArr.clear() }
        var imageId = R.id.webView
        // These two games are captured from the whole root layout, the rest from the WebView
        // alone.
        if (("TOWER BUILDING" == game_name) || ("KNIFE HIT" == game_name)) {
            imageId = R.id.layoutFragmentRoot
        }
        // The view is looked up once, and each tick of timerRecord draws it on the Timer's thread.
        // At the default 200 ms that is 5 frames a second, so the 16 frames a video needs take
        // about 3 s of play.
        val viewGroup = view?.findViewById<View>(imageId) as ViewGroup?
        // Capture a frame of the game view on every tick
        timerRecord?.schedule(timerTask {
            bitmapTemp = getBitmap(viewGroup)
            if (bitmapTemp != null) {
                synchronized(bitmapArr) { bitmapArr.add(bitmapTemp!!) }
            }
        }, 0, timePeriod.toLong())
    }

    /**
     * Bytes are divided by 1048576 to get MiB. Recording needs at least 3500 MiB total and 800 MiB
     * free, so a 4096 MiB device with 700 MiB free fails. Without an activity the result is false.
     */
    private fun checkRamMemoryReadyToRecord(): Boolean {
        val memoryInfo = ActivityManager.MemoryInfo()
        if (activity == null) {
            return false
        }
        val activityManager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager?.getMemoryInfo(memoryInfo)
        val availableMegs = memoryInfo.availMem / 1048576L
        val allMegs = memoryInfo.totalMem / 1048576L
        Loggers.e("RAM_MEMORY", "RAM_MEMORY" + availableMegs.toString() + "/" + allMegs.toString())
        return !(allMegs < 3500 || availableMegs < 800)
    }

    /**
     * Always cancels the capture and re-arms recording. A video is built only with more than 15
     * frames and isExportMp4 true: each frame is scaled and repeated, a fixed tail is added, and
     * the list is muxed on a new thread and uploaded on success.
     */
    internal fun stopExport(isExportMp4: Boolean = true) {
        stopTimerGetBitmap()
        Loggers.e("WEBGAME", "stop")
        isEnableRecode = true
        // With 15 frames or fewer they stay in bitmapArr, and uploadScreenUser then takes the
        // screenshot path and clears them.
        if (bitmapArr.size <= 15) {
            return
        }
        if (!isExportMp4) {
            return
        }
        val fullname: String = if (itemUser != null && !itemUser!!.fullname.isNullOrEmpty()) {
            itemUser!!.fullname!!.replace(" ", "_")
        } else {
            "user"
        }
        // The file name is fixed per user, so a new video replaces the previous one.
        val externalFilesDir = requireActivity().getExternalFilesDir(null)
        val videoFile = File(externalFilesDir, "video_$fullname.mp4")
        if (videoFile.exists()) {
            videoFile.delete()
        }
        videoFilePath = videoFile.path
        var imagesList = ArrayList<Bitmap>()
        // Each captured frame is repeated to match the video frame rate
        var dupLicate = (fps * timePeriod / 1000)
        Loggers.e("WEBGAME", "Duplicate :" + dupLicate)
        // e.g. 24 × 200 / 1000 = 4 copies, while 24 × 450 / 1000 = 10 is capped at 5. A period
        // under 42 ms would give 0 and is raised to 1.
        if (dupLicate < 1) {
            dupLicate = 1
        } else if (dupLicate > 5) {
            dupLicate = 5
        }
        // The snapshot is taken under the lock, so neither the timer thread nor a later clear
        // changes the list while it is processed.
        val frames = synchronized(bitmapArr) { ArrayList(bitmapArr) }
        val bitmapArrSize = frames.size
        if (bitmapArrSize > 0) {
            for (i in 0 until bitmapArrSize) {
                var bm: Bitmap? = frames[i]
                if (bm != null) {
                    bm = scaleToFitWidth(
                        bm,
                        widthBm
                    )
                    if (bm != null) {
                        // The last scaled frame's height becomes the video height, e.g. 1080 ×
                        // 1920 scaled to 480 wide gives 853.
                        heightBm = bm.height
                        Loggers.e(
                            "WEBGAME",
                            bm.width.toString() + "/" + bm.height.toString())
                        if (dupLicate > 0) {
                            var jld = 0
                            while (jld < dupLicate) {
                                imagesList.add(bm)
                                jld++
                            }
                        }
                        // The source is recycled only when scaling produced a new bitmap, because
                        // createScaledBitmap can hand back the same object when the size already
                        // matches.
                        if (bm !== frames[i]) {
                            frames[i].recycle()
                        }
                    }
                }
            }
        }
        // The tail is the last frame twice, two white frames, then the last frame twice, so the
        // video ends with a brief white flash. The white frame takes heightBm before the even
        // adjustment.
        val bm = Bitmap.createBitmap(widthBm, heightBm, Bitmap.Config.ARGB_8888)
        bm.eraseColor(Color.WHITE)
        val bmLast = imagesList[imagesList.size - 1]
        imagesList.add(bmLast)
        imagesList.add(bmLast)
        imagesList.add(bm)
        imagesList.add(bm)
        imagesList.add(bmLast)
        imagesList.add(bmLast)
        // A short list is doubled once, so the round plays twice. For example, 16 frames × 1 + 6 =
        // 22 becomes 44, and 16 × 4 + 6 = 70 becomes 140.
        if (imagesList.size < 75) {
            imagesList.addAll(imagesList)
        }
        // The encoder needs even dimensions
        if (widthBm % 2 != 0) {
            widthBm -= 1
        }
        if (heightBm % 2 != 0) {
            heightBm -= 1
        }
        // The output file, the even width and height, the H.264 (AVC) MIME type and fps go to the
        // muxer.
        val config = MuxerConfig(
            videoFile,
            widthBm,
            heightBm,
            MediaFormat.MIMETYPE_VIDEO_AVC,
            1,
            fps.toFloat(),
            2000000
        )
        val muxer = Muxer(requireActivity(), config)
        muxer.setOnMuxingCompletedListener(object : MuxingCompletionListener {
            // Success uploads the video through uploadImage(false), which still needs
            // imageFilePath set; errors are only logged.
            override fun onVideoSuccessful(videoFile: File) {
                Log.e("WEBGAME", "Video muxed - file path: " + videoFile.absolutePath)
                uploadImage(false)
            }

            override fun onVideoError(t: Throwable) {
                Log.e("WEBGAME", "There was an error muxing the video")
            }
        })
        // Muxing runs on its own thread so this method returns at once; imagesList is not touched
        // here afterwards.
        Thread {
            muxer.mux(imagesList)
        }.start()
        Loggers.e("WEBGAME", "finish")
    }


    /**
     * cancel stops future ticks, and purge drops the cancelled tasks from the timer's queue.
     */
    private fun stopTimerGetBitmap() {
        timerRecord?.cancel()
        timerRecord?.purge()
    }

    /**
     * Returns null for a null view or one with zero width or height. drawToBitmap throws for a
     * view that is not laid out, and that is caught and turned into null.
     */
    internal fun getBitmap(v: View?): Bitmap? {
        if (v?.getWidth() ?: 0 <= 0 || v?.getHeight() ?: 0 <= 0) {
            return null
        }
        var b: Bitmap? = null
        try {
            b = v?.drawToBitmap()
        } catch (e: Exception) {
            b = null
        }
        return b
    }

    /**
     * Keeps the aspect ratio: 1080 × 1920 scaled to width 480 gives factor 0.444 and height 853.
     * It returns null if createScaledBitmap throws, for example on a zero target height.
     */
    fun scaleToFitWidth(b: Bitmap, width: Int): Bitmap? {
        val factor = width / b.width.toFloat()
        try {
            return Bitmap.createScaledBitmap(b, width, (b.height * factor).toInt(), true)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same scaling keyed on height, without the try, so any error reaches the caller.
     */
    fun scaleToFitHeight(b: Bitmap, height: Int): Bitmap {
        val factor = height / b.height.toFloat()
        return Bitmap.createScaledBitmap(b, (b.width * factor).toInt(), height, true)
    }

    /**
     * Endpoint names are passed through ConstantTT.validApiGameTT. uploadScreenUser appends the
     * game name to the rank endpoint, as in "api/minigame/rank/" + "FLAPPY BIRD".
     */
    val API_UPLOAD_IMAGE = "Upload_Score?"
    val API_UPLOAD_VIDEO = "Upload_Video_Score?"
    val API_CHECK_TOP_SCORE = "api/minigame/rank/"
}
