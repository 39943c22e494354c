/*
 * Shows one category tab that loads its list from the server and, for the product tab, a bottom
 * cart bar. The owner calls checkRefresh, which waits for the view and then runs init once; init
 * goes through initData, getData, handleData and initPager. initPager turns the first named
 * category into a NewsFragment page in a ViewPager. isTabSelected makes the setup run a single
 * time, and isLoading stops a second request from starting while one is in flight.
 * checkUpdateBottomCart recomputes the cart bar from the shared cart list in MyApplication on
 * setup, on resume and after cart actions.
 */
package vn.galnodex.istudiocafe.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.text.DecimalFormat
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.adapter.ViewPagerAdapter
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.htextview.AnimationListener
import vn.galnodex.istudiocafe.htextview.EvaporateTextView
import vn.galnodex.istudiocafe.htextview.HTextView
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemCategory
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

class TabNewsFragment : Fragment() {
    /**
     * Created on the first getData and reused afterwards. Each later getData cancels any pending
     * request before it sends a new one, and onDestroy cancels it too.
     */
    var myHttpRequest: MyHttpRequest? = null
    /**
     * getData maps this to the API type: 1 is event, 2 video, 3 news, 4 product and 5 photo.
     * initData falls back to 2 when the bundle has no "type" key.
     */
    var tabType = 0
    /**
     * Set only by init. It also decides whether onSaveInstanceState writes the resolved values or
     * copies the raw arguments.
     */
    var isTabSelected = false
    /**
     * Set in onViewCreated and polled by checkRefresh, because init needs the view to exist.
     */
    var isViewCreated = false
    /**
     * Blocks overlapping getData calls. It is cleared on the offline path, in onFailure and after
     * handleData in onSuccess.
     */
    var isLoading = false
    /**
     * Stays null until a status 200 response is parsed. When it holds items, showErrorNetwork
     * keeps the loaded pages and only hides the spinner.
     */
    var itemList: ArrayList<ItemCategory>? = null
    /**
     * initPager appends pages here and handleOnPageSelected indexes into it by pager position.
     */
    val fragmentList = ArrayList<Fragment>()
    var topSpace = false
    /**
     * True only when tabType is 4. checkUpdateBottomCart does nothing unless this is set.
     */
    var isTabProduct = false

    /**
     * Kept because initData runs later than onViewCreated, and it reads restored state in
     * preference to the arguments.
     */
    var savedInstanceState: Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tab_news_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
    }

    /**
     * The keys match the ones initData reads. A tab that was never selected saves its arguments
     * unchanged, so a restore before selection loads the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (isTabSelected) {
            outState.putInt("type", tabType)
            outState.putBoolean("IS_SHOW_TOP_SPACE", topSpace)
        } else {
            arguments?.let { outState.putAll(it) }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * If the view does not exist yet, this retries every 1000 ms on the main looper. The retries
     * stop once the view exists, when init runs, or once the lifecycle reaches DESTROYED.
     */
    fun checkRefresh() {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 1000)
            return
        }
        init()
    }

    /**
     * The isTabSelected guard makes later checkRefresh calls return here, so the data is fetched
     * only once per instance.
     */
    fun init() {
        if (isTabSelected) {
            return
        }
        isTabSelected = true

        initUI()
        initData()
        initControl()
    }

    fun initData() {
        // If both the saved state and the arguments are null, nothing is loaded and tabType stays
        // 0.
        val bundle = savedInstanceState ?: arguments ?: return

        tabType = bundle.getInt("type", 2)
        isTabProduct = tabType == 4
        topSpace = bundle.getBoolean("IS_SHOW_TOP_SPACE", false)
        // The padding comes from the host's topSpace, so this branch needs the host to be a
        // MainActivity.
        if (topSpace) {
            val topSpacePadding = (activity as MainActivity?)!!.topSpace
            Loggers.e("TabNewsFrg", "topSpacePadding = $topSpacePadding")
            view?.findViewById<RelativeLayout>(R.id.layoutFragmentRoot)!!.setPadding(0, topSpacePadding, 0, 0)
        }
        checkUpdateBottomCart()
        getData()
    }

    /**
     * The work is posted to the UI thread so it can be called from request callbacks. With no
     * loaded items, the message goes into textNotify, which initControl turns into a retry button.
     */
    fun showErrorNetwork(message: String) {
        activity?.runOnUiThread {
            if (itemList != null && itemList!!.size > 0) {
                view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                return@runOnUiThread
            }
            view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.textNotify)!!.text = message
            view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
        }
    }

    fun getData() {
        if (isLoading || isDetached) {
            return
        }
        isLoading = true
        // The offline check comes before the spinner is shown, and isLoading is reset so a retry
        // tap can start again.
        if (!MyApplication.getInstance().isNetworkConnect) {
            isLoading = false
            val msg = getString(R.string.msg_network_error)
            showErrorNetwork(msg)
            return
        }

        view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.GONE

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest?.cancel()
        }
        val params = RequestParams()
        // Category type sent to the API for this tab
        var sType = ""
        // Any other tabType leaves sType empty, so the request is sent without a "type" parameter.
        // For example, tabType 4 sends type=product.
        when (tabType) {
            1 -> sType = "event"
            2 -> sType = "video"
            3 -> sType = "news"
            4 -> sType = "product"
            5 -> sType = "photo"
        }
        if (sType.isNotEmpty()) {
            params.put("type", sType)
        }
        myHttpRequest?.request(false, ServiceUtilTT.validAPI("v1/category"), params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // No state is touched once the host activity is finishing or destroyed.
                if (activity!!.isFinishing || activity!!.isDestroyed) {
                    return
                }
                isLoading = false
                val msg = getString(R.string.msg_network_error)
                showErrorNetwork(msg)
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (activity!!.isFinishing || activity!!.isDestroyed) {
                    return
                }
                // The pages are built before the spinner is hidden, and isLoading is cleared only
                // after both steps.
                handleData(responseString)
                activity?.runOnUiThread { view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE }
                isLoading = false
            }
        })
    }

    /**
     * A usable response needs status 200 and a result.data array. An empty or unparsable body is
     * reported through showErrorNetwork as empty data.
     */
    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        // Characters up to and including space are trimmed from both ends before parsing.
        val jsonObject = JsonParser.getJsonObject(responseStr.trim { it <= ' ' })
        if (jsonObject == null) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        val status = JsonParser.getInt(jsonObject, "status")
        if (status != null && status == 200) {
            val result = JsonParser.getJsonObject(jsonObject, "result")
            val arr = JsonParser.getJsonArray(result, "data")
            itemList = JsonParser.parseItemCategoryList(arr)
            // For an empty category list, the empty-data message is shown in textNotify. onSuccess
            // hides the spinner afterwards.
            if (itemList != null && itemList!!.isNotEmpty()) {
                initPager()
            } else {
                val msg = getString(R.string.msg_empty_data)
                activity?.runOnUiThread {
                    view?.findViewById<TextView>(R.id.textNotify)!!.text = msg
                    view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
                }
            }

        } else {
            // For a status other than 200, the server's "msg" text is shown in a dialog through
            // BaseActivity.
            val msg = JsonParser.getString(jsonObject, "msg")
            if (activity != null) {
                activity?.runOnUiThread { (activity as BaseActivity?)?.showDialog(msg) }
            }
        }
    }

    /**
     * Items with a null or empty name are skipped. For the names "", "Coffee" and "Tea", only
     * "Coffee" gets a page.
     */
    fun initPager() {
        val tabTitleList = ArrayList<String>()
        for (item in itemList!!) {
            if (!item.name.isNullOrEmpty()) {
                val fragment = NewsFragment()
                val bundle = Bundle()
                bundle.putInt("type", tabType)
                bundle.putParcelable("data", item)
                fragment.arguments = bundle
                fragmentList.add(fragment)
                tabTitleList.add(item.name)
                // Only the first named category gets a page
                break
            }
        }

        activity?.runOnUiThread {
            view?.findViewById<RelativeLayout>(R.id.layoutTab)!!.visibility = View.VISIBLE
            // This overrides the previous line: the tab strip shows only when fragmentList holds
            // more than one page.
            view?.findViewById<RelativeLayout>(R.id.layoutTab)!!.visibility = if (fragmentList.size > 1) View.VISIBLE else View.GONE
            val pagerAdapter = ViewPagerAdapter(childFragmentManager, fragmentList, tabTitleList)
            view?.findViewById<ViewPager>(R.id.viewPager)!!.adapter = pagerAdapter
            // The TabLayout stays hidden but is still linked to the pager, so it takes its titles
            // from the adapter.
            view?.findViewById<TabLayout>(R.id.tabLayout)!!.visibility = View.GONE
            view?.findViewById<TabLayout>(R.id.tabLayout)!!.setupWithViewPager(view?.findViewById<ViewPager>(R.id.viewPager))

            view?.findViewById<ViewPager>(R.id.viewPager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    handleOnPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
            // Setting the adapter does not fire onPageSelected for the first page, so page 0 is
            // started here by hand.
            handleOnPageSelected(0)
        }
    }

    /**
     * Starting a page is what calls checkRefresh on the child NewsFragment, so each page loads
     * only when it is shown.
     */
    fun handleOnPageSelected(position: Int) {
        val fragment = fragmentList[position]
        if (fragment is NewsFragment) {
            fragment.checkRefresh()
        }
    }

    fun initControl() {
        // textNotify acts as the retry control after an error or an empty result.
        view?.findViewById<TextView>(R.id.textNotify)!!.setOnClickListener { getData() }
        view?.findViewById<ImageView>(R.id.buttonTrash)?.setOnClickListener {
            (activity as BaseActivity).showDialog(true, R.string.notification, R.string.msg_delete_cart, R.string.delete, R.string.close, object : OnDialogButtonListener {
                override fun onLeftButtonClick() {
                    // The left button, labelled R.string.delete, is the one that empties the cart.
                    MyApplication.getInstance().dataManager.deleteCart()
                    // The bar is refreshed right after the cart is cleared, so it slides away when
                    // the cart is now empty.
                    checkUpdateBottomCart()
                }

                override fun onRightButtonClick() {}
            })
        }
        view?.findViewById<LinearLayout>(R.id.layoutBottomCart)?.setOnClickListener {
            (activity as MainActivity?)!!.showCartFragment(object : OnCancelListener {
                override fun onCancel(isCancel: Boolean) {
                    // The bar is recomputed when the cart screen closes, whichever way it closed.
                    checkUpdateBottomCart()
                }
            })
        }
    }

    /**
     * With an empty cart, the bar slides down and is then hidden with its texts cleared. It
     * returns early if the bar is already gone.
     */
    fun checkUpdateBottomCart() {
        if (!isTabProduct) {
            return
        }
        val itemCart = MyApplication.getInstance().dataManager.itemCartList
        if (itemCart.size == 0) {
            if (view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.visibility == View.GONE) {
                return
            }
            val slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down)
            slideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.visibility = View.GONE
                    view?.findViewById<EvaporateTextView>(R.id.textNumberProduct)!!.animateText("")
                    view?.findViewById<EvaporateTextView>(R.id.textTotalPrice)!!.animateText("")
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.startAnimation(slideAnimation)
            return
        }
        var price = 0
        var numberProduct = 0
        // The total is quantity times basePrice for each item. For quantities 2 and 3 at base
        // prices 10000 and 5000, price is 35000 and numberProduct is 5.
        for (item in itemCart) {
            price += item.quantity * item.basePrice
            numberProduct += item.quantity
        }
        // The count is padded to two digits, so 5 shows as "05", and anything above 99 shows as
        // "99+".
        val df = DecimalFormat("00")
        var quantity = df.format(numberProduct.toLong())
        if (numberProduct > 99) {
            quantity = "99+"
        }

        val totalPrice = price
        val finalQuantity = quantity
        // The two texts animate in sequence: the count animates first, and when it finishes the
        // formatted total price follows.
        view?.findViewById<EvaporateTextView>(R.id.textNumberProduct)!!.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(hTextView: HTextView) {
                if (isDetached) {
                    return
                }
                view?.findViewById<EvaporateTextView>(R.id.textTotalPrice)!!.animateText(TextUtil.formatMoney(totalPrice))
                view?.findViewById<EvaporateTextView>(R.id.textNumberProduct)!!.clearAnimation()
            }
        })
        // A hidden bar is made visible before the slide-up starts so the animation is drawn. The
        // count text starts only after the slide ends, and an already visible bar just updates its
        // count.
        if (view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.visibility != View.VISIBLE) {
            val slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up)
            slideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.visibility = View.VISIBLE
                    view?.findViewById<EvaporateTextView>(R.id.textNumberProduct)!!.animateText(finalQuantity)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layoutBottomCart)!!.startAnimation(slideAnimation)
        } else {
            view?.findViewById<EvaporateTextView>(R.id.textNumberProduct)!!.animateText(finalQuantity)
        }
    }

    override fun onDestroy() {
        myHttpRequest?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        // The cart can change while this fragment is paused, so the bar is recomputed on every
        // resume.
        checkUpdateBottomCart()
        super.onResume()
    }

    fun initUI() {

    }
}
