/*
 * Binds conversation summaries into item_conversation rows: avatar, time, name, last message,
 * voucher name and an unread badge. The unread count drives both the badge and a bold name. Taps
 * and long presses go to onItemClickListener with the item and the position from the bind.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication

class ItemConversationAdapter(
    val context: Context,
    val list: ArrayList<ItemConversation>
) : RecyclerView.Adapter<ItemConversationAdapter.MyViewHolder>() {

    /**
     * Optional; when null, taps do nothing, though long presses are still consumed.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_conversation, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Guards against a position past the end of list, leaving the row with whatever an earlier
        // bind set.
        if (position >= list.size) return

        val item = list[position]

        // R.drawable.ic_avatar is passed as the default image for the circular avatar.
        MyApplication.getInstance().loadImageCircle(
            context, holder.imgAvatar, item.userAvatar, R.drawable.ic_avatar
        )

        holder.textTime.text = item.date
        holder.textName.text = item.userName

        // Only a positive count shows the badge and bolds the name. A null, 0 or negative count
        // hides the badge and resets the typeface, which matters because a recycled row may still
        // be bold from another item.
        if (item.count != null && item.count!! > 0) {
            holder.textCountUnRead.text = item.count.toString()
            holder.textCountUnRead.visibility = View.VISIBLE
            holder.textName.typeface = Typeface.DEFAULT_BOLD
        } else {
            holder.textCountUnRead.visibility = View.GONE
            holder.textName.typeface = Typeface.DEFAULT
        }

        holder.textMessage.text = item.message
        holder.textVoucherName.text = item.voucherName

        // position is the one captured at bind time; it is not refreshed if rows move without a
        // rebind.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(item, position)
        }

        holder.layoutRoot.setOnLongClickListener {
            onItemClickListener?.onLongClick(item, position)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textTime: TextView = itemView.findViewById(R.id.textTime)
        val textMessage: TextView = itemView.findViewById(R.id.textMessage)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val textCountUnRead: TextView = itemView.findViewById(R.id.textCountUnRead)
        val textVoucherName: TextView = itemView.findViewById(R.id.textVoucherName)
    }

    interface OnItemClickListener {
        fun onClick(item: ItemConversation, position: Int)
        fun onLongClick(item: ItemConversation, position: Int)
    }
}
