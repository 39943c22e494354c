/*
 * Shows auction items as RecyclerView rows, each with a per-second countdown, price lines, a bid
 * button that opens an OK/No confirm panel, and an image slideshow. Binding goes onBindViewHolder
 * to bindDataFrameView, which first cancels the timers and pending slideshow start left on a
 * reused holder, then fills the views, starts the countdown and posts startPlayGalery three
 * seconds later on a main-thread Handler. Timer tasks run off the main thread and touch views only
 * through runOnUiThread, so nothing on screen updates unless context is an Activity. Countdown and
 * slideshow timers are kept in timerList so that stopAllTimer can cancel them together.
 */
package vn.galnodex.interactive.bidMulti

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import java.util.Timer
import java.util.TimerTask

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.slideImage.SlideImageAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers

class ItemBidMultiAdapter(
    val context: Context,
    itemList: ArrayList<ItemBidMulti>,
    type: Int,
    style: Int,
    numberColumn: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val itemList: ArrayList<ItemBidMulti>
    var onItemClickListener: OnItemClickListener? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    val type: Int
    val style: Int
    /**
     * Collects every countdown and slideshow Timer ever started, so stopAllTimer can cancel them;
     * the blink timers from startEffectFirst are not added.
     */
    val timerList = ArrayList<Timer>()
    /**
     * A single main-looper Handler shared by all rows, so stopAllTimer can drop every pending
     * slideshow start with one call.
     */
    private val slideHandler = Handler(Looper.getMainLooper())
    val numberColumn: Int

    init {
        this.itemList = itemList
        this.type = type
        this.style = style
        this.numberColumn = numberColumn
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        initViewSize(viewType)
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_bid_multi, viewGroup, false)
        return MyViewHolder(
            v
        )
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun initViewSize(viewType: Int) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemObj = itemList[position]
        if (holder is MyViewHolder) {
            bindDataFrameView(holder, itemObj, position)
        }
    }

    /**
     * Besides caching the row's views, the holder keeps that row's timers and pending runnable so
     * the next bind can stop them.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutRoot: ConstraintLayout = itemView.findViewById(R.id.layoutRoot)
        val imgThumbnail: ImageView = itemView.findViewById(R.id.imgAvata)
        val slideImgViewPager: ViewPager = itemView.findViewById(R.id.slideImgViewPager)
        val textTitle: TextView = itemView.findViewById(R.id.textTitle)
        val textPriceInfo: TextView = itemView.findViewById(R.id.textPriceInfo)
        val textPrice: TextView = itemView.findViewById(R.id.textPrice)
        val buttonBid: RelativeLayout = itemView.findViewById(R.id.buttonBid)
        val textPriceBid: TextView = itemView.findViewById(R.id.textButtonBid)
        val buttonOk: TextView = itemView.findViewById(R.id.buttonOk)
        val buttonNo: TextView = itemView.findViewById(R.id.buttonNo)
        val textNotify: TextView = itemView.findViewById(R.id.textNotify)
        val layoutNotify: LinearLayout = itemView.findViewById(R.id.layoutNotify)
        val layoutProduct: ConstraintLayout = itemView.findViewById(R.id.layoutProduct)
        val textMessage: TextView = itemView.findViewById(R.id.textMessage)
        val textTimeCountDown: TextView = itemView.findViewById(R.id.textTimeCountDown)
        val layoutEffect: LinearLayout = itemView.findViewById(R.id.layoutEffect)
        val layoutWiner: ConstraintLayout = itemView.findViewById(R.id.layoutWiner)

        val textPriceWin: TextView = itemView.findViewById(R.id.textPriceWin)
        val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
        val textName: TextView = itemView.findViewById(R.id.textName)
        var countDownTimer: Timer? = null
        var slideTimer: Timer? = null
        var slideRunnable: Runnable? = null
    }

    fun bindDataFrameView(holder: MyViewHolder, itemObj: ItemBidMulti, position: Int) {
        // Cancelling first keeps a reused holder from having two timers writing to the same
        // countdown text or pager.
        holder.countDownTimer?.cancel()
        holder.slideTimer?.cancel()
        holder.slideRunnable?.let { slideHandler.removeCallbacks(it) }
        // Only status "1" fills the row; any other status hides the root layout.
        if (itemObj.status == "1") {
            //SET TIME
            startCountDown(itemObj.endTimeMs, holder)

            //SET TITLE
            holder.textTitle.text= itemObj.name

            //SET IMAGE AVATAR
            val galleryUrl = itemObj.galleryUrl
            if (galleryUrl != null) {
                if (galleryUrl.size > 0) {
                    // Each gallery entry is a JSON string; the "src" of the first one becomes the
                    // thumbnail.
                    val jsonObject = JsonParserUtil.getJsonObject(galleryUrl.get(0))
                    val src = JsonParserUtil.getString(jsonObject, "src")
                    AppUtils.loadImage(context, holder.imgThumbnail, src)
                }
            }

            //SET GIA NIEM YET
            val textPrice = "GIÁ NIÊM YẾT: " + AppUtils.getStringHtmlColor(
                AppUtils.moneyFormat(itemObj.priceSale),
                "#E8BE27"
            )
            AppUtils.setHtmlTextView(textPrice, holder.textPrice)

            //SET GIA KHOI DIEM, GIA CHOT, BUOC GIA
            val priceEnd = "<= " + AppUtils.moneyFormat(itemObj.priceEnd)
            val priceStart = AppUtils.moneyFormat(itemObj.priceStart)
            val priceStep = AppUtils.moneyFormat(itemObj.priceStep)
            val strPriceInfo = "GIÁ KHỞI ĐIỂM : " + priceStart + "      " + "GIÁ CHỐT: " + priceEnd + "     " + "BƯỚC GIÁ: " + priceStep + "     "
            holder.textPriceInfo.text = strPriceInfo
            holder.textPriceInfo.isSelected = true

            //SET GIA
            holder.textPriceBid.text = "ĐẤU GIÁ: " + AppUtils.moneyFormat(itemObj.priceBid)

            //SET MESSAGE
            if (itemObj.msg != null) {
                if (itemObj.msg!!.length != 0) {
                    val strMsg = AppUtils.getHtmlFormat(itemObj.msg)
                    holder.textMessage.text = strMsg
                }
            }

            var currentPirce: Long = 0
            var endPrice: Long = 0
            // A null or non-numeric price leaves the value at 0 rather than failing the bind.
            try {
                currentPirce = itemObj.priceBid!!.toLong()
            } catch (ex: Exception) {
            }

            try {
                endPrice = itemObj.priceEnd!!.toLong()
            } catch (ex: Exception) {
            }

            // Example: priceBid "1500000" and priceEnd "1000000" give 1500000 > 1000000, so the
            // button reads "ĐÃ KẾT THÚC" and is disabled; if isBid is true but the bid is under
            // the cap, the button is disabled and keeps its bid text.
            if (itemObj.isBid || currentPirce > endPrice) {
                if (currentPirce > endPrice)
                    holder.textPriceBid.text = "ĐÃ KẾT THÚC"
                holder.buttonBid.isEnabled = false
            }

            //SET ONCLIKC BUTTON
            holder.buttonBid.setOnClickListener {
                val strNotify = "ĐẤU GIÁ SẢN PHẨM VỚI MỨC: " + AppUtils.moneyFormat(itemObj.priceBid) + " ?"
                holder.textNotify.text = strNotify
                holder.layoutNotify.visibility = View.VISIBLE
            }
            // Confirming disables the bid button for this bind and passes the item and position to
            // the listener, if one is set.
            holder.buttonOk.setOnClickListener {
                holder.layoutProduct.visibility = View.VISIBLE
                holder.layoutNotify.visibility = View.INVISIBLE
                holder.buttonBid.isEnabled = false

                if (onItemClickListener != null) {
                    onItemClickListener!!.onClickOk(itemObj, position)
                }
            }
            // Cancelling only hides the panel, so the bid button stays enabled.
            holder.buttonNo.setOnClickListener {
                holder.layoutProduct.visibility = View.VISIBLE
                holder.layoutNotify.visibility = View.INVISIBLE
                if (onItemClickListener != null) {
                    onItemClickListener!!.onClickNo(itemObj, position)
                }
            }

            //DELAY để hiện thị từ từ
            val handler = slideHandler
            // The runnable is stored on the holder so a later bind of the same holder can remove
            // it before it fires.
            val slideRunnable = Runnable { startPlayGalery(itemObj.galleryUrl, holder) }
            holder.slideRunnable = slideRunnable
            handler.postDelayed(slideRunnable, 3000)
        }else{
            holder.layoutRoot.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    interface OnItemClickListener {
        fun onClickBid(itemObject: ItemBidMulti, position: Int)
        fun onClickOk(itemObject: ItemBidMulti, position: Int)
        fun onClickNo(itemObject: ItemBidMulti, position: Int)
    }

    /**
     * Works in whole seconds left until timeEndMs; a null, zero or negative end, or a null holder,
     * goes to the else branch and disables the button.
     */
    fun startCountDown(timeEndMs: Long?, holder: MyViewHolder?) {
        if (timeEndMs != null && timeEndMs > 0 && holder != null) {
            // Integer division truncates; an end 10.9 s away gives 10.
            var timeCount = (timeEndMs - System.currentTimeMillis()) / 1000

            // An end already passed closes the row as a finished countdown does, so a row drawn
            // again after its time-out stays closed.
            if (timeCount <= 0) {
                holder.buttonBid.isEnabled = false
                return
            }
            // Rows with 44 or more seconds left also run the short blink effect on layoutEffect.
            if (timeCount >= (48-4)) {
                if (context is Activity) {
                    (context as Activity).runOnUiThread{
                        startEffectFirst(holder?.layoutEffect)
                    }
                }
            }
            // The timer fires at once and then every 1000 ms; the task keeps its own copy of the
            // seconds left and lowers it on the UI thread.
            val timer = Timer()
            timerList.add(timer)
            holder.countDownTimer = timer
            val finalTimeCount = timeCount
            timer.schedule(object : TimerTask() {
                var timeCount = finalTimeCount

                override fun run() {
                    if (context is Activity) {
                        (context as Activity).runOnUiThread{
                            // Example: starting at 10, the ticks show 10, 9 and so on down to 0
                            // over eleven ticks; every later tick only disables the bid button,
                            // and the timer keeps running until cancelled.
                            if (timeCount >= 0) {
                                val s = timeCount
                                val timeString = AppUtils.convertSecondsToMmSs(s)
                                holder.textTimeCountDown.text = timeString
                                timeCount--
                            } else { //set khong cho dau gia nua
                                holder.buttonBid.isEnabled = false
                            }
                        }
                    }
                }
            }, 0, 1000)
        } else {
            // With no usable end time the row cannot be bid on.
            if (context is Activity) {
                (context as Activity).runOnUiThread{
                    holder?.buttonBid?.isEnabled = false
                }
            }
        }
    }

    /**
     * Turns each gallery JSON entry's "src" into a list for the pager, then advances the pager
     * every 4000 ms and wraps to the start.
     */
    fun startPlayGalery(galeryArrayString: Array<String?>?, holder: MyViewHolder?) {
        if (galeryArrayString != null) {
            if (galeryArrayString.isNotEmpty()) {
                Loggers.e("GALERRY", galeryArrayString.toString())
                var index = 0
                val list = ArrayList<String>()
                val max = galeryArrayString.size
                if (max > 0) {
                    for (i in 0 until max) {
                        val jsonObject = JsonParserUtil.getJsonObject(galeryArrayString.get(i))
                        val src = JsonParserUtil.getString(jsonObject, "src")
                        // A missing "src" makes the !! throw here, and no pager or timer is set up
                        // for the row.
                        list.add(src!!)
                    }
                }

                val adapter = SlideImageAdapter(context, list)
                holder?.slideImgViewPager?.adapter = adapter
                holder?.slideImgViewPager?.visibility = View.VISIBLE

                val timer = Timer()
                timerList.add(timer)
                holder?.slideTimer = timer
                // The first tick comes with no delay, so the pager moves from page 0 to page 1 as
                // soon as the slideshow starts.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        if (context is Activity) {
                            (context as Activity).runOnUiThread{
                                // The index is logged before it is raised, so the logged URL is
                                // the page being left.
                                Loggers.e("GALERRY", index.toString() + "/ " + list.get(index))
                                index++
                                if (index > list.size - 1) {
                                    index= 0
                                }
                                holder?.slideImgViewPager?.setCurrentItem(index, true)
                            }
                        }
                    }
                }, 0, 4000)
            }
        }
    }
    fun stopAllTimer() {
        // This also removes slideshow starts that were posted but have not run yet, which are not
        // in timerList.
        slideHandler.removeCallbacksAndMessages(null)
        // Cancelled timers stay in the list; cancelling a Timer again has no effect.
        val size = timerList.size
        if (size > 0) {
            for (i in 0 until size) {
                val timer = timerList.get(i)
                timer?.cancel()
            }
        }
    }

    //EFFECT
    fun startEffectFirst(view: View?){
        // Toggles the view's visibility every 100 ms for five ticks, then hides it and cancels its
        // own timer on the sixth tick.
        if (view==null) return
        var count = 5
        val timer = Timer()
        timer.schedule(object : TimerTask() {

            override fun run() {
                if (context is Activity) {
                    (context as Activity).runOnUiThread {
                        if (count>0){
                            // If the view starts hidden, the five toggles go visible, gone,
                            // visible, gone, visible, and the sixth tick then sets it to GONE.
                            view?.visibility = if(view?.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                            count --
                        }else{
                            view?.visibility = View.GONE
                            timer.cancel()
                        }

                    }
                }
            }
        }, 0, 100)
    }
}
