/*
 * Shows currency prices as RecyclerView rows, all in one layout. On each bind a holder looks up
 * its icon and text views, loads the icon through AppUtil.loadImage and shows empty text for null
 * fields. A click on a row passes the item and its adapter position to onItemClickListener when
 * one is set. Under a StaggeredGridLayoutManager each row is marked as not full-span.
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
import vn.go.fenvibex.model.ItemCurrencyPrice

/**
 * The list is used directly, not copied, so whoever changes it must notify the adapter.
 */
class CurrencyPriceAdapter(val context: Context, val itemList: ArrayList<ItemCurrencyPrice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = itemList.size

    var today: IntArray? = null
    var bgHoursTransparent = false
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Has an effect only when the view's layout params are staggered-grid params, and does nothing
     * under other layout managers.
     */
    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_currency_price, parent, false)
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
                // Stops a click that arrives while the holder is detached from indexing with
                // NO_POSITION.
                if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[clickedPosition], clickedPosition)
            }
        }

        fun bindData(position: Int) {
            // run makes the item the receiver, so name, code, money, transfer and sell here are
            // its fields.
            itemList[position].run {
                AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), icon, true)
                itemView.findViewById<TextView>(R.id.textName).apply {
                    text = name ?: ""
                }
                itemView.findViewById<TextView>(R.id.textCode).apply {
                    text = code ?: ""
                }
                itemView.findViewById<TextView>(R.id.textMoney).apply {
                    text = money ?: ""
                }
                itemView.findViewById<TextView>(R.id.textTransfer).apply {
                    text = transfer ?: ""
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
