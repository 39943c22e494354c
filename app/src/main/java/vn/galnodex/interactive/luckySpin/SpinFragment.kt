/*
 * Shows a spin item as a non-draggable, fully expanded bottom sheet with a message, a countdown
 * and left, right and close buttons. onViewCreated sets up the sheet, marks the view as created,
 * notifies the show listener and calls checkRefresh, which runs init. initData reads the item from
 * the saved state or the arguments, fills the layout and starts the countdown; initControl wires
 * the buttons. One Timer field drives both the count-up and the countdown, and onDismiss cancels
 * it. The item is saved under the "data" key, which is also the key initData reads.
 */
package vn.galnodex.interactive.luckySpin

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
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

class SpinFragment : BottomSheetDialogFragment() {
    /**
     * Kept so that initData, which runs after onViewCreated, can prefer the restored bundle over
     * the fragment arguments.
     */
    var savedInstanceState: Bundle? = null
    var itemObj: ItemSpin? = null
    var data: String? = null
    /**
     * Set only at the end of onViewCreated; checkRefresh keeps retrying until it is true.
     */
    private var isViewCreated = false
    var isSuccess = false
    var onShowDismissListener: OnShowDismissListener? = null
    var onClickListener: OnClickButtonRightListenner? = null
    /**
     * Shared by startCountUp and startCountDown: each start cancels the previous timer, so only
     * one ticks at a time.
     */
    var timer: Timer? = null

    interface OnClickButtonRightListenner {
        fun onClick(item: ItemSpin)
    }

    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_spin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // Touches outside the sheet do not close it, so it is closed through the buttons or by the
        // countdown running out.
        dialog?.setCanceledOnTouchOutside(false)
        // Runs once the dialog is shown, after onViewCreated has returned; skipping the collapsed
        // state, disabling dragging and forcing the expanded state keep the sheet from being
        // dragged down to close it.
        dialog?.setOnShowListener { di: DialogInterface ->
            bottomSheetDialog = di as BottomSheetDialog

                val bsDialog = bottomSheetDialog!!
                // Enable skip collapsed
                bsDialog.behavior.skipCollapsed = true
                bsDialog.behavior.isDraggable = false
                bsDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

                bsDialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT) ?: return@setOnShowListener
        }
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0 leaves the activity behind the sheet at full brightness.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI flags to the dialog window so its bar settings carry
            // over; any exception, such as requireActivity throwing when detached, is ignored.
            dialog?.window?.decorView?.setSystemUiVisibility(requireActivity().window.decorView.systemUiVisibility)
        } catch (e: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same "data" key that initData reads, so a recreated fragment restores the item
        // from the saved state instead of the arguments.
        outState.putParcelable("data", itemObj as Parcelable?)
        super.onSaveInstanceState(outState)
    }

    /**
     * If the view is not ready, retries every 2000 ms on the main looper; each call made after the
     * view exists runs init again, which rebinds the views and restarts the countdown.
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
        val bundle = savedInstanceState ?: arguments
        // Height is always read from the arguments; a missing key gives 0, which keeps the
        // layout's own size.
        val height: Int = requireArguments().getInt("height")
        if (height > 0) {
            try {
                val layoutParams = (view
                    ?.findViewById<View>(R.id.layoutRoot) as ConstraintLayout)
                    .layoutParams
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams?.height = height
            } catch (e: Exception) {
            }
        }
        //Get item
        itemObj = if (bundle == null) null else bundle.getParcelable("data")
        // Without an item the sheet closes at once and nothing is bound.
        if (itemObj == null) {
            dismiss()
            return
        }

        //Set data to layout
        if (itemObj!!.msg == null || itemObj!!.msg!!.isEmpty()) {
        } else view!!.findViewById<TextView>(R.id.textMessage).text = itemObj!!.msg

        if (itemObj!!.timeCount != null) {
            startCountDown(itemObj!!.timeCount!!)
        }

        // Runs after the message is set, so status "1" overrides it: the fixed notice is shown and
        // both buttons are hidden, leaving only the close button and the countdown.
        if (itemObj!!.status != null && itemObj!!.status!!.isNotEmpty() && itemObj!!.status!!.trim()
                .toString() == "1"
        ) {
            view!!.findViewById<TextView>(R.id.textMessage).text =
                "Bạn đã tham gia game. Vui lòng chờ kết quả"
            view!!.findViewById<TextView>(R.id.buttonLeft).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.buttonRight).visibility = View.GONE
        }
    }

    fun initControl() {
        // Only the left button passes the item to onClickListener, and it does so before
        // dismissing; the right and close buttons only dismiss.
        view!!.findViewById<TextView>(R.id.buttonLeft).setOnClickListener(View.OnClickListener {
            onClickListener?.onClick(itemObj!!)
            dismiss()
        })
        view!!.findViewById<TextView>(R.id.buttonRight).setOnClickListener { v -> dismiss() }
        view!!.findViewById<ImageView>(R.id.buttonClose).setOnClickListener { v -> dismiss() }

    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cancelling first stops further ticks from posting UI updates once the sheet is gone.
        timer?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    /**
     * Ticks every 1000 ms with no initial delay, showing the value and then adding one; for
     * example, a start of 5 shows 5, 6, 7. Ticks are skipped while activity is null.
     */
    fun startCountUp(timeStartSecond: Long) {
        var timeStartSecond = timeStartSecond
        if (timer != null) {
            timer?.cancel()
        }
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread(Runnable {
                    val textTime =
                        view?.findViewById<TextView>(R.id.textTimeCountDown)
                    if (textTime != null) {
                        textTime.text = AppUtils.convertSecondsToMmSs(timeStartSecond)
                    }
                    timeStartSecond++
                })
            }
        }, 0, 1000)
    }

    /**
     * Counts down from [timeSeconds] once per second, then dismisses the dialog
     */
    fun startCountDown(timeSeconds: Long) {
        var timeSeconds = timeSeconds
        // A start of zero or less returns early and leaves any running timer untouched.
        if (timeSeconds <= 0) {
            return
        }
        if (timer != null) {
            timer?.cancel()
        }
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread(Runnable {
                    // Example with 2: the ticks show 2, 1 and 0, all in red because they are at or
                    // below 10, and the fourth tick dismisses, about 3 s after the start.
                    // dismissAllowingStateLoss lets this happen even after the state has been
                    // saved.
                    if (timeSeconds >= 0) {
                        val textTime =
                            view?.findViewById<TextView>(R.id.textTimeCountDown)
                        if (textTime != null) {
                            textTime.text = AppUtils.convertSecondsToMmSs(timeSeconds)
                        }
                        if (timeSeconds <= 10) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)
                                ?.setTextColor(Color.RED)
                        } else {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)
                                ?.setTextColor(Color.YELLOW)
                        }
                        timeSeconds--
                    } else {
                        dismissAllowingStateLoss()
                    }
                })
            }
        }, 0, 1000)
    }

    /**
     * Focusing the root view lets it receive key events; Back finishes the whole activity and
     * consumes the event, and other keys are passed on.
     */
    private fun setupBackPressListener() {
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Xử lý sự kiện khi nhấn nút Back ở đây
                activity?.finish()
                return@setOnKeyListener true
            }
            false
        }
    }
}
