/*
 * Shows a currency screen that runs two independent loads 200 ms after the view is ready. The
 * first load fetches a currency list that becomes one pager tab each, plus an auto-scrolling price
 * strip built from the first currency's data. The second load fetches a list of units that drives
 * a two-field converter. Each load has its own busy flag, request handle, progress indicator and
 * tap-to-retry notice, and its result is applied on the UI thread only while the fragment is still
 * added. The converter fields share focusType: the field focused last is read as the input and the
 * other field is overwritten with the converted value. onDetach cancels both requests and the
 * scroll helper, and the overridden lifecycle callbacks other than onCreateView are forwarded to
 * an optional listener.
 */
package vn.go.fenvibex.fragment.currency

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.text.NumberFormat
import java.util.Locale

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CurrencyPriceHorizontalAdapter
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemCurrency
import vn.go.fenvibex.model.ItemCurrencyCalculator
import vn.go.fenvibex.model.ItemCurrencyPrice
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.service.ServiceManager
import vn.go.fenvibex.util.RecycleViewAutoScrollUtil
import vn.go.fenvibex.util.TextUtil

/**
 * Reads its category and status-bar flag from the arguments that newInstance stores.
 */
class CurrencyFragment : BaseFragment() {
    /**
     * Blocks a second getData while a request is running; it is set in onPreRequest and cleared in
     * handleData or when there is no network.
     */
    private var isLoading = false
    /**
     * Kept only so that onDetach can cancel the currency request.
     */
    private var myHttpRequest: MyHttpRequest? = null
    private var itemCategory: ItemCategory? = null
    /**
     * When true, initData passes the action bar layout to setFullStatusTransparent; otherwise it
     * passes null.
     */
    private var statusBarMargin: Boolean = false
    /**
     * Holds one child page per currency, in the same order as itemList; initPager rebuilds it.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Tab order follows this list, and entry 0 also feeds the header price strip.
     */
    private var itemList = ArrayList<ItemCurrency>()
    private var viewPagerAdapter: ViewStatePagerAdapter? = null
    /**
     * Created by initHeaderData and cancelled in onDetach.
     */
    var recycleViewAutoScrollUtil: RecycleViewAutoScrollUtil? = null

    private var containerId: Int = 0
    private var isLoadingCalculator = false
    /**
     * Supplies the default from and to units and is the full list offered in the unit picker.
     */
    private var itemCalculatorList = ArrayList<ItemCurrencyPrice>()
    private var myHttpCalculatorRequest: MyHttpRequest? = null
    /**
     * Assigned only in initCalculatorData. initCalculatorUnitData and handleCalculator read both
     * units, so they must not run before that assignment; the text watchers that call them are
     * registered only after it.
     */
    internal lateinit var itemCurrencyFrom: ItemCurrencyPrice
    internal lateinit var itemCurrencyTo: ItemCurrencyPrice
    // 0 until one of the input fields has been focused
    internal var focusType: Int = 0

    /**
     * Each lifecycle override calls this before calling super.
     */
    var onLifeCycleListener: OnLifeCycleListener? = null

    companion object {
        /**
         * These values are used for focusType and for the picker's target side; 0 means no field
         * has been focused yet.
         */
        const val TYPE_FROM = 1
        const val TYPE_TO = 2

        /**
         * Stores the values under the keys that onCreate reads back. A null statusBarMargin is
         * stored as false.
         */
        fun newInstance(itemObj: ItemCategory? = null, statusBarMargin: Boolean? = false): CurrencyFragment {
            val fragment = CurrencyFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)
            bundle.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        arguments?.let {
            itemCategory = it.getParcelable("data")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency, container, false)
    }

    /**
     * Sets up the header and schedules the loads before the controls are wired, since both steps
     * need the inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        initData()
        initControl()
    }

    /**
     * Sets up the status bar, title and rounded header, then schedules both loads.
     */
    private fun initData() {
        val container = if (statusBarMargin) {
            requireView().findViewById<RelativeLayout>(R.id.layoutActionbar)
        } else {
            null
        }
        AppUtil.setFullStatusTransparent(requireActivity(), container)
        AppUtil.setStatusBarColor(requireActivity(), true, null)

        TextUtil.setHtmlTextView(itemCategory?.name, requireView().findViewById(R.id.textTitle))
        AppUtil.setRound(requireContext(), requireView().findViewById(R.id.layoutHeaderContent))

        // Both loads run 200 ms later on the main looper. Each checks isAdded itself, so a
        // fragment removed in the meantime starts no request.
        Handler(Looper.getMainLooper()).postDelayed({
            getData()
            getDataCalculator()
        },200)
    }

    /**
     * Returns early while a request is running or when the fragment is detached, so repeated retry
     * taps cannot stack requests.
     */
    private fun getData() {
        if (isLoading || !isAdded) {
            return
        }

        // When offline, no request is made; the error notice replaces the progress indicator and
        // can be tapped to retry.
        if (!AppUtil.isNetworkConnect(requireContext())) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        // onPreRequest marks the load busy and keeps the handle, and every response goes through
        // handleData.
        ServiceManager.getCurrency(requireContext(), null, object : ServiceManager.OnCurrencyRequestListener {
            override fun onPreRequest(request: MyHttpRequest) {
                myHttpRequest = request
                isLoading = true
            }

            override fun onResponse(
                    isSuccess: Boolean,
                    message: String?,
                    status: Int?,
                    currencyList: ArrayList<ItemCurrency>?
            ) {
                handleData(isSuccess, message, currencyList)
            }
        })
    }

    /**
     * Checks in order: fragment still added, request succeeded, list non-empty. Only after all
     * three does it replace itemList and build the UI. The busy flag is cleared only when the
     * fragment is still added.
     */
    private fun handleData(isSuccess: Boolean, message: String?, currencyList: ArrayList<ItemCurrency>?) {
        if (!isAdded) {
            return
        }
        isLoading = false

        if (!isSuccess) {
            showErrorNetwork(message)
            return
        }

        // A null or empty list is shown as the empty-data message instead of an error.
        if (currencyList.isNullOrEmpty()) {
            showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        itemList.clear()
        itemList.addAll(currencyList)

        // The view updates run on the main thread, whichever thread delivers the response.
        try {
            activity?.runOnUiThread {
                try {
                    initHeaderData()
                    initPager()
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds one CurrencyChildFragment and one tab title per currency; a null name gives an empty
     * title. tabList indices match the pager positions used by the mediator.
     */
    private fun initPager() {
        fragmentList.clear()
        val tabList = ArrayList<String>()
        for (obj in itemList) {
            val fragment = CurrencyChildFragment.newInstance(obj)
            fragmentList.add(fragment)
            tabList.add(obj.name ?: "")
        }

        viewPagerAdapter = ViewStatePagerAdapter(requireActivity(), fragmentList)

        // Keeps one page on each side of the current page alive.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = viewPagerAdapter

        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), requireView().findViewById(R.id.viewPager)) { tab, position ->
            tab.text = tabList[position]
        }.attach()
        // Runs after attach because the tab views exist only once the mediator has created them.
        initTabIcon()
    }

    /**
     * Only the first currency's data is used here. handleData has already made sure itemList is
     * not empty, and an empty data list leaves the strip hidden.
     */
    private fun initHeaderData() {
        val dataList = itemList[0].data
        if (dataList.isNullOrEmpty()) {
            return
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).visibility = View.VISIBLE
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).itemAnimator = DefaultItemAnimator()
        val adapter = CurrencyPriceHorizontalAdapter(requireContext(), dataList)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll).scheduleLayoutAnimation()

        recycleViewAutoScrollUtil = RecycleViewAutoScrollUtil(requireView().findViewById<RecyclerView>(R.id.recyclerViewAutoScroll))
        recycleViewAutoScrollUtil?.startScroll(1000)
    }

    /**
     * Works like getData but for the converter, with its own flag, handle, indicator and notice,
     * so a failure in one load does not block the other.
     */
    private fun getDataCalculator() {
        if (isLoadingCalculator || !isAdded) {
            return
        }

        if (!AppUtil.isNetworkConnect(requireContext())) {
            isLoadingCalculator = false
            showErrorNetworkCalculator(activity?.getString(R.string.msg_network_error))
            return
        }

        ServiceManager.getCurrencyCalculator(requireContext(), null, object : ServiceManager.OnCurrencyCalculatorRequestListener {
            override fun onPreRequest(request: MyHttpRequest) {
                myHttpCalculatorRequest = request
                isLoadingCalculator = true
            }

            override fun onResponse(isSuccess: Boolean, message: String?, status: Int?, item: ItemCurrencyCalculator?) {
                handleDataCalculator(isSuccess, message, item)
            }
        })
    }

    /**
     * Uses the same checks as handleData. Success also fills the source and update-time labels
     * before the converter is initialised.
     */
    private fun handleDataCalculator(isSuccess: Boolean, message: String?, item: ItemCurrencyCalculator?) {
        if (!isAdded) {
            return
        }
        isLoadingCalculator = false

        if (!isSuccess) {
            showErrorNetworkCalculator(message)
            return
        }

        if (item?.data.isNullOrEmpty()) {
            showErrorNetworkCalculator(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        itemCalculatorList.clear()
        // The isNullOrEmpty check above guarantees that item and its data are non-null here.
        itemCalculatorList.addAll(item!!.data!!)

        try {
            activity?.runOnUiThread {
                try {
                    // The source, time and divider are hidden first, then each is shown again if
                    // it has text. The divider is shown when either text is present.
                    requireView().findViewById<TextView>(R.id.textSource).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textUpdateTime).visibility = View.GONE
                    requireView().findViewById<View>(R.id.viewLineCalculator).visibility = View.GONE
                    if (!item.source.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.textSource).text = item.source
                        requireView().findViewById<TextView>(R.id.textSource).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.viewLineCalculator).visibility = View.VISIBLE
                    }
                    if (!item.updateTime.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.textUpdateTime).text = item.updateTime
                        requireView().findViewById<TextView>(R.id.textUpdateTime).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.viewLineCalculator).visibility = View.VISIBLE
                    }

                    initCalculatorData()
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBarCalculator).visibility = View.GONE
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Refreshes the icon and code of both sides from the current units. It is called on first load
     * and after every pick.
     */
    internal fun initCalculatorUnitData() {
        AppUtil.loadImage(requireContext(), requireView().findViewById(R.id.imageIconFrom), itemCurrencyFrom.icon)
        AppUtil.loadImage(requireContext(), requireView().findViewById(R.id.imageIconTo), itemCurrencyTo.icon)
        requireView().findViewById<TextView>(R.id.textCodeFrom).text = itemCurrencyFrom.code
        requireView().findViewById<TextView>(R.id.textCodeTo).text = itemCurrencyTo.code
    }

    /**
     * Defaults to the first two entries. With a single entry both sides get the same unit, so the
     * rate works out to 1.
     */
    private fun initCalculatorData() {
        requireView().findViewById<LinearLayout>(R.id.layoutHeaderContent).visibility = View.VISIBLE
        itemCurrencyFrom = itemCalculatorList[0]
        if (itemCalculatorList.size > 1) {
            itemCurrencyTo = itemCalculatorList[1]
        } else {
            itemCurrencyTo = itemCalculatorList[itemCalculatorList.size - 1]
        }
        initCalculatorUnitData()

        // A focus-change listener fires when a field gains or loses focus; these handlers ignore
        // hasFocus and simply record which field fired.
        requireView().findViewById<EditText>(R.id.editNumberFrom).setOnFocusChangeListener { v, hasFocus ->
            focusType = TYPE_FROM
        }
        requireView().findViewById<EditText>(R.id.editNumberTo).setOnFocusChangeListener { v, hasFocus ->
            focusType = TYPE_TO
        }

        // This watcher skips when the To field is the input, so writing a converted value into
        // From does not trigger a conversion back into To.
        requireView().findViewById<EditText>(R.id.editNumberFrom).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (focusType == TYPE_TO) {
                    return
                }
                handleCalculator(requireView().findViewById<EditText>(R.id.editNumberFrom))
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        requireView().findViewById<EditText>(R.id.editNumberTo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (focusType == TYPE_FROM) {
                    return
                }
                handleCalculator(requireView().findViewById<EditText>(R.id.editNumberTo))
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        // The picker for one side leaves out the unit on the other side, so a user pick cannot
        // make both sides the same.
        requireView().findViewById<LinearLayout>(R.id.layoutFrom).setOnClickListener {
            showCalculatorSelectFragment(TYPE_FROM, itemCurrencyTo)
        }
        requireView().findViewById<LinearLayout>(R.id.layoutTo).setOnClickListener {
            showCalculatorSelectFragment(TYPE_TO, itemCurrencyFrom)
        }
    }

    /**
     * After a pick, the unit for the given side is replaced, the labels are refreshed and the
     * conversion is rerun from the field last focused.
     */
    private fun showCalculatorSelectFragment(type: Int, itemExcluded: ItemCurrencyPrice) {
        val fragment = CurrencySelectFragment.newInstance(itemExcluded, itemCalculatorList)
        fragment.onItemSelectListener = object : CurrencySelectFragment.OnItemSelectListener {
            override fun onItemSelected(itemObj: ItemCurrencyPrice) {
                if (type == TYPE_FROM) {
                    itemCurrencyFrom = itemObj
                } else if (type == TYPE_TO) {
                    itemCurrencyTo = itemObj
                }
                initCalculatorUnitData()

                // Defaults to the From field. When focusType is still 0, handleCalculator returns
                // at once, so the default is never used for a conversion.
                var editText: EditText = requireView().findViewById(R.id.editNumberFrom)
                if (focusType == TYPE_FROM) {
                    editText = requireView().findViewById(R.id.editNumberFrom)
                } else if (focusType == TYPE_TO) {
                    editText = requireView().findViewById(R.id.editNumberTo)
                }
                handleCalculator(editText)
            }
        }
        showBottomSheetDialog(fragment)
    }

    /**
     * Converts the focused field into the other field. The rate is the input unit's rate divided
     * by the output unit's rate. Example: From rate 2, To rate 4, From focused: rate = 0.5, so an
     * input of 10 gives 5.0. "%.2f" turns that into "5.00", which is trimmed to "5".
     */
    internal fun handleCalculator(editTextInput: EditText) {
        if (focusType == 0) {
            return
        }
        var rate: Float = 1f
        if (focusType == TYPE_FROM) {
            rate = itemCurrencyFrom.rate!! / itemCurrencyTo.rate!!
        } else {
            rate = itemCurrencyTo.rate!! / itemCurrencyFrom.rate!!
        }
        Loggers.e("handleCalculator", "from: ${itemCurrencyFrom.rate}, to: ${itemCurrencyTo.rate}, rate = ${rate}")

        val inputStr = editTextInput.text.toString().trim()
        val editTextOutput: EditText = if (focusType == TYPE_FROM) {
            requireView().findViewById(R.id.editNumberTo)
        } else {
            requireView().findViewById(R.id.editNumberFrom)
        }
        // Clearing the input also clears the output.
        if (inputStr.isEmpty()) {
            editTextOutput.setText("")
            return
        }

        // Results above 1000 are shown with "." grouping and a "," decimal, as in "1.234,5" or
        // "2.400.000", so such text is read back with the dots dropped and "," as the decimal.
        val input = if (inputStr.contains(",") || inputStr.count { it == '.' } > 1) {
            inputStr.replace(".", "").replace(",", ".")
        } else {
            inputStr
        }
        // Text that cannot be parsed leaves the result at 0, which the next step writes as "0".
        var inputResult: Float = 0f
        try {
            inputResult = input.toFloat() * rate
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        val compare = inputResult.toDouble().compareTo(0.0)
        if (compare == 0) {
            editTextOutput.setText("0")
            return
        }

        // Results below 1, including negative ones, keep seven decimals; for example 0.25 becomes
        // "0.2500000", because only ".00" is trimmed below.
        val format = if (inputResult < 1) {
            "%.7f"
        } else {
            "%.2f"
        }

        // String.format uses the default locale, which may write a comma as the decimal mark.
        // Replacing it with "." keeps the text parseable by toFloat below; for example "1234,50"
        // becomes "1234.50".
        var result = String.format(format, inputResult)
        result = result.replace(",", ".")
        if (result.endsWith(".00")) {
            result = result.substring(0, result.length - 3)
        }
        Loggers.e("handleCalculator", "compare = ${compare}, result = ${result}")

        // Results from 1 to 1000 keep "." as the decimal mark, for example "12.50". Only larger
        // results switch to "." grouping with a "," decimal.
        val resultFloat = result.toFloat()
        // swap the grouping and decimal separators of the formatted number
        result = if (resultFloat > 1000) {
            // With US English separators, 1234.5 is formatted as "1,234.5" and becomes
            // "1.234,5". The "-" is only a placeholder during the swap.
            NumberFormat.getInstance(Locale.US).format(resultFloat)
                    .replace(".", "-")
                    .replace(",", ".")
                    .replace("-", ",")
        } else {
            result
        }

        editTextOutput.setText(result)
    }

    /**
     * Cancels the scroller and both requests so that no response or scroll step runs after detach.
     * view? is used because the view may already be gone by now.
     */
    override fun onDetach() {
        recycleViewAutoScrollUtil?.cancel()
        myHttpRequest?.cancel()
        myHttpCalculatorRequest?.cancel()
        AppUtil.hideKeyboard(requireContext(), view?.findViewById<EditText>(R.id.editNumberFrom))
        AppUtil.hideKeyboard(requireContext(), view?.findViewById<EditText>(R.id.editNumberTo))
        onLifeCycleListener?.onDetach()
        super.onDetach()
    }

    /**
     * Treats the TabLayout's first child as the strip of tab views and gives each tab an end
     * margin of dimen_2. It expects each tab's layout params to be LinearLayout params.
     */
    private fun initTabIcon() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).also {
            val vg = it.getChildAt(0) as ViewGroup
            val tabsCount = vg.childCount
            for (j in 0 until tabsCount) {
                val vgTab = vg.getChildAt(j)
                val layoutParams = vgTab.layoutParams as LinearLayout.LayoutParams
                layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dimen_2)
                requireView().findViewById<TabLayout>(R.id.tabLayout).requestLayout()
            }
        }
    }

    /**
     * A null message changes nothing, so the progress indicator stays visible; this happens when
     * getData finds no network and the activity is gone.
     */
    private fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Does the same as showErrorNetwork, but for the converter's notice and progress indicator.
     */
    private fun showErrorNetworkCalculator(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotifyCalculator).text = message
                requireView().findViewById<TextView>(R.id.textNotifyCalculator).visibility = View.VISIBLE
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBarCalculator).visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Tapping either notice hides it, shows its progress indicator again and retries only that
     * load.
     */
    private fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Goes back by popping the activity's back stack rather than finishing the activity.
            requireActivity().supportFragmentManager.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }
        requireView().findViewById<TextView>(R.id.textNotifyCalculator).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotifyCalculator).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBarCalculator).visibility = View.VISIBLE
            getDataCalculator()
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
}
