/*
 * Shows per-province COVID rows under a single header row in a RecyclerView. The constructor
 * changes the caller's list in place: it takes the isToday flag from the first supplied row and
 * then inserts a header item at index 0. Every later position, count and click index therefore
 * includes that header. getItemViewType returns each item's own viewType to choose between the
 * header and row layouts, and the header's labels switch between today and yesterday wording
 * according to the stored flag.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemCovidProvince

class CovidProvinceAdapter(private val context: Context, private val itemList: ArrayList<ItemCovidProvince>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * This stays false when the list is empty or when the first row's isToday is null.
     */
    private var isToday: Boolean = false

    init {
        // An empty list gets no header, so the adapter then shows no rows at all.
        if (itemList.isNotEmpty()){
            // The flag is read before the header is inserted, because after the insert index 0
            // holds the header.
            itemList[0].isToday?.let { today ->
                isToday = today
            }
            // header row (view type 1) at the top
            itemList.add(0, ItemCovidProvince(1, ""))
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * For example, three provinces become four items: position 0 reports 1 and inflates the
     * header, and any viewType other than 1 inflates a province row.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].viewType
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_covid_province_header, viewGroup, false)

            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_covid_province, viewGroup, false)

            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindData(position)
        } else if (holder is ViewHolder) {
            holder.bindData(position)
        }
    }

    /**
     * The header has no click listener, so it never reaches onItemClickListener. The position
     * argument goes unused, since the text depends only on isToday.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textYesterday = itemView.findViewById<TextView>(R.id.textYesterday)
        private val textYesterdayDie = itemView.findViewById<TextView>(R.id.textYesterdayDie)

        fun bindData(position: Int) {
            textYesterday.text = if (isToday) {
                context.getString(R.string.today)
            } else {
                context.getString(R.string.yesterday)
            }

            textYesterdayDie.text = if (isToday) {
                context.getString(R.string.today_die)
            } else {
                context.getString(R.string.yesterday_die)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textOrder = itemView.findViewById<TextView>(R.id.textOrder)
        private val textName = itemView.findViewById<TextView>(R.id.textName)
        private val textYesterday = itemView.findViewById<TextView>(R.id.textYesterday)
        private val textTotal = itemView.findViewById<TextView>(R.id.textTotal)
        private val textDie = itemView.findViewById<TextView>(R.id.textDie)
        private val textYesterdayDie = itemView.findViewById<TextView>(R.id.textYesterdayDie)

        init {
            itemView.setOnClickListener {
                // Taps are ignored while the holder is detached from an item. The index passed on
                // counts the header, so the first province arrives as position 1.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
            }
        }

        fun bindData(position: Int) {
            val item = itemList[position]
            textOrder.text = item.order.toString()
            textName.text = item.name
            textYesterday.text = item.yesterdayNumber
            textTotal.text = item.totalNumber
            textDie.text = item.dieNumber
            textYesterdayDie.text = item.yesterdayDieNumber
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemCovidProvince, position: Int)
    }
}
