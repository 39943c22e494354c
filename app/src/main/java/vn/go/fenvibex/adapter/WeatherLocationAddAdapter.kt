/*
 * Lists location entries as rows that show only each location's name. One layout is inflated per
 * row, and ViewHolder.bindData fills it from itemList at the bound position. A tap on a row passes
 * the matching ItemWeatherLocation and its adapter position to onItemClickListener.
 */
package vn.go.fenvibex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemWeatherLocation

class WeatherLocationAddAdapter (
    val context: Context,
    val itemList: ArrayList<ItemWeatherLocation>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null, taps on rows are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(itemObj: ItemWeatherLocation, position: Int)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_weather_location_add, parent, false)
        setFullSpan(view,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindData(position)
        }

    }

    private fun initViewSize() {

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // Taps that arrive while the row has no adapter position, such as during removal,
                // are dropped so that itemList is never indexed at -1.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
            }
        }
        @SuppressLint("SetTextI18n")
        fun bindData(position: Int) {
            val item = itemList[position]

            // Only the name is bound, so other ItemWeatherLocation fields do not affect how the
            // row is displayed.
            itemView.findViewById<TextView>(R.id.textName).text = item.name

        }
    }

}
