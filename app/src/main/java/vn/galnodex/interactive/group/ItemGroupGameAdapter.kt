/*
 * Turns a list of ItemGroupGame into ranked rows of item_group_game, one row per element in list
 * order. Each bind fills the rank, circular avatar, name and a count. isShowOnline is fixed at
 * construction and decides, for every row, whether the count is online members or all members.
 */
package vn.galnodex.interactive.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication

/** The ranked rows of the group game; the count is the members online when isShowOnline, else all members. */
class ItemGroupGameAdapter(val context: Context, val list: ArrayList<ItemGroupGame>, val isShowOnline: Boolean) :
    RecyclerView.Adapter<ItemGroupGameAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_game, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        // The rank is 1-based and zero-padded to two digits: position 0 shows "01" and position 11
        // shows "12". From position 99 on it simply grows to three digits.
        holder.textIndex.text = String.format("%02d", position + 1)
        MyApplication.getInstance().loadImageCircle(context, holder.imgAvatar, item.avatar, R.mipmap.ic_avatar)
        holder.textName.text = item.name
        // A null count shows as 0 rather than "null".
        holder.textCount.text = if (isShowOnline) "${item.numberOnline ?: 0} online" else "${item.total ?: 0} thành viên"
    }

    override fun getItemCount(): Int = list.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textIndex: TextView = itemView.findViewById(R.id.textIndex)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val textCount: TextView = itemView.findViewById(R.id.textCount)
    }
}
