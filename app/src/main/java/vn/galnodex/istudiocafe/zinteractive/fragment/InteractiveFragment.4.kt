package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import org.json.JSONObject
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.bidFree.BidFreeFragment
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.interactive.bidSamePrice.BidSamePriceFragment
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.group.GroupGameFragment
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class InteractiveFragment : Fragment() {

    private var mSocketMangager: SocketMangager? = null

    private var dataWebGame : String ? = null
    private var infoCurrentGame: String? = null

    private var groupGameFragment: GroupGameFragment? = null
    private var timeGroupEndMs: Long = 0

    private var disconnectMessage: String? = null

    var bidFreeFragment: BidFreeFragment? = null
    var bidSamePriceFragment: BidSamePriceFragment? = null
    var itemBidFree: ItemBidProduct? = null
    var itemBidSamePrice: ItemBidProduct? = null

    private fun handleGROUP(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        when (key) {
            "GROUP-START" -> {         //bắt đầu chơi group
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
                try {
                    val data = JsonParserUtil.getString(json, "data")
                    //tạm thời ko biết đơn vị thời gian là s hay ms
                    //tạm xem là s

                    timeGroupEndMs = System.currentTimeMillis() + data!!.toLong() * 1000        //data tinh= s

                } catch (e: Exception) {
                    timeGroupEndMs = 0
                }

                showGroupGame(null)
                setOnMenu("Group")
            }

            "GROUP-FINISH" -> {         //kết thúc count down chờ bắt đầu game
                val dataGroupPatient = JsonParserUtil.getString(json, "data")
                showGroupGame(dataGroupPatient)

                if (!message.isNullOrEmpty()) {
                    showFirework(message, EffectFragment.TYPE_EFFECT_WIN, false, false)
                }

            }
            "GROUP-STOP" -> {        //kết thúc group
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
                setOffMenu("Group")
                groupGameFragment?.dismiss()
                timeGroupEndMs = 0
            }
        }
    }

    private fun handleREGISTER(json: JSONObject) {
        val from = JsonParserUtil.getJsonObject(json, "from")
        val data = JsonParserUtil.getJsonObject(json, "data")

        initMenu(JsonParserUtil.getString(data, "setting"))

        val emotion2JSON = JsonParserUtil.getJsonObject(data, "Emotion2")
        // The raw Emotion2 text is kept even when the game is not playing.
        infoCurrentGame = JsonParserUtil.getString(data, "Emotion2")
        if (emotion2JSON != null) {
            if (JsonParserUtil.getBoolean(emotion2JSON, "Playing") == true)
                showEmotionFragment()
        }


        setItemBidProduct(JsonParserUtil.getString(data, "bid_product"))
        setListBidMulti(JsonParserUtil.getString(data, "MutilBid"))
        showBidMultiFragment()
        setItemIQ(JsonParserUtil.getString(data, "iq_quest"))
        val doanGia = JsonParserUtil.getJsonObject(data, "DoanGia")
        setItemBidGuessPrice(JsonParserUtil.getString(doanGia, "Product"))
        val dataSpin = JsonParserUtil.getString(data, "spin")
        if (!dataSpin.isNullOrEmpty()) {
            showSpin(dataSpin)
        }
        setItemVote(JsonParserUtil.getString(data, "vote2"))

        val group = JsonParserUtil.getJsonObject(data,"group")
        if (group != null) {
            val count = JsonParserUtil.getInt(group,"countdown")!!
            if (count > 0) {
                // ms
                timeGroupEndMs = System.currentTimeMillis() + (count * 1000)
                showGroupGame(null)
                setOnMenu("Group")
            }
        }

        val webgame = JsonParserUtil.getJsonObject(data, "Webgame")
        if (webgame != null) {
            Loggers.e("WEBGAME", webgame.toString())
            if (JsonParserUtil.getBoolean(webgame,"Playing") == true) {
                dataWebGame = webgame.toString()
                startWebgameFragment(dataWebGame)
            }
        }

    }

    private fun handleSETTING(json: JSONObject) {
        val data = JsonParserUtil.getString(json, "data")
        // Empty setting data leaves the menu as it is. REGISTER, by contrast, rebuilds it with an
        // empty list.
        if (data.isNullOrEmpty()) return
        initMenu(data)

    }

    private fun initMenu(dataGameSetting: String?) {
        var list = getItemMenuList(dataGameSetting)
        // A null or empty result becomes an empty list, so the adapter always gets a non-null
        // list.
        if (list == null || list.size == 0) {
            list = ArrayList()
        }
        initMenuAdapter(list)
    }

    fun setDisconnectMessage(disconnectMessage: String?) {
        this.disconnectMessage = disconnectMessage
    }

    fun getDisconnectMessage(): String? {
        return disconnectMessage
    }

    private fun handleDISCONNECT(json: JSONObject) {
        // Calls alternate: the first stores the message, the next clears it.
        if (getDisconnectMessage().isNullOrEmpty()) {
            disconnectMessage = JsonParserUtil.getString(json, "message")
            Loggers.e("Socket_disconnect", disconnectMessage)
        } else {
            disconnectMessage = null
        }
    }

    private fun handleBID(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        val data = JsonParserUtil.getString(json, "data")
        Loggers.e("BIDMULTI", data)
        when (key) {
            "BID-GAME-FREE-COUNTDOWN" -> {        //Bid Free Same Price
                // The countdown seconds come in the "cmd" field, not in "data".
                val countDown = JsonParserUtil.getLong(json, "cmd")
                if (countDown != null) {
                    itemBidFree?.setCountDown(countDown)
                    itemBidFree?.setEndTimeMs(System.currentTimeMillis() + countDown * 1000)
                    itemBidSamePrice?.setCountDown(countDown)
                    itemBidSamePrice?.setEndTimeMs(System.currentTimeMillis() + countDown * 1000)

                    // If a bid sheet is already visible, its timer restarts. Otherwise the popup
                    // is rebuilt from the items just updated.
                    if (bidFreeFragment?.isVisible == true|| bidSamePriceFragment?.isVisible == true) {
                        bidFreeFragment?.startCountDown(countDown)
                        bidSamePriceFragment?.startCountDown(countDown)
                    } else {
                        showBidPopUp()
                    }
                }
                // The message dialog is delayed 500 ms after the popup or timer update.
                runDelay({
                    if (!message.isNullOrEmpty()) {
                        showDialogAutoClose(message)
                    }
                }, 500)
            }
            "BID-MESSAGE-CALLBACK" -> {
                // The player text is read from the "from" object. The top-level message is only
                // logged.
                val mess = JsonParserUtil.getString(from, "message")
                Loggers.e("MESSAGE", message)
                if (mess.isNullOrEmpty()) return

                // If the fragment has no activity, nothing in this block runs, including the
                // history refresh.
                getActivity()?.runOnUiThread(java.lang.Runnable {
                    // The message text selects the reaction. A queue/order message updates both
                    // sheets and closes them after 1500 ms.
                    if (mess!!.contains("thứ tự")) {
                        itemBidFree?.setPlayerMessage(mess)
                        itemBidSamePrice?.setPlayerMessage(mess)
                        bidFreeFragment?.setTextNotify(mess)
                        bidSamePriceFragment?.setTextNotify(mess)

                        runDelay(Runnable {
                            bidFreeFragment?.dismiss()
                            bidSamePriceFragment?.dismiss()
                        }, 1500)
                    } else if (mess.contains("mừng bạn")) {
                        showFirework(mess, EffectFragment.TYPE_EFFECT_WIN, true)
                    } else {
                        showDialogAutoClose(mess)
                    }

                    getData(TYPE_GET_HISTORY)
                })

            }
            "START-GAME-FREE-BID" -> {
                setItemBidProduct(data)

                setOnMenu("Bid_Free")
            }
            "STOP-GAME-FREE-BID" -> {
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
                setOffMenu("Bid_Free")
                bidFreeFragment?.dismiss()
                bidSamePriceFragment?.dismiss()
                // The references are dropped so the next START builds new fragments and items.
                bidFreeFragment = null
                bidSamePriceFragment = null
                itemBidSamePrice = null
                itemBidFree = null
                getData(TYPE_GET_HISTORY)
            }
        }
    }


    private fun setItemBidProduct(string: String?){
        // A null or empty string returns here, before the reset, so the current products stay.
        if (string.isNullOrEmpty()) return
        // Both slots and `listBidMulti` are cleared before parsing. An empty array then returns
        // with them cleared and shows no popup.
        itemBidFree = null
        itemBidSamePrice = null
        listBidMulti = ArrayList()

        val gson = Gson()
        val arrJSON = JsonParserUtil.getJsonArray(string)
        if (arrJSON == null || arrJSON.length() == 0) return
        val l = arrJSON.length()

        if (l > 0) {
            var i = 0
            do {
                // The counter is bumped before parsing, so the loop makes at most one pass per
                // array element. A `continue` still goes through the `i < l` check of the
                // do-while.
                i++
                var itemBidProduct: ItemBidProduct? = null
                try {
                    itemBidProduct =
                        gson.fromJson(arrJSON.get(0).toString(), ItemBidProduct::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (itemBidProduct == null) {
                    return
                }

                val curMILPHONE = System.currentTimeMillis()
                val serverMILPHONE =
                    AppUtils.getTimeInMilliSeconds(itemBidProduct.getCurentTime())
                // This is the server clock minus the phone clock. Subtracting it moves the server
                // start time onto the phone clock. Example: server 5000 ms ahead, server start
                // 100000, so phone start is 95000.
                val difference: Long = serverMILPHONE - curMILPHONE
                Loggers.e("TIME", "" + difference)             //difference(+) is currentTime(-)
                itemBidProduct.setStartTimeMs(
                    AppUtils.getTimeInMilliSeconds(itemBidProduct.getStartTime()) - difference
                )
                // The countdown is in seconds and is counted from now on the phone clock, not the
                // server clock. Example: 30 gives now + 30000 ms.
                itemBidProduct.setEndTimeMs(
                    System.currentTimeMillis() + itemBidProduct.getCountDown()!! * 1000
                )

                // The send payload starts from `dataSend`, swaps in this product as "data", forces
                // the service to "BID" and drops "setting".
                val playersJSON = JSONObject(dataSend)
                playersJSON.put("data", arrJSON.get(0))
                playersJSON.put("service", "BID")
                playersJSON.remove("setting")

                // A positive bid price routes the product to the same-price slot, otherwise to the
                // free slot. Both send the key "BID-GAME-FREE".
                if (itemBidProduct.getPriceBid() != null && itemBidProduct.getPriceBid()!!.toInt() > 0) {
                    playersJSON.put("key", "BID-GAME-FREE")
                    itemBidProduct.setDataSend(playersJSON.toString())

                    if (itemBidSamePrice == null){
                    itemBidSamePrice = itemBidProduct
                    }else {
                        continue
                    }
                    break
                } else {
                    playersJSON.put("key", "BID-GAME-FREE")
                    itemBidProduct.setDataSend(playersJSON.toString())

                    if (itemBidFree == null) {
                        itemBidFree = itemBidProduct
                        break
                    }
                }
            } while (i < l)
        }

        // This is reached only when the loop ends without an early return.
        showBidPopUp()
    }

    private fun showBidPopUp(){
        // bid free before show bid sameprice
        if (itemBidFree != null){
            showBidFreeFragment()
        } else if (itemBidSamePrice != null){
            showBidSamePriceFragment()
        }

    }

    private fun showBidFreeFragment() {
        if (itemBidFree == null) return
        var timStartSecond: Long = -1
        var timeLeftSecond: Long = -1

        val curMILPHONE = System.currentTimeMillis()

        // A positive countdown means count down to `endTimeMs`. Otherwise count up from
        // `startTimeMs`. Integer division drops partial seconds. Example: 45500 ms left gives 45.
        if (itemBidFree!!.getCountDown() != null && itemBidFree!!.getCountDown()!! > 0) {
            timeLeftSecond = (itemBidFree!!.getEndTimeMs()!! - curMILPHONE) / 1000
            Loggers.e(
                "BIDcount", "countdown  " + itemBidFree!!.getEndTime() + " /// " + " /// "
                        + curMILPHONE + " /// " + timeLeftSecond
            )
        } else {
            timStartSecond = (curMILPHONE - itemBidFree!!.getStartTimeMs()!!) / 1000
            Loggers.e(
                "BIDcount", "countup  " + itemBidFree!!.getStartTime() + " /// " + " /// " +
                        curMILPHONE + " /// " + timStartSecond
            )
        }

        //Mở bật Bid Free
        bidFreeFragment = BidFreeFragment()
        val bundle = Bundle()
        bundle.putParcelable("data", itemBidFree)
        bidFreeFragment?.setArguments(bundle)
        bidFreeFragment?.setOnClickListener(object : BidFreeFragment.OnClickButtonBidListenner {
            override fun onClick(item: ItemBidProduct) {
                Loggers.e("Send", item.getDataSend()!!)
                // The stored send payload goes over the socket base64-encoded.
                mSocketMangager?.send(EncryptUtil.base64Encode(item.getDataSend()!!))
            }
        })
        bidFreeFragment?.setOnShowDismissListener(object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        })
        showBottomFragment(bidFreeFragment, "BID_ZERO")

        if (timeLeftSecond > 0) {
            // A zero delay still defers the start to a later main-loop message instead of running
            // it inside this call, after `showBottomFragment`.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                bidFreeFragment?.startCountDown(timeLeftSecond)
            }, 0)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                bidFreeFragment?.startCountUp(timStartSecond)
            }, 0)
        }
    }

}
