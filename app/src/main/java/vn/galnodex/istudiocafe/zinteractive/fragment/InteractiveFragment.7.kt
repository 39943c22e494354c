package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import org.json.JSONObject
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.iQ.IQFragment
import vn.galnodex.interactive.iQ.ItemIQ
import vn.galnodex.interactive.iQ.ItemIQAnswer
import vn.galnodex.interactive.iQ.ItemIQAnswerAdapter
import vn.galnodex.interactive.luckySpin.ItemSpin
import vn.galnodex.interactive.luckySpin.SpinFragment
import vn.galnodex.interactive.luckySpin.SpinSpecialFragment
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.interactive.vote.ItemVote
import vn.galnodex.interactive.vote.ItemVoteAnswer
import vn.galnodex.interactive.vote.VoteAdapter
import vn.galnodex.interactive.vote.VoteFragment
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class InteractiveFragment : Fragment() {
    var itemVote: ItemVote? = null
    var voteFragment: VoteFragment? = null
    private var iqFragment: IQFragment? = null
    private var itemIQ: ItemIQ? = null
    internal var mSocketMangager: SocketMangager? = null
    private var dataSend: String? = null
    private val TYPE_GET_HISTORY: Int

    private fun showIQ() {
        if (itemIQ == null)
            return
        // A visible IQ fragment is reused and only refreshed. A new one is built when none exists
        // or the old one is not visible.
        if (iqFragment == null || !iqFragment!!.isVisible) {
            iqFragment = IQFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemIQ)
            setHeightFragment(bundle)
            iqFragment!!.arguments = bundle
            iqFragment!!.setOnClickListener(object : ItemIQAnswerAdapter.OnItemClickListener{
                override fun onClick(itemObject: ItemIQAnswer?, position: Int, isTimeOut: Boolean) {
                    if (itemObject == null)
                        return

                    // The timeout is checked before the selection lock, so a late tap does not use
                    // up the selection.
                    if (isTimeOut) {
                        showDialogAutoClose("\u0110\u00e3 h\u1ebft gi\u1edd. Vui l\u00f2ng ch\u1edd xem k\u1ebft qu\u1ea3!")
                        return
                    }
                    // An indexSelected of -1 means no answer yet. The first tap locks the choice
                    // and sends once, and later taps only show a dialog.
                    if (itemIQ!!.indexSelected == -1) {
                        itemIQ!!.indexSelected = position
                        // The answer goes out as the IQ data JSON with "cmd" set to the answer
                        // title, then base64-encoded.
                        val jo = JsonParserUtil.getJsonObject(itemIQ!!.data)
                        jo?.put("cmd", itemObject.title)
                        val txtSend = jo.toString()
                        Loggers.e("Send", txtSend)
                        mSocketMangager?.send(
                            EncryptUtil.base64Encode(
                                txtSend
                            )
                        )
                    } else {
                        showDialogAutoClose("B\u1ea1n \u0111\u00e3 ch\u1ecdn \u0111\u00e1p \u00e1n r\u1ed3i. Vui l\u00f2ng ch\u1edd xem k\u1ebft qu\u1ea3!")
                    }
                }
            })
            iqFragment!!.setOnShowDismissListener(object : OnShowDismissListener{
                override fun onShow() {
                    showDimer()

                }

                override fun onDismiss() {
                    hideDimer()
                }
            })
            showBottomFragment(iqFragment, "IQ")

        } else {
            activity?.runOnUiThread {
                iqFragment?.updateUI(itemIQ)
            }
        }
        val timeCurrent = System.currentTimeMillis()
        // Whole seconds left, truncated. With timeEndMs 10 500 ms ahead this gives 10. If the end
        // time has already passed, it is zero or negative.
        val timeCountDown = (itemIQ!!.timeEndMs!! - timeCurrent) / 1000

        // A zero delay still queues the call on the main looper, so the countdown starts after the
        // current main-thread work, including the show or update above.
        Handler(Looper.getMainLooper()).postDelayed({
            iqFragment?.startCountDown(timeCountDown)
        }, 0)
        Loggers.e("showIQ", itemIQ!!.endTime!! + "----" + timeCountDown)
    }

    private fun handleSPIN(json: JSONObject?) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        if (key != null) {
            when (key) {
                "SPIN-REQUEST-QUICK" -> activity?.runOnUiThread {
                    val data = JsonParserUtil.getString(json, "data")
                    showSpin(data)
                }
                "SPIN-ACCEPT" -> {
                    // This return leaves handleSPIN, so SPIN-ACCEPT without a message does
                    // nothing.
                    if (message.isNullOrEmpty()) return
                    activity?.runOnUiThread {
                        showDialogAutoClose(message)
                    }
                }
                "SPIN-ACCEPT-QUICK" -> {
                    activity?.runOnUiThread {
                        showDialogAutoClose(message)
                    }
                    // History is requested even when the message is empty. It runs on the calling
                    // thread, not in runOnUiThread.
                    getData(TYPE_GET_HISTORY)
                }
                "SPIN-RESPONSE" -> {
                    if (!message.isNullOrEmpty()) {
                        activity?.runOnUiThread {
                            // Messages containing this phrase get a plain dialog, and all others
                            // get the win firework.
                            if (!message.contains("l\u1ea7n sau")) {
                                showFirework(message, EffectFragment.TYPE_EFFECT_WIN, true)
                            } else
                                showDialogAutoClose(message)
                        }
                    }
                    // History is refreshed whether or not a message came.
                    getData(TYPE_GET_HISTORY)
                }
            }
        }
    }

    private fun showSpin(data: String?) {
        if (data.isNullOrEmpty()) return
        // Malformed JSON yields null, and nothing is shown.
        val res = try {
            Gson().fromJson(data, ItemSpin::class.java)
        } catch (e: Exception) {
            null
        }
        if (res == null) return
        val timeCountdown = res.timeCount
        // Only a positive timeCount opens a wheel. Null or zero is ignored.
        if (timeCountdown != null && timeCountdown > 0) {
            // The reply is built from the dataSend template without "setting". It stays null if
            // dataSend does not parse, and the listener receives that null.
            val FuncJson = JsonParserUtil.getJsonObject(dataSend)
            if (FuncJson != null) {
                FuncJson.put("service", "SPIN")
                FuncJson.put("key", "SPIN-ACCEPT-QUICK")
                FuncJson.put("cmd", "accepted")
                FuncJson.remove("setting")
            }
            // A true isDiemdanh picks the special wheel. Null or false picks the regular one.
            if (res.isDiemdanh == true) {
                val spinSpecial = SpinSpecialFragment()
                val bundle = Bundle()
                bundle.putParcelable("data", res)
                setHeightFragment(bundle)
                spinSpecial.arguments = bundle
                spinSpecial.setOnClickListener(SpinSpecialClickListener(FuncJson, this))
                spinSpecial.setOnShowDismissListener(object : OnShowDismissListener {
                    override fun onShow() {
                        showDimer()
                    }

                    override fun onDismiss() {
                        hideDimer()
                    }
                })
                showBottomFragment(spinSpecial, "SPIN_SPECIAL")
            } else {
                val spinFragment = SpinFragment()
                val bundle = Bundle()
                bundle.putParcelable("data", res)
                setHeightFragment(bundle)
                spinFragment.arguments = bundle
                spinFragment.setOnClickListener(SpinClickListener(FuncJson, this))
                spinFragment.setOnShowDismissListener(object : OnShowDismissListener {
                    override fun onShow() {
                        showDimer()
                    }

                    override fun onDismiss() {
                        hideDimer()
                    }
                })
                showBottomFragment(spinFragment, "SPIN")

            }
        }
    }

    private fun handleVOTE2(json: JSONObject?) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        if (key != null) {
            when (key) {
                "VOTE2-UPDATE-CLOCK" -> {
                    // The return exits handleVOTE2.
                    if (message.isNullOrEmpty()) return
                    showDialogAutoClose(message)
                }
                "VOTE2-RESPONSE" -> {
                    val data = JsonParserUtil.getJsonObject(json, "data")
                    val vote_detail = JsonParserUtil.getString(data, "vote_detail")
                    if (vote_detail.isNullOrEmpty()) return
                    // Only voteDetail is replaced, and only on an existing itemVote. The UI
                    // refreshes only while the fragment is visible.
                    itemVote?.voteDetail = (vote_detail)
                    if (voteFragment != null && voteFragment!!.isVisible)
                        voteFragment!!.updateUI(itemVote)
                }
                "VOTE2-START" -> {
                    if (!message.isNullOrEmpty()) {
                        showDialogAutoClose(message)
                    }
                    val itemString = JsonParserUtil.getString(json, "data")
                    // setItemVote clears any earlier vote first. The menu is switched on even when
                    // parsing fails.
                    setItemVote(itemString)
                    setOnMenu("Vote2")

                }
                "VOTE2-STOP" -> {
                    setOffMenu("Vote2")
                    // The reference is cleared so a later VOTE2-START builds a fresh fragment.
                    if (voteFragment != null) {
                        voteFragment!!.dismiss()
                        voteFragment = null
                    }
                    itemVote = null
                    getData(TYPE_GET_HISTORY)

                }
                "VOTE2-SEND" -> {
                    if (!message.isNullOrEmpty()) {
                        showDialogAutoClose(message)
                    }
                }
            }
        }
    }

    private fun setItemVote(itemJson: String?) {
        // This is cleared first so a failed or empty parse leaves no earlier vote behind.
        itemVote = null
        if (itemJson.isNullOrEmpty()) return
        val gson = Gson()
        try {
            itemVote = gson.fromJson(itemJson, ItemVote::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        if (itemVote != null) {
            val voteDetail = itemVote!!.voteDetail
            // The vote is only shown when voteDetail is non-empty.
            if (!voteDetail.isNullOrEmpty()) {
                // The end time is now plus countDown seconds, so countDown 30 gives now + 30 000
                // ms. The !! throws if countDown is null.
                itemVote!!.let { it.timeEndMs = System.currentTimeMillis() + (it.countDown!! * 1000) }
                // The selection is reset so the new round accepts one vote.
                itemVote!!.indexSelected = -1
                showVote()
            }
        }
    }

    fun showVote() {
        if (itemVote == null)
            return
        // Unlike showIQ, this always creates a new fragment.
        voteFragment = VoteFragment()
        val bd = Bundle()
        bd.putParcelable("data", itemVote)
        setHeightFragment(bd)
        voteFragment!!.arguments = bd
        voteFragment!!.setOnShowDismissListener(object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        })
        voteFragment!!.setOnClickListener(object : VoteAdapter.OnItemClickListener {
            override fun onClick(itemObject: ItemVoteAnswer, position: Int) {
                // The selection is locked before the dataSend check. If dataSend does not parse,
                // nothing is sent, yet later taps get the already-voted dialog.
                if (itemVote!!.indexSelected == -1) {
                    itemVote!!.indexSelected = (position)
                    val jb = JsonParserUtil.getJsonObject(dataSend)
                    if (jb == null) return
                    val job = JSONObject()
                    job.put("Avt", (avatar))
                    job.put("ID", userId)
                    job.put("Socket_ID", userId)
                    job.put("Name", userName)
                    // Each vote carries one point.
                    job.put("Point", 1)
                    job.put("Vote_ID", itemObject.voteID)
                    jb.put("service", "VOTE2")
                    jb.put("key", "VOTE2-SEND")
                    jb.put("cmd", "ok")
                    jb.put("data", job)
                    jb.remove("setting")

                    Loggers.e("Send", jb.toString())
                    mSocketMangager?.send(EncryptUtil.base64Encode(jb.toString()))
                } else {
                    showDialogAutoClose("B\u1ea1n \u0111\u00e3 b\u00ecnh ch\u1ecdn r\u1ed3i. Vui l\u00f2ng ch\u1edd xem k\u1ebft qu\u1ea3!")
                }
            }
        })
        showBottomFragment(voteFragment, "VOTE")

        val countdown = itemVote!!.countDown
        // The countdown starts only for a positive countDown, using whole seconds left until
        // timeEndMs.
        if (countdown != null && countdown > 0) {
            val timeCountDown = (itemVote!!.timeEndMs!! - System.currentTimeMillis()) / 1000
            voteFragment?.startCountDown(timeCountDown)
            Loggers.e("BIDcount",
                "countdown " + " " + itemVote!!.timeEndMs + " /// " + " /// " + System.currentTimeMillis() + " /// " + timeCountDown)
        }
    }
}
