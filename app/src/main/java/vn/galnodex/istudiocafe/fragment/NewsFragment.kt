/*
 * Shows a paged list of news items in a RecyclerView, fetched from one of several endpoints
 * selected by apiType. Nothing loads until checkRefresh or init is called. init runs only once,
 * and its last step, initData, reads the tab type and category from saved state or arguments and
 * calls getData. getData sends the request, and handleData parses the reply, appends it to
 * itemList and calls setData. setData either notifies the adapter of the inserted range or builds
 * the adapter, decoration, layout manager and scroll listener. Scrolling near the end bumps page
 * and calls getData again, while swipe-to-refresh and handleSearch reset isLoading, loadMoreAble,
 * page and publishDate before reloading.
 */
package vn.galnodex.istudiocafe.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.DetailNewsActivity
import vn.galnodex.istudiocafe.activity.DetailVideoActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnBaseRequestListener
import vn.galnodex.istudiocafe.listener.OnScrolledRecyckerViewListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.model.ItemCategory
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.util.SpacesItemDecorationGridMultipleViewType

/**
 * The host may set onShowListener and onScrolledListener to follow lifecycle and scroll events.
 * Loading starts only when the host calls checkRefresh.
 */
class NewsFragment: Fragment(){
    /**
     * Kept because initData runs later than onViewCreated, possibly after checkRefresh has waited
     * for the view.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Becomes true in onViewCreated. checkRefresh polls it before touching any views.
     */
    var isViewCreated = false
    /**
     * tabType picks the layout, column count, click routing and contentType tagging, while apiType
     * picks the endpoint and parameters. initData sets both from the same "type" value.
     */
    var tabType = 2
    var apiType: Int = 2
    var itemCategory: ItemCategory? = null
    /**
     * Passed to the adapter when it is built. Every change to it is followed by a notify call on
     * the adapter.
     */
    var itemList = arrayListOf<ItemNews>()
    var adapter: NewsAdapter? = null
    var onShowListener: OnShowListener? = null
    var onScrolledListener: OnScrolledRecyckerViewListener? = null
    /**
     * The scroll listener fetches a further page only while this is true. handleData clears it
     * when a page is short or the server signals the end.
     */
    var loadMoreAble = false
    /**
     * Blocks overlapping requests. getData sets it, and the request callbacks or getData's own
     * early returns clear it.
     */
    var isLoading = false
    /**
     * Starts at 1 and goes out as "page". The scroll listener increments it before each getData,
     * and refresh and search reset it.
     */
    var page = 1
    /**
     * Sent as "limit". When it is 0, handleData replaces it with the size of the first page
     * received.
     */
    var limit = 10
    /**
     * itemList size before a page is appended. For example, with 10 items loaded and 10 more
     * arriving, it is 10 and setData notifies positions 10 to 19.
     */
    var startInsert = 0
    var topSpace = false
    /**
     * Makes init run only once. It also decides whether onSaveInstanceState writes the tab keys.
     */
    var isTabSelected = false
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Paging cursor sent as "update_at" whenever it is non-empty. Refresh and search reset it to
     * "".
     */
    var publishDate: String? = null

    /**
     * keyword and typeSearch are sent only when apiType is 7.
     */
    var keyword: String = ""
    var typeSearch: String = ""

    /**
     * Kept so that the item click handler and onPause can dismiss it.
     */
    var popupMenuDeleteNotification: PowerMenu? = null
    /**
     * Held so setData can remove the old listener before adding a new one, so a rebuild does not
     * stack listeners that each trigger paging.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Set in onDestroy so that pending checkRefresh retries stop.
     */
    private var isFragmentDestroyed = false

    /**
     * Only inflates the layout. All binding and loading waits for init.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        // The flag is set before the host is told, so a checkRefresh called from this callback
        // goes straight to init.
        onShowListener?.onViewCreated()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // When the tab was never initialised, nothing is written, and a later initData falls back
        // to the fragment arguments.
        if (isTabSelected) {
            outState.putInt("type", tabType)
            outState.putParcelable("data", itemCategory)
            outState.putBoolean("IS_SHOW_TOP_SPACE", topSpace)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Retries once per second on the main looper until the view exists, and gives up once the
     * fragment is detached or destroyed. init ignores any call after the first.
     */
    fun checkRefresh() {
        if (isDetached || isFragmentDestroyed)
            return
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 1000)
            return
        }
        init()
    }

    fun init() {
        if (isTabSelected)
            return
        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    /**
     * Only tints the refresh spinner. Listeners are attached later in initControl.
     */
    fun initUI() {
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)?.setColorSchemeResources(
            R.color.color_primary_tt
        )
    }

    fun initData() {
        // Saved state holding these keys takes precedence over arguments. The keys match
        // onSaveInstanceState. With neither present, nothing is loaded.
        val b = savedInstanceState?.takeIf { it.containsKey("type") } ?: arguments ?: return
        // When "type" is absent the tab defaults to 2, which uses the video endpoint and a
        // two-column grid.
        tabType = b.getInt("type", 2)
        apiType = tabType
        itemCategory = b.getParcelable("data")
        topSpace = b.getBoolean("IS_SHOW_TOP_SPACE", false)
        if (topSpace) {
            // apply the activity's top space as padding
            if (activity is MainActivity) {
                val act = activity as MainActivity
                val topSpacePadding = act.topSpace
                Loggers.e(
                    "TabNewsFrg",
                    "topSpacePadding = $topSpacePadding"
                )
                // Padding is applied only when the host is MainActivity and the IS_SHOW_TOP_SPACE
                // flag is set.
                view!!.findViewById<RelativeLayout>(R.id.layoutFragmentRoot)
                    .setPadding(0, topSpacePadding, 0, 0)
            }
        }
        // Runs the first request for page 1 with an empty cursor.
        getData()
    }


    /**
     * Starts a fresh search result. It cancels any running request and clears isLoading so getData
     * is not blocked, then resets paging. Nulling the adapter makes setData rebuild it along with
     * the decoration, layout manager and scroll listener. apiType is not changed here, so keyword
     * and typeSearch take effect only when apiType is already 7.
     */
    fun handleSearch(keyword: String, typeSearch: String) {
        this.keyword = keyword
        this.typeSearch = typeSearch

        myHttpRequest?.cancel()
        isLoading = false
        loadMoreAble = true
        page = 1
        publishDate = ""
        itemList.clear()
        adapter?.notifyDataSetChanged()
        adapter = null

        view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
        // remove the item decorations added by setData before reloading
        val spacingDecoration = view!!.findViewById<AnimatedRecyclerView>(R.id.recyclerView).itemDecorationCount
        if (spacingDecoration > 0) {
            for (i in spacingDecoration - 1 downTo 0) {
                view!!.findViewById<AnimatedRecyclerView>(R.id.recyclerView).removeItemDecorationAt(i)
            }
        }

        getData()
    }

    /**
     * Always hides the progress bar and the load-more footer on the UI thread. The message appears
     * only when itemList is empty, so a failed later page keeps the items already shown.
     */
    fun showErrorNetwork(message: String) {
        activity?.runOnUiThread {

            // if no data then show error
            val totalCount = itemList.size
            if (totalCount <= 0) {
                view!!.findViewById<TextView>(R.id.textNotify).setVisibility(View.VISIBLE)
                view!!.findViewById<TextView>(R.id.textNotify).text = message
            }

            view!!.findViewById<LinearLayout>(R.id.layoutLoadMore).setVisibility(View.GONE)
            view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
        }
    }

    /**
     * Builds the request for the current apiType, page and cursor, then sends it. Calls made while
     * a request is running, or after detach, do nothing.
     */
    fun getData() {
        Loggers.e("getData", "isLoading = $isLoading")
        if (isLoading || isDetached) return
        isLoading = true

        // No callback will run on this path, so isLoading is cleared here.
        if (!MyApplication.getInstance().isNetworkConnect()) {
            isLoading = false
            showErrorNetwork(getString(R.string.msg_network_error))
            return
        }

        view?.findViewById<TextView>(R.id.textNotify)?.setVisibility(View.GONE)

        // A single request object is reused, and any request still running is cancelled before the
        // new one is sent.
        if (myHttpRequest == null) myHttpRequest = MyHttpRequest(activity)
        else myHttpRequest!!.cancel()

        val params =
            RequestParams()
        var url = ""
        // For example, apiType 3 sends "type", "category_id", "limit" and "page" to "v2/topnews?".
        // apiType 6 adds the access token only when a user is stored.
        when (apiType) {
            1 -> {
                url = "v1/event/index"
            }
            2 -> {
                params.put("type", itemCategory?.type)
                url = "v2/topvideo?"
            }
            3 -> {
                params.put("type", itemCategory?.type)
                url = "v2/topnews?"
            }
            4 -> {
                url = "v1/product/index"
            }
            5 -> {
                params.put("type", itemCategory?.type)
                url = "v1/article/index"
            }
            6 -> {
                MyApplication.getInstance().dataManager.itemUser
                    ?.let { params.put("access_token", it.accessToken.toString()) }
                url = "v1/message/index"
            }
            7 -> {
                params.put("name", keyword)
                params.put("type", typeSearch)
                url = "v1/search/index"
            }
        }

        publishDate?.let {
            if (it.isNotEmpty()) {
                params.put("update_at", it)
            }
        }
        // Types 6 and 7 are not tied to a category, so no "category_id" is sent for them.
        when (apiType) {
            7, 6 -> {

            }
            else -> {
                params.put("category_id", itemCategory?.id?.toString())
            }
        }

        // url stays empty when apiType is outside 1 to 7. No request is made, and the indicators
        // are cleared.
        if (url.isEmpty()) {
            view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
            view!!.findViewById<LinearLayout>(R.id.layoutLoadMore).setVisibility(View.GONE)
            isLoading = false
            return
        }
        params.put("limit", limit.toString())
        params.put("page", page.toString())
        myHttpRequest!!.request(false, ServiceUtilTT.validAPITT(context, url), params,
            object : MyHttpRequest.ResponseListener {
                // Does nothing once the fragment is detached. Otherwise it frees the loading flag
                // and reports the network error.
                override fun onFailure(statusCode: Int) {
                    if (isDetached)
                        return
                    isLoading = false
                    showErrorNetwork(getString(R.string.msg_network_error))
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    if (isDetached)
                        return
                    handleData(responseString)
                    activity?.runOnUiThread {
                        view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
                        view!!.findViewById<LinearLayout>(R.id.layoutLoadMore).setVisibility(View.GONE)
                    }
                    // Cleared only after handleData has appended the page to itemList.
                    isLoading = false
                }
            })
    }

    /**
     * Rejects an empty body, a non-JSON body, or a status other than 200, showing a message for
     * each. When a status 200 reply holds no items and items are already shown, paging simply
     * ends.
     */
    fun handleData(responseStr: String?) {
        if (responseStr == null || responseStr.isEmpty()) {
            showErrorNetwork(getString(R.string.msg_empty_data))
            return
        }
        val response = responseStr.trim()
        val jObj = JsonParser.getJsonObject(response)
        if (jObj == null) {
            showErrorNetwork(getString(R.string.msg_empty_data))
            return
        }
        val status =
            JsonParser.getInt(jObj, "status")
        // A missing status counts as failure. The server's "msg" is shown only when present, and
        // it is shown only if the list is empty.
        if (status == null || status != 200) {
            val msg =
                JsonParser.getString(jObj, "msg")
            activity?.runOnUiThread {
                if (null != msg)
                    showErrorNetwork(msg)
            }
            return
        }
        // The "result" key is read both as an object and as an array. The object form is used only
        // for the search cursor below, and the array supplies the items.
        val jResult =
            JsonParser.getJsonObject(jObj, "result")
        val jArr = JsonParser.getJsonArray(jObj, "result")
        val list = JsonParser.parseItemNewsList(requireActivity(), jArr)
        if (null == list || list.size == 0) {
            if (itemList.size > 0) {
                loadMoreAble = false
                activity?.runOnUiThread { view!!.findViewById<LinearLayout>(R.id.layoutLoadMore).setVisibility(View.GONE) }
            } else {
                showErrorNetwork(getString(R.string.msg_empty_data))
            }
            return
        }
        // These tags drive onClick, where "video" opens DetailVideoActivity and "news" opens
        // DetailNewsActivity.
        for (item in list) {
            if (tabType == 2) {
                item.contentType = "video"
            } else if (tabType == 3) {
                item.contentType = "news"
            }
        }
        // For example, if limit is 0 and 12 items arrive, limit becomes 12, so any later page with
        // fewer than 12 items ends paging.
        if (limit == 0) {
            limit = list.size
        }

        // When apiType is 7 and tabType is 1, the cursor comes from result.update_at and "0" means
        // no more pages. Otherwise the cursor is the last item's publishDate, and paging continues
        // only for a full page: 10 items with limit 10 keeps paging, while 7 items stops it.
        if (apiType == 7 && tabType == 1) {
            publishDate = JsonParser.getString(jResult, "update_at")
            loadMoreAble = publishDate != "0"
        } else {
            val item = list.get(list.size - 1)
            publishDate = item.publishDate
            loadMoreAble = list.size >= limit
        }

        // Only the very first item of the video tab is marked "feature", never one from a later
        // page.
        if (tabType == 2 && itemList.size == 0) {
            list[0].type = "feature"
        }
        startInsert = itemList.size
        itemList.addAll(list)

        // startInsert is recorded before addAll, so setData can notify exactly the newly appended
        // range.
        setData()
    }

    /**
     * With an adapter present, it only reports the appended range. Otherwise it builds the list
     * setup for tabType, which happens on first load and after handleSearch.
     */
    fun setData() {
        if (adapter != null) {
            activity?.runOnUiThread {
                adapter?.notifyItemRangeInserted(startInsert, itemList.size - startInsert)
                if (limit == 0) {
                    view!!.findViewById<AnimatedRecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()
                }
            }
        } else {
            val topBottomSpacing = resources.getDimensionPixelSize(R.dimen.space_item)
            var numberColumn = 1
            var style = 3
            var defaultItemDecoration: RecyclerView.ItemDecoration
            // Chooses columns, adapter style and spacing per tab. For example, tabType 2 gives two
            // columns, style 2 and multi-view-type grid spacing, while 1, 6 and 7 give one column
            // with SpacesItemDecoration. Unknown tabs get one column and style 3.
            when (tabType) {
                1 -> {
                    numberColumn = 1
                    style = 21
                    defaultItemDecoration = SpacesItemDecoration(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                2 -> {
                    numberColumn = 2
                    style = 2
                    defaultItemDecoration = SpacesItemDecorationGridMultipleViewType(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                3 -> {
                    numberColumn = 1
                    style = 3
                    defaultItemDecoration = SpacesItemDecorationGridMultipleViewType(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                4 -> {
                    numberColumn = 2
                    style = 23
                    defaultItemDecoration = SpacesItemDecorationGridMultipleViewType(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                5 -> {
                    numberColumn = 2
                    // Category 5 uses the category's own style, or style 2 when there is no
                    // category.
                    style = if (itemCategory != null) itemCategory!!.style!! else 2
                    defaultItemDecoration = SpacesItemDecorationGridMultipleViewType(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                6 -> {
                    numberColumn = 1
                    style = 1
                    defaultItemDecoration = SpacesItemDecoration(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                7 -> {
                    numberColumn = 1
                    style = 1
                    defaultItemDecoration = SpacesItemDecoration(
                        topBottomSpacing,
                        numberColumn
                    )
                }
                else -> {
                    defaultItemDecoration = SpacesItemDecorationGridMultipleViewType(
                        topBottomSpacing, 1
                    )
                }
            }
            // The scroll listener below captures this layout manager for its visibility and paging
            // checks.
            val layoutManager =
                StaggeredGridLayoutManager(numberColumn, StaggeredGridLayoutManager.VERTICAL)

            view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                ?.setHasFixedSize(true)
            view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                ?.setItemAnimator(DefaultItemAnimator())

            activity?.runOnUiThread {
                adapter = NewsAdapter(
                    requireActivity(),
                    itemList,
                    style,
                    numberColumn
                )
                // The info button is hidden only on tab 5.
                when(tabType) {
                    5 -> {
                        adapter?.apply {
                            isShowButtonInfo = false
                        }
                    }
                    else -> {

                    }
                }
                view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                    ?.addItemDecoration(defaultItemDecoration)
                view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                    ?.setLayoutManager(layoutManager)
                view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                    ?.setAdapter(adapter)
                view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                    ?.scheduleLayoutAnimation()
                adapter!!.onItemClickListener = object :
                    NewsAdapter.OnItemClickListener {
                    override fun onClick(
                        itemObject: ItemNews,
                        position: Int,
                        holder: RecyclerView.ViewHolder
                    ) {
                        // Navigation runs 200 ms after the tap. Tab 4 opens a product, tab 1 an
                        // event, and tab 5 a zoom dialog. Every other tab opens a detail screen
                        // chosen by contentType, with DetailNewsActivity when contentType is
                        // neither value.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (tabType == 4) {
                                if (activity is BaseActivity) (activity as BaseActivity?)!!.goDetailProductActivity(
                                    itemObject,
                                    holder
                                )
                            } else if (tabType == 1) {
                                if (activity is BaseActivity) (activity as BaseActivity?)!!.goDetailEventActivity(
                                    itemObject,
                                    holder
                                )
                            } else if (tabType == 5) {
                                if (activity is BaseActivity) (activity as BaseActivity?)!!.showImageZoomPagerBottomSheetDialog(
                                    itemObject
                                )
                            } else {
                                val b = Bundle()
                                b.putParcelable("data", itemObject)
                                var c: Class<*> = DetailNewsActivity::class.java
                                if (itemObject.contentType == "news") {
                                    c = DetailNewsActivity::class.java
                                } else if (itemObject.contentType == "video") {
                                    c = DetailVideoActivity::class.java
                                }
                                val intent = Intent(context, c)
                                intent.putExtras(b)
                                startActivity(intent)
                            }
                        }, 200)
                    }

                    override fun onLongClick(
                        itemObject: ItemNews,
                        position: Int,
                        view: View
                    ) {
                        // Long press acts only on tab 6.
                        when(tabType) {
                            6 -> {
                                // is login
                                if (MyApplication.getInstance().dataManager.itemUser == null)
                                    return

                                showOptionMenuLongClick(itemObject, position, view)
                            }
                        }
                    }

                    override fun onCommentClick(
                        itemObject: ItemNews,
                        position: Int
                    ) {
                        // Every tab gets the same coming-soon dialog.
                        when(tabType) {
                            else -> {
                                (activity as BaseActivity).showDialog(getString(R.string.msg_comming_soon))
                            }
                        }
                    }

                    override fun onShareClick(
                        itemObject: ItemNews,
                        position: Int
                    ) {
                        (activity as BaseActivity).shareApp(
                            itemObject
                        )
                    }

                    override fun onOrderClick(
                        itemObject: ItemNews,
                        position: Int,
                        holder: RecyclerView.ViewHolder
                    ) {
                        // Uses the same 200 ms delayed routing as onClick, but only for tabs 4 and
                        // 1. Other tabs ignore the order tap.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (tabType == 4) {
                                if (activity is BaseActivity) (activity as BaseActivity?)!!.goDetailProductActivity(
                                    itemObject,
                                    holder
                                )
                            } else if (tabType == 1) {
                                if (activity is BaseActivity) (activity as BaseActivity?)!!.goDetailEventActivity(
                                    itemObject,
                                    holder
                                )
                            }
                        }, 200)
                    }
                }
            }

            scrollListener?.let {
                view!!.findViewById<AnimatedRecyclerView>(R.id.recyclerView).removeOnScrollListener(it)
            }
            view!!.findViewById<AnimatedRecyclerView>(R.id.recyclerView).addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        onScrolledListener?.onScrolled(recyclerView, dx, dy)
                        // The listener is told about every scroll.
                        // Swipe-to-refresh is enabled only when the first column's top item is
                        // fully visible, so a downward drag mid-list scrolls instead of
                        // refreshing.
                        val firstPos = layoutManager.findFirstCompletelyVisibleItemPositions(null)
                        view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)
                            .setEnabled(firstPos[0] == 0)
                        // Paging stops here while a request is running or the last page has been
                        // reached.
                        if (isLoading || !loadMoreAble) return
                        // Loads ahead of the end. For example, with 2 spans, 20 items, 6 children
                        // and a first visible position of 12, 6 + 12 = 18 is at least 20 - 3 = 17,
                        // so page is incremented and the next page requested.
                        if (layoutManager.childCount + layoutManager.findFirstVisibleItemPositions(null)[0] >= layoutManager.itemCount - (layoutManager.spanCount + 1)) {
                            view!!.findViewById<LinearLayout>(R.id.layoutLoadMore).setVisibility(View.VISIBLE)
                            page++
                            getData()
                        }
                    }
                }.also { scrollListener = it })
        }
    }

    /**
     * Shows a one-entry delete menu under the pressed row. Choosing it deletes the item on the
     * server by its id and shows a loading dialog until the reply arrives. Failure shows a toast
     * when there is a message, while success removes the row at the position captured at
     * long-press time.
     */
    fun showOptionMenuLongClick(itemObject: ItemNews, position: Int, view: View) {
        val menuItems = arrayListOf<PowerMenuItem>()
        menuItems.add(PowerMenuItem(resources.getString(R.string.delete)))

        popupMenuDeleteNotification = PowerMenu.Builder(requireActivity())
            .addItemList(menuItems)
            .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
            .setShowBackground(true)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.dark_text)))
            .setCircularEffect(CircularEffect.BODY)
            .setTextSize(16)
            .setTextGravity(Gravity.START)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_text))
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            .setSelectedTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_text))
            .setMenuColor(Color.parseColor("#f8f8f8"))
            .setSelectedMenuColor(Color.parseColor("#f8f8f8"))
            .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem?> {
                override fun onItemClick(i: Int, item: PowerMenuItem?) {
                    popupMenuDeleteNotification!!.dismiss()
                    (activity as? BaseActivity)?.showLoadingDialog(false, null)
                    ServiceUtilTT.deleteNotification(requireActivity(),
                        itemObject.id,
                        object : OnBaseRequestListener {
                            override fun onResponse(
                                isSuccess: Boolean,
                                message: String?,
                                response: String?
                            ) {
                                requireActivity().runOnUiThread {
                                    (activity as? BaseActivity)?.hideLoadingDialog()
                                    if (!isSuccess) {
                                        if (message != null) {
                                            (activity as? BaseActivity)?.showToast(
                                                message
                                            )
                                        }
                                        return@runOnUiThread
                                    }

                                    // remove the deleted item from the list
                                    if (position in itemList.indices) {
                                        itemList.removeAt(position)
                                    }
                                    // The whole list is redrawn, so positions after the removed
                                    // row are rebound.
                                    adapter!!.notifyDataSetChanged()
                                }
                            }
                        })
                }
            })
            .build()
        popupMenuDeleteNotification!!.showAsDropDown(view)
    }

    /**
     * Tapping the notice text retries the current page without resetting it. Swipe-to-refresh
     * starts over from page 1.
     */
    fun initControl() {
        view!!.findViewById<TextView>(R.id.textNotify).setOnClickListener {
            view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            getData()
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setOnRefreshListener {
            // A pull is ignored while a request is running, so the reset cannot clash with a page
            // that is still arriving.
            if (isLoading) return@setOnRefreshListener
            publishDate = ""
            itemList.clear()
            view!!.findViewById<LinearLayout>(R.id.layoutLoadMore).visibility = View.GONE
            page = 1
            // Restores the default page size, and loadMoreAble is reopened for the new first page.
            limit = 10
            loadMoreAble = true
            // The adapter is kept, so the fresh first page arrives through notifyItemRangeInserted
            // from position 0.
            adapter?.notifyDataSetChanged()

            view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            // The swipe spinner is stopped right away, and the central progress bar shows the
            // reload instead.
            view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setRefreshing(false)
            getData()
        }
    }

    /**
     * Stops any running request so its callbacks do not fire after the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDetach()
    }

    override fun onStop() {
        super.onStop()
        onShowListener?.onStop()
    }

    override fun onDestroy() {
        // Read by checkRefresh to stop its delayed retries.
        isFragmentDestroyed = true
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        onShowListener?.onResume()
    }

    override fun onPause() {
        // Closes the delete menu, if one is open, before the fragment loses focus.
        popupMenuDeleteNotification?.dismiss()
        super.onPause()
        onShowListener?.onPause()
    }
}
