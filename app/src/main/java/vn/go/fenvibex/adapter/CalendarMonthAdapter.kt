/*
 * Fills a RecyclerView grid with one cell per ItemDate, showing the solar date, the lunar date, an
 * event marker, a zodiac circle and a selected state for today. onCreateViewHolder inflates a cell
 * and clears its full-span flag. onBindViewHolder passes the position to ViewHolder.bindData,
 * which reads itemList and the shared today field on every bind. Each bind first resets the views
 * it may later show or select, because RecyclerView reuses cells across positions. The listener
 * and today are plain mutable fields, so they can be set after construction and take effect on the
 * next click or rebind.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.ArrayList
import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.util.CalendarUtil

class CalendarMonthAdapter(
        val context: Context,
        val itemList: ArrayList<ItemDate>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; while null, taps on cells do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Today as [date, month, year], compared in order with ItemDate.date, month and year in
     * bindData; it must hold at least three entries, and null means no cell is marked selected.
     */
    var today: IntArray? = null
    var bgHoursTransparent = false // Transparent background Hours

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Sets isFullSpan only when the cell's layout params belong to StaggeredGridLayoutManager;
     * under any other layout manager the call has no effect.
     */
    private fun setFullSpan(view: View, value: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val param = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            param.isFullSpan = value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar_month_date, parent, false)
        // Passing false keeps each date cell inside a single span instead of stretching across the
        // whole row.
        setFullSpan(view, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindData(position)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is installed once per holder and reads the position at click time, so a
            // reused holder reports its current item; NO_POSITION, for example while the item is
            // being removed, skips the callback.
            itemView.setOnClickListener {
                if (onItemClickListener != null && absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener!!.onClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
                }
            }

            AppUtil.setRound(context, itemView.findViewById(R.id.layoutRoot), R.dimen.dimen_10)
        }

        fun bindData(position: Int) {
            val obj = itemList[position]

            // Reset before binding, because a reused cell may still show the zodiac view from the
            // date it held before.
            itemView.findViewById<LinearLayout>(R.id.layoutRoot).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.viewZodiac).visibility = View.GONE

            itemView.findViewById<TextView>(R.id.textDate).text = obj.date.toString()

            val lunarDate = obj.lunarDate
            // The first lunar day also shows the lunar month: lunarDate 1 with lunarMonth 3 gives
            // "1/3", while lunarDate 15 gives just "15".
            if (lunarDate != 1) {
                itemView.findViewById<TextView>(R.id.textLunarDate).text = "${obj.lunarDate}"
            } else {
                itemView.findViewById<TextView>(R.id.textLunarDate).text = "${obj.lunarDate}/${obj.lunarMonth}"
            }


            // Hide Event
            itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.GONE

            // Other Month
            val otherMonth = obj.otherMonth
            // When otherMonth is null neither branch runs, so the text colors and event icon stay
            // as the reused view left them.
            if (otherMonth != null) {
                // Color
                if (otherMonth) {
                    AppUtil.setTextViewColor(itemView.findViewById(R.id.textDate), "#767678")
                    AppUtil.setTextViewColor(itemView.findViewById(R.id.textLunarDate), "#767678")

                    if (obj.event.isNotEmpty()) {
                        itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.imageEvent).setImageResource(R.drawable.ic_date_event_disable)
                    }
                } else {
                    // These are the positions where position % 7 == 6, from 6 up to 41; position
                    // 13 gets "#FD7E9C" and position 12 gets "#FFFFFF".
                    val color = when (position) {
                        6, 13, 20, 27, 34, 41 -> {
                            "#FD7E9C"
                        }
                        else -> {
                            "#FFFFFF"
                        }
                    }

                    AppUtil.setTextViewColor(itemView.findViewById(R.id.textDate), color)
                    AppUtil.setTextViewColor(itemView.findViewById(R.id.textLunarDate), "#A8A8AA")

                    if (obj.event.isNotEmpty()) {
                        itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.imageEvent).setImageResource(R.drawable.ic_date_event)
                    }
                }
            }

            // Zodiac Type
            val zodiacType = obj.zodiacType
            if (zodiacType != null) {
                val typeZodiac = when (zodiacType) {
                    CalendarUtil.TYPE_ZODIAC -> {
                        // This branch needs otherMonth to be non-null whenever zodiacType is set;
                        // a null value here throws a NullPointerException.
                        if (otherMonth!!) {
                            R.drawable.date_circle_zodiac_disable
                        } else {
                            R.drawable.date_circle_zodiac
                        }
                    }
                    CalendarUtil.TYPE_BLACK_ZODIAC -> {
                        if (otherMonth!!) {
                            R.drawable.date_circle_black_zodiac_disable
                        } else {
                            R.drawable.date_circle_black_zodiac
                        }
                    }
                    else -> {
                        -1
                    }
                }

                // -1 marks an unrecognized zodiacType, which leaves viewZodiac hidden by the reset
                // at the top of bindData.
                if (typeZodiac != -1) {
                    itemView.findViewById<View>(R.id.viewZodiac).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.viewZodiac).background = ContextCompat.getDrawable(context, typeZodiac)
                }
            }

            // Today
            itemView.findViewById<LinearLayout>(R.id.layoutRoot).isSelected = false
            if (today != null) {
                // The cell is selected only if it belongs to the current month and all three
                // fields match today; otherMonth!! needs the same non-null value as the zodiac
                // branch.
                if (!otherMonth!! && obj.date == today!![0] && obj.month == today!![1] && obj.year == today!![2]) {
                    itemView.findViewById<LinearLayout>(R.id.layoutRoot).isSelected = true
                }
            }
        }
    }

    private fun initViewSize() {
    }

    /**
     * Receives the tapped ItemDate together with its adapter position.
     */
    interface OnItemClickListener {
        fun onClick(itemObj: ItemDate, position: Int)
    }

}
