/*
 * Adapter that shows saved weather locations as cards in a RecyclerView, meant for a staggered
 * grid. Card height comes from the shorter screen side, less two margins, divided by three. It is
 * recomputed in onCreateViewHolder before each ViewHolder is built, because the holder's init
 * block reads it. Each holder sends row taps and delete taps to onItemClickListener with the item
 * and its current adapter position. bindData fills the optional weather fields and shrinks the
 * card when the item has no weather data.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import kotlinx.android.synthetic.main.item_weather_location_follow.view.*

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.galnodex.istudiocafe.util.ScreenSize

class WeatherLocationFollowAdapter(val context: Context, val itemList: ArrayList<ItemWeatherLocation>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    /**
     * One third of the usable width; it stays 0 until the first onCreateViewHolder runs.
     */
    private var imageHeight: Int = 0
    private var imageWidth: Int = 0
    /**
     * Read only in bindData, so a change shows only on rows that are bound again afterwards.
     */
    var isShowButtonDelete = false

    private fun initViewSize() {
        val size = ScreenSize(context)
        // For example, a 1080x1920 screen in either orientation gives 1080; if dimen_7 is 14 px,
        // the width is 1052 and the height is 350.
        imageWidth = when {
            size.width > size.height -> size.height
            else -> size.width
        }
        imageWidth -= context.resources.getDimensionPixelSize(R.dimen.dimen_7) * 2
        imageHeight = imageWidth / 3
    }

    /**
     * Has an effect only under StaggeredGridLayoutManager; other layout params are left as they
     * are.
     */
    private fun setFullSpan(itemView: View, fullSpan: Boolean) {
        val lp = itemView.layoutParams
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = fullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must run before ViewHolder is constructed so that init picks up the current imageHeight.
        initViewSize()
        val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_weather_location_follow, parent, false)
        setFullSpan(itemView, false)
        return ViewHolder(itemView)
    }

    /**
     * Holders of any other type are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                holder.bindData(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val position = absoluteAdapterPosition
                // Taps on a row that has been removed but not yet laid out report NO_POSITION, and
                // they are dropped so itemList is not indexed with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[position], position)
            }
            itemView.buttonDelete.setOnClickListener {
                val position = absoluteAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onDeleteClick(itemList[position], position)
            }
            // Starting height only; bindData sets it again for each item.
            val layoutParams = itemView.layoutRoot.layoutParams
            layoutParams.height = imageHeight
            AppUtil.setRound(context, itemView)
        }

        fun bindData(position: Int) {
            itemView.buttonDelete.visibility = when (isShowButtonDelete) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            val item = itemList[position]
            // Falls back to the key when the name is null or empty.
            itemView.textName.text = when (item.name.isNullOrEmpty()) {
                false -> item.name
                true -> item.key
            }

            // Hidden first because a recycled holder still shows the previous item's fields.
            itemView.imageIcon.visibility = View.GONE
            itemView.textDescription.visibility = View.GONE
            itemView.textTemperature.visibility = View.GONE

            if (!item.description.isNullOrEmpty()) {
                itemView.textDescription.text = item.description
                itemView.textDescription.visibility = View.VISIBLE
            }
            if (!item.temperature.isNullOrEmpty()) {
                itemView.textTemperature.text = item.temperature
                itemView.textTemperature.visibility = View.VISIBLE
            }
            if (!item.icon.isNullOrEmpty()) {
                itemView.imageIcon.visibility = View.VISIBLE
                AppUtil.loadImage(context, itemView.imageIcon, item.icon)
            }
            if (!item.background.isNullOrEmpty()) {
                AppUtil.loadImage(context, itemView.imageBackground, item.background)
            } else {
                // Also replaces the background a recycled holder had loaded for another item.
                itemView.imageBackground.setImageResource(R.drawable.bg_transparent_alpha_round_no_border)
            }

            val layoutParams = itemView.layoutRoot.layoutParams
            // Without any weather info the row shrinks to a compact height
            if (item.description.isNullOrEmpty() && item.temperature.isNullOrEmpty() && item.icon.isNullOrEmpty()) {
                // With a 1052 px width this gives 210 px, compared with 350 px for a full card.
                layoutParams.height = imageWidth / 5
                itemView.layoutInfo.visibility = View.GONE
            } else {
                layoutParams.height = imageHeight
                itemView.layoutInfo.visibility = View.VISIBLE
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemWeatherLocation, position: Int)
        /**
         * Has an empty default body, so implementers need to override only onClick.
         */
        fun onDeleteClick(itemObj: ItemWeatherLocation, position: Int) {}
    }
}
