/*
 * Binds a list of ItemEmotionResult into a RecyclerView grid, showing a two-digit rank, the name,
 * the player count and an animated SpriteView for each row. onCreateViewHolder works out a
 * per-column width from the screen width. onBindViewHolder fills the views from list[position] and
 * forwards taps on the row root to onItemClickListener with the bound item and position.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.spriteView.SpriteView

class ItemEmotionResultAdapter(val context: Context, val list: ArrayList<ItemEmotionResult>, val spacePx: Int, val numberColumn: Int): RecyclerView.Adapter<ItemEmotionResultAdapter.MyViewHolder>() {
    var currentHolder: MyViewHolder? = null
    var indexSelect = -1
    var onItemClickListener: OnItemClickListener? = null
    var imageWidth = 0
    var imageHeight = 0
    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val spriteView = itemView.findViewById<SpriteView>(R.id.spriteView)
        val textName = itemView.findViewById<TextView>(R.id.textName)
        val textCount = itemView.findViewById<TextView>(R.id.textCount)

        val textIndex = itemView.findViewById<TextView>(R.id.textIndex)
    }

    interface OnItemClickListener {
        fun onClick(itemGame: ItemEmotionResult, position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val paddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.dimen_80)
        // The context must be an Activity for this cast. The width is the screen width minus the
        // horizontal padding and numberColumn+1 gaps, split across the columns: 1080 wide, 160
        // padding, 10px spacing and 3 columns give (1080-160-40)/3 = 293.
        var space =  (ScreenSize(context as Activity).width - paddingHorizontal - (spacePx*(numberColumn+1)))/numberColumn


        imageWidth = space
        val row = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_emotion_result, parent, false)

        return MyViewHolder(row)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position >= list.size) return
        // Ranks start at one and are zero-padded below 10, so position 0 shows 01 and position 9
        // shows 10.
        holder.textIndex.text = ((position + 1).toString()).let {
            if ((position+1)<10) "0"+(position+1) else it
        }
        val item = list[position]
        holder.textName.text = item.name
        // A null playerCount shows as the text null, because toString on a nullable Int returns
        // that.
        holder.textCount.text = item.playerCount.toString()
        try {
            // Frames per row is sheet width over frame width, e.g. 1200/200 = 6. A null sprite
            // field or zero frame width throws here, and the catch then hides the sprite
            // for this row.
            holder.spriteView.visibility = View.VISIBLE
            holder.spriteView.setColumns(item.sprite!!.imageWidth!!/ item.sprite!!.framewidth!!)
            holder.spriteView.setFps(item.sprite!!.fps!!)
            holder.spriteView.setFitXY(false)
            holder.spriteView.start(item.sprite!!.link)
        }catch (e: Exception){
            holder.spriteView.visibility = View.INVISIBLE
        }
        // The lambda captures the item and position of this bind, and a recycled holder gets a new
        // listener when it is rebound.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(item, position)
        }
    }
    override fun getItemCount(): Int {
        return list.size
    }

}
