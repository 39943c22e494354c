/*
 * Displays a list of hourly weather entries as RecyclerView rows, each showing the hour, rain,
 * temperature and an icon loaded through AppUtil.loadImage. onCreateViewHolder inflates one row
 * layout, and ViewHolder.bindData reads itemList at the bound position to fill it. A tap on a row
 * reports that row's item and position to onItemClickListener. bgHoursTransparent is read once,
 * when each holder is created, so it has to be set before the RecyclerView starts creating
 * holders.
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

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.model.ItemWeatherHours

class WeatherHoursAdapter (
    val context: Context,
    val itemList: ArrayList<ItemWeatherHours>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the ViewHolder init block reads this flag, so changing it after holders exist leaves
     * those rows unchanged.
     */
    var bgHoursTransparent = false

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(itemObj: ItemWeatherHours, position: Int)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The cast is applied only when the parent RecyclerView produced StaggeredGridLayoutManager
     * params; with any other layout manager the call does nothing.
     */
    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_weather_hours_view, parent, false)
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
                // The position is NO_POSITION while a row is being removed or is not yet laid out,
                // and using it would index itemList at -1, so such taps are dropped.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
            }

            if (bgHoursTransparent) {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).setBackgroundResource(R.color.transparent)
                itemView.findViewById<LinearLayout>(R.id.layoutIcon).setBackgroundResource(R.color.transparent)
                // This replaces any padding the layout declared with 0 on the left, top and bottom
                // and 2 pixels on the right.
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).setPadding(0, 0, 2, 0)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bindData(position: Int) {
            val hours = itemList[position]

            itemView.findViewById<TextView>(R.id.textHour).text = hours.hour
            itemView.findViewById<TextView>(R.id.textRain).text = hours.rain
            itemView.findViewById<TextView>(R.id.textTemperature).text = hours.temperature
            AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), hours.icon)
        }
    }



}
