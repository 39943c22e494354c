/*
 * Binds a list of ItemUserShare into RecyclerView rows, each showing a circular avatar, the name,
 * the user id prefixed with "ID: ", and an optional coloured status badge. The adapter keeps the
 * caller's ArrayList itself rather than a copy, so the caller must notify the adapter after
 * changing it. A row tap goes to onItemClickListener when one is set, passing the item and the
 * position it was bound at. View lookups happen once per row in MyViewHolder, so binding only
 * reassigns content.
 */
package vn.galnodex.istudiocafe.shareUser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication

class ItemUserShareAdapter(
    val context: Context,
    val list: ArrayList<ItemUserShare>
) : RecyclerView.Adapter<ItemUserShareAdapter.MyViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(obj: ItemUserShare, index: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_user_share,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        // Guards against a position beyond the list by returning early, which leaves the holder
        // showing whatever it held before.
        if (position >= list.size) {
            return
        }
        val obj: ItemUserShare = list[position]
        MyApplication.getInstance()
            .loadImageCircle(context, holder.imgAvatar, obj.avatar, R.drawable.ic_avatar)
        holder.textName.text = obj.name
        holder.textId.text = "ID: " + obj.userId
        // Holders are recycled, so the badge is hidden first; without this, a row whose status
        // matches none of the branches below would keep the previous row's badge.
        holder.textStatus.visibility = View.GONE
        // Maps the status to a badge: "1" is blue, "2" is yellow and "0" is grey. For example, "2"
        // shows statusText on a yellow background, while null or any other value leaves the badge
        // hidden.
        if ("1" == obj.statusInteractive) {
            holder.textStatus.text = obj.statusText
            holder.textStatus.setBackgroundResource(R.drawable.bg_rec_round_conner_blue)
            holder.textStatus.visibility = View.VISIBLE
        } else if ("2" == obj.statusInteractive) {
            holder.textStatus.text = obj.statusText
            holder.textStatus.setBackgroundResource(R.drawable.bg_rec_round_conner_yelow)
            holder.textStatus.visibility = View.VISIBLE
        } else if ("0" == obj.statusInteractive) {
            holder.textStatus.text = obj.statusText
            holder.textStatus.setBackgroundResource(R.drawable.bg_rec_round_conner_grey)
            holder.textStatus.visibility = View.VISIBLE
        }
        // The listener is read at click time, not bind time, so it can be set or replaced after
        // rows are already on screen.
        holder.layoutRoot.setOnClickListener(View.OnClickListener { v: View? ->
            if (onItemClickListener != null) {
                onItemClickListener!!.onClick(obj, position)
            }
        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout
        val imgAvatar: ImageView
        val textId: TextView
        val textName: TextView
        val textStatus: TextView

        /**
         * Each id must exist in item_user_share, or the non-null property receives null on first
         * use.
         */
        init {
            textName = itemView.findViewById(R.id.textName)
            textId = itemView.findViewById(R.id.textId)
            imgAvatar = itemView.findViewById(R.id.imgAvatar)
            layoutRoot = itemView.findViewById(R.id.layoutRoot)
            textStatus = itemView.findViewById(R.id.textStatus)
        }
    }
}
