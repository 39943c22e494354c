/*
 * Shows a list of ItemZodiacHour entries in a RecyclerView, each cell holding an icon, a name and
 * an hour label. onCreateViewHolder inflates a cell and clears its full-span flag.
 * onBindViewHolder then passes the position to ViewHolder.bindData. Taps go to the optional
 * onItemClickListener together with the tapped item and its position. Both binding and clicks
 * index into itemList directly, so the list must match what the RecyclerView was last told about.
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
import java.util.ArrayList
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemZodiacHour

class CalendarZodiacHourAdapter(
        val context: Context,
        val itemList: ArrayList<ItemZodiacHour>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Only changes layout params owned by StaggeredGridLayoutManager; under any other layout
     * manager it does nothing.
     */
    private fun setFullSpan(view: View, value: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val param = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            param.isFullSpan = value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize()
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar_zodiac_hour, parent, false)
        setFullSpan(view, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindData(position)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The position is read at click time, so a reused holder reports its current item,
                // and NO_POSITION skips the callback.
                if (onItemClickListener != null && absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener!!.onClick(itemList[absoluteAdapterPosition], absoluteAdapterPosition)
                }
            }
        }

        fun bindData(position: Int) {
            val obj = itemList[position]

            // The icon field is passed as a drawable resource id.
            itemView.findViewById<ImageView>(R.id.imageIcon).setImageResource(obj.icon)

            itemView.findViewById<TextView>(R.id.textName).text = obj.name
            // The hour is wrapped in parentheses, so an hour of "x" is shown as "(x)".
            itemView.findViewById<TextView>(R.id.textHour).text = "(${obj.hour})"
        }
    }

    private fun initViewSize() {
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemZodiacHour, position: Int)
    }

}
