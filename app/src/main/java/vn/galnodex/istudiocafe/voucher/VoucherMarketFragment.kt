/*
 * Shows a voucher screen whose header and tabs depend on a voucher type, read from restored state
 * or else from the fragment arguments. onViewCreated runs initUI, initData and initControl in that
 * order, and initData ends by calling initTab, which builds the tabs, sets their margins and loads
 * the first tab. Each selected tab goes through handleOnPageSelected, which puts a child
 * VoucherFragment into frameTabContent, carrying the tab tag as "type" and the screen type as
 * "VOUCHER_TYPE". Button clicks are passed to the hosting VoucherActivity and do nothing under any
 * other host.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication

class VoucherMarketFragment : Fragment() {

    var isViewCreated = false
    /**
     * Kept so initData can use restored state ahead of the arguments.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Only 0 and 1 change the header and add tabs; any other value leaves the layout as inflated
     * and adds no tabs.
     */
    var voucherType: Int = 0
    /**
     * The child list currently shown; handleOnPageSelected compares its "type" argument to avoid
     * replacing it with an identical one.
     */
    var voucherFragment: VoucherFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voucher_market, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        // initUI casts the host to BaseActivity, so any other host fails here with a
        // ClassCastException.
        initUI()
        initData()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key as the arguments, so initData reads both sources the same way.
        outState.putInt("VOUCHER_TYPE", voucherType)
        super.onSaveInstanceState(outState)
    }

    fun initUI() {
        (activity as BaseActivity).setFullStatusTransparentFragment(view?.findViewById<View>(R.id.layoutActionbar))
        MyApplication.getInstance().loadDrawableImageNow(activity, R.drawable.bg_main_tt, view?.findViewById<ImageView>(R.id.imageBgMain))
    }

    fun initData() {
        // If there is neither restored state nor arguments, the method returns early: voucherType
        // stays 0 and initTab never runs, so no tabs or child list appear.
        val bundle = savedInstanceState ?: arguments ?: return
        voucherType = bundle.getInt("VOUCHER_TYPE", 0)
        // Type 0 shows the search bar and the "all" label; type 1 hides the search bar with
        // INVISIBLE, so it still takes its space, shows the title instead and adds a top margin to
        // the tabs.
        when (voucherType) {
            0 -> {
                requireView().findViewById<RelativeLayout>(R.id.layoutActionbarVoucherSearch).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textAllVoucher).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textActionbarTitle).visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<RelativeLayout>(R.id.layoutActionbarVoucherSearch).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.textAllVoucher).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textActionbarTitle).visibility = View.VISIBLE
                (requireView().findViewById<TabLayout>(R.id.tabLayout).layoutParams as LinearLayout.LayoutParams)
                    .topMargin = requireActivity().resources.getDimensionPixelSize(R.dimen.dimen_15)
            }
        }
        initTab()
    }

    fun initTab() {
        when (voucherType) {
            0 -> {
                // The tag, not the position, becomes the child's "type", so the same label can map
                // to different types: tab_newest is tag 1 here but tag 0 for type 1.
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_offer)).setTag(0))
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_newest)).setTag(1))
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_price)).setTag(2))
            }
            1 -> {
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_newest)).setTag(0))
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_price)).setTag(1))
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_used)).setTag(2))
                requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(getString(R.string.tab_donated)).setTag(3))
            }
        }
        // The listener is added after the tabs, so it is not called for the initial selection; the
        // explicit call at the end of this method loads the first page instead.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                handleOnPageSelected(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
        val countTab = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
        if (countTab > 0) {
            for (i in 0 until countTab) {
                // The tab views are children of the TabLayout's first child (the tab strip)
                val vg = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
                val tabView = vg.getChildAt(i)
                val p = tabView.layoutParams as ViewGroup.MarginLayoutParams
                val dimens = resources.getDimensionPixelSize(R.dimen.dimen_3)
                // The first tab gets a dimen_10 left margin and the others dimen_3, while every
                // tab gets a dimen_3 right margin.
                p.setMargins(if (i == 0) resources.getDimensionPixelSize(R.dimen.dimen_10) else dimens, 0, dimens, 0)
                tabView.layoutParams = p
                tabView.requestLayout()
            }
        }
        // After recreation voucherFragment starts as null, so this always replaces whatever child
        // the manager restored.
        handleOnPageSelected(0)
    }

    fun handleOnPageSelected(position: Int) {
        val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)
        if (tab != null && tab.tag != null) {
            // Every tag set in initTab is an Int, so this cast holds for the tabs built there.
            val type = tab.tag as Int
            // The child voucher list is attached again only when the type changes
            if (voucherFragment != null && voucherFragment?.arguments?.getInt("type") == type) {
                return
            }
            // For example, on a type 1 screen, selecting "used" at position 2 sends type 2 with
            // VOUCHER_TYPE 1.
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("VOUCHER_TYPE", voucherType)
            voucherFragment = VoucherFragment()
            voucherFragment?.setArguments(bundle)
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.frameTabContent, voucherFragment as Fragment)
            // commit is asynchronous, so the new child appears only once the transaction runs.
            transaction.commit()
        }
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            val activity = activity
            if (activity is VoucherActivity) {
                // goBack receives true only on a type 0 screen.
                activity.goBack(voucherType == 0)
            }
        }

        requireView().findViewById<EditText>(R.id.editSearch).setOnClickListener {
            val activity = activity
            if (activity is VoucherActivity) {
                activity.showSearchVoucherFragment()
            }
        }

        requireView().findViewById<TextView>(R.id.buttonMyVoucher).setOnClickListener {
            // With no logged-in user (itemUser is null), the click leads to login instead of the
            // user's vouchers.
            if (MyApplication.getInstance().dataManager.itemUser == null) {
                val activity = activity
                if (activity is VoucherActivity) {
                    activity.showLoginFragment()
                }
            } else {
                val activity = activity
                if (activity is VoucherActivity) {
                    activity.showMyVoucherFragment()
                }
            }
        }
    }
}
