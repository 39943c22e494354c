/*
 * Displays a single calendar day: the Gregorian date from the ItemDate argument, lunar date
 * details computed on a background coroutine, and either that day's event or the item's idiom,
 * with a tap opening a detail bottom sheet. The ItemDate arrives through the "data" argument
 * written by newInstance and read in onCreate, so it is set before any view code uses it. After
 * the view exists, initUI, initData and initControl run in that order. initData shows the plain
 * date at once and hands a key-value map from its background task to setData, which fills the
 * lunar fields.
 */
package vn.go.fenvibex.fragment.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.AppUtil.executeAsyncTask
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.model.ItemIdiom
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.util.CalendarUtil

class CalendarChildDateFragment : BaseFragment() {

    /**
     * Set only in onCreate from the "data" argument, so the fragment must be built through
     * newInstance; otherwise the first read in initData throws because the property was never
     * initialized.
     */
    private lateinit var itemObj: ItemDate
    private var isLoading = false
    private var myHttpRequest: MyHttpRequest? = null
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes a present arguments Bundle without a "data" parcelable fail here, at
            // creation, instead of later in the view code.
            itemObj = it.getParcelable("data")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calendar_child_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData and initControl both read itemObj and look up views, so they can only run once
        // onCreate has set the item and the view is inflated.
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
        AppUtil.setRound(requireContext(), requireView().findViewById(R.id.layoutDayCenter))
    }

    private fun initData() {
        // The day and the month-year label are shown straight away, before the lunar values finish
        // computing in the background.
        requireView().findViewById<TextView>(R.id.textDate).text = "${itemObj.date}"
        val strMonthYear = "TH.${itemObj.month} - ${itemObj.year}"
        requireView().findViewById<TextView>(R.id.textMonthYear).text = strMonthYear

        // Lunar calendar values are computed off the main thread, then shown in setData
        viewLifecycleOwner.lifecycleScope.executeAsyncTask(
            onPreExecute = {
            },
            doInBackground = {
                val lunarDate =
                    CalendarUtil.getLunarFromSolar(itemObj.date, itemObj.month, itemObj.year)
                val dayStr = CalendarUtil.getDayStr(itemObj.dayOfWeek)
                val lunarYearStr = "Năm ${CalendarUtil.getLunarYearCanChi(lunarDate[2])}"
                val lunarDateCanChi =
                    CalendarUtil.getLunarDateCanChi(itemObj.date, itemObj.month, itemObj.year)
                val lunarMonthCanChi =
                    CalendarUtil.getLunarMonthCanChi(lunarDate[1], lunarDate[2])
                val hour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY)
                val lunarHourCanChi =
                    CalendarUtil.getLunarHourCanChi(hour, itemObj.date, itemObj.month, itemObj.year)
                val event = CalendarData.getDateEvent(itemObj.date, itemObj.month, itemObj.year)

                hashMapOf<String, Any>(
                    "lunarDate" to lunarDate,
                    "dayStr" to dayStr,
                    "lunarYearStr" to lunarYearStr,
                    "lunarDateCanChi" to lunarDateCanChi,
                    "lunarMonthCanChi" to lunarMonthCanChi,
                    "lunarHourCanChi" to lunarHourCanChi,
                    "event" to event
                )
            },
            onPostExecute = {
                setData(it)
            },
            onProgressUpdate = { _: Unit ->
            }
        )
    }

    /**
     * Receives the map built in initData's background task, so each key read here must match a key
     * written there. The hour entry comes from the device's current hour, not from the displayed
     * date.
     */
    private fun setData(objMain: HashMap<String, Any>) {
        requireView().findViewById<TextView>(R.id.textDay).text = "${objMain["dayStr"]}"
        // Throws ClassCastException if CalendarUtil.getLunarFromSolar returns anything other than
        // an IntArray. Index 1 is shown as the lunar month and index 2 is the value initData
        // passes as the year argument.
        val lunarDate = objMain["lunarDate"] as IntArray
        requireView().findViewById<TextView>(R.id.textLunarDate).text = "${lunarDate[0]}"
        requireView().findViewById<TextView>(R.id.textLunarMonth).text = "${lunarDate[1]}"
        requireView().findViewById<TextView>(R.id.textYearStr).text =
            "${objMain["lunarYearStr"]}"
        requireView().findViewById<TextView>(R.id.textLunarDateStr).text =
            "${objMain["lunarDateCanChi"]}"
        requireView().findViewById<TextView>(R.id.textLunarMonthStr).text =
            "${objMain["lunarMonthCanChi"]}"
        requireView().findViewById<TextView>(R.id.textLunarHourStr).text =
            "${objMain["lunarHourCanChi"]}"
        // String templating turns the stored event into text, and an empty result falls through to
        // the idiom.
        val event = "${objMain["event"]}"
        // An event takes precedence over the idiom. In this branch textAuthor is not written, so
        // it keeps whatever the layout gives it.
        if (event.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.textIdiom).text = event
        } else {

            val objIdiom: ItemIdiom? = itemObj.idiom
            if (objIdiom != null) {
                // A null content clears the text rather than showing "null".
                requireView().findViewById<TextView>(R.id.textIdiom).text = objIdiom.content ?: ""
                // The author line is set only when an author exists. For example, author "X"
                // becomes "- X -".
                if(!objIdiom.author.isNullOrEmpty()) {
                    val strContent =
                        "- ${objIdiom.author} -"
                    requireView().findViewById<TextView>(R.id.textAuthor).text = strContent
                }
            }
        }
    }

    private fun initControl() {
        // The whole root layout acts as the tap target and opens the detail sheet for this same
        // date.
        requireView().findViewById<RelativeLayout>(R.id.layoutRoot).setOnClickListener {
            showBottomSheetDialog(
                CalendarDateDetailFragment.newInstance(
                    intArrayOf(
                        itemObj.date,
                        itemObj.month,
                        itemObj.year
                    )
                )
            )
        }
    }

    companion object {
        fun newInstance(itemObj: ItemDate): CalendarChildDateFragment {
            val fragment = CalendarChildDateFragment()
            val args = Bundle()
            // The "data" key must match the key onCreate reads back.
            args.putParcelable("data", itemObj)
            fragment.arguments = args
            return fragment
        }
    }


}
