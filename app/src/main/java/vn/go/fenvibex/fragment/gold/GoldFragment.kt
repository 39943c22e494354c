/*
 * Shows gold prices for one ItemCategory. Once the view exists, it waits 200 ms, fetches a list
 * through ServiceManager.getGold, and on success fills a header from the first item's first row.
 * It then builds one GoldChildFragment tab per item in a ViewPager2. isLoading blocks overlapping
 * requests, and the pending MyHttpRequest is kept so that onDetach can cancel it. A failure or an
 * empty result replaces the spinner with a notice text, and each lifecycle callback is forwarded
 * to an optional onLifeCycleListener before the superclass runs.
 */
package vn.go.fenvibex.fragment.gold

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
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemGold
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.service.ServiceManager
import vn.go.fenvibex.util.TextUtil

class GoldFragment : BaseFragment() {
    /**
     * Used only for the title text, so a null category leaves the title to whatever TextUtil does
     * with a null name.
     */
    private var itemCategory: ItemCategory? = null
    /**
     * When true, the action bar view is passed to setFullStatusTransparent; otherwise null is
     * passed.
     */
    private var statusBarMargin = false
    private var isLoading = false
    private var containerId = 0
    private var myHttpRequest: MyHttpRequest? = null

    private var viewPagerAdapter: ViewStatePagerAdapter? = null
    /**
     * Replaced on each successful response. Index i here matches page i and tab i, because
     * initPager walks this list in order.
     */
    private var itemList = ArrayList<ItemGold>()
    private val fragmentList = ArrayList<Fragment>()

    /**
     * This is a plain property and is not stored in the arguments. A fragment recreated by the
     * framework therefore starts with null and forwards nothing until it is set again.
     */
    var onLifeCycleListener: OnLifeCycleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        arguments?.let {
            itemCategory = it.getParcelable("data")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    companion object {
        fun newInstance(
            itemObj: ItemCategory,
            statusBarMargin: Boolean? = false
        ): GoldFragment {
            val fragment =
                GoldFragment()
            val args = Bundle()
            args.putParcelable("data", itemObj)
            // A null argument is stored as false, so the Bundle always holds a definite boolean.
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gold, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)

        initData()
        initControl()
    }

    private fun initData() {
        AppUtil.setFullStatusTransparent(
            requireActivity(),
            if (statusBarMargin) requireView().findViewById<View>(R.id.layoutActionbar) else null
        )
        AppUtil.setStatusBarColor(requireActivity(), true, null)
        TextUtil.setHtmlTextView(
            itemCategory?.name,
            requireView().findViewById(R.id.textTitle)
        )
        AppUtil.setRound(
            requireContext(), requireView().findViewById(R.id.layoutHeaderContent)
        )
        // The fetch is posted 200 ms later on the main looper. getData checks isAdded and
        // isDetached again because the fragment may be gone by then.
        Handler(Looper.getMainLooper()).postDelayed({
            getData()
        }, 200)
    }
    private fun getData() {
        // isLoading is set in onPreRequest and cleared in handleData, so a call made while a
        // request is in flight does nothing.
        if (!isLoading && isAdded && !isDetached) {
            if (AppUtil.isNetworkConnect(requireContext())) {
                ServiceManager.getGold(requireContext(), null,
                    object : ServiceManager.OnGoldRequestListener {
                        override fun onPreRequest(obj: MyHttpRequest) {
                            myHttpRequest = obj
                            isLoading = true
                        }

                        override fun onResponse(
                            isSuccess: Boolean,
                            message: String?,
                            statusCode: Int?,
                            itemList: ArrayList<ItemGold>?
                        ) {
                            handleData(isSuccess, message, itemList)
                        }
                    })

            } else {
                // No request was started, so the flag is cleared and the notice shows the network
                // error string.
                isLoading = false
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }
        }
    }

    private fun handleData(
        isSuccess: Boolean,
        message: String?,
        itemList: ArrayList<ItemGold>?
    ) {
        // Returning here leaves isLoading true, so this instance will not start another request.
        if (isDetached)
            return

        isLoading = false
        if (isSuccess) {
            // The empty check also guarantees that itemList[0] exists when initHeaderData reads
            // it.
            if (itemList == null || itemList.isNullOrEmpty()) {
                showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
                return
            }
            this.itemList.clear()
            this.itemList.addAll(itemList)

            // initHeaderData runs before initPager. An exception from either is printed rather
            // than rethrown, and it also skips hiding the spinner below.
            try {
                initHeaderData()
                initPager()

                activity?.runOnUiThread {
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                            View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showErrorNetwork(message)
        }
    }

    private fun initPager() {
        // Clearing first means a second successful response rebuilds the pages instead of
        // appending duplicates.
        fragmentList.clear()

        val tabTitles: ArrayList<String> = ArrayList()
        // For example, three items give three child fragments and three titles, with a null name
        // becoming an empty title.
        itemList.forEach {
            val fragment = GoldChildFragment.newInstance(it)
            fragmentList.add(fragment)
            tabTitles.add(it.name ?: "")
        }

        // runOnUiThread runs the block at once when already on the main thread, and otherwise
        // posts it there.
        requireActivity().runOnUiThread {
            viewPagerAdapter =
                ViewStatePagerAdapter(
                    requireActivity(),
                    fragmentList
                )
            requireView().findViewById<ViewPager2>(R.id.viewPager).apply {
                // Keeps one page on each side of the current one alive.
                offscreenPageLimit = 1
                adapter = viewPagerAdapter
            }.also {
                // attach() creates one tab per adapter position and names it tabTitles[position],
                // so titles and pages stay aligned by index.
                TabLayoutMediator(requireView().findViewById(R.id.tabLayout), it) { tab, position ->
                    tab.text = tabTitles[position]
                }.attach()
            }

            // Runs after attach() so that the tab views exist when their margins are changed.
            initTabIcon()
        }
    }

    private fun initHeaderData() {
        // If the first item has no rows, the header keeps the visibility set in the layout and the
        // method returns without touching it.
        val itemObj = itemList[0]
        if (itemObj.data.isNullOrEmpty())
            return

        requireActivity().runOnUiThread {
            requireView().findViewById<RelativeLayout>(R.id.layoutHeaderContent).visibility =
                View.VISIBLE

            requireView().findViewById<TextView>(R.id.textName).text =
                itemObj.data!![0].name ?: ""
            requireView().findViewById<TextView>(R.id.textBuy).text =
                itemObj.data!![0].buy ?: ""
            requireView().findViewById<TextView>(R.id.textSell).text =
                itemObj.data!![0].sell ?: ""
            requireView().findViewById<TextView>(R.id.textUpdateTime).text =
                itemObj.updateTime ?: ""
        }
    }

    private fun initTabIcon() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The TabLayout's first child is treated as the strip that holds the tab views, and each
        // tab gets an end margin of dimen_2.
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until tabStrip.childCount) {
            val tab = tabStrip.getChildAt(i)
            (tab.layoutParams as LinearLayout.LayoutParams).marginEnd =
                resources.getDimensionPixelSize(R.dimen.dimen_2)
            // requestLayout makes the changed margins take effect.
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .requestLayout()
        }
    }

    private fun showErrorNetwork(message: String?) {
        // A null message leaves the screen unchanged, including the spinner. This happens, for
        // example, when a failed response carries no message.
        if (message == null)
            return

        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                    View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Back pops the activity's fragment back stack rather than finishing the activity.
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
        // The request stored by onPreRequest, if any, is cancelled before the listener and the
        // superclass are told of the detach.
        myHttpRequest?.cancel()
        onLifeCycleListener?.onDetach()
        super.onDetach()
    }
}
