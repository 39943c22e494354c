/*
 * Shows a paged list of support conversations, lets the user filter it by handling status, opens a
 * conversation or a voucher picker for a row, and keeps the list live through a socket. getData
 * and getDataStatus post to the same list endpoint through one shared MyHttpRequest, cancel any
 * call still running, and hand the reply to handleData, which parses it and updates itemList and
 * the adapter on the UI thread. The flags isLoading, isLoadMore and loadMoreAble and the page
 * counter are shared by the scroll listener, the refresh paths and the socket handler to keep
 * requests from overlapping and to drive paging. onResume opens the socket through initSocket, and
 * chat frames reach handleMessage, which moves a known row to the top or schedules a reload.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import okhttp3.Response
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemInteractiveConfig
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.VoucherAdapter

class ChatSupportFragment : Fragment(){
    /**
     * Created on first use in getData or getDataStatus and then reused; each new request cancels
     * the one in flight, and onDestroyView cancels it too.
     */
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Kept from onViewCreated so initData can restore the user that onSaveInstanceState stored.
     */
    var savedInstanceState: Bundle? = null
    var adapter: ItemConversationAdapter? = null
    /**
     * Cleared when a page returns fewer than limit rows or after a status-filtered load; the
     * scroll listener only pages while it is true, and refreshData and the socket handler set it
     * back.
     */
    private var loadMoreAble = true
    /**
     * One-based page index sent with getData; the scroll listener raises it before a load-more,
     * and a failed load-more lowers it again.
     */
    private var page = 1
    private var limit = 20
    /**
     * The adapter holds this same list, so it is changed in place with clear and add and then the
     * adapter is notified, never replaced.
     */
    var itemList = ArrayList<ItemConversation>()
    var itemObj: ItemNews? = null
    /**
     * True while the next page is being appended; handleData then keeps the existing rows instead
     * of clearing them, and resets the flag once the merge has run.
     */
    private var isLoadMore = false
    var itemUser: ItemUser? = null
    var isOnScreen = false
    var isViewCreated = false
    /**
     * Shared instance from SocketMangager.getInstance(), set in initSocket; onResume checks it to
     * decide whether to connect again.
     */
    private var mSocketMangager: SocketMangager? = null
    /**
     * Reset to 0 on every socket message and compared in tryConnect.
     */
    var autoConnectCount = 0
    /**
     * Blocks overlapping calls to getData and getDataStatus; set before the request and cleared in
     * both callbacks, and also checked by the scroll listener before paging.
     */
    var isLoading = false
    /**
     * Full socket URL built by initSocket; onResume compares it with the manager's current url. If
     * neither source gives a base address it stays empty and no connection is started.
     */
    private var port = ""
    private val PORT = "wss://api.chat-host.example:8088/interactive?"
    /**
     * These four labels are the popup menu titles, and the click handler and getDataStatus compare
     * titles against them to choose what to load.
     */
    val SOLVED = "Đã xử lý"
    val SOLVING = "Đang xử lý"
    val NOT_SOLVE = "Chưa xử lý"
    val ALL = "Tất cả"
    /**
     * Codes for the "type" field of a chat payload; handleMessage checks only TYPE_IS_TYPING and
     * TYPE_CANCEL_TYPING, and drops frames of either type.
     */
    val TYPE_USER = 0
    val TYPE_ADMIN = 1
    val TYPE_IS_TYPING = 2
    val TYPE_CANCEL_TYPING = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored before initData runs, because initData reads it to restore itemUser.
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        // initData starts the first request before initControl attaches the listeners; the view
        // already exists here, so the findViewById lookups in all three succeed.
        initUI()
        initData()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // initData reads back only the "USERNAME_TT" entry; "data" is written but not read in this
        // class.
        outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("SetTextI18n")
    private fun initMenuStatus() {
        // Anchored to the status filter row; items are added by title only, so the click handler
        // tells them apart by comparing each title with the label constants.
        val popup = PopupMenu(context, view?.findViewById<View>(R.id.layoutStatusSolve))
        popup.menu.add(ALL)
        popup.menu.add(NOT_SOLVE)
        popup.menu.add(SOLVING)
        popup.menu.add(SOLVED)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Shows the chosen label in textFilter; ALL reloads the paged list from page 1,
                // and any other label loads the list filtered by that status.
                view?.findViewById<TextView>(R.id.textFilter)!!.text = item!!.title
                if (item.title == ALL){
                    refreshData()
                }else{
                    getDataStatus(item.title.toString())
                }

                return true
            }
        })
        popup.show()
    }

    fun initData() {
        // After recreation the user comes from the saved bundle, otherwise from the application's
        // data manager; initSocket later uses itemUser with !!, so it must be set by then.
        itemUser = if (savedInstanceState != null) {
            savedInstanceState?.getParcelable("USERNAME_TT") as ItemUser?
        } else {
            MyApplication.getInstance().getDataManager().itemUser
        }
        getData()
    }

    /**
     * Posts its work to the UI thread, so background callbacks can call it. The message is shown
     * only while the list is empty, so a failed load-more leaves the rows in place and just hides
     * both spinners. A null message does nothing.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }
        if (activity != null){
            activity!!.runOnUiThread {
                try {
                    var sizeitemList = itemList.size
                    if (sizeitemList == 0) {
                        view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.textNotify)!!.text = message
                    }
                    view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.layoutLoadMore)!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getData() {
        // Drops the call while another load is running, so one request at a time updates the list.
        if (isLoading) return
        if (isDetached) {
            return
        }
        isLoading = true
        val isNetworkConnect = MyApplication.getInstance().isNetworkConnect
        var message: String? = null
        // When offline the busy flag is cleared and the error is shown without sending anything.
        if (!isNetworkConnect) {
            isLoading = false
            activity?.let {
                message = it.getString(R.string.msg_network_error)
            }
            showErrorNetwork(message)
            return
        }
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE

        // Cancelling the previous call on the reused request object leaves only the latest request
        // able to deliver a result.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }

        val params = RequestParams()
        // Paging values sent as strings; the status-filtered load uses the same path without them.
        params.put("page", page.toString() + "")
        params.put("limit", limit.toString() + "")

        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/myuse/user/list")

        myHttpRequest!!.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                // A failed load-more undoes the page increment made by the scroll listener, so the
                // next scroll asks for the same page again.
                if (isLoadMore) {
                    page--
                    isLoadMore = false
                }
                isLoading = false
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }
                // handleData posts its own UI work, so isLoading is cleared here while the list
                // merge may still be queued on the UI thread.
                handleData(responseString)
                if (activity != null) {
                    activity?.runOnUiThread {
                        try {
                            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.layoutLoadMore)!!.visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                isLoading = false
            }
        })

    }

    /**
     * Example: NOT_SOLVE sends status "1" and SOLVING sends "2", while SOLVED, any other text or
     * null sends "3". No page or limit is sent, so the reply is treated as one complete page.
     */
    fun getDataStatus(type: String? = NOT_SOLVE) {
        if (isLoading) return
        if (isDetached) {
            return
        }
        isLoading = true
        val isNetworkConnect = MyApplication.getInstance().isNetworkConnect
        if (!isNetworkConnect) {
            isLoading = false
            activity?.let {
                showErrorNetwork(it.getString(R.string.msg_network_error))
            }
            return
        }
        // Unlike getData, these lookups use !!, so they need the view to exist.
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.GONE

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }

        val params = RequestParams()
        params.put("status", if (type == NOT_SOLVE) "1" else if (type == SOLVING) "2" else "3" )


        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/myuse/user/list")

        myHttpRequest!!.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                isLoading = false
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }
                // Set before handleData so the scroll listener will not page a filtered result;
                // refreshData and handleMessage turn paging back on.
                loadMoreAble = false
                handleData(responseString)
                if (activity != null) {
                    activity?.runOnUiThread {
                        try {
                            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                isLoading = false
            }
        })

    }

    /**
     * Expects a JSON object with "status", "msg" and "result". An empty or unparsable body shows
     * the empty-data message, a status other than 200 shows "msg" instead, and a 200 reply has its
     * "result" array parsed into ItemConversation rows.
     */
    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        val responseString = responseStr!!.trim()
        val jsonObject = JsonParser.getJsonObject(responseString)
        if (jsonObject == null) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        val status = JsonParser.getInt(jsonObject,"status")
        if (status == null || status!! != 200) {
            val msg = JsonParser.getString(jsonObject,"msg")
            if (activity != null) {
                (activity as Activity).runOnUiThread {
                    if (msg != null) {
                        showErrorNetwork(msg)
                    }
                }
            }
            return
        }
        val data = JsonParser.getString(jsonObject,"result")
        val dataString = JsonParser.getString(jsonObject,"data")

        val gson = Gson()
        val type = object : TypeToken<ArrayList<ItemConversation>>() {

        }.type
        // Clears pooled view holders on the UI thread before the rows change.
        if (activity != null) {
            activity?.runOnUiThread {
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.recycledViewPool?.clear()
            }
        }
        val list = ArrayList<ItemConversation>()
        try {
            // If "result" is missing or malformed, the exception is caught and printed, list stays
            // empty, and setData then shows textNotify.
            val listData = gson.fromJson<ArrayList<ItemConversation>>(data, type)
            list.addAll(listData!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A short page ends paging: with limit 20, a reply of 12 rows sets loadMoreAble to false.
        if (list.size < limit) {
            loadMoreAble = false
        }
        if (activity != null) {
            activity?.runOnUiThread {
                try {
                    // The first successful load creates the adapter and later ones reuse it;
                    // without isLoadMore the rows are replaced, and with it the new page is
                    // appended.
                    if (adapter != null) {
                        view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()
                        if (!isLoadMore)
                            itemList.clear()
                        itemList.addAll(list)
                        adapter?.notifyDataSetChanged()
                    }else{
                        itemList.clear()
                        itemList.addAll(list)
                        initAdapter()
                    }

                    setData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Reset on the UI thread after the merge, so a queued append still sees the flag
                // it started with.
                isLoadMore = false
            }
        }
    }

    /**
     * Only reveals textNotify for an empty list and never hides it; getData and getDataStatus hide
     * it when a new request starts.
     */
    fun setData() {
        if (itemList.size == 0) {

            view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
            return

        }

    }

    private fun initAdapter() {
        // Gets itemList itself, so changes made in place appear after notifyDataSetChanged.
        adapter = ItemConversationAdapter(requireContext(), itemList)

        val mlayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter!!.onItemClickListener = object : ItemConversationAdapter.OnItemClickListener {
            // Long press opens VoucherDialogFragment with the row's vouchers; picking one that has
            // both an id and a uniqueId writes voucherId, uniqueId and voucherName into the
            // pressed row and opens ChatConversationFragment for it.
            override fun onLongClick(item: ItemConversation, position: Int) {
                val fm = VoucherDialogFragment()

                val bundle = Bundle()
                bundle.putParcelableArrayList("data",item.listVoucher)
                val height = ScreenSize(requireActivity()).height
                val toolbarH = view?.findViewById<RelativeLayout>(R.id.layoutActionbar)!!.height
                fm.arguments = bundle
                fm.onItemClickListener = object : VoucherAdapter.OnItemClickListener{
                    override fun onClick(itemObj: ItemVoucher, position: Int) {
                        fm?.dismiss()
                        val fragment = ChatConversationFragment()
                        val b = Bundle()
                        // This local is the pressed item itself, not the fragment's list, so the
                        // writes below change the row that itemList holds.
                        val itemList = item
                        itemObj.id?.let {
                            itemList.voucherId = it.toString()
                            itemObj.uniqueId?.let {
                                itemList.uniqueId = it.toString()
                                itemList.voucherName = if (itemObj.name != null) itemObj.name.toString() else ""
                                b.putParcelable("data", item)
                                fragment.arguments = b
                                // When the conversation screen detaches, the socket is opened
                                // again, the list reloads, and isChat is set back to true.
                                fragment.fragmentCallBackListenner = object : FragmentCallBackListenner {
                                    override fun onDetach() {
                                        initSocket()
                                        getData()
                                        MyApplication.getInstance().dataManager.isChat = true
                                    }

                                    override fun onResume() {

                                    }
                                }
                                (activity as ChatSupportActivity).showFragment(fragment)
                            }
                        }
                    }
                }
                val fragmentManager = fragmentManager!!
                fm.show(fragmentManager, "Voucher")
            }

            // A tap clears the row's unread count and opens the conversation; when it detaches the
            // count is cleared again and the socket is opened without reloading the list.
            override fun onClick(item: ItemConversation, position: Int) {
                if (activity is ChatSupportActivity){
                    // Skips the reset when position is past the end of the current list.
                    if (itemList.size > position) {
                        itemList[position]!!.count = 0
                    }
                    adapter?.notifyDataSetChanged()
                    val fragment = ChatConversationFragment()
                    val b = Bundle()
                    b.putParcelable("data", item)
                    fragment.arguments = b
                    fragment.fragmentCallBackListenner = object : FragmentCallBackListenner {
                        override fun onDetach() {
                            if (itemList.size > position) {
                                itemList[position]!!.count = 0
                            }
                            adapter?.notifyDataSetChanged()
                            initSocket()
                            MyApplication.getInstance().dataManager.isChat = true
                        }

                        override fun onResume() {

                        }
                    }
                    (activity as ChatSupportActivity).showFragment(fragment)
                }
            }
        }

        // Runs only when no load is busy and more pages may exist. It turns pull-to-refresh on
        // only while the first row is fully visible, and starts a load-more when the last visible
        // row comes within 4 rows of the end.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isLoading) {
                    if (loadMoreAble) {
                        val firstCompletelyVisibleItem = mlayoutManager.findFirstCompletelyVisibleItemPosition()
                        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.isEnabled = firstCompletelyVisibleItem == 0

                        val visibleItemCount = mlayoutManager.childCount
                        val totalItemCount = mlayoutManager.itemCount
                        val firstVisibleItem = mlayoutManager.findFirstVisibleItemPosition()
                        val visibleThreshold = 4

                        // Example: 20 rows with 8 visible from position 8 gives 8 + 8 = 16 >= 20 -
                        // 4, so the page goes up and getData loads the next page.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount - visibleThreshold) {
                            isLoadMore = true
                            page++
                            view?.findViewById<LinearLayout>(R.id.layoutLoadMore)!!.visibility = View.VISIBLE
                            getData()
                        }
                    }
                }
            }
        } )

        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = mlayoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

    }

    fun initControl() {
        (view?.findViewById<View>(R.id.textNotify) as TextView).setOnClickListener {
            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.VISIBLE
            getData()
        }

        view?.findViewById<ImageView>(R.id.buttonBack)!!.setOnClickListener {
            activity?.onBackPressed()
        }
        // The search field opens SearchSupportFragment only when the host is ChatSupportActivity.
        view?.findViewById<EditText>(R.id.editSearch)!!.setOnClickListener {
            val fragment = SearchSupportFragment()
            (activity as? ChatSupportActivity)?.showFragment(fragment)
        }
        view?.findViewById<LinearLayout>(R.id.layoutStatusSolve)!!.setOnClickListener {
            initMenuStatus()
        }

        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.setOnRefreshListener {
            refreshData()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshData() {
        page = 1
        loadMoreAble = true
        isLoadMore = false
        adapter?.notifyDataSetChanged()
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.VISIBLE
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.isRefreshing = false
        getData()
    }

    fun initUI() {

    }

    fun scrollToBottom() {

    }

    /**
     * Stops the pending list request and closes the socket when the view goes away.
     */
    override fun onDestroyView() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }

        if (mSocketMangager != null) {
            mSocketMangager!!.close()
        }

        super.onDestroyView()
    }

    /**
     * Builds the socket URL and starts the shared SocketMangager. In test mode a stored chat port
     * takes precedence over the portSupport value of the interactive config. The user's id,
     * URL-encoded full name and URL-encoded access token are appended directly, so the base
     * address must already end with a query separator.
     */
    private fun initSocket() {
        mSocketMangager = SocketMangager.getInstance()
        val socketMangagerListenner = object :SocketMangager.MySocketListenner{
            override fun onConnected(response: Response) {
                Loggers.e("Socket","onConnected")

            }

            override fun onMessage(message: String) {
                autoConnectCount = 0
                // Frames arrive base64-encoded; an empty result is ignored, and the rest is
                // handled on the UI thread, where errors are caught and dropped.
                val data = EncryptUtil.base64Decode(message)
                Loggers.e("Socket","onMessage :$data")
                if (data.isNullOrEmpty()) {
                    return
                }
                if (activity != null)
                    activity!!.runOnUiThread {
                        try {
                            handleMessage(data!!)
                        }catch (ex:Exception){}
                    }
            }

            override fun onClosed(code: Int, reason: String) {
                Loggers.e("Socket","onClosed$reason")
            }

            override fun onClosing(code: Int, reason: String) {
                Loggers.e("Socket","onClosing$reason")
                // Close code 1001 means "going away" in the WebSocket standard and is left alone;
                // any other code goes to tryConnect.
                if (code == 1001) {
                    return
                } else {
                    tryConnect()
                }
            }

            override fun onFailure(t: Throwable, response: Response?) {
                Loggers.e("Socket","onFailure:${t.message} --- ${if (response != null) response.body else ""}")
                tryConnect()
            }
        }
        // The listener is attached before run, so connection events from this start reach this
        // fragment.
        if (mSocketMangager != null)
            mSocketMangager!!.listenner = socketMangagerListenner
        val config: ItemInteractiveConfig? = ServiceUtilTT.itemInteractiveConfig
        val isTest = SharedPreferencesManager.isTest(context)
        if (isTest && !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getPortChat(context))) {
            val SOCKET_URL = SharedPreferencesManager.getPortChat(context)
            var url = SOCKET_URL.trim()
            url += "uid=" + itemUser!!.getId() + "&fullname=" + URLEncoder.encode("${itemUser!!.getFullname()}", "UTF-8") + "&access_token=" + URLEncoder.encode("${itemUser!!.accessToken}", "UTF-8")
            port = url
        } else if (config != null && !config.portSupport.isNullOrEmpty()) {

            var url = config.portSupport!!.trim()
            url += "uid=" + itemUser!!.getId() + "&fullname=" + URLEncoder.encode("${itemUser!!.getFullname()}", "UTF-8") + "&access_token=" + URLEncoder.encode("${itemUser!!.accessToken}", "UTF-8")
            port = url
        }

        // With no URL from either source no connection is started.
        if (!port.isNullOrEmpty()) {
            if (mSocketMangager != null)
                mSocketMangager!!.run(port)
        }
    }

    private fun tryConnect() {
        // With autoConnectCount at 0 or above, the user is asked on the UI thread; the right
        // button asks the manager to reconnect and the left button does nothing here.
        if (autoConnectCount >= 0) {
            activity?.runOnUiThread {
                AppUtils.showDialog(activity, false, false, null, "Không thể kết nối đến máy chủ. Vui lòng kiểm tra và kết nối lại!", "Huỷ",
                        "Kết nối",
                        object : AppUtils.OnDialogButtonListener {
                            override fun onRightButtonClick() {
                                mSocketMangager?.reconnect()
                            }

                            override fun onLeftButtonClick() {

                            }
                        })
            }

        } else {
            autoConnectCount++
            mSocketMangager?.reconnect()
        }
    }

    private fun handleMessage(data: String) {
        // Reads a JSON frame with "service" and "cmd" fields; only CHAT frames change anything.
        val jsonObject = JsonParserUtil.getJsonObject(data)
        Loggers.e("Socket","onMessageData :"+JsonParserUtil.getString(jsonObject,"data"))
        if (jsonObject == null) {
            return
        }
        var command = JsonParserUtil.getString(jsonObject,"cmd")
        when (JsonParserUtil.getString(jsonObject,"service")) {
            "REGISTER" -> {

            }
            "CHAT"   -> {
                var content: String?
                var image: String?
                var voucherID:String?
                var uniqueID:String?
                var voucherName:String?
                var from:String?

                val chatJsonStr = JsonParserUtil.getString(jsonObject,"message")
                // The "message" field holds a JSON string, so it is parsed a second time to read
                // content, image, voucher fields and type.
                val chatJson = JsonParserUtil.getJsonObject(chatJsonStr)
                content = JsonParserUtil.getString(chatJson,"content")
                image = JsonParserUtil.getString(chatJson,"image")
                voucherID = JsonParserUtil.getString(chatJson,"voucherid")
                uniqueID = JsonParserUtil.getString(chatJson,"unique_id")
                voucherName = JsonParserUtil.getString(chatJson,"voucher_name")
                from = JsonParserUtil.getString(JsonParserUtil.getJsonObject(jsonObject,"from"),"ID")
                // Frames sent by the current user are ignored, and so are typing notices.
                if (from!! == itemUser!!.getId().toString()) {
                    return
                }
                val type = JsonParserUtil.getInt(chatJson,"type")
                if (type != null && type == TYPE_IS_TYPING) {
                    return
                } else if (type != null && type == TYPE_CANCEL_TYPING) {
                    return
                }

                var isMatchUserID = false
                // Messages sent by the admin are matched against the sender's id
                if ("admin" == command) {
                    command = from
                }
                // Finds the row whose userId matches, raises its unread count, copies any
                // non-empty voucher fields, and sets the message to the image marker or to the
                // text, with the text taking precedence. The row is moved to index 0, and break
                // ends the loop right after the list is changed.
                for (item in itemList) {
                    if (item.userId == command) {
                        if (item.count == null) {
                            item.count = 1
                        } else {
                            item.count = item.count!! + 1
                        }
                        if (!image.isNullOrEmpty()) {
                            item.message = "[Ảnh]"
                        }
                        if (!voucherID.isNullOrEmpty()) {
                            item.voucherId = voucherID!!
                        }
                        if (!uniqueID.isNullOrEmpty()) {
                            item.uniqueId = uniqueID
                        }
                        if (!voucherName.isNullOrEmpty()) {
                            item.voucherName = voucherName
                        }
                        if (!content.isNullOrEmpty()) {
                            item.message = content
                        }
                        itemList.remove(item)
                        itemList.add(0,item)
                        isMatchUserID = true
                        break
                    }
                }


                // Vibrates for every CHAT frame from another user, whether or not a row matched.
                playVivration()
                if (isDetached) {
                    return
                }
                // A known row only needs a redraw; an unknown sender makes the list reload after
                // 200 ms, starting again from page 1 when no load is running.
                if (isMatchUserID){
                    adapter!!.notifyDataSetChanged()
                }else{
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        if (!isLoading) {
                            page = 1
                            loadMoreAble = true
                        }
                        getData()
                    },200)
                }

            }
        }
    }


    /**
     * One 500 ms vibration; API 26 and later use VibrationEffect, and older versions use the
     * duration overload.
     */
    fun playVivration(){
        if (isDetached)return
        val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(500)
        }
    }

    /**
     * Marks chat as on screen in the data manager, and onPause clears it. The socket is started
     * when there is no manager yet or it is not connecting, and also when it is connecting to a
     * URL other than port; it is left alone only when it is already connecting to the same URL.
     */
    override fun onResume() {
        super.onResume()
        MyApplication.getInstance().getDataManager().isChat = true
        if (mSocketMangager != null) {
            if (!mSocketMangager!!.isConnecting) {
                initSocket()
                return
            }
            if (port == mSocketMangager!!.url) {
                return
            }
        }
        initSocket()
    }

    override fun onPause() {
        super.onPause()
        MyApplication.getInstance().getDataManager().isChat = false
    }
}
