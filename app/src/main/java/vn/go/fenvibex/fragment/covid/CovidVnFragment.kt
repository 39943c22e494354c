/*
 * Shows Vietnam Covid-19 statistics in a fragment. It takes a category and a status-bar flag from
 * its arguments, styles the status bar and title, then posts a delayed request through
 * ServiceManager.getCovid with type "vn". handleData stores the returned ItemCovid in itemObj, and
 * setData fills four summary boxes, a province list and a three-series AnyChart line chart.
 * isLoading stops overlapping requests, and the request handle kept in myHttpRequest is cancelled
 * in onDetach. On failure a message appears in textNotify, and tapping it retries. Most lifecycle
 * callbacks call onLifeCycleListener before super.
 */
package vn.go.fenvibex.fragment.covid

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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.anychart.AnyChart
import com.anychart.AnyChartView
import com.anychart.chart.common.dataentry.DataEntry
import com.anychart.chart.common.dataentry.ValueDataEntry
import com.anychart.data.Set
import com.anychart.enums.Anchor
import com.anychart.enums.MarkerType
import com.anychart.enums.TooltipPositionMode
import com.anychart.graphics.vector.Stroke
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CovidProvinceAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemCovid
import vn.go.fenvibex.model.ItemCovidProvince
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.go.fenvibex.service.ServiceManager
import vn.go.fenvibex.util.TextUtil

/**
 * Build it through newInstance so that onCreate finds the "data" and "STATUS_BAR_MARGIN" arguments
 * it reads.
 */
class CovidVnFragment : BaseFragment() {
    private var containerId = 0

    private var itemCategory: ItemCategory? = null
    private var statusBarMargin: Boolean = false
    /**
     * Holds the last successful response. The setData helpers and the "more provinces" click
     * handler both read from it.
     */
    private var itemObj: ItemCovid? = null

    /**
     * The list the province adapter is built on. setDataProvince adds up to ten entries, and the
     * "more" click adds the rest before calling notifyDataSetChanged on that adapter.
     */
    private val itemProvinceList = arrayListOf<ItemCovidProvince>()

    /**
     * Set in onPreRequest so that onDetach can cancel a request that is still in flight.
     */
    private var myHttpRequest: MyHttpRequest? = null
    /**
     * Becomes true in onPreRequest and false in handleData, so getData ignores calls while a
     * response is pending.
     */
    private var isLoading = false
    /**
     * Set by the host. Most lifecycle overrides call it before their super call, onDetach only
     * after cancelling the request.
     */
    var onLifeCycleListener: OnLifeCycleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)

        // When arguments are missing, itemCategory stays null and statusBarMargin stays false.
        arguments?.let {
            itemCategory = it.getParcelable<ItemCategory?>("data")
            statusBarMargin =
                it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_covid_vn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)

        initData()
        initControl()
    }

    /**
     * Passes the action bar layout to setFullStatusTransparent only when statusBarMargin is true,
     * and null otherwise. It then sets the title from the category name, which may be null.
     */
    private fun initData() {
        AppUtil.setFullStatusTransparent(
            requireActivity(), if (statusBarMargin) {
                view?.findViewById<RelativeLayout>(R.id.layoutActionbar)
            } else {
                null
            }
        )
        AppUtil.setStatusBarColor(requireActivity(), true, null)

        TextUtil.setHtmlTextView(itemCategory?.name, view?.findViewById(R.id.textTitle))

        // Loading is posted 200 ms later on the main looper. getData checks isAdded because the
        // fragment may be gone by then.
        Handler(Looper.getMainLooper()).postDelayed({
            getData()
        }, 200)
    }

    /**
     * Starts one fetch. The request's callbacks hand the response to handleData.
     */
    private fun getData() {
        // The isAdded check matters because requireContext below throws once the fragment is no
        // longer attached.
        if (isLoading || !isAdded) {
            return
        }

        // With no network, no request is made. The error message appears instead, and tapping it
        // calls this method again.
        if (!AppUtil.isNetworkConnect(requireContext())) {
            isLoading = false

            showErrorNetwork(activity?.getString(R.string.msg_network_error))

            return
        }

        val requestParams = RequestParams()
        requestParams.put("type", "vn")

        // handleData switches to the UI thread with runOnUiThread for its view work, so it does
        // not depend on which thread this callback uses.
        ServiceManager.getCovid(requireContext(), requestParams, object : ServiceManager.OnCovidRequestListener {
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                this@CovidVnFragment.myHttpRequest = myHttpRequest

                isLoading = true
            }

            override fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, obj: ItemCovid?) {
                handleData(isSuccess, message, obj)
            }

        })
    }

    /**
     * Handles each response in order: failure, then a null body, then success. Only success stores
     * the data and draws it.
     */
    private fun handleData(isSuccess: Boolean, message: String?, obj: ItemCovid?) {
        if (isDetached) {
            return
        }

        // Cleared before any branch runs, so a retry from textNotify can start a new request.
        this.isLoading = false

        if (!isSuccess) {
            showErrorNetwork(message)
            return
        }

        // A success with no object shows the empty-data message rather than an empty screen.
        if (obj == null) {
            showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        itemObj = obj

        // The progress bar is hidden here only on success. On the error paths showErrorNetwork
        // hides it.
        try {
            setData()

            activity?.runOnUiThread {
                try {
                    view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.GONE
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does all view filling inside one runOnUiThread block: it reveals the content, shows the
     * update time when one is present, then fills the summary, the provinces and the chart.
     */
    private fun setData() {
        requireActivity().runOnUiThread {
            view?.findViewById<LinearLayout>(R.id.layoutContent)?.visibility = View.VISIBLE

            if (!itemObj?.updateTime.isNullOrEmpty()) {
                view?.findViewById<TextView>(R.id.textTime)?.text = itemObj!!.updateTime
                view?.findViewById<TextView>(R.id.textTime)?.visibility = View.VISIBLE
            }

            setDataGeneral()

            setDataProvince()

            setDataChart()
        }
    }

    /**
     * Each of the four boxes always gets a "Tổng" total line. Its second line is set only when
     * that box's today value is non-empty, so otherwise the layout text stays. A null isToday
     * counts as false.
     */
    private fun setDataGeneral() {
        val general = itemObj?.general ?: return

        var isToday = false
        general.isToday?.let {
            isToday = it
        }

        view?.findViewById<TextView>(R.id.textBoxSubTitle1)?.text = "Tổng: ${general.totalNumber}"
        if (!general.todayNumber.isNullOrEmpty()) {
            // The check is on todayNumber even when yesterday's value is shown. For example,
            // isToday false, todayNumber "5" and yesterdayNumber "12" give "Hôm qua: 12".
            view?.findViewById<TextView>(R.id.textBox1)?.text = if (isToday) {
                "Hôm nay: ${general.todayNumber}"
            } else {
                "Hôm qua: ${general.yesterdayNumber}"
            }
        }

        view?.findViewById<TextView>(R.id.textBoxSubTitle2)?.text = "Tổng: ${general.curedNumber}"
        if (!general.todayCuredNumber.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.textBox2)?.text = "Hôm nay: ${general.todayCuredNumber}"
        }

        view?.findViewById<TextView>(R.id.textBoxSubTitle3)?.text = "Tổng: ${general.treatedNumber}"
        if (!general.todayTreatedNumber.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.textBox3)?.text = "Hôm nay: ${general.todayTreatedNumber}"
        }

        view?.findViewById<TextView>(R.id.textBoxSubTitle4)?.text = "Tổng: ${general.dieNumber}"
        if (!general.todayDieNumber.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.textBox4)?.text = if (isToday) {
                "Hôm nay: ${general.todayDieNumber}"
            } else {
                "Hôm qua: ${general.yesterdayDieNumber}"
            }
        }
    }

    /**
     * Hides the list and the "more" button first, so an empty or null province list leaves both
     * hidden.
     */
    private fun setDataProvince() {
        val provinceList = itemObj?.provinceList
        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.textViewMoreProvince)?.visibility = View.GONE
        if (provinceList.isNullOrEmpty()) {
            return
        }

        AppUtil.setRound(requireContext(), requireView().findViewById(R.id.recyclerViewProvince), R.dimen.dimen_3)
        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.visibility = View.VISIBLE

        // With 25 provinces, entries 0 to 9 are shown along with the "more" button, and tapping it
        // adds the remaining 15. With 10 or fewer, all are shown and the button stays hidden.
        if (provinceList.size > 10) {
            view?.findViewById<TextView>(R.id.textViewMoreProvince)?.visibility = View.VISIBLE

            for (i in 0..9) {
                itemProvinceList.add(provinceList[i])
            }
        } else {
            itemProvinceList.addAll(provinceList)
        }

        // A single-span vertical staggered grid works as a plain vertical list. Nested scrolling
        // is turned off so the outer layout does the scrolling.
        val mLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.isNestedScrollingEnabled = false
        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.setHasFixedSize(false)
        val mAdapter = CovidProvinceAdapter(requireContext(), itemProvinceList)

        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.layoutManager = mLayoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.adapter = mAdapter
        view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.scheduleLayoutAnimation()
    }

    /**
     * Needs a chart with labels and at least three datasets. Only the first three datasets are
     * plotted, as the three lines.
     */
    private fun setDataChart() {
        val chart = itemObj?.chart ?: return

        val labelList = chart.labelList ?: return
        val datasets = chart.dataSets ?: return

        if (datasets.size < 3) {
            return
        }

        view?.findViewById<RelativeLayout>(R.id.layoutChart)?.visibility = View.VISIBLE

        view?.findViewById<AnyChartView>(R.id.chartView)?.setProgressBar(view?.findViewById(R.id.progressBarChart))

        view?.findViewById<AnyChartView>(R.id.chartView)?.setZoomEnabled(true)

        val cartesian = AnyChart.line()
        cartesian.animation(true)

        cartesian.padding(10.0, 20.0, 5.0, 20.0)

        cartesian.crosshair().enabled(true)
        // Turns on the crosshair's y label and passes null for every y-stroke setting.
        cartesian.crosshair()
            .yLabel(true)
            .yStroke(null as Stroke?, null, null, null as String?, null as String?)

        cartesian.tooltip().positionMode(TooltipPositionMode.POINT)

        cartesian.title("Biểu đồ cập nhật tình hình dịch Covid-19 tại Việt Nam")

        cartesian.yAxis(0).title("Số ca nhiễm")
        cartesian.xAxis(0).labels().padding(5.0, 5.0, 5.0, 5.0)

        val seriesData: MutableList<DataEntry> = ArrayList()

        // Only the most recent 60 points are plotted
        val maxDataSize = 60
        // Example: 100 labels give startIdx 40 and endIdx 99, which is 60 points. With 60 or fewer
        // labels, all of them are used. With no labels, endIdx is -1 and the loop below does not
        // run.
        var startIdx = 0
        val endIdx = labelList.size - 1
        if (labelList.isNotEmpty() && labelList.size > maxDataSize) {
            startIdx = labelList.size - maxDataSize
        }

        // Each of the first three datasets is indexed by label position, so its data list must be
        // non-null (the !! throws otherwise) and at least as long as labelList. "/2021" is removed
        // from labels, so "15/07/2021" becomes "15/07".
        for (position in startIdx..endIdx) {
            seriesData.add(
                CustomDataEntry(
                    labelList[position].replace("/2021", ""),
                    datasets[0].data!![position],
                    datasets[1].data!![position],
                    datasets[2].data!![position]
                )
            )
        }

        // The three mappings read the same rows: the main value and the value2 and value3 keys
        // that CustomDataEntry adds.
        val set = Set.instantiate()
        set.data(seriesData)
        val series1Mapping = set.mapAs("{ x: 'x', value: 'value' }")
        val series2Mapping = set.mapAs("{ x: 'x', value: 'value2' }")
        val series3Mapping = set.mapAs("{ x: 'x', value: 'value3' }")

        // Each series takes its legend name from the matching dataset's label and shows circle
        // markers and a tooltip on the right when hovered.
        val series1 = cartesian.line(series1Mapping)
        series1.name(datasets[0].label)
        series1.hovered().markers().enabled(true)
        series1.hovered().markers().type(MarkerType.CIRCLE).size(4.0)
        series1.tooltip().position("right").anchor(Anchor.LEFT_CENTER).offsetX(5.0).offsetY(5.0)

        val series2 = cartesian.line(series2Mapping)
        series2.name(datasets[1].label)
        series2.hovered().markers().enabled(true)
        series2.hovered().markers().type(MarkerType.CIRCLE).size(4.0)
        series2.tooltip().position("right").anchor(Anchor.LEFT_CENTER).offsetX(5.0).offsetY(5.0)

        val series3 = cartesian.line(series3Mapping)
        series3.name(datasets[2].label)
        series3.hovered().markers().enabled(true)
        series3.hovered().markers().type(MarkerType.CIRCLE).size(4.0)
        series3.tooltip().position("right").anchor(Anchor.LEFT_CENTER).offsetX(5.0).offsetY(5.0)

        cartesian.legend().enabled(true)
        cartesian.legend().fontSize(13.0)
        cartesian.legend().padding(0.0, 0.0, 10.0, 0.0)

        view?.findViewById<AnyChartView>(R.id.chartView)?.setChart(cartesian)
    }

    private fun setDataChart2() {

    }

    /**
     * A null message is ignored completely, so the progress bar and the notice stay as they were.
     * Otherwise, on the UI thread, the message is shown and the progress bar is hidden.
     */
    private fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                view?.findViewById<TextView>(R.id.textNotify)?.text = message
                view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.VISIBLE
                view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The back button pops the activity's fragment back stack.
     */
    private fun initControl() {
        view?.findViewById<ImageView>(R.id.buttonBack)?.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Tapping the error notice hides it, shows the progress bar again and retries the fetch.
        view?.findViewById<TextView>(R.id.textNotify)?.setOnClickListener {
            view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
            getData()
        }

        // The button hides itself, so this append happens once for each displayed list. It adds
        // the provinces from index 10 onward to the shared list.
        view?.findViewById<TextView>(R.id.textViewMoreProvince)?.setOnClickListener {
            view?.findViewById<TextView>(R.id.textViewMoreProvince)?.visibility = View.GONE

            val provinceList = itemObj?.provinceList
            if (!provinceList.isNullOrEmpty() && provinceList.size > 10) {
                for (i in 10 until provinceList.size) {
                    itemProvinceList.add(provinceList[i])
                }

                (view?.findViewById<RecyclerView>(R.id.recyclerViewProvince)?.adapter as? CovidProvinceAdapter)?.notifyDataSetChanged()
            }
        }
    }

    private fun handleItemClick(itemObj: ItemCategory) {

    }

    companion object {
        /**
         * A null statusBarMargin is stored as false. The keys here match the ones onCreate reads.
         */
        fun newInstance(itemObj: ItemCategory? = null, statusBarMargin: Boolean? = false): CovidVnFragment {
            val fragment = CovidVnFragment()
            val args = Bundle()
            args.putParcelable("data", itemObj)
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = args
            return fragment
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
        // Cancels any pending request before the fragment detaches, and only then calls the
        // listener and super.
        myHttpRequest?.cancel()

        onLifeCycleListener?.onDetach()
        super.onDetach()
    }

    /**
     * Chart row: x and the first value go through ValueDataEntry, and the second and third values
     * are stored under "value2" and "value3", the keys the series mappings read.
     */
    private class CustomDataEntry internal constructor(
        x: String?,
        value: Number?,
        valueT: Number?,
        valueF: Number?
    ) : ValueDataEntry(x, value) {
        init {
            setValue("value2", valueT)
            setValue("value3", valueF)
        }
    }
}
