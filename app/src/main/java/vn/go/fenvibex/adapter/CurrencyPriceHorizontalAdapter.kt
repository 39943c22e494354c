/*
 * Shows currency prices in a compact row layout with only the icon, code, money and sell values,
 * bound as in the other price adapter. When isLight is true, each holder restyles its row once,
 * when it is created: a transparent background, fixed text colors and a visible divider line. A
 * click passes the item and its adapter position to onItemClickListener when one is set. Under a
 * StaggeredGridLayoutManager rows are not full-span.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.graphics.Color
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
import vn.go.fenvibex.model.ItemCurrencyPrice

/**
 * isLight defaults to false, which keeps the row layout's own styling.
 */
class CurrencyPriceHorizontalAdapter(val context: Context, val itemList: ArrayList<ItemCurrencyPrice>, val isLight: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = itemList.size

    var today: IntArray? = null
    var bgHoursTransparent = false
    var onItemClickListener: OnItemClickListener? = null

    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_currency_price_horizontal, parent, false)
        setFullSpan(view = view, isFullSpan = false)
        return ViewHolder(itemView = view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type is left unbound.
        val item = holder as? ViewHolder ?: return
        item.bindData(position)
    }

    private fun initViewSize() {
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val clickedPosition = absoluteAdapterPosition
                // Stops a click on a detached holder from indexing the list with NO_POSITION.
                if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[clickedPosition], clickedPosition)
            }

            // The styling runs in init, once per holder and not on each bind. isLight cannot
            // change after construction, so recycled holders keep the same look.
            if (isLight) {
                itemView.findViewById<LinearLayout>(R.id.layoutRoot).setBackgroundResource(R.color.transparent)
                // The code and both title labels share one color, and the two value fields share
                // another.
                itemView.findViewById<TextView>(R.id.textCode).setTextColor(Color.parseColor("#474747"))
                itemView.findViewById<TextView>(R.id.textMoneyTitle).setTextColor(Color.parseColor("#474747"))
                itemView.findViewById<TextView>(R.id.textSellTitle).setTextColor(Color.parseColor("#474747"))
                itemView.findViewById<TextView>(R.id.textMoney).setTextColor(Color.parseColor("#000000"))
                itemView.findViewById<TextView>(R.id.textSell).setTextColor(Color.parseColor("#000000"))
                // The divider is made visible only in light mode, and otherwise keeps the
                // visibility set in the layout.
                itemView.findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            }
        }

        fun bindData(position: Int) {
            itemList[position].run {
                // Only code, money and sell are bound here, each shown as empty text when null.
                AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), icon, true)
                itemView.findViewById<TextView>(R.id.textCode).apply {
                    text = code ?: ""
                }
                itemView.findViewById<TextView>(R.id.textMoney).apply {
                    text = money ?: ""
                }
                itemView.findViewById<TextView>(R.id.textSell).apply {
                    text = sell ?: ""
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemCurrencyPrice, position: Int)
    }
}
