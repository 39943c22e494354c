/*
 * Shows a chat screen for one voucher. It loads the chat history over HTTP, exchanges live
 * messages over a shared WebSocket, and lets the user send text or a photo from the gallery or
 * camera. onViewCreated runs initUI, initData and initControl in that order, and initData restores
 * the voucher and user, opens the socket and then calls getData. The history result fills
 * itemList, the list the RecyclerView adapter is built from and which every later change only
 * edits in place. Text is echoed into itemList at once and sent both over the socket and to the
 * chat/add endpoint, while a photo is compressed, posted, and echoed only after the server returns
 * its image URL. A collapsible guide holds an HTML guide, a tutorial video in a child
 * PlayerFragment and a timer-driven image slider, and keyboard height changes both lift the input
 * bar and send typing-state frames over the socket.
 */
package vn.galnodex.istudiocafe.voucher

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import okhttp3.Response

import org.json.JSONObject

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.app.KeyboardHeightProvider
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.interactive.slideImage.SlideImageAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.PlayerFragment
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemInteractiveConfig
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.EncryptUtil
import vn.galnodex.istudiocafe.util.FileCompressor
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemChat
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemChatAdapter
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemConversation

class UseVoucherFragment : Fragment() {
    /**
     * Holds the bundle passed to onViewCreated so that initData can prefer restored state over the
     * fragment arguments.
     */
    var savedInstanceState: Bundle? = null
    var isViewCreated: Boolean = false
    /**
     * True while the guide area is expanded. The focus, click and text listeners collapse the
     * guide when it is set, and the slide timers only change pages while it is true.
     */
    var isShow: Boolean = false

    /**
     * The voucher whose chat is shown. Most methods read it with !!, so they rely on initData
     * having set it first.
     */
    var itemObj: ItemVoucher? = null
    /**
     * The signed-in user. It is restored from saved state or taken from the app's data manager,
     * and initData leaves the screen when it is null.
     */
    var itemUser: ItemUser? = null
    /**
     * Request handle for the history load. getData cancels the previous handle before starting
     * again, and onPreRequest replaces it with the new one.
     */
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Request handle for posts to the chat endpoint. uploadImageToServer cancels and reuses it,
     * and the loading dialog's cancel action aborts it.
     */
    var myHttpRequestChat: MyHttpRequest? = null
    /**
     * Shown while an image upload is in flight and dismissed when the post answers.
     */
    private var loadingDialog: Dialog? = null

    var adapter: ItemChatAdapter? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    var autoConnectCount: Int = 0

    var popupMenuChooseImage: PowerMenu? = null

    var fileCompressor: FileCompressor? = null
    /**
     * The camera target file between openCamera and onActivityResult, and briefly the compressed
     * gallery file. It is set back to null after each upload.
     */
    var photoFile: File? = null
    /**
     * Works with currentMessage to drop the first repeat of an identical socket frame; see
     * handleMessage.
     */
    var countDouble: Int = 0

    var playlink: String? = null

    var playerFragment: PlayerFragment? = null

    /**
     * Messages in display order. The adapter is built from this list, and the list is only changed
     * in place with clear, addAll and add, each followed by notifyDataSetChanged.
     */
    var itemList: ArrayList<ItemChat> = arrayListOf()
    internal var mSocketMangager: SocketMangager? = null
    /**
     * The last accepted raw socket text, compared with the next frame to catch an immediate
     * duplicate.
     */
    var currentMessage: String? = null


    /**
     * Of these three values, only STATUS_PROGRESSED is compared in this class: a history response
     * with that status keeps the input bar and bottom line hidden.
     */
    val STATUS_NO_PROGRESS = 0x1 // Đã xử nhận chưa xử lý
    val STATUS_PROGRESSING = 0x2
    val STATUS_PROGRESSED = 0x3 // Đã xử lý
    /**
     * True until the first history result has been applied. getData only builds the guide and
     * shows the input bar on that first pass, and setData clears the flag.
     */
    var isFirsAddLayoutChat: Boolean = true

    /**
     * Lets the adapter's first image-load callback after a new item trigger one extra scroll to
     * the bottom; the callback then clears it.
     */
    var isScroll = true

    /**
     * The full socket URL built in initSocket, with uid, fullname and access_token appended to the
     * chosen base.
     */
    private var port = ""
    private var PORT = "wss://api.service-host.example:8088/interactive?"

    /**
     * The input bar's bottom margin before any keyboard offset, captured on the first keyboard
     * event; -1 means it has not been captured yet.
     */
    var bottomMargin = -1
    /**
     * Absolute value of the last zero or negative keyboard height, which is added to later
     * positive heights.
     */
    private var addKeyboarHeight = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_use_voucher, container, false)
    }

    /**
     * The three steps must run in this order. initUI registers the keyboard listener, initData
     * needs the view to show the voucher name and open the socket, and initControl wires the
     * views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.savedInstanceState = savedInstanceState
        this.isViewCreated = true
        initUI()
        initData()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same keys that initData reads, so a recreated fragment gets the voucher
        // and user back without the arguments or the app's data manager.
        outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }


    /**
     * Lets VoucherActivity pad the action bar for a transparent status bar, loads the background
     * image, and starts listening for keyboard height changes.
     */
    fun initUI() {
        val activity = activity
        if (activity is VoucherActivity) {
            activity.setFullStatusTransparentFragment(requireView().findViewById(R.id.layoutActionbar))
        }
        MyApplication.getInstance()
            .loadDrawableImageNow(getActivity(), R.drawable.bg_main_tt, requireView().findViewById<ImageView>(R.id.imageBgMain))

        initHeightProvider()
    }

    fun initData() {
        var bundle: Bundle?

        val activity = activity

        // Restored state wins over the arguments. With no bundle, or no voucher inside it, the
        // screen stays empty and nothing is loaded.
        if (savedInstanceState != null) {
            bundle = savedInstanceState
        } else {
            bundle = arguments
            if (bundle == null)
                return
        }
        val obj = bundle!!.getParcelable<ItemVoucher>("data")
        if (obj == null)
            return
        itemObj = obj

        // A restored fragment takes its user from the saved bundle, and a fresh one takes it from
        // the app-wide data manager.
        if (savedInstanceState != null) {
            itemUser = savedInstanceState!!.getParcelable("USERNAME_TT")

        } else {
            itemUser = MyApplication.getInstance().getDataManager().itemUser
        }

        // Without a user the screen cannot chat, so VoucherActivity is asked to go back; any other
        // host is left as it is and the method stops.
        if (itemUser == null) {
            if (activity is VoucherActivity) {
                (activity as VoucherActivity).goBack(false)
            }
            return
        }

        requireView().findViewById<TextView>(R.id.textVoucherName).setText(itemObj!!.name)

        // initSocket reads itemUser to build the socket URL, so it only runs after the null check
        // above.
        initSocket()

        getData()
    }

    /**
     * Configures the guide WebView, loads the guide HTML behind a style block, then shows the
     * guide container with the toggle arrow in its hidden position.
     */
    fun initWebviewGuide(content: String?) {
        var content = content
        val webSettings = requireView().findViewById<WebView>(R.id.webViewGuide).getSettings()
        webSettings.setBuiltInZoomControls(false)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            webSettings.setAppCacheEnabled(true)
        }
        webSettings.setJavaScriptEnabled(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setSupportMultipleWindows(false)
        webSettings.setLoadsImagesAutomatically(true)
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Mixed content and third-party cookies are only set from Lollipop on, where these calls
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<WebView>(R.id.webViewGuide).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
            CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.webViewGuide), true)
        }
        requireView().findViewById<WebView>(R.id.webViewGuide).setWebViewClient(WebViewClient())
        requireView().findViewById<WebView>(R.id.webViewGuide).setBackgroundColor(Color.TRANSPARENT)

        // The style block comes before the guide's own HTML, so it removes body padding and
        // margins and sets white text, and rules of the same weight later in the guide still
        // override it.
        content = "<style>body{padding: 0px; margin: 0px; color: #ffffff;}</style>$content"

        // loadDataWithBaseURL is given a null base URL, so the HTML is loaded as data with no site
        // of its own.
        requireView().findViewById<WebView>(R.id.webViewGuide)?.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        requireView().findViewById<LinearLayout>(R.id.layoutGuide)?.visibility = View.VISIBLE
        rotateButtonToggleGuide(false)
    }

    /**
     * The page currently shown in the slide ViewPager. onPageSelected updates it, and it is reset
     * to 0 whenever a gallery is loaded.
     */
    var index = 0

    /**
     * The slide timer. onPause cancels it but keeps the reference, and restartSlideTimer treats a
     * non-null value as the sign that a gallery was started.
     */
    var timer1: Timer? = null

    /**
     * Only hides the progress bar on the UI thread. The message is checked for null but not
     * displayed here, so a null message leaves the bar as it is.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null)
            return
        if (isDetached)
            return
        activity?.runOnUiThread {
            try {
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Guards getData against overlapping loads. It is cleared when the network check fails or when
     * a response arrives.
     */
    var isLoading = false

    /**
     * Loads the chat history for the voucher's id and unique_id. On the first result it builds the
     * guide, replaces itemList with the reversed list, and refreshes the adapter; a second call
     * while one is running is ignored.
     */
    fun getData() {
        if (isLoading) {
            return
        }
        if (isDetached) {
            return
        }
        isLoading = true
        val isNetwork = MyApplication.getInstance().isNetworkConnect()
        if (!isNetwork) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))

            return
        }

        // Hides the retry text that initControl wires to call getData again.
        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE

        // Any earlier history request is cancelled before the new one starts.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }

        val params = RequestParams()
        params.put("voucherid", itemObj!!.id.toString() + "")
        params.put("unique_id", itemObj!!.uniqueId.toString() + "")
        ServiceManager.getChatList(requireActivity(), params
            , object : ServiceManager.OnChatListRequestListener {
                override fun onResponse(isSuccess: Boolean, message: String?, _itemChatList: ArrayList<ItemChat>?,
                                        _status: Int?, guide: String?) {
                    if (isDetached)
                        return
                    isLoading = false
                    if (!isSuccess) {
                        showErrorNetwork(message)
                        return
                    }
                    activity?.runOnUiThread {
                        try {
                            if (isFirsAddLayoutChat) {
                                initWebviewGuide(guide)
                                // A null status also shows the input bar; only STATUS_PROGRESSED
                                // keeps it hidden.
                                if (_status == null || _status != STATUS_PROGRESSED) {
                                    requireView().findViewById<RelativeLayout>(R.id.layoutInput).visibility = View.VISIBLE
                                    requireView().findViewById<View>(R.id.viewBottomLine).visibility = View.VISIBLE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // An empty history toggles the guide and hides the progress bar. The
                    // empty-data text goes to showErrorNetwork, which does not display it.
                    if (_itemChatList == null || _itemChatList!!.size == 0) {
                        showDialogGuide()
                        showErrorNetwork(getString(R.string.msg_empty_data))
                        return
                    }


                    // The guide opens by itself only when no message has type 0; one type 0
                    // message keeps it closed. Example: types [1, 1] open the guide, while [1, 0]
                    // do not.
                    var isShowGuide: Boolean = true
                    for (c in _itemChatList!!) {
                        val type: Int? = c.type
                        if (type != null && type == 0) {
                            isShowGuide = false
                            break
                        }
                    }

                    if (isShowGuide) {
                        showDialogGuide()
                    }
                    // The list is reversed before it replaces itemList, so the response's first
                    // item ends up last, where scrollToBottom lands.
                    _itemChatList.reverse()
                    itemList.clear()
                    itemList.addAll(_itemChatList)
                    // This update is posted after the first-pass runnable above, so the guide and
                    // input bar are set up before setData clears isFirsAddLayoutChat.
                    activity?.runOnUiThread {
                        try {
                            setData()
                            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }

                override fun onPreRequest(requestRe: MyHttpRequest) {
                    myHttpRequest = requestRe
                }
            })
    }

    /**
     * Toggles rather than opens, so if the guide is already expanded this call collapses it.
     */
    fun showDialogGuide() {
        if (isDetached) {
            return
        }
        activity?.runOnUiThread {
            toggleShowGuidle()
        }
    }


    /**
     * Marks the first load as done, then refreshes the existing adapter or builds one from
     * itemList, and scrolls to the last item 200 ms later.
     */
    fun setData() {
        if (isFirsAddLayoutChat) {
            isFirsAddLayoutChat = false
        }
        if (isDetached) {
            return
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        } else {
            initAdapter()
        }

        Handler(Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 200)
    }

    /**
     * Appends one message and refreshes the list. itemList grows even when the fragment is
     * detached; only the UI update is skipped.
     */
    fun addItemChat(item: ItemChat) {
        isScroll = true

        itemList.add(item)
        if (isDetached) {
            return
        }
        activity?.runOnUiThread {
            if (adapter != null) {
                adapter?.notifyDataSetChanged()
            } else {
                initAdapter()
            }

            Handler(Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 200)
        }
    }

    /**
     * Builds the adapter from itemList and attaches it with a vertical LinearLayoutManager. It is
     * called by setData or addItemChat, whichever first finds adapter null.
     */
    fun initAdapter() {
        isScroll = true

        adapter = ItemChatAdapter(requireContext(), itemList, false)
        adapter!!.onItemClickListener = object : ItemChatAdapter.OnItemClickListener {
            override fun onClick(item: ItemConversation, position: Int) {

            }

            // Only the first image-load callback after isScroll was set scrolls the list, 500 ms
            // later; later image loads leave the position alone.
            override fun onLoadImgFinish() {
                if (isScroll == true) {
                    isScroll = false
                    activity?.runOnUiThread {
                        Handler(Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 500)
                    }
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Sends the trimmed text from the input field. For example, "  hi  " becomes "hi", while text
     * that is only whitespace shows a toast and stays in the field, because the method returns
     * before the field is cleared.
     */
    fun sendMsg() {
        var msg = requireView().findViewById<EditText>(R.id.editMessage).text.toString()
        msg = msg.trim().toString()

        if (msg.length == 0) {
            GeneralUtils.showToast(activity, R.string.msg_comment_empty)
            return
        }
        // The field is cleared before the user check, so with no user the text is dropped without
        // being sent.
        requireView().findViewById<EditText>(R.id.editMessage).setText("")

        if (itemUser == null)
            return
        // The phone number stands in for the name when fullname is null.
        var nameMember = itemUser!!.fullname
        if (nameMember == null) {
            nameMember = itemUser!!.phone
        }

        // A local echo with type 0 and no image, added before the server has confirmed the
        // message.
        addItemChat(ItemChat("0",
            itemObj!!.id.toString() + "",
            itemObj!!.uniqueId.toString() + "",
            itemUser!!.id.toString() + "",
            nameMember,
            itemUser!!.avatar,
            itemObj!!.status.toString() + "",
            0,
            msg,
            null,
            TextUtil.getCurrentDateString()))

        // The same text goes out twice: over the socket here, and to the chat endpoint below.
        sendMessageChat(msg, "", 0)

        val params = RequestParams()
        params.put("content", msg)
        sendMsgToServer(params)
    }

    /**
     * Adds the voucher id, type 0, unique_id and ztype to the given params, or to a new set when
     * none are given. It then posts them to the chat/add path, which goes through
     * ServiceUtilTT.validAPIDGTH first.
     */
    fun sendMsgToServer(requestParams: RequestParams?) {
        var params = requestParams

        if (params == null)
            params = RequestParams()

        params.put("voucherid", itemObj!!.id.toString() + "")
        params.put("type", "0")
        params.put("unique_id", itemObj!!.uniqueId.toString() + "")
        params.put("ztype", itemObj!!.zType.toString() + "")



        ServiceManager.requestBase(requireActivity(), ServiceUtilTT.validAPIDGTH(getContext(), "v2.1/istudio/myuse/chat/add"), params
            , object : ServiceManager.OnBaseRequestListener {
            override fun onPreRequest(requestRe: MyHttpRequest) {
                myHttpRequestChat = requestRe
            }

            override fun onResponse(isSuccess: Boolean, message: String?, responseString: String?) {
                if (isDetached)
                    return
                // The response is handled on the UI thread. The loading dialog closes on both
                // success and failure, and a failure shows an error toast.
                activity?.runOnUiThread {
                    loadingDialog?.dismiss()
                    if (!isSuccess) {
                        GeneralUtils.showToast(activity, R.string.msg_process_error)
                        return@runOnUiThread
                    }

                    // The image URL is read from result.data.image in the JSON response.
                    val objResponse = JsonParserUtil.getJsonObject(responseString)
                    val result = JsonParserUtil.getJsonObject(objResponse, "result")
                    val objData = JsonParserUtil.getJsonObject(result, "data")

                    val imageUrl = JsonParserUtil.getString(objData, "image")
                    // A missing or empty image, or the bare uploads folder path with no file name
                    // after it, means a text-only post that sendMsg has already echoed. Only an
                    // image result is added to the list here and also sent over the socket.
                    if (imageUrl == null || imageUrl.length == 0 || imageUrl == "https://service-host.example/upload/istudios/chats/files/") {

                    } else {

                        val time = JsonParserUtil.getString(objData, "created_at")
                        val msg = JsonParserUtil.getString(objData, "content")

                        loadingDialog?.dismiss()

                        // This path reads itemUser with !!, so it relies on initData having set a
                        // user.
                        var nameMember = itemUser!!.fullname
                        if (nameMember == null) {
                            nameMember = itemUser!!.phone
                        }
                        addItemChat(ItemChat("0",
                            itemObj!!.id.toString() + "",
                            itemObj!!.uniqueId.toString() + "",
                            itemUser!!.id.toString() + "",
                            nameMember,
                            itemUser!!.avatar,
                            itemObj!!.status.toString() + "",
                            0,
                            msg,
                            imageUrl,
                            TextUtil.getCurrentDateString()))

                        sendMessageChat(msg, imageUrl, 0)
                    }
                }
            }
        })
    }

    /**
     * Jumps without animation to the last adapter position. view? makes it do nothing when a
     * delayed post runs after the view is gone.
     */
    fun scrollToBottom() {
        if (adapter == null) {
            return
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.layoutManager?.scrollToPosition(adapter!!.itemCount - 1)
    }


    /**
     * Builds a popup with gallery and camera items, two thirds of the screen wide (720 px on a
     * 1080 px screen). It shows the popup centred on buttonGallery, under a bold header.
     */
    fun showChooseImagePopup() {

        val menuItemList = ArrayList<PowerMenuItem>()
        menuItemList.add(PowerMenuItem(getString(R.string.select_from_gallery)))
        menuItemList.add(PowerMenuItem(getString(R.string.select_from_camera)))

        val screenSize = ScreenSize(this.activity as Context).width * 2 / 3
        val headerView = TextView(getActivity())
        headerView.textSize = 17f
        headerView.gravity = Gravity.CENTER
        headerView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_primary_dark_tt))
        var headerText = ""
        val _headerText = activity?.getString(R.string.send_image_title)
        if (_headerText != null) {
            headerText = _headerText
        }

        headerView.setText(headerText)
        headerView.setPadding(25, 15, 15, 15)
        headerView.setBackgroundColor(Color.parseColor("#f8f8f8"))

        headerView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD))

        popupMenuChooseImage = PowerMenu.Builder(requireContext())
            .addItemList(menuItemList)
            .setAnimation(MenuAnimation.SHOW_UP_CENTER)

            .setShowBackground(true)
            .setWidth(screenSize.toInt())
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.dark_text)))

            .setCircularEffect(CircularEffect.BODY)

            .setTextSize(16)
            .setTextGravity(GravityCompat.START)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text))
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))

            .setSelectedTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text))
            .setMenuColor(Color.parseColor("#f8f8f8"))
            .setSelectedMenuColor(Color.parseColor("#f8f8f8"))

            .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                // The handler gets the item title rather than the position, and matches it against
                // the same string resources used to build the items.
                override fun onItemClick(position: Int, item: PowerMenuItem?) {
                    onMenuItemChooseImageClickListener(position, item?.getTitle().toString())
                    popupMenuChooseImage!!.dismiss()
                }
            })
            .setHeaderView(headerView)
            .build()

        popupMenuChooseImage!!.showAtCenter(requireView().findViewById<View>(R.id.buttonGallery))
    }

    /**
     * On Android M and above the permission is requested first, and onRequestPermissionsResult
     * opens the picker; below M the picker opens at once. A title that matches neither string does
     * nothing.
     */
    fun onMenuItemChooseImageClickListener(position: Int, title: String) {
        if (title == getString(R.string.select_from_gallery)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constant.REQUEST_CODE_GALLERY)
            } else
                openGallery()
        } else if (title == getString(R.string.select_from_camera)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), Constant.REQUEST_CODE_CAMERA)
            } else
                openCamera()
        }
    }

    /**
     * Picks an image from shared storage. The result comes back to onActivityResult with
     * REQUEST_CODE_GALLERY.
     */
    fun openGallery() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoPickerIntent.type = "image/*"
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(photoPickerIntent, Constant.REQUEST_CODE_GALLERY)
    }

    /**
     * Creates an empty .jpg in the app's external Pictures folder, named from the current time
     * plus a random part that createTempFile adds. It returns null when that folder is not
     * available.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val externalFilesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        return File.createTempFile(
            timeStamp,  /* prefix */
            ".jpg",  /* suffix */
            externalFilesDir /* directory */
        )
    }

    /**
     * Starts the camera only when some app handles ACTION_IMAGE_CAPTURE and the target file could
     * be created; otherwise nothing happens.
     */
    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider", so it must match a
                // FileProvider declared with that authority.
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().getPackageName() + ".provider",
                    photoFile
                )
                // Kept in the field so onActivityResult knows which file the camera wrote to.
                this.photoFile = photoFile
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, Constant.REQUEST_CODE_CAMERA)
            }
        }
    }

    /**
     * Handles only the gallery and camera codes and checks each requested permission in turn. It
     * explains, opens the app settings, or opens the matching picker.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constant.REQUEST_CODE_GALLERY || requestCode == Constant.REQUEST_CODE_CAMERA) {
            for (permission in permissions) {
                // shouldShowRequestPermissionRationale is true after a plain denial, so the user
                // sees an explanation dialog and no further permission is checked.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        permission
                    )
                ) {
                    GeneralUtils.showDialog(getActivity(), getString(R.string.msg_accept_permission))
                    return
                } else {
                    // With no rationale to show, a permission that is still not granted sends the
                    // user to the app's settings page, and a granted one opens the picker. Each
                    // request asks for one permission, so only one branch runs.
                    if (ActivityCompat.checkSelfPermission(
                            requireContext(),
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        callPermissionSettings(requestCode)
                    } else {
                        when (requestCode) {
                            Constant.REQUEST_CODE_GALLERY -> openGallery()
                            Constant.REQUEST_CODE_CAMERA -> openCamera()
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens this app's system details page. The return comes back through onActivityResult with
     * the same request code.
     */
    fun callPermissionSettings(requestCode: Int) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Closes the image popup if it is showing and returns true; returns false when no popup is
     * open.
     */
    fun isPopupMenuChooseImage(): Boolean {
        if (popupMenuChooseImage != null) {
            if (popupMenuChooseImage!!.isShowing) {
                popupMenuChooseImage!!.dismiss()
                return true
            }
        }
        return false
    }


    fun initControl() {
        // Retry shows the progress bar again and reloads the history.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }

        // The keyboard is hidden first, then VoucherActivity goes back; other hosts get a plain
        // back press.
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            GeneralUtils.hideKeyboard(getActivity(), requireView().findViewById<EditText>(R.id.editMessage))
            if (activity is VoucherActivity) {
                (activity as VoucherActivity).goBack(false)
            } else {
                activity?.onBackPressed()
            }
        }
        requireView().findViewById<ImageView>(R.id.buttonToggleGuide).setOnClickListener {
            toggleShowGuidle()
        }
        requireView().findViewById<ImageView>(R.id.buttonGallery).setOnClickListener {

            showChooseImagePopup()
        }
        requireView().findViewById<ImageView>(R.id.buttonSend).setOnClickListener {

            sendMsg()
        }

        // Returning false leaves the touch event to the RecyclerView, so scrolling still works
        // while the touch also hides the keyboard.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener({ v: View, event: MotionEvent ->

            GeneralUtils.hideKeyboard(getActivity(), requireView().findViewById<EditText>(R.id.editMessage))
            false
        })

        // Gaining or losing focus collapses an expanded guide. Gaining focus also scrolls to the
        // last message after 500 ms, if an adapter exists.
        requireView().findViewById<EditText>(R.id.editMessage).setOnFocusChangeListener { v, hasFocus ->
            if (isShow) {
                toggleShowGuidle()
            }

            if (hasFocus && adapter != null) {
                Handler(Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 500)
            }
        }
        // A tap on the field waits 500 ms, then collapses an expanded guide and scrolls to the
        // last message.
        requireView().findViewById<EditText>(R.id.editMessage).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isShow) {
                    toggleShowGuidle()
                }
                scrollToBottom()
            }, 500)
        }

        // Any edit collapses an expanded guide before the text changes, including the clear done
        // in sendMsg.
        requireView().findViewById<EditText>(R.id.editMessage).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (isShow) {
                    toggleShowGuidle()
                }
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

    }

    /**
     * Cancelled and cleared by cancelReloadHistoryTimer on pause and when the view is destroyed.
     */
    var timerReloadHistory: Timer? = null

    fun startReloadHistoryTimer(immediate: Boolean = false) {
    }

    /**
     * Stops the history timer and purges its queue. The field is then set to null, since a
     * cancelled java.util.Timer cannot schedule again and a later start must create a new one.
     */
    fun cancelReloadHistoryTimer() {
        try {
            timerReloadHistory?.cancel()
            timerReloadHistory?.purge()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        timerReloadHistory = null
    }

    /**
     * Expands or collapses the guide area. Which path runs depends on whether the guide WebView is
     * still GONE or the area has been opened before.
     */
    fun toggleShowGuidle() {
        // The first path, taken while the WebView is GONE, marks the guide as shown, reveals it,
        // hides the keyboard, and starts the slider and the video player.
        if (requireView().findViewById<WebView>(R.id.webViewGuide).visibility == View.GONE) {
            isShow = true
            rotateButtonToggleGuide(true)
            requireView().findViewById<WebView>(R.id.webViewGuide).visibility = View.VISIBLE
            GeneralUtils.hideKeyboard(getActivity(), requireView().findViewById<EditText>(R.id.editMessage))
            startPlayGalery(itemObj!!.galerryTutorial)
            initPlayer()
            Handler(Looper.getMainLooper()).postDelayed({
                if (view?.findViewById<NestedScrollView>(R.id.layoutToggle) == null) {
                    return@postDelayed
                }
                // One second later, once the views have been measured, the toggle area is capped
                // at eighty percent of the height left after the action bar, the guide title and
                // the input bar. Example: a root of 2000 with input 150, action bar 200 and title
                // 100 gives (2000 - 450) * 8 / 10 = 1240, so a 1500 px area becomes 1240 px.
                val layoutParams = requireView().findViewById<NestedScrollView>(R.id.layoutToggle).layoutParams as LinearLayout.LayoutParams
                val height = requireView().findViewById<NestedScrollView>(R.id.layoutToggle).height
                val heightRoot = requireView().findViewById<RelativeLayout>(R.id.layoutRoot).height
                val heightInput = requireView().findViewById<RelativeLayout>(R.id.layoutInput).height + requireView().findViewById<RelativeLayout>(R.id.layoutActionbar).height
                layoutParams.height = Math.min(height, (heightRoot - (heightInput + requireView().findViewById<RelativeLayout>(R.id.layoutTitleGuide).height)) * 8 / 10)

                requireView().findViewById<NestedScrollView>(R.id.layoutToggle)?.layoutParams = layoutParams


            }, 1000)
            return
        }
        // The height of the expanded area is saved on the first collapse and used as the target
        // for every later expand.
        if (layoutToggleHeight == 0) {
            layoutToggleHeight = requireView().findViewById<NestedScrollView>(R.id.layoutToggle).height
        }

        // A start height of 0 means the area is collapsed, so the target is the saved height; any
        // other start height collapses the area to 0.
        val startHeight = requireView().findViewById<NestedScrollView>(R.id.layoutToggle).height
        var endHeight = 0
        if (startHeight == 0) {
            endHeight = layoutToggleHeight
        }

        isShow = endHeight > 0

        // Collapsing pauses the tutorial video, while expanding creates the player if needed and
        // hides the keyboard.
        if (!isShow) {
            playerFragment?.pause()
        } else {
            if (playerFragment == null) {
                initPlayer()
            }
            GeneralUtils.hideKeyboard(getActivity(), requireView().findViewById<EditText>(R.id.editMessage))
        }

        // Despite the variable name, this animates the height in pixels over 300 ms, writing each
        // value into the layout params; it skips frames once the view is gone.
        val alpha = ValueAnimator.ofInt(startHeight, endHeight)
        alpha.addUpdateListener {
            if (it == null)
                return@addUpdateListener
            if (view?.findViewById<NestedScrollView>(R.id.layoutToggle) == null) {
                return@addUpdateListener
            }
            val animationValue = it.animatedValue as Int
            val layoutParams = requireView().findViewById<NestedScrollView>(R.id.layoutToggle).layoutParams as LinearLayout.LayoutParams
            layoutParams.height = animationValue
            requireView().findViewById<NestedScrollView>(R.id.layoutToggle)?.layoutParams = layoutParams

        }
        alpha.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {
                // The arrow turns when the animation starts, using the isShow value set above.
                rotateButtonToggleGuide(isShow)
            }

            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {

            }

            override fun onAnimationCancel(p0: Animator?) {
            }
        })

        alpha.duration = 300L
        alpha.start()
    }

    /**
     * The expanded height of the toggle area saved on the first collapse; 0 means it has not been
     * saved yet.
     */
    var layoutToggleHeight = 0

    /**
     * Plays the show or hide rotation on the toggle arrow; view? skips it when the view is gone.
     */
    fun rotateButtonToggleGuide(_isShow: Boolean) {
        var anim: Animation? = null
        val id = if (_isShow == true) R.anim.rotate_guide_show else R.anim.rotate_guide_hide

        anim = AnimationUtils.loadAnimation(requireContext(), id)

        view?.findViewById<ImageView>(R.id.buttonToggleGuide)?.startAnimation(anim)
    }

    /**
     * Both sources end the same way: the image is compressed by FileCompressor, uploaded, and
     * photoFile is cleared. Any result other than RESULT_OK, such as a cancelled picker, is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == Constant.REQUEST_CODE_GALLERY) {
            // A missing URI, or a URI that gives no file path, ends the gallery flow without a
            // message.
            val selectedImage = data?.data ?: return
            if (fileCompressor == null) {
                fileCompressor = FileCompressor(requireContext())
            }
            val filePath = fileCompressor!!.getRealPathFromUri(requireActivity(), selectedImage)
            if (filePath == null || filePath.length == 0) {
                return
            }

            val file = fileCompressor!!.compressToFile(File(filePath))
            photoFile = file

            uploadImageToServer(photoFile.toString())
            photoFile = null

        } else if (requestCode == Constant.REQUEST_CODE_CAMERA) {
            // photoFile must still hold the file that openCamera set on this instance; when it is
            // null, nothing is uploaded.
            if (photoFile == null)
                return
            if (fileCompressor == null) {
                fileCompressor = FileCompressor(requireContext())
            }

            photoFile = fileCompressor!!.compressToFile(photoFile!!)

            uploadImageToServer(photoFile.toString())
            photoFile = null
        }
    }

    /**
     * Uploads one image with its MIME type and extension, together with the current trimmed text
     * from the input field, through sendMsgToServer. A missing file shows an error toast instead.
     */
    fun uploadImageToServer(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            GeneralUtils.showToast(getActivity(), R.string.msg_process_error)
            return
        }
        // Any earlier chat post is cancelled before this one starts.
        if (myHttpRequestChat == null) {
            myHttpRequestChat = MyHttpRequest(requireContext())
        } else {
            myHttpRequestChat!!.cancel()
        }

        // Cancelling the loading dialog aborts the post; otherwise the dialog is dismissed in the
        // response handler of sendMsgToServer.
        this.loadingDialog = GeneralUtils.showLoadingDialog(getActivity(), true, object : OnCancelListener {
            override fun onCancel(isCancel: Boolean) {
                myHttpRequestChat?.cancel()
            }
        })

        val fileName = file.name
        // The text is read here, but the input field is left as it is.
        var msg = requireView().findViewById<EditText>(R.id.editMessage).text.toString()
        msg = msg.trim().toString()

        val params = RequestParams()
        params.put("image_file", filePath)
        params.put("typedata", myHttpRequestChat!!.getMimeType(file))
        params.put("typeext", myHttpRequestChat!!.getExtension(fileName))
        params.put("content", msg)

        sendMsgToServer(params)
    }


    /**
     * Closes the socket, cancels the history timer and both requests, and releases the video
     * player before the views go away.
     */
    override fun onDestroyView() {
        stopService()
        cancelReloadHistoryTimer()
        playerFragment?.releasePlayer()
        myHttpRequest?.cancel()
        myHttpRequestChat?.cancel()

        super.onDestroyView()
    }

    /**
     * Sending type 3 marks the user as no longer typing. The slide timer is cancelled here and
     * rebuilt by onResume.
     */
    override fun onPause() {
        super.onPause()
        timer1?.cancel()
        sendMessageChat("", null, 3)
        keyboardHeightProvider?.onPause()
        cancelReloadHistoryTimer()
    }

    /**
     * startReloadHistoryTimer is only called once history is loaded, and restartSlideTimer only
     * acts if a slide timer was started before.
     */
    override fun onResume() {
        super.onResume()
        keyboardHeightProvider?.onResume()
        if (itemList.size > 0) {
            startReloadHistoryTimer(true)
        }
        restartSlideTimer()
    }

    /**
     * Rebuilds the 4-second slide timer after onPause cancelled it. A null timer1 means
     * startPlayGalery never ran, so nothing restarts; an empty gallery also stops here.
     */
    private fun restartSlideTimer() {
        val galleryLink = itemObj?.galerryTutorial ?: return
        if (timer1 == null || galleryLink.size == 0) return
        timer1 = Timer()
        timer1?.schedule(object : TimerTask() {
            override fun run() {
                if (isDetached) {
                    return
                }
                if (isShow) {
                    getActivity()?.runOnUiThread(GalleryNextPageRunnable(galleryLink, this@UseVoucherFragment))
                }
            }
        }, 4000, 4000)
    }

    /**
     * URL-encodes the value in UTF-8 after toString, so a null value becomes the text "null".
     */
    private fun encodeQuery(value: Any?): String = URLEncoder.encode(value.toString(), "UTF-8")

    /**
     * Installs this fragment as the listener on the shared SocketMangager instance, builds the
     * socket URL, and connects when the URL is not empty.
     */
    private fun initSocket() {
        mSocketMangager = SocketMangager.getInstance()
        mSocketMangager!!.listenner = object : SocketMangager.MySocketListenner {

            override fun onMessage(_text: String) {
                // Any incoming frame resets the reconnect counter.
                autoConnectCount = 0

                // Frames arrive base64-encoded, and decoded text that is null or empty is dropped.
                val text = EncryptUtil.base64Decode(_text)

                Loggers.e("Socket", "onMessage :" + text)
                if (text == null || text.length == 0) {
                    return
                }

                // handleMessage changes views, so it runs on the UI thread, and any exception it
                // throws is swallowed.
                activity?.runOnUiThread {
                    try {
                        handleMessage(text)

                    } catch (e: Exception) {
                    }
                }
            }

            override fun onConnected(response: Response) {
                Loggers.e("Socket", "onConnected")
            }

            override fun onClosed(i: Int, s: String) {
                Loggers.e("Socket", "onClosed" + s)
            }

            override fun onClosing(code: Int, reason: String) {
                Loggers.e("Socket", "onClosing" + reason)
                // 1001 is the WebSocket going-away code, and a close with it does not reconnect.
                // Any other code goes to tryConnect unless the fragment is detached.
                if (code == 1001) {
                    return
                } else {
                    if (isDetached) {
                        return
                    }
                    tryConnect()
                }
            }

            override fun onFailure(t: Throwable, response: Response?) {
                Loggers.e("Socket", "onFailure:" + t.message + " --- " + (if (response != null) response.body.toString() else ""))
                // Every failure, with or without a response, goes to tryConnect.
                tryConnect()
            }
        }
        // The shared manager's current URL is the fallback when neither source below supplies a
        // base.
        port = mSocketMangager!!.url ?: ""
        val itemInteractiveConfig: ItemInteractiveConfig? = ServiceUtilTT.itemInteractiveConfig
        val isTest = SharedPreferencesManager.isTest(getContext())
        // A test-mode chat port stored in preferences takes priority over the server config's
        // portSupport. Each base is trimmed and uid, fullname and access_token are appended
        // directly, so the base needs its own separator: a base ending in ? gives
        // ...?uid=5&fullname=...
        if (isTest && !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getPortChat(getContext()))) {
            val portChatBase = SharedPreferencesManager.getPortChat(getContext())
            port = portChatBase!!.trim() + "uid=" + itemUser!!.id + "&fullname=" + encodeQuery(itemUser!!.fullname) + "&access_token=" + encodeQuery(itemUser!!.accessToken)
        } else if (itemInteractiveConfig != null && itemInteractiveConfig.portSupport != null && itemInteractiveConfig.portSupport.length != 0) {
            val portChatBase = itemInteractiveConfig.portSupport
            port = portChatBase.trim() + "uid=" + itemUser!!.id + "&fullname=" + encodeQuery(itemUser!!.fullname) + "&access_token=" + encodeQuery(itemUser!!.accessToken)
        }
        if (port == null || port.length == 0) {
            return
        }

        mSocketMangager?.run(port)
    }

    private fun tryConnect() {
        // While autoConnectCount is zero or above, a dialog asks the user whether to reconnect
        // or leave the screen. The automatic reconnect branch below
        // runs only while the count is negative, and onMessage puts the count back to 0.
        if (autoConnectCount >= 0) {

            activity?.runOnUiThread {
                AppUtils.showDialog(getActivity(),
                    false,
                    false,
                    null,
                    "Không thể kết nối đến máy chủ. Vui lòng kiểm tra và kết nối lại!",
                    "Huỷ",
                    "Kết nối",
                    UseVoucherTryConnectDialogListener(this))
            }
        } else {
            autoConnectCount++
            mSocketMangager?.reconnect()
        }
    }

    /**
     * Filters a decoded frame down to chat messages for this voucher from other users, then
     * updates the typing row or appends the message.
     */
    private fun handleMessage(text: String) {
        val obj = JsonParserUtil.getJsonObject(text)
        Loggers.e("Socket", "onMessageData :" + JsonParserUtil.getString(obj, "data"))
        if (obj == null) {
            return
        }
        val service = JsonParserUtil.getString(obj, "service")
        // REGISTER frames, and any service other than CHAT, are ignored.
        if (service == "REGISTER") {
            return
        }
        if (service != "CHAT") {
            return
        }
        // The first exact repeat of the previous frame is dropped, while a second repeat in a row
        // is accepted and resets the count. Example: frames A, A, A give accepted, dropped,
        // accepted.
        if (currentMessage != null && currentMessage!!.equals(text, ignoreCase = false)) {
            if (countDouble == 0) {
                countDouble = countDouble + 1
                return
            }
        }
        countDouble = 0
        currentMessage = text
        // The message field is itself a JSON string holding content, image, voucherid, unique_id
        // and type, in the same shape sendMessageChat builds.
        val message_data = JsonParserUtil.getString(obj, "message")
        val item_data = JsonParserUtil.getJsonObject(message_data)
        val msg = JsonParserUtil.getString(item_data, "content")
        val imgUrl = JsonParserUtil.getString(item_data, "image")
        val itemId = JsonParserUtil.getString(item_data, "voucherid")
        val uniqueId = JsonParserUtil.getString(item_data, "unique_id")
        val from = JsonParserUtil.getJsonObject(obj, "from")
        val mUserID = JsonParserUtil.getString(from, "ID")
        val key = JsonParserUtil.getString(obj, "key")
        val cmd = JsonParserUtil.getString(obj, "cmd")

        if (key.equals("CHAT", ignoreCase = false)) {
            // Frames carrying this user's own id are skipped; the user's own messages are echoed
            // locally when sent.
            if (mUserID!!.equals(itemUser!!.id.toString() + "")) {
                return
            }

            if (cmd == null || cmd.length == 0) {
                return
            }
            // Only a frame with a non-empty cmd other than admin, and with a voucherid, goes on to
            // the voucher check and type handling.
            if (cmd == "admin") {
            } else if (itemId == null) {

            } else {
                try {
                    // Frames for another voucher id or another unique_id are dropped.
                    if (!itemId.equals(itemObj!!.id.toString() + "", ignoreCase = false)) {

                        return
                    }
                    if (uniqueId == null) {

                        return
                    }
                    if (!uniqueId.equals(itemObj!!.uniqueId.toString() + "", ignoreCase = false)) {

                        return
                    }
                } catch (e: Exception) {
                }

                // Types 3 and 0 hide the typing row and add nothing, and type 2 only reads the
                // sender name. Any other type, or no type at all, is appended as an incoming
                // message with type 1.
                val type = JsonParserUtil.getInt(item_data, "type")
                if (type != null && type == 2) {
                    val mName = JsonParserUtil.getString(from, "Fullname")
                } else if (type != null && type == 3) {
                    setIsTyping("", false)
                } else if (type != null && type == 0) {
                    setIsTyping("", false)
                } else {


                    addItemChat(ItemChat("0",
                        itemObj!!.id.toString() + "",
                        itemObj!!.uniqueId.toString() + "",
                        mUserID,
                        JsonParserUtil.getString(from, "Fullname"),
                        JsonParserUtil.getString(from, "Avatar"),
                        itemObj!!.status.toString() + "",
                        1,
                        msg,
                        imgUrl,
                        TextUtil.getCurrentDateString()))
                }
            }
        }
    }

    /**
     * Builds the chat envelope and sends it base64-encoded over the socket. The types used in this
     * class are 0 for a text or image message, 2 when the keyboard opens, and 3 when it closes or
     * the screen pauses.
     */
    private fun sendMessageChat(msg: String?, imgUrl: String?, type: Int) {
        if (mSocketMangager == null) return
        val obj = JSONObject()

        try {
            // The message body is turned into a string and stored under message, which
            // handleMessage parses a second time on the receiving side.
            val message = JSONObject()
            message.put("content", msg)
            message.put("image", imgUrl)
            message.put("voucherid", itemObj!!.id)
            message.put("unique_id", itemObj!!.uniqueId)
            message.put("voucher_name", itemObj!!.name)
            message.put("type", type)
            message.put("userid", itemObj!!.userId)
            message.put("user_name", itemObj!!.userName)
            message.put("user_avatar", itemObj!!.userAvatar)


            obj.put("message", message.toString())
            // OTHER FIELDS
            obj.put("cmd", "admin")
            // from carries the sender's own id, which receivers compare with their user id to skip
            // their own frames.
            val from = JSONObject()
            from.put("ID", itemUser!!.id)
            from.put("Avatar", itemUser!!.avatar)
            from.put("Fullname", itemUser!!.fullname)
            obj.put("from", from)
            obj.put("service", "CHAT")
            obj.put("key", "CHAT")

            Loggers.e("Send", obj.toString())

            if (mSocketMangager != null) {
                mSocketMangager?.send(EncryptUtil.base64Encode(obj.toString()))
            }
        } finally {
        }
    }

    /**
     * Closes the shared socket and cancels the history request.
     */
    private fun stopService() {
        mSocketMangager?.close()
        myHttpRequest?.cancel()
    }


    /**
     * Registers a KeyboardHeightProvider that reports typing state over the socket and moves the
     * input bar above the keyboard.
     */
    private fun initHeightProvider() {

        keyboardHeightProvider = KeyboardHeightProvider(requireActivity()).apply {
            addKeyboardListener(object : KeyboardHeightProvider.KeyboardListener {
                override fun onHeightChanged(height: Int) {
                    if (isDetached)
                        return
                    // A positive height means the keyboard is shown. A 2 or a 3 is sent on every
                    // event, repeats included, even before the view check below.
                    if (height > 0) {
                        sendMessageChat("", null, 2)
                    } else {
                        sendMessageChat("", null, 3)
                    }
                    Loggers.e("keyboardHeightProvider", "bottomMargin = $bottomMargin, height = $height")
                    if (view?.findViewById<RelativeLayout>(R.id.layoutInput) == null) {
                        return
                    }
                    val layoutInput = requireView().findViewById<RelativeLayout>(R.id.layoutInput)
                    val lp = layoutInput.layoutParams as RelativeLayout.LayoutParams

                    Loggers.e("keyboardHeightProvider", "bottomMargin2 = ${lp.bottomMargin}, height = $height")

                    // The first event fixes the base margin, and every later event starts from it.
                    if (bottomMargin < 0) {
                        bottomMargin = lp.bottomMargin
                    }
                    // Worked example with a base margin of 0: a height of -48 stores 48 and resets
                    // the margin to 0, and a following height of 800 sets it to 0 + 800 + 48 =
                    // 848.
                    if (height <= 0) {
                        addKeyboarHeight = height
                        if (addKeyboarHeight < 0) {
                            addKeyboarHeight *= -1
                        }
                        lp.bottomMargin = bottomMargin
                    } else {
                        lp.bottomMargin = bottomMargin + height + addKeyboarHeight
                    }
                    Loggers.e("keyboardHeightProvider", "bottomMargin = ${lp.bottomMargin}, height = $height, addKeyboarHeight = $addKeyboarHeight")
                    requireView().findViewById<RelativeLayout>(R.id.layoutInput)?.layoutParams = lp
                }
            })

        }
    }

    /**
     * Hides the video frame when the voucher has no tutorial link. Otherwise it sizes the frame to
     * 16:9 of the screen width (1080 * 9 / 16 = 607 px) and adds a PlayerFragment for the link to
     * this fragment's child manager.
     */
    private fun initPlayer() {
        playlink = itemObj!!.linkTutorial
        var isEmptyMediaLink = (playlink == null || playlink!!.length == 0)
        if (isEmptyMediaLink) {
            requireView().findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
            return
        }
        val playerWidth: Int = ScreenSize(this.activity as Context).width
        val playerHeight = playerWidth * 9 / 16

        var layoutParams = requireView().findViewById<FrameLayout>(R.id.frameLayout).layoutParams as LinearLayout.LayoutParams
        layoutParams.height = playerHeight
        requireView().findViewById<FrameLayout>(R.id.frameLayout)?.layoutParams = layoutParams
        requireView().findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE


        val ft = childFragmentManager.beginTransaction()

        // Each call creates and adds a new PlayerFragment, and playerFragment keeps only the
        // latest one.
        playerFragment = PlayerFragment()
        val args = Bundle()
        args.putString("data", playlink)
        args.putString("type", "video")
        args.putBoolean("isTabSelected", true)
        args.putBoolean("IS_RUN_PLAY", true)
        args.putBoolean("isLiveStream", false)
        args.putBoolean("PLAY_WHEN_READY", true)
        args.putInt("FRAME_PLAYER_HEIGHT", playerHeight)
        args.putInt("TIME_START_POSITION", 0)
        playerFragment!!.setArguments(args)

        // for handle player
        playerFragment!!.setOnPlayerStateChangeListener(NoOpPlayerStateListener())

        ft.add(requireView().findViewById<FrameLayout>(R.id.frameLayout).id, playerFragment!!)
        ft.commit()
    }

    /**
     * A null or empty gallery hides the slide area. index, the page shown, starts again at the
     * first page with the new adapter.
     */
    fun startPlayGalery(galleryLink: Array<String>?) {
        if (galleryLink == null || galleryLink.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.layoutSlideImg).visibility = View.GONE
            return
        }
        index = 0
        requireView().findViewById<RelativeLayout>(R.id.layoutSlideImg).visibility = View.VISIBLE

        Loggers.e("GALERRY", galleryLink.toString())

        val adapter = SlideImageAdapter(requireContext(), ArrayList(galleryLink.asList()))

        adapter.onClickItemListener = GalleryImageClickListener(galleryLink, this)

        requireView().findViewById<ImageView>(R.id.buttonLeft)?.setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.slideImgViewPager).setCurrentItem(Math.max(index - 1, 0), true)
        }
        requireView().findViewById<ImageView>(R.id.buttonRight)?.setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.slideImgViewPager).setCurrentItem((index + 1) % galleryLink.size, true)
        }

        requireView().findViewById<ViewPager>(R.id.slideImgViewPager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.slideImgViewPager).visibility = View.VISIBLE
        // Every call to this method adds another page listener; each of them writes the same
        // index.
        requireView().findViewById<ViewPager>(R.id.slideImgViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // index is the page shown. The timer and the right button go to the next one, from the
            // last back to the first; the left button goes back one, down to the first.
            override fun onPageSelected(position: Int) {
                index = position
            }

        })

        // The task runs on a timer thread every 4 seconds, so the page change is posted to the UI
        // thread. Pages only move while the guide is shown. onPause cancels the timer held in
        // timer1.
        timer1 = Timer()
        timer1?.schedule(object : TimerTask() {
            override fun run() {
                if (isDetached) {
                    return
                }
                if (isShow) {
                    // advance the slide show to the next image
                    getActivity()?.runOnUiThread(GalleryNextPageRunnable(galleryLink, this@UseVoucherFragment))
                }
            }
        }, 4000, 4000)
    }


    /**
     * Sets the typing text and shows or hides the typing row, showing it by default. The parameter
     * isShow hides the field of the same name inside this method.
     */
    fun setIsTyping(msg: String?, isShow: Boolean = true) {
        view?.findViewById<TextView>(R.id.textIsTyping)?.text = msg
        view?.findViewById<LinearLayout>(R.id.layoutTyping)?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

}
