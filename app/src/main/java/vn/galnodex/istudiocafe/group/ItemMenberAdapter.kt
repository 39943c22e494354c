/*
 * Binds ItemMenber records into item_menber_tt rows and switches each row between two modes,
 * chosen by isAdmin at construction. Every bind first sets the avatar, name, time, online status
 * and level badge, then installs click listeners, and last applies the admin or member layout.
 * That last step runs after the badge step, and in admin mode it hides the badge whatever the
 * level. Rows are recycled, so the status colour and badge text fall back to values the holder
 * captured at inflation instead of keeping a previous member's.
 */
package vn.galnodex.istudiocafe.group

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication

/**
 * isAdmin is fixed for the adapter's lifetime, so every row uses the same mode.
 */
class ItemMenberAdapter (val context: Context, val list: ArrayList<ItemMenber>, val isAdmin: Boolean) : RecyclerView.Adapter<ItemMenberAdapter.MyViewHolder>(){
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMenberAdapter.MyViewHolder {
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_menber_tt, parent, false)
        return MyViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ItemMenberAdapter.MyViewHolder, position: Int) {
        // If asked for a position past the end of the list, this returns early and leaves the
        // recycled row's old content in place.
        if (position >= list.size) return
        val item = list[position]

        MyApplication.getInstance().loadImageCircle(context, holder.imgAvatar, item.avatar, R.drawable.ic_avatar)
        holder.textName.text = item.name
        holder.textTime.text = item.timeOnline

        // Only the exact lowercase string online counts as online; it is shown as is, in white,
        // with the icon unselected. Any other state, for example away, is shown in the default
        // colour with a selected icon. A null or empty state shows Offline.
        if ("online"==item.state) {
            holder.textStatus.text = item.state
            holder.textStatus.setTextColor(Color.parseColor("#FFFFFF"))
            holder.iconStatus.isSelected = false
        } else {
            holder.iconStatus.isSelected = true
            // The inflated colour is put back because a recycled row may still carry the white set
            // for an online member.
            holder.textStatus.setTextColor(holder.defaultStatusColors)
            holder.textStatus.text = "Offline"
            if (!item.state.isNullOrEmpty()) {
                holder.textStatus.text = item.state
            }
        }

        // Level "1" shows the badge. levelName replaces the text only when it is non-empty;
        // otherwise the layout's original text is shown.
        if ("1"==item.level) {
            holder.textAdmin.visibility = View.VISIBLE
            if (!item.levelName.isNullOrEmpty())
                holder.textAdmin.text = item.levelName
            else
                holder.textAdmin.text = holder.defaultAdminText
        } else {
            // Setting GONE here matters for a recycled row that showed the badge for a previous
            // level 1 member.
            holder.textAdmin.visibility = View.GONE
        }

        holder.buttonChat.setOnClickListener {
            onItemClickListener?.onClickChat(item, position)
        }
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(item, position)
        }
        holder.layoutRoot.setOnLongClickListener {
            onItemClickListener?.onLongClick(item, position)
            return@setOnLongClickListener true
        }

        //Admin
        if (isAdmin) {
            holder.textAdmin.visibility = View.GONE
            holder.buttonConfirm.visibility = View.VISIBLE
            holder.layoutOnlineMenber.visibility = View.GONE
            // The chat listener set above stays attached but cannot be reached while the button is
            // hidden.
            holder.buttonChat.visibility = View.GONE

            // The label and the confirm listener are set only in admin mode. In member mode the
            // button is hidden, so any listener left from before cannot be tapped.
            holder.buttonConfirm.text = "Duyệt"
            holder.buttonConfirm.setOnClickListener {
                onItemClickListener?.onClickConfirm(item, position)
            }
        } else {
            holder.buttonConfirm.visibility = View.GONE
            holder.layoutOnlineMenber.visibility = View.VISIBLE
            holder.buttonChat.visibility = View.VISIBLE
        }
    }

    inner class MyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textTime: TextView = itemView.findViewById(R.id.textTime)
        val iconStatus: ImageView = itemView.findViewById(R.id.iconStatus)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val buttonChat: ImageButton = itemView.findViewById(R.id.buttonChat)
        val buttonConfirm: TextView = itemView.findViewById(R.id.buttonConfirm)
        val textStatus: TextView = itemView.findViewById(R.id.textStatus)
        val textAdmin: TextView = itemView.findViewById(R.id.textAdmin)
        val layoutOnlineMenber: LinearLayout = itemView.findViewById(R.id.layoutOnlineMenber)
        /**
         * This is captured once when the holder is built, before any bind, so it holds the
         * layout's own colour state list.
         */
        val defaultStatusColors = textStatus.textColors
        /**
         * This holds the inflated badge text, which is shown when levelName is null or empty.
         */
        val defaultAdminText: CharSequence = textAdmin.text
    }

    interface OnItemClickListener {
        fun onClickChat(item: ItemMenber, position: Int)
        fun onClickConfirm(item: ItemMenber, position: Int)
        fun onClick(item: ItemMenber, position: Int)
        fun onLongClick(item: ItemMenber, position: Int)
    }
}
