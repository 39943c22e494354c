/*
 * Shows each ItemUser's fullname in a row holding a single TextView, inflated from item_user_demo,
 * and passes taps on that text to an optional listener together with the item's position. The
 * adapter reads itemList directly, so a caller that changes the list must notify the adapter
 * itself.
 */
package vn.galnodex.istudiocafe.activity.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.model.ItemUser

class ItemUserDemoAdapter(val context: Context, val itemList: ArrayList<ItemUser>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textTitle: TextView = itemView.findViewById(R.id.text)

    }

    fun initViewSize(viewType: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_user_demo, parent, false)
        return FrameViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObj = itemList[position]

        when (holder) {
            is FrameViewHolder -> {
                bindDataFrameView(holder, itemObj, position)
            }
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemUser, position: Int) {
        holder.textTitle.text = itemObj.fullname
        // Taps do nothing while onItemClickListener is null, and the position reported is the one
        // captured when the row was bound.
        holder.textTitle.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Each position reports its own view type, so RecyclerView only hands a recycled holder back
     * to the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemClickListener {
        fun onClick(itemObject: ItemUser, position: Int)
    }
}
