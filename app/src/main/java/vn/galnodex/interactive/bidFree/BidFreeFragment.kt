/*
 * Shows a bid product in a bottom sheet, read from the "data" parcelable: its image, name, sale
 * price, an optional player message, a bid button, a close button, a time label and a rotating
 * image gallery. onViewCreated marks the view as ready and calls checkRefresh, which runs init, so
 * initData fills the views and initControl wires the close button. Two java.util.Timer fields are
 * shared state: timer drives either the count-up or the count-down label, and timer1 advances the
 * gallery pager. onDismiss cancels both timers. Each timer tick runs off the main thread and
 * switches to the UI thread through the activity before it touches views. Taps on the bid button
 * go to onClickListener.
 */
package vn.galnodex.interactive.bidFree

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
import vn.galnodex.interactive.slideImage.SlideImageAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class BidFreeFragment : BottomSheetDialogFragment() {
    /**
     * Set only at the end of onViewCreated, and checkRefresh waits for it before init touches any
     * views.
     */
    private var isViewCreated = false
    var itemObj: ItemBidProduct? = null
    var savedInstanceState: Bundle? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Gets the current product on each tap of the bid button; while this is null, a tap only
     * clears the notice.
     */
    var onClickListener:OnClickButtonBidListenner?=null
    /**
     * Shared by startCountUp and startCountDown; each one cancels the previous timer, so only one
     * clock writes textTimeCountDown.
     */
    var timer:Timer? = null
    /**
     * Drives the gallery auto-advance started by startPlayGalery.
     */
    var timer1:Timer? = null
    var data:String?=null
    open interface OnClickButtonBidListenner
    {
        fun onClick(item: ItemBidProduct)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_bid_free, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // The behavior is set up once the dialog is actually shown; with skipCollapsed and
        // STATE_EXPANDED the sheet opens fully, and a downward drag hides it instead of stopping
        // at a collapsed height.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Clears the sheet container's default background, so only the inflated layout is
            // visible.
            val designSheet = bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet)
            designSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        // Paired with the onDismiss call in onDismiss, so listeners see one show and one dismiss
        // per sheet.
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A dim amount of zero leaves the activity behind the sheet undarkened.
            this.window?.setDimAmount(0.0f)
        }
    }
    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI flags onto the dialog window. If the activity window
            // is missing, the !! throws and the catch leaves the dialog's flags as they were.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window?.decorView?.systemUiVisibility!!
        } catch (ignore: Exception) {
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // A recreated fragment reads this entry in initData before it falls back to arguments.
        outState.putParcelable("data", itemObj)
        super.onSaveInstanceState(outState)
    }

    // Retries until the view has been created, then initializes the content.
    fun checkRefresh() {
        if (!isViewCreated) {
            // While the flag is unset, the check repeats on the main thread every 2000 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 2000)
            return
        }
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {

    }

    fun initData() {

        // Saved state takes priority over arguments; if neither holds a "data" entry, the sheet
        // dismisses itself before any view is filled.
        itemObj = (savedInstanceState ?: arguments)?.getParcelable<ItemBidProduct>("data")
        if (itemObj==null){
            dismiss()
            return
        }
        AppUtils.loadImage(context,view?.findViewById<ImageView>(R.id.imgAvata),itemObj!!.imageUrl)
        requireView().findViewById<TextView>(R.id.textTitle).text=itemObj!!.name
        requireView().findViewById<TextView>(R.id.textPriceInfo).text= String.format(Locale.ENGLISH,getString(R.string.price_zero_title),AppUtils.moneyFormat(itemObj!!.priceSale))
        // Starts the gallery 3000 ms later, and skips it if the view has been destroyed by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view != null) startPlayGalery(itemObj!!.galleryUrl,view?.findViewById<ImageView>(R.id.imgAvata))
        }, 3000)
        if (!itemObj!!.playerMessage.isNullOrEmpty())
        {
            setTextNotify(itemObj!!.playerMessage)
        }

        requireView().findViewById<RelativeLayout>(R.id.buttonBid).setOnClickListener {
            // The notice is cleared each time before the bid is forwarded.
            setTextNotify("")
            onClickListener?.onClick(itemObj!!)
        }
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener { dismiss() }
    }



    override fun onDismiss(dialog: DialogInterface) {
        // Cancels both timers so their ticks stop writing to views once the sheet is gone.
        timer?.cancel()
        timer1?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }


    fun startCountUp(timeStartSecond:Long)
    {
        // The first tick runs at once, then one runs every second; for example, a start of 65 is
        // formatted through convertSecondsToMmSs, then 66 follows.
        var timeCount = timeStartSecond
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread(Runnable {
                    // A negative start keeps counting without showing anything; for example, -2
                    // stays blank for two ticks, then 0 appears.
                    if (timeCount>=0){
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = AppUtils.convertSecondsToMmSs(timeCount)
                    }
                    timeCount+=1
                })
            }
        }, 0, 1000)
    }

    fun startCountDown(timeSeconds:Long)
    {
        timer?.cancel()
        // The count is checked and decremented on the timer thread. A start of 3 shows 3, 2, 1 and
        // 0, then on the fifth tick the count is -1 and the sheet is dismissed.
        var timeCount = timeSeconds
        timer= Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (timeCount>=0){
                    // Captures the value checked on the timer thread, so the text shows that value
                    // while the decrement also runs on the timer thread.
                    val time = timeCount
                    timeCount -= 1
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = AppUtils.convertSecondsToMmSs(time)
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.YELLOW)
                    }
                }else
                {
                    try {
                        activity?.runOnUiThread {
                            // Allowing state loss lets the dismiss go through even if the host has
                            // already saved its state.
                            dismissAllowingStateLoss()
                        }
                    }catch (e:Exception)
                    {

                    }
                }

            }
        }, 0, 1000)
    }

    private fun setupBackPressListener() {
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity?.finish()
                true
            } else false
        }
    }
    fun setTextNotify(msg:String?) {
        // Does nothing once the view is gone; AppUtils.setHtmlTextView renders msg as HTML.
        val textNotify= view?.findViewById<TextView>(R.id.textNotify)
        textNotify?.let {
            it.visibility = View.VISIBLE
            AppUtils.setHtmlTextView(msg, view?.findViewById<TextView>(R.id.textNotify))
        }
    }

    fun startPlayGalery(galleryArray:Array<String>?,imageView: ImageView?)
    {
        // With a null or empty gallery, the pager stays as laid out and no gallery timer starts.
        if (galleryArray.isNullOrEmpty())
        {
            return
        }
        Loggers.e("GALERRY",galleryArray.toString())
        val adapter = SlideImageAdapter(
            requireContext(),
            galleryArray.toCollection(ArrayList<String>())
        )
        requireView().findViewById<ViewPager>(R.id.slideImgViewPager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.slideImgViewPager).visibility = View.VISIBLE
        // Shared across ticks, which come every 4000 ms starting at once; each tick shows the
        // current index and then moves to the next, so three images cycle 0, 1, 2, 0.
        var index = 0
        timer1= Timer()
        timer1?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread(Runnable {

                    Loggers.e("GALERRY",index.toString()+"/ "+galleryArray[index])

                    requireView().findViewById<ViewPager>(R.id.slideImgViewPager).setCurrentItem(index,true)
                    index+=1
                    if (index>galleryArray.size-1)
                    {
                        index=0
                    }
                    if (galleryArray[index].isNullOrEmpty())
                    {

                    }
                })
            }
        }, 0, 4000)
    }

}
