/*
 * Shows a ranking of ItemUserIQ entries in a bottom sheet with a transparent, undimmed background.
 * The list is filled first from a "data" argument and then refreshed from a remote endpoint.
 * onViewCreated sets isViewCreated and calls checkRefresh, which runs initUI, initData and
 * initControl in that order once the flag is set. Every payload goes through handleDataGroup,
 * which refills the one itemList shared with the adapter. Two Timers run beside the UI:
 * timerGetData repeats getData, and timer runs a seconds countdown that dismisses the sheet;
 * onShowDismissListener is told of show and dismiss.
 */
package vn.galnodex.istudiocafe.zinteractive.iQ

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

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class IQResultFragment : BottomSheetDialogFragment() {
    /**
     * Set in onViewCreated; checkRefresh keeps waiting until it is true.
     */
    var isViewCreated: Boolean = false;
    var bottomSheetDialog: BottomSheetDialog? = null
    var onShowDismissListener: OnShowDismissListener? = null
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Blocks a second request while one is in flight; cleared on success, on failure and when
     * there is no network.
     */
    var isLoading: Boolean = false
    var adapter: ItemUserIQAdapter? = null
    /**
     * The same list object is given to the adapter, so updates clear and refill it rather than
     * replace it.
     */
    var itemList: ArrayList<ItemUserIQ> = ArrayList()
    var timer: Timer? = null;
    /**
     * Repeating poll timer, separate from the countdown timer; cancelled in onPause and onDismiss.
     */
    var timerGetData: Timer? = null
    var savedInstanceState: Bundle? = null

    private val API_GROUP = "https://api.example/api/v1.0/tuongtactv/game/presenter"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_iq_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState

        dialog?.setCanceledOnTouchOutside(true)
        // Behavior settings are applied once the dialog is shown. Expanded with skipCollapsed
        // means the sheet opens at full height and a downward drag hides it instead of stopping at
        // a collapsed height.
        dialog?.setOnShowListener { dl ->
            bottomSheetDialog = dl as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED

            // design_bottom_sheet is the Material container around the layout; if it is not found,
            // only the transparent background is skipped.
            val bottomSheet = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener

            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }

        this.isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0 leaves whatever is behind the sheet undimmed.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    /**
     * Retries every 2 s on the main looper until the view exists. From onViewCreated the flag is
     * already set, so init runs at once.
     */
    fun checkRefresh() {
        if (!this.isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ this.checkRefresh() }, 2000L)
        } else {
            this.init()
        }
    }

    private fun init() {
        this.initUI()
        this.initData()
        this.initControl()
    }

    open fun initData() {
        val endTime: Long = (this.requireArguments().getLong("TIME", 0) - System.currentTimeMillis()) / 1000
        var wave = this.requireArguments().getString("data", null);

        // getInt gives 0 when the key is absent, so the root keeps its layout size; for example,
        // height 800 makes it 800 px tall and full width.
        val height = this.requireArguments().getInt("height")
        if (height > 0) {
            try {
                this.view?.findViewById<RelativeLayout>(R.id.layoutRoot)?.layoutParams?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    this.height = height
                }
            } catch (e: Exception) {
            }
        }

        // The argument payload is parsed the same way as a server response, so a ranking can show
        // before any request.
        if (!wave.isNullOrEmpty()) {
            handleDataGroup(wave)
        }
    }

    open fun initUI() {
    }

    open fun scrollToBottom() {
    }

    /**
     * Shows an error instead of requesting when offline. Otherwise it hides the notice and sends
     * one request whose callbacks parse the result and schedule the next poll.
     */
    open fun getData() {
        if (isLoading || this.isDetached) return
        isLoading = true

        if (!AppUtils.isNetworkConnect(this.context)) {
            isLoading = false
            showErrorNetwork(this.activity?.getString(R.string.msg_network_error))
            return
        }

        this.view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE

        // One MyHttpRequest is reused; onResume also uses its existence as the sign that polling
        // is due.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(this.activity)
        }
        val params = RequestParams()
        myHttpRequest!!.request(false, API_GROUP, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String) {
                // Polling is restarted only while resumed; onResume restarts it otherwise.
                if (isResumed) startTrack()
                Loggers.e("MyHttpRequest_url", API_GROUP)
                Loggers.e("MyHttpRequest_result", responseString)

                if (this@IQResultFragment.isDetached) return
                handleData(responseString)

                activity?.runOnUiThread {
                    try {
                        this@IQResultFragment.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                isLoading = false
            }

            // A failed request still restarts the repeating timer, so the fetch is tried again.
            override fun onFailure(statusCode: Int) {
                if (this@IQResultFragment.isDetached) return
                isLoading = false

                startTrack()

                showErrorNetwork(this@IQResultFragment.activity?.getString(R.string.msg_network_error))
            }
        })
    }

    /**
     * An empty response shows the no-data message, which showErrorNetwork only displays while the
     * list is empty.
     */
    open fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(this.activity?.getString(R.string.msg_not_data))
            return
        }

        handleDataGroup(responseStr.trim())
    }

    /**
     * Reads the "ranking" field and parses it as a JSON array of ItemUserIQ; a parse exception
     * gives an empty list.
     */
    private fun handleDataGroup(dataGroup: String) {
        val jsonObj = JsonParserUtil.getJsonObject(dataGroup)
        val waveStr = JsonParserUtil.getString(jsonObj, "ranking")
        val gson = Gson()
        val type = object : TypeToken<ArrayList<ItemUserIQ>>() {}.type

        val userList: ArrayList<ItemUserIQ>? = try {
            gson.fromJson(waveStr, type)
        } catch (ex: Exception) {
            ArrayList()
        }

        // The list and views are touched only on the UI thread, because this can run from a
        // network callback.
        activity?.runOnUiThread {
            try {
                // The first payload creates the adapter over itemList; later ones refill that list
                // and notify the existing adapter.
                if (adapter == null) {
                    itemList.clear()
                    itemList.addAll(userList!!)
                    initAdapter()
                } else {
                    // Stops any fling before the data under it is replaced.
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()


                    itemList.clear()
                    itemList.addAll(userList!!)
                    this.adapter?.notifyDataSetChanged()
                }

                setData()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only shows the notice; getData hides it again when the next request starts.
     */
    open fun setData() {
        if (itemList.size == 0) {
            view!!.findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
        }
    }

    private fun initAdapter() {
        adapter = ItemUserIQAdapter(this.requireContext(), itemList)
        val layoutManager = LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    open fun initControl() {
        // Tapping the notice shows the spinner and fetches again; this is the manual retry.
        view!!.findViewById<TextView>(R.id.textNotify).setOnClickListener {
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }

        view!!.findViewById<ImageView>(R.id.buttonClose).setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * A null message is ignored. The text replaces the list only when no items are shown;
     * otherwise the current ranking stays. The spinner is hidden in both cases.
     */
    fun showErrorNetwork(str: String?) {
        if (str == null) return;
        activity?.runOnUiThread {
            try {
                if (itemList.size == 0) {
                    this.view!!.findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                    this.view!!.findViewById<TextView>(R.id.textNotify).text = str
                }

                this.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        // The pending request is cancelled because its callbacks read this view.
        myHttpRequest?.cancel()
        super.onDestroyView()
    }

    // Reloads the ranking every 10 seconds
    private fun startTrack() {
        // The task only posts getData to the UI thread; getData's isLoading check drops
        // overlapping runs.
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { this@IQResultFragment.getData() }
            }
        }

        // A cancelled Timer cannot be reused, so a new one is made; cancelling first keeps only
        // one poller alive.
        timerGetData?.cancel()
        timerGetData = Timer()
        // The first run has no delay; after that it runs every 10000 ms.
        timerGetData?.schedule(timerTask, 0, 10000)
    }

    override fun onPause() {
        super.onPause()
        timerGetData?.cancel()
    }


    override fun onResume() {
        super.onResume()
        // Once a request has been sent, polling is due: polling stopped in onPause, or left
        // unstarted by a response that came while paused, starts again.
        if (myHttpRequest != null) startTrack()

        try {
            // Copies the activity's system UI flags so the dialog window matches them; any
            // exception, such as a missing window, is ignored.
            dialog?.window?.decorView?.systemUiVisibility = requireActivity().window?.decorView?.systemUiVisibility!!
        } catch (ignored: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the countdown when the fragment is no longer visible.
        timer?.cancel()
    }

    /**
     * Ticks once a second, starting at once. For example, 12 shows 12 and 11 in white, then 10
     * down to 0 in yellow. The next tick, at -1, cancels the timer and dismisses the sheet.
     * Negative input does nothing.
     */
    fun startCountDown(timeSeconds: Long) {
        if (timeSeconds < 0) return

        timer?.cancel()

        var seconds: Long = timeSeconds
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (seconds >= 0) {
                    // The value is copied so the posted text shows the count as it was when the
                    // tick ran.
                    val secondsConfig = seconds

                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = AppUtils.convertSecondsToMmSs(secondsConfig)

                        if (seconds <= 10) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.YELLOW)
                        } else {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.WHITE)
                        }
                        // The count goes down inside the UI runnable, after the text and color are
                        // set.
                        seconds--
                    }
                } else {
                    timer?.cancel()

                    activity?.runOnUiThread {
                        this@IQResultFragment.dismiss()
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Both timers are stopped before the listener is told, so no tick runs after dismissal.
        timer?.cancel()
        timerGetData?.cancel()
        this.onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
