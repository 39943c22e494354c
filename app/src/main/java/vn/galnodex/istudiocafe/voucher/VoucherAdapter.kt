/*
 * Shows a list of vouchers in a RecyclerView in one of four layouts, picked by the style string
 * given to the constructor. getItemViewType turns that string into an int view type.
 * onCreateViewHolder first calls initViewSize to store image dimensions in the adapter's shared
 * imageWidth/imageHeight fields, then inflates a layout whose holder reads those fields in its
 * init block. onBindViewHolder picks a bind method by holder class; each one fills in name,
 * images, prices with a struck-through old price, a status ribbon and an optional user row. Clicks
 * on the item root go to onItemClickListener with the item and its adapter position.
 */
package vn.galnodex.istudiocafe.voucher

import android.app.Activity
import android.graphics.Outline
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import java.util.ArrayList

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.TextUtil

/**
 * numberColumn is a divisor in the grid sizing, so it must be non-zero when style is the grid
 * string. itemList is read directly by position in binding and in click handlers, so it has to
 * stay in step with the notifications sent to the RecyclerView.
 */
class VoucherAdapter(val activity: Activity, val itemList: ArrayList<ItemVoucher>, val style: String, val numberColumn: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null

    /**
     * These are written by initViewSize on every onCreateViewHolder call and read once by the new
     * holder's init block. A holder keeps the size it got at creation even if a later call changes
     * these fields.
     */
    var imageWidth = 0
    var imageHeight = 0

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    /**
     * The result ignores position, so every row in one adapter has the same view type. A style
     * string that matches none of the constants falls back to STYLE_LIST.
     */
    override fun getItemViewType(position: Int): Int {
        return when (this.style) {
            STYLE_LISTBOX_STRING -> STYLE_LISTBOX
            STYLE_GRID_STRING -> STYLE_GRID
            STYLE_HORIZONTAL_STRING -> STYLE_HORIZONTAL
            STYLE_LIST_STRING -> STYLE_LIST
            else -> STYLE_LIST
        }
    }

    /**
     * When false, binLayoutUserData returns at once and never touches the user row, so that row
     * keeps whatever visibility its layout file declares.
     */
    var showLayoutUser: Boolean = false

    /**
     * Sizes come from the shorter screen side minus (numberColumn + 1) gaps, using integer
     * arithmetic. Example with short side 1080, space_item 20 and numberColumn 2: list gives 1020
     * * 4 / 13 = 313 square; listbox gives 1020 wide by 408 high; grid gives 510 wide by 318 high;
     * horizontal gives 432 wide by 270 high and ignores numberColumn. Any other viewType leaves
     * the previous values in place.
     */
    fun initViewSize(viewType: Int) {
        val screenSize = ScreenSize(this.activity)
        // the shorter screen side is used as the reference width
        val height  = if (screenSize.width > screenSize.height) screenSize.height else screenSize.width
        val space_item = this.activity.resources.getDimensionPixelSize(R.dimen.space_item)
        if (viewType == STYLE_LIST) {
            this.imageWidth = (height - space_item * (this.numberColumn + 1)) * 4 / 13
            this.imageHeight = this.imageWidth
        } else if (viewType == STYLE_LISTBOX) {
            this.imageWidth = (height - space_item * (this.numberColumn + 1))
            this.imageHeight = this.imageWidth * 2 / 5
        } else if (viewType == STYLE_GRID) {
            this.imageWidth = (height - space_item * (this.numberColumn + 1)) / this.numberColumn
            this.imageHeight = this.imageWidth * 5 / 8
        } else if (viewType == STYLE_HORIZONTAL) {
            this.imageWidth = height * 2 / 5
            this.imageHeight = this.imageWidth * 5 / 8
        }
    }

    /**
     * This only has an effect when the view's params belong to a StaggeredGridLayoutManager.
     * Params of any other layout manager are left unchanged. Every call in this adapter passes
     * false, so each item occupies a single span.
     */
    fun setFullSpan(view: View, isFullSpan: Boolean) {
        if (view.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = isFullSpan
        }
    }

    /**
     * initViewSize must run before any holder is built, because the holder init blocks copy
     * imageWidth/imageHeight into the image container. The horizontal style reuses the grid layout
     * and passes isHorizontal = true. An unknown view type falls through to the list layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        if (viewType == STYLE_LIST) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_voucher_listview, parent, false)
            setFullSpan(view, false)
            return ListViewHolder(view)
        } else if (viewType == STYLE_LISTBOX) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_voucher_listboxview, parent, false)
            setFullSpan(view, false)
            return ListBoxViewHolder(view)
        } else if (viewType == STYLE_GRID) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_voucher_gridview, parent, false)
            setFullSpan(view, false)
            return GridViewHolder(view)
        } else if (viewType == STYLE_HORIZONTAL) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_voucher_gridview, parent, false)
            setFullSpan(view, false)
            return GridViewHolder(view, true);
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.item_voucher_listview, parent, false)
        setFullSpan(view, false)
        return ListViewHolder(view)
    }

    /**
     * The holder's class, not the view type, decides which bind method runs. GridViewHolder covers
     * both the grid and the horizontal styles.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObj = itemList[position]
        if (holder is ListViewHolder) {
            this.bindDataListView(holder as ListViewHolder, itemObj, position)
        } else if (holder is ListBoxViewHolder) {
            this.bindDataListBoxView(holder as ListBoxViewHolder, itemObj, position)
        } else if (holder is GridViewHolder) {
            this.bindDataGridView(holder as GridViewHolder, itemObj, position)
        }
    }

    fun bindDataListView(holder: ListViewHolder, itemObj: ItemVoucher, position: Int) {
        holder.textName.text = itemObj.getName()
        MyApplication.getInstance().loadImage(this.activity, holder.imageThumbnail, itemObj.getImage(), true)
        MyApplication.getInstance().loadImageNoPlaceHolder(this.activity, holder.imageBrandLogo, itemObj.getBrandLogo())
        holder.textExprireDate.text = itemObj.getExpiredDate()
        // Only the list layout adds the "Giá KM: " label. A null discount price is formatted as 0.
        holder.textDiscountPrice.text = "Giá KM: " + TextUtil.formatMoney(itemObj.getDiscountPrice()?: 0L)
        // The comparison is made on the nullable values. Both null counts as equal and hides the
        // old price and percent. One null and one set shows both, with the null side formatted as
        // 0.
        if (itemObj.getDiscountPrice() == itemObj.getPrice()) { //hide old price
            holder.textPrice.visibility = View.GONE;
            holder.textPercent.visibility = View.GONE;
        } else { //percent and price
            holder.textPrice.visibility = View.VISIBLE;
            holder.textPercent.visibility = View.VISIBLE;

            holder.textPrice.text = TextUtil.formatMoney(itemObj.getPrice() ?: 0L)
            holder.textPercent.text = itemObj.getPercent()

            // The formatted price is read back and wrapped in a strikethrough span covering its
            // whole length. Because this branch sets the text again on every bind, a recycled
            // holder always gets a fresh span.
            val textContent = holder.textPrice.text.toString()
            val spanBuilder = SpannableString(textContent)
            spanBuilder.setSpan(StrikethroughSpan(), 0, textContent.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textPrice.text = spanBuilder;

        }
        val voucherReceive = itemObj.getVoucherReceive()
        if (!voucherReceive.isNullOrEmpty()) {
            // The match is case-sensitive because ignoreCase is false. Every lowercase "vào lúc"
            // is replaced with a line break followed by the capitalised phrase before the text is
            // rendered as HTML.
            val voucherReceiveFormat = voucherReceive.replace("vào lúc", "<br/> Vào lúc", false)
            TextUtil.setHtmlTextView(voucherReceiveFormat, holder.textFrom)
            holder.textFrom.visibility = View.VISIBLE
        } else {
            holder.textFrom.visibility = View.GONE
        }

        val textStatusVoucher = itemObj.getStatusName()
        // -10 is the same sentinel getBgStatus returns for types without a ribbon.
        var resID = -10;
        if (textStatusVoucher.isNullOrEmpty()) {
            holder.textStatus.visibility = View.GONE;
        } else {
            resID = getBgStatus(itemObj.getStatusType())
            // The ribbon is shown only when the status name is non-empty and the status type maps
            // to a drawable. Either check failing hides it, so a recycled holder doesn't keep an
            // old ribbon.
            if (resID == -10) {
                holder.textStatus.visibility = View.GONE;
            } else {
                holder.textStatus.visibility = View.VISIBLE;
                holder.textStatus.text = itemObj.getStatusName()
                holder.textStatus.background = ContextCompat.getDrawable(activity, resID)
            }
        }
        val viewLine = holder.viewLine
        val layoutUser = holder.layoutUser
        val imageAvatar = holder.imageAvatar
        val textFullName = holder.textFullName
        // The user row views are passed one by one, so all three holder classes can share one
        // binding method.
        binLayoutUserData(itemObj, viewLine, layoutUser, imageAvatar, textFullName)
    }

    /**
     * This is the same flow as the list binding, except there is no price label prefix and no
     * textFrom row, and the brand logo is loaded through loadImage rather than
     * loadImageNoPlaceHolder.
     */
    fun bindDataListBoxView(holder: ListBoxViewHolder, itemObj: ItemVoucher, position: Int) {
        holder.textName.text = itemObj.getName()
        MyApplication.getInstance().loadImage(this.activity, holder.imageThumbnail, itemObj.getImage())
        MyApplication.getInstance().loadImage(this.activity, holder.imageBrandLogo, itemObj.getBrandLogo())
        holder.textExprireDate.text = itemObj.getExpiredDate()
        holder.textDiscountPrice.text = TextUtil.formatMoney(itemObj.getDiscountPrice() ?: 0L)
        if (itemObj.getDiscountPrice() == itemObj.getPrice()) { //hide old price
            holder.textPrice.visibility = View.GONE;
            holder.textPercent.visibility = View.GONE;
        } else { //percent and price
            holder.textPrice.visibility = View.VISIBLE;
            holder.textPercent.visibility = View.VISIBLE;

            holder.textPrice.text = TextUtil.formatMoney(itemObj.getPrice()?: 0L)
            holder.textPercent.text = itemObj.getPercent()

            val textContent = holder.textPrice.text.toString()
            val spanBuilder = SpannableString(textContent)
            spanBuilder.setSpan(StrikethroughSpan(), 0, textContent.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textPrice.text = spanBuilder;

        }

        val textStatusVoucher = itemObj.getStatusName()
        var resID = -10;
        if (textStatusVoucher.isNullOrEmpty()) {
            holder.textStatus.visibility = View.GONE;
        } else {
            resID = getBgStatus(itemObj.getStatusType())
            if (resID == -10) {
                holder.textStatus.visibility = View.GONE;
            } else {
                holder.textStatus.visibility = View.VISIBLE;
                holder.textStatus.text = itemObj.getStatusName()
                holder.textStatus.background = ContextCompat.getDrawable(this.activity, resID)
            }
        }
        val viewLine = holder.viewLine
        val layoutUser = holder.layoutUser
        val imageAvatar = holder.imageAvatar
        val textFullName = holder.textFullName
        binLayoutUserData(itemObj, viewLine, layoutUser, imageAvatar, textFullName)
    }

    /**
     * This serves both the grid and horizontal styles, since both create GridViewHolder. Like the
     * listbox binding, it has no textFrom row.
     */
    fun bindDataGridView(holder: GridViewHolder, itemObj: ItemVoucher, position: Int) {
        holder.textName.text = itemObj.getName()
        MyApplication.getInstance().loadImage(this.activity, holder.imageThumbnail, itemObj.getImage())
        MyApplication.getInstance().loadImageNoPlaceHolder(this.activity, holder.imageBrandLogo, itemObj.getBrandLogo())
        holder.textExprireDate.text = itemObj.getExpiredDate()
        holder.textDiscountPrice.text = TextUtil.formatMoney(itemObj.getDiscountPrice()?: 0L)
        if (itemObj.getDiscountPrice() == itemObj.getPrice()) { //hide old price
            holder.textPrice.visibility = View.GONE;
            holder.textPercent.visibility = View.GONE;
        } else { //percent and price
            holder.textPrice.visibility = View.VISIBLE;
            holder.textPercent.visibility = View.VISIBLE;

            holder.textPrice.text = TextUtil.formatMoney(itemObj.getPrice() ?: 0L)
            holder.textPercent.text = itemObj.getPercent()

            val textContent = holder.textPrice.text.toString()
            val spanBuilder = SpannableString(textContent)
            spanBuilder.setSpan(StrikethroughSpan(), 0, textContent.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textPrice.text = spanBuilder;

        }

        val textStatusVoucher = itemObj.getStatusName();
        var resID = -10;
        if (textStatusVoucher.isNullOrEmpty()) {
            holder.textStatus.visibility = View.GONE;
        } else {
            resID = getBgStatus(itemObj.getStatusType())
            if (resID == -10) {
                holder.textStatus.visibility = View.GONE;
            } else {
                holder.textStatus.visibility = View.VISIBLE;
                holder.textStatus.text = itemObj.getStatusName()
                holder.textStatus.background = ContextCompat.getDrawable(this.activity, resID)
            }
        }
        val viewLine = holder.viewLine
        val layoutUser = holder.layoutUser
        val imageAvatar = holder.imageAvatar
        val textFullName = holder.textFullName
        binLayoutUserData(itemObj, viewLine, layoutUser, imageAvatar, textFullName)
    }


    /**
     * The user row is shown only when the user name is non-empty; the avatar is loaded only in
     * that case. When the name is empty, the divider line and the user row are hidden together.
     */
    fun binLayoutUserData(itemObj: ItemVoucher, viewLine: View, layoutUser: LinearLayout, imageAvatar: ImageView, textFullName: TextView) {
        if (!showLayoutUser)
            return
        if (itemObj.getUserName().isNullOrEmpty()) {
            viewLine.visibility = View.GONE;
            layoutUser.visibility = View.GONE;
        } else {
            viewLine.visibility = View.VISIBLE;
            layoutUser.visibility = View.VISIBLE;

            textFullName.text = itemObj.getUserName()
            MyApplication.getInstance().loadAvatar(this.activity, imageAvatar, itemObj.getUserAvatar(), true);

        }

    }

    /**
     * The radius is read from resources each time the outline is computed. The outline always
     * covers the view's current width and height, so it follows later size changes.
     */
    fun setRound(view: View) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val rad = activity.resources.getDimensionPixelSize(R.dimen.dimen_5) * 1f
                outline.setRoundRect(0, 0, view.width, view.height, rad)
            }
        }
        // enable clipping
        view.clipToOutline = true

    }

    // returns -10 when the status has no ribbon
    fun getBgStatus(statusType: Int): Int {
        // Types 7 and 9 share the waiting ribbon. Type 4, and every value not listed, gets no
        // ribbon.
        when (statusType) {
            0 -> return R.drawable.ic_voucher_ribbon_new
            1 -> return R.drawable.ic_voucher_ribbon_selling
            2 -> return R.drawable.ic_voucher_ribbon_donated
            3 -> return R.drawable.ic_voucher_ribbon_used
            5 -> return R.drawable.ic_voucher_ribbon_expired
            6 -> return R.drawable.ic_voucher_ribbon_selled
            7, 9 -> return R.drawable.ic_voucher_ribbon_waiting
            8 -> return R.drawable.ic_voucher_ribbon_received
            else -> return -10;
        }

    }

    /**
     * This is the only holder that looks up textFrom, which bindDataListView needs for the receive
     * text.
     */
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val layoutImage: RelativeLayout = itemView.findViewById(R.id.layoutImage)
        val imageThumbnail: ImageView  = itemView.findViewById(R.id.imageThumbnail)
        val imageBrandLogo: ImageView  = itemView.findViewById(R.id.imageBrandLogo)
        val textStatus: TextView = itemView.findViewById(R.id.textStatus)
        val textPercent: TextView = itemView.findViewById(R.id.textPercent)
        val textExprireDate: TextView = itemView.findViewById(R.id.textExprireDate)
        val textPrice: TextView = itemView.findViewById(R.id.textPrice)
        val textDiscountPrice: TextView = itemView.findViewById(R.id.textDiscountPrice)
        val viewLine: View = itemView.findViewById(R.id.viewLine)
        val layoutUser: LinearLayout  = itemView.findViewById(R.id.layoutUser)
        val imageAvatar: ImageView = itemView.findViewById(R.id.imageAvatar)
        val textFullName: TextView = itemView.findViewById(R.id.textFullName)
        val textFrom: TextView = itemView.findViewById(R.id.textFrom)

        init {
            layoutRoot.setOnClickListener {
                // adapterPosition is NO_POSITION while an item is being removed or before layout.
                // The check prevents indexing itemList with that value. The listener is read at
                // click time, so it can be set or changed after holders exist.
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    val itemObj = itemList[adapterPosition]
                    onItemClickListener!!.onClick(itemObj, adapterPosition)
                }
            }

            // The existing params are changed in place, so this cast requires layoutImage's parent
            // to be a LinearLayout; otherwise construction throws a ClassCastException.
            var layoutParams = layoutImage.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = imageWidth
            layoutParams.height = imageHeight
        }
    }

    /**
     * This holder has the same fields as ListViewHolder except textFrom, matching what
     * bindDataListBoxView fills in.
     */
    inner class ListBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val layoutImage: RelativeLayout = itemView.findViewById(R.id.layoutImage)
        val imageThumbnail: ImageView  = itemView.findViewById(R.id.imageThumbnail)
        val imageBrandLogo: ImageView  = itemView.findViewById(R.id.imageBrandLogo)
        val textStatus: TextView = itemView.findViewById(R.id.textStatus)
        val textPercent: TextView = itemView.findViewById(R.id.textPercent)
        val textExprireDate: TextView = itemView.findViewById(R.id.textExprireDate)
        val textPrice: TextView = itemView.findViewById(R.id.textPrice)
        val textDiscountPrice: TextView = itemView.findViewById(R.id.textDiscountPrice)
        val viewLine: View = itemView.findViewById(R.id.viewLine)
        val layoutUser: LinearLayout  = itemView.findViewById(R.id.layoutUser)
        val imageAvatar: ImageView = itemView.findViewById(R.id.imageAvatar)
        val textFullName: TextView = itemView.findViewById(R.id.textFullName)

        init {
            layoutRoot.setOnClickListener {
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    val itemObj = itemList[adapterPosition]
                    onItemClickListener!!.onClick(itemObj, adapterPosition)
                }
            }

            // As with the list holder, the image size is fixed once here from the adapter fields
            // and is not recomputed on rebind.
            var layoutParams = layoutImage.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = imageWidth
            layoutParams.height = imageHeight
        }
    }

    /**
     * isHorizontal is true only for STYLE_HORIZONTAL. The other difference in behaviour is the
     * root width set in the init block.
     */
    inner class GridViewHolder(itemView: View, isHorizontal: Boolean = false) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: LinearLayout = itemView.findViewById(R.id.layoutRoot)
        val textName: TextView = itemView.findViewById(R.id.textName)
        val layoutImage: RelativeLayout = itemView.findViewById(R.id.layoutImage)
        val imageThumbnail: ImageView  = itemView.findViewById(R.id.imageThumbnail)
        val imageBrandLogo: ImageView  = itemView.findViewById(R.id.imageBrandLogo)
        val textStatus: TextView = itemView.findViewById(R.id.textStatus)
        val textPercent: TextView = itemView.findViewById(R.id.textPercent)
        val textExprireDate: TextView = itemView.findViewById(R.id.textExprireDate)
        val textPrice: TextView = itemView.findViewById(R.id.textPrice)
        val textDiscountPrice: TextView = itemView.findViewById(R.id.textDiscountPrice)
        val viewLine: View = itemView.findViewById(R.id.viewLine)
        val layoutUser: LinearLayout  = itemView.findViewById(R.id.layoutUser)
        val imageAvatar: ImageView = itemView.findViewById(R.id.imageAvatar)
        val textFullName: TextView = itemView.findViewById(R.id.textFullName)

        init {
            layoutRoot.setOnClickListener {
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    val itemObj = itemList[adapterPosition]
                    onItemClickListener!!.onClick(itemObj, adapterPosition)
                }
            }

            if (isHorizontal) {
                // In a horizontal row the root width is switched to WRAP_CONTENT, so each item's
                // width follows its content, chiefly the fixed image width, instead of the width
                // the layout file declares.
                var layoutParams = layoutRoot.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // The image size comes from initViewSize's grid or horizontal branch, whichever ran
            // just before this holder was created.
            var layoutParams = layoutImage.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = imageWidth
            layoutParams.height = imageHeight
        }
    }

    /**
     * This is called from the holders' click handlers with the item and its current adapter
     * position.
     */
    interface OnItemClickListener {
        fun onClick(itemObj: ItemVoucher, position: Int)
    }


    /**
     * The int constants are the view types returned by getItemViewType. The strings are the style
     * values the constructor recognises; any other string is treated as the list style.
     */
    companion object {
        val STYLE_LIST = 1
        val STYLE_LISTBOX = 2
        val STYLE_GRID = 3
        val STYLE_HORIZONTAL = 4

        val STYLE_LIST_STRING = "listview"
        val STYLE_LISTBOX_STRING = "listbox"
        val STYLE_GRID_STRING = "gridview"
        val STYLE_HORIZONTAL_STRING = "horizontal"
    }
}
