/*
 * Shows a list of ItemBaseCategory entries in a RecyclerView as either stacked 16:9 thumbnails or
 * rounded tiles, with the whole list using one style. Item sizes come from the shorter screen side
 * and the column count. They are computed into shared fields just before each holder is built, and
 * each holder's init reads them. Taps pass the tapped item and its position to an optional
 * listener.
 */
package vn.galnodex.istudiocafe.voucher

import android.app.Activity
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.util.ScreenSize

/**
 * style applies to every row, and numberColumn is used only by the vertical layout.
 */
class BaseCategoryAdapter(
    val activity: Activity,
    val itemList: ArrayList<ItemBaseCategory>,
    val style: Int,
    val numberColumn: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val STYLE_VERTICAL = 1
        val STYLE_HORIZONTAL = 2
    }

    /**
     * Written by initViewSize and read in the holders' init blocks, so they only hold the right
     * sizes after initViewSize has run for that holder.
     */
    var imageWidth = 0
    var imageHeight = 0

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Every position gets the same view type, so the RecyclerView only ever creates one kind of
     * holder.
     */
    override fun getItemViewType(position: Int): Int {
        return style
    }

    /**
     * The shorter screen side is used, so sizes stay the same in landscape. For example, with a
     * 1080 px side, 20 px space and 2 columns, vertical gives (1080 - 60) / 2 = 510 wide and 510 *
     * 9 / 16 = 286 high. Horizontal gives (1080 - 40) / 2 = 520 and leaves imageHeight unchanged.
     * numberColumn must be positive, because zero throws ArithmeticException in the integer
     * division.
     */
    fun initViewSize(viewType: Int) {
        val size = ScreenSize(activity)
        val screenWidth = if (size.width > size.height) size.height else size.width
        val space = activity.resources.getDimensionPixelSize(R.dimen.space_item)
        if (viewType == STYLE_VERTICAL) {
            imageWidth = (screenWidth - space * (numberColumn + 1)) / numberColumn
            val bestHeight = imageWidth * 9 / 16
            imageHeight = bestHeight
        } else if (viewType == STYLE_HORIZONTAL) {
            imageWidth =
                (screenWidth - space * 2) / 2 // 2 = number of items shown across the screen width
        }
    }

    /**
     * Does nothing unless the view's params belong to a StaggeredGridLayoutManager.
     */
    fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = isFullSpan
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Must run before the holder constructors below, because their init blocks copy imageWidth
        // and imageHeight into the layout params.
        initViewSize(viewType)
        return when (viewType) {
            STYLE_VERTICAL -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_base_category_vertical, parent, false)
                setFullSpan(view, false)
                VerticalViewHolder(view)
            }
            STYLE_HORIZONTAL -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_base_category_horizontal, parent, false)
                setFullSpan(view, false)
                HorizontalViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_base_category_vertical, parent, false)
                setFullSpan(view, false)
                VerticalViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = itemList[position]
        if (holder is VerticalViewHolder) {
            bindDataVerticalView(holder, category, position)
        } else if (holder is HorizontalViewHolder) {
            bindDataHorizontalView(holder, category, position)
        }
    }

    fun bindDataVerticalView(
        holder: VerticalViewHolder,
        itemObj: ItemBaseCategory,
        position: Int
    ) {
        holder.textName.text = itemObj.name
        MyApplication.getInstance().loadImage(activity, holder.imageThumbnail, itemObj.image)
    }

    fun bindDataHorizontalView(
        holder: HorizontalViewHolder,
        itemObj: ItemBaseCategory,
        position: Int
    ) {
        holder.textName.text = itemObj.name
        MyApplication.getInstance().loadImage(activity, holder.imageThumbnail, itemObj.image)
    }

    inner class VerticalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val imageThumbnail: ImageView = itemView.findViewById(R.id.imageThumbnail)
        val textName: TextView = itemView.findViewById(R.id.textName)

        init {
            layoutRoot.setOnClickListener {
                // adapterPosition is NO_POSITION when the item has been removed or the adapter is
                // waiting for a layout pass, so the guard stops itemList from being read at -1.
                val position = this.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[position], position)
            }

            // The existing params object is changed directly while the holder is being built,
            // before the view is laid out.
            val params = imageThumbnail.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
        }
    }

    fun setRound(view: View) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The radius is read from resources on each outline request, and clipToOutline
                // makes the rounded shape clip the view's children too.
                val radius = activity.resources.getDimensionPixelSize(R.dimen.dimen_5) * 1f
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        view.clipToOutline = true
    }

    inner class HorizontalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val imageThumbnail: ImageView = itemView.findViewById(R.id.imageThumbnail)
        val textName: TextView = itemView.findViewById(R.id.textName)

        init {
            setRound(itemView)

            layoutRoot.setOnClickListener {
                val position = this.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onClick(itemList[position], position)
            }

            // The tile root is imageWidth wide, and its square icon is a third of that, so 520
            // gives a 173 px icon.
            val params = layoutRoot.layoutParams
            params.width = imageWidth
            val paramsImageView = imageThumbnail.layoutParams as LinearLayout.LayoutParams
            paramsImageView.height = imageWidth / 3
            paramsImageView.width = imageWidth / 3
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemBaseCategory, position: Int)
    }
}
