/*
 * Shows the voucher store screen: a grid of categories, two scrolling rows of brands, a stack of
 * featured voucher boxes, and a tab row whose selected tab drives a child VoucherFragment.
 * onViewCreated sets up the action bar, starts three independent network loads and wires the click
 * handlers. Each load hides its spinner when its callback returns, and on failure shows a tappable
 * notice that reruns the same load. The featured-voucher response also carries the tab list, so
 * the tabs, the filter tab at position 0 and the embedded VoucherFragment appear only after that
 * load succeeds. The category, brand and tab lists are kept in fields and handed to the filter
 * screen, whose result becomes request parameters for the child fragment.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.animatedrv.AnimatedRecyclerView

import org.json.JSONArray
import org.json.JSONException

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.util.StickyNestedScrollView

/**
 * Hosted by a BaseActivity. Navigation actions such as back, search, filter and detail screens are
 * routed through VoucherActivity.
 */
class VoucherStoreFragment : Fragment() {

    var isViewCreated = false
    /**
     * Kept so initData can tell a restored or configured fragment from a bare one. Loads start
     * only when this bundle or the arguments are non-null.
     */
    var savedInstanceState: Bundle? = null

    /**
     * Parsed from the featured-voucher response. Entry i is shown at tab position i + 1, because
     * position 0 is the filter tab.
     */
    var tabList: ArrayList<ItemBaseCategory>? = null

    /**
     * Filled by the category load and passed to the filter screen. The search box also checks it
     * to see whether any data has arrived.
     */
    var categoryList: ArrayList<ItemBaseCategory>? = null
    /**
     * Filled by the brand load. Like categoryList, it is passed to the filter screen and checked
     * by the search box.
     */
    var brandList: ArrayList<ItemBaseCategory>? = null

    /**
     * Position of the tab most recently left, so the filter can return to it. Starts at 1, the
     * first tab that maps onto tabList.
     */
    var lastTabPosition = 1
    /**
     * Cleared by handleFilter just before it reselects the previous tab, so that one selection
     * skips the reload. handleOnPageSelected sets it back to true.
     */
    var needRefreshTab = true
    /**
     * Assigned in handleOnPageSelected before initVoucherFragment reads it.
     */
    lateinit var currentTab: ItemBaseCategory

    /**
     * Child fragment listing vouchers for the selected tab. It is created once and afterwards only
     * refreshed.
     */
    var voucherFragment: VoucherFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voucher_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.savedInstanceState = savedInstanceState

        isViewCreated = true
        // initUI, initData and initControl all call requireView(), so they can run only here, once
        // the view exists.
        initUI()
        initData()
        initControl()
    }

    /**
     * Adds nothing of its own. On recreation the system still passes back a non-null bundle, which
     * is enough for initData to load again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Makes the status bar area transparent over the action bar, loads the background image and
     * shows the screen title.
     */
    fun initUI() {
        (activity as BaseActivity).setFullStatusTransparentFragment(requireView().findViewById(R.id.layoutActionbar))

        MyApplication.getInstance().loadDrawableImageNow(activity, R.drawable.bg_main_tt, requireView().findViewById<ImageView>(R.id.imageBgMain))
        requireView().findViewById<TextView>(R.id.textActionbarTitle).text = getString(R.string.voucher_store)
        requireView().findViewById<TextView>(R.id.textActionbarTitle).visibility = View.VISIBLE
    }

    fun initData() {
        // A fragment with no arguments that was not restored stays empty. The three loads are
        // independent and may finish in any order.
        if (savedInstanceState != null || arguments != null) {
            getDataCategory()

            getDataBrand()

            getDataBoxHorizontal()
        }
    }

    /**
     * Loads the category list and shows it as a 4-column vertical grid. Runs at start and again
     * each time its failure notice is tapped.
     */
    fun getDataCategory() {
        requireView().findViewById<TextView>(R.id.textNotifyCategory).visibility = View.GONE
        requireView().findViewById<LoadingIndicatorView>(R.id.loadingCategory).visibility = View.VISIBLE
        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/groups/list")
        ServiceManager.getBaseCategoryVoucher(requireActivity(), url, object : ServiceManager.OnBaseCategoryRequestListener {
            override fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemBaseCategory>?) {
                // Responses that arrive after the fragment is removed or its view is destroyed are
                // dropped without touching the view.
                if (!isAdded || view == null) {
                    return
                }

                // The callback may arrive off the main thread, so every view change is posted
                // through runOnUiThread.
                activity?.runOnUiThread {
                    requireView().findViewById<LoadingIndicatorView>(R.id.loadingCategory).visibility = View.GONE
                }
                if (!isSuccess) {
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(R.id.textNotifyCategory).visibility = View.VISIBLE
                    }
                    return
                }

                // The old list object is emptied before the reference is replaced. A null or empty
                // result leaves the section hidden without a notice.
                categoryList?.clear()
                categoryList = itemList

                if (categoryList != null && categoryList!!.size != 0) {
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(R.id.textBoxCategory).visibility = View.VISIBLE
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory).visibility = View.VISIBLE
                    }
                    // The 4 given to SpacesItemDecoration, the layout manager and the adapter is
                    // one span count, and all three must stay in step.
                    val item = resources.getDimensionPixelSize(R.dimen.space_item)
                    val spaceItemDecoration = SpacesItemDecoration(item, 4)
                    val layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
                    val adapter = BaseCategoryAdapter(requireActivity(), categoryList!!, BaseCategoryAdapter.STYLE_VERTICAL, 4)
                    activity?.runOnUiThread {
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory).addItemDecoration(spaceItemDecoration)
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory).layoutManager = layoutManager
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory).adapter = adapter
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory).scheduleLayoutAnimation()
                        // Category taps are ignored on this screen.
                        adapter.onItemClickListener = object : BaseCategoryAdapter.OnItemClickListener {
                            override fun onClick(itemObj: ItemBaseCategory, position: Int) {
                            }
                        }
                    }
                }
            }

            override fun onPreRequest(myHttpRequest: MyHttpRequest) {

            }
        })
    }

    /**
     * Same flow as getDataCategory, but for brands, shown as two horizontal rows that scroll
     * sideways.
     */
    fun getDataBrand() {
        requireView().findViewById<TextView>(R.id.textNotifyBrand).visibility = View.GONE
        requireView().findViewById<LoadingIndicatorView>(R.id.loadingBrand).visibility = View.VISIBLE
        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/brand/list")
        ServiceManager.getBaseCategoryVoucher(requireActivity(), url, object : ServiceManager.OnBaseCategoryRequestListener {
            override fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemBaseCategory>?) {
                if (!isAdded || view == null) {
                    return
                }

                activity?.runOnUiThread {
                    requireView().findViewById<LoadingIndicatorView>(R.id.loadingBrand).visibility = View.GONE
                }
                if (!isSuccess) {
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(R.id.textNotifyBrand).visibility = View.VISIBLE
                    }
                    return
                }

                brandList?.clear()
                brandList = itemList

                if (brandList != null && brandList!!.size != 0) {
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(R.id.textBoxBrand).visibility = View.VISIBLE
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand).visibility = View.VISIBLE
                    }
                    val item = resources.getDimensionPixelSize(R.dimen.dimen_7)
                    val spaceItemDecoration = SpacesItemDecoration(item, 2, true)
                    // With HORIZONTAL orientation the span count of 2 means two rows, not two
                    // columns.
                    val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
                    val adapter = BaseCategoryAdapter(requireActivity(), brandList!!, BaseCategoryAdapter.STYLE_HORIZONTAL, 2)
                    activity?.runOnUiThread {
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand).addItemDecoration(spaceItemDecoration)
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand).layoutManager = layoutManager
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand).adapter = adapter
                        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand).scheduleLayoutAnimation()
                        adapter.onItemClickListener = object : BaseCategoryAdapter.OnItemClickListener {
                            override fun onClick(itemObj: ItemBaseCategory, position: Int) {
                                // Tapping a brand opens its detail screen, keyed by the brand's id
                                // and name.
                                val bundle = Bundle()
                                bundle.putInt("ID", itemObj.id)
                                bundle.putString("NAME", itemObj.name)
                                (activity as VoucherActivity).showDetailBrandFragment(bundle)
                            }
                        }
                    }
                }
            }

            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
            }
        })
    }

    /**
     * Loads up to 15 featured vouchers grouped into boxes, plus the tab list. Unlike the other two
     * loads, the spinner is hidden only after both the boxes and the tabs are handled.
     */
    fun getDataBoxHorizontal() {
        requireView().findViewById<TextView>(R.id.textNotifyBoxHorizontal).visibility = View.GONE
        requireView().findViewById<LoadingIndicatorView>(R.id.loadingBoxHorizontal).visibility = View.VISIBLE
        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/focus?limit=15")
        ServiceManager.requestBase(requireActivity(), url, null, object : ServiceManager.OnBaseRequestListener {
            override fun onResponse(isSuccess: Boolean, message: String?, responseString: String?) {
                if (!isAdded || view == null) {
                    return
                }

                if (!isSuccess) {
                    activity?.runOnUiThread {
                        requireView().findViewById<LoadingIndicatorView>(R.id.loadingBoxHorizontal).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.textNotifyBoxHorizontal).visibility = View.VISIBLE
                    }
                    return
                }

                // result.contents is read as an array of boxes. result.tabs is read as a string
                // and parsed with Gson further down.
                val responseJson = JsonParser.getJsonObject(responseString)
                val jsonResult = JsonParser.getJsonObject(responseJson, "result")
                val tabs = JsonParser.getString(jsonResult, "tabs")
                val jsonArray = JsonParser.getJsonArray(jsonResult, "contents")

                // Box errors are only logged, so the tabs are still built from the same response.
                try {
                    initBoxHorizontal(jsonArray)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (!tabs.isNullOrEmpty()) {
                    val myType = object : TypeToken<ArrayList<ItemBaseCategory>>() {

                    }.type
                    try {
                        val gson = Gson()
                        // A parse failure leaves tabList as it was, and no tabs are built.
                        tabList = gson.fromJson(tabs, myType)
                        activity?.runOnUiThread {
                            try {
                                initTab()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                activity?.runOnUiThread {
                    requireView().findViewById<LoadingIndicatorView>(R.id.loadingBoxHorizontal).visibility = View.GONE
                }
                // The notice appears only when no box was added and there are no tabs.
                if (requireView().findViewById<LinearLayout>(R.id.layoutBoxHorizontal).childCount == 0 && (tabList == null || tabList!!.size == 0)) {
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(R.id.textNotifyBoxHorizontal).visibility = View.VISIBLE
                    }
                }
            }

            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
            }
        }, false)
    }

    /**
     * Builds one box (header plus list) per content entry and appends it to layoutBoxHorizontal.
     * Entries without a type or data, or whose data yields no vouchers, are skipped. An array
     * element that is not an object throws JSONException and stops the loop.
     */
    @Throws(JSONException::class)
    fun initBoxHorizontal(jsonArray: JSONArray?) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return
        }
        val length = jsonArray.length()
        for (index in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(index)
            val name = JsonParser.getString(jsonObject, "name")
            val contentType = JsonParser.getString(jsonObject, "type")
            val dataString = JsonParser.getString(jsonObject, "data")
            if (dataString.isNullOrEmpty() || contentType.isNullOrEmpty()) {
                continue
            }
            val gson = Gson()
            val myType = object : TypeToken<ArrayList<ItemVoucher>>() {

            }.type
            // Malformed voucher data becomes an empty list, so only that entry is skipped and the
            // rest are still built.
            val voucherList: ArrayList<ItemVoucher> = try {
                gson.fromJson(dataString, myType)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }

            if (voucherList.size == 0) {
                continue
            }
            // Inflated against the container only to get its layout params. The box is attached
            // later, on the UI thread.
            val layoutBox = layoutInflater.inflate(R.layout.layout_voucher_box, requireView().findViewById<ViewGroup>(R.id.layoutBoxHorizontal), false)
            val textHeader = layoutBox.findViewById<TextView>(R.id.textHeader)
            val recyclerView = layoutBox.findViewById<RecyclerView>(R.id.recyclerView)
            activity?.runOnUiThread {
                if (name.isNullOrEmpty()) {
                    textHeader.visibility = View.GONE
                } else {
                    textHeader.text = name
                    textHeader.visibility = View.VISIBLE
                }
                // The entry's type sets the scroll direction and is also passed to VoucherAdapter
                // as its style. For example, a type equal to STYLE_HORIZONTAL_STRING gives one
                // sideways row, and any other type gives one vertical column.
                val orientation = if (contentType == VoucherAdapter.STYLE_HORIZONTAL_STRING) {
                    StaggeredGridLayoutManager.HORIZONTAL
                } else {
                    StaggeredGridLayoutManager.VERTICAL
                }

                val item = resources.getDimensionPixelSize(R.dimen.dimen_7)
                val spaceItemDecoration = SpacesItemDecoration(item, 1, true)
                val layoutManager = StaggeredGridLayoutManager(1, orientation)
                val adapter = VoucherAdapter(requireActivity(), voucherList, contentType, 1)
                adapter.showLayoutUser = true
                recyclerView.addItemDecoration(spaceItemDecoration)
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = adapter
                recyclerView.scheduleLayoutAnimation()

                // Boxes are appended in response order, since each one is posted in turn.
                requireView().findViewById<LinearLayout>(R.id.layoutBoxHorizontal).addView(layoutBox)

                adapter.onItemClickListener = object : VoucherAdapter.OnItemClickListener {
                    override fun onClick(itemObj: ItemVoucher, position: Int) {
                        // A voucher tap opens its detail screen in the market area. The tap is
                        // ignored if the host is not a VoucherActivity.
                        if (activity !is VoucherActivity) {
                            return
                        }
                        val bundle = Bundle()
                        bundle.putString("area_type", "market")
                        bundle.putParcelable("data", itemObj)
                        (activity as VoucherActivity).showDetailVoucherFragment(bundle, null)
                    }
                }
            }
        }
    }

    /**
     * Builds the tab row: a filter tab at position 0, then one tab per tabList entry, in order. It
     * runs on the UI thread after the tabs are parsed. It marks the first entry checked, and the
     * filter screen later receives that state through tabList.
     */
    fun initTab() {
        if (tabList == null || tabList!!.size == 0) {
            return
        }
        tabList!![0].isChecked = true

        requireView().findViewById<TextView>(R.id.textBoxAll).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layoutTab).visibility = View.VISIBLE
        requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE

        val filterIcon = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
        filterIcon.text = getString(R.string.filter)
        filterIcon.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_filter_white)
        filterIcon.tabLabelVisibility = TabLayout.TAB_LABEL_VISIBILITY_LABELED

        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(filterIcon)

        for (tabItem in tabList!!) {
            val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
            tab.text = tabItem.name
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
        }

        // The listener is attached after all tabs are added, so only later selections reach it,
        // including the select at the end of this method.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }
                val position = tab.position
                // The first tab opens the filter, the others map onto tabList
                if (position == 0) {
                    showFilter()
                    return
                }
                // For example, tab position 2 loads tabList[1].
                handleOnPageSelected(position - 1)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }

                // Records the tab being left. When the filter tab is tapped, the previous content
                // tab is saved here so handleFilter can reselect it.
                lastTabPosition = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // Spacing: the first tab gets the wider dimen_10 left margin, the others get dimen_3, and
        // every tab gets dimen_3 on the right.
        val tabCount = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
        if (tabCount > 0) {
            for (index in 0 until tabCount) {
                // The TabLayout's first child holds one view per tab, in the same order as the tab
                // positions.
                val view = (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(index)
                val p = view.layoutParams as ViewGroup.MarginLayoutParams
                val space2 = resources.getDimensionPixelSize(R.dimen.dimen_3)
                val space1 = if (index == 0) {
                    resources.getDimensionPixelSize(R.dimen.dimen_10)
                } else {
                    space2
                }
                p.setMargins(space1, 0, space2, 0)
                view.requestLayout()
            }
        }
        // When this changes the selection, onTabSelected runs. With needRefreshTab true, it loads
        // that tab's vouchers, which is how the VoucherFragment first appears.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(lastTabPosition)?.select()
    }

    /**
     * Opens the filter screen after a 200 ms delay, passing the tab, category and brand lists. Any
     * of these may still be null if its load failed. The result comes back through handleFilter.
     */
    fun showFilter() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (activity !is VoucherActivity) {
                return@postDelayed
            }
            val bundle = Bundle()
            bundle.putParcelableArrayList("TAB_LIST", tabList)
            bundle.putParcelableArrayList("CATEGORY_LIST", categoryList)
            bundle.putParcelableArrayList("BRAND_LIST", brandList)
            (activity as VoucherActivity).showVoucherFilterFragment(bundle, object : VoucherFilterFragment.OnResultListener {
                override fun onResult(success: Boolean, categoryList: ArrayList<ItemBaseCategory>?, brandList: ArrayList<ItemBaseCategory>?, statusList: ArrayList<ItemBaseCategory>?) {
                    handleFilter(success, categoryList, brandList, statusList)
                }
            })
        }, 200)
    }

    /**
     * Leaves the filter tab by reselecting the last content tab without reloading it. On success,
     * it then turns the checked items into request parameters for the VoucherFragment.
     */
    fun handleFilter(success: Boolean, categoryList: ArrayList<ItemBaseCategory>?, brandList: ArrayList<ItemBaseCategory>?, statusList: ArrayList<ItemBaseCategory>?) {
        // Makes the next handleOnPageSelected return without a per-tab refresh; that call is the
        // one triggered by the select on the following line.
        needRefreshTab = false
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(lastTabPosition)?.select()
        if (!success) {
            return
        }
        // Checked ids are joined with commas; for example, checked categories 3 and 7 give "3,7".
        // If none is checked, the string stays empty and the parameter is left out.
        var categoryIds = ""
        if (categoryList != null) {
            for (item in categoryList) {
                if (item.isChecked) {
                    if (categoryIds.isNotEmpty()) {
                        categoryIds += ","
                    }
                    categoryIds += item.id
                }
            }
        }

        var brandIds = ""
        if (brandList != null) {
            for (item in brandList) {
                if (item.isChecked) {
                    if (brandIds.isNotEmpty()) {
                        brandIds += ","
                    }
                    brandIds += item.id
                }
            }
        }

        // Only the first checked status is used.
        var statusId = ""
        if (statusList != null) {
            for (item in statusList) {
                if (item.isChecked) {
                    statusId = item.id.toString()
                    break
                }
            }
        }

        val params = RequestParams()
        if (categoryIds.isNotEmpty()) {
            params.put("categoryid", categoryIds)
        }
        if (brandIds.isNotEmpty()) {
            params.put("brandid", brandIds)
        }
        if (statusId.isNotEmpty()) {
            params.put("type", statusId)
        }
        // Applied after 300 ms. Nothing happens if no VoucherFragment has been created yet.
        Handler(Looper.getMainLooper()).postDelayed({
            voucherFragment?.requestParamsStore = params
            voucherFragment?.refreshData()
        }, 300)
    }

    /**
     * position is an index into tabList, already shifted down by one from the tab position.
     */
    fun handleOnPageSelected(position: Int) {
        Loggers.e("handleOnPageSelected", "position = $position")

        if (!needRefreshTab) {
            needRefreshTab = true
            return
        }

        // tabList is set here, because content tabs exist only when it has entries.
        currentTab = tabList!![position]
        initVoucherFragment()
    }

    /**
     * The first call adds the child VoucherFragment. Later calls only refresh it with currentTab
     * and skip the layout and transaction work.
     */
    private fun initVoucherFragment() {
        val bundle = Bundle()
        bundle.putParcelable("data", currentTab)

        if (voucherFragment != null) {
            voucherFragment!!.refreshData(currentTab)
            return
        }

        val size = ScreenSize(requireActivity())

        (requireView().findViewById<FrameLayout>(R.id.frameLayoutVoucherList).layoutParams as LinearLayout.LayoutParams).height = size.height - size.height / 7
        bundle.putInt("VOUCHER_TYPE", 0)
        bundle.putString("area_type", "market")
        voucherFragment = VoucherFragment()
        voucherFragment!!.arguments = bundle

        // The child is given the page's sticky scroll view before it is added.
        voucherFragment!!.scrollView = requireView().findViewById<StickyNestedScrollView>(R.id.stickyScrollView)
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.frameLayoutVoucherList, voucherFragment!!)
        // Commits even if state was already saved. The cost is that this add is not kept in the
        // saved state.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Wires back navigation, the search box and the three failure notices. Each notice tap reruns
     * only its own load.
     */
    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            if (activity is VoucherActivity) {
                (activity as VoucherActivity).goBack(false)
            }
        }
        requireView().findViewById<EditText>(R.id.editSearch).setOnClickListener {
            // Until at least one of the three lists has loaded, a tap only hides the keyboard and
            // search stays closed.
            if (categoryList.isNullOrEmpty() && brandList.isNullOrEmpty() && tabList.isNullOrEmpty()) {
                (activity as BaseActivity).hideKeyboard(requireView().findViewById<EditText>(R.id.editSearch))
                return@setOnClickListener
            }
            if (activity !is VoucherActivity) {
                return@setOnClickListener
            }
            (activity as VoucherActivity).showSearchVoucherFragment()
        }

        requireView().findViewById<TextView>(R.id.textNotifyCategory).setOnClickListener {
            getDataCategory()
        }
        requireView().findViewById<TextView>(R.id.textNotifyBrand).setOnClickListener {
            getDataBrand()
        }
        requireView().findViewById<TextView>(R.id.textNotifyBoxHorizontal).setOnClickListener {
            getDataBoxHorizontal()
        }
    }
}
