package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.git.GitFragment
import vn.galnodex.interactive.git.ItemGit
import vn.galnodex.interactive.git.ItemGitCategory
import vn.galnodex.interactive.guessPrice.BidGuessPriceFragment
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

// This file holds one section of the InteractiveFragment class: the handling of guess-price
// and gift socket messages, the bid and gift panels, and the gift data loading. The members
// below are declared in the other sections and are used from this one:
// fun getUserId(): String
// fun getData(type: Int)
// fun getDataSend(): String
// private fun setOnMenu(keyMenu: String)
// private fun setOffMenu(keyMenu: String)
// fun showDialogAutoClose(msg: String)
// fun showFirework(String?, Int, Boolean, Boolean = default)
// private fun showDimer()
// private fun hideDimer()
// fun showBottomFragment(BottomSheetDialogFragment?, String, Boolean = default)
// fun setHeightFragment(Bundle, Int? = default)
class InteractiveFragment : Fragment() {

    // assigned during construction
    private val API_GIFTS: String
    private val API_GIFTS_ITEM: String
    private val TYPE_GET_HISTORY: Int

    val TYPE_GET_GIFT: Int
    val TYPE_GET_GIFT_ITEM: Int
    interface OnClickListenner {
        fun onClickConfirm()
        fun onClickGroup()
        fun onClickMessenger()
        fun onClickMyVoucher()
        fun onClickSetUp()
        fun onClickShareFacebook()
        fun onClickSignOut()
        fun onClickToggle()
        fun onClickViews()
        fun onConnectSocket(isConnect : Boolean)
    }
    private var isGettingDataGit: Boolean = false
    private var myHttpRequestGift: MyHttpRequest? = null
    private var itemBidGuessPrice: ItemBidProduct? = null
    private var dataSend: String = ""
    private var list: ArrayList<ItemMessage>? = null
    private var popupFragment: BottomSheetDialogFragment? = null
    private var bidGuessPriceFragment: BidGuessPriceFragment? = null
    internal var mSocketMangager: SocketMangager? = null

    /*
    DoanGia
     */
    private fun handleGUESS_PRICE(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        JsonParserUtil.getJsonObject(json, "from")
        val msg = JsonParserUtil.getString(json, "message")
        // Messages without a key are ignored.
        if (key != null)
        when (key) {
            "DOANGIA-FINISH" -> {
                // A finish event with no message shows no effect.
                if (msg.isNullOrEmpty()) return
                showFirework(msg, EffectFragment.TYPE_EFFECT_WIN, true)
            }
            "DOANGIA-SEND" -> {
                // show result action
                if (!msg.isNullOrEmpty()) {
                    // update UI
                    showDialogAutoClose(msg);
                    // A message containing this phrase is stored on the item and shown in the open
                    // panel, then the handler returns, so the cmd check and the history refresh
                    // below are skipped.
                    if (msg?.contains("đã hết") == true) {
                        itemBidGuessPrice?.playerMessage = msg
                        bidGuessPriceFragment?.run {
                            if (isVisible && !msg.isNullOrEmpty()) {
                                setTextNotify(msg)
                            }
                        }
                        return
                    }
                }
                // Any cmd containing "true" counts as an accepted guess; any other cmd, or none,
                // reopens the guess input in the visible panel.
                val cmd = JsonParserUtil.getString(json, "cmd")
                if (cmd != null && cmd.contains("true")) {
                    itemBidGuessPrice?.playerMessage = msg
                    bidGuessPriceFragment?.run {
                        if (isVisible && !msg.isNullOrEmpty())
                            setTextNotify(msg)
                    }
                    // After an accepted guess the history is reloaded, so the new entry shows up.
                    getData(TYPE_GET_HISTORY)
                } else {
                    bidGuessPriceFragment?.run {
                        if (isVisible) reOpenGuess()
                    }
                }
            }
            "DOANGIA-START" -> {
                // The menu entry is turned on even when the data could not be parsed and no panel
                // opened.
                setItemBidGuessPrice(JsonParserUtil.getString(json, "data"))
                setOnMenu("DoanGia")
            }
            "DOANGIA-STOP" -> {
                // update UI
                if (!msg.isNullOrEmpty()) {
                    showDialogAutoClose(msg)
                }
                // A stop closes the panel, drops the current item, hides the menu entry and
                // reloads the history.
                bidGuessPriceFragment?.dismiss()
                bidGuessPriceFragment = null
                itemBidGuessPrice = null;
                setOffMenu("DoanGia")
                getData(TYPE_GET_HISTORY)
            }
        }
    }

    private fun setItemBidGuessPrice(jsonData: String?) {
        if (jsonData.isNullOrEmpty()) return
        // clear the previous item
        itemBidGuessPrice = null
        // assign item
        var item: ItemBidProduct? = null
        try {
            item = Gson().fromJson(jsonData, ItemBidProduct::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If parsing fails, itemBidGuessPrice stays null from the reset above and no panel is
        // opened.
        if (item == null) return
        // The start time is converted to milliseconds.
        item.setStartTimeMs(AppUtils.getTimeInMilliSeconds(item.getStartTime()))
        // The end time is set from the local clock, not from the start time. For example, a
        // countDown of 30 at a clock of 1,000,000 ms gives an end of 1,030,000 ms.
        item.setEndTimeMs(System.currentTimeMillis() + (item.getCountDown()!! * 1000))
        item.setDataSend(JSONObject(dataSend).toString())

        itemBidGuessPrice = item
        showBidGuessPrice()
    }

    fun getBidGuessPriceFragment(): BidGuessPriceFragment? {
        return bidGuessPriceFragment
    }

    fun setBidGuessPriceFragment(bidGuessPriceFragment: BidGuessPriceFragment?) {
        this.bidGuessPriceFragment = bidGuessPriceFragment
    }

    fun getItemBidGuessPrice(): ItemBidProduct? {
        return itemBidGuessPrice
    }

    fun setItemBidGuessPrice(itemBidGuessPrice: ItemBidProduct?) {
        this.itemBidGuessPrice = itemBidGuessPrice
    }

    private fun showBidGuessPrice(){
        // No panel is opened without a parsed item.
        if (itemBidGuessPrice == null) return;
        bidGuessPriceFragment = BidGuessPriceFragment()
        val bundle = Bundle()
        bundle.putParcelable("data", itemBidGuessPrice)
        bidGuessPriceFragment?.arguments = bundle
        bidGuessPriceFragment?.setOnClickListener(object : BidGuessPriceFragment.OnClickButtonBidListenner {
            override fun onClick(item: ItemBidProduct) {
                // The outgoing message is built from getDataSend(). Only the bid amount is added
                // to "from", and "data" and "setting" are removed.
                val json = JSONObject(getDataSend())
                json.put("service", "DOANGIA")
                val from = JsonParserUtil.getJsonObject(json, "from")
                from?.put("BidMoney", item.priceBid)
                // If the template has no "from", from is null, and org.json's put with a null
                // value removes the key rather than adding it.
                json.put("from", from)
                json.put("key", "DOANGIA-SEND")
                json.put("cmd", "ok")
                json.remove("data")
                json.remove("setting")

                Loggers.e("SendGuess", json.toString())
                // The socket payload is the base64 of the JSON text.
                mSocketMangager?.send(EncryptUtil.base64Encode(json.toString()))
            }
        })
        // The background is dimmed only while the guess panel is showing.
        bidGuessPriceFragment?.setOnShowDismissListener(object: OnShowDismissListener{
            override fun onShow() {
                showDimer()
            }
            override fun onDismiss() {
                hideDimer()
            }
        })
        showBottomFragment(bidGuessPriceFragment, "BID_GUESS")
    }

    /*
    GIFT
     */
    private fun handleGIT(json : JSONObject){
        val key = JsonParserUtil.getString(json, "key")
        val msg = JsonParserUtil.getString(json, "message")
        when (key) {
            "EMOTION-SEND" -> {
                if (!msg.isNullOrEmpty()) {
                    showDialogAutoClose(msg)
                }
            }
            "EMOTION-APPROVED" -> {
                // An approved gift reloads the history, so it appears there.
                getData(TYPE_GET_HISTORY)
            }
        }
    }
    private var listGiftCategory: ArrayList<ItemGitCategory> = ArrayList<ItemGitCategory>()

    fun getMyHttpRequestGift(): MyHttpRequest? {
        return myHttpRequestGift
    }

    fun setMyHttpRequestGift(myHttpRequestGift: MyHttpRequest?) {
        this.myHttpRequestGift = myHttpRequestGift
    }

    fun getListGiftCategory(): ArrayList<ItemGitCategory> {
        return listGiftCategory
    }

    fun setListGiftCategory(listGiftCategory: ArrayList<ItemGitCategory>) {
        this.listGiftCategory = listGiftCategory
    }

    fun getDataGift(type: Int, typeID: String?) {
        if (isDetached || context == null) return
        if(!AppUtils.isNetworkConnect(context)) return;
        if (myHttpRequestGift == null)
            myHttpRequestGift = MyHttpRequest(requireContext())
        var url: String? = null
        // For any other type, url stays null.
        if (type == TYPE_GET_GIFT) {
            url = ConstantTT.validApiGameTT(context, API_GIFTS)
        } else if (type == TYPE_GET_GIFT_ITEM) {
            // The category id is appended directly to the item endpoint.
            url = ConstantTT.validApiGameTT(context, API_GIFTS_ITEM) + typeID
        }
        val params = RequestParams()
        myHttpRequestGift?.request(false, url, params, object :
            MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) return;
                isGettingDataGit = false
            }
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) return;
                // The finally clears the in-flight flag even if parsing throws, so showGift can
                // request again.
                try { handleDataGift(type, typeID, responseString) }
                finally { isGettingDataGit = false }
            }
        })
    }

    private fun handleDataGift(type: Int, typeId: String?, responseString: String?) {
        if (type == TYPE_GET_GIFT) {
            // The list is cleared before parsing, so a bad or empty response leaves it empty, and
            // the next showGift fetches again.
            listGiftCategory.clear()
            val jsonObjectData = JsonParserUtil.getJsonObject(responseString) ?: return
            val data = JsonParserUtil.getString(jsonObjectData, "data")
            val listType = object : com.google.gson.reflect.TypeToken<ArrayList<ItemGitCategory?>?>() {}.type
            var arr: ArrayList<ItemGitCategory>? = null
            try {
                arr = Gson().fromJson(data, listType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (arr == null || arr.size == 0) return
            listGiftCategory.addAll(arr)
            // The panel is opened through the activity's UI thread, because this runs from the
            // HTTP callback. When the activity is gone, nothing is shown.
            activity?.runOnUiThread { showGift() }
        } else if (type == TYPE_GET_GIFT_ITEM) {
            val maxIndex = listGiftCategory.size
            if (maxIndex > 0) {
                var idx = 0;
                // Every category is scanned, so each one whose id matches typeId gets the items.
                while (idx < maxIndex) {

                    if (listGiftCategory[idx].getId().equals(typeId)) {
                        val jsonObject = JsonParserUtil.getJsonObject(responseString)
                        if (jsonObject != null) {
                            var dataGifts: ArrayList<ItemGit>? = null
                            val listType = object : com.google.gson.reflect.TypeToken<ArrayList<ItemGit?>?>() {}.type
                            try {
                                dataGifts = Gson().fromJson(JsonParserUtil.getString(jsonObject, "data"), listType)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // On a parse failure the category's data becomes null, and
                            // onSelectPage fetches it again the next time that page is selected.
                            listGiftCategory[idx].setData(dataGifts)
                            // The open panel is refreshed only when it is a visible GitFragment.
                            // Otherwise the data waits in listGiftCategory until the panel is next
                            // built.
                            if (popupFragment?.isVisible == true && popupFragment is GitFragment) {
                                // the UI runs later, so it needs its own copy of the index
                                val index = idx
                                activity?.runOnUiThread {
                                    (popupFragment as GitFragment).updateFragment(
                                        listGiftCategory[index],
                                        index
                                    )
                                }
                            }
                        }
                    }
                    idx++
                }
            }
        }
    }

    private fun showGift() {
        Loggers.e("GIFT", "" + isGettingDataGit)
        // This stops a second category request while one is in flight. The flag is cleared in the
        // request callbacks.
        if (isGettingDataGit) return
        // With no categories yet, this only starts the load. handleDataGift opens the panel once
        // the categories arrive.
        if (listGiftCategory.size == 0) {
            isGettingDataGit = true
            getDataGift(TYPE_GET_GIFT, null)
            return
        }
        val fragment = GitFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList("data", listGiftCategory)
        setHeightFragment(bundle)
        fragment.arguments = bundle
        fragment.setOnClickListener(object : GitFragment.OnClickListenner {
            override fun onClick(item: ItemGit, position: Int) {
                val jsonObject: JSONObject? = JsonParserUtil.getJsonObject(getDataSend())
                val array = JSONArray()
                val obj = JSONObject()
                obj.put("chip", item.getPriceChip())
                obj.put("filename", item.getSrc())
                obj.put("gift", 1)
                obj.put("id", item.getId())
                obj.put("madv", item.getMadv())
                obj.put("name", item.getName())
                obj.put("nameicon", item.getName())
                obj.put("singerid", 124)
                obj.put("singername", "  ")
                obj.put("type", "  ")
                obj.put("uid", getUserId())
                array.put(obj)
                jsonObject?.put("data", array)
                val from = JsonParserUtil.getJsonObject(jsonObject, "from")
                from?.put("message", item.getName())
                jsonObject?.put("fromclient", "#SOCKET-CLIENT")
                jsonObject?.put("from", from)
                jsonObject?.put("service", "EMOTION")
                jsonObject?.put("key", "EMOTION-SEND")
                jsonObject?.put("cmd", item.getName())
                jsonObject?.remove("setting")

                Loggers.e("Send", jsonObject.toString())
                mSocketMangager?.send(EncryptUtil.base64Encode(jsonObject.toString()))
            }

            override fun onSelectPage(itemGitCategory: ItemGitCategory?, position: Int) {
                // Items are loaded lazily, and only for a page whose category has no data yet.
                if (itemGitCategory!!.getData() == null || itemGitCategory.getData()!!.size == 0)
                    getDataGift(TYPE_GET_GIFT_ITEM, itemGitCategory.getId());
            }
        })
        showBottomFragment(fragment, "GIFT")
    }
}
