/*
 * Shows an IQ ranking as a RecyclerView list, one row per ItemUserIQ with a circular avatar, name,
 * score, time and a rank number taken from the row position. Each bind reads the list passed in,
 * so the rows follow that list's current contents once the adapter is notified of changes. Row
 * taps go to onItemClickListener's onClick; while the listener is null, taps do nothing.
 */
package vn.galnodex.istudiocafe.zinteractive.iQ

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

class ItemUserIQAdapter(
    val context: Context,
    val list: ArrayList<ItemUserIQ>
) : RecyclerView.Adapter<ItemUserIQAdapter.MyViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(itemGame: ItemUserIQ, position: Int)
        fun onLongClick(itemGame: ItemUserIQ, position: Int)
        fun onClickJoin(itemGame: ItemUserIQ, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_iq_user, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Guards against a bind for a position at or past the list's end, leaving that row as it
        // was.
        if (position >= list.size) {
            return
        }
        val data = list[position]

        AppUtils.loadImageCircle(
            context,
            holder.imgAvatar,
            data.avatar,
            R.drawable.ic_avatar_interactive
        )
        // A missing name, score or time shows as empty text.
        holder.textName.text = data.name?.toString().orEmpty()
        holder.textPoint.text = data.score?.toString().orEmpty()

        holder.textTime.text = data.time?.toString().orEmpty()

        // Rank shown with two digits for the first nine entries
        var index = (position + 1).toString()
        // For example, position 0 shows 01 and position 8 shows 09, while position 9 shows 10
        // unchanged.
        if (position < 9) {
            index = "0" + index
        }
        holder.textIndex.text = index

        // The click captures this bind's data and position. A new listener replaces it each time
        // the holder is rebound, so a recycled row reports its current item.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(data, position)
        }
    }


    override fun getItemCount(): Int {
        return list.size

    }

    /**
     * Finds the six row views once when the holder is created, so each bind only updates them.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<ConstraintLayout>(R.id.layoutRoot)
        val imgAvatar = itemView.findViewById<ImageView>(R.id.imgAvatar)
        val textPoint = itemView.findViewById<TextView>(R.id.textPoint)
        val textTime = itemView.findViewById<TextView>(R.id.textTime)
        val textName = itemView.findViewById<TextView>(R.id.textName)
        val textIndex = itemView.findViewById<TextView>(R.id.textIndex)
    }
}
