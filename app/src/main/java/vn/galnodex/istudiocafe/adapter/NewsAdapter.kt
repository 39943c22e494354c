/*
 * Feeds a RecyclerView with ItemNews rows, picking one of several card layouts per row from the
 * constructor's style value and the item's type. For each new holder the path is getItemViewType,
 * then onCreateViewHolder. onCreateViewHolder calls initViewSize to write the shared imageWidth
 * and imageHeight fields before the holder's init block reads them to size its image box.
 * onBindViewHolder then dispatches on the holder's class to one bindData method. That method fills
 * text, toggles visibility, loads images through MyApplication and routes taps to the optional
 * OnItemClickListener. Theme and button flags are read only when a holder is built, so they need
 * to be set before the list first lays out.
 */
package vn.galnodex.istudiocafe.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Outline
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

/**
 * Constructor values: style is the default view type for every row, and numberColumn divides the
 * shorter screen side for the column-based types. isRelatesList both blocks the feature promotion
 * and recolors list rows.
 */
@Suppress("SpellCheckingInspection")
class NewsAdapter(val activity: Activity, val itemList: ArrayList<ItemNews>, val style: Int, val numberColumn: Int, val isRelatesList: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only in the GridViewHolder init; false hides the info button row on holders created
     * afterwards, while existing holders keep their state.
     */
    var isShowButtonInfo: Boolean = true
    /**
     * Every tap handler goes through a safe call, so with no listener set, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Read in the init blocks of list, list box and grid holders; changing it later does not
     * recolor holders already created and being recycled.
     */
    var isBlackTheme = false
    /**
     * Scratch values shared across holders: initViewSize writes them and the next holder init
     * consumes them, so they are only meaningful right after onCreateViewHolder has called
     * initViewSize.
     */
    var imageWidth: Int = 0
    var imageHeight: Int = 0

    override fun getItemCount(): Int = itemList.size

    /**
     * Every row takes the adapter's style, except that an item whose type equals "feature" is
     * promoted to type 3 unless this is a related list or style is 21 or 4. Example: style 2 with
     * a feature item gives 3, while style 4 with the same item stays 4.
     */
    override fun getItemViewType(position: Int): Int {
        val itemObject = itemList[position]
        val viewType: Int = style
        return if (!isRelatesList && viewType != 21 && viewType != 4 && itemObject.type.equals("feature")) {
            3
        } else viewType
    }

    /**
     * Sizes come from the shorter screen side, so rotation does not change them, minus item
     * spacing, with integer math truncating. With width 1080 and space 16, type 1 gives (1080 -
     * 32) / 3 = 349 wide by 349 * 7 / 10 = 244 high. Type 2 with two columns gives (1080 - 48) / 2
     * = 516 by 322. Types 2, 21, 22 and 23 divide by numberColumn, so it must be positive for
     * them. An unlisted type leaves the previous values in place.
     */
    fun initViewSize(viewType: Int) {
        val screen = ScreenSize(activity)
        val width = if (screen.width > screen.height) screen.height else screen.width
        val space = activity.resources.getDimensionPixelSize(R.dimen.space_item)
        when (viewType) {
            1 -> {
                imageWidth = (width - (2 * space)) / 3
                imageHeight = imageWidth * 7 / 10
            }
            2 -> {
                imageWidth = (width - (space * (numberColumn + 1))) / numberColumn
                imageHeight = imageWidth * 5 / 8
            }
            3 -> {
                imageWidth = width - (2 * space)
                imageHeight = imageWidth * 5 / 8
            }
            4 -> {
                // Type 4 ignores spacing and columns: 9/20 of the width, so 1080 gives 486 wide by
                // 303 high.
                imageWidth = width * 9 / 20
                imageHeight = imageWidth * 5 / 8
            }
            25 -> {
                // Type 25 is taller than wide: 21/50 of the width with a 7:5 height, so 1080 gives
                // 453 by 634.
                imageWidth = width * 21 / 50
                imageHeight = imageWidth * 7 / 5
            }
            26 -> {
                imageWidth = (width - (2 * space)) / 3
                imageHeight = imageWidth
            }
            21 -> {
                imageWidth = (width - (space * (numberColumn + 1))) / (numberColumn)
                imageHeight = imageWidth * 2 / 5
            }
            22 -> {
                imageWidth = (width - (space * (numberColumn + 1))) / numberColumn
                imageHeight = imageWidth
            }
            23 -> {
                imageWidth = (width - (space * (numberColumn + 1))) / numberColumn
                imageHeight = imageWidth * 5 / 8
            }
        }
    }

    /**
     * The inflated view's params come from the RecyclerView parent, so their class follows the
     * active layout manager. Only StaggeredGridLayoutManager params carry full span; under any
     * other manager this does nothing.
     */
    fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.isFullSpan = isFullSpan
        }
    }

    // Clips the view to a rounded rectangle with the given corner radius in dp
    fun setRound(view: View, cornerRadiusDP: Float = 7f) {
        // The radius is converted to pixels inside getOutline against the view's current size each
        // time the outline is requested, so the rounding follows later resizes.
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDP, activity.resources.displayMetrics)
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
        // Without clipping, the outline only shapes the shadow; this line is what cuts child
        // content to the rounded corners.
        view.clipToOutline = true
    }

    /**
     * initViewSize must run before each holder is constructed, because every holder's init copies
     * imageWidth and imageHeight into its image box at that moment. Types 2, 4 and any unknown
     * type share the grid layout, and only type 3 rows span all staggered columns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initViewSize(viewType)
        return when (viewType) {
            1 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_news_list_view_tt, parent, false)
                setFullSpan(v, false)
                ListViewHolder(v)
            }
            2 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_news_grid_view_tt, parent, false)
                setFullSpan(v, false)
                GridViewHolder(v, false)
            }
            3 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_news_list_box_view_tt, parent, false)
                setFullSpan(v, true)
                ListBoxViewHolder(v)
            }
            4 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_news_grid_view_tt, parent, false)
                setFullSpan(v, false)
                // Type 4 reuses the grid layout but tells the holder to size its root to content
                // and clear the background.
                GridViewHolder(v, true)
            }
            25 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_gallery_vertical_view, parent, false)
                setFullSpan(v, false)
                GalleryVerticalViewHolder(v)
            }
            26 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_voucher, parent, false)
                setFullSpan(v, false)
                VoucherHolder(v)
            }
            21 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_event_view, parent, false)
                setFullSpan(v, false)
                EventViewHolder(v)
            }
            22 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_home_menu_view, parent, false)
                setFullSpan(v, false)
                HomeMenuViewHolder(v)
            }
            23 -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_product_grid_view, parent, false)
                setFullSpan(v, false)
                ProductGridViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(activity).inflate(R.layout.item_news_grid_view_tt, parent, false)
                setFullSpan(v, false)
                GridViewHolder(v, false)
            }
        }
    }

    /**
     * Dispatch goes by holder class rather than view type, so types 2, 4 and the fallback all land
     * in bindDataGridView. The position captured in each click listener is the one at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObject = itemList[position]

        if (holder is GridViewHolder) {
            bindDataGridView(holder, itemObject, position)
        } else if (holder is ListViewHolder) {
            bindDataListView(holder, itemObject, position)
        } else if (holder is ListBoxViewHolder) {
            bindDataListBoxView(holder, itemObject, position)
        } else if (holder is EventViewHolder) {
            bindDataEventView(holder, itemObject, position)
        } else if (holder is HomeMenuViewHolder) {
            bindDataHomeMenuView(holder, itemObject, position)
        } else if (holder is ProductGridViewHolder) {
            bindDataProductGridView(holder, itemObject, position)
        } else if (holder is GalleryVerticalViewHolder) {
            bindDataGalleryVerticalView(holder, itemObject, position)
        } else if (holder is VoucherHolder) {
            bindDataVoucherView(holder, itemObject, position)

        }
    }

    /**
     * Voucher card holder; its image box sizing and thumbnail rounding run once per holder in
     * init, not on each bind.
     */
    inner class VoucherHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)


        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
        val textPrice = itemView.findViewById<TextView>(R.id.textPrice)
        val textFirstPrice = itemView.findViewById<TextView>(R.id.textFirstPrice)
        val textPercent = itemView.findViewById<TextView>(R.id.textPercent)
        val textExprireDate = itemView.findViewById<TextView>(R.id.textExprireDate)

        init {
            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            setRound(imageThumbnail)
        }
    }

    /**
     * Shows the sale price, the struck-through base price and the discount percent from
     * ServiceUtilTT.calculatorPercent. price is unwrapped with !!, so voucher items are expected
     * to carry it.
     */
    fun bindDataVoucherView(holder: VoucherHolder, itemObject: ItemNews, position: Int) {

        holder.textTitle.text = itemObject.name
        val price = itemObject.price!!
        holder.textPrice.text = TextUtil.formatMoney(price)
        holder.textFirstPrice.text = TextUtil.formatMoney(itemObject.basePrice)
        val percent = ServiceUtilTT.calculatorPercent(price, itemObject.basePrice)
        // Locale.ENGLISH keeps the number formatting in the percent string independent of the
        // device locale.
        holder.textPercent.text = String.format(Locale.ENGLISH, activity.getString(R.string.percent), percent)
        holder.textExprireDate.text = itemObject.expireDate

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)

        // The strikethrough is added after formatting by reading the text back and spanning its
        // full length, so the line covers exactly the formatted amount.
        val content = holder.textFirstPrice.text.toString()
        val spannableString = SpannableString(content)
        spannableString.setSpan(StrikethroughSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.textFirstPrice.text = spannableString

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }
        // Returning true consumes the long press, so the plain click listener does not also fire;
        // the listener receives the root view as its anchor.
        holder.layoutRoot.setOnLongClickListener {
            onItemClickListener?.onLongClick(itemObject, position, holder.layoutRoot)

            true
        }

    }

    /**
     * Gallery tile holder; unlike the voucher card, it clips the whole item view to rounded
     * corners, not just the thumbnail.
     */
    inner class GalleryVerticalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)


        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)

        init {
            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            setRound(itemView)
        }
    }

    /**
     * A null or empty name hides the title instead of leaving a blank line. Otherwise visibility
     * is reset to VISIBLE, because a recycled holder may still carry GONE from a previous item.
     */
    fun bindDataGalleryVerticalView(holder: GalleryVerticalViewHolder, itemObject: ItemNews, position: Int) {
        if (itemObject.name.isNullOrEmpty()) {
            holder.textTitle.visibility = View.GONE
        } else {
            holder.textTitle.text = itemObject.name
            holder.textTitle.visibility = View.VISIBLE
        }

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }
    }

    /**
     * Product card holder with rating, review text, a row of reviewer avatars and an order button.
     */
    inner class ProductGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)
        val layoutImageReviews = itemView.findViewById<RelativeLayout>(R.id.layoutImageReviews)


        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
        val textPrice = itemView.findViewById<TextView>(R.id.textPriceInfo)
        val rate = itemView.findViewById<RatingBar>(R.id.rate)
        val textReviews = itemView.findViewById<TextView>(R.id.textReviews)
        val buttonOrder = itemView.findViewById<TextView>(R.id.buttonOrder)

        init {
            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            setRound(itemView)
        }
    }

    /**
     * rate is unwrapped with !!, so product items are expected to carry a rating. Title and review
     * text hide when empty, with the same reset-on-recycle pattern as the other cards.
     */
    fun bindDataProductGridView(holder: ProductGridViewHolder, itemObject: ItemNews, position: Int) {
        if (itemObject.name.isNullOrEmpty()) {
            holder.textTitle.visibility = View.GONE
        } else {
            holder.textTitle.text = itemObject.name
            holder.textTitle.visibility = View.VISIBLE
        }

        holder.rate.rating = itemObject.rate!!
        if (itemObject.reviews.isNullOrEmpty()) {
            holder.textReviews.visibility = View.GONE
        } else {
            holder.textReviews.text = itemObject.reviews
            holder.textReviews.visibility = View.VISIBLE
        }

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)
        // Rebuilt on every bind because the avatar container belongs to a holder that is recycled
        // across items.
        initUserReviewsData(holder.layoutImageReviews, itemObject)

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }

        // The order button reports through onOrderClick rather than onClick, so the listener can
        // tell an order tap from a card tap.
        holder.buttonOrder.setOnClickListener {
            onItemClickListener?.onOrderClick(itemObject, position, holder)
        }
    }

    /**
     * Adds one avatar per review into the RelativeLayout, each loaded as a circle over the
     * bg_user_review background.
     */
    fun initUserReviewsData(layoutImageReviews: RelativeLayout, itemObject: ItemNews) {
        // A null or empty review list clears the avatars and adds none.
        layoutImageReviews.removeAllViews()
        // Clearing the container before this keeps avatars of the previously bound item from
        // piling up on a recycled holder.
        val itemUserReviewList = itemObject.itemUserReviewList ?: return
        val countReviews = itemUserReviewList.size
        if (countReviews > 0) {
            var i = 0
            while (i < countReviews) {
                val itemUserReview = itemUserReviewList[i]

                // Each avatar is shifted right by i times dimen_15 pixels, and its size of 50 is
                // raw pixels, not dp, so avatars overlap whenever the step is under 50. Example:
                // with dimen_15 at 45 px, the third avatar (i = 2) sits at x = 90 and covers the
                // last 5 pixels of the second.
                val pX = activity.resources.getDimensionPixelSize(R.dimen.dimen_15)
                val fristPos = i * pX
                val imageView = ImageView(activity)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.setBackgroundResource(R.drawable.bg_user_review)
                val param = RelativeLayout.LayoutParams(50, 50)
                imageView.layoutParams = param
                imageView.x = 1f * fristPos
                MyApplication.instance.loadImageCircle(activity, imageView, itemUserReview.avatar)
                layoutImageReviews.addView(imageView)
                i++
            }
        }
    }

    /**
     * Parses a decimal integer string. It returns 0 for null, empty or unparseable input such as
     * "12a", printing the stack trace in the last case.
     */
    fun formatNumber(input: String?): Int {
        if (input.isNullOrEmpty()) return 0
        var number = 0
        try {
            number = input.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return number
    }

    /**
     * Home menu tile holder; type 22 makes its image box square, and the whole item view is
     * clipped round.
     */
    inner class HomeMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)

        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)

        init {
            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            setRound(itemView)
        }
    }

    fun bindDataHomeMenuView(holder: HomeMenuViewHolder, itemObject: ItemNews, position: Int) {
        if (itemObject.name.isNullOrEmpty()) {
            holder.textTitle.visibility = View.GONE
        } else {
            holder.textTitle.text = itemObject.name
            holder.textTitle.visibility = View.VISIBLE
        }

        // Unlike the other cards, this one loads its thumbnail through loadImageCircle.
        MyApplication.instance.loadImageCircle(activity, holder.imageThumbnail, itemObject.image)

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }
    }

    /**
     * Event card holder, which type 21 sizes to a wide strip whose height is two fifths of its
     * width.
     */
    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)

        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
        val textTime = itemView.findViewById<TextView>(R.id.textTime)
        val textCategory = itemView.findViewById<TextView>(R.id.textCategory)
        val textPrice = itemView.findViewById<TextView>(R.id.textPriceInfo)
        val buttonOrder = itemView.findViewById<TextView>(R.id.buttonOrder)

        init {
            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            setRound(itemView)
        }
    }

    /**
     * Title, time and category each hide when null or empty, and the category is wrapped in the
     * event_category_format string before display.
     */
    fun bindDataEventView(holder: EventViewHolder, itemObject: ItemNews, position: Int) {
        if (itemObject.name.isNullOrEmpty()) {
            holder.textTitle.visibility = View.GONE
        } else {
            holder.textTitle.text = itemObject.name
            holder.textTitle.visibility = View.VISIBLE
        }
        if (itemObject.time.isNullOrEmpty()) {
            holder.textTime.visibility = View.GONE
        } else {
            holder.textTime.text = itemObject.time
            holder.textTime.visibility = View.VISIBLE
        }

        if (itemObject.categoryName.isNullOrEmpty()) {
            holder.textCategory.visibility = View.GONE
        } else {
            val textEvent = activity.getString(R.string.event_category_format)
            holder.textCategory.text = String.format(Locale.ENGLISH, textEvent, itemObject.categoryName)
            holder.textCategory.visibility = View.VISIBLE
        }

        // A base price of exactly 0 shows the free label; any other value, negative ones included,
        // goes through TextUtil.formatMoney.
        val price = if (itemObject.basePrice == 0) {
            activity.getString(R.string.free)
        } else TextUtil.formatMoney(itemObject.basePrice)

        holder.textPrice.text = price

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }
        holder.buttonOrder.setOnClickListener {
            onItemClickListener?.onOrderClick(itemObject, position, holder)
        }
    }

    /**
     * List row holder whose image box is sized by type 1 and rounded at 3 dp.
     */
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)
        val layoutBottom = itemView.findViewById<LinearLayout>(R.id.layoutBottom)

        val imagePlayThumbnail: ImageView = itemView.findViewById(R.id.imagePlayThumbnail)
        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)

        val textCategory = itemView.findViewById<TextView>(R.id.textCategory)
        val textTime = itemView.findViewById<TextView>(R.id.textTime)

        init {

            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            setRound(layoutImage, 3f)

            // The isBlackTheme block below sets the title color again in both branches. So only
            // the gray background from here survives, and only when the black theme is off.
            if (isRelatesList) {
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_tt))
                layoutRoot.setBackgroundColor(Color.parseColor("#e9e9e9"))
            }

            if (isBlackTheme) {
                layoutRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent))
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
                textTime.setTextColor(ContextCompat.getColor(activity, R.color.white2_tt))
                textCategory.setTextColor(ContextCompat.getColor(activity, R.color.white3_tt))
            } else {
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_tt))
                textTime.setTextColor(ContextCompat.getColor(activity, R.color.gray))
                textCategory.setTextColor(ContextCompat.getColor(activity, R.color.black4))
            }
        }
    }

    fun bindDataListView(holder: ListViewHolder, itemObject: ItemNews, position: Int) {

        holder.textTitle.text = itemObject.name
        holder.textTime.text = itemObject.timeAgo

        if (itemObject.categoryName.isNullOrEmpty()) {
            holder.textCategory.visibility = View.GONE
        } else {
            val textEvent = activity.getString(R.string.event_category_format)
            holder.textCategory.text = String.format(Locale.ENGLISH, textEvent, itemObject.categoryName)
            holder.textCategory.visibility = View.VISIBLE
        }

        // The play overlay appears only when contentType is exactly "video"; null, empty or any
        // other value hides it.
        holder.imagePlayThumbnail.visibility = if (itemObject.contentType.isNullOrEmpty()) View.GONE else if (itemObject.contentType.equals("video")) View.VISIBLE else View.GONE

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }
        holder.layoutRoot.setOnLongClickListener {
            // This long press hands the listener layoutBottom as its view, whereas the voucher
            // card passes its root.
            onItemClickListener?.onLongClick(itemObject, position, holder.layoutBottom)
            true
        }
    }

    /**
     * Grid card holder used for types 2, 4 and any unknown type; isHorizontal is true only for
     * type 4.
     */
    inner class GridViewHolder(itemView: View, isHorizontal: Boolean) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val imagePlayThumbnail: ImageView = itemView.findViewById(R.id.imagePlayThumbnail)
        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)

        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
        val textCategory = itemView.findViewById<TextView>(R.id.textCategory)
        val layoutButtonInfo = itemView.findViewById<LinearLayout>(R.id.layoutButtonInfo)
        val textView = itemView.findViewById<TextView>(R.id.textView)
        val textComment = itemView.findViewById<TextView>(R.id.textComment)
        val textShare = itemView.findViewById<TextView>(R.id.textShare)

        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)
        val textLive = itemView.findViewById<TextView>(R.id.textLive)

        init {
            if (isHorizontal) {
                // The cast holds only when layoutRoot is the item view placed directly in the
                // RecyclerView; a wrap-content width lets a horizontal list size each card by its
                // content.
                val params = layoutRoot.layoutParams as RecyclerView.LayoutParams
                params.width = RecyclerView.LayoutParams.WRAP_CONTENT
                layoutRoot.layoutParams = params
                layoutRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent))
            }

            val params1 = layoutImage.layoutParams as LinearLayout.LayoutParams
            params1.width = imageWidth
            params1.height = imageHeight
            layoutImage.layoutParams = params1

            setRound(layoutImage, 3f)

            // This only hides the row and never shows it again, so the flag matters only for
            // holders created after it is set.
            if (!isShowButtonInfo) layoutButtonInfo.visibility = View.GONE

            if (isBlackTheme) {
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
                textCategory.setTextColor(ContextCompat.getColor(activity, R.color.white3_tt))
            } else {
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_tt))
                textCategory.setTextColor(ContextCompat.getColor(activity, R.color.black4))
            }
        }
    }

    /**
     * Title, category, view and comment counts are set as given, without hiding empty values.
     * Comment and share taps go to their own callbacks, which receive no holder.
     */
    fun bindDataGridView(holder: GridViewHolder, itemObject: ItemNews, position: Int) {
        holder.textTitle.text = itemObject.name
        holder.textCategory.text = itemObject.categoryName
        holder.textView.text = itemObject.view
        holder.textComment.text = itemObject.comment

        holder.imagePlayThumbnail.visibility = if (itemObject.contentType.isNullOrEmpty()) View.GONE else if (itemObject.contentType.equals("video")) View.VISIBLE else View.GONE

        // isLive is unwrapped with !!, so grid items are expected to carry it; the live badge
        // shows only when it is true.
        holder.textLive.visibility = if (itemObject.isLive!!.not()) View.GONE else View.VISIBLE

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)

        holder.textComment.setOnClickListener {
            onItemClickListener?.onCommentClick(itemObject, position)
        }
        holder.textShare.setOnClickListener {
            onItemClickListener?.onShareClick(itemObject, position)
        }

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }
    }

    /**
     * Full-width box holder for type 3, sized to the shorter screen side minus two spacings with a
     * 5:8 height. Unlike the grid and list holders, it does not round its image box.
     */
    inner class ListBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot = itemView.findViewById<LinearLayout>(R.id.layoutRoot)
        val imagePlayThumbnail: ImageView = itemView.findViewById(R.id.imagePlayThumbnail)
        val imageThumbnail = itemView.findViewById<ImageView>(R.id.imageThumbnail)

        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)

        val textTime = itemView.findViewById<TextView>(R.id.textTime)
        val textCategory = itemView.findViewById<TextView>(R.id.textCategory)
        val textView: TextView = itemView.findViewById(R.id.textView)
        val textComment: TextView = itemView.findViewById(R.id.textComment)
        val textShare: TextView = itemView.findViewById(R.id.textShare)

        val layoutImage = itemView.findViewById<RelativeLayout>(R.id.layoutImage)

        init {
            val params = layoutImage.layoutParams as LinearLayout.LayoutParams
            params.width = imageWidth
            params.height = imageHeight
            layoutImage.layoutParams = params

            if (isBlackTheme) {
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
                textTime.setTextColor(ContextCompat.getColor(activity, R.color.white2_tt))
                textCategory.setTextColor(ContextCompat.getColor(activity, R.color.white3_tt))
            } else {
                textTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_tt))
                textTime.setTextColor(ContextCompat.getColor(activity, R.color.gray))
                textCategory.setTextColor(ContextCompat.getColor(activity, R.color.black4))
            }
        }
    }

    /**
     * Binds the same fields as the grid card plus timeAgo. Here the category is also hidden when
     * empty, after its text has been set.
     */
    fun bindDataListBoxView(holder: ListBoxViewHolder, itemObject: ItemNews, position: Int) {
        holder.textTitle.text = itemObject.name
        holder.textCategory.text = itemObject.categoryName
        holder.textView.text = itemObject.view
        holder.textComment.text = itemObject.comment
        holder.textTime.text = itemObject.timeAgo

        holder.imagePlayThumbnail.visibility = if (itemObject.contentType.isNullOrEmpty()) View.GONE else if (itemObject.contentType.equals("video")) View.VISIBLE else View.GONE

        holder.textCategory.visibility = if (itemObject.categoryName.isNullOrEmpty()) View.GONE else View.VISIBLE

        MyApplication.instance.loadImage(activity, holder.imageThumbnail, itemObject.image)

        holder.textComment.setOnClickListener {
            onItemClickListener?.onCommentClick(itemObject, position)
        }
        holder.textShare.setOnClickListener {
            onItemClickListener?.onShareClick(itemObject, position)
        }

        holder.layoutRoot.setOnClickListener {
            onItemClickListener?.onClick(itemObject, position, holder)
        }

    }


    /**
     * Callbacks by source: onClick comes from the root of every card type, and onOrderClick from
     * the product and event buttons. onCommentClick and onShareClick come from grid and box cards.
     * onLongClick comes from voucher and list rows, each passing its own anchor view.
     */
    interface OnItemClickListener {
        fun onCommentClick(itemObject: ItemNews, position: Int)
        fun onShareClick(itemObject: ItemNews, position: Int)
        fun onOrderClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder)
        fun onClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder)
        fun onLongClick(itemObject: ItemNews, position: Int, view: View)
    }
}
