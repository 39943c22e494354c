/*
 * Shows a vote question and its answers in a bottom sheet, with a timer label that can count up or
 * down. onViewCreated sets up the sheet's show behaviour, notifies onShowDismissListener and calls
 * checkRefresh, which runs initUI, initData and initControl in that order. initData loads an
 * ItemVote from the restored state or the arguments, and updateUI parses its answer JSON into a
 * VoteAdapter list. Answer clicks go to onClickListener. startCountUp and startCountDown share one
 * timer, which onDismiss cancels, so onShowDismissListener and onClickListener should be set
 * before the view is created.
 */
package vn.galnodex.interactive.vote

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.zinteractive.fragment.InteractiveFragment
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

@SuppressLint("UseRequireInsteadOfGet")
class VoteFragment : BottomSheetDialogFragment() {

    /**
     * Shared by both count methods. Each one cancels the running timer before starting its own, so
     * at most one schedule drives the label.
     */
    var timer: Timer? = null

    /**
     * The vote on screen. It is saved under "data" in onSaveInstanceState, and updateUI may set
     * its indexSelected.
     */
    var itemObj: ItemVote? = null

    var isSuccess = false

    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Kept from onViewCreated so initData prefers a restored bundle over the original arguments.
     */
    var savedInstanceState : Bundle? = null

    var onShowDismissListener :  OnShowDismissListener ?= null
    var interactiveFragment : InteractiveFragment? = null
    var data: String ?= null
    var onClickListener: VoteAdapter.OnItemClickListener? = null
    var adapter: VoteAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vote, container, false)
    }

    /**
     * Gate for checkRefresh. It is set before checkRefresh is first called in onViewCreated, so
     * that call runs init at once.
     */
    private var isViewCreated = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState

        dialog?.setCanceledOnTouchOutside(true)
        // Runs only when the dialog is shown. It opens the sheet fully with no collapsed stop and
        // makes the sheet container transparent so the layout's own background shows. If the
        // container is not found, it skips the colour change.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheetBehavior = bottomSheetDialog!!.behavior
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.isDraggable = true
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheet =
                bottomSheetDialog!!.findViewById(com.skydoves.powermenu.R.id.design_bottom_sheet) as View?
                    ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim of 0 leaves the screen behind the sheet undarkened.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("data", itemObj)
        super.onSaveInstanceState(outState)
    }

    /**
     * Until the view exists, this re-posts itself on the main looper every 2000 ms, and then calls
     * init once.
     */
    fun checkRefresh(){
        if (isViewCreated == false){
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

    fun initData(){
        // On first creation the restored bundle is null, so the arguments are used. Both sources
        // are read under the same "data" key.
        val savedInstanceState = savedInstanceState ?: arguments

        // requireArguments throws if the fragment has no arguments. A height of 0 or a missing
        // height keeps the layout's own size, while for example 600 makes the root match_parent
        // wide and 600 px tall.
        val height = requireArguments().getInt("height")
        if (height> 0){
            try {
                val layoutParams = requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).layoutParams
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams?.height = height
            }catch (e :Exception){

            }
        }
        try {
            // The !! turns a missing parcel into an exception. If that happens, itemObj keeps its
            // previous value, so the null check below also dismisses and returns.
            itemObj = savedInstanceState?.getParcelable<ItemVote>("data")!!
        }catch (e :java.lang.Exception){
            dismiss()
        }
        if (itemObj == null){
            dismiss()
            return
        }
        updateUI(itemObj)
    }

    /**
     * When the vote has no detail, the JSON is empty, or no answer parses, this backs out through
     * the activity's back press instead of dismissing the sheet.
     */
    fun updateUI(item: ItemVote?){
        if (item==null){
            activity?.onBackPressed()
            return
        }
        itemObj = item

        (view?.findViewById<TextView>(R.id.textQuestion) as TextView).text = item.voteTitle
        if (item.voteDetail==null || item.voteDetail?.isEmpty() == true){
            activity?.onBackPressed()
            return
        }
        val gson = Gson()
        val jsonArr = JsonParserUtil.getJsonArray(item.voteDetail)
        if (jsonArr ==null || jsonArr.length() == 0){
            activity?.onBackPressed()
            return
        }
        val listItems = ArrayList<ItemVoteAnswer>()
        for (i in 0 until jsonArr.length()){
            // Each array element is parsed on its own, and any element Gson rejects is skipped.
            val jsonData = jsonArr[i].toString()
            val items = try {
                gson.fromJson(jsonData, ItemVoteAnswer::class.java)
            }catch (e :java.lang.Exception){
                null
            }
            if (items!=null){
                listItems.add(items)
                // When status is "1", the answer whose voteID matches currentVote becomes the
                // selected index. The index counts within the filtered list, so for elements [A,
                // B, bad, C] with C matching, indexSelected is 2.
                if (itemObj?.status!=null
                    && itemObj?.status?.trim().toString() == "1"){
                    val currentID = itemObj?.currentVote
                    if (currentID!=null && currentID.isNotEmpty()) {
                        if (itemObj?.currentVote?.trim().toString()
                            == items.voteID!!.trim()) {
                            itemObj?.indexSelected = listItems.size - 1
                        }
                    }
                }
            }
        }
        if (listItems.size == 0 ){
            activity?.onBackPressed()
            return
        }
        adapter = VoteAdapter(requireActivity(),listItems, 1, 1,1)

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        // Restores the highlight from indexSelected, whether it was just computed or carried in
        // with the item.
        adapter?.setSelected(item.indexSelected)

        // Clicks are only forwarded. If onClickListener is null, the click has no effect in this
        // fragment.
        adapter?.onItemClickListener = object : VoteAdapter.OnItemClickListener {
            override fun onClick(itemObject: ItemVoteAnswer, position: Int) {
                onClickListener?.onClick(itemObject, position)
            }
        }
    }

    fun initControl(){
        val buttonClose: ImageView ?= view?.findViewById(R.id.buttonClose)
        // The !! throws if the layout has no buttonClose.
        buttonClose!!.setOnClickListener {
            dismiss()
        }
    }

    private fun initUI() {

    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cancelled first so no further ticks are scheduled once the sheet is gone.
        timer?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    /**
     * Ticks immediately and then every 1000 ms. Each tick shows timeCount through
     * AppUtils.convertSecondsToMmSs and then adds one, so starting at 65 shows 65, 66, and so on.
     */
    fun startCountUp(timeStartSecond :Long){
        var timeCount = timeStartSecond

        timer?.cancel()
        timer = Timer()

        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's thread. Label updates are posted to the UI thread
                // and skipped once the fragment has no activity, so timeCount only changes on the
                // UI thread.
                if (activity!= null) {
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = AppUtils.convertSecondsToMmSs(timeCount)
                        timeCount +=1
                    }
                }
            }
        }, 0, 1000)
    }

    fun startCountDown(timeSeconds: Long){
        // A non-positive value leaves any running timer untouched.
        if (timeSeconds<=0) {
            return
        }
        timer?.cancel()
        var timeCount = timeSeconds
        timer = Timer()

        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (activity!= null) {
                    activity?.runOnUiThread {
                        // Shows every value from timeSeconds down to 0, in red at 10 or below and
                        // white above. For example, 12 shows 12 and 11 in white and 10 to 0 in
                        // red, and the next tick dismisses the sheet, even if state was already
                        // saved.
                        if (timeCount >=0) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = AppUtils.convertSecondsToMmSs(timeCount)

                            if (timeCount <=10){
                                view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.RED)
                            }else{
                                view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.WHITE)
                            }
                            timeCount -=1
                        }else{
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Back key presses on the focused root view finish the whole activity and consume the event.
     * Other keys pass through.
     */
    private fun setupBackPressListener() {
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity?.finish() // Nếu sử dụng Activity
                true
            } else {
                false
            }
        }
    }

}
