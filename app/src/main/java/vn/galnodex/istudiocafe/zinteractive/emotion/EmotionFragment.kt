/*
 * Shows a bottom sheet where the user picks an emoji item from a two-row horizontal grid, sets a
 * one-to-five star rating and posts both, with the user and game data, to a server. Items come
 * from the "data" argument string or, when that is empty, from a network request; both paths end
 * in handleDataEmotion, which parses the "result" field with Gson and builds or refreshes the
 * adapter on the UI thread. A Timer driven by the "TIME" argument updates a countdown label each
 * second and dismisses the sheet once it passes zero. Loading and posting share one MyHttpRequest
 * and the isLoading flag, so a second call is ignored while one is pending.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.SpacesItemDecorationGrid
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class EmotionFragment : BottomSheetDialogFragment() {
    /**
     * Pixel height read from the "height" argument; when positive it sizes the root layout and
     * sets the item height in initAdapter.
     */
    var height: Int = 0
    var adapter: ItemEmotionAdapter? = null
    var timer: Timer? = null
    var timerGetData: Timer? = null
    /**
     * Shared by getData and postData; set before a request starts and cleared on the offline,
     * failure and success paths.
     */
    var isLoading: Boolean = false
    var myHttpRequest: MyHttpRequest? = null
    var savedInstanceState: Bundle? = null
    /**
     * Set at the end of onViewCreated; checkRefresh waits on it before any view is looked up.
     */
    var isViewCreated: Boolean = false
    var onShowDismissListener: OnShowDismissListener? = null
    var onItemClickListener: ItemEmotionAdapter.OnItemClickListener? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The adapter is given this same list, so handleDataEmotion clears and refills it in place and
     * then only needs notifyDataSetChanged.
     */
    var itemList = arrayListOf<ItemEmotion>()
    /**
     * Item tapped last in the grid; the send button refuses to post until it is set.
     */
    var currentItem: ItemEmotion? = null
    /**
     * Starts at 5 to match initUI, which selects all five stars.
     */
    var rate = 5
    /**
     * userId, userToken and dataGame come from the arguments in initData and are sent unchanged by
     * postData.
     */
    var userId: String? = null
    var userToken: String? = null
    var dataGame: String? = null

    private val API_GROUP = "https://interactive.example/api/v1.0/tuongtactv/emoji"

    private val API_POST = "https://interactive.example/api/v1.0/tuongtactv/postEmoji"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_emotion, container, false)
    }

    /**
     * Sheet behaviour is set in a show listener, because the BottomSheetDialog and its behaviour
     * are only configured once the dialog is shown, after this method returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        this.dialog?.setCanceledOnTouchOutside(true)
        dialog?.setOnShowListener { dialogInterface ->
            val d: BottomSheetDialog = dialogInterface as BottomSheetDialog

            bottomSheetDialog = d
            val behaviour: BottomSheetBehavior<FrameLayout> = d.behavior
            // Skipping the collapsed state, disabling drag and forcing EXPANDED keeps the sheet
            // fully open and unmovable.
            behaviour.skipCollapsed = true
            behaviour.isDraggable = false
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            // design_bottom_sheet is the Material container that wraps the layout; making it
            // transparent lets the layout's own background show, and the listener stops if the
            // container is absent.
            val bottomSheetInternal: View = d.findViewById(R.id.design_bottom_sheet) ?: return@setOnShowListener
            bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT)
        }
        // The flag is set before checkRefresh so that call runs init at once instead of waiting.
        isViewCreated = true
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onShow()
        }
        checkRefresh()
    }

    /**
     * A dim amount of 0 leaves the screen behind the sheet undimmed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = super.onCreateDialog(savedInstanceState)
        mDialog.getWindow()?.setDimAmount(0F)
        return mDialog
    }

    /**
     * Polls every 2000 ms on the main looper until the view exists, then runs init once.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    checkRefresh()
                }, 2000
            )
        } else {
            init()
        }
    }

    /**
     * Order matters: the stars are reset first, then data loading starts, then click listeners are
     * attached to views that already exist.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    /**
     * All five stars start selected, matching the default rate of 5.
     */
    fun initUI() {
        view?.findViewById<ImageView>(R.id.btnStar1)!!.isSelected = true
        view?.findViewById<ImageView>(R.id.btnStar2)!!.isSelected = true
        view?.findViewById<ImageView>(R.id.btnStar3)!!.isSelected = true
        view?.findViewById<ImageView>(R.id.btnStar4)!!.isSelected = true
        view?.findViewById<ImageView>(R.id.btnStar5)!!.isSelected = true
    }

    /**
     * Reads the arguments, resizes the root, starts the countdown, then loads items from the
     * "data" argument or from the network.
     */
    fun initData() {
        var data: String? = null
        if (arguments != null) {
            height = requireArguments().getInt("height")
            userId = requireArguments().getString("USER_ID")
            userToken = requireArguments().getString("USER_TOKEN")
            dataGame = requireArguments().getString("dataGame")
            try {
                // A non-positive height leaves the layout size from XML; any exception while
                // resizing is swallowed.
                if (height > 0) {
                    val params = view?.findViewById<RelativeLayout>(R.id.layoutRoot)?.layoutParams
                    params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params?.height = height
                }
            } catch (e: Exception) {
            }
            // "TIME" is an end timestamp in milliseconds; for example, TIME = now + 90 000 gives
            // 90 seconds left, while a past TIME gives a negative value and startCountDown starts
            // no timer.
            var timeEnd = requireArguments().getLong("TIME", 0)
            timeEnd = (timeEnd - System.currentTimeMillis()) / 1000
            startCountDown(timeEnd)
            data = requireArguments().getString("data", null)
        }
        // With no arguments, data stays null, so items are always fetched from the network.
        if (data.isNullOrEmpty()) {
            getData()
        } else {
            handleDataEmotion(data)
        }
    }

    /**
     * A null message does nothing; the notice text is shown only when no items are loaded, so an
     * existing grid stays visible, and the progress bar is hidden in every other case.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                val count = itemList.size
                if (count == 0) {
                    view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.textNotify)!!.text = message
                }
                view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns at once while a request is pending or the fragment is detached; when offline it
     * clears the flag and shows the network error instead of requesting.
     */
    fun getData() {
        if (isLoading || isDetached) {
            return
        }

        isLoading = true
        var error: String? = null
        if (!AppUtils.isNetworkConnect(context)) {
            isLoading = false
            if (activity != null) {
                error = activity?.getString(R.string.msg_network_error)
            }
            showErrorNetwork(error)
            return
        }
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        // The request object is created once and reused; any earlier request on it is cancelled
        // before the new one starts.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }
        val params = RequestParams()
        val url = API_GROUP
        myHttpRequest!!.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }

                isLoading = false

                startTrack()
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            // The response is parsed first; the progress bar is hidden and isLoading is cleared
            // afterwards.
            override fun onSuccess(statusCode: Int, responseStr: String?) {
                startTrack()
                if (isDetached) {
                    return
                }

                handleData(responseStr)

                activity?.runOnUiThread {
                    try {
                        view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                isLoading = false
            }
        })
    }

    /**
     * An empty or null body shows the no-data message; otherwise it is trimmed and parsed.
     */
    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(activity?.getString(R.string.msg_not_data))
            return
        }

        handleDataEmotion(responseStr.trim())
    }

    /**
     * Expects a JSON object whose "result" field holds the item array; if Gson fails, the
     * exception is printed and the list stays empty, which leads setData to show the notice.
     */
    private fun handleDataEmotion(dataGroup: String?) {
        val fp = JsonParserUtil.getJsonObject(dataGroup)
        val result = JsonParserUtil.getString(fp, "result")

        val listType: Type = object : TypeToken<ArrayList<ItemEmotion?>?>() {}.type
        val list: ArrayList<ItemEmotion> = ArrayList()
        try {
            val listResult: ArrayList<ItemEmotion>? = Gson().fromJson(result, listType)
            if (listResult != null && listResult.size > 0) {
                list.addAll(listResult)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Parsing may run on the request callback thread, so list and view changes are posted to
        // the UI thread.
        activity?.runOnUiThread {
            try {
                if (adapter != null) {
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()
                    itemList.clear()
                    itemList.addAll(list)
                    adapter?.notifyDataSetChanged()
                } else {
                    itemList.clear()
                    itemList.addAll(list)
                    // The first load builds the adapter inside post on the RecyclerView, so
                    // initAdapter runs after layout when its width and height are measured.
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.post { initAdapter() }
                }
                setData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only shows the notice when the list is empty; it never hides it, since getData does that
     * before each request.
     */
    fun setData() {
        val count = itemList.size
        if (count == 0) {
            view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Sizes the items from the RecyclerView or the height argument, then attaches the adapter and
     * the tap handler.
     */
    private fun initAdapter() {
        val spacLeft = resources.getDimensionPixelSize(R.dimen.dimen_5)
        val spacRight = resources.getDimensionPixelSize(R.dimen.dimen_15)

        // Items fill three columns by two rows; the height never exceeds the width plus spacing
        val buttonWidth = (requireView().findViewById<RecyclerView>(R.id.recyclerView).width - 3 * spacLeft - spacLeft) / 3

        var buttonHeight = 1
        // Without a height argument, the item height comes from the measured RecyclerView, e.g.
        // (500 − 20 − 10) / 2 = 235; otherwise 120 dp is first subtracted from the given height.
        if (height <= 0) {
            buttonHeight = (requireView().findViewById<RecyclerView>(R.id.recyclerView).height - 2 * spacLeft - spacLeft) / 2
        } else {
            val h = AppUtils.convertDpToPixel(120f, requireContext()).toInt()
            buttonHeight = (height - h - (2 * spacLeft) - spacLeft) / 2
        }
        // With buttonWidth 320 and spacRight 30, any height above 350 is cut to 350.
        var maxItemHeight = buttonWidth + spacRight
        if (buttonHeight > maxItemHeight) {
            buttonHeight = maxItemHeight
        }

        // Two spans in a horizontal grid give two rows that scroll sideways.
        val layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        val itemDecoration: RecyclerView.ItemDecoration =
            SpacesItemDecorationGrid(spacLeft, 3, true)
        adapter = ItemEmotionAdapter(requireContext(), itemList, spacLeft, buttonHeight, buttonWidth)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // A tap records the item and reveals the rating panel, which stays visible after that.
        adapter?.onItemClickListener = object : ItemEmotionAdapter.OnItemClickListener {
            override fun onClick(itemGame: ItemEmotion, position: Int) {
                currentItem = itemGame

                if (view?.findViewById<ConstraintLayout>(R.id.layoutRate)!!.visibility != View.VISIBLE)
                    view?.findViewById<ConstraintLayout>(R.id.layoutRate)!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Tapping the notice text reloads the items; the close button dismisses the sheet.
     */
    fun initControl() {
        view?.findViewById<TextView>(R.id.textNotify)!!.setOnClickListener {
            view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.VISIBLE
            getData()
        }

        view?.findViewById<ImageView>(R.id.buttonClose)!!.setOnClickListener {
            this.dismiss()
        }

        // Each star button N selects stars 1 to N, clears the rest and sets rate to N; star 3, for
        // example, gives rate 3.
        view?.findViewById<ImageView>(R.id.btnStar1)!!.setOnClickListener {
            view?.findViewById<ImageView>(R.id.btnStar1)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar2)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.btnStar3)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.btnStar4)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.btnStar5)!!.isSelected = false
            rate = 1
        }

        view?.findViewById<ImageView>(R.id.btnStar2)!!.setOnClickListener {
            view?.findViewById<ImageView>(R.id.btnStar1)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar2)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar3)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.btnStar4)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.btnStar5)!!.isSelected = false
            rate = 2
        }

        view?.findViewById<ImageView>(R.id.btnStar3)!!.setOnClickListener {
            view?.findViewById<ImageView>(R.id.btnStar1)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar2)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar3)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar4)!!.isSelected = false
            view?.findViewById<ImageView>(R.id.btnStar5)!!.isSelected = false
            rate = 3
        }

        view?.findViewById<ImageView>(R.id.btnStar4)!!.setOnClickListener {
            view?.findViewById<ImageView>(R.id.btnStar1)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar2)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar3)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar4)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar5)!!.isSelected = false
            rate = 4
        }

        view?.findViewById<ImageView>(R.id.btnStar5)!!.setOnClickListener {
            view?.findViewById<ImageView>(R.id.btnStar1)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar2)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar3)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar4)!!.isSelected = true
            view?.findViewById<ImageView>(R.id.btnStar5)!!.isSelected = true
            rate = 5
        }

        // With no item picked, a toast is shown and nothing is posted.
        view?.findViewById<TextView>(R.id.btnSend)!!.setOnClickListener {
            if (currentItem == null) {
                GeneralUtils.showToast(requireActivity(), "Vui lòng chọn biểu tượng cảm xúc!")
            } else
                postData()
        }
    }

    /**
     * Uses the same guard, offline check and shared request object as getData, but with the first
     * request argument set to true.
     */
    fun postData() {
        if (isLoading || isDetached) {
            return
        }

        isLoading = true
        var error: String? = null
        if (!AppUtils.isNetworkConnect(context)) {
            isLoading = false
            if (activity != null) {
                error = activity?.getString(R.string.msg_network_error)
            }
            showErrorNetwork(error)
            return
        }
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }
        // The body carries the channel constant, the chosen item's id and type, the user fields,
        // the game data and the star rating as a string.
        val params = RequestParams()
        params.put("channel", ConstantTT.CHANEL_ID)
        // The send button only calls this method when currentItem is set.
        params.put("emoji_id", currentItem!!.id)
        params.put("emoji_type", currentItem!!.type)
        params.put("user_id", userId)
        params.put("access_token", userToken)
        params.put("game_data", dataGame.toString())
        params.put("count_start", rate.toString())

        val url = API_POST


        myHttpRequest!!.request(true, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }

                isLoading = false
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseStr: String?) {
                if (isDetached) {
                    return
                }

                isLoading = false

                // The response is read on the UI thread: status 200 dismisses the sheet, while a
                // missing or different status shows a toast with the server's "msg".
                activity?.runOnUiThread {
                    try {
                        view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                        val status = JsonParserUtil.getInt(JsonParserUtil.getJsonObject(responseStr), "status")
                        val msg = JsonParserUtil.getString(JsonParserUtil.getJsonObject(responseStr), "msg")

                        if (status == null || status != 200) {
                            Toast.makeText(requireContext(), "${msg}. Vui lòng thử lại!", Toast.LENGTH_SHORT).show()
                        } else {
                            dismiss()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun scrollToBottom() {
    }

    /**
     * The shared request is cancelled before the view is torn down.
     */
    override fun onDestroyView() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDestroyView()
    }

    /**
     * Cancels timerGetData when the fragment pauses; onDismiss does the same.
     */
    override fun onPause() {
        super.onPause()
        timerGetData?.cancel()
    }

    override fun onResume() {
        super.onResume()
        try {
            // The dialog window copies the activity's system UI visibility flags so both windows
            // use the same system bar settings; any failure is ignored.
            dialog?.window?.decorView?.systemUiVisibility = requireActivity().window.decorView.systemUiVisibility
        } catch (ignored: java.lang.Exception) {
        }
        if (adapter != null) {
            startTrack()
        }
    }

    /**
     * A timer exists only after an earlier start, so this restarts the countdown after onStop
     * cancelled it, with the remaining time computed again and clamped at 0; for example, 50 s
     * left at stop and 20 s away resumes at 30.
     */
    override fun onStart() {
        super.onStart()
        if (timer != null && arguments != null) {
            startCountDown(((requireArguments().getLong("TIME", 0) - System.currentTimeMillis()) / 1000).coerceAtLeast(0))
        }
    }

    /**
     * A cancelled Timer cannot be reused, which is why startCountDown always creates a new one.
     */
    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    /**
     * Runs at once and then every 1000 ms, showing the current value and then counting down.
     * Starting at 12 shows 12 and 11 in white, 10 down to 0 in yellow, and the next tick
     * dismisses. A negative start returns without replacing any running timer.
     */
    fun startCountDown(timeEnd: Long) {
        var timeEnd = timeEnd
        if (timeEnd < 0) {
            return
        }
        timer?.cancel()

        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (timeEnd >= 0) {
                    val time = timeEnd
                    timeEnd--
                    // The count goes down on the timer thread; the UI shows the captured value
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                            AppUtils.convertSecondsToMmSs(time)
                        if (time <= 10) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(
                                Color.YELLOW
                            )
                        } else {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(
                                Color.WHITE
                            )
                        }
                    }
                } else {
                    // The Timer thread cancels itself, and dismiss is posted to the UI thread.
                    timer?.cancel()
                    activity?.runOnUiThread {
                        dismiss()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Both timers stop and the listener is told about the dismiss before the base class handles
     * it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        timer?.cancel()
        timerGetData?.cancel()
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onDismiss()
        }
        super.onDismiss(dialog)
    }

    private fun startTrack() {

    }
}
