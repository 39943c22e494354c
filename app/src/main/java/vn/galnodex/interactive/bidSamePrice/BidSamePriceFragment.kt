/*
 * Shows a bid product in a full-height, undimmed bottom sheet with a transparent container: its
 * image, name, listed and bid prices, an optional HTML notice and a gallery slideshow, plus a bid
 * button that hands the item to a callback. Setup runs from onViewCreated through checkRefresh
 * into init, which fills the views from the item stored under the "data" key in saved state or,
 * failing that, the arguments, and dismisses the sheet when neither holds one. Callers can drive a
 * mm:ss clock with startCountUp or startCountDown, which share one Timer, while the slideshow uses
 * a second; onDismiss cancels both before reporting the dismissal.
 */
package vn.galnodex.interactive.bidSamePrice

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.interactive.slideImage.SlideImageAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class BidSamePriceFragment : BottomSheetDialogFragment() {
    /**
     * Product on display; written back under "data" in onSaveInstanceState so initData finds it
     * again after the fragment is recreated.
     */
    var itemObj: ItemBidProduct? = null
    var onDismissListener: PopupMenu.OnDismissListener? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Receives the displayed item each time the bid button is tapped.
     */
    var onClickListener: OnClickButtonBidListenner? = null
    /**
     * Told onShow once the view exists and onDismiss when the sheet closes.
     */
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Kept from onViewCreated so initData can prefer restored state over the original arguments.
     */
    var savedInstanceState: Bundle? = null
    var data: String? = null
    /**
     * Set only in onViewCreated; checkRefresh keeps retrying until it is true.
     */
    private var isViewCreated = false
    /**
     * Shared by startCountUp and startCountDown; each cancels the previous one, so only one clock
     * updates textTimeCountDown.
     */
    var timer: Timer? = null
    /**
     * Drives the gallery slideshow.
     */
    var timer1: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_bid_same_price, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // Runs when the dialog is shown: opens the sheet fully expanded, and skipCollapsed makes a
        // drag down go straight to hidden instead of stopping at a collapsed height.
        dialog?.setOnShowListener { di ->
            bottomSheetDialog = di as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheetInternal =
                bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet) ?: return@setOnShowListener
            // Clears the container's default background so only the layout's own background is
            // visible.
            bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0 leaves the screen behind the sheet undarkened.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI flags onto the dialog window so both use the same
            // bar visibility; any exception is ignored, such as requireActivity throwing when the
            // fragment is not attached.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
        } catch (e: Exception) {

        }
    }

    private fun initUI() {

    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key that initData reads.
        outState.putParcelable("data", itemObj)
        super.onSaveInstanceState(outState)
    }

    // Retries every 2 seconds until the view has been created, then initializes it
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
        } else {
            init()
        }
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initData() {
        // Saved state wins over arguments; when neither has an item the sheet dismisses itself and
        // nothing else in this method runs.
        itemObj = (savedInstanceState ?: arguments)?.getParcelable<ItemBidProduct>("data")
        if (itemObj == null) {
            dismiss()
            return
        }
        AppUtils.loadImage(context, view?.findViewById<ImageView>(R.id.imgAvata), itemObj!!.imageUrl!!)

        view?.findViewById<TextView>(R.id.textTitle)!!.text = itemObj!!.name
        view?.findViewById<TextView>(R.id.textPriceInfo)!!.text =
            String.format(Locale.ENGLISH, getString(R.string.price_listed), AppUtils.moneyFormat(itemObj!!.priceSale))
        view?.findViewById<TextView>(R.id.textPriceBid)!!.text =
            String.format(Locale.ENGLISH, getString(R.string.price_bid), AppUtils.moneyFormat(itemObj!!.priceBid))
        if (!itemObj!!.playerMessage.isNullOrEmpty()) {
            setTextNotify(itemObj!!.playerMessage)
        }
        // The gallery starts 3 seconds later, and only if the fragment is still attached with a
        // view by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded && view != null) {
                startPlayGalery(itemObj!!.galleryUrl, view?.findViewById(R.id.imgAvata))
            }
        }, 3000)

        view?.findViewById<RelativeLayout>(R.id.buttonBid)!!.setOnClickListener {
            // Passing an empty string leaves the notice view visible but empty.
            setTextNotify("")
            onClickListener?.onClick(itemObj!!)
        }
    }

    fun initControl() {
        view?.findViewById<ImageView>(R.id.buttonClose)!!.setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Both timers are stopped first so no later tick touches the views of a closed sheet.
        timer?.cancel()
        timer1?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    /**
     * Ticks start at once and repeat every second. startCountUp(5) shows 5, 6, 7 and so on; a
     * negative start such as -2 shows nothing for two ticks and shows 0 on the third. The count
     * only advances inside the UI-thread block, so ticks that arrive while activity is null do not
     * move it.
     */
    fun startCountUp(timeStartSecond: Long) {
        timer?.cancel()
        var timeCount = timeStartSecond
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (timeCount >= 0) {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)
                            ?.let {
                                it.text = AppUtils.convertSecondsToMmSs(timeCount)
                            }
                    }
                    timeCount++
                }

            }
        }, 0, 1000);
    }

    fun startCountDown(timeSeconds: Long) {
        timer?.cancel()
        var timeCount = timeSeconds;
        timer = Timer()
        // The check and the decrement both run on the UI thread. So
        // startCountDown(3) shows 3, 2, 1, 0 on successive ticks and dismisses on the fifth tick,
        // about 4 seconds after start.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (timeCount >= 0) {
                        // Copies the current count so the view shows the value that was
                        // checked, not one changed later.
                        var element = timeCount
                        view?.findViewById<TextView>(R.id.textTimeCountDown)
                            ?.let { it.text = AppUtils.convertSecondsToMmSs(element) }
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.YELLOW)
                        timeCount--
                    } else {
                        // The state-loss variant lets the dismiss go through even if it fires
                        // after the host has saved its state.
                        dismissAllowingStateLoss()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * The view must be focusable and hold focus to get key events; Back then finishes the whole
     * host activity instead of only closing the sheet and consumes the event, while other keys are
     * passed on.
     */
    private fun setupBackPressListener() {
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity?.finish()
                true
            } else {
                false
            }
        }

    }

    /**
     * Does nothing when there is no view or no textNotify. Otherwise msg must be non-null, because
     * it is rendered as HTML through AppUtils.
     */
    fun setTextNotify(msg: String?) {
        if (view?.findViewById<TextView>(R.id.textNotify) != null) {
            view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.VISIBLE
            AppUtils.setHtmlTextView(msg!!, view?.findViewById<TextView>(R.id.textNotify))
        }
    }

    /**
     * A null or empty array leaves the pager untouched. With three images the first tick runs at
     * once and moves from page 0 to 1, then every 2 seconds to 2, 0, 1 and so on.
     */
    fun startPlayGalery(galeryArrayString: Array<String>?, imageView: ImageView?) {
        if (!galeryArrayString.isNullOrEmpty()) {
            Loggers.e("GALERRY", galeryArrayString.toString())
            val imageSlideData = galeryArrayString.toCollection(ArrayList())

            val adapter = SlideImageAdapter(requireContext(), imageSlideData)
            view?.findViewById<ViewPager>(R.id.slideImgViewPager)!!.adapter = adapter
            view?.findViewById<ViewPager>(R.id.slideImgViewPager)!!.visibility = View.VISIBLE
            var index = 0
            // Advance the slideshow every 2 seconds, wrapping back to the first image
            timer1 = Timer()
            timer1!!.schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        Loggers.e("GALERRY", index.toString() + "/ " + galeryArrayString[index])
                        index++
                        if (index > imageSlideData.size - 1) {
                            index = 0
                        }
                        view?.findViewById<ViewPager>(R.id.slideImgViewPager)!!.setCurrentItem(index, true)
                    }
                }
            }, 0, 2000);
        }
    }

    /**
     * Callback fired by the bid button with the item currently displayed.
     */
    interface OnClickButtonBidListenner {
        fun onClick(item: ItemBidProduct)
    }
}
