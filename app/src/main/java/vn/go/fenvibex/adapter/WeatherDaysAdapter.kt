/*
 * Shows one row per ItemWeatherDays with the weekday and date on two lines, a description, the
 * temperature as max/min and an icon loaded through AppUtil. Every row is inflated from one layout
 * and filled by index in bindData. A row click reports the item and its adapter position to
 * onItemClickListener when one is set.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.model.ItemWeatherDays

/**
 * itemList is read by index on bind and on click, so changes to it must be reported to the
 * adapter.
 */
class WeatherDaysAdapter(val context: Context, val itemList: ArrayList<ItemWeatherDays>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            val itemObj = itemList[position]
            // The comma and line break put the day on the first line and the date on the second.
            val date = "${itemObj.day},\n${itemObj.date}"
            itemView.findViewById<TextView>(R.id.textDate).setText(date)
            itemView.findViewById<TextView>(R.id.textDescription).setText(itemObj.description)
            // Max comes before min, so a max of 31 and a min of 25 show as "31/25".
            itemView.findViewById<TextView>(R.id.textTemperatureMinMax).setText("${itemObj.max}/${itemObj.min}")

            AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), itemObj.icon)
        }

        init {
            itemView.setOnClickListener {
                // Clicks on a row being removed or rebound have no valid position and are dropped
                // rather than indexing itemList with NO_POSITION.
                if (this.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[this.absoluteAdapterPosition], this.absoluteAdapterPosition)
            }
        }
    }

    /**
     * Only acts when the parent supplied StaggeredGridLayoutManager params; the only caller passes
     * false.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_weather_days_view, parent, false)
        setFullSpan(itemView, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindData(position)
        }
    }

    private fun initViewSize() {
    }

    /**
     * Stays null until the host assigns it, and clicks then do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(itemObj: ItemWeatherDays, position: Int)
    }
}
