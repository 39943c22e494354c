/*
 * Hosts the voucher screens as fragments stacked in one content_frame container. onCreate keeps
 * the saved state and registers a back-stack listener, then initData does three things: it
 * resolves the user from saved state, launch extras or the shared data manager, opens the first
 * screen, and requests donated vouchers, which may show a dialog. Every show method adds a new
 * fragment over the ones already there; all but showMyVoucherFragment push a back-stack entry,
 * which goBack pops. Back-stack changes and activity results are passed on to every attached
 * fragment. itemUser mirrors dataManager.itemUser, and detailVoucFragment holds the latest detail
 * screen for refreshData and dismissDonateVoucherFragment.
 */
package vn.galnodex.istudiocafe.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.TabPersonFragment
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.voucher.DetailBrandFragment
import vn.galnodex.istudiocafe.voucher.DetailVoucherFragment
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.MyVoucherFragment
import vn.galnodex.istudiocafe.voucher.SearchVoucherFragment
import vn.galnodex.istudiocafe.voucher.UseVoucherFragment
import vn.galnodex.istudiocafe.voucher.UserVoucherFragment
import vn.galnodex.istudiocafe.voucher.VoucherFilterFragment
import vn.galnodex.istudiocafe.voucher.VoucherStoreFragment

class VoucherActivity : BaseActivity() {

    /**
     * Non-null only when the activity is being recreated; initData uses it to tell a restore apart
     * from a fresh launch.
     */
    var savedInstanceState: Bundle? = null
    var currentFragment: Fragment? = null
    /**
     * Set each time showDetailVoucherFragment runs and never cleared, so readers check isVisible
     * before acting on it.
     */
    var detailVoucFragment: DetailVoucherFragment? = null

    /**
     * Saved under "USERNAME_TT" in onSaveInstanceState and read back under the same key in
     * initData.
     */
    var itemUser: ItemUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_tt)
        this.savedInstanceState = savedInstanceState

        // Registered before any fragment is added, so the push of each later screen also triggers
        // the listener.
        supportFragmentManager.addOnBackStackChangedListener(getListener())
        initUI()
        initData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so it ends up in the same bundle that initData reads after
        // recreation.
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    fun initData() {
        // The local bundle prefers restored state over launch extras, and it shadows the field of
        // the same name.
        val savedInstanceState = if (this.savedInstanceState != null) {
            this.savedInstanceState
        } else {
            intent.extras
        }

        // If the bundle exists but lacks "USERNAME_TT", getParcelable gives null and the data
        // manager is not consulted. Example: launched with extras holding only VOUCHER_TYPE=4
        // leaves itemUser null.
        itemUser = if (savedInstanceState != null) {
            savedInstanceState.getParcelable("USERNAME_TT")
        } else {
            MyApplication.getInstance().dataManager.itemUser
        }
        // Only a non-null user is written back, so a missing key never clears the shared user.
        if (itemUser != null) {
            MyApplication.getInstance().dataManager.itemUser = itemUser
        }

        /**
         * open fragment
         */
        if (this.savedInstanceState != null) {
            // The fragment manager has already restored the screens, so none is added again.
        } else if (null == savedInstanceState) {
            // Fresh launch with no extras: the list screen becomes the root.
            showMyVoucherFragment()

        } else {
            // Defaults to 1 when the key is absent. Any value other than 1 or 4 opens no screen.
            val voucherType = savedInstanceState.getInt("VOUCHER_TYPE", 1)

            when (voucherType) {
                1 -> showMyVoucherFragment()
                // Type 4 passes the whole extras bundle as the detail screen's arguments. When
                // that screen reports a result, the list screen is added on top.
                4 -> showDetailVoucherFragment(savedInstanceState, object : OnResultListener {
                    override fun onResult(isSuccess: Boolean, msg: String?) {
                        showMyVoucherFragment()
                    }
                })
            }
        }

        // Runs on every initData call, including after recreation, so the donated-voucher dialog
        // can appear again.
        getVoucherDonated()
    }

    fun getVoucherDonated() {
        val param = RequestParams()

        val user = itemUser
        if (user != null) {
            // Without a user, the request is sent with no userid parameter.
            param.put("userid", user.id.toString())
        }
        val url = ServiceUtilTT.validAPIDGTH(this, "v2.1/istudio/endow/voucher/user/increase/update")
        ServiceManager.getVoucherList(this, url, param, object : ServiceManager.OnVoucherRequestListener {
            override fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemVoucher>?) {
                // The callback may arrive after the activity has closed; in that case, or on
                // failure, nothing is shown.
                if (!isFinishing && !isDestroyed && isSuccess) {
                    if (itemList != null && itemList.isNotEmpty()) {
                        runOnUiThread {
                            // Only the last voucher gets a dialog. Example: three items shows the
                            // one at index 2.
                            val vouc : ItemVoucher = itemList[itemList.lastIndex]
                            showDonatedVoucherDialog(vouc)
                        }
                    }
                }
            }

            override fun onPreRequest(request: MyHttpRequest) {

            }

        })
    }

    /**
     * hiển thị my voucher
     */
    fun showMyVoucherFragment() {
        val fragment = MyVoucherFragment()
        // currentFragment is assigned only here, so refreshData can reach only a list screen
        // opened by this method.
        this.currentFragment = fragment

        val transaction = supportFragmentManager.beginTransaction()

        // Not added to the back stack, so it stays as the root and goBack(false) finishes the
        // activity once only it remains.
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Cửa hàng Voucher
     */
    fun showVoucherStoreFragment() {
        val bundle = Bundle()
        // The store screen is always opened with VOUCHER_TYPE 1.
        bundle.putInt("VOUCHER_TYPE", 1)

        val fragment = VoucherStoreFragment()
        fragment.arguments = bundle

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        // Every pushed entry uses the same empty name, and goBack pops one entry per call.
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Tìm kiếm voucher
     */
    fun showSearchVoucherFragment() {
        val fragment = SearchVoucherFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_fade_in, R.anim.fragment_fade_out,
                R.anim.fragment_fade_out, R.anim.fragment_fade_out)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Chi tiết voucher
     */
    fun showDetailVoucherFragment(bundle: Bundle?, onResultListener: OnResultListener? = null) {
        val fragment = DetailVoucherFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }
        // Replaces any earlier reference, so only the most recent detail screen is tracked.
        this.detailVoucFragment = fragment
        // The listener is set on the fragment instance rather than in its arguments.
        fragment.onResultListener = onResultListener

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Đăng nhập/đăng ký
     */
    fun showLoginFragment() {
        val fragment = TabPersonFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
        // commit only schedules the transaction, so checkRefresh runs before the fragment is
        // attached.
        fragment.checkRefresh()
    }

    /**
     * Sử dụng voucher
     */
    fun showUseVoucherFragment(bundle: Bundle?) {
        val fragment = UseVoucherFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Bộ lọc voucher
     */
    fun showVoucherFilterFragment(bundle: Bundle?, onResultListener: VoucherFilterFragment.OnResultListener? = null) {
        val fragment = VoucherFilterFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }
        // Same pattern as the detail screen: callback set on the instance, arguments optional.
        fragment.onResultListener = onResultListener

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * Cửa hàng
     */
    fun showDetailBrandFragment(bundle: Bundle?) {
        val fragment = DetailBrandFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * User voucher
     */
    fun showUserVoucherFragment(bundle: Bundle?) {
        val fragment = UserVoucherFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fragment_right_to_left, R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right, R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }

    /**
     * On each back-stack change, onResume is called on every fragment the manager holds, including
     * those under the top screen. Screens therefore re-run their resume logic when one above them
     * is pushed or popped.
     */
    fun getListener(): FragmentManager.OnBackStackChangedListener {
        return FragmentManager.OnBackStackChangedListener {
            val fragments = supportFragmentManager.fragments
            val size = fragments.size
            if (size > 0) {
                var index = 0
                do {
                    fragments[index].onResume()
                    index++
                } while (index < size)
            }
        }
    }

    /**
     * With isFinish true the activity closes regardless of the stack. Otherwise one entry is
     * popped, or the activity finishes when only the root remains.
     */
    fun goBack(isFinish: Boolean) {
        if (isFinish) {
            finish()
        } else {
            val size: Int = supportFragmentManager.backStackEntryCount
            if (size == 0) {
                finish()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Results are forwarded to every attached fragment in manager order, so each one must check
     * requestCode itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragments = supportFragmentManager.fragments
        val size = fragments.size
        if (size > 0) {
            var index = 0
            do {
                fragments[index].onActivityResult(requestCode, resultCode, data)
                index++
            } while (index < size)
        }
    }

    /**
     * If the detail screen is showing, its donate dialog is closed and one screen is popped
     * instead of refreshing. Otherwise only a list screen held in currentFragment is refreshed.
     */
    fun refreshData() {
        if (this.detailVoucFragment != null) {
            if (this.detailVoucFragment!!.isVisible) {
                this.detailVoucFragment!!.dismissDonateVoucherFragment()
                this.goBack(false)
                return
            }
        }

        if (currentFragment is MyVoucherFragment)
            (currentFragment as MyVoucherFragment).refreshData()
    }

    /**
     * Same visibility check as refreshData but with no pop, so the detail screen stays open.
     */
    fun dismissDonateVoucherFragment() {
        if (this.detailVoucFragment != null) {
            if (this.detailVoucFragment!!.isVisible) {
                this.detailVoucFragment!!.dismissDonateVoucherFragment()
                return
            }
        }
    }

    /**
     * Empty, yet onCreate still calls it before initData.
     */
    fun initUI() {}

}
