/*
 * A fragment that inflates a blank layout, reads an ItemCategory and a status-bar flag from its
 * arguments, and sets up the status bar once its view exists. Lifecycle callbacks other than
 * onCreateView are passed to an optional OnLifeCycleListener before the superclass runs, except
 * onDetach, which notifies afterwards. onCreate loads the flag before onViewCreated calls initUI,
 * which reads it.
 */
package vn.go.fenvibex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_blank.*
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.go.fenvibex.model.ItemCategory
import vn.galnodex.istudiocafe.service.MyHttpRequest

class BlankUtilityFragment : BaseFragment() {

    companion object {
        /**
         * Packs the arguments under keys that onCreate reads back; a null statusBarMargin is
         * stored as false.
         */
        fun newInstance(
            itemObj: ItemCategory,
            statusBarMargin: Boolean? = false
        ): BlankUtilityFragment {
            val fragment = BlankUtilityFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)
            bundle.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var itemCategory: ItemCategory? = null
    private var statusBarMargin = false
    private val fragmentList: ArrayList<Fragment> = arrayListOf()

    private var viewPagerAdapter: ViewStatePagerAdapter? = null

    private var myHttpRequest: MyHttpRequest? = null

    private var isLoading = false

    private var containerId = 0

    /**
     * Plain field, not kept in arguments, so it must be set before onCreate to hear that call, and
     * a fragment recreated by the system starts with it null.
     */
    var onLifeCycleListener: OnLifeCycleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        // With no arguments, itemCategory stays null and statusBarMargin stays false.
        arguments?.let {
            itemCategory = it.getParcelable("data")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
        // layoutActionbar is passed only when the status-bar margin was requested, otherwise null.
        AppUtil.setFullStatusTransparent(requireActivity(), if (statusBarMargin) layoutActionbar else null)
        AppUtil.setStatusBarColor(requireActivity(), true, null)
    }

    private fun initData() {
        AppUtil.setStatusBarColor(requireActivity(), true, null)
    }

    private fun initControl() {
    }


    /**
     * A null message does nothing. The update is posted to the UI thread so callers on other
     * threads can use it, and any exception while touching the views is only printed.
     */
    private fun showErrorNetwork(message: String?) {
        if (null == message) return
        this.activity?.runOnUiThread {
            try {
                textNotify.text = message
                textNotify.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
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

    /**
     * Unlike the other callbacks, the listener hears onDetach after the superclass has run.
     */
    override fun onDetach() {
        super.onDetach()
        onLifeCycleListener?.onDetach()
    }
}
