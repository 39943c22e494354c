/*
 * Binds a list of ItemGroup records into item_group rows for a RecyclerView and passes taps to an
 * optional OnItemClickListener. Each bind sets the avatar, the name, the member counts and the
 * join button. It then installs new click listeners that capture that row's item and position.
 * Rows are recycled, so every bind writes every changeable view state and falls back to values the
 * holder captured at inflation. The adapter reads the list it was given, so changes to that list
 * need a matching notify call before they show.
 */
package vn.galnodex.istudiocafe.group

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

class ItemGroupAdapter (val context: Context, val list: ArrayList<ItemGroup>) : RecyclerView.Adapter<ItemGroupAdapter.MyViewHolder>(){
    /**
     * This is nullable. While it is unset, taps do nothing, because every call goes through a safe
     * call.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemGroupAdapter.MyViewHolder {
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false)
        return MyViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ItemGroupAdapter.MyViewHolder, position: Int) {
        // If asked for a position past the end of the list, this returns early and leaves the
        // row's old content in place.
        if (position >= list.size) return
        val item = list[position]

        MyApplication.getInstance().loadImageCircle(context, holder.imgAvatar, item.avatar, R.drawable.ic_avatar)
        holder.textName.text = item.name
        holder.textTotalMenber.text = "Có ${item.totalMenber} thành viên"
        holder.textOnlineMenber.text = "${item.onlineMenber} thành viên online"

        // When joined is null or empty, the button shows the layout's default label and is not
        // selected.
        if (!item.joined.isNullOrEmpty()) {
            holder.buttonJoin.text = item.joined
            // Only an exact match with this literal selects the button. Any other non-empty value
            // is shown as text but left unselected.
            if ("Đã tham gia" == item.joined)
                holder.buttonJoin.isSelected = true
            else
                holder.buttonJoin.isSelected = false
        } else {
            // A recycled holder may still show another group's label, so the default captured at
            // inflation is put back.
            holder.buttonJoin.text = holder.defaultJoinText
            holder.buttonJoin.isSelected = false
        }

        holder.buttonJoin.setOnClickListener {
            // The position here is the one given at bind time. It is not read again when the click
            // happens.
            onItemClickListener?.onClickJoin(item, position)
        }

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(item, position)
        }
        holder.layoutRoot.setOnLongClickListener {
            onItemClickListener?.onLongClick(item, position)
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return@setOnLongClickListener true
        }
    }

    inner class MyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textTotalMenber: TextView = itemView.findViewById(R.id.textTotalMenber)
        val textOnlineMenber: TextView = itemView.findViewById(R.id.textOnlineMenber)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val buttonJoin: TextView = itemView.findViewById(R.id.buttonJoin)
        /**
         * This is read once when the holder is built, before any bind changes the button text, so
         * it holds the inflated layout's label.
         */
        val defaultJoinText: CharSequence = buttonJoin.text
    }

    interface OnItemClickListener {
        fun onClickJoin(item: ItemGroup, position: Int)
        fun onClick(item: ItemGroup, position: Int)
        fun onLongClick(item: ItemGroup, position: Int)
    }
}
