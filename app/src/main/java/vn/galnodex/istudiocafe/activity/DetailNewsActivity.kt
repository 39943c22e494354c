/*
 * Shows the full detail of one news item in a swipe-to-dismiss screen, with the item's body
 * rendered in a WebView. onCreate sets up the swipe edge and status bar. initData then takes the
 * item from saved state or intent extras, configures the WebView and calls getData. getData sends
 * the item id (plus an access token when a user is stored), and a successful response goes through
 * handleData, which parses the JSON, replaces itemObj and calls setData to fill the header views
 * and load either a page URL or inline HTML. isLoading keeps requests from overlapping, and finish
 * cancels the request, blanks the WebView and hands the current text zoom to
 * SharedPreferencesManager.
 */
package vn.galnodex.istudiocafe.activity

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import kotlinx.android.synthetic.main.activity_detail_news_tt.*

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.swipebacklayout.app.SwipeBackActivity
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.MyChromeClient
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class DetailNewsActivity : SwipeBackActivity() {
    var myHttpRequest: MyHttpRequest? = null
    var itemObj: ItemNews? = null
    /**
     * True while a detail request is in flight. It is cleared on the offline path, on failure and
     * after handleData returns, so the retry button in the error dialog can start a new request.
     */
    var isLoading = false

    val limit = 10
    var adapter: NewsAdapter? = null
    /**
     * Passed by reference to NewsAdapter in setRelatesData, so later changes to this list show up
     * after notifyDataSetChanged.
     */
    var itemList: ArrayList<ItemNews> = ArrayList()
    /**
     * Kept so setData can reattach it after stopLoadWebview has swapped in a plain WebViewClient
     * that does not drive progressBarWebview.
     */
    private var webClient: WebViewClient? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "data" key that initData reads, so a recreated activity gets back
        // whichever item was last shown, including a parsed or related one.
        outState.putParcelable("data", itemObj)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_news_tt)
        initSwipeBack()
        initUI()
        // initData must run after setContentView and before initControl, because it reaches
        // webView and may finish the activity when no item is passed.
        initData(savedInstanceState)
        initControl()
    }

    fun initSwipeBack() {
        swipeBackLayout.setEdgeTrackingEnabled(1)
        // The swipe edge is one ninth of the screen width, e.g. 1080 px gives a 120 px edge.
        swipeBackLayout.setEdgeSize(ScreenSize(this).width / 9)
    }


    fun initUI() {
        setFullStatusTransparent(findViewById(R.id.layout_actionbar))
        setDefaultBackgroundColorImage()
    }

    fun initData(savedInstanceState: Bundle?) {
        // Saved state wins over the launch intent, so after recreation the item saved in
        // onSaveInstanceState is used rather than the one first passed in.
        val extras = savedInstanceState ?: intent.extras
        itemObj = extras?.getParcelable("data")
        // Without an item there is no id to request, so the screen closes at once. The overridden
        // finish still runs its WebView cleanup.
        if (itemObj == null) {
            finish()
            return
        }

        textActionbarTitle.text = getString(R.string.back)

        initWebSetting()

        getData()
    }

    fun showErrorNetwork(message: String) {
        // Posted to the UI thread because it is also called from request callbacks and handleData.
        // The left button closes the screen and the right one retries getData.
        runOnUiThread {
            showDialog(
                false,
                R.string.notification,
                message,
                R.string.close,
                R.string.try_again,
                object : OnDialogButtonListener {
                    override fun onLeftButtonClick() {
                        finish()
                    }

                    override fun onRightButtonClick() {
                        getData()
                    }
                })
        }
    }

    //Get data from server
    fun getData() {
        // Drops a second call while one is pending, e.g. a double tap on retry.
        if (isLoading)
            return
        isLoading = true

        if (!MyApplication.getInstance().isNetworkConnect) {
            // Cleared before the dialog appears, otherwise the retry button would hit the guard
            // above and do nothing.
            isLoading = false
            val message: String = getString(R.string.msg_network_error)
            showErrorNetwork(message)
            return
        }

        // One request object is reused, and any earlier request is cancelled before a new one is
        // sent, so only the latest response reaches handleData.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(this)
        } else {
            myHttpRequest!!.cancel()
        }

        val params = RequestParams()
        // Safe to unwrap, because initData finishes the activity when itemObj is null and later
        // reassignments only come from non-null parsed or clicked items.
        params.put("id", itemObj!!.id.toString())

        val itemUser = MyApplication.getInstance().dataManager.itemUser
        if (itemUser != null) {
            params.put("access_token", itemUser.accessToken.toString())
        }

        ServiceUtilTT.validAPI("v1/message/view")
        val URL: String = ServiceUtilTT.validAPITT(this, "v2/news/detail?")

        myHttpRequest!!.request(false, URL, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // A response can arrive after the user has left, so views are not touched then.
                if (isFinishing || isDestroyed) return

                isLoading = false
                val message: String = getString(R.string.msg_network_error)
                showErrorNetwork(message)
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isFinishing || isDestroyed)
                    return

                // The progress bar is hidden even when handleData has shown an error dialog, so
                // the spinner never stays behind the dialog.
                handleData(responseString)

                runOnUiThread {
                    progressBar.visibility = View.GONE
                }

                isLoading = false
            }
        })
    }

    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            val message: String = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }

        // The body is trimmed before parsing, so stray whitespace around the JSON does not make it
        // unreadable.
        val responseString = responseStr.trim()
        val rootObject = JsonParser.getJsonObject(responseString)
        if (rootObject == null) {
            val message: String = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }
        val status = JsonParser.getInt(rootObject, "status")
        // The HTTP call can succeed while the body reports failure. Any status other than 200, or
        // a missing status, shows the server's "msg" with a plain dialog that has no retry.
        if (status == null || status != 200) {
            val msg: String? = JsonParser.getString(rootObject, "msg")
            runOnUiThread { showDialog(msg) }
            return
        }


        val resultObject = JsonParser.getJsonObject(rootObject, "result")
        val parsedItem = JsonParser.parseItemNews(this, resultObject, null)
        if (parsedItem == null) {
            val message: String = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }
        // The parsed detail replaces the passed-in item, so share, save state and setData all use
        // the fuller server copy.
        itemObj = parsedItem

        setData()

    }

    fun setData() {
        runOnUiThread {
            textTitle.text = itemObj!!.name
            // An empty or null category hides the label instead of leaving a blank gap.
            if (itemObj!!.categoryName.isNullOrEmpty()) {
                textCategoryName.visibility = View.GONE
            } else {
                textCategoryName.text = itemObj!!.categoryName
                textCategoryName.visibility = View.VISIBLE
            }
            textTime.text = itemObj!!.timeAgo
            textView.text = itemObj!!.view
            textComment.text = itemObj!!.comment

            layoutContent.visibility = View.VISIBLE

            val URL: String = if (itemObj!!.webview == null) {
                "about:blank"
            } else {
                itemObj!!.webview!!
            }

            // Reattached on every load because stopLoadWebview replaces the client. Without this,
            // the page progress bar would stop toggling after a reload.
            webClient?.let { webView.webViewClient = it }
            // With no page URL, the item's info HTML is loaded with a viewport meta and inline
            // CSS, so images shrink to the screen width and text is justified. If info is also
            // null, nothing is loaded.
            if (itemObj!!.webview == null) {
                if (itemObj!!.info != null) {
                    webView.loadDataWithBaseURL(
                        null,
                        "<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>" +
                                "<style>" +
                                "img{max-width:100%} " +
                                "body{text-align:justify; padding: 0px; margin: 0px;font-family: Arial; font-size: 100%;}" +
                                "</style></header>" + itemObj!!.info!!,
                        "text/html", "UTF-8", null
                    )
                }
            } else {
                webView.loadUrl(URL)
            }

            webView.requestFocus(View.FOCUS_UP)
        }
    }

    fun setRelatesData() {
        // The list view is built only once; later calls just refresh the shared itemList.
        if (adapter != null) {
            runOnUiThread { adapter?.notifyDataSetChanged() }
            return
        }

        val space = resources.getDimensionPixelSize(R.dimen.space_item)
        // A one-column staggered grid, so related items stack vertically with SpacesItemDecoration
        // spacing.
        val spanCount = 1
        val spaceGridLayout = SpacesItemDecoration(space, spanCount)

        val layoutManagerStart = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()


        runOnUiThread {
            adapter = NewsAdapter(this, itemList, spanCount, 1, true)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.addItemDecoration(spaceGridLayout)
            recyclerView.layoutManager = layoutManagerStart
            recyclerView.adapter = adapter

            adapter!!.onItemClickListener = object : NewsAdapter.OnItemClickListener {
                override fun onClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {
                    // The test uses the current item's type, not the clicked one. When it is
                    // "news", the clicked item replaces itemObj and this screen reloads in place;
                    // otherwise a new detail screen is opened.
                    if (itemObj?.contentType == "news") {
                        itemObj = itemObject
                        reloadDataClicked()
                    } else {
                        goDetailNewsActivity(itemObject)
                    }
                }

                override fun onShareClick(itemObject: ItemNews, position: Int) {
                    shareApp(itemObject)
                }

                override fun onCommentClick(itemObject: ItemNews, position: Int) {

                }

                override fun onLongClick(itemObject: ItemNews, position: Int, view: View) {

                }

                override fun onOrderClick(
                    itemObject: ItemNews,
                    position: Int,
                    holder: RecyclerView.ViewHolder
                ) {

                }
            }

        }
    }

    /**
     * Hides old content and stops any playing media before fetching, so the previous article is
     * not visible or audible while the new one loads.
     */
    fun reloadDataClicked() {
        layoutContent.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        stopLoadWebview()
        progressBarWebview.visibility = View.GONE

        getData()
    }

    fun initWebSetting() {
        val webSettings = webView.settings
        // Text zoom is read from preferences here, and finish passes the possibly changed value
        // back.
        webSettings!!.textZoom = SharedPreferencesManager.getDefaultWebviewFontSize(this)
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        // Cache mode is set only below Android R (API 30).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.allowFileAccess = false
        webSettings.loadsImagesAutomatically = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        CookieManager.getInstance().setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages may be loaded over HTTPS while pulling in HTTP resources; compatibility mode
            // lets the WebView decide which mixed content to allow, instead of blocking it all.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        webView.webChromeClient = MyChromeClient(this@DetailNewsActivity)

        webClient = object : WebViewClient() {

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                progressBarWebview.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBarWebview.visibility = View.GONE
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                progressBarWebview.visibility = View.GONE
                super.onReceivedError(view, request, error)
            }

        }
        webView.webViewClient = webClient!!

        // A zero colour is fully transparent, so the layout's background shows behind the page.
        webView.setBackgroundColor(0)
    }

    fun initControl() {
        buttonBack.setOnClickListener {
            finish()
        }

        textShare.setOnClickListener {
            // itemObj is non-null here, because initData closes the screen before this listener
            // can be used when no item exists.
            shareApp(itemObj!!)
        }

    }

    private fun stopLoadWebview() {
        if (webView != null) {
            // The client is swapped first so that loading about:blank does not run the custom
            // onPageStarted and flash progressBarWebview.
            webView.webViewClient = WebViewClient()
            // Pauses the first video element through JavaScript before the page is replaced with
            // about:blank, which stops any remaining page activity.
            webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].pause(); })()")
            webView.loadUrl("about:blank")
        }
    }

    /**
     * The request is cancelled first so a late response cannot touch this closing screen. Then
     * media is stopped and the zoom is saved before the activity closes.
     */
    override fun finish() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }

        stopLoadWebview()

        if (webView != null) {
            val settings = webView.settings
            SharedPreferencesManager.saveDefaultWebviewFontSize(this, settings.textZoom)
        }

        super.finish()
    }

}
