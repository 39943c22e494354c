/*
 * Shows a screen that places a single QRCodeContentFragment into R.id.frameLayout, passing on the
 * ItemCategory and status-bar flag taken from its arguments. onCreate reads the arguments, and
 * onViewCreated styles the status bar and then checks permissions. Only the grant callback creates
 * or reuses the child and wires the back button. Every lifecycle callback is also forwarded to an
 * optional OnLifeCycleListener, before the superclass call except in onDetach, where it comes
 * after.
 */
package vn.go.fenvibex.fragment.qrcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.go.fenvibex.model.ItemCategory
import vn.galnodex.istudiocafe.service.MyHttpRequest

class QRCodeFragment : BaseFragment() {

    var onLifeCycleListener: OnLifeCycleListener? = null

    private val fragmentList: ArrayList<Fragment> = ArrayList()

    private var isLoading = false
    private var myHttpRequest: MyHttpRequest? = null

    private var itemCategory: ItemCategory? = null
    private var qrCodeFragment: QRCodeContentFragment? = null
    private var containerId: Int = 0
    private var statusBarMargin = false

    companion object {

        @JvmOverloads
        fun newInstance(itemObj: ItemCategory, statusBarMargin: Boolean? = false): QRCodeFragment {
            val fragment = QRCodeFragment()
            val args = Bundle()
            args.putParcelable("data", itemObj)
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = args
            return fragment
        }
    }

    private var viewPagerAdapter: ViewStatePagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            itemCategory = bundle.getParcelable("data")
            statusBarMargin = bundle.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)

        initUI()
        // Assigned before checkPermission is called, so the callback is already in place whenever
        // that check reports a grant.
        onMyPermissionListener = object : BaseFragment.OnMyPermissionListener {
            override fun onPermissionsGranted() {
                // The content fragment is added only once
                if (qrCodeFragment != null) {
                    initControl()
                    return
                }
                init()
            }
        }
        checkPermission()
    }

    private fun init() {
        initData()
        initControl()
    }

    private fun initUI() {
        // layoutActionbar is looked up only when the status-bar margin flag is set; otherwise null
        // is passed to AppUtil.
        val layoutStatusBarMargin = if (statusBarMargin) view?.findViewById<RelativeLayout>(R.id.layoutActionbar) else null
        AppUtil.setFullStatusTransparent(requireActivity(), layoutStatusBarMargin)
        AppUtil.setStatusBarColor(requireActivity(), true, null)
    }

    private fun initData() {
        // After recreation the child fragment manager restores the earlier child into frameLayout,
        // so it is reused here instead of adding a second copy on top of it.
        val restored = childFragmentManager.findFragmentById(R.id.frameLayout) as? QRCodeContentFragment
        if (restored != null) {
            qrCodeFragment = restored
            return
        }
        // Requires the "data" argument set by newInstance; without it itemCategory is null and the
        // !! throws.
        qrCodeFragment = QRCodeContentFragment.newInstance(itemCategory!!, statusBarMargin)

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayout, qrCodeFragment!!)
        transaction.commit()
    }

    private fun initControl() {
        // Needs the fragment's view, so it works only between onViewCreated and onDestroyView;
        // view!! throws outside that window.
        view!!.findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Pops the top entry of the activity's fragment back stack, not this fragment's child
            // stack.
            requireActivity().supportFragmentManager.popBackStack()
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
        super.onDetach()
        onLifeCycleListener?.onDetach()
    }
}
