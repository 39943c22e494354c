/*
 * Shows a bottom sheet where the user types a guessed price for an auction item taken from the
 * fragment arguments, runs a countdown to the item's end time and hands the guess to a listener.
 * onViewCreated marks the view ready and calls checkRefresh. checkRefresh runs init, which fills
 * the UI from the "data" argument, wires the price field and buttons, and attaches a keyboard
 * height tracker. submitSend validates the price, stores it on itemObj, calls onClickListener and
 * locks the input until reOpenGuess unlocks it. A single Timer field is shared by the countdown
 * and the count-up and is cancelled on dismiss.
 */
package vn.galnodex.interactive.guessPrice

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doOnTextChanged

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.KeyboardHeightProvider
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class BidGuessPriceFragment : BottomSheetDialogFragment() {
    var onShowDismissListener: OnShowDismissListener? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var isViewCreated = false

    var itemObj: ItemBidProduct? = null
    var data: String? = null

    private val endFix = "VND"
    var onClickListener: OnClickButtonBidListenner? = null
    var timer: Timer? = null
    /**
     * Starts at -123, which onHeightChanged treats as "not captured yet"; the first keyboard event
     * replaces it with layoutRoot's own bottom padding, restored when the keyboard closes.
     */
    var bottomMargin = -123

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bid_guess_price, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        // The behavior is set up in the show listener, once the dialog is shown; expanding with
        // skipCollapsed opens the sheet fully and skips the collapsed state when it is dragged
        // down.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheet = bottomSheetDialog!!.findViewById<View>(
                    com.skydoves.powermenu.R.id.design_bottom_sheet
            )
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)

        }
        // Must be set before checkRefresh, otherwise checkRefresh would keep rescheduling itself
        // every 2 seconds instead of running init.
        isViewCreated = true
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onShow()
        }
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // A dim amount of 0 leaves the screen behind the sheet undimmed.
        window?.setDimAmount(0f)
        return dialog
    }

    /**
     * Can be called before the view exists; it re-posts itself on the main looper every 2000 ms
     * until isViewCreated is true. Each successful call runs init again, re-reading the arguments
     * and restarting the countdown.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
            return
        }
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
        initHeightProvider()
    }

    private fun initUI() {
        view?.findViewById<TextView>(R.id.editTextPrice)?.doOnTextChanged { _, _, _, _ -> }
    }

    fun initData() {
        // If the "data" parcelable is missing, the back press is triggered and nothing else runs;
        // the later itemObj!! uses rely on this check.
        itemObj = arguments?.getParcelable("data")
        if (itemObj == null) {
            activity?.onBackPressed()
            return
        }

        // Optional "height" argument; 0 or absent keeps the layout's own size, otherwise the root
        // is sized to the parent's height.
        val heightParent = requireArguments().getInt("height", 0)
        if (heightParent > 0) {
            try {
                val params = view?.findViewById<ConstraintLayout>(R.id.layoutRoot)?.layoutParams
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = heightParent
            } catch (e: Exception) {

            }

        }

        AppUtils.loadImage(context, view?.findViewById(R.id.imgAvatar), itemObj!!.imageUrl!!)
        view?.findViewById<TextView>(R.id.textTitle)?.text = itemObj!!.name

        if (!itemObj!!.playerMessage.isNullOrEmpty()) {
            setTextNotify(itemObj!!.playerMessage)
        }
        // Example: with countDown > 0 and endTimeMs 65,500 ms ahead, integer division gives 65
        // seconds. If countDown is 0 or the end time has passed, the value is ≤ 0 and the timeout
        // text is shown, unless a player message already occupies it.
        var timeStartSecond = -1L
        val elapseCount = System.currentTimeMillis()
        if (itemObj!!.countDown!! > 0) {
            timeStartSecond = (itemObj!!.endTimeMs!! - elapseCount) / 1000
        }

        if (timeStartSecond > 0) {
            startCountDown(timeStartSecond)

        } else {
            if (itemObj!!.playerMessage.isNullOrEmpty()) {
                setTextNotify(getString(R.string.msg_time_out))
            }
        }
    }

    fun initControl() {
        // Enter keys that arrive as IME_ACTION_UNSPECIFIED submit just like Send; returning true
        // consumes the event.
        view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_SEND
            ) {
                hideKeyboard()
                submitSend()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        view?.findViewById<TextView>(R.id.textButtonBid)?.setOnClickListener {
            submitSend()
        }
        view?.findViewById<ImageView>(R.id.buttonClose)?.setOnClickListener {
            dismiss()
        }
    }

    private fun submitSend() {
        // Example: "1,500,000 VND" becomes "1500000" after cleanString and trim, then toLong. Only
        // values above 1000 pass, so "1000" is rejected and "1001" accepted. Empty or non-numeric
        // text makes toLong throw, which the catch reports with the same toast.
        val priceBuilder = view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.text.toString()
        var price = cleanString(priceBuilder.trim())
        price = price.trim()
        try {
            val pr = price.toLong()
            if (price.isEmpty() || pr <= 1000) {
                Toast.makeText(
                        context,
                        "Giá đoán chưa hợp lệ. Vui lòng nhập lại",
                        Toast.LENGTH_SHORT
                ).show()
                view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.requestFocus()
                return
            }
        } catch (e: Exception) {
            Toast.makeText(
                    context,
                    "Giá đoán chưa hợp lệ. Vui lòng nhập lại",
                    Toast.LENGTH_SHORT
            ).show()
            view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.requestFocus()
            return
        }

        // The cleaned digit string is stored, not the parsed Long.
        itemObj?.priceBid = price
        onClickListener?.onClick(itemObj!!)

        // setTextNotify("") still makes the notify view visible and hides the bid button. Together
        // with disabling the field, this keeps the field locked until reOpenGuess.
        setTextNotify("")
        hideKeyboard()
        view?.findViewById<TextView>(R.id.textButtonBid)?.visibility = View.INVISIBLE
        view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.clearFocus()
        view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.isEnabled = false

    }



    override fun onDismiss(dialog: DialogInterface) {
        // Cancelling here stops further ticks from posting UI updates after the sheet is gone.
        if (timer != null) timer!!.cancel()
        hideKeyboard()
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onDismiss()
        }
        super.onDismiss(dialog)
    }

    /**
     * The counter lives only in this closure and is incremented once a second on the UI thread; no
     * view reads it.
     */
    fun startCountUp(timeStartSecond: Long) {
        var timeCount = timeStartSecond
        if (timer != null) timer!!.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    timeCount++
                }
            }
        }, 0, (1000).toLong())
    }

    /**
     * The first tick runs immediately, then once per second on the UI thread. Starting from 65,
     * the 65th tick reaches 0, cancels this TimerTask and shows the timeout text. Ticks while
     * activity is null are skipped without decrementing.
     */
    fun startCountDown(timeSeconds: Long) {
        var timeSeconds = timeSeconds
        if (timer != null) timer!!.cancel()
        timer = Timer()
        timer!!.schedule(timerTask {
            activity?.runOnUiThread {
                timeSeconds--
                if (timeSeconds <= 0) {
                    cancel()
                    setTextNotify(getString(R.string.msg_time_out))
                }
            }
        }, 0, (1000).toLong())
    }

    /**
     * Making the root focusable in touch mode lets it receive key events; Back then finishes the
     * hosting activity rather than only dismissing the sheet.
     */
    private fun setupBackPressListener() {
        // Đặt LayoutRoot là có thể nhận sự kiện touch để bắt back button
        // Và xử lý nhấn phím back ở đây
        view?.let { layoutRoot ->
            layoutRoot.isFocusableInTouchMode = true
            layoutRoot.requestFocus()
            layoutRoot.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity?.finish()
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * msg must not be null, because the !! throws. The text is rendered through
     * AppUtils.getHtmlFormat, and the bid button is hidden whenever a message is shown.
     */
    fun setTextNotify(msg: String?) {
        view?.findViewById<TextView>(R.id.textNotify)?.let {
            it.visibility = View.VISIBLE
            it.text = AppUtils.getHtmlFormat(msg!!)
            view?.findViewById<TextView>(R.id.textButtonBid)?.visibility = View.INVISIBLE
            view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.clearFocus()
        }
    }

    /**
     * Only the "VND" suffix and commas are removed; any other separator stays and makes toLong
     * fail in submitSend.
     */
    private fun cleanString(str: String): String {
        if (str.isEmpty()) return ""
        var p = str.replace(endFix, "")
        p = p.replace(",", "")
        return p
    }

    /**
     * Undoes the lock applied by submitSend and setTextNotify: it hides the message, shows the
     * button, re-enables the field and focuses it.
     */
    fun reOpenGuess() {
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.textButtonBid)?.visibility = View.VISIBLE
        view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.isEnabled = true
        view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.requestFocus()
    }


    interface OnClickButtonBidListenner {
        fun onClick(item: ItemBidProduct)
    }


    /**
     * toggleSoftInput toggles the keyboard, so it is called only when AppUtils reports the
     * keyboard as shown; otherwise it would open it.
     */
    fun hideKeyboard() {
        if (AppUtils.isShowKeyboard(requireContext())) {
            val inputMethodManager =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(1, 0)
        }
    }

    override fun onPause() {
        super.onPause()
        // The keyboard height tracker is paused and resumed along with the fragment lifecycle.
        keyboardHeightProvider?.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI visibility flags onto the dialog window so both
            // windows use the same system bar state; any failure is ignored.
            if (dialog?.window != null) {
                dialog?.window?.decorView?.systemUiVisibility =
                        requireActivity().window!!.decorView.systemUiVisibility
            }
        } catch (e: Exception) {

        }

        keyboardHeightProvider?.onResume()
        // Only while the input is still open (no notify message visible), after 100 ms and one
        // more post, it focuses the price field and asks for the keyboard.
        if (view?.findViewById<TextView>(R.id.textNotify)?.visibility != View.VISIBLE) {
            Handler(Looper.getMainLooper()).postDelayed({
                view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.apply {
                    post {
                        view?.findViewById<CurrencyEditText>(R.id.editTextPrice)?.requestFocus()
                        val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                                view?.findViewById(R.id.editTextPrice),
                                InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                }
            }, 100)
        }
    }


    private fun initHeightProvider() {
        // The guard keeps a single provider and listener, even though init may run several times.
        if (keyboardHeightProvider != null) return
        keyboardHeightProvider = KeyboardHeightProvider(requireActivity())
        keyboardHeightProvider?.addKeyboardListener(object : KeyboardHeightProvider.KeyboardListener {
            override fun onHeightChanged(height: Int) {
                if (isDetached)
                    return
                if (bottomMargin == -123) {
                    if (view?.findViewById<View>(R.id.layoutRoot) != null)
                        bottomMargin = requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).paddingBottom
                }
                Loggers.e("Height", " ${height}/$bottomMargin")

                // Example: keyboard height 800 sets the bottom padding to 800, lifting the input
                // above the keyboard; height 0 restores the captured original padding.
                val vv = if (height > 0) {
                    height
                } else {
                    bottomMargin
                }
                view?.findViewById<ConstraintLayout>(R.id.layoutRoot)?.let {
                    it.setPadding(0,0,0,vv)
                }
            }
        })
    }
}
