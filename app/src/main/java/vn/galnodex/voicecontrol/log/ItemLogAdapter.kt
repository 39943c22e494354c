/*
 * Shows ItemLog entries in a RecyclerView, putting type 1 messages in the left bubble and all
 * others in the right. Only the row at the last position, while isTyping is set, has its text
 * animated through TypeWriterTextView. That view is kept in currentText so stopAnimText can halt
 * it later. Row taps go to onItemClickListener with the item and its position.
 */
package vn.galnodex.voicecontrol.log

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.voicecontrol.R
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.voicecontrol.ui.TypeWriterTextView

class ItemLogAdapter(val context: Context, val itemList: ArrayList<ItemLog>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The last text view that started an animation; stopAnimText acts on it, and nothing here
     * clears it afterwards.
     */
    var currentText: TypeWriterTextView? = null
    /**
     * Gates animation of the last row; bindDataFrameView sets it back to true every time the last
     * row binds.
     */
    var isTyping = true
    interface OnItemClickListener {
        fun onClick(itemObject: ItemLog, position: Int);
    }

    var onItemClickListener: OnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_log_vc, parent, false)
        // Every position uses this one layout and holder, since getItemViewType is not overridden.
        return FrameViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = itemList[position]
        when (holder) {
            is FrameViewHolder -> {
                bindDataFrameView(holder, item, position)
            }
        }

    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun stopAnimText(){
        if (currentText != null){
            currentText?.stopAnimate()
        }
    }
    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textMsgLeft: TypeWriterTextView = itemView.findViewById(R.id.textMsgLeft)
        val textMsgRight: TypeWriterTextView = itemView.findViewById(R.id.textMsgRight)
        val layoutRoot: RelativeLayout = itemView.findViewById(R.id.layoutRoot)
        val layoutRight: LinearLayout = itemView.findViewById(R.id.layoutRight)
        val layoutLeft: LinearLayout = itemView.findViewById(R.id.layoutLeft)

        init {
            // Multiplying before dividing keeps integer precision: a width of 1080 gives 648,
            // whereas 60/100 alone would be 0.
            val width = ScreenSize(context).width * 60/100

                textMsgLeft.maxWidth = width
                textMsgRight.maxWidth = width
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemLog, position: Int) {
        if (itemObj.type == 1) {
            holder.layoutRight.visibility = View.GONE
            holder.layoutLeft.visibility = View.VISIBLE
            // Only the newest row animates; older rows get the full text at once, so scrolling
            // back does not replay the effect.
            if (position == itemCount - 1 && isTyping ) {
                // Cleared first so a recycled view does not briefly show another row's text.
                holder.textMsgLeft.text = ""
                holder.textMsgLeft.setCharacterDelay(35)
                holder.textMsgLeft.animateText(itemObj.message)
                currentText =holder.textMsgLeft
            } else {
                holder.textMsgLeft.text = itemObj.message
            }

        } else {
            holder.layoutLeft.visibility = View.GONE
            holder.layoutRight.visibility = View.VISIBLE
            if (position == itemCount - 1 && isTyping) {
                holder.textMsgRight.text = ""
                holder.textMsgRight.setCharacterDelay(10)
                holder.textMsgRight.animateText(itemObj.message)
                currentText =holder.textMsgRight
            } else {
                holder.textMsgRight.text = itemObj.message
            }
        }
        if (position == itemCount - 1) {
            isTyping = true
        }
        // The listener reports the position captured when this row was bound.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }

    }


}
