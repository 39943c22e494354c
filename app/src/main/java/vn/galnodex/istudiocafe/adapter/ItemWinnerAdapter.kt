/*
 * Shows a numbered list of winners in a RecyclerView, each row with a circular avatar, a two-digit
 * rank and a name. Before each row view is inflated, onCreateViewHolder sizes the avatar square
 * from the screen's shorter side and the column count. FrameViewHolder reads that size and
 * isBlackTheme in its init, so both must be set before rows are created. Taps on a row go to
 * onItemClickListener with the winner and its position.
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

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemWiner
import vn.galnodex.istudiocafe.util.ScreenSize

class ItemWinnerAdapter(
    val context: Context,
    val itemList: ArrayList<ItemWiner>,
    val type: Int,
    val style: Int,
    val numberColumn: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    var imageWidth = 0
    var imageHeight = 0
    var isBlackTheme: Boolean = false

    /**
     * Uses the shorter screen side, so portrait and landscape give the same size. For example, a
     * 1080 px side, a 20 px divider and 3 columns give (1080 - 80) / 3 = 333 px by integer
     * division. viewType is not used.
     */
    fun initViewSize(viewType: Int) {
        val screenSize = ScreenSize(context)
        val widthDevice =
            if (screenSize.width > screenSize.height) screenSize.height else screenSize.width
        val divider = context.resources.getDimensionPixelSize(R.dimen.dimen_10)
        imageWidth = (widthDevice - (divider * (numberColumn + 1))) / numberColumn
        imageHeight = imageWidth

    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val wrapper = LayoutInflater.from(parent.context)
        val view = wrapper.inflate(R.layout.item_winner, parent, false)
        return FrameViewHolder(view)

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val winer = itemList[position]
        when (holder) {
            is FrameViewHolder -> {
                bindDataFrameView(holder, winer, position)
            }
        }
    }

    fun bindDataFrameView(holder: FrameViewHolder, itemObj: ItemWiner, position: Int) {
        // A winner with no avatar has the whole row hidden, which also leaves its click listener
        // unreachable.
        if (!itemObj.avatar.isNullOrEmpty()) {
            holder.layoutRoot.visibility = View.VISIBLE
            holder.imgThumbnail.visibility = View.VISIBLE
            MyApplication.getInstance().loadImageCircle(
                context,
                holder.imgThumbnail,
                itemObj.avatar,
                R.drawable.avatar_placeholder
            )
        } else {
            holder.layoutRoot.visibility = View.GONE
            holder.imgThumbnail.visibility = View.GONE
        }
        // Pads ranks below 10 to two digits: position 0 shows "01" and position 9 shows "10".
        var index = (position + 1).toString() + ""

        if (position + 1 < 10) {
            index = "0" + index
        }
        holder.textIndex.text = index
        holder.textName.text = itemObj.fullName

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObj, position)
        }

    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Each position becomes its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemClickListener {
        fun onClick(itemObject: ItemWiner, position: Int)
    }

    inner class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgThumbnail: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textIndex: TextView = itemView.findViewById(R.id.textIndex)
        val textName: TextView = itemView.findViewById(R.id.textName)

        /**
         * Text colour and avatar size are fixed once here, when the holder is created, so later
         * changes to isBlackTheme or the image size reach only holders created afterwards.
         */
        init {
            if (isBlackTheme) {
                textName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            } else {
                textName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_tt
                    )
                )
            }
            var layoutParams = imgThumbnail.layoutParams
            layoutParams?.width = imageWidth
            layoutParams?.height = imageHeight
        }

    }

}
