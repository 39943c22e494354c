package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.interactive.bidMulti.BidMultiFragment
import vn.galnodex.interactive.bidMulti.ItemBidMulti
import vn.galnodex.interactive.bidSamePrice.BidSamePriceFragment
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

// This file is part 5 of 11 of the InteractiveFragment class. It holds the same-price bid window,
// the handling of bid-multi socket messages and the parsing of the bid-multi list.
// Members used here that other parts declare:
//   fun getData(type: Int)
//   fun getBidFreeFragment(): BidFreeFragment?
//   private fun updateListBidMulti(string: String?)
//   private fun showBidMultiFragment()
//   private fun setOnMenu(keyMenu: String)
//   private fun setOffMenu(keyMenu: String)
//   fun showDialogAutoClose(msg: String, timeMs: Long)
//   fun showDialogAutoClose(msg: String)
//   fun showFirework(s: String, i: Int, z: Boolean, z1: Boolean)
//   private fun showDimer()
//   private fun hideDimer()
//   fun showBottomFragment(fragment1: BottomSheetDialogFragment, s: String, z: Boolean)
class InteractiveFragment : Fragment() {
    private var bidMultiFragment: BidMultiFragment? = null

    private var listBidMulti: ArrayList<ItemBidMulti>? = null

    private val TYPE_GET_HISTORY: Int

    private var userId: String? = null
    private var userName: String? = null
    private var dataSend: String? = null

    var mSocketMangager: SocketMangager? = null

    var itemBidSamePrice: ItemBidProduct? = null
    var bidSamePriceFragment: BidSamePriceFragment? = null

    private fun bidFreeCountDown(fragment: InteractiveFragment, timeLeftSecond: Ref.LongRef) {
        fragment.getBidFreeFragment()?.startCountDown(timeLeftSecond.element)
    }

    private fun bidFreeCountUp(fragment: InteractiveFragment, timStartSecond: Ref.LongRef) {
        fragment.getBidFreeFragment()?.startCountUp(timStartSecond.element)
    }

    private fun showBidSamePriceFragment() {
        // Without a stored item nothing is shown.
        if (itemBidSamePrice == null) return

        // Both values start at -1, so only the one matching the item's mode is set.
        val timeLeftSecond = Ref.LongRef()
        timeLeftSecond.element = -1
        val timStartSecond = Ref.LongRef()
        timStartSecond.element = -1
        val timeNow = System.currentTimeMillis()
        itemBidSamePrice!!.let {
            if (it.countDown != null && it.countDown!! > 0) {
                // Whole seconds left, truncated; an end time 30,500 ms ahead gives 30. If the end
                // time has passed, the result is zero or below and the count-up branch further
                // down runs instead.
                timeLeftSecond.element = (it.endTimeMs!! - timeNow) / 1000
                Loggers.e("BID", "${timeLeftSecond.element}")
            } else {
                timStartSecond.element = (timeNow - it.startTimeMs!!) / 1000
            }
        }

        bidSamePriceFragment = BidSamePriceFragment()
        val bundle = Bundle()
        bundle.putParcelable("data", itemBidSamePrice)
        bidSamePriceFragment?.arguments = bundle
        bidSamePriceFragment?.setOnClickListener(object : BidSamePriceFragment.OnClickButtonBidListenner {
            override fun onClick(item: ItemBidProduct) {
                Loggers.e("Send", item.dataSend)
                // The item's payload is base64-encoded before it goes to the socket.
                mSocketMangager?.send(EncryptUtil.base64Encode(item.dataSend!!))
            }
        })

        bidSamePriceFragment?.setOnShowDismissListener(object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }

        })

        showBottomFragment(bidSamePriceFragment, "BID_SAME_PRICE")
        // Started through the main looper so the call runs after the current main-thread task,
        // which has just issued the show request.
        if (timeLeftSecond.element > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                bidSamePriceFragment?.startCountDown(timeLeftSecond.element)
            }, 0)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                bidSamePriceFragment?.startCountUp(timStartSecond.element)
            }, 0)
        }
    }

    private fun handleBIDMULTI(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val message = JsonParserUtil.getString(json, "message")
        // Messages without a key, or with a key not listed below, are ignored.
        if (key != null) {
            when (key) {
                "START" -> {
                    val data = JsonParserUtil.getString(json, "data")
                    Loggers.e("BIDMULTI", data)
                    setListBidMulti(data)
                    showBidMultiFragment()

                    setOnMenu("Bid_Multil")
                }
                "NEXT" -> {
                    // "NEXT" is ignored until "START" has filled a non-empty list.
                    if (listBidMulti != null) {
                        if (listBidMulti!!.size != 0) {

                            val jsonObjectList = JsonParserUtil.getJsonArray(json, "data")

                            if (jsonObjectList != null && jsonObjectList.length() != 0) {
                                // Every item is first marked "0", so only ids present in this
                                // message end up as "1".
                                for (k in 0..listBidMulti!!.size - 1)
                                    listBidMulti!![k].setStatus("0")

                                for (i in 0..jsonObjectList.length() - 1) {
                                    val jsonObj = JsonParserUtil.getJsonObject(jsonObjectList.get(i).toString())

                                    val idStatus = JsonParserUtil.getString(jsonObj, "id")
                                    for (j in 0..listBidMulti!!.size - 1) {
                                        val item = listBidMulti!![j]
                                        if (item.getId().equals(idStatus, ignoreCase = false)) {
                                            item.setStatus("1")
                                            item.setCountDown(JsonParserUtil.getLong(jsonObj, "countdown"))
                                            // Countdown is in seconds; a countdown of 15 gives an
                                            // end time 15,000 ms from now.
                                            item.setEndTimeMs((System.currentTimeMillis() + item.getCountDown()!! * 1000))
                                            break
                                        }

                                    }

                                }

                                // A visible window is refreshed in place; otherwise it is shown
                                // again.
                                if (bidMultiFragment != null && bidMultiFragment!!.isVisible) {
                                    bidMultiFragment!!.updateUI(listBidMulti)
                                } else {
                                    showBidMultiFragment()
                                }
                            } else {

                                // With no data array, "cmd" carries the id of the single item to
                                // drop.
                                val id = JsonParserUtil.getString(json, "cmd")
                                for (i in 0..listBidMulti!!.size - 1) {
                                    if (listBidMulti!![i].getId().equals(id, ignoreCase = false)) {
                                        try {
                                            listBidMulti!!.removeAt(i)
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }

                                        // Stops right after the removal, so the index loop never
                                        // reads past the shortened list.
                                        break
                                    }
                                }

                                // Dismisses the window once the last item is gone; otherwise the
                                // list is redrawn or shown again.
                                if (listBidMulti!!.size == 0) {
                                    bidMultiFragment?.dismiss()
                                } else {
                                    if (bidMultiFragment != null && bidMultiFragment!!.isVisible) {
                                        bidMultiFragment!!.updateUI(listBidMulti)
                                    } else {
                                        showBidMultiFragment()
                                    }
                                }
                            }
                        }
                    }
                }
                "WIN" -> {
                    if (!message.isNullOrEmpty())
                        showFirework(message, EffectFragment.TYPE_EFFECT_WIN, true)
                }
                "BID" -> {
                    // A "BID" that arrives before "START", or after every item is removed, is
                    // dropped.
                    if (listBidMulti == null) return
                    if (listBidMulti!!.size == 0) return

                    // For errCode "1" the message is shown and the list is rebuilt from "data"
                    // rather than updated per item.
                    if (JsonParserUtil.getString(json, "errCode").equals("1", ignoreCase = false)) {
                        if (!message.isNullOrEmpty())
                            showDialogAutoClose(message)

                        updateListBidMulti(JsonParserUtil.getString(json, "data"))

                    } else {
                        val id = JsonParserUtil.getString(json, "cmd")

                        for (i in 0..listBidMulti!!.size - 1) {
                            val item = listBidMulti!![i]
                            if (item.getId().equals(id, ignoreCase = false)) {
                                val jsonData = JsonParserUtil.getJsonObject(json, "data")
                                val jsonFrom = JsonParserUtil.getJsonObject(json, "from")

                                val userID = JsonParserUtil.getString(jsonFrom, "ID")
                                val bidMoneyCurr = JsonParserUtil.getInt(jsonFrom, "BidMoney")!!

                                // The next price is the current bid plus the item's step; a bid of
                                // 100000 with a step of 5000 gives 105000.
                                val bidMone = bidMoneyCurr + item.getPriceStep()!!.toInt()

                                val countDown = JsonParserUtil.getInt(jsonData, "countdown")!!
                                item.setCountDown(countDown.toLong())

                                // Every new bid restarts the item's timer from the countdown in
                                // "data".
                                item.setEndTimeMs((System.currentTimeMillis() + (item.getCountDown()!! * 1000)))

                                item.setPriceBid(bidMone.toString())

                                // The bid is the user's own when the sender id matches; the user's
                                // name in the message is then replaced with "Bạn".
                                if (userID.equals(userId, ignoreCase = false)) {
                                    item.setBid(true)
                                    if (!message.isNullOrEmpty()) {
                                        item.setMsg(message.replace(userName!!, "Bạn", ignoreCase = false))
                                    }
                                } else {
                                    item.setMsg(message)
                                    item.setBid(false)
                                }
                            }
                        }
                    }

                    if (bidMultiFragment != null && bidMultiFragment!!.isVisible) {
                        bidMultiFragment!!.updateUI(listBidMulti)
                    } else {
                        showBidMultiFragment()
                    }
                }

                "STOP" -> {
                    if (!message.isNullOrEmpty()) {
                        showDialogAutoClose(message)
                    }
                    // Clearing the list makes later "NEXT" and "BID" messages return without
                    // effect until the next "START".
                    listBidMulti = null
                    bidMultiFragment?.dismiss()

                    setOffMenu("Bid_Multil")

                    // After the session ends, history is requested again.
                    getData(TYPE_GET_HISTORY)
                }
            }
        }
    }

    private fun setListBidMulti(data: String?) {
        if (data.isNullOrEmpty()) return
        // The list is replaced only when data is non-empty; for null or empty data the previous
        // list stays.
        listBidMulti = ArrayList()
        val gson = Gson()
        val jsonArray = JsonParserUtil.getJsonArray(data)
        if (jsonArray != null && jsonArray.length() != 0) {
            for (i in 0..(jsonArray.length() - 1)) {
                var item: ItemBidMulti? = null
                try {
                    item = gson.fromJson(jsonArray.get(i).toString(), ItemBidMulti::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Entries that fail to parse, and entries with id "0", are left out.
                if (item != null && !item.getId().equals("0")) {
                    if (item.getCountDown() != null) {
                        item.setEndTimeMs(System.currentTimeMillis()
                                + (item.getCountDown()!! * 1000))
                    }
                    // An item whose note equals the user id is the user's own bid and gets the
                    // same name replacement as live bids.
                    if (item.getNote().equals(userId, ignoreCase = false)) {
                        item.setBid(true)
                        if (!item.getMessage().isNullOrEmpty()) {
                            item.setMsg(item.getMessage()!!.replace(userName!!, "Bạn", ignoreCase = false))
                        }
                    } else {
                        if (!item.getMessage().isNullOrEmpty()) {
                            item.setMsg(item.getMessage()!!)
                        }
                    }

                    listBidMulti?.add(item)
                }
            }
        }

    }
}
