/*
 * Shows province entries in a RecyclerView, with one header row kept at index 0 that also serves
 * as the sticky header for StickHeaderItemDecoration. The init block builds the adapter's own
 * itemList: first the header placeholder, then the entries passed in. Each item's viewType decides
 * the layout and holder, with 1 selecting the header. A click on a data row passes the item and
 * its adapter position to onItemClickListener when that is non-null.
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
import vn.go.fenvibex.util.StickHeaderItemDecoration

/**
 * itemProvinceList may be null or empty, and then the list holds only the header row.
 */
class CovidProvinceAdapterBackup(private val context: Context, private val itemProvinceList: ArrayList<ItemCovidProvince>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * The count includes the header row, so it is one more than the number of entries passed in.
     */
    override fun getItemCount() = itemList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 is the header type, the same value that isHeader checks.
        val holder = if (viewType == 1) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_covid_province_header, viewGroup, false)
            HeaderViewHolder(itemView = view)
        } else {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_covid_province, viewGroup, false)
            ViewHolder(itemView = view)
        }
        return holder
    }

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * This is a separate ArrayList, so later changes to itemProvinceList do not reach the adapter.
     */
    private val itemList = ArrayList<ItemCovidProvince>()

    init {
        itemList.clear()
        // The header row always comes first
        itemList.add(ItemCovidProvince(1, ""))
        if (!itemProvinceList.isNullOrEmpty()) {
            itemList.addAll(itemProvinceList)
        }
    }

    /**
     * The type is read from the model itself, so only items whose viewType differs from 1 get the
     * row layout.
     */
    override fun getItemViewType(position: Int) = itemList[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindData(position)
        } else if (holder is ViewHolder) {
            holder.bindData(position)
        }
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return itemList[itemPosition].viewType == 1
    }

    /**
     * Steps back from itemPosition until an item is a header; since index 0 is always the header,
     * itemPosition 5 checks 5, 4, 3, 2, 1 and 0, then returns 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var position = itemPosition
        while (!isHeader(position)) {
            --position
            if (itemPosition < 0) {
                position = 0
                break
            }
        }
        return position
    }

    override fun bindHeaderData(header: View, headerPosition: Int) {

    }

    /**
     * Every header position uses the same layout.
     */
    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.item_covid_province_header
    }


    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) {

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textOrder: TextView = itemView.findViewById(R.id.textOrder)
        private val textName: TextView = itemView.findViewById(R.id.textName)
        private val textYesterday: TextView = itemView.findViewById(R.id.textYesterday)
        private val textTotal: TextView = itemView.findViewById(R.id.textTotal)
        private val textDie: TextView = itemView.findViewById(R.id.textDie)
        private val textYesterdayDie: TextView = itemView.findViewById(R.id.textYesterdayDie)

        init {
            itemView.setOnClickListener {
                // NO_POSITION is returned while the holder is being removed or laid out, and
                // indexing itemList with it would throw.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The position counts the header row, so the first province is reported as
                // position 1.
                onItemClickListener?.onClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
            }
        }

        fun bindData(position: Int) {
            itemList[position].run {
                // order is converted with toString, while the other fields are assigned as they
                // are.
                textOrder.text = order.toString()
                textName.text = name
                textYesterday.text = yesterdayNumber
                textTotal.text = totalNumber
                textDie.text = dieNumber
                textYesterdayDie.text = yesterdayDieNumber
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemCovidProvince, position: Int)
    }
}
