package vn.galnodex.istudiocafe.zinteractive.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.group.GroupGameFragment
import vn.galnodex.interactive.invite.InviteGameFragment
import vn.galnodex.interactive.model.ItemMenu
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMenuAdapter
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionFragment
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionResultFragment
import vn.galnodex.istudiocafe.zinteractive.emotion.ItemEmotion
import vn.galnodex.istudiocafe.zinteractive.emotion.ItemEmotionAdapter
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

// This excerpt is one section of the InteractiveFragment class. It covers building the game menu,
// routing menu clicks, handling group, invite and emotion socket messages, and toggling menu state.
// Members declared elsewhere in the class that this section uses:
//   private fun showChat()
//   val dataSend: String?
//   private fun showBidPopUp()
//   private fun showBidMultiFragment()
//   private fun showIQ()
//   fun showVote()
//   private fun showBidGuessPrice()
//   private fun showGift()
//   fun showDialogAutoClose(msg: String?)
//   private fun showFirework(msg: String?, i: Int, isUpdateGitCount: Boolean, isShowReplace: Boolean)
//   private fun showDimer()
//   private fun hideDimer()
//   private fun showBottomFragment(fragment: BottomSheetDialogFragment?, s: String, z: Boolean) - z has a default value
//   fun showGuide()
//   private fun setHeightFragment(bundle: Bundle, integer: Int? = null)
//   val dataWebGame: String?
//   private fun startWebgameFragment(data: String?)
class InteractiveFragment : Fragment() {
    private var itemMenuAdapter: ItemMenuAdapter? = null
    private var userId: String? = null
    private var userToken: String? = null
    private var list: ArrayList<ItemMessage>? = null
    var mSocketMangager: SocketMangager? = null

    private fun initMenuAdapter(iMenuList: ArrayList<ItemMenu>?) {
        // Without an adapter, setOnMenu and setOffMenu do nothing, so socket start and stop events
        // leave no mark on the menu.
        if (iMenuList == null) {
            return
        }
        itemMenuAdapter = ItemMenuAdapter(
            requireActivity(),
            iMenuList,
            1,
            1,
            1
        )
        // One span with HORIZONTAL orientation lays the menu out as a single row that scrolls
        // sideways.
        val mStaggeredGridLayoutManager = StaggeredGridLayoutManager(
            1,
            StaggeredGridLayoutManager.HORIZONTAL
        )
        view?.findViewById<RecyclerView>(R.id.rcvGame)?.layoutManager =
            mStaggeredGridLayoutManager
        view?.findViewById<RecyclerView>(R.id.rcvGame)?.adapter = itemMenuAdapter
        itemMenuAdapter?.onItemClickListener = object : ItemMenuAdapter.OnItemClickListener {
            override fun onClick(itemObject: ItemMenu, position: Int) {
                val nameKey = itemObject.name
                if (nameKey.isNullOrEmpty()) {
                    return
                }
                // Names are matched exactly and case-sensitively; unknown names fall through to
                // the empty else branch.
                when (nameKey) {
                    "CHAT" -> {
                        showChat()
                    }
                    "guide" -> {
                        showGuide()
                    }
                    "Bid_Free" -> {
                        showBidPopUp()
                    }
                    "Bid_Multil" -> {
                        showBidMultiFragment()
                    }
                    "IQ" -> {
                        showIQ()
                    }
                    "Gift" -> {
                        showGift()
                    }
                    "Group" -> showGroupGame(null)
                    "Invite" -> {
                        showInviteGame(null, false)
                    }
                    "Vote2" -> {
                        showVote()
                    }
                    "Emotion2" -> {
                        showEmotionFragment()
                    }
                    "DoanGia" -> {
                        showBidGuessPrice()
                    }
                    "Webgame" -> {
                        // The web game opens 100 ms later on the main thread instead of inside the
                        // click callback.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { startWebgameFragment(dataWebGame) },
                            100
                        )
                    }
                    else -> {

                    }
                }
            }
        }
    }

    private fun getItemMenuList(dataGame: String?): ArrayList<ItemMenu>? {
        // A null or empty string gives an empty menu, but malformed JSON returns null, which
        // initMenuAdapter treats as "no menu" and never builds an adapter.
        if (dataGame.isNullOrEmpty()) {
            return ArrayList<ItemMenu>()
        }
        val gson = Gson()
        val type = object : TypeToken<ArrayList<ItemMenu>>() {}.type
        var itemList:ArrayList<ItemMenu>? =  null
        try {
            itemList = gson.fromJson(dataGame, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return itemList
    }

    var groupGameFragment: GroupGameFragment? = null
    var inviteGameFragment: InviteGameFragment? = null
    var dialog: Dialog? = null


    private fun showGroupGame(dataGroup: String?) {
        // Each call builds a new fragment and overwrites the previous reference.
        groupGameFragment = GroupGameFragment()
        val bundle = Bundle()
        bundle.putLong("TIME", timeGroupEndMs)
        bundle.putString("data", dataGroup)
        setHeightFragment(bundle)
        groupGameFragment?.arguments = bundle
        groupGameFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }

        }
        showBottomFragment(groupGameFragment, "GROUP")
    }

    /**
     * Only "message" is used; key and from are read but do not change what is shown.
     */
    private fun handleNOTIFY(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        if (!message.isNullOrEmpty()) {
            showDialogAutoClose(message)
        }
    }

    /**
     * timeInviteEndMs is an absolute wall-clock end time in ms, and 0 means no active countdown.
     */
    var timeGroupEndMs: Long = 0
    var timeInviteEndMs: Long = 0

    private fun handleINVITE(json: JSONObject) {

        // Only the "INVITE-START", "INVITE-STOP" and "INVITE-FINISH" keys are acted on, matched
        // case-sensitively; any other key or a null key is ignored.
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        when (key) {
            "INVITE-START" -> {

                try {
                    // "data" holds the seconds left, so "30" gives an end time of 30000 ms past
                    // the current wall clock; if it is missing, the !! throws and the catch resets
                    // the time to 0.
                    timeInviteEndMs = JsonParserUtil.getString(json, "data")!!.toLong()
                    timeInviteEndMs = timeInviteEndMs * 1000 + System.currentTimeMillis()
                } catch (e: Exception) {
                    timeInviteEndMs = 0
                }

                // This must come after timeInviteEndMs is set, because the new fragment's bundle
                // captures the end time when it is built.
                showInviteGame(null, false)
                setOnMenu("Invite")
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
            }
            "INVITE-STOP" -> {
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
                setOffMenu("Invite")
                // The fragment is dismissed and the reference dropped, and the end time reset to
                // 0, so a later start builds a fresh fragment with a new time.
                inviteGameFragment?.dismiss()
                inviteGameFragment = null
                timeInviteEndMs = 0
            }
            "INVITE-FINISH" -> {
                // The result view is a new InviteGameFragment carrying whatever timeInviteEndMs
                // still holds from the last start.
                showInviteGame(null, true)
                if (!message.isNullOrEmpty()) {
                    showFirework(message, EffectFragment.TYPE_EFFECT_WIN, false,false)
                }
            }
            else -> {}
        }
    }

    var emotionFragment: EmotionFragment? = null
    var emotionResultFragment: EmotionResultFragment? = null
    var infoCurrentGame: String? = null

    private fun showEmotionFragment() {
        emotionFragment = EmotionFragment()
        val bundle = Bundle()
        setHeightFragment(bundle)
        bundle.putString("USER_ID", userId)
        bundle.putString("USER_TOKEN", userToken)
        bundle.putString("dataGame", infoCurrentGame)
        emotionFragment?.arguments = bundle
        emotionFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }

        }
        emotionFragment?.onItemClickListener = object : ItemEmotionAdapter.OnItemClickListener {
            override fun onClick(itemGame: ItemEmotion, position: Int) {
                // The outgoing message starts from dataSend's fields, and nothing is sent if
                // dataSend is null or not a JSON object.
                val jsonMessage = JsonParserUtil.getJsonObject(dataSend) ?: return
                val gson = Gson()
                val data = JSONObject()
                data.put("Icon_Id", itemGame.id)
                data.put("Icon_Png", itemGame.imageFrame)
                data.put(
                    "Icon_Sprite",
                    JsonParserUtil.getJsonObject(gson.toJson(itemGame.sprite))
                )
                data.put(
                    "Icon_Seq",
                    JsonParserUtil.getJsonObject(gson.toJson(itemGame.seq))
                )
                data.put("Rate_Volunm", emotionFragment!!.rate)
                data.put("Icon_Name", itemGame.name)
                jsonMessage.put("data", data)
                jsonMessage.put("service", "EMOTION2")
                jsonMessage.put("key", "EMOTION-SEND")
                jsonMessage.put("fromclient", "#SOCKET-CLIENT")
                // "setting" is dropped so it is not echoed back in the socket message.
                jsonMessage.remove("setting")
                Loggers.e("Send", "$jsonMessage")
                // The JSON text is Base64-encoded before sending, and nothing is sent while
                // mSocketMangager is null.
                mSocketMangager?.send(EncryptUtil.base64Encode(jsonMessage.toString()))
                // The picker closes after one choice, so a second pick means starting the emotion
                // fragment again.
                emotionFragment?.dismiss()
            }

        }
        showBottomFragment(emotionFragment, "INVITE")
    }
    private fun showEmotionResultFragment() {
        emotionResultFragment = EmotionResultFragment()
        val bundle = Bundle()
        setHeightFragment(bundle)
        emotionResultFragment?.arguments = bundle
        emotionResultFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }

        }
        showBottomFragment(emotionResultFragment, "INVITE")
    }
    private fun handleEMOTION2(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        when (key) {
            "EMOTION-START" -> {
                // This is stored before showEmotionFragment runs, because that method copies
                // infoCurrentGame into the fragment's "dataGame" argument.
                infoCurrentGame = JsonParserUtil.getString(json, "data")
                showEmotionFragment()
                setOnMenu("Emotion2")
            }
            "EMOTION-SEND" -> {
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
            }
            "EMOTION-FINISH" -> {
                showEmotionResultFragment()
            }
            "EMOTION-STOP" -> {
                setOffMenu("Emotion2")
                // Both emotion fragments are dismissed and cleared, so a late click on a released
                // picker reference has nothing to act on.
                emotionFragment?.dismiss()
                emotionResultFragment?.dismiss()
                emotionResultFragment = null
                emotionFragment = null
                if (!message.isNullOrEmpty()) {
                    showDialogAutoClose(message)
                }
            }
            else -> {}
        }
    }

    private fun showInviteGame(dataGroup: String?, isShowResult:Boolean = false) {
        inviteGameFragment = InviteGameFragment()
        val bundle = Bundle()
        bundle.putLong("TIME", timeInviteEndMs)
        bundle.putString("data", dataGroup)
        bundle.putBoolean("result", isShowResult)
        setHeightFragment(bundle)
        inviteGameFragment?.arguments = bundle
        inviteGameFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }

        }
        showBottomFragment(inviteGameFragment, "INVITE")
    }

    /**
     * Only the first item whose name equals keyMenu (case-sensitive) is marked playing; later
     * duplicates keep their state.
     */
    private fun setOnMenu(keyMenu: String) {
        if (itemMenuAdapter == null) return
        val list = itemMenuAdapter!!.itemList


        for (i in list.indices) {
            if (list[i].name.equals(keyMenu, false)) {
                list[i].isPlaying = true
                itemMenuAdapter?.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * This mirrors setOnMenu and clears the flag on the first case-sensitive match only.
     */
    private fun setOffMenu(keyMenu: String) {
        if (itemMenuAdapter == null) return
        val list = itemMenuAdapter!!.itemList


        for (i in list.indices) {
            if (list[i].name.equals(keyMenu, false)) {
                list[i].isPlaying = false
                itemMenuAdapter?.notifyDataSetChanged()
                return
            }
        }
    }
}
