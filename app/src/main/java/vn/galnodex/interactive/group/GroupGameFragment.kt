/*
 * Shows a bottom sheet listing game groups and closes it when a countdown to a closing time runs
 * out. The list comes either from a JSON list passed in the arguments or from an HTTP endpoint
 * that is polled every three seconds. Setup starts in onViewCreated and goes through checkRefresh
 * and init, which reads the arguments, starts the countdown and loads the data. getData, guarded
 * by isLoading, sends the request, and its callbacks restart polling and pass the response to
 * handleData, which parses it and refreshes itemList and the adapter on the UI thread. Two Timers,
 * timer for the countdown and timerGetData for polling, are stopped and restarted by the lifecycle
 * methods, and onDismiss cancels both.
 */
package vn.galnodex.interactive.group

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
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

import kotlin.concurrent.timerTask

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class GroupGameFragment : BottomSheetDialogFragment() {
    /**
     * Set at the end of onViewCreated; checkRefresh waits on this flag before it runs init.
     */
    var isViewCreated = false
    /**
     * True while a request is in flight, so getData ignores calls from the polling timer or a
     * retry tap until the callback clears it.
     */
    var isLoading = false
    var myHttpRequest: MyHttpRequest? = null
    var timer: Timer? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var savedInstanceState: Bundle? = null
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Set when the list came in the data argument; onResume then does not start polling over that
     * list.
     */
    var isShowbySocket = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_group_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // The show listener runs when the dialog appears, after the content is laid out. It opens
        // the sheet fully expanded, with no collapsed step and no dragging. It also makes the
        // sheet container transparent so the layout's own background is what shows.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setOnShowListener {
            bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog!!.behavior.setSkipCollapsed(true)
            bottomSheetDialog!!.behavior.isDraggable = false
            bottomSheetDialog!!.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            val bottomSheet: View = bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet) ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        // The listener hears onShow here and onDismiss in onDismiss, so each shown sheet reports
        // both ends.
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0 leaves the screen behind the sheet undarkened.
        dialog.window?.setDimAmount(0f)
        return dialog
    }


    /**
     * If the view is not created yet, this reposts itself on the main looper every 2000 ms until
     * it is. When called from onViewCreated, the flag is already set, so init runs at once.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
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

    var itemList = ArrayList<ItemGroupGame>()
    var adapter: ItemGroupGameAdapter? = null
    var isShowOnline = true

    fun initData() {
        //data socket xuống
        if (arguments != null) {
            // Optional popup height, applied in pixels
            var height = requireArguments().getInt("height")
            // Zero or a missing key keeps the layout's own height; a failure to find or resize
            // layoutRoot is ignored.
            if (height > 0) {
                try {
                    val linearLayout = requireView().findViewById<RelativeLayout>(R.id.layoutRoot)
                    val params = linearLayout.layoutParams
                    params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params?.height = height
                } catch (ex: java.lang.Exception) {
                }

            }

            // TIME is the closing timestamp in milliseconds
            var countdownSecond = requireArguments().getLong("TIME", 0)
            // Converts the absolute closing time into seconds left. For example, TIME 90 500 ms
            // ahead gives 90. A missing TIME stays 0, gives a negative value, and so no countdown
            // starts.
            countdownSecond = (countdownSecond - System.currentTimeMillis()) / 1000
            startCountDown(countdownSecond)

            val data = requireArguments().getString("data", null)
            // Without a data argument, the list is fetched from the API. With one, it is parsed
            // directly and marked as socket-shown.
            if (data.isNullOrEmpty()) {
                getData()
            } else {
                handleDataGroup(data)
                isShowbySocket = true
            }

        } else {
            //call api nhóm
            getData()

        }

    }

    fun showErrorNetwork(msg: String?) {
        if (msg == null) return
        activity?.runOnUiThread {
            try {
                // An error message replaces the content only when nothing is listed; otherwise the
                // old list stays and only the spinner is hidden.
                if (itemList.size == 0) {
                    requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textNotify).text = msg
                }

                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    val SOCKET = 1
    private val API_GROUP = "api/user/Top5Group?"

    fun getData() {
        // The guard also drops polling ticks that arrive while the previous request is still
        // running.
        if (isLoading || isDetached) return
        isLoading = true
        if (!AppUtils.isNetworkConnect(context)) {
            // Clears the flag before returning, so a later tap or tick can try again.
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }

        val params = RequestParams()
        // The ByOnline value is sent as the string "true" or "false" and is also passed to the
        // adapter.
        params.put("ByOnline", isShowOnline.toString())


        val api = ConstantTT.validApiGameTT(context, API_GROUP)
        myHttpRequest!!.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {

                if (isDetached) {
                    return
                }
                // A failed request always restarts polling, so a network error is retried every
                // 3000 ms.
                isLoading = false
                startTrack()
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseStr: String?) {
                // Polling is restarted, while resumed, before the detached check, so it is already
                // rescheduled when handleData runs.
                if (isResumed) startTrack()
                Loggers.e("MyHttpRequest_url", api)
                Loggers.e("MyHttpRequest_result", responseStr)

                if (isDetached) return
                handleData(responseStr)
                //xóa progrressbar khi call api
                activity?.runOnUiThread {
                    try {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
                // Cleared only after handleData has posted its UI update; the list itself changes
                // later, on the UI thread.
                isLoading = false
            }
        })

    }


    fun handleData(responseStr: String?) {
        // An empty or missing body shows the no-data message and leaves the current list
        // untouched.
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(activity?.getString(vn.go.fenvibex.R.string.msg_not_data))
            return
        }

        handleDataGroup(responseStr.trim())
    }

    private fun handleDataGroup(dataGroup: String) {
        val gson = Gson()
        val dataType = object : TypeToken<ArrayList<ItemGroupGame?>?>() {}.type
        var list: ArrayList<ItemGroupGame?>? = null

        val newList = ArrayList<ItemGroupGame>()
        try {
            // If parsing throws or gives no list, the cast fails inside the try, newList stays
            // empty, and the shown list is then cleared.
            list = gson.fromJson(dataGroup, dataType)
            newList.addAll(list as ArrayList<ItemGroupGame>)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        activity?.runOnUiThread {
            try {
                if (adapter != null) {
                    // Stops any fling before the backing list is cleared and refilled in place.
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()
                    itemList.clear()
                    itemList.addAll(newList)
                    adapter?.notifyDataSetChanged()

                } else {
                    itemList.clear()
                    itemList.addAll(newList)
                    // The first result creates the adapter and attaches it to the RecyclerView.
                    // Later results reuse it through notifyDataSetChanged.
                    initAdapter()
                }
                setData()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun setData() {
        // Only shows textNotify for an empty list; hiding it is left to getData.
        if (itemList.size == 0) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
        }
    }

    private fun initAdapter() {
        adapter = ItemGroupGameAdapter(requireContext(), itemList, isShowOnline)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    fun initControl() {
        // Tapping the notice retries: the spinner is shown again and getData is called, which does
        // nothing while a request is running.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }

        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener {
            dismiss()
        }
    }

    fun initUI() {

    }

    override fun onDestroyView() {
        // Cancels the pending request so its callbacks do not touch a destroyed view.
        myHttpRequest?.cancel()
        super.onDestroyView()
    }

    private fun startTrack() {
        // Keep a single polling timer so it can be cancelled on pause and dismiss
        timerGetData?.cancel()
        timerGetData = Timer()
        // The first run is immediate (delay 0), then every 3000 ms. Each tick posts getData to the
        // UI thread, where isLoading keeps requests from overlapping.
        timerGetData!!.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    getData()
                }
            }
        }, 0, 3000)

    }

    var timerGetData: Timer? = null
    /**
     * Polling stops while paused. The countdown, stopped in onStop, is restarted in onStart.
     */
    override fun onPause() {
        super.onPause()
        timerGetData?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Polling resumes only once the first data has created the adapter, and never over the list a message brought.
        if (adapter != null && !isShowbySocket) {
            startTrack()
        }
    }

    fun scrollToBottom() {

    }


    override fun onStart() {
        super.onStart()
        // Restarts a countdown that was running before the sheet was stopped.
        if (timer != null && arguments != null) {
            // Recomputes the remaining seconds from TIME, so the time spent stopped is counted. If
            // the time has passed, it is clamped to 0: the sheet shows zero and dismisses on the
            // next tick.
            startCountDown(((requireArguments().getLong("TIME", 0) - System.currentTimeMillis()) / 1000).coerceAtLeast(0))
        }
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    fun startCountDown(timeSeconds: Long) {
        // A negative value means the closing time has passed, so no timer is created and timer
        // keeps its old value.
        if (timeSeconds < 0) {
            return
        }
        timer?.cancel()
        var timeCount = timeSeconds
        timer = Timer()
        timer!!.schedule(timerTask {
            // Counts down including zero. With 3 seconds, the ticks show 3, 2, 1, 0, and the fifth
            // tick, at -1, cancels the timer and dismisses the sheet.
            if (timeCount >= 0) {
                // Copied before posting, then decremented here on the timer thread.
                val element = timeCount
                timeCount--
                activity?.runOnUiThread {
                    view?.findViewById<TextView>(R.id.textTimeCountDown)
                        ?.text = AppUtils.convertSecondsToMmSs(element)

                    // The last ten seconds, 10 down to 0, are drawn in yellow; earlier values are
                    // white.
                    if (element <= 10) {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.YELLOW)
                    } else {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.WHITE)
                    }
                }
            } else {
                timer?.cancel()
                activity?.runOnUiThread {
                    dismiss()
                }
            }
        }, 0, 1000)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Both timers are cancelled here, so a countdown or poll tick cannot fire after the sheet
        // closes.
        timer?.cancel()
        timerGetData?.cancel()
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
