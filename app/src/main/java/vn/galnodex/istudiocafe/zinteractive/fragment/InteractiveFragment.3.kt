package vn.galnodex.istudiocafe.zinteractive.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import java.util.TimerTask
import okhttp3.Response
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMessageAdapter
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT

class InteractiveFragment : Fragment() {

    private var PORT: String? = ""
    private val TYPE_GET_HISTORY = 0
    private var userId: String? = null
    private var userName: String? = null
    private var userToken: String? = null
    private var dataSend: String? = null
    private var port = ""
    private var list: ArrayList<ItemMessage>? = null
    private var adapter: ItemMessageAdapter? = null
    private var mSocketMangager: SocketMangager? = null
    private var timer: Timer? = null
    private var isOnScreen: Boolean = false
    private var disconnectMessage: String? = null
    private var autoConnectCount = 0
    private var isShowTryConnect = false
    private var hasSignOut = false
    private var onClickListenner: OnClickListenner? = null
    private var isShowNews: Boolean? = null

    interface OnClickListenner {
        fun onClickMyVoucher()
        fun onClickConfirm()
        fun onClickSignOut()
        fun onClickSetUp()
        fun onClickMessenger()
        fun onClickGroup()
        fun onClickToggle()
        fun onClickShareFacebook()
        fun onClickViews()
        fun onConnectSocket(isConnect: Boolean)
    }

    fun initSocket() {
        if (isShowNews != null && isShowNews!!) {
            return;
        }
        mSocketMangager = SocketMangager.getInstance()
        // Without all four values no connection is attempted, and the notify layout is shown in
        // place of the progress bar.
        if (PORT.isNullOrEmpty() || userId.isNullOrEmpty() || userToken.isNullOrEmpty() || userName.isNullOrEmpty()) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.VISIBLE
            return;
        }
        // A null manager counts as connecting here, because "!= false" is true for null. Only a
        // reported false shows the progress bar.
        if (mSocketMangager?.isConnecting() != false) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.GONE

        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.GONE
        }
        val listenner = object : SocketMangager.MySocketListenner {
            override fun onConnected(response: Response) {
                // Callbacks post view changes through runOnUiThread. With no activity the update
                // is skipped.
                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.GONE
                }
                Loggers.e("Socket", "onConnected:$port")
                getOnClickListenner()?.onConnectSocket(true)
            }

            override fun onMessage(responseString: String) {
                // Any incoming message resets the auto-reconnect counter.
                autoConnectCount = 0
                // Payloads arrive base64-encoded. An empty or undecodable result is dropped.
                val decode = EncryptUtil.base64Decode(responseString)
                Loggers.e("Socket", "onMessage :${decode}")
                if (decode.isNullOrEmpty()) {
                    return
                }
                runHandler {
                    try {
                        // Exceptions from a single message are swallowed so later messages are
                        // still handled.
                        handleMessage(decode)
                    } catch (_: Exception) {
                    }
                }
            }

            override fun onClosed(code: Int, reason: String) {
                Loggers.e("Socket", "onClosed$reason")
            }

            override fun onClosing(code: Int, reason: String) {
                // The host is told about the disconnect before the 1001 check, so it hears even
                // when no reconnect follows.
                getOnClickListenner()?.onConnectSocket(false)
                Loggers.e("Socket", "onClosing$reason")

                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }

                // Close code 1001 ("going away") ends here with no retry and no dialog.
                if (code == 1001) {
                    return
                }

                if (getDisconnectMessage().isNullOrEmpty()) {
                    tryConnect()


                } else {
                    // The message is copied first, because it is cleared below before the posted
                    // UI block runs.
                    val message = getDisconnectMessage()
                    hasSignOut = true
                    activity?.runOnUiThread {
                        if (!isOnScreen()) {
                            setDisconnectMessage(null)
                            return@runOnUiThread
                        } else {
                            AppUtils.showDialog(
                                activity,
                                false,
                                false,
                                null,
                                message,
                                "Thoát",
                                "Kết nối",
                                object : AppUtils.OnDialogButtonListener {
                                    override fun onCancel() {
                                        isShowTryConnect = false

                                    }

                                    override fun onOK() {
                                        isShowTryConnect = false
                                        autoConnectCount = 0
                                        // The stored REGISTER payload is cleared. The REGISTER
                                        // branch of handleMessage rebuilds it.
                                        dataSend = ""
                                        reconnect()

                                    }
                                }
                            )
                        }


                    }
                    setDisconnectMessage(null)
                }
            }

            override fun onFailure(t: Throwable, response: Response?) {
                getOnClickListenner()?.onConnectSocket(false)
                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }
                Loggers.e(
                    "Socket",
                    "onFailure:" + t.message + " --- " + (if (response != null) response.body.toString() else "")
                )
                tryConnect()
            }
        }
        mSocketMangager?.setListenner(listenner)
        // The query is appended straight to the trimmed PORT, so PORT must already end with its
        // separator. For example, PORT " x?" with userId 7 gives
        // "x?uid=7&fullname=<userName>&access_token=<userToken>".
        port = PORT!!.trim() + "uid=" + userId + "&fullname=" + userName + "&access_token=" + userToken
        mSocketMangager?.run(port)
    }
    fun getAutoConnectCount(): Int {
        return autoConnectCount
    }

    fun setAutoConnectCount(autoConnectCount: Int) {
        this.autoConnectCount = autoConnectCount
    }

    fun isShowTryConnect(): Boolean {
        return isShowTryConnect
    }

    fun setShowTryConnect(isShowTryConnect: Boolean) {
        this.isShowTryConnect = isShowTryConnect
    }

    private fun tryConnect() {
        // The dialog appears only when the count is non-negative and no retry dialog is already
        // open. Otherwise the fragment counts up and reconnects silently.
        if (autoConnectCount >= 0 && !isShowTryConnect) {
            activity?.runOnUiThread {
                // Off screen, neither a dialog nor a reconnect happens, and isShowTryConnect stays
                // false.
                if (!isOnScreen()) {
                    return@runOnUiThread
                }
                isShowTryConnect = true
                AppUtils.showDialog(
                    activity,
                    false,
                    false,
                    null,
                    "Không thể kết nối đến máy chủ. Vui lòng kiểm tra và kết nối lại!",
                    "Huỷ",
                    "Kết nối",
                    object : AppUtils.OnDialogButtonListener {
                        override fun onCancel() {
                            Loggers.e("tryConnect1 ", "onCancel")
                            isShowTryConnect = false
                            // A count of -1 makes the next failure take the silent branch once.
                            // That raises the count to 0, so the failure after it shows the dialog
                            // again.
                            autoConnectCount = -1
                            // The host is notified only while the fragment has an activity.
                            activity?.let { onClickListenner?.onConnectSocket(false) }
                        }

                        override fun onOK() {
                            Loggers.e("tryConnect1 ", "onOK")
                            isShowTryConnect = false
                            autoConnectCount = 0
                            reconnect()

                        }
                    }
                )
            }
        } else {
            autoConnectCount++
            reconnect()
        }
    }

    fun reconnect() {
        mSocketMangager?.reconnect()
    }

    fun getAdapter(): ItemMessageAdapter? {
        return adapter
    }

    fun setAdapter(adapter: ItemMessageAdapter?) {
        this.adapter = adapter
    }

    private fun initAdapter() {
        // An existing adapter is only refreshed and scrolled to its last item. It is not
        // recreated.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
            view?.findViewById<RecyclerView>(R.id.rcvMessage)?.layoutManager?.scrollToPosition(adapter!!.itemCount - 1)
            return
        }
        adapter = ItemMessageAdapter(requireActivity(), list, 1, 1, 1)
        val layoutManager: LinearLayoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        view?.findViewById<RecyclerView>(R.id.rcvMessage)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.rcvMessage)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.rcvMessage)?.layoutManager?.scrollToPosition(adapter!!.itemCount - 1)
    }

    fun getTimer(): Timer? {
        return timer
    }

    fun setTimer(timer: Timer?) {
        this.timer = timer
    }

    private fun startTrackPlayerJoin(timePeriodMs: Long = 1000) {
        // Any previous timer is stopped first, so at most one polling timer runs.
        stopTrackPlayerJoin()
        timer = Timer()
        // The task runs on the Timer's own thread, first at 0 ms delay and then every
        // timePeriodMs, 1000 ms by default.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                getData(TYPE_GET_PLAYERS)

            }
        }, 0, timePeriodMs)
    }

    private fun stopTrackPlayerJoin() {
        if (timer != null) {
            try {
                timer!!.cancel();
                timer!!.purge()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // A cancelled Timer cannot be rescheduled, so it is dropped, and startTrackPlayerJoin
            // creates a new one.
            timer = null
        }
    }

    fun getDataSend(): String? {
        return dataSend
    }

    fun setDataSend(dataSend: String?) {
        this.dataSend = dataSend
    }

    private fun handleMessage(message: String?) {
        val json = JsonParserUtil.getJsonObject(message)
        Loggers.e("Socket", "onMessageData :${JsonParserUtil.getString(json, "data")}")
        if (json == null) {
            return
        }
        // Services not listed here are ignored.
        when (JsonParserUtil.getString(json, "service")) {
            "REGISTER" -> {
                dataSend = message
                // This re-parses a separate copy, so json, which is passed to handleREGISTER,
                // keeps its "setting" and "data". For example,
                // {"service":..,"from":{..},"setting":..,"data":..} becomes
                // {"service":..,"from":{..,"channel":CHANEL_ID}}.
                val jsonDataSend = JsonParserUtil.getJsonObject(dataSend)
                val from = JsonParserUtil.getJsonObject(jsonDataSend, "from")
                from?.put("channel", ConstantTT.CHANEL_ID)
                jsonDataSend?.put("from", from)
                jsonDataSend?.remove("setting")
                jsonDataSend?.remove("data")
                dataSend = jsonDataSend.toString()
                // handleREGISTER runs 200 ms later.
                runDelay(Runnable { handleREGISTER(json) }, 200)
            }
            "CHAT" -> {
                getData(TYPE_GET_HISTORY)
            }
            "SETTING" -> { //cài đặt
                handleSETTING(json)
            }
            "GROUP" -> {
                handleGROUP(json)
            }
            "DISCONNECT" -> {
                handleDISCONNECT(json)
            }
            "DOANGIA" -> {
                handleGUESS_PRICE(json)
            }
            "IQ" -> {
                handleIQ(json)
            }
            "MUTILBID" -> {
                handleBIDMULTI(json)
            }
            "BID" -> {
                handleBID(json)
            }
            "SPIN" -> {
                handleSPIN(json)
            }
            "VOTE2" -> {
                handleVOTE2(json)
            }
            "EMOTION" -> {
                handleGIT(json)
            }
            "EMOTION2" -> {
                handleEMOTION2(json)
            }
            "INVITE" -> {
                handleINVITE(json)
            }
            "NOTIFY" -> {
                handleNOTIFY(json)
            }
            "WEBGAME" -> {
                handleWEBGAME(json)
            }
        }
    }


}
