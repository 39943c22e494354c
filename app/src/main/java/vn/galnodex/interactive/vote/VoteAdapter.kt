/*
 * Shows vote answers in a RecyclerView, each row with a two-digit number, a title, a percent bar,
 * optional percent text and an optional thumbnail. State lives in indexSelect, the chosen row or
 * -1, and in indexTrue, a row to mark activated. Any indexTrue of 0 or more disables clicks on
 * every row. Changes made through setSelected or a first tap redraw the whole list. A tap always
 * forwards the tapped item to onItemClickListener.
 */
package vn.galnodex.interactive.vote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar

import java.util.Locale

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

class VoteAdapter(
    val context: Context,
    val itemList: ArrayList<ItemVoteAnswer>,
    val type: Int,
    val style: Int,
    val numberColumn: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    /**
     * The click handler only sets this while it is still -1, so setSelected is the way to change a
     * choice that already exists.
     */
    var indexSelect = -1
    var imageWidth = 0
    var imageHeight = 0
    var selectable = true
    /**
     * Set directly by callers; it takes priority over indexSelect in bindDataFrameView.
     */
    var indexTrue = -1

    interface OnItemClickListener {
        fun onClick(itemObject: ItemVoteAnswer, position: Int)
    }

    fun setCancelSelectable(selectable: Boolean) {
        this.selectable = selectable
    }


    /**
     * Returning the position gives every row its own view type, so no holder is reused across
     * rows, though each one inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun setSelected(index: Int) {
        indexSelect = index
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun initViewSize(viewType: Int) {
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)

        var layoutId = R.layout.item_vote

        return FrameViewHolder(

            LayoutInflater.from(parent.context).inflate(
                layoutId,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObj = itemList[position]
        if (holder is FrameViewHolder)
            bindDataFrameView(holder, itemObj, position)
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemVoteAnswer, position: Int) {

        holder.textNumber.text =
            String.format(Locale.ENGLISH, "%02d", position + 1)
        holder.textAnswer.text = itemObj.title
        // A null percent draws an empty bar and hides both the percent text and the chip.
        holder.progress.setProgress(itemObj.percent ?: 0f)
        if (itemObj.percent != null) {
            holder.textCountSelected.text = "${itemObj.percent} %"
            holder.textCountSelected.visibility = View.VISIBLE
        } else {
            holder.textCountSelected.visibility = View.GONE
            holder.textChip.visibility = View.GONE
        }
        if (!itemObj.imgLink.isNullOrEmpty()) {
            AppUtils.loadImage(context, holder.imgThumbnail, itemObj.imgLink)
            holder.imgThumbnail.visibility = View.VISIBLE
        } else {
            holder.imgThumbnail.visibility = View.GONE
        }
        when {
            // Only one branch runs, so once indexTrue is set, indexSelect no longer affects the
            // display.
            indexTrue >= 0 -> {
                holder.layoutRoot.isClickable = false
                holder.layoutRoot.isEnabled = false
                if (indexTrue == position) {
                    holder.layoutRoot.isActivated = true
                }
            }
            indexSelect == position -> {
                holder.layoutRoot.isSelected = true
            }
        }

        // This captures position and itemObj from the current bind; notifyDataSetChanged rebinds
        // rows, which refreshes them.
        holder.layoutRoot.setOnClickListener { v: View? ->
            if (indexSelect == -1) {
                indexSelect = position
                notifyDataSetChanged()
            }
            onItemClickListener?.onClick(itemObj, position)
        }
    }

    /**
     * Inner so it can reach adapter members; imgThumbnail maps to the imgAvata view id.
     */
    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val textNumber: TextView = itemView.findViewById(R.id.textNumber)
        val textAnswer: TextView = itemView.findViewById(R.id.textAnswer)
        val textCountSelected: TextView = itemView.findViewById(R.id.textCountSelected)
        val textChip: TextView = itemView.findViewById(R.id.textChip)
        val progress: RoundCornerProgressBar = itemView.findViewById(R.id.progress)
        val imgThumbnail: ImageView = itemView.findViewById(R.id.imgAvata)
    }

}
