/*
 * Shows one solar month as a 7-column grid of 42 day cells, each carrying the solar date, lunar
 * values, a zodiac value and an event from CalendarData. The month and year come from the ItemDate
 * passed to newInstance, which onCreate restores into itemObj before the view exists.
 * onViewCreated starts initMonthData, whose blocks given to executeAsyncTask set the header, fill
 * itemList and today, and then call setData. setData needs that list ready, because it builds the
 * RecyclerView adapter from it. Tapping a cell opens CalendarDateDetailFragment in a bottom sheet.
 */
package vn.go.fenvibex.fragment.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.Calendar
import java.util.Locale
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CalendarMonthAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.AppUtil.executeAsyncTask
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.model.ItemDate
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.util.CalendarUtil

class CalendarChildMonthFragment : BaseFragment() {
    private var itemList = arrayListOf<ItemDate>()
    /**
     * Only the month and year of this object are read; each grid cell gets its own ItemDate in
     * itemList.
     */
    lateinit var itemObj: ItemDate
    private var isLoading = false
    private var adapter: CalendarMonthAdapter? = null
    private var myHttpRequest: MyHttpRequest? = null
    /**
     * Holds the device's current date as day, 1-based month and year, and setData passes it to the
     * adapter.
     */
    private var today: IntArray? = null
    companion object {
        /**
         * Use this factory: onCreate reads the "data" argument and onViewCreated needs itemObj, so
         * a fragment built without it fails on first access.
         */
        fun newInstance(itemObj: ItemDate): CalendarChildMonthFragment {
            val fragment = CalendarChildMonthFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // The !! throws if arguments exist without "data"; with no arguments at all, itemObj
            // stays uninitialized until onViewCreated reads it.
            itemObj = bundle.getParcelable("data")!!
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_calendar_child_month, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Loggers.e("CalendarChildMonthFragment", "${itemObj.month} - ${itemObj.year}")
        initData()
        initControl()
    }
    private fun initData() {
        initMonthData()
    }

    private fun initMonthData() {
        lifecycleScope.executeAsyncTask(
            {
                requireView().findViewById<TextView>(R.id.textMonthYear).text =
                    "Tháng ${itemObj.month} - ${itemObj.year}"
            },
            {
                // The list is a field that can outlive the view, so it is cleared to stop a
                // recreated view from adding a second set of 42 cells.
                itemList.clear()
                val maxDate = CalendarUtil.getMaxDateInMonth(itemObj.month, itemObj.year)
                // current date
                val cal = Calendar.getInstance(Locale.getDefault())
                    val dayCurrent = cal[Calendar.DATE]
                    val monthCurrent = cal[Calendar.MONTH] + 1
                    val yearCurrent = cal[Calendar.YEAR]
                    today = intArrayOf(dayCurrent, monthCurrent, yearCurrent)
                // first day of the displayed month
                cal[Calendar.DATE] = 1
                // Calendar months are 0-based while itemObj.month is 1-based, and DATE is set to 1
                // so the current day, such as the 31st, cannot roll a short month forward.
                cal[Calendar.MONTH] = this.itemObj.month - 1
                cal[Calendar.YEAR] = this.itemObj.year

                // days shown before the 1st, weeks start on Monday
                val dayOfWeek = cal[Calendar.DAY_OF_WEEK]
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this counts the leading days of
                // a Monday-first week: Monday gives 0, Wednesday (4) gives 2 and Sunday gives 6.
                val countBefore: Int = when (dayOfWeek) {
                    Calendar.SUNDAY -> {
                        6
                    }
                    else -> {
                        dayOfWeek - 2
                    }
                }
                // 42 cells make six full weeks, enough for any month plus its leading and trailing
                // days.
                for (i in 0..41) {
                    val calNew = Calendar.getInstance(Locale.getDefault())
                    // Each cell starts from a copy of the 1st, so offsets never pile up across
                    // iterations. For example, with countBefore 2, i=0 goes back 2 days, i=1 back
                    // 1 day and i=2 lands on the 1st.
                    calNew.timeInMillis = cal.timeInMillis
                    if (i < countBefore) {
                        calNew.add(Calendar.DATE, (countBefore - i) * -1)
                    } else {
                        calNew.add(Calendar.DATE, i - countBefore)
                    }
                    val day = calNew[Calendar.DATE]
                    val month = calNew[Calendar.MONTH] + 1
                    val year = calNew[Calendar.YEAR]
                    val dayOfWeekNew = calNew[Calendar.DAY_OF_WEEK]
                    val dateLunar = CalendarUtil.getLunarFromSolar(day, month, year)
                    // With countBefore 2 and maxDate 30, indices 2 to 31 belong to the month, and
                    // indices 0, 1 and 32 onward are flagged as other-month.
                    val isOtherMonth = i < countBefore || i >= (countBefore + maxDate)
                    // The second lunar value is used together with the solar date to get the
                    // zodiac value.
                    val zodiacDate = CalendarUtil.getZodiacDate(
                        dateLunar[1],
                        day,
                        month,
                        year
                    )
                    val dateEvent = CalendarData.getDateEvent(day, month, year)
                    itemList.add(
                        ItemDate(
                            day,
                            month,
                            year,
                            dayOfWeekNew,
                            null,
                            null,
                            dateLunar[0],
                            dateLunar[1],
                            dateLunar[2],
                            isOtherMonth,
                            zodiacDate,
                            dateEvent
                        )
                    )

                }
            },
            {
                setData()
            },
            { _: Unit ->
            })
    }


    private fun setData() {
        // Seven spans give one column per weekday, which lines up with the Monday-first offset
        // from countBefore.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        adapter = CalendarMonthAdapter(
            requireContext(),
            itemList
        )
        // today is set after construction and is not a constructor argument.
        adapter?.today = today
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = staggeredGridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // do animator
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()


        //  item Click
        adapter?.onItemClickListener = object : CalendarMonthAdapter.OnItemClickListener {
            // The position is ignored; only the tapped cell's ItemDate is used.
            override fun onClick(itemObj: ItemDate, position: Int) {
                handleItemClick(itemObj)
            }
        }
    }
    private fun handleItemClick(itemObj: ItemDate) {
        // The detail fragment receives the same day, month, year layout that today uses.
        val data = intArrayOf(itemObj.date, itemObj.month, itemObj.year)
        showBottomSheetDialog(CalendarDateDetailFragment.newInstance(data))
    }
    private fun initControl() {

    }
}
