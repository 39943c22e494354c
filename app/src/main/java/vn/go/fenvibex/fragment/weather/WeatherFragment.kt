/*
 * Shows a swipeable pager of weather pages, one child page per saved location, with a title bar
 * and a dash-style page indicator. When the view is created it loads the locations from DBManager,
 * builds one WeatherChildFragment per location into fragmentList, and hands that list to
 * ViewStatePagerAdapter. locationList and fragmentList are kept in the same order, so pager
 * position i, the title and the indicator all refer to locationList[i]. The settings bottom
 * sheet's add, select, remove and reset callbacks edit both lists together, then refresh the
 * adapter and indicator. The list is saved back to DBManager in onDetach.
 */
package vn.go.fenvibex.fragment.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.asksira.loopingviewpager.indicator.CustomShapePagerIndicator

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnItemWeatherLocationListener
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.DBManager

class WeatherFragment : BaseFragment() {
    // arguments
    private var type: String? = null
    private var containerId = 0
    /**
     * When true, initData passes layoutActionbar to AppUtil.setFullStatusTransparent; otherwise it
     * passes null.
     */
    private var statusBarMargin = false
    /**
     * Parcelable read from the "data" argument that newInstance stores.
     */
    private var itemCategory: ItemCategory? = null

    // Lifecycle Listener
    var onLifeCycleListener: OnLifeCycleListener? = null

    /**
     * Source of the pages; stays null until checkLocationDefault runs and must stay index-aligned
     * with fragmentList.
     */
    var locationList: ArrayList<ItemWeatherLocation>? = null
    /**
     * One child page per location, in locationList order; the callbacks change it in place and
     * then call notifyDataSetChanged on the adapter.
     */
    val fragmentList: ArrayList<Fragment> = ArrayList()

    var viewPagerAdapter: ViewStatePagerAdapter? = null

    /**
     * The listener is notified before super.onCreate, as in every other lifecycle override here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()

        super.onCreate(savedInstanceState)

        arguments?.let {
            itemCategory = it.getParcelable("data")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_weather, container, false)
    }

    /**
     * initData runs before initControl, and both use view!!, which is only safe from this point
     * onward.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()

        super.onViewCreated(view, savedInstanceState)
        initData()
        initControl()
    }

    /**
     * checkLocationDefault must run before initPager, because initPager returns early on an empty
     * list.
     */
    private fun initData() {
        val layoutStatus = if (statusBarMargin) {
            view?.findViewById<RelativeLayout>(R.id.layoutActionbar)
        } else null
        AppUtil.setFullStatusTransparent(requireActivity(), layoutStatus)
        AppUtil.setStatusBarColor(requireActivity(), true, null)

        checkLocationDefault()
        initPager()
    }

    /**
     * With an empty store, the list becomes a single default location that is also written through
     * addLocation, so the next load returns it.
     */
    private fun checkLocationDefault() {
        locationList = DBManager.getLocationList(requireContext())
        if (locationList.isNullOrEmpty()) {
            locationList = ArrayList()
            val obj = ItemWeatherLocation("hanoi", "Hà Nội")
            DBManager.addLocation(requireContext(), obj)
            locationList!!.add(obj)
        }
    }

    /**
     * Called when a child page reports a name for its key. The list is persisted only when the
     * stored name was empty; otherwise only the in-memory name changes. The title is then re-read
     * from the page currently shown, so it changes only if that page is the one that was updated.
     */
    private fun updateLocationInfo(key: String, name: String) {
        for (item in locationList!!) {
            if (item.key == key) {
                if (item.name.isNullOrEmpty()) {
                    item.name = name
                    DBManager.saveLocationList(requireContext(), locationList)
                } else item.name = name
                val index = view!!.findViewById<ViewPager2>(R.id.viewPager).currentItem
                // Posts the title change to the main thread, whatever thread the child calls from.
                requireActivity().runOnUiThread {
                    setTitle(locationList!![index].name)
                }
                break
            }
        }
    }

    /**
     * Each child's update callback is ignored once this fragment is detached.
     */
    private fun initPager() {
        if (locationList.isNullOrEmpty()) return
        fragmentList.clear()

        locationList!!.forEach { item ->
            val frg = WeatherChildFragment.newInstance(item)
            frg.onUpdateInfoListener = object : WeatherChildFragment.OnUpdateInfoListener {
                override fun updateInfo(key: String, name: String) {
                    if (isDetached) return
                    updateLocationInfo(key, name)
                }
            }
            fragmentList.add(frg)
        }
        // The pager opens at position 0, so the first location names the title.
        setTitle(locationList!![0].name)

        viewPagerAdapter = ViewStatePagerAdapter(requireActivity(), fragmentList)
        // Keeps one page on each side of the current page created.
        view!!.findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        view!!.findViewById<ViewPager2>(R.id.viewPager).adapter = viewPagerAdapter

        // Forwards scroll progress to the indicator and retitles the bar for each selected page.
        view!!.findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                Loggers.e("onPageSelected", "pos = $position")
                setTitle(locationList!![position].name)
                view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).onPageSelected(position)
            }
        })
        // The selected mark is a white bar sized from the dimen_13 and dimen_3 resources;
        // unselected marks below have the same size at 40% alpha.
        view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).setHighlighterViewDelegate {
            View(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(convertDpToPx(R.dimen.dimen_13), convertDpToPx(R.dimen.dimen_3))
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }
        view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).setUnselectedViewDelegate {
            View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(convertDpToPx(R.dimen.dimen_13), convertDpToPx(R.dimen.dimen_3))
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                alpha = 0.4f
            }
        }
        view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).updateIndicatorCounts(fragmentList.size)
        // A single page hides the indicator; two or more pages show it.
        view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).visibility = if (fragmentList.size < 2) View.GONE else View.VISIBLE
    }

    /**
     * Same wiring as the loop in initPager, used for pages created after the pager is built.
     */
    private fun newChildFragment(item: ItemWeatherLocation) = WeatherChildFragment.newInstance(item).also {
        it.onUpdateInfoListener = object : WeatherChildFragment.OnUpdateInfoListener {
            override fun updateInfo(key: String, name: String) {
                if (isDetached) return
                updateLocationInfo(key, name)
            }
        }
    }

    /**
     * Takes a dimension resource id, not a dp value, and returns its size in whole pixels.
     */
    private fun convertDpToPx(dp: Int): Int {
        return resources.getDimensionPixelSize(dp)
    }

    /**
     * A null title is shown as empty text.
     */
    fun setTitle(title: String?) {
        view!!.findViewById<TextView>(R.id.textTitle).text = title ?: ""
    }

    private fun initControl() {
        // Back pops the activity's fragment back stack; settings opens the location sheet as a
        // bottom sheet.
        view!!.findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        view!!.findViewById<ImageView>(R.id.buttonSetting).setOnClickListener {
            val frg = WeatherLocationFollowFragment.newInstance()
            frg.onItemWeatherLocationListener = object : OnItemWeatherLocationListener {
                // Appends to both lists so their indices stay aligned; locationList reaches
                // DBManager in onDetach.
                override fun onAdd(itemObj: ItemWeatherLocation) {
                    locationList?.add(itemObj)
                    fragmentList.add(newChildFragment(itemObj))
                    view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).updateIndicatorCounts(fragmentList.size)

                    viewPagerAdapter?.notifyDataSetChanged()
                    view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).visibility =
                        if (fragmentList.size < 2) View.GONE else View.VISIBLE
                }

                // Jumps without animation to the first page whose key matches; an unknown key does
                // nothing.
                override fun onSelected(itemObj: ItemWeatherLocation) {
                    if (locationList.isNullOrEmpty()) return
                    for (i in 0 until locationList!!.size) {
                        if (itemObj.key == locationList!![i].key) {
                            Loggers.e("WeatherFrg", "onSelected")
                            view!!.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(i, false)
                            view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).updateIndicatorCounts(fragmentList.size)
                            break
                        }
                    }
                }

                // Removes the match from both lists at the same index, e.g. removing B from [A, B,
                // C] drops index 1 from each. The break right after the removal stops the loop
                // from going on over the shortened list.
                override fun onRemove(itemObj: ItemWeatherLocation) {
                    if (locationList.isNullOrEmpty()) return
                    val len = locationList!!.size
                    if (len > 0) {
                        for (i in 0 until len) {
                            val item = locationList!![i]
                            Loggers.e("onRemove for_$i", "item = ${item.name}")
                            if (item.key == itemObj.key) {
                                locationList!!.remove(item)
                                fragmentList.removeAt(i)
                                view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).updateIndicatorCounts(fragmentList.size)

                                viewPagerAdapter?.notifyDataSetChanged()
                                view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).visibility =
                                    if (fragmentList.size < 2) View.GONE else View.VISIBLE
                                break
                            }
                        }
                    }
                }

                // Throws away the in-memory list, reloads it from DBManager and rebuilds every
                // child page.
                override fun onReset() {
                    locationList?.clear()
                    locationList = DBManager.getLocationList(requireContext())
                    fragmentList.clear()

                    // With nothing stored, the pager is left empty with a blank title and a count
                    // of zero.
                    if (locationList.isNullOrEmpty()) {
                        setTitle("")
                        view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).updateIndicatorCounts(fragmentList.size)
                        viewPagerAdapter?.notifyDataSetChanged()
                        return
                    }
                    locationList!!.forEach { item ->
                        fragmentList.add(newChildFragment(item))
                    }
                    // Returns to the first page before the adapter refresh, so the title below
                    // matches the page shown.
                    view!!.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, false)
                    setTitle(locationList!![0].name)
                    view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).updateIndicatorCounts(fragmentList.size)

                    viewPagerAdapter?.notifyDataSetChanged()
                    view!!.findViewById<CustomShapePagerIndicator>(R.id.indicator).visibility =
                        if (fragmentList.size < 2) View.GONE else View.VISIBLE
                }
            }
            showBottomSheetDialog(frg)
        }
    }

    /**
     * Saves before super.onDetach, while requireContext still returns the host context.
     */
    override fun onDetach() {
        DBManager.saveLocationList(requireContext(), locationList)

        onLifeCycleListener?.onDetach()
        super.onDetach()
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

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         * @param itemObj data
         * @param statusBarMargin status bar margin flag
         * @return A new instance of fragment WeatherFragment.
         */
        fun newInstance(itemObj: ItemCategory? = null, statusBarMargin: Boolean? = false) =
            WeatherFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("data", itemObj)
                    putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
                }
            }
    }
}
