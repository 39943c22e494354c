/*
 * Binds a list of ItemMenu entries to RecyclerView rows built from the item_game layout, each
 * shown as a circular icon. onBindViewHolder fetches the item at the position, and
 * bindDataFrameView shows the row only when the item has a non-empty icon and is playing, hiding
 * it otherwise. A click on a row reports the item and its position to onItemClickListener.
 */
package vn.galnodex.istudiocafe.zinteractive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.model.ItemMenu
import vn.galnodex.istudiocafe.R

class ItemMenuAdapter(val context: Context, val itemList: ArrayList<ItemMenu>, val type: Int, style: Int, val numberColumn: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val style: Int
    var onItemClickListener: OnItemClickListener? = null
    var imageWidth =0;
    var imageHeight =0;

    interface OnItemClickListener {
        fun onClick(itemObject: ItemMenu, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
        return FrameViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, itemPos: Int) {
        val menu = itemList[itemPos]
        var position = itemPos
        if (holder is FrameViewHolder) {
            bindDataFrameView(holder, menu, position)

        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemMenu, position: Int) {
        // playing is checked only once the icon is non-empty, and it must then be non-null or the
        // !! throws.
        if (itemObj.icon!= null && itemObj.icon!!.isNotEmpty() && itemObj.playing!!) {
            holder.layoutRoot.visibility = View.VISIBLE
            holder.imgThumbnail.visibility = View.VISIBLE
            AppUtils.loadImageCircle(context, holder.imgThumbnail, itemObj.icon!!, -1)
        } else {
            holder.layoutRoot.visibility = View.GONE
            holder.imgThumbnail.visibility = View.GONE
        }
        // The click listener is set on hidden rows too. The position is the one captured at
        // binding, and onItemClickListener is looked up at click time, so it may be assigned after
        // the rows are bound.
        holder.layoutRoot.setOnClickListener { v: View? -> onItemClickListener?.onClick(itemObj, position) }
    }
    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Each position is its own view type, so a holder is created for each position and reused only
     * for that same position. initViewSize receives this position as its viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun initViewSize(viewType: Int) {
    }

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: RelativeLayout
        val imgThumbnail: ImageView

        init {
            layoutRoot = itemView.findViewById(R.id.layoutRoot)
            imgThumbnail = itemView.findViewById(R.id.imgAvata)
        }
    }

    init {
        this.style = style
    }
}
