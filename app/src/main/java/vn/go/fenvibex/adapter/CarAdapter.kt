/*
 * Feeds a RecyclerView with car entries from itemList, using one of two row layouts that the
 * isHorizontal constructor flag picks once for the whole list rather than per item. Each
 * onCreateViewHolder call first recomputes imageWidth and imageHeight from the screen and then
 * inflates the row. The horizontal holder copies those sizes into its image's layout params while
 * it is being built, so the sizing must run before the holder exists. Binding reads itemList by
 * position, and a tap hands the tapped item and its position to onItemClickListener.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.car.CarChildFragment
import vn.go.fenvibex.model.ItemCarDetail
import vn.galnodex.istudiocafe.util.ScreenSize

class CarAdapter(val context: Context, val itemList:ArrayList<ItemCarDetail>, val isHorizontal:Boolean? = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null, taps on either row type do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    var bgHoursTransparent = false
    var today: IntArray? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * These defaults apply until initViewSize runs, and only HorizontalViewHolder uses them, for
     * its image.
     */
    var imageWidth: Int = 300
    var imageHeight: Int = 100
    private fun initViewSize() {
        // image width is a third of the shorter screen side
        val size = ScreenSize(context)
        // For example, a 1080x2340 portrait screen keeps 1080, which gives imageWidth 360 and
        // imageHeight 180, a 2:1 box.
        var screenSize = size.width
        if (size.width > size.height) {
            screenSize = size.height
        }
        imageWidth = screenSize / 3
        imageHeight = imageWidth / 2
    }

    /**
     * This acts only when the row's layout params come from a StaggeredGridLayoutManager and does
     * nothing under any other layout manager. Passing false keeps the row inside one span instead
     * of stretching it across all columns.
     */
    private fun setFullSpan(view: View, isFullSpan : Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams?.let {
                it.isFullSpan = isFullSpan
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        // The sizes are recomputed on every holder creation so they follow the current screen, and
        // they must be ready before HorizontalViewHolder reads them in its init.
        initViewSize()

        // Because isHorizontal is nullable, a null value behaves like false and selects the
        // vertical layout.
        if (isHorizontal == true) {
            // Inflating against viewGroup without attaching gives the view layout params made by
            // the parent, and setFullSpan then inspects those params.
            val v: View = LayoutInflater.from(context).inflate(R.layout.item_car_horizontal, viewGroup, false)
            setFullSpan(v, false)
            viewHolder = HorizontalViewHolder(v)
        } else {
            val v: View = LayoutInflater.from(context).inflate(R.layout.item_car, viewGroup, false)
            setFullSpan(v, false)
            viewHolder = ViewHolder(v)
        }

        return viewHolder
    }

    /**
     * Both holders share the base ViewHolder type, so binding is routed by holder class, and a
     * holder of any other class stays unbound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ViewHolder){
            viewHolder.bindData(position)
        } else if (viewHolder is HorizontalViewHolder) {
            viewHolder.bindData(position)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The position is read when the tap happens rather than saved at bind time, so it
                // stays current after inserts or removals. NO_POSITION means the holder is no
                // longer tied to an item, and the tap is then ignored.
                val position = absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClickListener?.onClick(itemList[position], position)
            }
            val layout = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
            AppUtil.setRound(context, layout, R.dimen.dimen_5)
        }

        fun bindData(position: Int) {
            val detail: ItemCarDetail = itemList[position]
            itemView.findViewById<TextView>(R.id.textName).text = detail.name ?: ""
            // The type, origin and engine values go into the string as they are, whereas name and
            // the prices fall back to an empty string when null.
            itemView.findViewById<TextView>(R.id.textType).text = "Dòng xe: ${detail.type}"
            itemView.findViewById<TextView>(R.id.textOrigin).text = "Nguồn gốc: ${detail.origin}"
            itemView.findViewById<TextView>(R.id.textEngine).text = "Động cơ: ${detail.engine}"
            itemView.findViewById<TextView>(R.id.textPrice).text = detail.price ?: ""
            itemView.findViewById<TextView>(R.id.textPriceSell).text = detail.priceSell ?: ""

            AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), detail.image)
        }
    }

    inner class HorizontalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val position = absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClickListener?.onClick(itemList[position], position)
            }

            val image = itemView.findViewById<ImageView>(R.id.imageIcon)
            // The cast requires the image's parent in item_car_horizontal to be a LinearLayout.
            // The sizes were set by initViewSize just before this holder was constructed.
            val layoutParam = image.layoutParams as LinearLayout.LayoutParams
            layoutParam.width = imageWidth
            layoutParam.height = imageHeight

            val layout = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
            AppUtil.setRound(context, layout, R.dimen.dimen_10)
        }

        fun bindData(position: Int) {
            val detail: ItemCarDetail = itemList[position]
            itemView.findViewById<TextView>(R.id.textName).text = detail.name ?: ""
            itemView.findViewById<TextView>(R.id.textBrand).text = detail.brand ?: ""
            // The sale price is formatted through CarChildFragment.formatPrice, whereas the
            // vertical row shows priceSell as it is.
            itemView.findViewById<TextView>(R.id.textPriceSell).text = CarChildFragment.formatPrice(detail.priceSell)
            AppUtil.loadImage(context, itemView.findViewById<ImageView>(R.id.imageIcon), detail.image)
        }
    }

    interface OnItemClickListener {
        fun onClick(itemObj: ItemCarDetail, position: Int)
    }
}
