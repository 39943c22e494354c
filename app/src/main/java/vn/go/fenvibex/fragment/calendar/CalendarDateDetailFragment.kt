/*
 * Shows a bottom sheet with details for one solar date: its lunar equivalent, the can-chi strings
 * for the current hour, the day and the month, any event text, a zodiac-day badge and a two-column
 * grid of hours. The date travels from newInstance through the fragment arguments into solarArr in
 * onCreate. onViewCreated then styles the sheet and starts initData, whose work step packs every
 * derived value into a string-keyed map. The result step passes that map to setData, which fills
 * the views and then builds the hour grid. Every view lookup goes through view?., so UI writes are
 * skipped once the view is gone.
 */
package vn.go.fenvibex.fragment.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CalendarZodiacHourAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.AppUtil.executeAsyncTask
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.util.CalendarUtil
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Bottom sheet that takes its date only from the "data" argument, so it should be created through
 * newInstance.
 */
class CalendarDateDetailFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * solarArr is read as day, month (1-based) and year, in that order; for example 15 August
         * 2024 is passed as [15, 8, 2024].
         */
        fun newInstance(solarArr: IntArray) = CalendarDateDetailFragment().apply {
            arguments = Bundle().apply {
                putIntArray("data", solarArr)
            }
        }
    }

    /**
     * Set in onCreate; if the fragment has no arguments it stays uninitialized, and the first read
     * in initData throws.
     */
    lateinit var solarArr: IntArray
    private var myHttpRequest: MyHttpRequest? = null

    private var isLoading = false

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist but hold no int array under "data".
            solarArr = it.getIntArray("data")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar_date_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the dialog is shown. It opens the sheet fully and sets skipCollapsed, so
        // a drag down dismisses it instead of stopping at a collapsed height.
        dialog?.setOnShowListener { dialog ->
            dialog as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                bottomSheetBehavior = BottomSheetBehavior.from(it)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheetBehavior?.skipCollapsed = true
                bottomSheetBehavior?.isDraggable = true
            }
        }

        // Insets the sheet on both sides only when its parent sits in a CoordinatorLayout; other
        // layout params are left unchanged.
        resources.getDimensionPixelSize(R.dimen.dimen_7).also {
            (view.parent as View).layoutParams.also { lp ->
                if (lp is CoordinatorLayout.LayoutParams) {
                    lp.marginStart = it
                    lp.marginEnd = it
                }
            }
        }

        AppUtil.setRound(requireContext(), view.parent as View)

        initData()

        initControl()
    }

    private fun initData() {
        // The four lambdas are, in order: an empty first step, the step that computes the map, a
        // step that gets that map and updates the UI, and an empty handler that takes Unit.
        lifecycleScope.executeAsyncTask(
            {
            },
            {
                val calendar : Calendar = Calendar.getInstance(Locale.getDefault())
                // The hour comes from the device clock, not from the chosen date, so the hour
                // can-chi always reflects the time the sheet is opened.
                val hourOfDay : Int = calendar.get(Calendar.HOUR_OF_DAY)

                val lunarHourCanChi : String = CalendarUtil.getLunarHourCanChi(hourOfDay, solarArr[0], solarArr[1], solarArr[2])

                // The calendar is reused for the chosen date. Its time of day stays as it is, and
                // only the day of week is read from it.
                calendar.set(Calendar.DAY_OF_MONTH, solarArr[0])
                // Calendar months are zero-based, so month 8 becomes 7.
                calendar.set(Calendar.MONTH, solarArr[1] - 1)
                calendar.set(Calendar.YEAR, solarArr[2])
                val day : Int = calendar.get(Calendar.DAY_OF_WEEK)
                // The result is read later as lunar day, month and year at indices 0, 1 and 2.
                val lunarDate : IntArray = CalendarUtil.getLunarFromSolar(solarArr[0], solarArr[1], solarArr[2])
                val dayStr : String = CalendarUtil.getDayStr(day)
                val lunarYearStr : String = "Năm " + CalendarUtil.getLunarYearCanChi(lunarDate[2])
                val lunarDateCanChi : String = CalendarUtil.getLunarDateCanChi(solarArr[0], solarArr[1], solarArr[2])
                val lunarMonthCanChi : String = CalendarUtil.getLunarMonthCanChi(lunarDate[1], lunarDate[2])

                val event : String = CalendarData.getDateEvent(solarArr[0], solarArr[1], solarArr[2])

                val data: HashMap<String, Any> = hashMapOf(
                    "lunarDate" to lunarDate,
                    "dayStr" to dayStr,
                    "lunarYearStr" to lunarYearStr,
                    "lunarDateCanChi" to lunarDateCanChi,
                    "lunarMonthCanChi" to lunarMonthCanChi,
                    "lunarHourCanChi" to lunarHourCanChi,
                    "event" to event
                )

                // Values of mixed types share one map; setData casts them back by key, so keys and
                // types must match on both sides.
                return@executeAsyncTask data
            },
            {
                setData(it)
                // The loading indicator is hidden only after setData has filled the views.
                view?.findViewById<LoadingIndicatorView?>(R.id.progressBar)?.visibility = View.GONE
            },
            { _: Unit ->
            })
    }

    private fun setData(data: HashMap<String, Any>) {
        // An empty event string hides the whole event row; otherwise the row shows the text.
        if (data["event"].toString().isEmpty()) {
            view?.findViewById<LinearLayout>(R.id.layoutEvent)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.textEvent)?.text = data["event"].toString()
            view?.findViewById<LinearLayout>(R.id.layoutEvent)?.visibility = View.VISIBLE
        }

        val dayStr : String = data["dayStr"].toString()
        val lunarDate : IntArray = data["lunarDate"] as IntArray
        val solarStr : String = String.format(Locale.getDefault(), getString(R.string.date_format_solar_short),
            dayStr, solarArr[0], solarArr[1], solarArr[2]
        )
        view?.findViewById<TextView>(R.id.textTitle)?.text = solarStr

        val lunarYearStr : String = CalendarUtil.getLunarYearCanChi(lunarDate[2])
        // The year label is computed again here from lunarDate[2] and passed to the lunar format
        // string together with the lunar day and month.
        val lunarStr : String = String.format(Locale.getDefault(), getString(R.string.date_format_lunar), lunarDate[0], lunarDate[1], lunarYearStr)
        view?.findViewById<TextView>(R.id.textLunar)?.text = lunarStr

        // Receives the lunar month together with the solar date. The result picks one of three
        // badge states below.
        val zodiacDate = CalendarUtil.getZodiacDate(lunarDate[1], solarArr[0], solarArr[1], solarArr[2])

        // TYPE_NONE and any value not matched below both hide the badge.
        if (zodiacDate == CalendarUtil.TYPE_NONE) {
            view?.findViewById<TextView>(R.id.textZodiac)?.visibility = View.GONE
        } else if (zodiacDate == CalendarUtil.TYPE_ZODIAC) {
            view?.findViewById<TextView>(R.id.textZodiac)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.textZodiac)?.text = getString(R.string.zodiac_date)
            view?.findViewById<TextView>(R.id.textZodiac)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.date_circle_zodiac, 0);
        } else if(zodiacDate == CalendarUtil.TYPE_BLACK_ZODIAC) {
            view?.findViewById<TextView>(R.id.textZodiac)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.textZodiac)?.text = getString(R.string.black_zodiac_date)
            view?.findViewById<TextView>(R.id.textZodiac)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.date_circle_black_zodiac, 0);
        } else {
            view?.findViewById<TextView>(R.id.textZodiac)?.visibility = View.GONE
        }

        // Each line puts a Vietnamese label before the can-chi string taken from the map.
        view?.findViewById<TextView>(R.id.textLunarHourStr)?.text = "Giờ: ${data["lunarHourCanChi"]}"
        view?.findViewById<TextView>(R.id.textLunarDateStr)?.text = "Ngày: ${data["lunarDateCanChi"]}"
        view?.findViewById<TextView>(R.id.textLunarMonthStr)?.text = "Tháng: ${data["lunarMonthCanChi"]}"

        initZodiacHour()
    }

    private fun initZodiacHour() {
        // Builds the grid data from the chosen date only; the current hour plays no part here.
        val zodiacHour = CalendarUtil.getZodiacHour(solarArr[0], solarArr[1], solarArr[2])
        // The same span count feeds both the layout manager and the spacing decoration, so gaps
        // line up with the two columns.
        val spanCount = 2
        val spacing = resources.getDimensionPixelSize(R.dimen.dimen_5)
        val layoutManager: RecyclerView.LayoutManager = StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL)
        view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.isNestedScrollingEnabled = true
        view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.setHasFixedSize(true)
        view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.itemAnimator = DefaultItemAnimator()
        val adapter = CalendarZodiacHourAdapter(requireContext(), zodiacHour)
        // Adds the spacing only when the list has none yet, so calling this again does not stack
        // gaps. If the view is null, null is not equal to 0 and nothing is added.
        if (view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.itemDecorationCount == 0) {
            view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.addItemDecoration(
                SpacesItemDecoration(
                    spacing,
                    spanCount
                )
            )
        }
        view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.layoutManager = layoutManager
        // A new adapter is set on every call, replacing any earlier hour list.
        view?.findViewById<RecyclerView>(R.id.recyclerViewZodiacHour)?.adapter = adapter
    }

    private fun initControl() {
        // The back button closes the sheet through dismiss.
        view?.findViewById<ImageView>(R.id.buttonBack)?.setOnClickListener {
            dismiss()
        }
    }
}
