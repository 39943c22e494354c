/*
 * Shows a list of emotion sprites in a RecyclerView with single selection. Each bound holder
 * starts its SpriteView animation from the item's sprite data. A click notifies
 * onItemClickListener, moves the selected flag from currentHolder to the clicked holder and
 * records the position in indexSelect. onBindViewHolder works out the selected state again from
 * indexSelect, so recycled holders don't keep a stale highlight.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.spriteView.SpriteView

class ItemEmotionAdapter(val context: Context,
                         val list: ArrayList<ItemEmotion>,
                         val spacePx: Int,
                         val layoutHeight: Int,
                         val layoutWidth: Int) :
    RecyclerView.Adapter<ItemEmotionAdapter.MyViewHolder>()  {
    /**
     * -1 means no item is selected, since no bound position equals it.
     */
    var indexSelect = -1;
    var scaleDown: ObjectAnimator? = null
    var onItemClickListener: OnItemClickListener? = null
    var currentHolder: MyViewHolder? = null


    var imageWidth: Int = 0
    var imageHeight: Int = 0


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<ConstraintLayout>(R.id.layoutRoot)
        val spriteView = itemView.findViewById<SpriteView>(R.id.spriteView)
        val textName = itemView.findViewById<TextView>(R.id.textName)

        /**
         * Overrides the inflated size only when both dimensions are positive; otherwise the
         * layout's own params stay.
         */
        init {
            val param = layoutRoot.layoutParams as RecyclerView.LayoutParams
            if (layoutHeight > 0 && layoutWidth > 0){
                param.height = layoutHeight
                param.width = layoutWidth
            }
            layoutRoot.layoutParams = param
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emotion, parent, false))
    }



    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position >= list.size) return
        val item = list[position]
        // Recomputed on every bind because holders are recycled; the holder now showing the
        // selected item is the one a later click clears.
        holder.layoutRoot.isSelected = position == indexSelect
        if (position == indexSelect) currentHolder = holder

        // The column count is the sheet width divided by the frame width in integer division, so
        // 640/128 gives 5. A null sprite field or a zero framewidth throws, the catch swallows it,
        // and the later steps, including setting the name, are skipped.
        try {
            holder.spriteView.setColumns(item.sprite!!.imageWidth!!/item.sprite!!.framewidth!!)
            holder.spriteView.setFps(item.sprite!!.fps!!)
            holder.textName.text = item.name
            holder.spriteView.setFitXY(false)
            holder.spriteView.start(item.sprite.link)
        } catch (e: Exception) {
        }

        // The listener sees the click before the selection state changes, and the old holder is
        // cleared before currentHolder is replaced.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(item, position)
            currentHolder?.layoutRoot?.isSelected = false
            indexSelect = position
            currentHolder = holder
            holder.layoutRoot.isSelected = true
            startEffect(holder.spriteView)
        }


    }

    override fun getItemCount(): Int {
        return list.size
    }
    fun startEffect(view: View){
    }
    interface OnItemClickListener {
        fun onClick(itemGame: ItemEmotion, position: Int)
    }
}
