/*
 * Hosts a forum page in a WebView with an address bar, back button, pull-to-refresh,
 * camera-or-file upload and web permission handling. Setup is lazy: a caller runs checkRefresh,
 * which waits for the view and then runs init once, building the UI, reading the arguments,
 * configuring the WebView and loading the start URL after a short delay. The start URL comes from
 * the user held by the application's data manager, or the default address when there is none. On
 * resume, a static flag makes checkUrlForum compare that user's forum URL with the loaded one and
 * reload with cleared cookies on a change. File uploads run from the chrome client's chooser
 * callback through permission checks and an external chooser to onActivityResult, which hands the
 * picked or captured Uri back to the page.
 */
package vn.galnodex.istudiocafe.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnCreateViewListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.GeneralUtils

/**
 * Every view lookup goes through the fragment's view, so methods that use !! on it must run only
 * while the view exists; checkRefresh is the entry that guarantees this for setup.
 */
class WebviewFragment : Fragment() {

    val URL_DEFAUL = "https://forum.example"
    /**
     * Last forum address to reload; pull-to-refresh and loadReset read it, and link navigation
     * inside the page overwrites it.
     */
    var urlForum: String? = URL_DEFAUL
    /**
     * Forum URL of the user the page was last loaded for; checkUrlForum compares the current
     * user's URL against it to spot an account switch.
     */
    var urlLogin: String? = null
    /**
     * True while the page shows a user's forum URL rather than the default address.
     */
    var isLogin = false
    var savedInstanceState: Bundle? = null
    var isViewCreated: Boolean = false
    /**
     * Set once initWebView has run; checkUrlForum does nothing before then, so a resume before
     * setup cannot load a page.
     */
    var isInit = false

    /**
     * Despite the name, this is the once-only guard for init; it is never reset in the shown code,
     * so setup runs a single time per fragment instance.
     */
    var isTabSelected = false
    var itemUser: ItemUser? = null
    var myHttpRequest: MyHttpRequest? = null
    var isLoading = false
    var isOnscreen = false
    var onShowListener: OnShowListener? = null
    var onCreateViewListener: OnCreateViewListener? = null
    /**
     * Pending page callback for the open file chooser; it is answered exactly once, either in
     * onActivityResult, on a failed launch, or with null when a new chooser replaces it.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    var myFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Content Uri prepared for camera or recorder output, used as the result when the capture app
     * returns no data of its own.
     */
    private var tatsakTakeCameraPhotoUri: Uri? = null
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var REQUEST_SELECT_FILE = 3001
    private var REQUEST_PERMISSION_CAMERA_CODE = 2001
    private var REQUEST_PERMISSION_AUDIO_CODE = 2002
    /**
     * Media kinds for checkPermission and createMediaCameraUri; any other accept type uses 0,
     * which falls to the generic branches.
     */
    private var TYPE_IMAGE = 1
    private var TYPE_VIDEO = 2
    private var TYPE_AUDIO = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_webview_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        onShowListener?.onViewCreated()
        onCreateViewListener?.onCreated()
    }

    /**
     * Retries every 1000 ms on the main thread until onViewCreated has set isViewCreated, so
     * callers may invoke this before the view exists.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 1000)
            return
        }
        init()
    }

    /**
     * Order matters: initData configures the WebView and schedules the first load, and initControl
     * then wires controls that assume that WebView is ready.
     */
    fun init() {
        if (isTabSelected)
            return
        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    private fun initControl() {

        // Each !! here throws if the view is gone, so this may only run from init after the view
        // is created.
        view?.findViewById<ImageView>(R.id.buttonGo)!!.setOnClickListener { loadUrl() }
        view?.findViewById<ImageView>(R.id.buttonBack)!!.setOnClickListener {
            if (view?.findViewById<WebView>(R.id.webView)!!.canGoBack()) {
                view?.findViewById<WebView>(R.id.webView)?.goBack()
            }
        }
        // The action id 0 covers both IME_ACTION_UNSPECIFIED and a hardware Enter key, whose
        // IME_NULL has the same value.
        view?.findViewById<EditText>(R.id.editSearch)!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                (activity as? BaseActivity)?.hideKeyboard(view?.findViewById(R.id.editSearch))
                loadUrl()
                return@setOnEditorActionListener true
            } else
                false
        }

        // The spinner is stopped at once because the WebView's own progress bar shows the reload;
        // refresh always returns to urlForum, not to the address typed in the bar.
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.setOnRefreshListener {
            view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.setRefreshing(false)
            loadUrl(urlForum!!)
        }
        // Pull-to-refresh is only enabled while the page is scrolled to the top
        scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            if (view?.findViewById<WebView>(R.id.webView) == null)
                return@OnScrollChangedListener
            val scrollY: Int = view?.findViewById<WebView>(R.id.webView)!!.scrollY
            view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.isEnabled = scrollY == 0

        }
        // Scroll changes are observed through the refresh layout's tree observer, which also
        // reports the WebView's own scrolling.
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)?.viewTreeObserver?.addOnScrollChangedListener(scrollChangedListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the user object is saved; the page address and login state are rebuilt from the
        // data manager when setup runs again.
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    private fun loadUrl() {
        val url = view?.findViewById<EditText>(R.id.editSearch)!!.text.toString()
        loadUrl(url.trim())
    }

    /**
     * An empty string is ignored; anything not starting with "http" becomes a search query, so
     * "hello world" loads the search URL with q=hello%20world and that full URL is written back
     * into the bar.
     */
    private fun loadUrl(url: String) {
        if (url.isEmpty())
            return
        var url1 = url
        if (!url.startsWith("http")) {
            url1 = "https://www.google.com/search?q=" + Uri.encode(url)
        }
        Loggers.e("WEBVIEW_URL", url1)
        view?.findViewById<EditText>(R.id.editSearch)?.setText(url1)
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(url1)
        view?.findViewById<WebView>(R.id.webView)?.requestFocus(View.FOCUS_UP)
    }


    /**
     * The search bar starts hidden; initControl still wires it, and the pages loaded later keep
     * writing their URL into it.
     */
    fun initUI() {
        view?.findViewById<ConstraintLayout>(R.id.layoutSearch)?.visibility = View.GONE
    }

    fun initData() {
        // Without arguments this returns before initWebView, leaving the WebView unconfigured, no
        // page loaded and isInit false.
        val bundle = arguments ?: return
        if (bundle.getBoolean("IS_SHOW_TOP_SPACE", false)) {
            if (activity is MainActivity) {
                val mainActivity: MainActivity = activity as MainActivity

                // The status bar height pads the root only when the host is MainActivity and the
                // IS_SHOW_TOP_SPACE argument is true.
                val topSpacePadding = mainActivity.getStatusBarHeight()
                Loggers.e("TabNewsFrg", "topSpacePadding = " + topSpacePadding)
                (view?.findViewById<RelativeLayout>(R.id.layoutFragmentRoot))!!.setPadding(0, topSpacePadding, 0, 0)
            }
        }
        initWebView()
    }

    private fun initWebView() {
        // Cache and history are wiped so the first page starts without entries from an earlier
        // session.
        view?.findViewById<WebView>(R.id.webView)?.clearCache(true)
        view?.findViewById<WebView>(R.id.webView)?.clearHistory()

        //web view setting

        val mWebSettings: WebSettings = view?.findViewById<WebView>(R.id.webView)!!.settings
        mWebSettings.let {
            it.setSupportZoom(false)
            it.builtInZoomControls = false
            it.setAppCacheEnabled(true)
            it.javaScriptEnabled = true
            it.domStorageEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.setSupportMultipleWindows(false)
            it.setAllowFileAccess(true);
            it.loadsImagesAutomatically = true;
            it.setMediaPlaybackRequiresUserGesture(false);
            it.setAllowFileAccess(true);
        }
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(view?.findViewById<WebView>(R.id.webView), true)

        //end web view setting
        view?.findViewById<WebView>(R.id.webView)!!.webViewClient = object : WebViewClient() {
            // Here the parameter named view is the WebView, so the fragment's view is reached
            // through this@WebviewFragment; the tapped link becomes urlForum so that a
            // pull-to-refresh reloads it.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                if (request != null) {
                    Loggers.e("WEBVIEW_URL_OverrideUrlLoading", "" + request.url.toString())
                    urlForum = request.url.toString()
                    activity?.runOnUiThread {
                        this@WebviewFragment.view?.findViewById<EditText>(R.id.editSearch)?.setText(request.url.toString())
                    }
                }
                // The base implementation returns false, letting the WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                this@WebviewFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(arg0: WebView?, url: String?) {
                // This view is the fragment's view, since the parameter is named arg0; the bar
                // gets the final URL, or an empty string when it is null.
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                view?.findViewById<EditText>(R.id.editSearch)?.setText(url ?: "")
                super.onPageFinished(arg0, url)

            }
        }

        view?.findViewById<WebView>(R.id.webView)!!.webChromeClient = MyWebChromeClient()

        // The first load is deferred by 100 ms and reads the user at that moment; a user with a
        // non-empty forum URL selects that URL and marks the page as logged in, otherwise the
        // default address loads.
        Handler(Looper.getMainLooper()).postDelayed({
            itemUser = MyApplication.getInstance().dataManager.itemUser
            if (itemUser != null && itemUser?.urlForum?.isNotEmpty() == true) {
                urlForum = itemUser!!.urlForum!!
                urlLogin = itemUser!!.urlForum
                isLogin = true
            } else {
                urlForum = URL_DEFAUL
                isLogin = false
            }

            loadUrl(urlForum!!)
        }, 100)
        // Set right away, before the delayed load runs, so a checkUrlForum in that gap may already
        // act on the WebView.
        isInit = true
    }

    /**
     * Returns true when a back step was taken inside the page, false when the WebView has no
     * history left.
     */
    fun backUrl(): Boolean {
        if (view?.findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            view?.findViewById<WebView>(R.id.webView)?.goBack()
            return true
        }
        return false
    }

    /**
     * Builds a single fixed header pair; no call to it appears in the shown code.
     */
    private fun getCustomHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["YOURHEADER"] = "VALUE"
        return headers
    }

    override fun onResume() {
        super.onResume()
        onShowListener?.onResume()
        isOnscreen = true
        // The flag is static and consumed here, so only the first resumed instance after it is set
        // re-checks the user.
        if (isCheckUserChange) {
            isCheckUserChange = false
            checkUrlForum()
        }

    }

    override fun onPause() {
        super.onPause()
        onShowListener?.onPause()
        isOnscreen = false
    }

    override fun onStop() {
        super.onStop()
        onShowListener?.onStop()

    }

    override fun onDestroyView() {
        // The view has already left the window here, so the listener is removed from the
        // window's observer, which took it over when the view was attached.
        scrollChangedListener?.let {
            activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(it)
        }
        scrollChangedListener = null
        // Destroying the WebView here stops its page work; the WebView cannot be used afterwards,
        // so nothing may load into it after this point.
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }

    /**
     * Decides whether the signed-in user changed since the last load and reloads with cleared
     * cookies if so. No user while logged in resets to the default address; a user without a forum
     * URL changes nothing; a first URL, or one different from urlLogin, becomes the new page. For
     * example, with urlLogin "A" and a user URL "B", both fields become "B" and loadReset runs; a
     * user URL equal to "A" leaves the page alone.
     */
    fun checkUrlForum() {
        if (!isInit)
            return
        itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser == null) {
            if (isLogin) {
                urlForum = URL_DEFAUL
                isLogin = false
                loadReset()
            }
            return
        }
        if (itemUser?.urlForum == null || itemUser?.urlForum?.isEmpty() == true) {
            return
        }
        if (!isLogin) {
            urlForum = itemUser?.urlForum!!
            urlLogin = itemUser?.urlForum!!
            isLogin = true
            loadReset()
            return
        } else {
            if (itemUser?.urlForum != urlLogin) {
                urlForum = itemUser?.urlForum!!
                urlLogin = itemUser?.urlForum!!
                loadReset()
                return
            }

        }
    }

    /**
     * Clearing cookies as well as cache and history drops the previous account's session before
     * the new forum URL loads; the !! calls need the view to exist.
     */
    private fun loadReset() {
        view?.findViewById<WebView>(R.id.webView)!!.clearCache(true)
        view?.findViewById<WebView>(R.id.webView)!!.clearHistory()
        clearCookies(context)
        loadUrl(urlForum!!)
    }

    /**
     * Inner class, so it reads the fragment's context and stores the pending callback in the
     * fragment's uploadMessage.
     */
    inner class MyWebChromeClient : WebChromeClient() {

        override fun onPermissionRequest(request: PermissionRequest?) {

            if (request == null)
                return
            // Without an attached context the request goes to the base handling instead of asking
            // the user.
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

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // With null params the call returns true but never answers or stores the callback.
            if (fileChooserParams == null)
                return true

            // Accept types are tried in order and the first one that yields an intent wins; if the
            // list is empty, the WebView's own createIntent result is used as is.
            val acceptTypes: Array<String> = fileChooserParams.acceptTypes
            var intentView =
                fileChooserParams.createIntent()
            for (accept in acceptTypes) {
                intentView = checkIntentView(accept)
                if (intentView != null)
                    break
            }
            // Null here means every accept type failed its permission check, and a permission
            // request is already on screen.
            if (intentView == null) {
                return false
            }
            // A callback still pending from an earlier chooser is answered with null before the
            // new one replaces it.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback

            return try {
                startActivityForResult(intentView, REQUEST_SELECT_FILE)

                true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                uploadMessage = null
                (requireActivity() as? BaseActivity)?.showToast(R.string.msg_not_found_task)
                false
            }
        }


    }

    fun checkIntentView(acceptType: String): Intent? {
        var intentView: Intent? = null
        //valid permission
        if (!checkPermission(
                when {
                    acceptType.contains("image") -> {
                        TYPE_IMAGE
                    }
                    acceptType.contains("video") -> {
                        TYPE_VIDEO
                    }
                    acceptType.contains("audio") -> {
                        TYPE_AUDIO
                    }
                    else -> {
                        0
                    }

                }
            )
        ) {
            return null
        }
        when {
            acceptType.contains("image") -> {
                val mediaOpenCameraIntent: Intent =
                    Intent(Intent.ACTION_GET_CONTENT)
                mediaOpenCameraIntent.addCategory(Intent.CATEGORY_OPENABLE)
                mediaOpenCameraIntent.setType("image/*")
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                tatsakTakeCameraPhotoUri = createMediaCameraUri(TYPE_IMAGE)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tatsakTakeCameraPhotoUri)
                val pickOpenGallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                val finalArrayIntent = arrayOf(takePictureIntent, pickOpenGallery)
                intentView = Intent(Intent.ACTION_CHOOSER)
                intentView.putExtra(Intent.EXTRA_INTENT, mediaOpenCameraIntent)
                intentView.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
                intentView.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalArrayIntent)
            }
            acceptType.contains("video") -> {
                val mediaOpenCameraIntent: Intent =
                    Intent(Intent.ACTION_GET_CONTENT)
                mediaOpenCameraIntent.addCategory(Intent.CATEGORY_OPENABLE)
                mediaOpenCameraIntent.setType("video/*")
                val takeVideoCameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                tatsakTakeCameraPhotoUri = createMediaCameraUri(TYPE_VIDEO)
                takeVideoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tatsakTakeCameraPhotoUri)
                val pickOpenGallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                val finalArrayIntent = arrayOf(takeVideoCameraIntent, pickOpenGallery)
                intentView = Intent(Intent.ACTION_CHOOSER)
                intentView.putExtra(Intent.EXTRA_INTENT, mediaOpenCameraIntent)
                intentView.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
                intentView.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalArrayIntent)
            }
            acceptType.contains("audio") -> {
                val mediaOpenCameraIntent: Intent =
                    Intent(Intent.ACTION_GET_CONTENT)
                mediaOpenCameraIntent.addCategory(Intent.CATEGORY_OPENABLE)
                mediaOpenCameraIntent.type = "audio/*"

                val takeAudioCameraIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                tatsakTakeCameraPhotoUri = createMediaCameraUri(TYPE_AUDIO)
                takeAudioCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tatsakTakeCameraPhotoUri)

                val pickOpenGallery = Intent()
                pickOpenGallery.type = "audio/*"
                pickOpenGallery.action = Intent.ACTION_GET_CONTENT

                val finalArrayIntent = arrayOf(takeAudioCameraIntent, pickOpenGallery)
                intentView = Intent(Intent.ACTION_CHOOSER)
                intentView.putExtra(Intent.EXTRA_INTENT, mediaOpenCameraIntent)
                intentView.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
                intentView.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalArrayIntent)
            }
            else -> {
                val mediaOpenCameraIntent: Intent =
                    Intent(Intent.ACTION_GET_CONTENT)
                mediaOpenCameraIntent.addCategory(Intent.CATEGORY_OPENABLE)
                mediaOpenCameraIntent.setType("*/*")

                intentView = Intent(Intent.ACTION_CHOOSER)
                intentView.putExtra(Intent.EXTRA_INTENT, mediaOpenCameraIntent)
                intentView.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
            }
        }

        return intentView
    }

    private fun createMediaCameraUri(mediaType: Int): Uri? {
        // Build a timestamped file name for the captured media

        val timeStamp = "_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        // The time stamp already starts with an underscore, so names look like
        // "Img__yyyyMMdd_HHmmss.jpg"; two captures of the same kind in one second get the same
        // name.
        val mediaName = if (mediaType == TYPE_IMAGE) {
            "Img_$timeStamp.jpg"
        } else if (mediaType == TYPE_VIDEO) {
            "Video_$timeStamp.mp4"
        } else if (mediaType == TYPE_AUDIO) {
            "Audio_$timeStamp.m4a"
        } else {
            "Noname_$timeStamp"
        }
        // The file sits in the app's cache directory, and the authority packageName + ".provider"
        // must match a FileProvider declared for the app, or getUriForFile throws.
        val file = File(requireContext().cacheDir, mediaName)
        return FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", file)
    }

    /**
     * Returns true when the needed permissions are granted; otherwise it starts a request and
     * returns false, leaving any retry to the user. Image and video need storage and camera, audio
     * needs microphone, and any other kind checks storage only while requesting both storage and
     * camera.
     */
    private fun checkPermission(mediaType: Int): Boolean {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        )
        if (mediaType == TYPE_IMAGE || mediaType == TYPE_VIDEO) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    permissions[0]
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    permissions[1]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(permissions, REQUEST_PERMISSION_CAMERA_CODE)
                return false
            }
            return true
        } else if (mediaType == TYPE_AUDIO) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_PERMISSION_AUDIO_CODE)
                return false
            }
            return true
        } else {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    permissions[0]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(permissions, REQUEST_PERMISSION_CAMERA_CODE)
                return false
            }
            return true
        }
    }

    /**
     * Only a toast is shown on refusal; nothing here reopens the chooser, so the page's file input
     * has to be used again after granting.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (!checkGrantPermission(grantResults, permissions)) {
                (activity as? BaseActivity)?.showToast(R.string.msg_require_accept_permission)
            }
        } else if (requestCode == REQUEST_PERMISSION_AUDIO_CODE) {
            if (!checkGrantPermission(grantResults, permissions)) {
                (activity as? BaseActivity)?.showToast(R.string.msg_require_accept_permission)
            }
        }
    }

    /**
     * Any single denial makes the result false; an empty result array counts as granted.
     */
    private fun checkGrantPermission(grantResults: IntArray, permissions: Array<out String>): Boolean {
        for (i in grantResults.indices) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Android 5.1 and later remove all cookies asynchronously with no callback, then flush the
     * store; older versions go through CookieSyncManager and do nothing when context is null.
     */
    fun clearCookies(context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else if (context != null) {
            val cookieSyncManager: CookieSyncManager = CookieSyncManager.createInstance(context)
            cookieSyncManager.startSync()
            val cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncManager.stopSync()
            cookieSyncManager.sync()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes pass through untouched; a missing callback means there
        // is nothing to answer.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) return
            var intentData = data
            intentData = intentData ?: Intent()
            // Camera and recorder apps may return no data when they write to EXTRA_OUTPUT, so the
            // prepared Uri stands in; a picked file keeps its own data Uri.
            if (null != tatsakTakeCameraPhotoUri) {
                if (intentData.data == null) {
                    intentData.data = tatsakTakeCameraPhotoUri
                }
            }
            // parseResult yields null for a result other than RESULT_OK, which tells the page the
            // selection was cancelled.
            uploadMessage!!.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    intentData
                )
            )
            // Both fields are cleared so the next chooser starts with no pending callback and no
            // stale capture Uri.
            uploadMessage = null
            tatsakTakeCameraPhotoUri = null
        }
    }


    companion object {
        /**
         * Shared by all instances; onResume reads and resets it before running checkUrlForum.
         */
        var isCheckUserChange = false
    }
}
