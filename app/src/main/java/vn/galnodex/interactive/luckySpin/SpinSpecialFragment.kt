/*
 * Shows one ItemSpin in a full-height bottom sheet with a message, a per-second countdown and
 * action buttons. onViewCreated makes the sheet non-cancellable by outside taps. It sets
 * isViewCreated, calls onShowDismissListener.onShow, then runs checkRefresh, which calls init.
 * initData loads the item from restored state or from arguments, sizes the root layout, fills the
 * texts and starts the countdown; initControl then wires the buttons. Both count methods share the
 * timer field, and onDismiss cancels it. The fragment needs arguments, because initData calls
 * requireArguments.
 */
package vn.galnodex.interactive.luckySpin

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
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Timer
import java.util.TimerTask

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

 class SpinSpecialFragment : BottomSheetDialogFragment() {
    /**
     * Loaded by initData from the "data" Parcelable and written back by onSaveInstanceState under
     * the same key. The left button passes it to onClickListener.
     */
    var itemObj: ItemSpin? = null
    var isSuccess = false

    /**
     * Assigned only inside the show listener, so it stays null until the dialog window is first
     * shown.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Invoked only by the left button, never by the right one.
     */
    var onClickListener: OnClickButtonRightListenner? = null
    /**
     * onShow fires from onViewCreated and onDismiss from onDismiss, so each visible lifetime gets
     * one pair of calls.
     */
    var onShowDismissListener: OnShowDismissListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_spin_new, container, false)
    }

    /**
     * Kept so initData can prefer restored state over the original arguments.
     */
    var savedInstanceState: Bundle? = null
    var data: String? = null
    /**
     * Gate for checkRefresh. It turns true only at the end of onViewCreated's setup.
     */
    private var isViewCreated = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // Outside taps no longer close the sheet, so the buttons, the close icon or the countdown
        // end it.
        if (getDialog() != null) {
            getDialog()!!.setCanceledOnTouchOutside(false)
        }
        if (getDialog() != null) {
            // Runs once the window is shown. It skips the collapsed state, disables dragging and
            // expands the sheet, so the user cannot swipe it down to dismiss it.
            getDialog()!!.setOnShowListener { dialog ->
                bottomSheetDialog = dialog as BottomSheetDialog
                bottomSheetDialog!!.behavior.skipCollapsed = true
                bottomSheetDialog!!.behavior.setDraggable(false)
                bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // If the design_bottom_sheet container is not found, the listener returns early
                // and the default background stays.
                val bottomSheet = bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet) ?: return@setOnShowListener
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        isViewCreated = true
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onShow()
        }
        // isViewCreated is already true at this point, so checkRefresh calls init right away
        // instead of polling.
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setDimAmount(0f) // Không dim nền

        return dialog
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI visibility flags onto the dialog's decor view, so
            // the dialog keeps the activity's bar state. Exceptions, for example from
            // requireActivity when detached, are ignored.
            dialog?.window
                ?.decorView
                ?.setSystemUiVisibility(requireActivity().window.decorView.systemUiVisibility)
        } catch (e: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("data", itemObj)
        super.onSaveInstanceState(outState)
    }

    /**
     * Retries every 2000 ms on the main looper until the view exists. Every call that passes the
     * gate runs init again.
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
    }

    private fun initUI() {}
    fun initData() {
        // Restored state wins. On a first show it is null, so the arguments bundle supplies "data"
        // instead.
        var savedInstanceState: Bundle? = this.savedInstanceState
        if (savedInstanceState == null) {
            savedInstanceState = getArguments()
        }
        // getInt returns 0 for a missing key, so the root layout params are changed only for a
        // positive pixel height. Any failure here is swallowed.
        val height = requireArguments().getInt("height")
        if (height > 0) {
            try {
                val lp =
                    view!!.findViewById<ConstraintLayout>(R.id.layoutRoot).layoutParams
                lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp?.height = height
            } catch (e: Exception) {
            }
        }

        itemObj =
            if (savedInstanceState == null) null else savedInstanceState.getParcelable("data")


        // Without an item the sheet closes at once, before any text or countdown is set.
        if (itemObj == null) {
            dismiss()
            return
        }
        if (itemObj!!.msg != null && itemObj!!.msg!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.textMessage).text = itemObj!!.msg
        }
        // A null timeCount leaves the countdown view untouched, and startCountDown also ignores
        // values of 0 or less.
        if (itemObj!!.timeCount != null) {
            startCountDown(itemObj!!.timeCount!!)
        }

        if (itemObj!!.status != null && itemObj!!.status!!.isNotEmpty()) {
            // A status of "1", ignoring surrounding spaces, replaces any msg text and hides both
            // action buttons. Only the close icon and the countdown remain.
            if (itemObj!!.status!!.trim().toString() == "1") {
                view!!.findViewById<TextView>(R.id.textMessage).text =
                    "Bạn đã tham gia game. Vui lòng chờ kết quả"
                view!!.findViewById<TextView>(R.id.buttonLeft).visibility =
                    View.GONE
                view!!.findViewById<TextView>(R.id.buttonRight).visibility =
                    View.GONE
            }
        }
    }

    fun initControl() {
        // The left button notifies the listener with the current item and then closes. The right
        // button and the close icon only close.
        view!!.findViewById<TextView>(R.id.buttonLeft).setOnClickListener {
            if (onClickListener != null) {
                onClickListener!!.onClick(itemObj!!)
            }
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.buttonRight)
            .setOnClickListener { dismiss() }
        view!!.findViewById<ImageView>(R.id.buttonClose).setOnClickListener { dismiss() }
    }

    /**
     * Shared by startCountUp and startCountDown. Each one cancels the previous timer before
     * replacing it, so only one ticks at a time.
     */
    var timer: Timer? = null
    override fun onDismiss(dialog: DialogInterface) {
        if (timer != null) {
            timer!!.cancel()
        }
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onDismiss()
        }
        super.onDismiss(dialog)
    }

    /**
     * Shows elapsed time through AppUtils.convertSecondsToMmSs, starting at timeStartSecond and
     * adding one each second, with no upper limit.
     */
    fun startCountUp(timeStartSecond: Long) {
        if (timer != null) {
            timer!!.cancel()
        }
        var timeCount = timeStartSecond
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (activity != null) {
                    activity!!.runOnUiThread {
                        if (view?.findViewById<TextView>(R.id.textTimeCountDown) != null) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                                AppUtils.convertSecondsToMmSs(timeCount)
                        }
                        timeCount++
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Ticks start immediately and repeat every second. For example, timeSeconds = 3 shows "3s",
     * "2s", "1s", "0s", and on the fifth tick, about 4 s in, the sheet closes. onDismiss then
     * stops the timer.
     */
    fun startCountDown(timeSeconds: Long) {
        if (timeSeconds <= 0) {
            return
        }
        if (timer != null) {
            timer!!.cancel()
        }
        var timeCount = timeSeconds
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (activity != null) {
                    activity!!.runOnUiThread {
                        // timeCount is read and changed only inside the UI-thread runnable, not on
                        // the timer thread itself.
                        if (timeCount >= 0) {
                            val element = timeCount
                            if (view?.findViewById<TextView>(R.id.textTimeCountDown)
                                    ?.visibility == View.GONE
                            ) {
                                view?.findViewById<TextView>(R.id.textTimeCountDown)
                                    ?.visibility =
                                    View.VISIBLE
                            }
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                                "${element}s"
                            // The last 10 seconds are drawn in yellow and earlier values in white.
                            if (element <= 10) {
                                view?.findViewById<TextView>(R.id.textTimeCountDown)
                                    ?.setTextColor(Color.YELLOW)
                            } else {
                                view?.findViewById<TextView>(R.id.textTimeCountDown)
                                    ?.setTextColor(Color.WHITE)
                            }
                            timeCount--
                        } else {
                            // Uses the state-loss variant so the countdown can close the sheet
                            // even after the host's state has been saved.
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    private fun setupBackPressListener() {
        view?.setFocusableInTouchMode(true)
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() != null) {
                        getActivity()!!.finish()
                    }
                    return true
                }
                return false
            }
        })
    }

    /**
     * Receives the item shown when the left button was pressed.
     */
    interface OnClickButtonRightListenner {
        fun onClick(itemSpin: ItemSpin)
    }
}
