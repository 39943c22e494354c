/*
 * Supplies the pages of a calendar pager, each page built from one ItemDate, either as a
 * single-day view or as a month grid. Which of the two is used is chosen by the constructor's type
 * string, not by the view type. Day pages show the solar date, the lunar date, CalendarUtil's
 * can-chi strings and an event or idiom. Month pages reuse or build 42 day cells and hand them to
 * a nested CalendarMonthAdapter. The shared today field is written during each month bind before
 * the nested adapter is made, and clicks from both page kinds reach the same onItemClickListener.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import java.util.Calendar
import java.util.Locale

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.calendar.CalendarData
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.util.CalendarUtil

/**
 * A type equal to "date" selects day pages, and any other value selects month pages. Both holders
 * index itemList directly, so it must not shrink without notifying the adapter.
 */
class ViewStatePagerAdapterCalendarChild(
    val context: Context,
    val itemList: ArrayList<ItemDate>,
    val type: String
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the host. Day pages pass their own item and page position, while month pages pass the
     * clicked cell's ItemDate with the month page's position.
     */
    var onItemClickListener: OnItemClickListener? = null
    var bgHoursTransparent = false
    /**
     * Holds the device's current day, month (1-based) and year. It is null until the first month
     * page binds, and each month bind overwrites it.
     */
    var today :IntArray? = null

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            Loggers.e("DateViewHolder","bindData $position")
            val itemObj = itemList[position]
            itemView.findViewById<TextView>(R.id.textDate).text = "${itemObj.date}"
            itemView.findViewById<TextView>(R.id.textMonthYear).text = "TH.${itemObj.month} - ${itemObj.year}"
            // image!! throws a NullPointerException when the item has no image.
            AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageBackground), itemObj.image!!)

            // The indexes are used below as lunar day [0], lunar month [1] and lunar year [2].
            val lunar = CalendarUtil.getLunarFromSolar(itemObj.date, itemObj.month, itemObj.year)

            val day = CalendarUtil.getDayStr(itemObj.dayOfWeek)
            val year = "Năm ${CalendarUtil.getLunarYearCanChi(lunar[2])}"
            val dateCanChi = CalendarUtil.getLunarDateCanChi(itemObj.date, itemObj.month, itemObj.year)
            val monthCanChi = CalendarUtil.getLunarMonthCanChi(lunar[1], lunar[2])
            // This uses the device's current hour, not a time stored in the item, so every day
            // page shows the branch for the same hour.
            val hourCanChi = CalendarUtil.getLunarHourCanChi(Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY), itemObj.date, itemObj.month, itemObj.year)

            val event = CalendarData.getDateEvent(itemObj.date, itemObj.month, itemObj.year)

            itemView.findViewById<TextView>(R.id.textDay).text = day
            itemView.findViewById<TextView>(R.id.textLunarDate).text = "${lunar[0]}"
            itemView.findViewById<TextView>(R.id.textLunarMonth).text = "${lunar[1]}"
            itemView.findViewById<TextView>(R.id.textYearStr).text = year
            itemView.findViewById<TextView>(R.id.textLunarDateStr).text = dateCanChi
            itemView.findViewById<TextView>(R.id.textLunarMonthStr).text = monthCanChi
            itemView.findViewById<TextView>(R.id.textLunarHourStr).text = hourCanChi

            // Both texts are cleared first because holders are reused; without this a day with no
            // event and no idiom would keep the previous page's text.
            itemView.findViewById<TextView>(R.id.textIdiom).text = ""
            itemView.findViewById<TextView>(R.id.textAuthor).text = ""
            // An event for the date takes the idiom slot and leaves the author line empty.
            if (event.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.textIdiom).text = event
            } else {
                if (itemObj.idiom != null) {
                    itemView.findViewById<TextView>(R.id.textIdiom).text = itemObj.idiom!!.content ?: ""
                    if (!itemObj.idiom!!.author.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.textAuthor).text = "- ${itemObj.idiom!!.author} -"
                    }
                }
            }
        }
        init {
            itemView.setOnClickListener {
                val pos = this.absoluteAdapterPosition
                // absoluteAdapterPosition is NO_POSITION while the holder is being removed or the
                // data is changing, and indexing itemList with it would throw.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[pos], pos)
            }

            // Rounding is applied once when the holder is created, since the same layout is reused
            // on every later bind.
            AppUtil.setRound(context, itemView.findViewById<LinearLayout>(R.id.layoutDayCenter))
        }
    }

    inner class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) {
            Loggers.e("MonthViewHolderA","bindData $position")
            val itemObj = itemList[position]
            val dateDayCount = CalendarUtil.getMaxDateInMonth(itemObj.month, itemObj.year)

            itemView.findViewById<TextView>(R.id.textMonthYear).text = "Tháng ${itemObj.month} - ${itemObj.year}"

            val today = Calendar.getInstance(Locale.getDefault())
            // Refreshed on each month bind so the grid marks the current date; initAdapter reads
            // this field right after, so this write must come first.
            this@ViewStatePagerAdapterCalendarChild.today = intArrayOf(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR))

            // A month is reused from the cache when an entry has the same month and year. Its
            // dateOfMonthList!! throws if that entry has no list.
            val cacheList = CalendarData.itemDateCacheList
            val cacheItem: ItemDate? = cacheList.find { item ->
                return@find itemObj.month == item.month && itemObj.year == item.year
            }
            if (cacheItem == null) {
                initDateOfMonthData(position)
            } else {
                val dateOfMonthList: ArrayList<ItemDate> = cacheItem.dateOfMonthList!!
                initAdapter(dateOfMonthList)
            }

        }

        private fun initDateOfMonthData(position: Int) {
            Loggers.e("MonthViewHolderB","bindData $position")
            val itemObj = itemList[position]

            val dateOfMonthList: ArrayList<ItemDate> = arrayListOf()
            val dateDayCount = CalendarUtil.getMaxDateInMonth(itemObj.month, itemObj.year)

            itemView.findViewById<TextView>(R.id.textMonthYear).text = "Tháng ${itemObj.month} - ${itemObj.year}"

            val today = Calendar.getInstance(Locale.getDefault())
            this@ViewStatePagerAdapterCalendarChild.today = intArrayOf(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR))

            // Starts from the 1st of the target month; the time of day is carried over from now.
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.set(Calendar.DATE, 1)
            calendar.set(Calendar.MONTH, itemObj.month - 1)
            calendar.set(Calendar.YEAR, itemObj.year)
            // Number of leading cells before the 1st in a Monday-first 6x7 grid
            var dayOfFirst = calendar.get(Calendar.DAY_OF_WEEK)
            // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Monday maps to 0, Saturday to 5 and
            // Sunday to 6. For example, a month starting on Wednesday (4) gets 2 leading cells.
            if (dayOfFirst == 1) dayOfFirst = 6 else dayOfFirst -= 2

            // The 42 cells form 6 rows of 7, enough for a 31-day month that starts on Sunday (6 +
            // 31 = 37). Each cell offsets a copy of the 1st by i - dayOfFirst days, so early cells
            // fall into the previous month and late ones roll into the next.
            for (i in 0..41) {
                val dayCalendar = Calendar.getInstance(Locale.getDefault())
                dayCalendar.timeInMillis = calendar.timeInMillis
                if (i < dayOfFirst) {
                    dayCalendar.add(Calendar.DATE, -(dayOfFirst-i))
                } else {
                    dayCalendar.add(Calendar.DATE, i-dayOfFirst)
                }
                val day = dayCalendar.get(Calendar.DATE)
                val month = dayCalendar.get(Calendar.MONTH) + 1
                val year = dayCalendar.get(Calendar.YEAR)
                val dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK)

                val lunar = CalendarUtil.getLunarFromSolar(day, month, year)
                // This gives dayOfFirst again, except that Sunday yields -1 and is corrected by
                // adding 7. For a 30-day month starting Wednesday, cells 0-1 and 32-41 are marked
                // otherMonth and cells 2-31 belong to the month.
                val positionPre = calendar.get(Calendar.DAY_OF_WEEK) - 2
                val isOtherMonth = if (positionPre < 0) {
                    i<positionPre + 7 || i>= dateDayCount + (positionPre + 7)
                } else {
                    i< positionPre || i>= dateDayCount + positionPre
                }
                val zodiac = CalendarUtil.getZodiacDate(lunar[1], day, month, year)
                val event: String = CalendarData.getDateEvent(day, month, year)

                val itemDate = ItemDate(day, month, year, dayOfWeek, lunarDate = lunar[0], lunarMonth = lunar[1], lunarYear = lunar[2],  otherMonth = isOtherMonth, zodiacType = zodiac, event = event)
                dateOfMonthList.add(itemDate)
            }
            initAdapter(dateOfMonthList)
        }

        /**
         * Creates a fresh 7-column vertical grid and CalendarMonthAdapter on every bind, so the
         * list passed here replaces whatever the recycled holder showed.
         */
        fun initAdapter(itemList: ArrayList<ItemDate>) {
            val staggeredGridLayoutManager = StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL)
            itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
            itemView.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

            val onClickAdapter = CalendarMonthAdapter(context, itemList)
            onClickAdapter.today = today
            itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = staggeredGridLayoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = onClickAdapter

            itemView.findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()

            onClickAdapter.onItemClickListener = object : CalendarMonthAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemDate, position: Int) {
                    // Cell clicks are forwarded with this month page's position, not with the
                    // cell's index inside the grid.
                    onItemClickListener?.onClick(itemObj, this@MonthViewHolder.absoluteAdapterPosition)
                }
            }
        }
    }

    /**
     * Only changes the span when the inflated view received StaggeredGridLayoutManager params from
     * its parent; otherwise it does nothing. Both callers pass false, so each page takes a single
     * span.
     */
    private fun setFullSpan(view: View, b: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = b
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * viewType is ignored: every holder this adapter creates is of the kind picked by type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        lateinit var viewHolder: RecyclerView.ViewHolder
        if (type == "date") {
            val itemView = LayoutInflater.from(context).inflate(R.layout.fragment_calendar_child_date, parent, false)
            setFullSpan(itemView, false)
            viewHolder = DateViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_child_month, parent, false)
            setFullSpan(itemView, false)
            viewHolder = MonthViewHolder(itemView)
        }
        return viewHolder
    }

    /**
     * Holders of any other class are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DateViewHolder) {
            holder.bindData(position)
        } else if (holder is MonthViewHolder) {
            holder.bindData(position)
        }
    }

    private fun initViewSize() {
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemDate, position: Int)
    }

}
