/*
 * Shows a server-supplied list of category cards for the user's saved location and opens a detail
 * fragment in a host container when a card is tapped. Arguments are read in onCreate, then
 * onViewCreated runs initData (title, status bar, location lookup, back stack listener, delayed
 * first fetch) and initControl (retry tap, swipe refresh, scroll gating). getData sends the
 * request through ServiceManager, handleData appends the result to itemList, and setData builds
 * the RecyclerView once and afterwards only notifies the adapter. The flags isLoading and
 * itemClicked and the request handle myHttpRequest are shared between fetch, refresh, tap handling
 * and onDetach, and lifecycle callbacks are forwarded to onLifeCycleListener.
 */
package vn.go.fenvibex.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.MenuAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.calendar.CalendarData
import vn.go.fenvibex.fragment.calendar.CalendarFragment
import vn.go.fenvibex.fragment.car.CarFragment
import vn.go.fenvibex.fragment.covid.CovidVnFragment
import vn.go.fenvibex.fragment.currency.CurrencyFragment
import vn.go.fenvibex.fragment.gold.GoldFragment
import vn.go.fenvibex.fragment.qrcode.QRCodeFragment
import vn.go.fenvibex.fragment.weather.WeatherFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.go.fenvibex.service.ServiceManager
import vn.go.fenvibex.util.DBManager
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class MenuFragment : BaseFragment() {

    /**
     * Id of the container that detail fragments are shown in; it stays 0 when no arguments exist,
     * and newInstance stores 0 for a null id.
     */
    private var containerId: Int = 0
    private var title: String? = null
    /**
     * The same list instance is handed to MenuAdapter, so adding to or clearing it and then
     * notifying the adapter changes the shown rows without creating a new adapter.
     */
    private val itemList = ArrayList<ItemCategory>()
    private var adapter: MenuAdapter? = null

    /**
     * Set true only in onPreRequest and reset on response, refresh or a network error; it blocks
     * overlapping requests, swipe refresh and the scroll handler.
     */
    private var isLoading = false
    private var myHttpRequest: MyHttpRequest? = null

    /**
     * Filled by checkLocation before each fetch and sent as both the "key" and "location" request
     * parameters.
     */
    private var location: String? = null

    private var layoutManager: StaggeredGridLayoutManager? = null
    var onLifeCycleListener: OnLifeCycleListener? = null
    private var backStackChangedListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * True from the first tap until about 1.2 seconds later (200 ms dispatch delay plus 1000 ms
     * reset), so taps in that window are ignored.
     */
    var itemClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onLifeCycleListener?.onCreate()

        val bundle = this.arguments
        if (bundle != null) {
            containerId = bundle.getInt(CONTAINER_ID_KEY)
            title = bundle.getString(TITLE_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onLifeCycleListener?.onViewCreated()

        initData()
        initControl()

        CalendarData.initCalendarData(requireContext(), lifecycleScope)
    }

    private fun initData() {
        if (title.isNullOrEmpty()) requireView().findViewById<TextView>(R.id.textTitle).visibility = View.GONE
        else requireView().findViewById<TextView>(R.id.textTitle).text = title

        AppUtil.setFullStatusTransparent(requireActivity(), view?.findViewById<View>(R.id.layoutActionbar))
        checkLocation()

        // initData runs on every onViewCreated while the field outlives the view, so the previous
        // listener is removed before the new one is added; otherwise each view recreation would
        // register one more listener.
        backStackChangedListener?.let { requireActivity().supportFragmentManager.removeOnBackStackChangedListener(it) }
        backStackChangedListener = FragmentManager.OnBackStackChangedListener {
            if (!this.isAdded) return@OnBackStackChangedListener

            Loggers.e("MenuFragment", "onBackStackChanged")
            val manager = requireActivity().supportFragmentManager

            Loggers.e("MenuFragment", "backStackCount  = ${manager.backStackEntryCount}")
            val backStackCount = manager.backStackEntryCount
            // A count of 0 means every detail screen was popped and the menu is visible again, and
            // a count of 1 means the first detail screen now covers it; these call this fragment's
            // own onResume/onPause, which also notify onLifeCycleListener. Larger counts are only
            // passed on to onBackStackEntryListener.
            if (backStackCount == 0) {
                onResume()
            } else if (backStackCount == 1) onPause()

            onBackStackEntryListener?.onBackStack(backStackCount)
        }
        requireActivity().supportFragmentManager.addOnBackStackChangedListener(backStackChangedListener!!)

        // The first fetch runs 200 ms later, and the isAdded check skips it when the fragment was
        // removed in that time.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) getData()
        }, 200)
    }

    private fun checkLocation() {
        // The stored app key is used, or "hanoi" when none exists. An empty saved-location list
        // gets this default saved as its first entry; otherwise the first saved entry's key wins,
        // falling back to the default when that key is null.
        val defaultKey = DBManager.getAppKey(requireContext()) ?: "hanoi"
        location = defaultKey
        val itemLocation = ItemWeatherLocation(location!!, "")
        val locationList = DBManager.getLocationList(requireContext())
        if (locationList.isNullOrEmpty()) {
            DBManager.addLocation(
                requireContext(), itemLocation
            )
        } else {
            location = locationList[0].key ?: location!!
        }
    }

    private fun getData() {
        if (isLoading || this@MenuFragment.isDetached) return

        // With no network the request is not sent and isLoading stays false, so tapping the shown
        // notice can retry at once.
        if (!AppUtil.isNetworkConnect(requireContext())) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        val params = RequestParams()
        params.put("key", location!!)
        params.put("location", location!!)

        ServiceManager.getMenu(requireContext(), params, object : ServiceManager.OnCategoryRequestListener {
            // The request handle is kept so refresh and onDetach can cancel it.
            override fun onPreRequest(myRequest: MyHttpRequest) {
                myHttpRequest = myRequest
                isLoading = true
            }

            override fun onResponse(isSuccess: Boolean, message: String?, code: Int?, itemCategory: ArrayList<ItemCategory>?) {
                handleData(isSuccess, message, itemCategory)
            }
        })
    }

    /**
     * Success with a null or empty list shows the empty-data message, failure shows the server's
     * message, and because showErrorNetwork ignores null, a failure without a message leaves the
     * screen unchanged.
     */
    private fun handleData(isSuccess: Boolean, message: String?, listItemData: ArrayList<ItemCategory>?) {
        if (this.isDetached) return

        isLoading = false
        if (isSuccess) {
            if (listItemData.isNullOrEmpty()) {
                showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
            } else {
                // Results are appended; refresh clears the list before fetching, so a refreshed
                // result replaces the old rows.
                itemList.addAll(listItemData!!)
                try {
                    setData()

                    activity?.runOnUiThread {
                        try {
                            // requireView throws IllegalStateException once the view is gone,
                            // which this catch absorbs.
                            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            showErrorNetwork(message)
        }
    }

    private fun setData() {
        // After the first successful load the RecyclerView is already set up, so later loads only
        // notify the adapter.
        if (adapter != null) {
            if (activity != null) {
                requireActivity().runOnUiThread {
                    adapter?.notifyDataSetChanged()
                }
            }
            return
        }

        // One span gives a single vertical column; the same span count and the space_item spacing
        // go into the item decoration.
        val spanCount = 1
        val spacing = resources.getDimensionPixelSize(R.dimen.space_item)

        val itemDecoration = SpacesItemDecoration(spacing, spanCount)

        layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        requireActivity().runOnUiThread {
            adapter = MenuAdapter(requireContext(), itemList)
            // The decoration is added only when none exists, so spacing is not doubled if the list
            // is set up again.
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)  // Thêm decoration
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter  // Gán adapter mới cho recyclerView
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()

            // All four callbacks go to handleItemClick: the calendar buttons pass buttonType 1
            // (convert date) or 2 (view month), and the car callback passes the chosen car detail.
            adapter!!.onItemClickListener = object : MenuAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemCategory, position: Int) {
                    handleItemClick(itemObj)
                }

                override fun onCalendarButtonConvertDate(itemObj: ItemCategory, position: Int) {
                    handleItemClick(itemObj, 1)
                }

                override fun onCalendarButtonViewMonth(itemObj: ItemCategory, position: Int) {
                    handleItemClick(itemObj, 2)
                }

                override fun onCarDetail(itemObj: ItemCategory, itemCarDetail: ItemCarDetail, position: Int) {
                    handleItemClick(itemObj, itemCarDetail = itemCarDetail)
                }
            }
        }
    }

    /**
     * Chooses the detail fragment from itemObj.type after a 200 ms delay; for example type 3 with
     * buttonType 2 shows CalendarFragment.newInstance(itemObj, 2, true) in containerId. Types
     * without a branch, such as 6 or 8, only show a toast. itemClicked is cleared 1000 ms after
     * dispatch, or at once when the fragment is no longer added.
     */
    fun handleItemClick(itemObj: ItemCategory, buttonType: Int? = null, itemCarDetail: ItemCarDetail? = null) {
        if (itemClicked) return
        itemClicked = true

        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAdded) {
                itemClicked = false
                return@postDelayed
            }
            when (itemObj.type) {
                1 -> showFragment(requireActivity(), containerId, CovidVnFragment.newInstance(itemObj, true))

                2 -> showFragment(
                    requireActivity(), containerId, WeatherFragment.newInstance(itemObj, true)
                )

                3 -> showFragment(
                    requireActivity(), containerId, CalendarFragment.newInstance(
                        itemObj, buttonType, true
                    )
                )

                4 -> showFragment(requireActivity(), containerId, GoldFragment.newInstance(itemObj, true))

                5 -> showFragment(requireActivity(), containerId, CurrencyFragment.newInstance(itemObj, true))

                7 -> showFragment(
                    requireActivity(), containerId, CarFragment.newInstance(
                        itemObj, true, itemCarDetail
                    )
                )

                9 -> showFragment(requireActivity(), containerId, QRCodeFragment.newInstance(itemObj, true))

                else -> AppUtil.showToast(requireContext(), "Tính năng này đang phát triển")
            }

            // Allow clicks again after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                itemClicked = false
            }, 1000L)
        }, 200)
    }

    private fun showErrorNetwork(message: String?) {
        // A null message shows nothing and leaves the progress indicator as it is.
        if (message == null) return

        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun goBack() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refresh() {
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        myHttpRequest?.cancel()
        isLoading = false
        itemList.clear()
        adapter?.notifyDataSetChanged()
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)?.isRefreshing = false
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
        checkLocation()
        getData()
    }

    var onBackStackEntryListener: OnBackStackEntryListener? = null

    private fun initControl() {
        // Tapping the error notice hides it, shows the progress indicator and tries the fetch
        // again.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isLoading) return
                // Swipe refresh is allowed only while the first item is fully visible at the top;
                // the returned array has one entry per span, and with a single span index 0 is the
                // only one.
                val firstVisibleItem = layoutManager!!.findFirstCompletelyVisibleItemPositions(null)[0]
                requireView().findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).isEnabled = firstVisibleItem == 0
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setOnRefreshListener {
            // Ignored while a request is running, so swipes cannot start overlapping fetches.
            if (!isLoading && !this@MenuFragment.isDetached) refresh()
        }
    }

    /**
     * Receives the back stack count after each change in the activity's fragment manager.
     */
    interface OnBackStackEntryListener {
        fun onBackStack(backStackEntryCount: Int); //backStackEntryCount == 0 => onResume // backStackEntryCount == 1 => onPause
    }

    /**
     * Stops the adapter's auto scroll, cancels any running request and unregisters the back stack
     * listener before detaching.
     */
    override fun onDetach() {
        adapter?.cancelAutoScrollUtil()
        myHttpRequest?.cancel()
        backStackChangedListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        backStackChangedListener = null
        super.onDetach()
    }

    companion object {
        private const val CONTAINER_ID_KEY = "ID"
        private const val TITLE_KEY = "TITLE"

        /**
         * A null containerId is stored as 0 and a null title makes initData hide the title view.
         */
        fun newInstance(containerId: Int?, title: String? = null): MenuFragment {
            val fragment = MenuFragment()
            val bundle = Bundle()
            bundle.putInt(CONTAINER_ID_KEY, containerId ?: 0)
            bundle.putString(TITLE_KEY, title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**Lifecycle*/

    override fun onStart() {
        super.onStart()
        onLifeCycleListener?.onStart()
    }

    /**
     * Also called directly by the back stack listener when the count returns to 0, so
     * onLifeCycleListener can get onResume more than once without a real lifecycle change.
     */
    override fun onResume() {
        super.onResume()
        onLifeCycleListener?.onResume()
    }

    override fun onStop() {
        super.onStop()
        onLifeCycleListener?.onStop()
    }

    /**
     * Also called directly by the back stack listener when the count becomes 1.
     */
    override fun onPause() {
        super.onPause()
        onLifeCycleListener?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        onLifeCycleListener?.onDestroy()
    }
}
