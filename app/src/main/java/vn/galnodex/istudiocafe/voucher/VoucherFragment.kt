/*
 * Shows a paged list of vouchers fetched from the server for one category and keeps fetching pages
 * as the user scrolls. onViewCreated flags the view and calls checkRefresh, which runs init:
 * initData restores settings from the saved state or arguments and may call getData. getData picks
 * an endpoint by voucherType and sends the request through ServiceManager; each non-empty page is
 * appended to itemList and passed to setData. setData builds the RecyclerView once and later only
 * reports inserted ranges. isLoading, page, loadMoreAble and startInsert are shared by getData,
 * the scroll listener and refreshData, which resets paging before loading page 1 again.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import kotlinx.android.synthetic.main.fragment_voucher.*

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnItemClickUserVoucherListener
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.StickyNestedScrollView
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class VoucherFragment : Fragment() {
    /**
     * Category being listed: its id goes into the request as type or status, and its style picks
     * the grid layout. It is set by initData from the "data" key or by refreshData(itemObj).
     */
    lateinit var itemObj: ItemBaseCategory

    /**
     * Collects every page loaded so far. refreshData clears it, and startInsert marks where the
     * latest page begins inside it.
     */
    var itemList: ArrayList<ItemVoucher> = ArrayList()
    var adapter: VoucherAdapter? = null

    //Tham số truyền vào
    var limit = 15
    /**
     * Sent only for types 0 and 2, and only when not empty. Type 2 with an empty keyword loads
     * nothing until search supplies one.
     */
    var keyword: String = ""
    /**
     * -1 means no user; with voucherType 3 this makes initData stop before any request.
     */
    var userId = -1
    var itemUser: ItemUser? = null
    var voucherType = 0

    /**
     * Set only when the last page was full, e.g. 15 of limit 15. A page of 14 ends paging.
     */
    var loadMoreAble: Boolean = false
    /**
     * Keeps getData from starting a second request while one is pending. Cleared by a response, by
     * refreshData and by onDestroyView.
     */
    var isLoading: Boolean = false
    var startInsert: Int = 0
    /**
     * Next page to request, starting at 1. It advances only after a successful, non-empty page.
     */
    var page = 1
    /**
     * Kept in saved state and forwarded to the detail screen, but not sent with the list request.
     */
    var type_area: String? = null
    /**
     * Created on the first getData, then cancelled before each new request. onPreRequest replaces
     * it with the request ServiceManager actually sends.
     */
    var myHttpRequest: MyHttpRequest? = null

    /**
     * Kept so that initData, which runs later, can prefer the restored bundle over the arguments.
     */
    var savedInstanceState: Bundle? = null
    var isViewCreated = false
    /**
     * Extra filter parameters from the host, merged into every type 0 and 2 request.
     */
    var requestParamsStore: RequestParams? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voucher, container, false)
    }

    /**
     * Records the bundle and view state before checkRefresh, so the first check finds the view
     * ready and initialises at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.savedInstanceState = savedInstanceState
        isViewCreated = true

        checkRefresh()
    }

    /**
     * Writes the same keys initData reads back. itemObj is checked because initData can return
     * before assigning it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("VOUCHER_TYPE", voucherType)
        if (::itemObj.isInitialized) outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        outState.putInt("USER_ID_TT", userId)
        outState.putString("KEY_WORD", keyword)
        outState.putString("area_type", type_area)
        super.onSaveInstanceState(outState)
    }

    /**
     * Does nothing once detached. Until a view exists it re-posts itself on the main looper every
     * 1000 ms, then runs init once.
     */
    fun checkRefresh() {
        if (isDetached) return

        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 1000)
            return
        }

        init()
    }

    /**
     * initData can already start a request before initControl attaches the retry and
     * pull-to-refresh listeners.
     */
    fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        layoutRefresh.setColorSchemeResources(R.color.color_primary_tt)
    }

    /**
     * A restored bundle wins over the arguments. Without a bundle or a "data" item, nothing loads.
     * A fresh start takes itemUser from the data manager; a restore reads it from the bundle and
     * writes it back there. For example, restoring VOUCHER_TYPE 2 with KEY_WORD "" stops at the
     * keyword check and leaves the list empty.
     */
    fun initData() {
        val mBundle: Bundle = savedInstanceState ?: arguments ?: return
        itemObj = mBundle.getParcelable("data") ?: return
        voucherType = mBundle.getInt("VOUCHER_TYPE", 0)
        type_area = mBundle.getString("area_type", null)
        keyword = mBundle.getString("KEY_WORD", "")
        userId = mBundle.getInt("USER_ID_TT", -1)

        if (voucherType == 3 && userId == -1) return
        if (savedInstanceState == null) {
            itemUser = MyApplication.getInstance().getDataManager().itemUser
        } else {
            itemUser = mBundle.getParcelable("USERNAME_TT")
            MyApplication.getInstance().getDataManager().itemUser = itemUser
        }
        if (voucherType == 2 && keyword.isEmpty()) return
        getData()
    }

    /**
     * A null message changes nothing. The message is shown only while the list is empty, so a
     * failed later page keeps the loaded items on screen. Both loading indicators are hidden
     * either way, and exceptions from view access are caught and printed.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            try {
                val mSize = itemList.size
                if (mSize <= 0) {
                    textNotify.visibility = View.VISIBLE
                    textNotify.text = message
                } else {
                    textNotify.visibility = View.GONE
                }

                layoutLoadMore.visibility = View.GONE
                progressBar.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Refuses to run while a request is pending or after detaching. Without network it resets
     * isLoading so a later retry can pass the guard.
     */
    fun getData() {
        if (isLoading || isDetached) return
        isLoading = true

        if (!MyApplication.getInstance().isNetworkConnect()) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        textNotify?.visibility = View.GONE

        // Cancelling the earlier request keeps a stale page from being appended after a refresh.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest?.cancel()
        }

        val urlAPI: String?
        val params = RequestParams()
        params.put("page", page.toString())
        params.put("limit", limit.toString())

        // 0 and 2 use the general list with the keyword, itemObj.id (the store's tab) as type and
        // the stored params, whose type (the filter's) wins. 1 lists the signed-in user's vouchers
        // filtered by itemObj.id as status. 3 lists userId's vouchers. Any other type sends no
        // request.
        when (voucherType) {
            0, 2 -> {
                urlAPI =
                    ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/list")
                if (keyword.isNotEmpty()) {
                    params.put("keyword", keyword)
                }
                params.put("type", itemObj.id.toString())
                params.addParams(requestParamsStore)
            }
            1 -> {
                params.put("userid", itemUser?.id.toString())
                params.put("status", itemObj.id.toString())
                urlAPI = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/user/list/")
            }
            3 -> {
                params.put("userid", userId.toString())
                params.put("utype", "user")
                urlAPI = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/list")
            }
            else -> {
                urlAPI = null
            }
        }

        // Sends the request only when an endpoint was chosen and the fragment still has its
        // activity.
        if (!urlAPI.isNullOrEmpty() && !isDetached && activity != null) {
            ServiceManager.getVoucherList(requireActivity(), urlAPI, params,
                object : ServiceManager.OnVoucherRequestListener {
                    override fun onPreRequest(myRequest: MyHttpRequest) {
                        myHttpRequest = myRequest
                    }

                    // Responses arriving after detach are dropped. On failure, the server message
                    // goes through showErrorNetwork.
                    override fun onResponse(isSuccess: Boolean, msg: String?, list: ArrayList<ItemVoucher>?) {
                        if (isDetached) return
                        isLoading = false

                        if (!isSuccess) {
                            activity?.runOnUiThread { showErrorNetwork(msg) }
                            return
                        }

                        // An empty page ends paging. The empty-data message appears only if
                        // nothing was loaded before.
                        if (list.isNullOrEmpty()) {
                            loadMoreAble = false
                            activity?.runOnUiThread {
                                showErrorNetwork(requireContext().resources.getString(R.string.msg_empty_data))
                            }
                        } else {
                            // startInsert is taken before addAll so setData reports exactly the
                            // new range. E.g. with 15 items held and 15 received: startInsert 15,
                            // positions 15 to 29 inserted, loadMoreAble true, page goes from 2 to
                            // 3.
                            loadMoreAble = list.size >= limit
                            startInsert = itemList.size
                            itemList.addAll(list)
                            try {
                                setData()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            page += 1
                        }

                        // Hides the spinner and footer after every successful response, empty or
                        // not.
                        activity?.runOnUiThread {
                            try {
                                progressBar.visibility = View.GONE
                                layoutLoadMore.visibility = View.GONE
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
        }
    }

    /*
    * Đổ dữ liệu lên View
    */
    fun setData() {
        //Nếu đã khởi tạo recyclerview rồi thì thông báo là data thay đổi
        if (adapter != null) {
            // Once the adapter exists, only the appended range is reported. The layout animation
            // replays here only when limit is 0.
            activity?.runOnUiThread {
                adapter?.notifyItemRangeInserted(startInsert, itemList.size - startInsert)
                if (limit == 0) recyclerView.scheduleLayoutAnimation()
            }
            return
        }

        //Layout recyclerview
        val spaceItem = resources.getDimensionPixelSize(R.dimen.space_item)
        // "gridview" gives two vertical columns, "horizontal" a single horizontal row, and any
        // other style one vertical column. The span count is shared by the decoration, the layout
        // manager and the adapter.
        var spanCount = 1
        var layoutManagerType = StaggeredGridLayoutManager.VERTICAL

        when (itemObj.style) {
            "gridview" -> {
                spanCount = 2
            }
            "horizontal" -> {
                layoutManagerType = StaggeredGridLayoutManager.HORIZONTAL
            }
        }
        val spaceItemDecoration = SpacesItemDecoration(spaceItem, spanCount)
        val manager = StaggeredGridLayoutManager(spanCount, layoutManagerType)

        //Đổ dữ liệu
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        activity?.runOnUiThread {
            // This branch runs only while adapter is null, on the first page or after
            // onDestroyView. So the decoration, the layout manager and the scroll listener are
            // attached once per view.
            adapter = VoucherAdapter(requireActivity(), itemList, itemObj.style, spanCount)
            // The user block is hidden only for type 1, the signed-in user's own vouchers.
            adapter?.showLayoutUser = voucherType != 1
            recyclerView.addItemDecoration(spaceItemDecoration)
            recyclerView.layoutManager = manager
            recyclerView.adapter = adapter
            recyclerView.scheduleLayoutAnimation()

            // Inside onClick, itemObj is the clicked voucher, not the fragment's category. Status
            // 7 opens the donated-voucher dialog; on success the item is removed, and the empty
            // message shows only if the list is now empty. Status 9 shows the voucher's message
            // and does not navigate. Any other status opens the detail screen after 200 ms.
            adapter!!.onItemClickListener = object : VoucherAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemVoucher, position: Int) {

                    if (itemObj.statusType == 7) {
                        GeneralUtils.showDonatedVoucherDialog(activity, itemObj, object : OnResultListener {
                            override fun onResult(isSuccess: Boolean, msg: String?) {
                                if (isSuccess) {
                                    try {
                                        itemList.remove(itemObj)
                                        adapter?.notifyDataSetChanged()
                                        showErrorNetwork(getString(R.string.msg_empty_data))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })
                        return
                    }

                    if (itemObj.statusType == 9) {
                        GeneralUtils.showDialogVoucher(
                            activity,
                            true,
                            true,
                            itemObj.image,
                            R.string.notification,
                            itemObj.message,
                            null,
                            null,
                            R.string.close,
                            null
                        )
                        return
                    }

                    Handler(Looper.getMainLooper()).postDelayed({

                        val bundle = Bundle()
                        bundle.putParcelable("data", itemObj)
                        bundle.putString("area_type", type_area)
                        val listener = object : OnResultListener {
                            override fun onResult(isSuccess: Boolean, msg: String?) {
                                refreshData()
                            }
                        }

                        // In VoucherActivity the detail fragment gets a listener that reloads this
                        // list from page 1 on any result. Other hosts receive the click through
                        // onItemClickListener.
                        if (activity is VoucherActivity) {
                            (activity as VoucherActivity?)?.showDetailVoucherFragment(
                                bundle,
                                listener
                            )
                        } else {
                            onItemClickListener?.onClick(itemObj, position)
                        }
                    }, 200)

                }
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var scrollPosition = manager.findFirstCompletelyVisibleItemPositions(null)
                // Pull-to-refresh is allowed only while the first item is fully at the top.
                layoutRefresh.isEnabled = scrollPosition[0] == 0
                // No page is requested while one is pending or after the last page was short.
                if (isLoading) return
                //Load more
                if (!loadMoreAble) return
                scrollPosition = manager.findFirstCompletelyVisibleItemPositions(null)

                // Loads when the visible children plus the first visible position reach the item
                // count minus spanCount+1. Example: a grid with spanCount 2 and 30 items, 6
                // children visible and the first at 21, gives 27 >= 27, so the footer shows and
                // the next page is requested.
                if (manager.childCount + manager.findFirstVisibleItemPositions(null)[0] >= manager.itemCount - (manager.spanCount + 1)) {
                    layoutLoadMore.visibility = View.VISIBLE
                    getData()
                }
            }
        })
    }

    /**
     * A new search always restarts from page 1 with an empty list.
     */
    fun search(keyword: String) {
        this.keyword = keyword
        refreshData()
    }

    fun refreshData(itemObj: ItemBaseCategory) {
        this.itemObj = itemObj
        refreshData()
    }

    /**
     * Cancels any request and clears isLoading so the following getData passes its guard. Then it
     * empties the list and resets paging to page 1, with more pages allowed. Safe calls on the
     * views let it run when the layout is absent.
     */
    fun refreshData() {
        myHttpRequest?.cancel()
        isLoading = false
        itemList.clear()
        layoutLoadMore?.visibility = View.GONE
        page = 1
        loadMoreAble = true
        adapter?.notifyDataSetChanged()
        progressBar?.visibility = View.VISIBLE

        layoutRefresh?.isRefreshing = false

        getData()
    }

    /**
     * Tapping the notice retries the current page. Pull-to-refresh is refused while loading or
     * detached and only stops its spinner.
     */
    fun initControl() {
        textNotify.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            getData()
        }

        layoutRefresh.setOnRefreshListener {
            if (isLoading || isDetached) {
                layoutRefresh.isRefreshing = false
                return@setOnRefreshListener
            }
            refreshData()
        }
    }

    var isSticky = false
    /**
     * Writes to the RecyclerView only when the value changes, keeping isSticky equal to the last
     * value applied.
     */
    fun setNestedScrollingEnabled(enable: Boolean) {
        if (recyclerView != null) {
            if (recyclerView.isNestedScrollingEnabled != enable) {
                isSticky = enable
                recyclerView.isNestedScrollingEnabled = isSticky
            }
        }
    }

    var scrollView: StickyNestedScrollView? = null

    /**
     * Dropping the adapter makes the next setData rebuild the list setup against the new view
     * rather than notify the old adapter.
     */
    override fun onDestroyView() {
        myHttpRequest?.cancel()
        isLoading = false
        adapter = null
        super.onDestroyView()
    }

    /**
     * Receives voucher clicks when the host activity is not VoucherActivity.
     */
    var onItemClickListener: VoucherAdapter.OnItemClickListener? = null
    var onItemClickVoucherListener: OnItemClickUserVoucherListener? = null

}
