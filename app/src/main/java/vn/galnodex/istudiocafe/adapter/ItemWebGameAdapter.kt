/*
 * Shows web games as square thumbnails with names from item_web_game, sized so that numberColumn
 * cells fit across the shorter screen side. onCreateViewHolder first recomputes imageWidth and
 * imageHeight. It then builds a holder whose init applies that size to the thumbnail and picks the
 * text color from isBlackTheme, so both are fixed when a holder is created, not when it is bound.
 * Binding loads the image or hides the cell, and sends taps on layoutRoot to the optional
 * listener.
 */
package vn.galnodex.istudiocafe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemWebGame
import vn.galnodex.istudiocafe.util.ScreenSize

class ItemWebGameAdapter(
    val context: Context,
    val itemList: ArrayList<ItemWebGame>, val type: Int,
    val style: Int,
    val numberColumn: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Only read in the holder's init, so it must be set before holders are created. Changing it
     * later leaves existing rows in their old text color.
     */
    var isBlackTheme:Boolean = false
    var imageWidth: Int = 0
    var imageHeight: Int = 0

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout
        val imgThumbnail: ImageView
        val textName: TextView

        init {
            layoutRoot = itemView.findViewById(R.id.layoutRoot)
            imgThumbnail = itemView.findViewById(R.id.imageViewIcon)
            textName = itemView.findViewById(R.id.textName)
            if(isBlackTheme){
                textName.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                textName.setTextColor(ContextCompat.getColor(context, R.color.black_tt))
            }
            imgThumbnail?.let {
                val params = it.layoutParams
                params?.width = imageWidth
                params?.height = imageHeight
            }
        }
    }

    // Square cells sized to fit numberColumn columns across the shorter screen side
    fun initViewSize(viewType: Int){
        val window = ScreenSize(context)
        // Taking the smaller dimension gives the same cell size in portrait and landscape.
        val screenWith = if (window.width > window.height) window.height else window.width
        val mSpacing = context.resources.getDimensionPixelSize(R.dimen.dimen_10)
        // Subtracts numberColumn + 1 spacings before dividing. For example, a 1080 px short side,
        // 3 columns and 30 px spacing give (1080 - 120) / 3 = 320 px. numberColumn must be at
        // least 1, or this divides by zero.
        imageWidth = (screenWith - mSpacing * (numberColumn + 1)) / numberColumn
        imageHeight = imageWidth
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_web_game, parent, false)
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

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemWebGame, position: Int) {
        // An item with a null or empty image has its layoutRoot and thumbnail set to GONE. The
        // visible branch resets both to VISIBLE because the same holder may have been hidden by an
        // earlier bind.
        if(!itemObj.image.isNullOrEmpty()) {
            holder.layoutRoot.visibility = View.VISIBLE
            holder.imgThumbnail.visibility = View.VISIBLE
            MyApplication.getInstance()
                .loadImageCircle(context, holder.imgThumbnail, itemObj.image, R.drawable.avatar_placeholder)
        } else {
            holder.layoutRoot.visibility = View.GONE
            holder.imgThumbnail.visibility = View.GONE
        }
        var number = (position + 1).toString()
        if (number.toInt() < 10) {
            number = "0$number"
        }
        holder.textName.text = itemObj.name
        // Taps do nothing while onItemClickListener is null, and the position reported is the one
        // captured at bind time.
        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemClickListener {
        fun onClick(itemObject: ItemWebGame, position: Int)
    }
}
