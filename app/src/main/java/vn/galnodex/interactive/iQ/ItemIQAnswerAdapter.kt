/*
 * RecyclerView adapter that shows ItemIQAnswer rows, each with a title, answer text, an optional
 * image, an optional selection count and a progress bar driven by a percent string. Callers set
 * indexSelect through setSelected to highlight a row, and set indexTrue to lock all rows once the
 * correct answer is known. During binding, the holder of the correct row is kept in holderTrue,
 * and startEffectTrue later blinks that holder's marker. Row clicks go to onItemClickListener with
 * isTimeOut set to false.
 */
package vn.galnodex.interactive.iQ

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import java.util.Timer
import java.util.TimerTask
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

class ItemIQAnswerAdapter(
    val context: Context,
    val itemList: ArrayList<ItemIQAnswer>,
    val type: Int,
    val style: Int,
    val numberColumn: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    /**
     * A value of -1 means no row is highlighted.
     */
    var indexSelect: Int = -1
    /**
     * This is captured only when the row at indexTrue is bound. If it is still null,
     * startEffectTrue's safe-call assignments skip the update, and the right-hand side is not
     * evaluated.
     */
    var holderTrue: FrameViewHolder? = null
    var selectable: Boolean = true
    /**
     * Stays -1 until the correct answer is known. Any value of 0 or more disables every row bound
     * after that point.
     */
    var indexTrue: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        initViewSize(viewType)
        return FrameViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_iq_answer, parent, false)
        )
    }

    var imageWidth = 0;
    var imageHeight = 0;
    fun initViewSize(viewType: Int) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj = itemList[position]
        if (holder is FrameViewHolder) {
            bindDataFrameView(holder, obj, position)
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemIQAnswer, position: Int) {
        AppUtils.loadImage(context, holder.imgAnswer, itemObj.image);

        holder.textTitleAnswer.text = itemObj.title
        holder.textAnswer.text = itemObj.answer
        // When the count is null or empty, GONE hides the label so it takes up no layout space.
        if (!itemObj.countSelected.isNullOrEmpty()) {
            holder.textCountSelected.text = itemObj.countSelected
            holder.textCountSelected.visibility = View.VISIBLE
        } else {
            holder.textCountSelected.visibility = View.GONE
        }

        if (!itemObj.image.isNullOrEmpty()) {
            AppUtils.loadImage(context, holder.imgAnswer, itemObj.image);
            holder.imgAnswer.visibility = View.VISIBLE
        } else {
            holder.imgAnswer.visibility = View.GONE
        }

        // The percent text is trimmed before parsing, so " 42.5 " becomes 42.5. Text that fails to
        // parse leaves the value at 0, so the bar is set to 0 instead of the parse throwing.
        if (!itemObj.percent.isNullOrEmpty()) {
            var value = 0f
            try {
                value = itemObj.percent!!.trim().toFloat()
            } catch (e: java.lang.Exception) {

            }

            holder.progress.setProgress(value)
        }


        if (indexSelect == position) {
            holder.layoutRoot.isSelected = true
        }
        // Once the correct answer is known, answers can no longer be picked
        if (indexTrue >= 0) {
            holder.layoutRoot.isClickable = false
            holder.layoutRoot.isEnabled = false
            if (indexTrue == position) {
                holderTrue = holder
            }
        }
        // Once rows are disabled, the View framework does not deliver these clicks.
        holder.layoutRoot.setOnClickListener {
            if (onItemClickListener != null)
                onItemClickListener!!.onClick(itemObj, position, false)
        }

        // Resetting the marker on every bind means the blink always starts from the off state.
        holder.viewTrue.isActivated = false

    }


    /**
     * Returning the position gives each row its own view type, so holders are never shared between
     * different positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int = itemList.size


    fun interface OnItemClickListener {
        fun onClick(itemObject: ItemIQAnswer, position: Int, isTimeOut: Boolean)
    }

    /**
     * notifyDataSetChanged rebinds every row so that the new highlight is applied.
     */
    fun setSelected(index: Int) {
        this.indexSelect = index
        notifyDataSetChanged()
    }

    // Blinks the correct answer's marker, then leaves it activated
    fun startEffectTrue() {
        // Ticks start at once and repeat every 100 ms. The first 8 ticks toggle the marker,
        // starting from off (on, off and so on), so it ends off. The ninth tick, at about 800 ms,
        // sets the marker on and cancels the timer. The count is changed only on the timer thread.
        var count = 8
        if (indexTrue >= 0) {

            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (count > 0) {
                        (context as Activity).runOnUiThread {
                            holderTrue?.viewTrue?.isActivated = !holderTrue!!.viewTrue.isActivated
                        }
                        count--
                    } else {
                        (context as Activity).runOnUiThread {
                            holderTrue?.viewTrue?.isActivated = true
                        }
                        timer.cancel()
                    }

                }
            }, 0, 100)

        }
    }

    /**
     * Each child view is looked up once per holder, not on every bind.
     */
    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgAnswer: ImageView = itemView.findViewById(R.id.imgAnswer)
        val textAnswer: TextView = itemView.findViewById(R.id.textAnswer)
        val textTitleAnswer: TextView = itemView.findViewById(R.id.textTitleAnswer)
        val textCountSelected: TextView = itemView.findViewById(R.id.textCountSelected)
        val progress: RoundCornerProgressBar = itemView.findViewById(R.id.progress)
        val viewTrue: View = itemView.findViewById(R.id.viewTrue)
    }

    fun setCancelSelectable(selectable: Boolean) {
        this.selectable = selectable
    }
}
