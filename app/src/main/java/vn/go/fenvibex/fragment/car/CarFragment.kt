/*
 * Shows car groups fetched from a service as swipeable pages, one child fragment per group, with a
 * drop-down menu for jumping between pages. onCreate reads the arguments. onViewCreated sets up
 * the header, then schedules getData. getData requests the list through ServiceManager.getCar;
 * handleData stores the result, and initPager builds the pages and chooses the starting one from
 * itemCarDetail. The pager callback, the brand title and the popup menu share
 * selectedItemPosition, and each lifecycle override reports to onLifeCycleListener.
 */
package vn.go.fenvibex.fragment.car

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.model.ItemCategory
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.service.ServiceManager
import vn.go.fenvibex.util.TextUtil

class CarFragment : BaseFragment() {

    /**
     * Optional observer; every lifecycle override below calls it before calling super.
     */
    var onLifeCycleListener: OnLifeCycleListener? = null
    /**
     * When true, initData passes the action bar layout to AppUtil.setFullStatusTransparent;
     * otherwise it passes null.
     */
    private var statusBarMargin = false
    private var containerId = 0
    /**
     * Blocks overlapping requests in getData. It is set in onPreRequest and cleared in handleData
     * or when the device is offline.
     */
    private var isLoading = false
    /**
     * Saved from onPreRequest so that onDetach can cancel it.
     */
    private var myHttpRequest: MyHttpRequest? = null
    /**
     * Index of the page on screen. The pager callback, the popup menu and setCarBrandTitle all
     * read or write it.
     */
    private var selectedItemPosition = 0
    private var viewPagerAdapter: ViewStatePagerAdapter? = null
    private var popupBrand: PowerMenu? = null
    /**
     * When it has a brand, initPager opens on the first group whose data has an entry with the
     * same brand and name.
     */
    private var itemCarDetail: ItemCarDetail? = null
    private var itemCategory: ItemCategory? = null
    /**
     * Groups from the last successful response. Index i matches fragmentList[i] and
     * tabTitleList[i].
     */
    private var itemList = ArrayList<ItemCar>()
    private val fragmentList = arrayListOf<Fragment>()
    /**
     * Group names, with null stored as "", in page order; initPopupBrand turns them into menu
     * rows.
     */
    var tabTitleList = arrayListOf<String>()

    companion object {

        // Stores the values under the keys "data", "STATUS_BAR_MARGIN" and "data_child", which
        // onCreate reads back. A null statusBarMargin is stored as false.
        fun newInstance(itemObj: ItemCategory, statusBarMargin:Boolean? = false, itemCarDetail: ItemCarDetail? = null): CarFragment {
            val fragment = CarFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)
            bundle.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            bundle.putParcelable("data_child", itemCarDetail)

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        // With no arguments, the fields keep their defaults: no category, no margin and no preset
        // detail.
        arguments?.let {
            itemCategory = it.getParcelable("data")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
            itemCarDetail = it.getParcelable("data_child")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_car, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)

        initData()
        initControl()
    }

    private fun initData() {
        val relActionBar = if (statusBarMargin) {
            requireView().findViewById<RelativeLayout>(R.id.layoutActionbar)
        } else {
            null
        }
        AppUtil.setFullStatusTransparent(requireActivity(), relActionBar)
        AppUtil.setStatusBarColor(requireActivity(), true, null)

        TextUtil.setHtmlTextView(itemCategory?.name, requireView().findViewById(R.id.textTitle))

        val buttonSelectBrand:LinearLayout = requireView().findViewById(R.id.buttonSelectBrand)
        AppUtil.setRound(requireContext(), buttonSelectBrand, R.dimen.dimen_30)

        // Loading starts 200 ms later on the main looper. By then the fragment may be gone, which
        // is why getData checks isAdded.
        Handler(Looper.getMainLooper()).postDelayed({
            getData()
        }, 200)
    }

    private fun getData() {
        // Skips the call while a request is in flight or the fragment is not attached.
        if (isLoading || !isAdded)
            return

        //check Network
        val isOnline = AppUtil.isNetworkConnect(requireContext())
        // When offline, no request is made and the network error text is shown in place of the
        // loading indicator.
        if (!isOnline) {
            isLoading = false

            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        // isLoading becomes true only once the service calls onPreRequest with the request object.
        ServiceManager.getCar(requireContext(), null, object : ServiceManager.OnCarRequestListener {
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                this@CarFragment.myHttpRequest = myHttpRequest
                isLoading = true
            }

            override fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemCar>?) {
                handleData(isSuccess, message, itemList)
            }
        })
    }

    private fun handleData(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemCar>?) {
        // A response that arrives after detach is dropped before any state changes.
        if (isDetached)
            return

        isLoading = false

        if (!isSuccess) {
            showErrorNetwork(message)
            return
        }

        // A null or empty list shows the empty-data message instead of an empty pager.
        if (itemList.isNullOrEmpty()) {
            showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        // The new list replaces the old one, so pages never pile up across loads.
        this.itemList.clear()
        this.itemList.addAll(itemList)

        // If initPager throws, the exception is printed and the step that hides the indicator
        // below is skipped.
        try {
            initPager()

            // hide loading
            activity?.runOnUiThread {
                // requireView throws if the view is destroyed before this runnable runs; the catch
                // keeps that from crashing.
                try {
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun initPager() {
        fragmentList.clear()
        tabTitleList.clear()

        // A value of -1 means no match has been found yet. Once it is set, later groups skip the
        // search.
        var pagerPosition = -1
        for (item in itemList) {
            // Example: the detail is brand A with name X, and the groups are G0 (no match), G1
            // (has A/X) and G2 (has A/X). pagerPosition becomes 1, only G1 receives the detail,
            // and G0 and G2 get plain pages.
            var fragment = if (pagerPosition == -1 && itemCarDetail?.brand != null && !item.data.isNullOrEmpty()) {
                var found = false
                // After the first hit inside this group, isContinue stops further hits from being
                // recorded, though the loop still runs to its end.
                var isContinue = true
                for (data in item.data) {
                    if (isContinue && itemCarDetail?.brand == data.brand && itemCarDetail?.name == data.name) {
                        // Read before the add below, fragmentList.size equals this group's page
                        // index.
                        pagerPosition = fragmentList.size
                        found = true
                        isContinue = false
                    }
                }

                if (found) {
                    CarChildFragment.newInstance(item, itemCarDetail)
                } else {
                    null
                }
            } else {
                null
            }

            if (fragment == null) {
                fragment = CarChildFragment.newInstance(item)
            }

            fragmentList.add(fragment)
            tabTitleList.add(item.name ?: "")
        }

        // With no match, or no detail to match, the pager opens on page 0.
        pagerPosition = if (pagerPosition < 0)
            0
        else
            pagerPosition

        requireActivity().runOnUiThread {
            requireView().findViewById<LinearLayout>(R.id.buttonSelectBrand).visibility = View.VISIBLE

            viewPagerAdapter = ViewStatePagerAdapter(requireActivity(), fragmentList)

            // Keeps one page on each side of the current one alive.
            requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
            requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = viewPagerAdapter
            // Jumps without animation to the matched page.
            requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(pagerPosition, false)
            requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    selectedItemPosition = position
                    setCarBrandTitle(position)
                }
            })

            // The jump above happened before the callback was registered, so the selection and
            // title are set here directly.
            selectedItemPosition = pagerPosition
            setCarBrandTitle(pagerPosition)
        }
    }

    private fun setCarBrandTitle(pagePosition:Int) {
        try {
            // An index out of range or a destroyed view is caught and printed, and the title is
            // left unchanged.
            val item = itemList[pagePosition]
            requireView().findViewById<TextView>(R.id.textCarBrand).text = item.name ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showErrorNetwork(message: String?) {
        // A null message shows nothing and leaves the loading indicator as it is.
        if (message == null)
            return

        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE

                // hide loading
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showBrandList() {
        // The menu is built once, on the first tap, and then reused. Before each show its
        // highlight is moved to the current page, which may have changed by swiping.
        if (popupBrand != null) {
            popupBrand?.setSelection(selectedItemPosition)
            popupBrand?.showAsDropDown(requireView().findViewById(R.id.buttonSelectBrand))

            return
        }

        initPopupBrand()

        popupBrand?.showAsDropDown(requireView().findViewById(R.id.buttonSelectBrand))
    }

    /**
     * Rows are taken from tabTitleList in order, so row index equals page index. They are copied
     * when the menu is built, so a later reload does not change them.
     */
    private fun initPopupBrand() {
        val listPowerItem = ArrayList<PowerMenuItem>()
        for (title in tabTitleList) {
            listPowerItem.add(PowerMenuItem(title))
        }

        popupBrand = PowerMenu.Builder(requireContext())
            .addItemList(listPowerItem)
            .setSelected(selectedItemPosition)
            .setAnimation(MenuAnimation.DROP_DOWN)
            .setMenuRadius(10f) // sets the corner radius.
            .setMenuShadow(10f) // sets the shadow.
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            .setSelectedTextColor(ContextCompat.getColor(requireContext(), R.color.yellow2))
            .setMenuColor(Color.WHITE)
            .setAutoDismiss(true)
            .setTextSize(16)
            .setFocusable(true)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.gray_light)))
            .setOnMenuItemClickListener { position, _ ->
                selectedItemPosition = position

                // Menu clicks and page changes both update selectedItemPosition.
                popupBrand?.setSelectedPosition(selectedItemPosition)

                // Changing the page also fires onPageSelected, which updates the brand title.
                try {
                    requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            .build()

        // Sets the built menu's selected position to the current page, as setSelected did in the
        // builder.
        popupBrand?.selectedPosition = selectedItemPosition
    }

    private fun initControl() {
        // Back pops the activity's fragment back stack.
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // The button is made visible by initPager once the pages exist.
        requireView().findViewById<LinearLayout>(R.id.buttonSelectBrand).setOnClickListener {
            showBrandList()
        }
    }

    override fun onStart() {
        onLifeCycleListener?.onStart()
        super.onStart()
    }

    override fun onResume() {
        onLifeCycleListener?.onResume()
        super.onResume()
    }

    override fun onStop() {
        onLifeCycleListener?.onStop()
        super.onStop()
    }

    override fun onPause() {
        onLifeCycleListener?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        onLifeCycleListener?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        onLifeCycleListener?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Cancels the request saved in onPreRequest, if there is one, before the listener is told
        // about detach.
        myHttpRequest?.cancel()
        onLifeCycleListener?.onDetach()
        super.onDetach()
    }
}
