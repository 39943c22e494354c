/*
 * Shows the user's own vouchers as server-provided tabs and hosts one voucher list child fragment
 * that is refreshed as the selected tab changes. onViewCreated runs initUI, initData and
 * initControl in that order. initData starts the tab request, and a successful callback builds the
 * tabs in initTab, which then loads position 0 through handleOnPageSelected. When the host is not
 * a VoucherActivity, tapping a voucher stacks a detail screen, and from it a use screen, in the
 * same container; back removes the topmost one. The pending request is kept so onDestroyView can
 * cancel it.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnItemClickUserVoucherListener
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT

class MyVoucherFragment : Fragment() {
    /**
     * Set by onPreRequest in getTabData. Only the latest request is held, and onDestroyView
     * cancels it.
     */
    var myHttpRequest: MyHttpRequest? = null
    var savedInstanceState: Bundle? = null
    /**
     * back() treats a non-null reference as an open detail screen. It is cleared there or by the
     * detail screen's result callback.
     */
    private var detailVoucherFragment: DetailVoucherFragment? = null
    /**
     * Non-null only while a use screen is open. back() removes that screen before the detail
     * screen and then clears this reference.
     */
    private var useVoucherFragment: UseVoucherFragment? = null
    /**
     * Created once, on the first tab selection. Later selections reuse it through
     * refreshData(itemObj) instead of adding another child fragment.
     */
    var voucherFragment: VoucherFragment? = null
    var isViewCreated = false
    /**
     * Assigned only in initTab, so calling handleOnPageSelected before any tabs have loaded throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemList: ArrayList<ItemBaseCategory>
    var voucherType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_voucher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        (getActivity() as? VoucherActivity)?.setFullStatusTransparentFragment(view?.findViewById(R.id.layoutActionbar))
        MyApplication.getInstance().loadDrawableImageNow(getActivity(), R.drawable.bg_main_tt, view?.findViewById(R.id.imageBgMain))
    }

    fun initData() {
        // Hides the search bar and shows the plain title, leaving this screen with a back button
        // and a title only.
        requireView().findViewById<RelativeLayout>(R.id.layoutActionbarVoucherSearch).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.textActionbarTitle).visibility = View.VISIBLE
        getTabData()
    }

    fun getTabData() {
        // Hides any earlier error text and shows the spinner, so a retry tap on textNotify starts
        // from a loading state.
        activity?.runOnUiThread {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.loadingTab).visibility = View.VISIBLE
        }
        // Every view change made in this listener is posted with runOnUiThread. The callback can
        // therefore update the UI whichever thread delivers it.
        ServiceManager.getBaseCategoryVoucher(requireActivity(), ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/user/tabs"), object : ServiceManager.OnBaseCategoryRequestListener {
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                this@MyVoucherFragment.myHttpRequest = myHttpRequest
            }

            override fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemBaseCategory>?) {
                // Drops the response once the fragment is detached, because requireView would
                // throw with no view.
                if (isDetached) {
                    return
                }
                activity?.runOnUiThread {
                    requireView().findViewById<LoadingIndicatorView>(R.id.loadingTab).visibility = View.GONE
                }
                // A null or empty list is handled like a failure. The server message is shown in
                // textNotify, which initControl makes a retry button.
                if (isSuccess && itemList != null && itemList.size != 0) {
                    activity?.runOnUiThread {
                        requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                        initTab(itemList)
                    }
                } else {
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.textNotify).text = message
                    }
                }
            }
        })
    }

    /**
     * Adds one tab per item, in list order, so a tab's position is also its index into itemList.
     */
    fun initTab(itemList: ArrayList<ItemBaseCategory>) {
        this.itemList = itemList
        for (itemBaseCategory in this.itemList) {
            val tabTitle = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
            tabTitle.text = itemBaseCategory.name
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(tabTitle)
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }
                handleOnPageSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Space out the tab views; the first tab gets a wider left margin
        val tabsCount = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
        // Margins per tab: the first gets dimen_10 on the left, the others dimen_3, and all get
        // dimen_3 on the right. With three tabs the left margins are dimen_10, dimen_3 and
        // dimen_3.
        if (tabsCount > 0) {
            for (i in 0 until tabsCount) {
                // The TabLayout's first child is the strip that holds the tab views, so child i of
                // it is the view for tab i.
                val tabs = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
                val tab = tabs.getChildAt(i)
                val params = tab.layoutParams as ViewGroup.MarginLayoutParams
                val tabLeftMargin = if (i == 0) resources.getDimensionPixelSize(R.dimen.dimen_10) else resources.getDimensionPixelSize(R.dimen.dimen_3)
                params.setMargins(tabLeftMargin, 0, resources.getDimensionPixelSize(R.dimen.dimen_3), 0)
                tab.layoutParams = params
                tab.requestLayout()
            }
        }
        // TabLayout selects the first added tab before the listener exists, so onTabSelected never
        // fires for it. This call loads that tab's data.
        handleOnPageSelected(0)
    }

    fun handleOnPageSelected(position: Int) {
        // Reuse the voucher list fragment if it exists, otherwise create and attach it
        val itemObj = itemList[position]
        if (voucherFragment != null) {
            voucherFragment!!.refreshData(itemObj)
            return
        }
        val bundle = Bundle()
        bundle.putParcelable("data", itemObj)
        // Marks the list as the user-voucher variant for VoucherFragment, which reads this value
        // from its arguments.
        bundle.putInt("VOUCHER_TYPE", 1)
        voucherFragment = VoucherFragment()
        voucherFragment!!.arguments = bundle
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.flMainContentInner, voucherFragment!!)
        ft.commit()
        if (voucherFragment != null) {
            // Set right after commit, which only schedules the transaction, so the listener is in
            // place before the list can show items.
            voucherFragment!!.onItemClickListener = object : VoucherAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemVoucher, position: Int) {
                    // Inside a VoucherActivity a tap does nothing here, and the detail flow runs
                    // only in other hosts.
                    if (getActivity() is VoucherActivity) {
                        return
                    }
                    val bundle = Bundle()
                    bundle.putParcelable("data", itemObj)
                    val onResultListener = object : OnResultListener {
                        // Reloads the current list after the detail screen reports a result. It
                        // then clears the reference so back() won't remove that screen again.
                        override fun onResult(isInsert: Boolean, content: String?) {
                            refreshData()
                            detailVoucherFragment = null
                        }
                    }
                    detailVoucherFragment = DetailVoucherFragment()
                    detailVoucherFragment?.arguments = bundle
                    detailVoucherFragment?.onResultListener = onResultListener
                    // The detail and use screens share flMainContent, and the use screen is added
                    // on top of the detail screen.
                    GeneralUtils.showFragment(childFragmentManager, detailVoucherFragment, R.id.flMainContent)
                    detailVoucherFragment?.onItemClickUserVoucherListener = object : OnItemClickUserVoucherListener {
                        override fun onClickUseVoucher(itemVoucher: ItemVoucher?, buttonType: Int) {
                            val bundle = Bundle()
                            bundle.putParcelable("data", itemVoucher)
                            useVoucherFragment = UseVoucherFragment()
                            useVoucherFragment?.arguments = bundle
                            GeneralUtils.showFragment(childFragmentManager, useVoucherFragment, R.id.flMainContent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes one screen per call and returns true if it did, otherwise false so the caller can
     * handle the press. With both screens open, the first call removes the use screen, the second
     * removes the detail screen and the third returns false.
     */
    fun back(): Boolean {
        if (useVoucherFragment != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(useVoucherFragment!!)
            ft.commit()
            useVoucherFragment = null
            return true
        }
        // This reference is cleared here or by the detail screen's onResult callback.
        if (detailVoucherFragment != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(detailVoucherFragment!!)
            ft.commit()
            detailVoucherFragment = null
            return true
        }
        return false
    }

    fun initControl() {
        // Inside a VoucherActivity this uses goBack(true); any other host gets a standard back
        // press.
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            if (getActivity() is VoucherActivity) {
                (getActivity() as VoucherActivity).goBack(true)
            } else {
                getActivity()?.onBackPressed()
            }
        }
        requireView().findViewById<TextView>(R.id.buttonVoucherStore).setOnClickListener {
            if (getActivity() is VoucherActivity) {
                (getActivity() as VoucherActivity).showVoucherStoreFragment()
            }
        }
        // Retries the tab request when the error text is tapped.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            getTabData()
        }
    }

    override fun onDestroyView() {
        // Cancels an in-flight tab request so its callback won't touch this fragment after the
        // view is gone.
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDestroyView()
    }

    /**
     * Reloads the list for the current tab. Before the first tab is selected, voucherFragment is
     * null and nothing happens.
     */
    fun refreshData() {
        if (voucherFragment != null) {
            voucherFragment?.refreshData()
        }
    }
}
