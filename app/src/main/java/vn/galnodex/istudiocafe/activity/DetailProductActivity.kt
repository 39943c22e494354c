/*
 * Shows one product's details and lets the user pick a quantity to add to, update in, or remove
 * from the shared cart list. onCreate sizes the header, sets the swipe-back edge, reads the
 * product from saved state or intent extras and shows it at once. It then fetches fresh details
 * from "v1/product/view" and shows them again on success. The quantity lives only as the
 * textQuantity text, which checkQuantity, addToCart and finish parse back to Int. isUpdateCart and
 * firstQuantity, both set in setData, decide the button label, the lowest allowed quantity and
 * whether finish sets RESULT_OK.
 */
package vn.galnodex.istudiocafe.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.willy.ratingbar.RotationRatingBar
import kotlin.math.roundToInt
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.htextview.EvaporateTextView
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.swipebacklayout.app.SwipeBackActivity
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

class DetailProductActivity : SwipeBackActivity() {

    /**
     * Product on screen; handleData replaces it with the server result, and onSaveInstanceState
     * stores it under "data".
     */
    var itemObj: ItemNews? = null
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Only ever set to true, in setData, when the product is already in the cart.
     */
    var isUpdateCart: Boolean = false
    /**
     * Quantity shown when setData last ran; finish compares the current quantity with it.
     */
    var firstQuantity = 0
    val MAX_LINE = 10

    fun initUI() {
        (findViewById<RelativeLayout>(R.id.layoutImage).layoutParams as LinearLayout.LayoutParams).height = ScreenSize(this).height * 2 / 5
        // Auto-size text needs API 26; on older devices the total price keeps its default sizing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<EvaporateTextView>(R.id.textTotalPrice).setLines(1)
            findViewById<EvaporateTextView>(R.id.textTotalPrice).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Because handleData replaces itemObj, a recreated screen starts from the fetched data;
        // initData reads the same "data" key.
        outState.putParcelable("data", itemObj)


        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_product_tt)

        initSwipeBack()
        initUI()
        initData(savedInstanceState)
        initControl()
    }

    override fun onResume() {
        super.onResume()
        trackScreen(getString(R.string.fa_detail_menu))
    }

    fun initSwipeBack() {
        // set swipe mode
        swipeBackLayout.setEdgeTrackingEnabled(1)
        // set size of edge
        swipeBackLayout.setEdgeSize(ScreenSize(this).width / 9)
    }

    fun initData(savedInstanceState: Bundle?) {
        // Saved state wins over intent extras, so a recreated screen uses the saved product.
        val bundle = savedInstanceState ?: intent.extras
        itemObj = bundle?.getParcelable("data")
        // With no product the screen closes before setData, whose non-null assertions would fail.
        if (itemObj == null) {
            finish()
            return
        }
        // The passed product is shown first so the screen is filled while the request runs.
        setData()
        getData()
    }

    fun showErrorNetwork(message: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.textNotify).text = message
            findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    fun getData() {

        if (!MyApplication.getInstance().isNetworkConnect()) {
            val msg = getString(R.string.msg_network_error)
            showErrorNetwork(msg)
            return
        }

        // The request object is reused; cancelling it first stops an older response from being
        // handled after a newer request.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(this)
        } else {
            myHttpRequest!!.cancel()
        }

        val params = RequestParams()
        params.put("id", itemObj!!.id.toString())
        myHttpRequest!!.request(false, ServiceUtilTT.validAPI("v1/product/view"), params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // Callbacks may arrive after the screen closes; they then do nothing.
                if (isFinishing || isDestroyed) {
                    return
                }
                val msg = getString(R.string.msg_network_error)
                showErrorNetwork(msg)
            }

            override fun onSuccess(statusCode: Int, responseStr: String) {
                if (isFinishing || isDestroyed) {
                    return
                }
                handleData(responseStr)
                // Error paths hide the progress bar through showErrorNetwork; this hides it after
                // a handled response.
                runOnUiThread { findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE }
            }
        })
    }

    fun handleData(responseStr: String?) {
        if (responseStr == null || responseStr.isEmpty()) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        // The trim predicate strips leading and trailing spaces and control characters.
        val root = JsonParser.getJsonObject(responseStr.trim { it <= ' ' })

        if (root == null) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }

        val status = JsonParser.getInt(root, "status")
        // A missing or non-200 status counts as an error. If "msg" is absent no notice is shown,
        // though onSuccess still hides the progress bar.
        if (status == null || status != 200) { // Check Error
            val msg = JsonParser.getString(root, "msg")
            runOnUiThread { if (msg != null) showErrorNetwork(msg) }
            return
        }

        val obj = JsonParser.getJsonObject(root, "result")
        val parsedItem = JsonParser.parseItemNews(this, obj, null)
        if (parsedItem == null) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        // setData runs again with this item, so the cart match and firstQuantity are taken again.
        itemObj = parsedItem


        runOnUiThread {
            findViewById<LinearLayout>(R.id.layoutContent).visibility = View.VISIBLE
            setData()
        }

        // After 500 ms the rating is set and the matching star spins. rate must not be null.
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                findViewById<RotationRatingBar>(R.id.rate).rating = itemObj!!.rate!!
                // A rate of 3.6 rounds to 4, giving child index 3; a rate of 0 gives -1 and no
                // animation.
                val ratePosition = itemObj!!.rate!!.roundToInt() - 1
                if (ratePosition >= 0 && ratePosition < findViewById<RotationRatingBar>(R.id.rate).childCount) {
                    val animation = AnimationUtils.loadAnimation(this@DetailProductActivity, R.anim.rotation)
                    findViewById<RotationRatingBar>(R.id.rate).getChildAt(ratePosition).startAnimation(animation)
                }
            }
        }, 500)
    }

    fun setData() {
        findViewById<TextView>(R.id.textTitle).text = itemObj?.name
        findViewById<TextView>(R.id.textPriceInfo).text = TextUtil.formatMoney(itemObj!!.basePrice)
        TextUtil.setHtmlTextView(itemObj?.description, findViewById<TextView>(R.id.textDescription))

        if (itemObj!!.reviews == null || itemObj!!.reviews!!.isEmpty()) {
            findViewById<TextView>(R.id.textReviews).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textReviews).text = itemObj!!.reviews
            findViewById<TextView>(R.id.textReviews).visibility = View.VISIBLE
        }

        MyApplication.getInstance().loadImage(this, findViewById(R.id.imageThumbnail), itemObj?.image)

        initUserReviewsData()

        // If the product is in the cart, the screen switches to update mode with the cart
        // quantity. Otherwise textQuantity keeps its layout text, which must parse as an Int.
        for (item in MyApplication.getInstance().dataManager.itemCartList) {
            if (item.id == itemObj!!.id) {
                findViewById<EvaporateTextView>(R.id.textQuantity).animateText(item.quantity.toString())
                findViewById<TextView>(R.id.buttonOrder).text = getString(R.string.update_cart)
                isUpdateCart = true

                // The text is set directly as well as animated, so the value parsed below is the
                // cart quantity.
                findViewById<EvaporateTextView>(R.id.textQuantity).text = item.quantity.toString()
                break
            }
        }
        // A step of 0 refreshes the total price and, in update mode, the button label without
        // changing the quantity.
        checkQuantity(0)
        firstQuantity = findViewById<EvaporateTextView>(R.id.textQuantity).text.toString().toInt()
        checkDescriptionLine()
    }

    fun initUserReviewsData() {
        // setData runs more than once, so old avatars are cleared before new ones are added.
        findViewById<RelativeLayout>(R.id.layoutImageReviews).removeAllViews()
        itemObj!!.itemUserReviewList ?: return

        var i = 0
        val size = itemObj!!.itemUserReviewList?.size ?: 0
        if (size > 0) {
            do {
                val item = itemObj!!.itemUserReviewList!![i++]
                // i has already been incremented, so the offset uses i - 1: the first avatar sits
                // at 0, the third at two times dimen_25, giving an overlapping row.
                val imageW = resources.getDimensionPixelSize(R.dimen.dimen_25) * (i - 1)
                val imageView = ImageView(this)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.setBackgroundResource(R.drawable.bg_user_review)
                // Size is 80 by 80 pixels, not dp.
                imageView.layoutParams = RelativeLayout.LayoutParams(80, 80)
                imageView.x = imageW.toFloat()

                MyApplication.getInstance().loadImageCircle(this, imageView, item.avatar)

                findViewById<RelativeLayout>(R.id.layoutImageReviews).addView(imageView)
            } while (i < size)
        }
    }

    fun addToCart() {
        if (MyApplication.getInstance().dataManager.itemUser == null) {
            // Without a logged-in user the login screen opens with request code 401 and the cart
            // is left unchanged.
            gotoActivityForResult(UserLoginActivity::class.java, 401)
            return
        }
        val cartList = MyApplication.getInstance().dataManager.itemCartList
        // Back

        if (findViewById<TextView>(R.id.buttonOrder).text.toString() == getString(R.string.back)) {
            // The "back" label appears only in update mode at quantity 0, so this removes the
            // product from the cart. The break stops iteration right after the removal, which
            // would otherwise throw ConcurrentModificationException.
            for (item in cartList) {
                if (item.id == itemObj!!.id) {
                    cartList.remove(item)
                    break
                }
            }
            supportFinishAfterTransition()
            return
        }


        val quantity = findViewById<EvaporateTextView>(R.id.textQuantity).text.toString().toInt()

        var isIncrease = false
        // An existing cart entry only has its quantity replaced; no second entry is added.
        for (item in cartList) {
            if (item.id == itemObj!!.id) {
                item.quantity = quantity
                isIncrease = true
                break
            }
        }
        if (isIncrease) {
            supportFinishAfterTransition()
            return
        }

        // Item Copy
        val itemCopy = itemObj!!.copy()
        // The new entry carries the chosen quantity; itemObj's own quantity is not set here.
        itemCopy.quantity = quantity
        cartList.add(itemCopy)

        supportFinishAfterTransition()
    }

    fun checkQuantity(numberInc: Int) {
        // Candidate quantity is the shown value plus the step; it is applied only if in range.
        val quantity = findViewById<EvaporateTextView>(R.id.textQuantity).text.toString().toInt() + numberInc

        // Đặt lại nút tùy theo sản phẩm
        if (isUpdateCart) {
            // The label follows the candidate even when it is rejected below, e.g. quantity 0 plus
            // -1 gives -1, which still shows "back".
            findViewById<TextView>(R.id.buttonOrder).text = getString(if (quantity <= 0) R.string.back else R.string.update_cart)
        }

        // A new product needs at least 1; a cart product may go to 0 so it can be removed.
        // maxQuantity must not be null. With max 5 and 5 shown, +1 gives 6 and the display stays
        // 5.
        val limit = if (!isUpdateCart) 1 else 0
        if (quantity >= limit && quantity <= itemObj!!.maxQuantity!!) {
            Loggers.e("checkQuantity_A", "quantity = $quantity")
            findViewById<EvaporateTextView>(R.id.textQuantity).animateText(quantity.toString())

            // Total is basePrice times quantity, e.g. 30000 × 3 = 90000.
            val price = itemObj!!.basePrice * quantity
            findViewById<EvaporateTextView>(R.id.textTotalPrice).animateText(TextUtil.formatMoney(price))
        }

    }

    fun initControl() {
        findViewById<ImageView>(R.id.buttonBack).setOnClickListener { supportFinishAfterTransition() }

        findViewById<ImageView>(R.id.buttonIncrease).setOnClickListener { checkQuantity(1); }

        findViewById<ImageView>(R.id.buttonDecrease).setOnClickListener { checkQuantity(-1) }

        findViewById<TextView>(R.id.buttonOrder).setOnClickListener { addToCart() }
        findViewById<TextView>(R.id.textDescription).setOnClickListener { toogleDescription() }
        findViewById<TextView>(R.id.textViewMore).setOnClickListener { toogleDescription() }
    }

    fun toogleDescription() {
        // A visible "more" link means the text is collapsed, so it expands. Otherwise it collapses
        // again only if longer than MAX_LINE.
        if (findViewById<TextView>(R.id.textViewMore).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.textDescription).maxLines = Integer.MAX_VALUE
            findViewById<TextView>(R.id.textViewMore).visibility = View.GONE
        } else if (findViewById<TextView>(R.id.textDescription).lineCount > MAX_LINE) {
            findViewById<TextView>(R.id.textDescription).maxLines = MAX_LINE
            findViewById<TextView>(R.id.textViewMore).visibility = View.VISIBLE
        }
    }

    fun checkDescriptionLine() {
        // Posting waits for layout, since lineCount is 0 before the text is laid out.
        findViewById<TextView>(R.id.textDescription).post {
            if (findViewById<TextView>(R.id.textDescription).lineCount <= MAX_LINE) {
                findViewById<TextView>(R.id.textViewMore).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.textDescription).maxLines = MAX_LINE
                findViewById<TextView>(R.id.textViewMore).visibility = View.VISIBLE
            }
        }
    }

    override fun finish() {
        // RESULT_OK is set only when an existing cart entry's quantity changed. When initData
        // finishes early, isUpdateCart is still false, so the views are not read.
        if (isUpdateCart) {
            val quantity = findViewById<EvaporateTextView>(R.id.textQuantity).text.toString().toInt()
            if (quantity != firstQuantity) {
                setResult(Activity.RESULT_OK, Intent())
            }
        }
        super.finish()
    }

    override fun onDestroy() {
        // A pending request is cancelled here; the callbacks also check isDestroyed.
        myHttpRequest?.cancel()
        super.onDestroy()
    }
}
