/*
 * Shows a list of ItemBidProduct entries in a RecyclerView, inflating item_bid_zero for every row.
 * onCreateViewHolder builds a FrameViewHolder, and onBindViewHolder looks up the item by position
 * and passes it to bindDataFrameView. That method fills in the image, the name and a market-price
 * label, then forwards taps on the bid button to onItemClickListener.
 */
package vn.galnodex.interactive.bidFree

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

class ItemBidFreeAdapter (


        val context: Context,
        val itemList: ArrayList<ItemBidProduct>,
        val type: Int,
        val style: Int,
        val numberColumn: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var imageWidth: Int = 0
    var imageHeight: Int = 0

    interface OnItemClickListener {
        fun onClick(itemObject: ItemBidProduct, position: Int)
    }

    /**
     * Read only when the bid button is tapped, so it can be set or replaced after rows are bound;
     * while it is null, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null


    inner class FrameViewHolder constructor(v: View) : RecyclerView.ViewHolder(v) {
        val layoutRoot: ConstraintLayout
        val imgThumbnail: ImageView
        val textTitle: TextView
        val textPrice: TextView
        val buttonBidZero: RelativeLayout


        init {
            layoutRoot = v.findViewById(R.id.layoutRoot)
            imgThumbnail = v.findViewById(R.id.imgAvata)
            textTitle = v.findViewById(R.id.textTitle)
            textPrice = v.findViewById(R.id.textPriceInfo)
            buttonBidZero = v.findViewById(R.id.buttonBid)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_bid_zero, parent, false)
        return FrameViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]

        // Holders of any other type are left unbound.
        when (holder) {
            is FrameViewHolder -> {
                bindDataFrameView(holder, item, position)
            }
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemBidProduct, position: Int) {


        // The !! makes a null imageUrl throw NullPointerException during binding.
        AppUtils.loadImage(context, holder.imgThumbnail, itemObj.imageUrl!!)

        holder.textTitle.text = itemObj.name
        holder.textPrice.text = "GIÁ THỊ TRƯỜNG " + AppUtils.moneyFormat(itemObj.price)

        // The position captured here is the one at bind time, and it is passed to the listener
        // together with the item.
        holder.buttonBidZero.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }

    }

    override fun getItemCount(): Int {
        return itemList.size
    }


    /**
     * Each position is its own view type, so a holder is only reused for the same position;
     * onCreateViewHolder receives that position as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    fun initViewSize(viewType: Int) {


    }


}
