/*
 * Shows an array of strings as tappable rows, one title per row, and reports taps through an
 * optional listener. onCreateViewHolder inflates the row into a MyViewHolder, and onBindViewHolder
 * sets the title and attaches a click handler that passes back the tapped string and its index.
 */
package vn.galnodex.voicecontrol

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ItemSuggestAdapter(val context: Context, val itemList: Array<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var imageHeight: Int = 0
    var imageWidth: Int = 0
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_suggest_vc,
            parent, false
        )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var itemObj = itemList.get(position)
        if (holder is MyViewHolder) {
            bindDataFrameView(holder, itemObj, position)
        }
    }

    fun bindDataFrameView(holder: MyViewHolder, itemObj:String, position: Int) {
            holder.textTitle.text=itemObj
        // The lambda captures this row's string and position at bind time, so a tap reports the
        // values last bound to this holder. With no listener set, taps do nothing.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObj,position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for that same position.
        return position

    }


    interface OnItemClickListener {
        fun onClick(itemObject: String?, position: Int)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<RelativeLayout>(R.id.layoutRoot)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
    }
}
