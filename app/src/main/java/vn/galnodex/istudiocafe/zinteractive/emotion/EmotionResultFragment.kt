/*
 * Shows a bottom sheet of aggregated ratings: an average on a rating bar plus a list of result
 * items. The data comes either from a JSON string passed in the arguments under "data" or from the
 * GetTotalRate endpoint. onViewCreated sets the sheet to open fully expanded, notifies the show
 * listener, then checkRefresh runs initUI, initData and initControl in that order. Both data paths
 * end in handleDataGroup, which parses the JSON and applies it to the views through runOnUiThread.
 * An optional countdown shows the remaining time and dismisses the sheet after zero; onStop and
 * onDismiss cancel it.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_emotion_result.*
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class EmotionResultFragment : BottomSheetDialogFragment() {
    var myHttpRequest: MyHttpRequest? = null

    /**
     * Set to true in onViewCreated; checkRefresh polls it before touching any view.
     */
    var isViewCreated = false

    var bottomSheetDialog: BottomSheetDialog? = null

    var timer: Timer? = null

    var onShowDismissListener: OnShowDismissListener? = null

    var adapter: ItemEmotionResultAdapter? = null

    /**
     * Handed to the adapter when it is built; handleDataGroup clears and refills this same
     * instance rather than assigning a new list.
     */
    var itemList: ArrayList<ItemEmotionResult> = arrayListOf()

    var onItemClickListener: ItemEmotionAdapter.OnItemClickListener? = null

    // The channel the ratings were sent on (EmotionFragment posts ConstantTT.CHANEL_ID).
    private val API: String = "api/GetTotalRate/" + ConstantTT.CHANEL_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emotion_result, container, false)
    }

    var savedInstanceState: Bundle? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // The BottomSheetDialog's behavior is configured in the show listener. skipCollapsed plus
        // STATE_EXPANDED open the sheet at full height with no half state, and isDraggable = false
        // stops it from being dragged.
        dialog?.setOnShowListener { dialogSelected ->
            bottomSheetDialog = dialogSelected as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = false
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED

            val bottomSheetInternal = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
            // Clears the background of the sheet's container so only the fragment layout's own
            // background shows.
            bottomSheetInternal?.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true

        // Fires as soon as the view exists, before any data has loaded.
        onShowDismissListener?.onShow()

        this.checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // A dim amount of 0 leaves the screen behind the sheet undarkened.
        window?.setDimAmount(0f)
        return dialog
    }

    fun checkRefresh() {
        // Retry later until the view has been created
        if (!isViewCreated) {
            // Each retry posts a fresh delayed callback 2 seconds out. Nothing cancels it, so
            // polling continues until isViewCreated is true.
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
            return
        }
        this.init()
    }

    private fun init() {
        this.initUI()
        this.initData()
        this.initControl()
    }

    fun initUI() {
        ratingbar.stepSize = 0.1f
        // Bottom padding is (HEIGHT_TAB_BAR_BOTTOM_DP + 10) dp converted to pixels, so the content
        // ends above the bottom tab bar.
        layoutRoot?.setPadding(layoutRoot.paddingLeft, layoutRoot.paddingTop, layoutRoot.paddingRight, (AppUtils.convertDpToPixel((Constant.HEIGHT_TAB_BAR_BOTTOM_DP + 10).toFloat(), requireContext())).toInt())
    }

    fun initData() {
        var data: String? = null
        if (arguments != null) {
            // Only a positive "height" argument overrides the root height; a missing key reads as
            // 0, and any exception while resizing is swallowed.
            val heightDrawer = requireArguments().getInt("height")
            if (heightDrawer > 0) {
                try {
                    val layoutParams = layoutRoot.layoutParams
                    if (layoutParams != null) {
                        layoutParams.height = heightDrawer
                    }
                }catch (e: Exception) {}
            }

            data = requireArguments().getString("data", null)
        }
        // A missing or empty "data" argument triggers a network fetch; otherwise the passed JSON
        // is shown with no request.
        if (data.isNullOrEmpty()) {
            this.getData()
        } else {
            this.handleDataGroup(data)
        }
    }

    /**
     * A null message is ignored. The notice text appears only while the list is empty, so earlier
     * results stay visible after a failed refresh. The progress bar is hidden in both cases.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            try {
                val count = itemList.size
                if (count == 0) {
                    textNotify.visibility = View.VISIBLE
                    textNotify.text = message
                }
                progressBar.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    var isLoading = false

    fun getData() {
        // isLoading blocks overlapping requests and is cleared on the offline path, on success and
        // on failure.
        if (isLoading || isDetached) return
        isLoading = true
        val isConnect = AppUtils.isNetworkConnect(context)
        if (!isConnect) {
            isLoading = false
            this.showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        textNotify?.visibility = View.GONE

        // One MyHttpRequest is reused across refreshes, and cancel is called on it before each new
        // request.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest?.cancel()
        }

        val params = RequestParams()
        val validApi = ConstantTT.validApiGameTT(context, API)
        myHttpRequest!!.request(false, validApi, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) return
                // This may run off the main thread, so parsing happens here and view changes are
                // posted to the UI thread.
                handleData(responseString)
                activity?.runOnUiThread {
                    try {
                        progressBar.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                isLoading = false
            }

            override fun onFailure(statusCode: Int) {
                if (isDetached) return
                isLoading = false

                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }
        })
    }

    fun handleData(responseStr: String?) {
        // A null or empty body is reported as "no data" instead of being parsed.
        if (responseStr.isNullOrEmpty()) {
            this.showErrorNetwork(activity?.getString(R.string.msg_not_data))
            return
        }

        this.handleDataGroup(responseStr.trim())
    }

    private fun handleDataGroup(responseString: String?) {
        // Expects a root object whose "data" field holds a JSON array string and whose "Rate_avg"
        // field holds a number.
        val rootObject = JsonParserUtil.getJsonObject(responseString)
        val dataArr = JsonParserUtil.getString(rootObject, "data")
        var rateAvg = 0f
        try {
            // A missing or non-numeric Rate_avg leaves rateAvg at 0, and then the rating views
            // keep their current values. A value of "4.3" gives 4.3f, which shows as 4.3 on the
            // bar because stepSize is 0.1.
            rateAvg = (JsonParserUtil.getString(rootObject, "Rate_avg"))!!.toFloat()
        }catch (e: Exception) {

        }

        val gson = Gson()
        val gsonType = object : TypeToken<ArrayList<ItemEmotionResult>>() {}.type
        val originalList = arrayListOf<ItemEmotionResult>()
        try {
            // If parsing fails or the array is empty, originalList stays empty. That clears the
            // shown list and brings up the notice text.
            val list: ArrayList<ItemEmotionResult>? = gson.fromJson(dataArr, gsonType)
            if (list != null && list.size > 0) {
                originalList.addAll(list)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        activity?.runOnUiThread {
            try {
                if (rateAvg > 0) {
                    ratingbar.rating = rateAvg
                    textRate?.text = rateAvg.toString()
                }
                // The first result builds the adapter, and later results refill the existing one.
                // stopScroll runs before the list is mutated under an active scroll.
                if (adapter != null) {
                    recyclerView?.stopScroll()
                    itemList.clear()
                    itemList.addAll(originalList)
                    adapter?.notifyDataSetChanged()
                } else {
                    itemList.clear()
                    itemList.addAll(originalList)
                    this.initAdapter()
                }
                this.setData()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setData() {
        // This only shows the notice; hiding it is left to getData.
        if (itemList.size == 0 ) {
            textNotify.visibility = View.VISIBLE
        }
    }

    fun scrollToBottom() {
    }

    private fun initAdapter() {
        val spaceLeftAndRight = this.resources.getDimensionPixelSize(R.dimen.dimen_10)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter = ItemEmotionResultAdapter(requireContext(), this.itemList, spaceLeftAndRight, 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        this.adapter?.onItemClickListener = object : ItemEmotionResultAdapter.OnItemClickListener {
            override fun onClick(itemGame: ItemEmotionResult, position: Int) {

            }
        }
    }

    fun initControl() {
        // Tapping the notice retries the fetch with the spinner visible.
        textNotify.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            this.getData()
        }

        buttonClose.setOnClickListener {
            this.dismiss()
        }
    }

    override fun onDestroyView() {
        // Cancels the outstanding request when the view goes away.
        myHttpRequest?.cancel()
        super.onDestroyView()
    }

     override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI visibility flags onto the dialog window so the bars
            // match the screen underneath. Any failure is ignored.
            this.dialog?.window?.decorView?.systemUiVisibility = this.requireActivity().window!!.decorView!!.systemUiVisibility
        }catch (e: Exception) {

        }
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    fun startCountDown(timeSeconds: Long) {
        // Negative values are ignored. A new call cancels the running timer and starts a fresh
        // count.
        if (timeSeconds < 0) return
        timer?.cancel()
        var timeCount = timeSeconds
        timer = Timer()
        // Timer ticks run on a background thread, where the count is read and decremented; the
        // UI thread only shows the value passed to it. With timeSeconds = 3 the text shows 3, 2,
        // 1, 0, and a later tick dismisses the sheet.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (timeCount >= 0L) {
                    val time = timeCount
                    timeCount--
                    activity?.runOnUiThread {
                        textTimeCountDown?.text = AppUtils.convertSecondsToMmSs(time)
                        if (time <= 10) {
                            textTimeCountDown?.setTextColor(Color.YELLOW);
                        } else {
                            textTimeCountDown?.setTextColor(Color.WHITE);
                        }
                    }
                } else {
                    // The timer is cancelled from inside its own task, then the dismiss is posted
                    // to the UI thread.
                    timer?.cancel()
                    activity?.runOnUiThread {
                        dismiss()
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Stops the countdown so a later tick cannot call dismiss again, then informs the listener
        // before the base class finishes dismissing.
        timer?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
