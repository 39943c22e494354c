/*
 * Builds the weather screen as a vertical list of up to three sections: general conditions, hourly
 * forecast and daily forecast. The init block wraps each section that has data in its own
 * ItemWeather row and tags it with a viewType of 1, 2 or 3. getItemViewType and onCreateViewHolder
 * use that tag to choose one of three holders. The hourly and daily holders each host a nested
 * RecyclerView, fed by WeatherHoursAdapter or WeatherDaysAdapter, that is rebuilt on every bind.
 * All holders read itemList by position, so the rows are fixed once the constructor finishes.
 */
package vn.go.fenvibex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.model.ItemWeather
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class WeatherInfoAdapter (
    val context: Context,
    val itemWeather: ItemWeather
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each wrapper row carries only its own section's data plus its viewType, and every holder
     * indexes into this list rather than into itemWeather.
     */
    private var itemList: ArrayList<ItemWeather>
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(itemObj: ItemWeather, position: Int)
    }

    /**
     * Sections keep the order general, hours, days, and a section with no data is skipped. For
     * example, with generalInfo set, an empty hourList and a non-empty dayList, itemList becomes
     * [type 1, type 3], getItemCount returns 2 and position 1 binds the day list.
     */
    init {
        itemList = ArrayList()
        itemList.clear()

        // Weather General Info
        if (itemWeather.generalInfo != null) {
            itemList.add(ItemWeather(1, itemWeather.generalInfo))
        }

        // Weather Hour List
        if (!itemWeather.hourList.isNullOrEmpty()) {
            itemList.add(ItemWeather(2, null, itemWeather.hourList))
        }

        // Weather Day List
        if (!itemWeather.dayList.isNullOrEmpty()) {
            itemList.add(ItemWeather(3, null, null, itemWeather.dayList))
        }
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

    /**
     * The returned value is the tag set in init, so position and view type stay linked through
     * itemList.
     */
    override fun getItemViewType(position: Int): Int {
        // Type: 1:general / 2:hours / 3:days
        return itemList[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        // The hourly and daily sections inflate the same item_weather_hours layout and differ only
        // in the holder that binds it. Any unexpected type falls back to the general layout and
        // holder.
        return when (viewType) {
            // Weather General Layout
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_weather_general, parent, false)
                setFullSpan(view,false)
                GeneralViewHolder(view)
            }

            // Weather Hour List
            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_weather_hours, parent, false)
                setFullSpan(view,false)
                HoursViewHolder(view)
            }

            // Weather Day List
            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_weather_hours, parent, false)
                setFullSpan(view,false)
                DaysViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_weather_general, parent, false)
                setFullSpan(view,false)
                GeneralViewHolder(view)
            }
        }
    }

    /**
     * Dispatch is by holder class, and the when covers every holder class that onCreateViewHolder
     * can return.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is GeneralViewHolder -> {
                holder.bindData(position)
            }

            is HoursViewHolder -> {
                holder.bindData(position)
            }

            is DaysViewHolder -> {
                holder.bindData(position)
            }
        }
    }

    private fun initViewSize() {

    }

    inner class GeneralViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(position: Int) {
            val item = itemList[position].generalInfo

            if (item != null) {

                // Visibility is set in both branches because holders are recycled, and a root
                // hidden by an earlier bind would otherwise stay hidden.
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).isVisible = true

                itemView.findViewById<TextView>(R.id.textDescription).text = item.description
                itemView.findViewById<TextView>(R.id.textTemperature).text = item.temperature
                // The maximum is shown first, so max "32" and min "25" display as "32/25".
                itemView.findViewById<TextView>(R.id.textTemperatureMinMax).text = "${item.max}/${item.min}"
                itemView.findViewById<TextView>(R.id.textAirQuality).text = item.airQuality
                itemView.findViewById<TextView>(R.id.textAirQualityDescription).text = "(${item.airQualityDescription})"
                itemView.findViewById<TextView>(R.id.textHumidity).text = item.humidity
                itemView.findViewById<TextView>(R.id.textUV).text = item.uv
                itemView.findViewById<TextView>(R.id.textUVDescription).text = "(${item.uvDescription})"
                itemView.findViewById<TextView>(R.id.textWind).text = item.wind
                AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), item.icon)
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).isVisible = false
            }

        }
    }

    inner class HoursViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(position: Int) {
            val item = itemList[position].hourList

            if (!item.isNullOrEmpty()) {

                itemView.findViewById<LinearLayout>(R.id.layoutRoot).isVisible = true

                // Box title
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = "THEO GIỜ"

                // Recyclerview
                val list = item
                val spanCount = 1
                // The same space_item dimension, converted to whole pixels, sets the spacing for
                // both the hourly and the daily lists.
                val spacing = context.resources.getDimensionPixelSize(R.dimen.space_item)
                val includeEdge = true
                val itemDecoration = SpacesItemDecoration(
                    spacing, spanCount, includeEdge
                )
                // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls
                // sideways.
                val staggeredGridLayoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = true
                itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
                // A fresh adapter and layout manager are created on every bind, so a recycled
                // holder always shows the current hour list and never one from a previous bind.
                val adapter = WeatherHoursAdapter(context, list)

                // The RecyclerView survives recycling, so adding a decoration on every bind would
                // stack spacing. The check makes the first decoration the only one.
                if (itemView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
                }
                itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = staggeredGridLayoutManager
                itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).isVisible = false
            }


        }
    }

    inner class DaysViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(position: Int) {
            val item = itemList[position].dayList

            if (!item.isNullOrEmpty()) {

                itemView.findViewById<LinearLayout>(R.id.layoutRoot).isVisible = true

                // Box title
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = "THEO NGÀY"

                // Recyclerview
                val list = item
                val spanCount = 1
                val spacing = context.resources.getDimensionPixelSize(R.dimen.space_item)
                val itemDecoration = SpacesItemDecoration(
                    spacing, spanCount
                )
                // A span count of 1 with VERTICAL orientation stacks the days in one column. The
                // decoration is built without the includeEdge argument that the hourly list
                // passes.
                val staggeredGridLayoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = true
                itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
                // The nested list receives the dayList taken from this row's wrapper.
                val adapter = WeatherDaysAdapter(context, list)

                if (itemView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
                }
                itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = staggeredGridLayoutManager
                itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            } else {
                // The section collapses when its list is null or empty, which init already
                // prevents for rows it creates.
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).isVisible = false
            }

        }
    }

}
