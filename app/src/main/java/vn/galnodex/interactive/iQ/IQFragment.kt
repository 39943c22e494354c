/*
 * Shows one four-option IQ question in a full-width bottom sheet and passes each answer tap to
 * onClickListener. The question comes in as a Parcelable under "data", with an optional "height".
 * It is read only after the view exists and becomes four answer rows whose statistics are parsed
 * with Gson from a JSON string. A single shared Timer drives either a count-up clock or a
 * countdown. The countdown's remaining time, held in timeLeft, decides whether a tap counts as
 * timed out. Dismissing cancels whichever timer is running and notifies onShowDismissListener.
 */
package vn.galnodex.interactive.iQ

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
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import java.util.Timer
import java.util.TimerTask

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class IQFragment : BottomSheetDialogFragment() {
    /**
     * Set in onViewCreated so that initData can prefer restored state over arguments. It is null
     * on a first creation.
     */
    var savedInstanceState: Bundle? = null
    var timer: Timer? = null
    /**
     * Starts at 0 and only startCountDown changes it, so taps count as timed out only after a
     * countdown has passed its zero tick.
     */
    var timeLeft: Long = 0
    var data: String? = null
    var itemObj: ItemIQ? = null
    var isSuccess = false
    /**
     * Set at the end of onViewCreated. checkRefresh polls it before building any UI.
     */
    private var isViewCreated = false
    var onShowDismissListener: OnShowDismissListener? = null
    var onClickListener: ItemIQAnswerAdapter.OnItemClickListener? = null
    var adapter: ItemIQAnswerAdapter? = null

    /**
     * Captured in the show listener, so it stays null until the dialog is actually shown.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_iq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // The behavior and the design_bottom_sheet container are configured on show.
        // skipCollapsed, isDraggable = false and STATE_EXPANDED together keep the sheet fully open
        // with no drag-to-collapse.
        dialog?.setOnShowListener { di ->
            bottomSheetDialog = di as BottomSheetDialog
            bottomSheetDialog?.behavior?.skipCollapsed = true
            bottomSheetDialog?.behavior?.isDraggable = false
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheet = bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet)
            // Clears the container background so only the fragment layout's own background is
            // visible.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
        // The flag is set before checkRefresh, so that call runs init immediately instead of
        // scheduling a retry.
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setDimAmount(0f) // 0.0f là không có màu mờ
        return dialog
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI flags onto the dialog window so the system bars look
            // the same. Any exception, for example from requireActivity when detached, is
            // swallowed.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
        } catch (e: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same "data" and "height" keys that initData reads. If the arguments have no
        // height, 0 is stored, which initData treats as no override.
        outState.putParcelable("data", itemObj)
        outState.putInt("height", arguments?.getInt("height") ?: 0)
        super.onSaveInstanceState(outState)
    }

    /**
     * When the view does not exist yet, this call retries on the main looper every 2000 ms until
     * isViewCreated is true, then runs init.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
        } else init()
    }

    /**
     * initData may dismiss when there is no question, and initControl then wires the close button
     * on the same view.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {

    }

    fun initData() {
        // Saved state wins over arguments. onSaveInstanceState stores "height" along with "data",
        // so the height override survives recreation.
        val args = savedInstanceState ?: arguments
        val height = args?.getInt("height")
        try {
            // Only a positive height replaces the root layout's height, and width is then forced
            // to MATCH_PARENT. A missing key reads as 0, so the layout keeps its own size.
            if (height != null && height > 0) {
                val params: ViewGroup.LayoutParams? = view?.findViewById<ConstraintLayout>(R.id.layoutRoot)?.layoutParams
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = height
            }
        } catch (e: Exception) {
        }
        try {
            // The !! turns a missing "data" entry into an exception that leads to dismiss. The
            // null check below also stops the UI from being built.
            itemObj = args?.getParcelable<ItemIQ>("data")!!
        } catch (e: Exception) {
            dismiss()
        }
        if (itemObj == null) {
            dismiss()
            return
        }
        updateUI(itemObj)
    }

    fun updateUI(item: ItemIQ?) {
        // Stored even when null, so itemObj always reflects the last call.
        itemObj = item
        if (item == null) return

        view?.findViewById<TextView>(R.id.textTitle)!!.text = "Câu hỏi số ${item.index}"
        view?.findViewById<TextView>(R.id.textQuestion)!!.text = item.nameQuestion

        val results: ArrayList<ItemIQAnswer> = ArrayList()

        // Gson returns null for null or empty JSON. The all-null fallback still lets four rows be
        // built, with no stats and no correct answer.
        var resultObjects: ItemIQResult? = Gson().fromJson(item.dataResult, ItemIQResult::class.java)
        if (resultObjects == null)
            resultObjects = ItemIQResult(null, null, null, null, null, null,
                null, null, null)

        // There are always four rows in A–D order, and their letter titles are what chooseReply is
        // matched against.
        results.add(ItemIQAnswer("A", item.replyA, item.imgreplyA, resultObjects.A, resultObjects.perA))
        results.add(ItemIQAnswer("B", item.replyB, item.imgreplyB, resultObjects.B, resultObjects.perB))
        results.add(ItemIQAnswer("C", item.replyC, item.imgreplyC, resultObjects.C, resultObjects.perC))
        results.add(ItemIQAnswer("D", item.replyD, item.imgreplyD, resultObjects.D, resultObjects.perD))

        adapter = ItemIQAnswerAdapter(
            requireActivity(), results,
            LinearLayoutManager.VERTICAL, 1, 1)
        val layoutManagerChildCat = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(
            layoutManagerChildCat)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(adapter)

        // Marks the row whose title equals chooseReply as correct; for example, "C" sets indexTrue
        // to 2. If nothing matches, indexTrue keeps the adapter's own value.
        if (resultObjects.chooseReply.isNullOrEmpty().not()) {
            for (i in 0..<results.size) {
                if (results[i].title.equals(resultObjects.chooseReply)) {
                    adapter?.indexTrue = i
                    break
                } else {
                    if (i >= results.size - 1)
                        break
                }
            }
        }

        // Restores the option already picked for this question, as carried in item.indexSelected.
        adapter?.setSelected(item.indexSelected)

        adapter?.startEffectTrue()
        // the time-out flag passed on depends only on the remaining countdown time
        adapter?.onItemClickListener = ItemIQAnswerAdapter.OnItemClickListener { itemObject, position, _ ->
            val isTimeOut = timeLeft < 0

            // Before time-out, only the first tap records a selection, since -1 means nothing is
            // selected yet. Later taps and timed-out taps leave the selection unchanged but are
            // still passed to onClickListener.
            if (isTimeOut.not())
                if (adapter!!.indexSelect == -1) {
                    adapter!!.indexSelect = position
                    adapter!!.notifyDataSetChanged()
                }

            onClickListener?.onClick(itemObject, position, isTimeOut)
        }
    }

    fun initControl() {
        view?.findViewById<ImageView>(R.id.buttonClose)!!.setOnClickListener { v: View? -> dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Stops the ticking before the listener hears about the dismissal.
        timer?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    /**
     * Replaces any running timer, so only one clock writes textTimeCountDown. The first tick is
     * immediate and shows timeStartSecond as mm:ss. The count is then increased on the UI thread,
     * once per second.
     */
    fun startCountUp(timeStartSecond: Long) {
        var timeCount = timeStartSecond
        timer?.cancel()
        timer = Timer()
        timer?.schedule((object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                        AppUtils.convertSecondsToMmSs(timeCount)
                    timeCount++
                }
            }
        }), 0, 1000)
    }

    /**
     * Trace for 30: the first tick shows 30 with the bar at 100. The display turns red from 10
     * down, and the 31st tick shows 0. On the next tick timeLeft becomes -1 and the timer stops.
     * With 0 seconds the first tick's percent is NaN, fails the range check, and the bar is left
     * unchanged.
     */
    fun startCountDown(timeSeconds: Long) {
        timer?.cancel()
        var timeCount = timeSeconds
        timeLeft = timeSeconds
        timer = Timer()
        timer?.schedule((object : TimerTask() {
            override fun run() {
                // timeLeft is copied on the Timer thread before timeCount is decremented there.
                // It only goes negative after the tick that shows 0, and clicks read it to decide
                // time-out.
                timeLeft = timeCount
                if (timeCount >= 0) {
                    // Captured because timeCount is decremented before the posted UI block runs.
                    val shownCount = timeCount
                    timeCount--
                    activity?.runOnUiThread {
                        val timeStr = if (shownCount >= 0) shownCount else 0L
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = "" + timeStr

                        if (view?.findViewById<TextView>(R.id.textTimeCountDown)?.visibility != View.VISIBLE)
                            view?.findViewById<TextView>(R.id.textTimeCountDown)!!.visibility =
                                View.VISIBLE
                        if (view?.findViewById<ProgressBar>(R.id.progressTime)?.visibility != View.VISIBLE)
                            view?.findViewById<ProgressBar>(R.id.progressTime)!!.visibility =
                                View.VISIBLE

                        val percent = ((1f * timeStr) / timeSeconds) * 100
                        // Keeps setProgress within 0–100 and skips NaN.
                        if (percent >= 0 && percent <= 100)
                            view?.findViewById<ProgressBar>(R.id.progressTime)!!
                                .setProgress(percent.toInt())

                        // Shows red for ten seconds or fewer and white otherwise. Both branches
                        // are needed because the text view is reused across countdowns.
                        if (timeStr <= 10) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(
                                Color.RED
                            )
                        } else {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(
                                Color.WHITE
                            )
                        }

                    }
                } else {
                    // Reached on the tick after 0 is shown. The timer cancels itself from inside
                    // its own run, and the UI is pinned at 0 with an empty bar.
                    timer?.cancel()
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = "0"
                        view?.findViewById<TextView>(R.id.textTimeCountDown)!!.visibility =
                            View.VISIBLE
                        view?.findViewById<ProgressBar>(R.id.progressTime)!!.setProgress(0)
                        view?.findViewById<ProgressBar>(R.id.progressTime)!!.visibility =
                            View.VISIBLE
                    }
                }
            }
        }), 0, 1000)
    }

    /**
     * Requests focus so the view receives key events. Back is consumed and finishes the host
     * activity rather than only dismissing the sheet.
     */
    private fun setupBackPressListener() {
        view?.setFocusableInTouchMode(true)
        view?.requestFocus()
        view?.setOnKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                getActivity()?.finish()
                return@OnKeyListener true
            }

            false
        })
    }
}
