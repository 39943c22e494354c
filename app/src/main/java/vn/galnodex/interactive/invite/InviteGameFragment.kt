/*
 * Shows a bottom sheet listing invite items, with a countdown that closes the sheet when it
 * reaches zero. Once the view exists, init takes JSON from the "data" argument or fetches it from
 * the API, then parses the "result" array with Gson. It keeps at most countShow items and binds
 * them to a RecyclerView on the UI thread. After the first response, timerGetData calls getData
 * every ten seconds while the sheet is resumed. A separate timer updates the countdown label once
 * a second, and onDismiss cancels both timers before notifying onShowDismissListener.
 */
package vn.galnodex.interactive.invite

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Timer
import java.util.TimerTask
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class InviteGameFragment : BottomSheetDialogFragment() {
    /**
     * Countdown timer. onStop cancels it but keeps the reference, because onStart uses a non-null
     * value to decide whether to restart the countdown.
     */
    var timer: Timer? = null
    /**
     * Polling timer. startTrack treats a non-null value as "already polling", so onPause must
     * clear it for polling to resume later.
     */
    var timerGetData: Timer? = null
    var isViewCreated = false
    /**
     * Makes getData drop calls while a request is in flight, so a poll tick and a retry tap cannot
     * overlap. It is cleared on the offline path, on failure, and after a success has been
     * handled.
     */
    var isLoading = false
    /**
     * This same list object is given to the adapter and is later refilled in place with
     * clear/addAll, never reassigned.
     */
    var itemList: ArrayList<ItemInvite> = ArrayList<ItemInvite>()
    var adapter: ItemInviteAdapter? = null
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Read from the "result" argument. It picks the title image, lowers the item limit from 5 to
     * 3, and turns off shuffling.
     */
    var isShowResult = false
    var onShowDismissListener: OnShowDismissListener? = null
    var savedInstanceState: Bundle? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    val SOCKET = 1
    var countShow = 5
    private val API_GROUP = "https://api.example/api/v1.0/tuongtactv/game/presenter"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_presenter_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(true)
        }
        // Forces the sheet fully expanded with the collapsed state skipped. It makes the standard
        // sheet container transparent so only the layout's own background shows, and returns early
        // if that container is not found.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheetInternal = bottomSheetDialog!!.findViewById<View>(
                com.skydoves.powermenu.R.id.design_bottom_sheet
            ) ?: return@setOnShowListener
            bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT)
        }
        // checkRefresh waits on this flag, so it must be set before checkRefresh is called below.
        isViewCreated = true
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onShow()
        }
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window
        // A dim amount of zero leaves the screen behind the sheet undimmed.
        window?.setDimAmount(0f)
        return dialog
    }

    fun checkRefresh() {
        if (!isViewCreated) {
            // Retry until the view has been created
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

    fun initUI() {}
    fun initData() {
        var data: String? = null
        if (arguments != null) {
            // A positive "height" argument resizes the root layout to that height in pixels at
            // full width. Any failure is ignored and the layout keeps its own size.
            val height = requireArguments().getInt("height")
            if (height > 0) {
                try {
                    val layoutRoot = requireView().findViewById<RelativeLayout>(R.id.layoutRoot)
                    val layoutParams = layoutRoot.layoutParams
                    layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams?.height = height
                } catch (e: Exception) {
                }
            }
            // "TIME" is an absolute deadline in epoch milliseconds. For example, a deadline 90 500
            // ms away gives 90 seconds. A past or missing deadline gives a negative value, so
            // startCountDown starts nothing.
            startCountDown(((requireArguments().getLong("TIME") - System.currentTimeMillis()) / 1000))
            data = requireArguments().getString("data", null)
            isShowResult = requireArguments().getBoolean("result", false)
        }
        if (isShowResult) {
            countShow = 3
            AppUtils.loadImage(
                requireContext(),
                view?.findViewById<ImageView>(R.id.imgTitle),
                R.drawable.presenter_bg_title_result
            )
        } else {
            countShow = 5
            AppUtils.loadImage(
                requireContext(),
                view?.findViewById<ImageView>(R.id.imgTitle),
                R.drawable.presenter_bg_title
            )
        }
        // Inline data skips the first request. Polling then starts only through onResume once an
        // adapter exists.
        if (data.isNullOrEmpty()) {
            getData()
        } else {
            handleDataGroup(data)
        }
    }

    /**
     * The message appears only when no items are shown, so a failed poll leaves the previous list
     * visible. The progress bar is hidden in both cases.
     */
    fun showErrorNetwork(msg: String?) {
        if (msg == null) {
            return
        }
        if (activity != null) {
            activity!!.runOnUiThread {
                try {
                    if (itemList.size == 0) {
                        requireView().findViewById<View>(R.id.textNotify).visibility =
                            View.VISIBLE
                        (requireView().findViewById<View>(R.id.textNotify) as TextView).text =
                            msg
                    }
                    requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getData() {
        if (!isLoading && !isDetached) {
            isLoading = true
        } else {
            return
        }
        // When offline, no request is made and polling is not started from here.
        if (!AppUtils.isNetworkConnect(context)) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        val api = API_GROUP
        myHttpRequest!!.request(false,api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                isLoading = false
                // A failure also starts polling, so the request is retried every ten seconds.
                startTrack()
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                // Polling is restarted only while resumed; onResume restarts it otherwise.
                if (isResumed) startTrack()
                Loggers.e("MyHttpRequest_url",api)
                Loggers.e("MyHttpRequest_result", responseString)
                if (isDetached) {
                    return
                }
                // Parsing and binding happen before isLoading is cleared, so a poll tick during
                // this work is dropped.
                handleData(responseString)
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            requireView().findViewById<View>(R.id.progressBar).visibility =
                                View.GONE
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                isLoading = false
            }
        })
    }

    fun handleData(responseStr: String?) {
        // A null or empty body shows the no-data message and leaves the current list unchanged.
        if (responseStr == null || responseStr.isEmpty()) {
            showErrorNetwork(
                activity?.getString(vn.go.fenvibex.R.string.msg_not_data)
            )
            return
        }
        handleDataGroup(responseStr.trim())
    }

    private fun handleDataGroup(dataGroup: String) {
        // The body is expected to be an object whose "result" field holds a JSON array of items.
        val jsonObject = JsonParserUtil.getJsonObject(dataGroup)
        val results = JsonParserUtil.getString(jsonObject, "result")
        val gson = Gson()
        val type = object : TypeToken<ArrayList<ItemInvite?>?>() {}.type
        val items = ArrayList<ItemInvite>()
        try {
            val list = gson.fromJson<ArrayList<ItemInvite>>(
                results, type
            )
            // Trims the list to countShow entries. For example, 8 parsed items with countShow 5
            // keeps the first five, and 3 items keeps all three. A parse failure leaves items
            // empty, which clears the list and shows textNotify.
            if (list.size > countShow) {
                for (i in 0 until countShow) {
                    items.add(list[i])
                }
            } else {
                items.addAll(list)
            }
            // Only the kept items are shuffled, and only outside result mode.
            if (!isShowResult) items.shuffle()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val finalItems: ArrayList<ItemInvite> = items
        if (activity != null) {
            activity!!.runOnUiThread {
                try {
                    if (adapter != null) {
                        // Stops any running fling before the data set changes under it.
                        view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()
                        itemList.clear()
                        itemList.addAll(finalItems)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        itemList.clear()
                        itemList.addAll(finalItems)
                        // The first bind creates the adapter and layout manager. Later binds only
                        // refresh the existing adapter.
                        initAdapter()
                    }
                    setData()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun scrollToBottom() {
    }

    fun setData() {
        // This only shows the notice. Hiding it is done in getData before each request.
        if (itemList.size == 0) {
            requireView().findViewById<View>(R.id.textNotify).visibility = View.VISIBLE
        }
    }

    private fun initAdapter() {
        adapter = ItemInviteAdapter(requireContext(), itemList, isShowResult)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
    }

    fun initControl() {
        (requireView().findViewById<View>(R.id.textNotify) as TextView).setOnClickListener {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }
        requireView().findViewById<View>(R.id.buttonClose).setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        // Cancels any pending request. The callbacks also return early once the fragment is
        // detached.
        myHttpRequest?.cancel()
        super.onDestroyView()
    }

    private fun startTrack() {
        // Polling already running
        if (timerGetData != null) return
        timerGetData = Timer()
        // The first run happens immediately (delay 0), and later runs follow every 10 000 ms.
        // After a success, that means a second request is sent right away.
        timerGetData?.schedule(object : TimerTask() {
            override fun run() {
                if (activity != null) {
                    // TimerTask runs on the timer's own thread, so getData is posted to the main
                    // thread.
                    activity!!.runOnUiThread { getData() }
                }
            }
        }, 0, (10 * 1000).toLong())
    }

    override fun onPause() {
        super.onPause()
        // A cancelled java.util.Timer cannot be rescheduled, so it is cleared and startTrack
        // creates a new one.
        timerGetData?.cancel()
        timerGetData = null
    }

    override fun onResume() {
        super.onResume()
        try {
            if (getDialog() != null) {
                // Copies the host window's system UI visibility flags so the dialog window matches
                // the activity.
                val hostActivityWindow: View = requireActivity().window.getDecorView()
                val containerWindow: View = dialog!!.window!!.getDecorView()
                containerWindow.setSystemUiVisibility(hostActivityWindow.getSystemUiVisibility())
            }
        } catch (e: Exception) {
        }
        // Polling resumes only after data has been bound once.
        if (adapter != null) startTrack()
    }

    override fun onStart() {
        super.onStart()
        // Restarts a countdown that was running before the sheet was stopped.
        if (timer != null && arguments != null) {
            // An expired deadline is clamped to 0, so the label shows zero and the sheet dismisses
            // on the next tick.
            startCountDown(((requireArguments().getLong("TIME") - System.currentTimeMillis()) / 1000).coerceAtLeast(0))
        }
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    fun startCountDown(timeSeconds: Long) {
        // The task captures and decrements this local copy each tick.
        var timeSeconds = timeSeconds
        if (timeSeconds < 0) return
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Starting from 3, the label shows 3, 2, 1 and 0 at 0, 1, 2 and 3 seconds, and the
                // sheet dismisses at 4 seconds.
                if (timeSeconds >= 0) {
                    // The value is copied before decrementing because the UI block runs later,
                    // after timeSeconds has already changed.
                    val finalTimeSeconds = timeSeconds
                    timeSeconds--
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                                AppUtils.convertSecondsToMmSs(finalTimeSeconds)
                            // The label turns yellow for the last ten seconds (10 down to 0) and
                            // is white above that.
                            if (finalTimeSeconds <= 10) {
                                view?.findViewById<TextView>(R.id.textTimeCountDown)
                                    ?.setTextColor(Color.YELLOW)
                            } else {
                                view?.findViewById<TextView>(R.id.textTimeCountDown)
                                    ?.setTextColor(Color.WHITE)
                            }
                        }
                    }
                } else {
                    // The timer cancels itself from inside its own task so it makes no more ticks.
                    timer?.cancel()
                    if (activity != null) {
                        activity!!.runOnUiThread { dismiss() }
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Both timers are stopped before the listener is told about the dismissal.
        timer?.cancel()
        timerGetData?.cancel()
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onDismiss()
        }
        super.onDismiss(dialog)
    }
}
