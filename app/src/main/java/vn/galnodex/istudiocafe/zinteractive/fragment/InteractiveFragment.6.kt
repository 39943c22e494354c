package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import org.json.JSONObject
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.bidMulti.BidMultiFragment
import vn.galnodex.interactive.bidMulti.ItemBidMulti
import vn.galnodex.interactive.bidMulti.ItemBidMultiAdapter
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.iQ.IQFragment
import vn.galnodex.interactive.iQ.ItemIQ
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.zinteractive.iQ.IQResultFragment
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class InteractiveFragment : Fragment() {
    private var mSocketMangager: SocketMangager? = null
    private var dataSend: String? = null
    private var userId: String? = null
    private var userName: String? = null
    private val TYPE_GET_HISTORY: Int
    private var listBidMulti: ArrayList<ItemBidMulti>? = null
    private var bidMultiFragment: BidMultiFragment? = null
    private var itemIQ: ItemIQ? = null
    private var iqFragment: IQFragment? = null
    private var iqResultFragment: IQResultFragment? = null

    // Replaces entries of listBidMulti with the received items that have the same id
    private fun updateListBidMulti(data: String?) {
        // Null or empty input leaves listBidMulti untouched. listBidMulti itself must be non-null,
        // or the loop below throws on the first usable item.
        data ?: return
        if (data.isEmpty()) return
        val gson = Gson()
        val array = JsonParserUtil.getJsonArray(data)
        if (array == null || array.length() == 0) return
        val size = array.length()
        if (size <= 0) return
        for (i in 0 until size) {
            var multi: ItemBidMulti? = null
            try {
                multi = gson.fromJson(array.get(i).toString(), ItemBidMulti::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An element that fails to parse is skipped, and the rest of the array is still
            // applied.
            multi ?: continue

            // Items with id "0" are skipped.
            if (multi.id == "0") continue

            // Converts the relative countDown in seconds into an absolute end time. For example,
            // countDown 30 received at now=1000000 gives endTimeMs=1030000.
            if (multi.countDown != null) {
                val now = System.currentTimeMillis()
                multi.endTimeMs = now + multi.countDown!! * 1000L
            }

            // When note equals userId, the item is this user's own bid. It is flagged, and
            // userName in the message is replaced by "Bạn". userName must be non-null here.
            if (multi.note == userId) {
                multi.isBid = true
                val msg = multi.message
                if (!msg.isNullOrEmpty()) {
                    multi.msg = msg.replace(userName!!, "Bạn")
                }
            } else {
                val msg = multi.message
                if (!msg.isNullOrEmpty()) {
                    multi.msg = msg
                }
            }

            // Only ids already in listBidMulti are replaced, at their existing position. Received
            // items with an unknown id are not added. The scan stops at the first matching id.
            val sizeOldList = listBidMulti!!.size
            if (sizeOldList > 0) {
                for (j in 0 until sizeOldList) {
                    val idItemMulti = multi.id
                    if (idItemMulti != null && idItemMulti.equals(listBidMulti!!.get(j).id)) {
                        listBidMulti!![j] = multi
                        break
                    }
                }
            }
        }


    }

    fun getBidMultiFragment(): BidMultiFragment? {
        return bidMultiFragment
    }

    fun setBidMultiFragment(bidMultiFragment: BidMultiFragment?) {
        this.bidMultiFragment = bidMultiFragment
    }

    fun getListBidMulti(): ArrayList<ItemBidMulti>? {
        return listBidMulti
    }

    fun setListBidMulti(listBidMulti: ArrayList<ItemBidMulti>?) {
        this.listBidMulti = listBidMulti
    }

    private fun showBidMultiFragment() {

        if (listBidMulti == null || listBidMulti!!.size == 0) return

        val fragment = BidMultiFragment().also {
            bidMultiFragment = it
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList("data", listBidMulti)
        val h = (view?.findViewById<View>(R.id.layoutRoot) as ConstraintLayout).height -
                resources.getDimensionPixelSize(R.dimen.dimen_56) -
                (view?.findViewById<View>(R.id.layoutHeader) as LinearLayout).height
        bundle.putInt("height", 0)

        fragment.arguments = bundle
        fragment.setOnItemClickListener(object : ItemBidMultiAdapter.OnItemClickListener {
            override fun onClickOk(itemObject: ItemBidMulti, position: Int) {
                // The outgoing payload is built from the parsed dataSend. Its "from" block is
                // overwritten with this bid, and "setting" and "data" are removed. The result is
                // Base64-encoded before it goes on the socket.
                val jsonSend = JsonParserUtil.getJsonObject(getDataSend()) ?: return
                val jsonFrom = JsonParserUtil.getJsonObject(jsonSend, "from")
                jsonFrom?.put("BidMoney", itemObject.priceBid!!.toInt())
                // Command is the 1-based row position of the clicked item.
                jsonFrom?.put("Command", position + 1)
                jsonFrom?.put("Url_Avatar", getAvatar())
                jsonSend.put("from", jsonFrom);
                jsonSend.put("service", "MUTILBID");
                jsonSend.put("key", "BID");
                jsonSend.put("cmd", itemObject.id);
                jsonSend.remove("setting");
                jsonSend.remove("data");

                Loggers.e("Send", "" + jsonSend.toString());

                mSocketMangager?.send(EncryptUtil.base64Encode(jsonSend.toString()))
            }

            override fun onClickNo(itemObject: ItemBidMulti, position: Int) {

            }

            override fun onClickBid(itemObject: ItemBidMulti, position: Int) {

            }
        })

        fragment.setOnShowDismissListener(object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        })
        showBottomFragment(fragment, "BID_MULTI")
    }

    /**
     * Dispatches IQ socket events by "key". Unknown keys are ignored.
     */
    private fun handleIQ(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val jsonFrom = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")

        when (key) {
            "START-GAME-IQ" -> {
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
                setItemIQ(JsonParserUtil.getString(json, "data"))
                setOnMenu("IQ")

            }
            "IQ-FINISH" -> {
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
                val note = JsonParserUtil.getString(jsonFrom, "note")
                val point = JsonParserUtil.getString(jsonFrom, "point")
                var msgEffect = ""
                if (!point.isNullOrEmpty()) {
                    msgEffect = "Thành tích của bạn:<br/>$point Điểm"
                }
                val data = JsonParserUtil.getString(json, "data")
                itemIQ?.dataResult = data
                // The open question view is refreshed only while visible. A hidden one keeps its
                // old state.
                iqFragment?.let {
                    if (it.isVisible) {
                        it.updateUI(itemIQ)
                    }
                }
                getData(TYPE_GET_HISTORY)
                // Only "WIN" and "LOSE" show an effect. If "point" is missing, the effect message
                // is empty.
                when (note) {
                    "WIN" -> {
                        showFirework(
                            msgEffect,
                            EffectFragment.TYPE_EFFECT_WIN_ICON, false, false
                        )
                    }
                    "LOSE" -> {
                        showFirework(
                            msgEffect,
                            EffectFragment.TYPE_EFFECT_FALSE, false, false
                        )
                    }
                }
            }
            "SHOW-CHART-GAME-IQ" -> {
                val data = JsonParserUtil.getString(json, "data")
                itemIQ?.dataResult = data
                iqFragment?.let {
                    if (it.isVisible) {
                        it.updateUI(itemIQ)
                    }
                }
            }
            "SHOW-TOP" -> {
                showIQResultFragment()
            }
            "STOP-GAME-IQ" -> {
                // Dismisses before clearing the references, so the dialogs are closed rather than
                // left orphaned. The history is then reloaded.
                setOffMenu("IQ")
                iqFragment?.dismiss()
                iqResultFragment?.dismiss()
                iqResultFragment = null
                iqFragment = null
                itemIQ = null
                getData(TYPE_GET_HISTORY)
            }
            "IQ-MESSAGE" -> {
                if (message.isNullOrEmpty()) return
                showFirework(message, EffectFragment.TYPE_EFFECT_WIN, true)
            }
            "PLAYER-ANSWER-TIMEOUT" -> {
                if (message.isNullOrEmpty()) return
                showDialogAutoClose(message)
            }
        }
    }

    fun getIqResultFragment(): IQResultFragment? {
        return iqResultFragment
    }

    fun setIqResultFragment(iqResultFragment: IQResultFragment?) {
        this.iqResultFragment = iqResultFragment
    }

    private fun showIQResultFragment() {

        // A result can only be shown after IQ-FINISH or SHOW-CHART-GAME-IQ has stored dataResult
        // on the current itemIQ.
        val item = itemIQ ?: return
        if (item.dataResult.isNullOrEmpty())return

        val fragment = IQResultFragment().also {
            iqResultFragment = it
        }
        val bundle = Bundle()
        setHeightFragment(bundle)
        bundle.putString("data", item.dataResult)

        fragment.arguments = bundle

        showBottomFragment(fragment, "IQ", true)
    }

    fun getItemIQ(): ItemIQ? {
        return itemIQ
    }

    fun setItemIQ(itemIQ: ItemIQ?) {
        this.itemIQ = itemIQ
    }

    private fun setItemIQ(value: String?) {
        // itemIQ is cleared first, so an empty or unparseable value leaves no stale question
        // behind.
        itemIQ = null
        if (value.isNullOrEmpty()) return
        val gson = Gson()
        val item: ItemIQ? = try {
            gson.fromJson(value, ItemIQ::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // dataSend must hold a JSON object. JSONObject throws on anything else. The answer
        // template for this question is stored on the item as item.data.
        val json = JSONObject(dataSend)
        json.put("data", value)
        json.put("service", "IQ")
        json.put("key", "PLAYER-ANSWER")

        item?.data = json.toString()

        itemIQ = item
        itemIQ?.indexSelected = -1

        val now = System.currentTimeMillis()
        itemIQ?.apply {
            // timeLeft is in seconds. For example, "20" received at now=5000 gives
            // timeEndMs=25000.
            this.timeEndMs = now + this.timeLeft!!.toInt() * 1000
        }

        // showIQ is posted to the UI thread. If the fragment is detached, activity is null and
        // nothing is shown.
        activity?.runOnUiThread {
            showIQ()
        }
    }

    fun getIqFragment(): IQFragment? {
        return iqFragment
    }

    fun setIqFragment(iqFragment: IQFragment?) {
        this.iqFragment = iqFragment
    }


}
