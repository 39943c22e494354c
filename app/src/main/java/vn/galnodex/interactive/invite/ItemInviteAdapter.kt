/*
 * Shows a list of ItemInvite entries as rows built from the item_presenter layout. Each row gets a
 * round avatar, a name and an "ID:" label. The isResult flag, fixed at construction, picks between
 * two modes. In result mode the first three positions get a rank badge and each row shows its real
 * count. Otherwise the badge is hidden and the count is masked. A tap on a row's root layout is
 * passed to onItemClickListener along with the item and its position.
 */
package vn.galnodex.interactive.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

class ItemInviteAdapter(
    val context: Context, val list: ArrayList<ItemInvite>, val isResult: Boolean
) : RecyclerView.Adapter<ItemInviteAdapter.MyViewHolder>() {

    /**
     * Optional. The click lambda reads this field when the tap happens, not when the row is bound,
     * so it can be set or replaced after binding. While it is null, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_presenter, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Returns without binding when the position is past the list end, so the holder keeps
        // whatever it showed before.
        if (position >= list.size) {
            return
        }
        // The first three places of a result list show a rank image
        if (isResult) {
            when (position) {
                0 -> {
                    AppUtils.loadImage(context, holder.imgIndex, R.drawable.presenter_1)
                    holder.imgIndex.visibility = View.VISIBLE
                }
                1 -> {
                    AppUtils.loadImage(context, holder.imgIndex, R.drawable.presenter_2)
                    holder.imgIndex.visibility = View.VISIBLE
                }
                2 -> {
                    AppUtils.loadImage(context, holder.imgIndex, R.drawable.presenter_3)
                    holder.imgIndex.visibility = View.VISIBLE
                }
                else -> {
                    // The badge must be hidden here because a recycled holder may still carry a
                    // badge from positions 0 to 2. INVISIBLE still takes up layout space, so row
                    // contents stay aligned with ranked rows.
                    holder.imgIndex.visibility = View.INVISIBLE
                }
            }
        } else {
            holder.imgIndex.visibility = View.INVISIBLE
        }
        val item = list[position]
        AppUtils.loadImageCircle(
            context,
            holder.imgAvatar,
            item.avatar,
            R.drawable.ic_avatar_interactive
        )
        holder.textName.text = item.name
        holder.textID.text = "ID:" + item.userId

        if (!isResult) {
            // Outside result mode the real count is never shown.
            holder.textPresenterCount.text = "****"
        } else {
            holder.textPresenterCount.text = item.count.toString()
        }
        // The position is captured at bind time. If the list changes without a rebind, the
        // reported position can differ from the item's current index.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(item, position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    interface OnItemClickListener {
        fun onClick(itemGame: ItemInvite, position: Int)
        fun onLongClick(itemGame: ItemInvite, position: Int)
        fun onClickJoin(itemGame: ItemInvite, position: Int)
    }

    /**
     * Looks up each child view once per inflated row, so rebinding only sets values.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.layoutRoot)
        val imgAvatar: ImageView = itemView.findViewById<ImageView>(R.id.imgAvatar)
        val textID: TextView = itemView.findViewById<TextView>(R.id.textID)
        val textPresenterCount: TextView = itemView.findViewById<TextView>(R.id.textPresenterCount)
        val textName: TextView = itemView.findViewById<TextView>(R.id.textName)
        val imgIndex: ImageView = itemView.findViewById<ImageView>(R.id.imgIndex)
    }
}
