/*
 * Lists ItemGoldPrice entries in a RecyclerView, one row each with name, buy and sell values, and
 * reports row taps to an optional listener. Each holder reads its item from the shared itemList by
 * position, both when binding and when a row is tapped.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemGoldPrice

class GoldPriceAdapter(val context: Context,val itemList: ArrayList<ItemGoldPrice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned by the owner; while it is null, taps on rows do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    var bgHoursTransparent = false
    var today: IntArray? = null
    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The span flag is set only when the layout manager is a StaggeredGridLayoutManager; otherwise
     * the view is left as it is.
     */
    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(context).inflate(R.layout.item_gold_price, parent, false)
        setFullSpan(view, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val viewHolder = holder
            viewHolder.bindData(position)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val pos = absoluteAdapterPosition
                // The position is looked up at tap time because holders are recycled; taps that
                // arrive while the position is NO_POSITION are ignored.
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) onItemClickListener!!.onClick(itemList[pos], pos)
            }
        }

        fun bindData(position: Int) {
            val item =  itemList[position]
            // Each field falls back to empty text when null, so a recycled row never shows the
            // name, buy or sell value of an earlier item.
            itemView.findViewById<TextView>(R.id.textName).text =  if(item.name!=null){item.name.toString()}else{""}
            itemView.findViewById<TextView>(R.id.textBuy).text =  if(item.buy!=null){item.buy.toString()}else{""}
            itemView.findViewById<TextView>(R.id.textSell).text =  if(item.sell!=null){item.sell.toString()}else{""}
        }
    }

    private fun initViewSize() {}

    interface OnItemClickListener {
        fun onClick(itemObj: ItemGoldPrice, position: Int)
    }
}
