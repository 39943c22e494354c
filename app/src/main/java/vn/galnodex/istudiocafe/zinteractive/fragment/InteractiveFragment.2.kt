package vn.galnodex.istudiocafe.zinteractive.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONObject
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.chat.ChatFragment
import vn.galnodex.interactive.fragment.AccountFragment
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class InteractiveFragment : Fragment() {
    var mSocketMangager: SocketMangager? = null

    //fragment
    private var effectFragment: EffectFragment? = null
    private var popupFragment: BottomSheetDialogFragment? = null

    private var userId: String? = null
    private var userName: String? = null
    private var userStatus: String? = null
    private var isAdmin: Boolean = false

    private var onClickListenner: OnClickListenner? = null

    var myHttpRequest: MyHttpRequest? = null
    var myHttpRequestUser: MyHttpRequest? = null

    var isGettingData = false

    private val apiHistory: String
    private val apiGit: String
    private val API_PLAYERS: String
    private var sumPlayer: String? = null

    val TYPE_GET_HISTORY: Int
    val TYPE_GET_PLAYERS: Int
    val TYPE_GET_GIT: Int

    var list: ArrayList<ItemMessage> = ArrayList()

    /**
     * The host implements these to receive actions forwarded from the child sheets and socket
     * connection changes.
     */
    interface OnClickListenner {
        fun onClickSetUp()
        fun onClickConfirm()
        fun onClickViews()
        fun onClickToggle()
        fun onClickSignOut()
        fun onClickShareFacebook()
        fun onClickMessenger()
        fun onClickGroup()
        fun onClickMyVoucher()
        fun onConnectSocket(isConnect: Boolean)
    }

    //region SHOW FRAGMENT
    private fun showAccountFragment() {
        val data = Bundle()
        val fragment = AccountFragment()
        // AccountFragment reads the user name under "data", the admin flag under "ROLE" and the
        // status under "USER_STATUS".
        data.putString("data", userName)
        data.putBoolean("ROLE", isAdmin)
        data.putString("USER_STATUS", userStatus)
        fragment.arguments = data
        fragment.setOnButtonClickListenner(object : AccountFragment.OnButtonClickListenner {
            override fun onClickHistory() {
                getData(TYPE_GET_HISTORY)
            }

            override fun onClickGit() {
                getData(TYPE_GET_GIT)
            }

            override fun onClickSetUp() {
                if (getOnClickListenner() != null) {
                    getOnClickListenner()!!.onClickSetUp()
                }
            }

            override fun onClickSignOut() {
                // The socket is closed and dropped first, so later chat sends become no-ops before
                // the open sheets are dismissed and the host is told.
                mSocketMangager?.close()
                mSocketMangager = null
                if (popupFragment != null) {
                    popupFragment!!.dismiss()
                }
                if (getEffectFragment() != null) {
                    getEffectFragment()!!.dismiss()
                }
                if (getOnClickListenner() != null) {
                    getOnClickListenner()!!.onClickSignOut()
                }
            }

            override fun onClickConfirm() {
                if (getOnClickListenner() != null) {
                    getOnClickListenner()!!.onClickConfirm()
                }
            }

            override fun onClickBuy() {
            }

            override fun onClickSupport() {
            }
        })
        fragment.setOnShowDismissListener(object : OnShowDismissListener {
            // The account sheet dims this screen while it is shown and clears the dim when
            // dismissed.
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        })
        showBottomFragment(fragment, "Account")
    }

    private fun showChat() {
        val data = Bundle()
        val fragment = ChatFragment()
        fragment.arguments = data
        fragment.setOnClickListener(object : ChatFragment.OnClickButtonSendListenner {
            override fun onClick(message: String?) {

                // The outgoing chat packet is built from the getDataSend() template. If the
                // template does not parse, nothing is sent.
                val json = JsonParserUtil.getJsonObject(getDataSend()) ?: return

                val jData = JSONObject()
                jData.put("message", message)
                json.put("data", jData)

                // When the template has no "from" object, put with a null value leaves no "from"
                // key, as org.json put does.
                val from = JsonParserUtil.getJsonObject(json, "from")
                from?.put("message", message)

                json.put("from", from)
                json.put("service", "CHAT")
                json.put("key", "CHAT-SEND")
                json.put("fromclient", "#SOCKET-CLIENT")
                json.remove("setting")
                Loggers.e("Send", json.toString())
                // The socket only carries the Base64 form of the JSON text.
                mSocketMangager?.send(EncryptUtil.base64Encode(json.toString()))
            }
        })
        showBottomFragment(fragment, "Chat")
    }
    //endregion

    //region GET DATA

    // send API to server
    fun getData(type: Int) {
        // The request is silently skipped when detached, without a context, while a request is in
        // flight, or with no network.
        if (isDetached || context == null) {
            return
        }
        if (isGettingData) return

        if (!AppUtils.isNetworkConnect(context)) {
            return
        }

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(requireContext())
        }

        var api: String?
        var request: MyHttpRequest?
        val params = RequestParams()

        // Every type other than history and git is treated as the player count request. History
        // and git append userId to the endpoint and share myHttpRequest. Players uses its own
        // lazily created myHttpRequestUser.
        if (type == TYPE_GET_HISTORY) {
            api = ConstantTT.validApiGameTT(context, apiHistory)
            api += userId
            request = myHttpRequest
        } else {
            if (type == TYPE_GET_GIT) {
                api = ConstantTT.validApiGameTT(context, apiGit)
                api += userId
                request = myHttpRequest
            } else {
                if (myHttpRequestUser == null) {
                    myHttpRequestUser = MyHttpRequest(requireContext())
                }
                api = ConstantTT.validApiGameTT(context, API_PLAYERS)
                request = myHttpRequestUser
            }
        }

        request?.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
                // The flag is reset before the detach check so it is cleared even when the result
                // is discarded.
                isGettingData = false
                if (isDetached) {
                    return
                }
                // xu ly json
                handleData(type, responseString)
            }

            override fun onFailure(statusCode: Int) {
                isGettingData = false

                if (isDetached) {
                    return
                }
            }
        })
    }

    /**
     * Each batch in the history response is filtered. An item is kept if its message is non-empty
     * or its service is EMOTION or IQ, and an IQ item only if its key is IQ-MESSAGE or
     * PLAYER-ANSWER. A batch that keeps nothing adds no TIME row.
     */
    private fun handleData(type: Int, responseString: String?) {
        if (type == TYPE_GET_HISTORY || type == TYPE_GET_GIT) {
            val list = ArrayList<ItemMessage>()
            val gson = Gson()
            // Git history is one flat ItemMessage array. If parsing fails, the list stays empty
            // and the shown list is still cleared below.
            if (type == TYPE_GET_GIT) {
                val listType: Type = object : TypeToken<ArrayList<ItemMessage>>() {}.type
                var listItem: ArrayList<ItemMessage>? = null
                try {
                    listItem = gson.fromJson(
                        responseString,
                        listType
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (listItem != null) {
                    list.addAll(listItem)
                }
            } else {
                // For history, the response is a JSON array of strings, and each string is itself
                // a JSON array of ItemMessage. A string that fails to parse only drops its own
                // batch.
                val jsonArray = JsonParserUtil.getJsonArray(responseString)
                if (jsonArray != null) {
                    val len = jsonArray.length()
                    if (len > 0) {
                        for (i in 0 until len) {
                            val strJson = jsonArray.getString(i)
                            val listType: Type = object : TypeToken<ArrayList<ItemMessage>>() {}.type
                            var listItem: ArrayList<ItemMessage>? = null

                            try {
                                listItem = gson.fromJson(
                                    strJson,
                                    listType
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            val listV = ArrayList<ItemMessage>()
                            if (listItem != null && listItem.size > 0) {
                                for (item in listItem) {
                                    if (!item.message.isNullOrEmpty() || (item.service == "EMOTION" || item.service == "IQ")) {
                                        if (item.service!! == "IQ") {
                                            if (item.key!! == "IQ-MESSAGE" || item.key == "PLAYER-ANSWER") {
                                                listV.add(item)
                                            }
                                        } else {
                                            listV.add(item)
                                        }
                                    }
                                }
                            }

                            // Each kept batch starts with a TIME row whose id and text are the
                            // batch index i and whose time is the first kept item's lastUpdate.
                            // For example, with three batches where batch 1 keeps nothing, the
                            // list becomes TIME(0), items, TIME(2), items.
                            if (listV.size > 0) {
                                val time = listV[0].lastUpdate
                                val itemTime = ItemMessage(
                                    i.toLong(), "", "", "",
                                    "TIME", "", "", "",
                                    i.toString(), "", time, ""
                                )
                                list.add(itemTime)
                                list.addAll(listV)
                            }
                        }
                    }
                }
            }

            // Checking activity for null first keeps requireActivity() from throwing once the
            // fragment has lost its host.
            if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) {
                return
            }
            // The shared list is only replaced on the UI thread, and scrolling is stopped before
            // the backing list is swapped and the adapter rebuilt.
            activity?.runOnUiThread {
                val rcvMessage = view?.findViewById<RecyclerView>(R.id.rcvMessage)
                rcvMessage?.stopScroll()

                this@InteractiveFragment.list.clear()
                this@InteractiveFragment.list.addAll(list)
                initAdapter()
            }
        } else {
            // The player count arrives as plain text and is shown trimmed. An empty response
            // leaves the previous count on screen.
            if (!responseString.isNullOrEmpty()) {
                sumPlayer = responseString.trim()
                activity?.runOnUiThread {
                    val textPlayers = view?.findViewById<TextView>(R.id.textPlayers)
                    textPlayers?.text = sumPlayer
                }
            }
        }
    }
    //endregion

}
