/*
 * Shows ItemUtility entries as icon-and-title cells in one of two styles, highlights one selected
 * cell, and sends taps on two nested views to separate listener callbacks. The style given at
 * construction picks the item layout in onCreateViewHolder. For HORIZONTAL, the holder's init also
 * sizes and spaces each cell from width, height and spacePx. Callers move the highlight with
 * setSelect, which records the index and rebinds every row so the selected state is reapplied.
 */
package vn.galnodex.voicecontrol.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.voicecontrol.R
import vn.galnodex.voicecontrol.model.ItemUtility
import vn.galnodex.voicecontrol.voiceControl.VcUtils

class ItemUtilityAdapter(
    val context: Context
    ,  val itemList: ArrayList<ItemUtility>
    ,  var
    style: Int
    ,  var spacePx:Int
    ,  var width:Int=0
    ,  var height:Int=0

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var imageHeight: Int = 0
    var imageWidth: Int = 0
    var onItemClickListener: OnItemClickListener? = null

    /**
     * -1 means no cell is selected; any index outside the list also highlights nothing.
     */
    private var selectIndex = -1

    companion object {
        const val HORIZONTAL = 1
        const val VERTICAL = 2
    }

    fun setSelect(index: Int) {
        selectIndex = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        // Compares against 1, the HORIZONTAL value; VERTICAL and any other style get the default
        // layout.
        val layout = if (style == 1) {
            R.layout.item_utility_vc_horizontal
        } else {
            R.layout.item_utility_vc
        }
        val view = LayoutInflater.from(parent.context).inflate(
            layout,
            parent, false
        )
        return FrameViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var itemObj = itemList.get(position)
        if (holder is FrameViewHolder) {
            bindDataFrameView(holder, itemObj, position)
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemUtility, position: Int) {
        // A non-empty icon string wins over the drawable resource. With neither, the image view
        // keeps whatever it already shows.
        if (!itemObj.icon.isNullOrEmpty()) {
            VcUtils.loadImageCircle(context, holder.imgThumbnail, itemObj.icon, 0)
        } else if (itemObj.iconRes != null) {
            VcUtils.loadDrawableImage(context, itemObj.iconRes, holder.imgThumbnail)
        }

        holder.textName.isSelected=position==selectIndex
        holder.textName.text=itemObj.title

        if(style==HORIZONTAL){
            // HORIZONTAL cells show shortTitle when it is non-empty and fall back to title
            // otherwise.
            if(!itemObj.shortTitle.isNullOrEmpty()){
                holder.textName.text=itemObj.shortTitle
            }
        }
        if (style == VERTICAL) {
            VcUtils.setRound(context,holder.layoutRoot,21)
        }


        // Taps on the root go to onClick and taps on the parent layout go to onClickOut. Each
        // lambda captures the item and position bound here.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }

        holder.layoutParent.setOnClickListener {
            onItemClickListener?.onClickOut(itemObj, position)
        }

    }

    fun initViewSize(style: Int) {
        when (style) {

        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }


    interface OnItemClickListener {
        fun onClick(itemObject: ItemUtility?, position: Int)
        fun onClickOut(itemObject: ItemUtility?, position: Int)
    }

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgThumbnail: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val layoutParent: RelativeLayout = itemView.findViewById(R.id.layoutParent)

        init {
            if (style == HORIZONTAL) {
                // The cast holds only when layoutParent is the inflated item root and the
                // RecyclerView uses a GridLayoutManager, whose layout params the inflater
                // attaches. Otherwise it throws ClassCastException.
                val gridLayoutParams: GridLayoutManager.LayoutParams = (layoutParent.layoutParams as GridLayoutManager.LayoutParams)
                // A width, height or spacePx of zero or less keeps the XML values. For example,
                // spacePx 8 sets an 8px start and top margin but leaves end and bottom unchanged.
                // These values are read once per holder, so later changes reach only holders
                // created afterward.
                if (width > 0) {
                    gridLayoutParams.width = width
                }
                if (height > 0) {
                    gridLayoutParams.height = height
                }

                if(spacePx>0) {
                    gridLayoutParams.marginStart = spacePx
                    gridLayoutParams.topMargin = spacePx
                }
            }

        }

    }

}
