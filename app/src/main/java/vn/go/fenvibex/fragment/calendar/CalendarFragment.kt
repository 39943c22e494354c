/*
 * Shows a calendar screen with two pages, a "date" and a "month" CalendarChildFragment, in a
 * horizontal ViewPager2 linked to a TabLayout. newInstance stores the arguments, and onCreate
 * reads them back. onViewCreated then runs initData, which sets up the status bar, acts on the
 * button type and builds the pager, and after that initControl, which wires the back and
 * convert-date buttons. Each lifecycle callback is passed to onLifeCycleListener before the
 * superclass call. The selected tab's title is bolded by reaching into the TabLayout's internal
 * child views.
 */
package vn.go.fenvibex.fragment.calendar

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.go.fenvibex.model.ItemCategory

class CalendarFragment : BaseFragment() {

    companion object {
        /**
         * Every parameter is optional. TYPE is stored only when buttonType is non-null, and a null
         * statusBarMargin is stored as false.
         */
        fun newInstance(
            itemObj: ItemCategory? = null,
            buttonType: Int? = null,
            statusBarMargin: Boolean? = false
        ): CalendarFragment {
            val fragment = CalendarFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)
            // When TYPE is omitted, onCreate reads it back as -1, which matches no branch in
            // initData.
            buttonType?.let {
                bundle.putInt("TYPE", it)
            }
            bundle.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }


    private var type: String? = null
    private var itemCategory: ItemCategory? = null
    private var containerId: Int = 0
    var onLifeCycleListener: OnLifeCycleListener? = null

    private var buttonType: Int? = null
    /**
     * Guards the one-time opening of the convert-date sheet for button type 1.
     */
    private var openConvertSheet = false
    private var statusBarMargin = false

    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private var viewPagerAdapter: ViewStatePagerAdapter? = null
    /**
     * Pager index that starts selected: 0 is the date page and 1 is the month page, matching the
     * insertion order in initPager.
     */
    private var selectedTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        // A null savedInstanceState means first creation, so after a recreation from saved state
        // the sheet is not opened again.
        openConvertSheet = savedInstanceState == null
        arguments?.let {
            itemCategory = it.getParcelable("data")
            // Once arguments exist, buttonType is never null here; a missing key gives -1.
            buttonType = it.getInt("TYPE", -1)
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        initData()
        initControl()
    }

    private fun initData() {
        // The action bar layout is passed only when statusBarMargin is true; otherwise null is
        // passed.
        AppUtil.setFullStatusTransparent(requireActivity(), if (statusBarMargin) view?.findViewById<RelativeLayout>(R.id.layoutActionbar) else null)
        AppUtil.setStatusBarColor(requireActivity(), true, null)
        buttonType?.let {
            when (it) {
                1 -> {
                    // The flag is cleared so that a later initData call on the same instance, such
                    // as when the view is rebuilt, does not open the sheet a second time.
                    if (openConvertSheet) {
                        openConvertSheet = false
                        val bottomSheet = CalendarConvertDateFragment()
                        showBottomSheetDialog(bottomSheet)
                    }
                }
                2 -> {
                    selectedTab = 1
                }
            }
        }
        initBackground()
        // Must run after the when block, because initPager uses selectedTab both for the starting
        // page and for the initial bold title.
        initPager()
    }

    private fun initPager() {
        // Cleared first so that building the view again does not add the pages twice. fragmentList
        // and titleList must stay in the same order, because titles are looked up by page
        // position.
        fragmentList.clear()
        val titleList = ArrayList<String>()
        fragmentList.add(CalendarChildFragment.newInstance("date"))
        fragmentList.add(CalendarChildFragment.newInstance("month"))
        titleList.add(getString(R.string.tab_date))
        titleList.add(getString(R.string.tab_month))

        viewPagerAdapter = ViewStatePagerAdapter(requireActivity(), fragmentList)
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = viewPagerAdapter
        // Jumps to the starting page without a scroll animation, for example straight to the month
        // page when button type is 2.
        requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(selectedTab, false)
        requireView().findViewById<ViewPager2>(R.id.viewPager).orientation =
            ViewPager2.ORIENTATION_HORIZONTAL

        AppUtil.setRound(requireContext(), requireView().findViewById(R.id.tabLayout), R.dimen.dimen_20)
        // Creates one tab per adapter page and titles it from titleList by position. The adapter
        // must already be set before attach is called.
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), requireView().findViewById(R.id.viewPager)) { tab, position ->
            tab.text = titleList[position]
        }.attach()
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Assumes the TabLayout's first child holds one LinearLayout per tab, with the
                // title TextView at child index 1. If there is no child at that index, nothing is
                // styled.
                val tabs = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
                val tabChild = tabs.getChildAt(tab!!.position) as LinearLayout

                tabChild.getChildAt(1)?.let {
                    if (it is TextView) {
                        it.setTypeface(null, Typeface.BOLD)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabs = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
                val tabChild = tabs.getChildAt(tab!!.position) as LinearLayout

                tabChild.getChildAt(1)?.let {
                    if (it is TextView) {
                        it.setTypeface(null, Typeface.NORMAL)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                //ignore
            }
        })
        // The selection listener fires only on changes, so the starting state is styled here. With
        // selectedTab 1, the month title becomes bold and the date title stays normal.
        setDefaultTabStyle()

    }

    private fun setDefaultTabStyle() {
        val countTab = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
        if (countTab > 0) {
            for (i in 0 until countTab) {
                val tabs = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
                val tabChild = tabs.getChildAt(i) as LinearLayout

                // Stop styling as soon as a tab has no title view
                val title = tabChild.getChildAt(1) ?: return
                if (title is TextView) {
                    title.setTypeface(null, if (i == selectedTab) Typeface.BOLD else Typeface.NORMAL)
                }
            }
        }
    }


    private fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Pops the activity's back stack rather than removing this fragment directly.
            requireActivity().supportFragmentManager.popBackStack()
        }

        requireView().findViewById<ImageView>(R.id.buttonConvertDate).setOnClickListener {
            // Unlike button type 1, this opens the convert-date sheet again on every click.
            val bottomSheet = CalendarConvertDateFragment()
            showBottomSheetDialog(bottomSheet)
        }
    }

    override fun onStart() {
        // Each lifecycle override calls the listener first and the superclass second. Nothing
        // happens when no listener is set.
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
        onLifeCycleListener?.onDetach()
        super.onDetach()
    }

    private fun initBackground() {
    }

    fun loadImageBackground(drawableId: Int) {
    }
}
