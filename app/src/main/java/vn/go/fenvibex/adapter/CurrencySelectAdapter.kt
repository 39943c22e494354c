/*
 * Shows each ItemCurrencyPrice in a RecyclerView row with an icon, name and code, and passes row
 * taps to an optional listener. onCreateViewHolder inflates the row, and onBindViewHolder hands
 * the position to the holder, which reads the item from the shared itemList.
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

class CurrencySelectAdapter(val context: Context,val itemList: ArrayList<ItemCurrencyPrice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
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
     * The span flag is set only when the RecyclerView uses a StaggeredGridLayoutManager; with
     * other layout managers the params have another type and the view is left as it is.
     */
    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(context).inflate(R.layout.item_currency_select, parent, false)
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
                // The position is read when the tap happens, not when the holder is made, because
                // holders are reused for other items. Taps that arrive while the position is
                // NO_POSITION are ignored.
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) onItemClickListener!!.onClick(itemList[pos], pos)
            }
        }

        fun bindData(position: Int) {
            val item =  itemList[position]
            AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), item.icon,true)
            // A null name is shown as empty text, so a reused row never keeps the previous item's
            // name; the code field below works the same way.
            itemView.findViewById<TextView>(R.id.textName).text =  if(item.name!=null){item.name.toString()}else{""}
            itemView.findViewById<TextView>(R.id.textCode).text =  if(item.code!=null){item.code.toString()}else{""}
        }
    }

    private fun initViewSize() {}

    interface OnItemClickListener {
        fun onClick(itemObj: ItemCurrencyPrice, position: Int)
    }
}
