/*
 * Shows ItemGit entries as grid cells in a RecyclerView, each with an image loaded from src and a
 * price label. The cell width is computed from the screen width, the spacing and the column count.
 * A tap reports the item and its position to onItemClickListener.
 */
package vn.galnodex.interactive.git

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.R

class ItemGitAdapter(val context: Context,
                     val itemList: ArrayList<ItemGit>,
                     val spacePx:Int,
                     val style:Int,
                     val numberColumn:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    var imageWidth = 0
    var imageHeight = 0

    /**
     * width = (screen width − spacePx × (columns + 1)) / columns, using integer division. For
     * example, 1080 px with 10 px spacing and 3 columns gives (1080 − 40) / 3 = 346. context must
     * be an Activity, and numberColumn must be nonzero.
     */
    fun initViewSize(viewType: Int) {
        val size = ScreenSize(context as Activity)
        imageWidth = ((size.width - this@ItemGitAdapter.spacePx * (this@ItemGitAdapter.numberColumn + 1)) / this@ItemGitAdapter.numberColumn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must run before the holder is built, because the holder's init reads imageWidth.
        initViewSize(viewType)
        return when (viewType) {
            else -> {
                // Every view type, whatever its value, takes this branch and inflates item_gift.
                FrameViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_gift, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObj = itemList[position]
        when (holder) {
            is FrameViewHolder -> {
                bindDataFrameView(holder, itemObj, position)
            }
        }
    }

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<ConstraintLayout>(R.id.layoutRoot)
        val textChip = itemView.findViewById<TextView>(R.id.textChip)
        val imgThumbnail = itemView.findViewById<ImageView>(R.id.imgAvata)

        init {
            // Replaces the root's layout params with the computed fixed width and a content-sized
            // height.
            val params = ViewGroup.LayoutParams(this@ItemGitAdapter.imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutRoot?.layoutParams = params
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemGit, position: Int) {
        AppUtils.loadImage(context, holder.imgThumbnail, itemObj.src)
        holder.textChip.text = "${itemObj.priceChip} Chip"
        // The position captured at bind time is the one reported on click.
        holder.layoutRoot.setOnClickListener {
            if(onItemClickListener != null) {
                onItemClickListener!!.onClick(itemObj, position)
            }
        }
    }

    override fun getItemCount(): Int {
       return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type value.
        return position
    }

    interface OnItemClickListener {
        fun onClick(itemObject: ItemGit, position:Int)
    }
}
