/*
 * Renders menu entries as an icon and a title from item_menu_tt, marks at most one entry as
 * selected, and reports taps through two separate callbacks. A caller sets onItemClickListener and
 * calls setSelect to move the highlight. setSelect stores the index and rebinds every row, and
 * each bind compares its position with selectIndex to set the title's selected state. A tap on
 * layoutRoot goes to onClick, while a tap on layoutParent goes to onClickOut.
 */
package vn.galnodex.istudiocafe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemMenuInteractive

class ItemMenuInteractiveAdapter(
    val context: Context,
    val itemList: ArrayList<ItemMenuInteractive>, val type: Int,
    val style: Int,
    val numberColumn: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 matches no position, so no title is selected until setSelect is called. Any other
     * out-of-range index has the same effect.
     */
    var selectIndex = -1
    var onItemClickListener: OnItemClickListener? = null

    var imageWidth: Int = 0
    var imageHeight: Int = 0

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgThumbnail: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val layoutParent: RelativeLayout = itemView.findViewById(R.id.layoutParent)
    }

    fun initViewSize(viewType: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_menu_tt, parent, false)
        return FrameViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObj = itemList[position]
        when (holder) {
            is FrameViewHolder -> {
                bindDataFrameView(holder, itemObj, position)
            }
        }
    }

    fun setSelect(index:Int){
        selectIndex = index
        // A full refresh is needed because both the previously selected row and the newly selected
        // row must rebind to update isSelected.
        notifyDataSetChanged()
    }

    fun bindDataFrameView(
        holder: FrameViewHolder,
        itemObj: ItemMenuInteractive,
        position: Int
    ) {
        // A non-empty icon string takes priority and is loaded as a circle. iconRes is used only
        // when icon is null or empty, and when neither is set nothing is loaded into the view.
        if(!itemObj.icon.isNullOrEmpty()) {
            MyApplication.getInstance()
                .loadImageCircle(context, holder.imgThumbnail, itemObj.icon)
        } else if(itemObj.iconRes != null){
            MyApplication.getInstance().loadDrawableImage(context, itemObj.iconRes, holder.imgThumbnail)
        }
        // For example, after setSelect(2) only position 2 gets isSelected = true, which lets the
        // title switch to its selected-state styling.
        holder.textName.isSelected = position == selectIndex
        holder.textName.text = itemObj.title
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }
        holder.layoutParent.setOnClickListener {
            onItemClickListener?.onClickOut(itemObj, position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemClickListener {
        fun onClick(itemObject: ItemMenuInteractive, position: Int)
        fun onClickOut(itemObject: ItemMenuInteractive, position: Int)
    }
}
