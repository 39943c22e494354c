/*
 * Runs the interactive screen of a live show. It reads the user and connection values from its
 * arguments, polls the player count once a second on a Timer, loads the message history over HTTP
 * and opens a socket through the shared SocketMangager. Each socket frame is base64-decoded,
 * posted to the main thread and routed by its "service" field to a handler. The handler updates
 * that game's state (bids, IQ quiz, vote, spin, group, invite, emotion, web game) and opens its
 * bottom sheet through showBottomFragment. Outgoing frames are built from dataSend, the stored
 * REGISTER frame, so nothing can be sent before REGISTER arrives. onViewCreated wires everything
 * in order, onResume reconnects, and onPause and onDestroyView stop polling and shut down.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.animatedrv.AnimatedRecyclerView
import java.lang.reflect.Type
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_interactive.*
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.bidFree.BidFreeFragment
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.interactive.bidMulti.BidMultiFragment
import vn.galnodex.interactive.bidMulti.ItemBidMulti
import vn.galnodex.interactive.bidMulti.ItemBidMultiAdapter
import vn.galnodex.interactive.bidSamePrice.BidSamePriceFragment
import vn.galnodex.interactive.chat.ChatFragment
import vn.galnodex.interactive.fragment.AccountFragment
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.git.GitFragment
import vn.galnodex.interactive.git.ItemGit
import vn.galnodex.interactive.git.ItemGitCategory
import vn.galnodex.interactive.group.GroupGameFragment
import vn.galnodex.interactive.guessPrice.BidGuessPriceFragment
import vn.galnodex.interactive.guide.GuideFragment
import vn.galnodex.interactive.guide.ItemGuide
import vn.galnodex.interactive.iQ.IQFragment
import vn.galnodex.interactive.iQ.ItemIQ
import vn.galnodex.interactive.iQ.ItemIQAnswer
import vn.galnodex.interactive.iQ.ItemIQAnswerAdapter
import vn.galnodex.interactive.invite.InviteGameFragment
import vn.galnodex.interactive.listener.OnMessageListener
import vn.galnodex.interactive.luckySpin.ItemSpin
import vn.galnodex.interactive.luckySpin.SpinFragment
import vn.galnodex.interactive.luckySpin.SpinSpecialFragment
import vn.galnodex.interactive.model.ItemMenu
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.OnClearFromRecentService
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.interactive.vote.ItemVote
import vn.galnodex.interactive.vote.ItemVoteAnswer
import vn.galnodex.interactive.vote.VoteAdapter
import vn.galnodex.interactive.vote.VoteFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.ItemWinnerAdapter
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.fragment.ImageZoomPagerDialog
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.model.ItemWiner
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.util.SpacesItemDecorationGridMultipleViewType
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMenuAdapter
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMessageAdapter
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionFragment
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionResultFragment
import vn.galnodex.istudiocafe.zinteractive.emotion.ItemEmotion
import vn.galnodex.istudiocafe.zinteractive.emotion.ItemEmotionAdapter
import vn.galnodex.istudiocafe.zinteractive.iQ.IQResultFragment
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameFragment
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameResultFragment
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

/**
 * Owns every popup it opens. showBottomFragment remembers the current sheet in popupFragment, so
 * opening a new sheet normally dismisses the one before it. The host app is reached only through
 * onClickListenner. The public getters and setters are plain accessors over the private state
 * below.
 */
class InteractiveFragment : Fragment() {

    /**
     * Read from the "USER_ID" argument and saved again in onSaveInstanceState. It is appended to
     * the history and gift-log URLs, sent as "uid" in the socket query, and compared with bidder
     * ids to tell this user's own bids apart.
     */
    var userId: String? = null
    var groupId: String? = null
    var userToken: String? = null
    /**
     * Shown in the header and URL-encoded into the socket query. It is also the text replaced in
     * bid messages, so a null value there fails on the non-null assertion in the bid-multi code.
     */
    var userName: String? = null
    var avatar: String? = null
    var appID: String? = null
    var userStatus: String? = null
    /**
     * The full socket URL that initSocket builds from PORT plus the user query. onResume compares
     * it with the manager's url to decide whether a reconnect is needed.
     */
    private var port = ""
    /**
     * The base socket address from the "PORT" argument. Its trimmed value gets the query appended
     * directly. When it is null or empty, initSocket and setData show the connect notice instead
     * of connecting.
     */
    var PORT: String? = ""
    /**
     * Read from "ROLE" and forced to true when Constant.IS_DEMO is set. It is only passed on to
     * AccountFragment.
     */
    var isAdmin: Boolean = false
    /**
     * Stays null until showNews first runs, so the first call always applies. While it is true,
     * initSocket returns at once and the socket stays closed.
     */
    private var isShowNews: Boolean? = null
    /**
     * In-flight flag for the player-count poll only. getData sets it before the request, and both
     * callbacks and stopService clear it. This stops the one-second Timer from stacking requests
     * when the server answers slowly.
     */
    private var isGettingData = false
    /**
     * In-flight flag for loading the gift categories. showGift returns at once while it is set, so
     * repeated taps during a load open nothing.
     */
    private var isGettingDataGit = false
    /**
     * The player-count Timer. It is replaced on every startTrackPlayerJoin and nulled by
     * stopTrackPlayerJoin, because a cancelled Timer cannot schedule again.
     */
    private var timer: Timer? = null
    /**
     * Absolute wall-clock end of the invite countdown in milliseconds, or 0 when unknown or
     * stopped. It is passed to InviteGameFragment as "TIME".
     */
    private var timeInviteEndMs: Long = 0
    /**
     * Absolute wall-clock end of the group countdown in milliseconds, or 0 when unknown or
     * stopped. It is passed to GroupGameFragment as "TIME".
     */
    private var timeGroupEndMs: Long = 0
    /**
     * The guide page selected last, so that reopening the guide starts on the same page.
     */
    private var currentPosGuide = 0
    /**
     * Counts the win effects that asked for it since the voucher button was last tapped. It is
     * shown on textGit.
     */
    private var countGit = 0
    /**
     * Drives tryConnect. Every received message and every manual reconnect reset it to 0, and
     * cancelling the retry dialog sets it to -1. With -1, the next failure raises it to 0 and
     * reconnects silently, and the failure after that shows the dialog again.
     */
    private var autoConnectCount = 0

    // Fragment
    private var bidFreeFragment: BidFreeFragment? = null
    private var webGameResultFragment: WebGameResultFragment? = null
    private var bidSamePriceFragment: BidSamePriceFragment? = null
    private var bidMultiFragment: BidMultiFragment? = null
    private var bidGuessPriceFragment: BidGuessPriceFragment? = null
    private var webGameFragment: WebGameFragment? = null
    private var groupGameFragment: GroupGameFragment? = null
    private var inviteGameFragment: InviteGameFragment? = null
    private var emotionFragment: EmotionFragment? = null
    private var emotionResultFragment: EmotionResultFragment? = null
    private var iqFragment: IQFragment? = null
    private var iqResultFragment: IQResultFragment? = null
    /**
     * The sheet shown most recently with replacement on. It is dismissed when a later sheet
     * replaces it, on sign-out and in onStop, and handleDataGift checks whether it is a visible
     * GitFragment.
     */
    private var popupFragment: BottomSheetDialogFragment? = null
    /**
     * The current effect sheet. showFirework dismisses it before creating the next one, so only
     * one effect is up at a time.
     */
    private var effectFragment: EffectFragment? = null
    private var voteFragment: VoteFragment? = null
    /**
     * The auto-closing text bubble. Both showDialogAutoClose and showBottomFragment dismiss it
     * first, so at most one bubble shows and opening a sheet removes it.
     */
    private var dialog: Dialog? = null

    // Http Request
    private var myHttpRequest: MyHttpRequest? = null
    private var myHttpRequestUser: MyHttpRequest? = null
    private var myHttpRequestGift: MyHttpRequest? = null

    /**
     * Created once by initAdapter over the list field. Later loads refill that list and only
     * notify this adapter.
     */
    private var adapter: ItemMessageAdapter? = null

    /**
     * The shared SocketMangager instance; initSocket takes it from getInstance. Sign-out sets it
     * to null, so later send calls through the safe call do nothing until initSocket runs again.
     */
    var mSocketMangager: SocketMangager? = null

    // Item Data
    private var itemBidFree: ItemBidProduct? = null
    private var itemBidGuessPrice: ItemBidProduct? = null
    private var itemBidSamePrice: ItemBidProduct? = null
    private var itemVote: ItemVote? = null
    /**
     * The running multi-bid lots. setListBidMulti rebuilds it, the NEXT and BID frames update it
     * in place, and STOP nulls it. The BidMultiFragment gets it as its "data" list.
     */
    private var listBidMulti: ArrayList<ItemBidMulti>? = null
    /**
     * The REGISTER frame with from.channel set and "setting" and "data" removed. It is the
     * template for every outgoing frame. setItemIQ, setItemBidProduct and setItemBidGuessPrice
     * parse it directly with JSONObject, so they rely on REGISTER having arrived first.
     */
    private var dataSend: String? = null
    /**
     * The running web game's JSON. It is kept so the "Webgame" menu item can reopen the sheet, and
     * cleared on WEBGAME-FINISH.
     */
    private var dataWebGame: String? = null
    /**
     * The Emotion2 JSON taken from REGISTER or EMOTION-START. It is passed to EmotionFragment as
     * "dataGame".
     */
    private var infoCurrentGame: String? = null

    var isShow: Boolean = false
    var onMessageListener: OnMessageListener? = null
    /**
     * Read from the "share" argument. A non-empty value makes setData show the share button.
     */
    private var urlShare: String? = ""
    var onClickListenner: OnClickListenner? = null

    // Item Adapter
    private var itemMenuAdapter: ItemMenuAdapter? = null

    /**
     * Relative API paths. Each goes through ConstantTT.validApiGameTT before use. The history and
     * gift-log paths get userId appended, and the gift-item path gets the category id.
     */
    private val apiHistory = "api/user/interactivelog/"
    private val apiGit = "api/user/stakelog/"
    private val API_PLAYERS = "api/galnodex/Connection"
    private val API_GIFTS = "interactive/v2/services-sticker-type-gifts"
    private val API_GIFTS_ITEM = "interactive/v2/services-sticker-item-gifts/"
    /**
     * The last non-empty player-count answer, trimmed and shown as-is in textPlayers.
     */
    private var sumPlayer = ""
    /**
     * True while one of the connection dialogs is open. tryConnect then reconnects silently
     * instead of stacking a second dialog.
     */
    private var isShowTryConnect = false
    var isResult = true
    /**
     * Request kinds for getData and getDataGift. In getData, any type other than history or gift
     * log falls into the player-poll branch.
     */
    private val TYPE_GET_HISTORY = 1
    private val TYPE_GET_PLAYERS = 2
    private val TYPE_GET_GIT = 3
    /**
     * The list the message adapter renders. handleData refills this same object, because the
     * adapter keeps a reference to it.
     */
    private var list: ArrayList<ItemMessage> = ArrayList()
    private val TYPE_GET_GIFT = 4
    private val TYPE_GET_GIFT_ITEM = 5
    /**
     * Cached gift categories. Each category's own item list is filled lazily the first time its
     * page is selected.
     */
    private var listGiftCategory: ArrayList<ItemGitCategory> = ArrayList()
    /**
     * The first onResume skips reconnecting, because initData has already connected through
     * showNews.
     */
    private var isFirtResume = true
    private var itemGuideList : ArrayList<ItemGuide> = ArrayList()

    /**
     * The current IQ question. Its indexSelected of -1 means this user has not answered yet, and
     * the lock survives closing and reopening the sheet.
     */
    private var itemIQ: ItemIQ? = null
    /**
     * True between onResume and onPause. Sheets, bubbles and dialogs are only shown while it is
     * set.
     */
    var isOnScreen: Boolean = false
    /**
     * The message from a DISCONNECT frame. onClosing reads it to choose between the
     * server-disconnect dialog and the retry path.
     */
    private var disconnectMessage: String? = null

    var savedInstanceState: Bundle? = null

    /**
     * Set when a server DISCONNECT closes the socket. The next onStop then forwards a sign-out to
     * the host, and a successful onConnected clears it.
     */
    var hasSignOut: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates without attaching, because the fragment manager attaches the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_interactive, container, false)
        return v
    }

    /**
     * The order matters. initData reads the arguments and starts polling and the socket, and
     * initControl then wires the synthetic header views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        initUI()
        initData()
        initControl()
    }

    /**
     * Starts OnClearFromRecentService. If the service cannot be started, the exception is ignored
     * and the screen works without it.
     */
    private fun initUI() {
        try {
            activity?.startService(
                Intent(
                    context,
                    OnClearFromRecentService::class.java
                )
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Only the four user values are saved. initData lays them over the arguments, which still
     * supply the remaining keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("USER_ID", userId)
        outState.putString("USER_NAME", userName)
        outState.putString("USER_TOKEN", userToken)
        outState.putString("USER_AVATAR", avatar)
        super.onSaveInstanceState(outState)
    }

    private fun initData() {
        // Check TEST
        if (SharedPreferencesManager.isTest(context)) {
            if (!SharedPreferencesManager.getChannelID(context).isNullOrEmpty()) {
                ConstantTT.CHANEL_ID = SharedPreferencesManager.getChannelID(context)
            }
        }

        // A saved state carries only the four user keys written in onSaveInstanceState, so it is
        // laid over the arguments, which a restored fragment keeps: its user keys win, and every
        // other key still comes from the arguments.
        val b = if (savedInstanceState != null) Bundle(arguments ?: Bundle()).apply { putAll(savedInstanceState) } else arguments
        // Without arguments or saved state nothing is read, so neither polling nor the socket
        // starts.
        if (b == null) return
        userId = b.getString("USER_ID")
        groupId = b.getString("GROUP_ID")
        userName = b.getString("USER_NAME")
        userToken = b.getString("USER_TOKEN")
        avatar = b.getString("USER_AVATAR")
        appID = b.getString("appId")
        userStatus = b.getString("USER_STATUS")
        PORT = b.getString("PORT")
        urlShare = b.getString("share")
        isAdmin = b.getBoolean("ROLE", false)
        // On the first call isShowNews is still null, so this always applies. False opens the
        // socket through initSocket, and true closes it and shows the news view.
        showNews(b.getBoolean("SHOW_NEWS", false))

        if (Constant.IS_DEMO) isAdmin = true

        // Polling starts here with delay 0, so the first player count is requested right away. It
        // runs on the Timer's own thread.
        startTrackPlayerJoin()
        setData()
    }

    /**
     * Fills the header from the current user fields, reloads the history and sets the share
     * button. It can run again after those fields change; calling it with no inflated layout does
     * nothing.
     */
    fun setData() {
        // Skip while the layout is not inflated
        if (imageStatus == null) {
            return
        }

        buttonGroup?.visibility = ImageView.GONE

        imageStatus?.visibility = ImageView.GONE
        // "1" shows the blue check, "0" the grey check, and any other value hides it. When the
        // status is null, both the check and the group button stay hidden from the lines above,
        // and the confirm button is left as it was.
        if (userStatus != null) {
            if (userStatus.equals("1")) {
                imageStatus?.visibility = ImageView.VISIBLE
                imageStatus?.setImageResource(R.drawable.ic_blue_check)
                buttonGroup?.visibility = ImageView.GONE
                buttonConfirm?.visibility = TextView.GONE
            } else if (userStatus.equals("0")) {
                buttonConfirm?.visibility = TextView.GONE
                imageStatus?.setImageResource(R.drawable.ic_grey_check)
                imageStatus?.visibility = ImageView.VISIBLE
            } else {
                imageStatus.visibility = ImageView.GONE
                buttonConfirm?.visibility = TextView.GONE
            }
        }
        AppUtils.loadImageCircleClearCache(
            context,
            imgAvatar,
            avatar,
            R.drawable.ic_avatar_interactive
        )
        textName?.text = "$userName (ID: $userId)"
        textName?.isSelected = true

        // The history is requested even when login data is missing; getData still needs a context
        // and a network.
        getData(TYPE_GET_HISTORY)
        showButtonShareFacebook(!urlShare.isNullOrEmpty())

        // Missing login or connection data: show the connect notice
        if (userId.isNullOrEmpty() || userName.isNullOrEmpty() || userToken.isNullOrEmpty() || PORT.isNullOrEmpty()) {
            activity?.runOnUiThread {
                layoutNotify.visibility = RelativeLayout.VISIBLE
            }
            return
        }
    }

    private fun initControl() {
        layoutAccount.setOnClickListener {
            showAccountFragment()
        }
        buttonMyVoucher.setOnClickListener {
            resetAndHideGitCount()
            onClickListenner?.onClickMyVoucher()
        }
        buttonShareFacebook.setOnClickListener {
            onClickListenner?.onClickShareFacebook()
        }
        buttonGroup.setOnClickListener {
            onClickListenner?.onClickGroup()
        }
        buttonConnect.setOnClickListener {
            // The notice is hidden first. initSocket shows it again when any login or connection
            // value is still missing.
            layoutNotify.visibility = RelativeLayout.GONE
            initSocket()
        }

        buttonMessenger.setOnClickListener {
            onClickListenner?.onClickMessenger()
        }

        buttonConfirm.setOnClickListener {
            onClickListenner?.onClickConfirm()
        }

        buttonToggle.setOnClickListener {
            // Flips the arrow between 0 and 180 degrees on every tap before telling the host.
            buttonToggle.rotation = if (buttonToggle.rotation == 0F) 180F else 0F
            onClickListenner?.onClickToggle()
        }

        layoutPlayers.setOnClickListener {
        }
    }

    //region SHOW FRAGMENT
    private fun showAccountFragment() {
        val data = Bundle()
        val fragment = AccountFragment()
        data.putString("data", userName)
        data.putBoolean("ROLE", isAdmin)
        data.putString("USER_STATUS", userStatus)
        fragment.arguments = data
        fragment.onButtonClickListenner = object : AccountFragment.OnButtonClickListenner {
            override fun onClickHistory() {
                getData(TYPE_GET_HISTORY)
            }

            override fun onClickGit() {
                getData(TYPE_GET_GIT)
            }

            override fun onClickSetUp() {
                if (onClickListenner != null) {
                    onClickListenner!!.onClickSetUp()
                }
            }

            // The socket is closed and its reference dropped before the popups are dismissed and
            // the host is told. Any sends from sheets still open then go nowhere.
            override fun onClickSignOut() {
                mSocketMangager?.close()
                mSocketMangager = null
                if (popupFragment != null) {
                    popupFragment!!.dismiss()
                }
                if (effectFragment != null) {
                    effectFragment!!.dismiss()
                }
                if (onClickListenner != null) {
                    onClickListenner!!.onClickSignOut()
                }
            }

            override fun onClickConfirm() {
                if (onClickListenner != null) {
                    onClickListenner!!.onClickConfirm()
                }
            }

            override fun onClickBuy() {
            }

            override fun onClickSupport() {
            }
        }
        // Every sheet here pairs show with the dimmer overlay and dismiss with hiding it. The
        // overlay therefore tracks whichever sheet fired its callback last.
        fragment.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        }
        showBottomFragment(fragment, "Account")
    }

    /**
     * Opens the chat sheet. Each message is sent as a CHAT-SEND frame built from the REGISTER
     * template.
     */
    private fun showChat() {
        val data = Bundle()
        val fragment = ChatFragment()
        fragment.arguments = data
        fragment.onClickListener = object : ChatFragment.OnClickButtonSendListenner {
            override fun onClick(message: String) {

                // Nothing is sent before REGISTER has stored a parseable template.
                val json = JsonParserUtil.getJsonObject(getDataSend()) ?: return

                val jData = JSONObject()
                jData.put("message", message)
                json.put("data", jData)

                // The text goes both into data.message and into from.message of the template's
                // sender object.
                val from = JsonParserUtil.getJsonObject(json, "from")
                from?.put("message", message)

                json.put("from", from)
                json.put("service", "CHAT")
                json.put("key", "CHAT-SEND")
                json.put("fromclient", "#SOCKET-CLIENT")
                json.remove("setting")
                Loggers.e("Send", json.toString())
                mSocketMangager?.send(EncryptUtil.base64Encode(json.toString()))
            }
        }
        showBottomFragment(fragment, "Chat")
    }
    //endregion

    //region GET DATA

    // send API to server
    fun getData(type: Int) {
        // The request is silently skipped when detached, without a context, or with no network,
        // and a player poll while the last one is in flight.
        if (isDetached || context == null) {
            return
        }

        if (!AppUtils.isNetworkConnect(context)) {
            return
        }

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(requireContext())
        }

        var api: String?
        var request: MyHttpRequest?
        val params = RequestParams()

        // History and gift-log URLs end with userId and share myHttpRequest. Their loads are never
        // skipped while another request is in flight.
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
                // Only the once-a-second poll waits for its last answer: a history or gift-log
                // load always goes out, or the list would miss what a message just changed.
                if (isGettingData) return
                isGettingData = true
                if (myHttpRequestUser == null) {
                    myHttpRequestUser = MyHttpRequest(requireContext())
                }
                // The player endpoint takes no user id and gets its own request object, so a
                // cancel of the poll leaves the history alone.
                api = ConstantTT.validApiGameTT(context, API_PLAYERS)
                request = myHttpRequestUser
            }
        }

        // Both callbacks clear the flag before checking isDetached, so a detached fragment cannot
        // leave the poll blocked.
        request?.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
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
     * Turns a response into message rows. A gift-log body is one JSON array of messages. A history
     * body is an array whose entries are each a JSON string holding one group's messages. Any
     * other type is a player count.
     */
    private fun handleData(type: Int, responseString: String?) {
        if (type == TYPE_GET_HISTORY || type == TYPE_GET_GIT) {
            val list = ArrayList<ItemMessage>()
            val gson = Gson()
            // A gift-log body that fails to parse leaves the list empty, so the screen shows no
            // rows rather than keeping the old ones.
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
                                    // A history message is kept when its text is non-empty or its
                                    // service is EMOTION or IQ. IQ messages are further limited to
                                    // the keys IQ-MESSAGE and PLAYER-ANSWER.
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

                            // Each non-empty group is preceded by a synthetic "TIME" row carrying
                            // the group index and the lastUpdate of its first kept message. For
                            // example, with groups 0 and 2 non-empty and 1 empty, the rows are
                            // TIME(0), group 0, TIME(2), group 2.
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

            // Drops the result when the activity is gone or finishing, since the UI update below
            // needs it.
            if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) {
                return
            }
            activity?.runOnUiThread {
                val rcvMessage = view?.findViewById<RecyclerView>(R.id.rcvMessage)
                rcvMessage?.stopScroll()

                // The list is refilled rather than reassigned, because the adapter keeps this
                // object.
                this@InteractiveFragment.list.clear()
                this@InteractiveFragment.list.addAll(list)
                initAdapter()
            }
        } else {
            // An empty answer keeps the previous count on screen.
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

    fun initSocket() {
        // In news mode the socket is not opened at all.
        if (isShowNews != null && isShowNews!!) {
            return;
        }
        mSocketMangager = SocketMangager.getInstance()
        if (PORT.isNullOrEmpty() || userId.isNullOrEmpty() || userToken.isNullOrEmpty() || userName.isNullOrEmpty()) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.VISIBLE
            return;
        }
        // Progress shows only when the manager exists and reports it is not connecting yet. A
        // manager that is already connecting, or missing, hides both views.
        if (mSocketMangager?.isConnecting != false) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.GONE

        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.GONE
        }
        // Assigning this listener replaces any listener set on the shared manager earlier. Each
        // initSocket call therefore leaves exactly one fragment listening.
        val listenner = object : SocketMangager.MySocketListenner {
            override fun onConnected(response: Response) {
                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.GONE
                }
                Loggers.e("Socket", "onConnected:$port")
                // Back in the show after a server DISCONNECT: the sign-out it left for onStop no
                // longer holds.
                hasSignOut = false
                onClickListenner?.onConnectSocket(true)
            }

            // Any message proves the link works, so the retry counter is reset. Undecodable frames
            // are dropped. The handling is posted to the main thread, and exceptions are
            // swallowed, so a frame that fails to parse ends only its own handling.
            override fun onMessage(responseString: String) {
                autoConnectCount = 0
                val decode = EncryptUtil.base64Decode(responseString)
                Loggers.e("Socket", "onMessage :${decode}")
                if (decode.isNullOrEmpty()) {
                    return
                }
                runHandler {
                    try {
                        handleMessage(decode)
                    } catch (_: Exception) {
                    }
                }
            }

            override fun onClosed(code: Int, reason: String) {
                Loggers.e("Socket", "onClosed$reason")
            }

            override fun onClosing(code: Int, reason: String) {
                onClickListenner?.onConnectSocket(false)
                Loggers.e("Socket", "onClosing$reason")

                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }

                // A close with code 1001 ends here, with neither a retry nor a dialog.
                if (code == 1001) {
                    return
                }

                // Decided on the main thread, behind the messages that came before the close: a
                // DISCONNECT sent just before it is stored by then.
                runHandler {
                    if (getDisconnectMessage().isNullOrEmpty()) {
                        tryConnect()


                    } else {
                        // The message is copied first, because it is cleared below.
                        val message = getDisconnectMessage()
                        hasSignOut = true
                        activity?.runOnUiThread {
                            if (!isOnScreen) {
                                setDisconnectMessage(null)
                                return@runOnUiThread
                            } else {
                                // The server's message goes into a dialog that cannot be
                                // cancelled. The left button only clears the flag. The right
                                // button resets the counter, empties the stored REGISTER template
                                // until the next REGISTER replaces it, and reconnects.
                                AppUtils.showDialog(
                                    activity,
                                    false,
                                    false,
                                    null,
                                    message,
                                    "Thoát",
                                    "Kết nối",
                                    object : AppUtils.OnDialogButtonListener {
                                        override fun onLeftButtonClick() {
                                            isShowTryConnect = false

                                        }

                                        override fun onRightButtonClick() {
                                            isShowTryConnect = false
                                            autoConnectCount = 0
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
            }

            // Failures follow the same retry rule as an unexplained close, through tryConnect.
            override fun onFailure(t: Throwable, response: Response?) {
                onClickListenner?.onConnectSocket(false)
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
        mSocketMangager?.listenner = listenner
        // The query is appended straight to the trimmed PORT, so PORT must already end with its
        // separator. For example, PORT " x?" with userId 7 gives
        // "x?uid=7&fullname=<userName, URL-encoded>&access_token=<userToken, URL-encoded>".
        port = PORT!!.trim() + "uid=" + userId + "&fullname=" + URLEncoder.encode(userName.toString(), "UTF-8") + "&access_token=" + URLEncoder.encode(userToken.toString(), "UTF-8")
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

    /**
     * Chooses between asking and retrying silently. With the counter at 0 or more and no dialog
     * open, it shows the retry dialog. Otherwise it raises the counter and reconnects at once. For
     * example, after a cancel the counter is -1: the next failure makes it 0 and reconnects
     * silently, and the following failure shows the dialog.
     */
    private fun tryConnect() {
        if (autoConnectCount >= 0 && !isShowTryConnect) {
            activity?.runOnUiThread {
                // Off screen nothing is shown and the counter is left as it is; onResume
                // reconnects later.
                if (!isOnScreen) {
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
                        override fun onLeftButtonClick() {
                            Loggers.e("tryConnect1 ", "onCancel")
                            isShowTryConnect = false
                            // Sets the counter to -1 so that only the failure after next brings
                            // the dialog back. The host is also told the socket is down.
                            autoConnectCount = -1
                            activity?.let { onClickListenner?.onConnectSocket(false) }
                        }

                        override fun onRightButtonClick() {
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

    /**
     * The first call creates the adapter over the list field and a vertical layout. Later calls
     * only notify it. In both cases the view scrolls to the last row, so the newest message shows.
     */
    private fun initAdapter() {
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

    /**
     * Cancels any running poll first, then schedules getData for players at once and every period
     * after. The default period is 1000 ms. showWebGame switches to 20000 ms while the web game
     * sheet is open, and its dismiss switches back.
     */
    private fun startTrackPlayerJoin(timePeriodMs: Long = 1000) {
        stopTrackPlayerJoin()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                getData(TYPE_GET_PLAYERS)

            }
        }, 0, timePeriodMs)
    }

    /**
     * Cancelling and purging drops any queued run. The field is nulled because a cancelled Timer
     * throws on a new schedule, so startTrackPlayerJoin always makes a fresh one.
     */
    private fun stopTrackPlayerJoin() {
        if (timer != null) {
            try {
                timer!!.cancel();
                timer!!.purge()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            timer = null
        }
    }

    fun getDataSend(): String? {
        return dataSend
    }

    fun setDataSend(dataSend: String?) {
        this.dataSend = dataSend
    }

    /**
     * Routes one decoded frame by its "service" field; unknown services are ignored. Frames carry
     * "service", "key", "message", "data", "from" and "cmd". "EMOTION" is the gift service and
     * goes to handleGIT, while "EMOTION2" is the emotion game.
     */
    private fun handleMessage(message: String?) {
        val json = JsonParserUtil.getJsonObject(message)
        Loggers.e("Socket", "onMessageData :${JsonParserUtil.getString(json, "data")}")
        if (json == null) {
            return
        }
        when (JsonParserUtil.getString(json, "service")) {
            "REGISTER" -> {
                // The template is built from a fresh parse of the message, so removing "setting"
                // and "data" here leaves json intact for handleREGISTER.
                dataSend = message
                val jsonDataSend = JsonParserUtil.getJsonObject(dataSend)
                val from = JsonParserUtil.getJsonObject(jsonDataSend, "from")
                from?.put("channel", ConstantTT.CHANEL_ID)
                jsonDataSend?.put("from", from)
                jsonDataSend?.remove("setting")
                jsonDataSend?.remove("data")
                dataSend = jsonDataSend.toString()
                // The restore runs 200 ms later on the main thread, after dataSend is in place,
                // because the restore builds frames from it.
                runDelay(Runnable { handleREGISTER(json) }, 200)
            }
            "CHAT" -> {
                // A chat frame reloads the whole history instead of appending the message.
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

    /**
     * Handles the group game. GROUP-START turns "data" seconds into an end time and opens the
     * sheet. GROUP-FINISH reopens it with the result and adds a win effect that does not replace
     * it. GROUP-STOP closes it and clears the end time.
     */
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
                    // Missing or non-numeric data gives 0, which the sheet receives as an unknown
                    // end time.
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

    /**
     * Restores every game already running when this user joins. It fills the menu, reopens the
     * emotion game, free and same-price bids, multi-bid, IQ question, guess-price product, spin,
     * vote, group countdown and web game. Every opener goes through showBottomFragment, which
     * normally dismisses the sheet it opened before.
     */
    private fun handleREGISTER(json: JSONObject) {
        val from = JsonParserUtil.getJsonObject(json, "from")
        val data = JsonParserUtil.getJsonObject(json, "data")

        initMenu(JsonParserUtil.getString(data, "setting"))

        val emotion2JSON = JsonParserUtil.getJsonObject(data, "Emotion2")
        infoCurrentGame = JsonParserUtil.getString(data, "Emotion2")
        if (emotion2JSON != null) {
            if (JsonParserUtil.getBoolean(emotion2JSON, "Playing") == true)
                showEmotionFragment()
        }


        // setItemBidProduct resets listBidMulti to an empty list, so it has to run before
        // setListBidMulti, which then fills it.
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
            // The countdown is in seconds; for example, 45 gives an end 45000 ms from now. A group
            // object without "countdown" fails on the non-null assertion.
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
            // Only a game marked Playing is stored and opened; otherwise dataWebGame keeps its
            // earlier value.
            if (JsonParserUtil.getBoolean(webgame,"Playing") == true) {
                dataWebGame = webgame.toString()
                startWebgameFragment(dataWebGame)
            }
        }

    }

    /**
     * Empty setting data is ignored, so the current menu stays.
     */
    private fun handleSETTING(json: JSONObject) {
        val data = JsonParserUtil.getString(json, "data")
        if (data.isNullOrEmpty()) return
        initMenu(data)

    }

    /**
     * A null result from a failed parse becomes an empty menu.
     */
    private fun initMenu(dataGameSetting: String?) {
        var list = getItemMenuList(dataGameSetting)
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

    /**
     * A DISCONNECT stores its message for onClosing. When a message is already stored, a further
     * DISCONNECT clears it instead.
     */
    private fun handleDISCONNECT(json: JSONObject) {
        if (getDisconnectMessage().isNullOrEmpty()) {
            disconnectMessage = JsonParserUtil.getString(json, "message")
            Loggers.e("Socket_disconnect", disconnectMessage)
        } else {
            disconnectMessage = null
        }
    }

    /**
     * Handles free and same-price bids. The countdown frame restarts both timers. The callback
     * frame reports this user's result. START and STOP set and clear the products, update the
     * menu, and close the sheets on stop.
     */
    private fun handleBID(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        val data = JsonParserUtil.getString(json, "data")
        Loggers.e("BIDMULTI", data)
        when (key) {
            "BID-GAME-FREE-COUNTDOWN" -> {        //Bid Free Same Price
                // The countdown comes from "cmd" in seconds and is applied to both items, since
                // either sheet may be open. Visible sheets restart their timer; otherwise the
                // popup is reopened.
                val countDown = JsonParserUtil.getLong(json, "cmd")
                if (countDown != null) {
                    itemBidFree?.countDown = countDown
                    itemBidFree?.endTimeMs = System.currentTimeMillis() + countDown * 1000
                    itemBidSamePrice?.countDown = countDown
                    itemBidSamePrice?.endTimeMs = System.currentTimeMillis() + countDown * 1000

                    if (bidFreeFragment?.isVisible == true|| bidSamePriceFragment?.isVisible == true) {
                        bidFreeFragment?.startCountDown(countDown)
                        bidSamePriceFragment?.startCountDown(countDown)
                    } else {
                        showBidPopUp()
                    }
                }
                // The bubble is delayed 500 ms because showBottomFragment dismisses any bubble
                // when a sheet opens. This way the message appears after the reopened popup.
                runDelay({
                    if (!message.isNullOrEmpty()) {
                        showDialogAutoClose(message)
                    }
                }, 500)
            }
            "BID-MESSAGE-CALLBACK" -> {
                // The text comes from the "from" object, not from the top-level message.
                val mess = JsonParserUtil.getString(from, "message")
                Loggers.e("MESSAGE", message)
                if (mess.isNullOrEmpty()) return

                getActivity()?.runOnUiThread(java.lang.Runnable {
                    // A text with the first phrase is stored on both items and shown in the
                    // sheets, which close after 1500 ms. A text with the second phrase plays the
                    // win effect and bumps the gift count. Any other text is a bubble. The history
                    // reloads in all three cases.
                    if (mess!!.contains("thứ tự")) {
                        itemBidFree?.playerMessage = mess
                        itemBidSamePrice?.playerMessage = mess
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
                bidFreeFragment = null
                bidSamePriceFragment = null
                itemBidSamePrice = null
                itemBidFree = null
                getData(TYPE_GET_HISTORY)
            }
        }
    }


    /**
     * Parses the products and derives their times and send frames. A null or empty string changes
     * nothing. Otherwise both items are cleared and listBidMulti is emptied. Because both items
     * start null, the first entry fills one of them and leaves the loop. An entry that fails to
     * parse returns without opening a popup.
     */
    private fun setItemBidProduct(string: String?){
        if (string.isNullOrEmpty()) return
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
                i++
                var itemBidProduct: ItemBidProduct? = null
                try {
                    itemBidProduct =
                        gson.fromJson(arrJSON.get(i - 1).toString(), ItemBidProduct::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (itemBidProduct == null) {
                    return
                }

                // Times move from the server clock to the device clock. difference is server now
                // minus device now. For example, a server clock 5000 ms ahead and a server
                // startTime of 10:00:00 give a startTimeMs equal to device time 09:59:55.
                val curMILPHONE = System.currentTimeMillis()
                val serverMILPHONE =
                    AppUtils.getTimeInMilliSeconds(itemBidProduct.curentTime)
                val difference: Long = serverMILPHONE - curMILPHONE
                Loggers.e("TIME", "" + difference)             //difference(+) is currentTime(-)
                itemBidProduct.startTimeMs =
                    AppUtils.getTimeInMilliSeconds(itemBidProduct.startTime) - difference
                // The end comes from the countdown relative to the device's now, not from the
                // server's endTime. A product without a countdown fails on the non-null assertion.
                itemBidProduct.endTimeMs =
                    System.currentTimeMillis() + itemBidProduct.countDown!! * 1000

                // The bid frame is the template with this product as "data", service BID and key
                // BID-GAME-FREE. The sheets send it unchanged when the button is tapped.
                val playersJSON = JSONObject(dataSend)
                playersJSON.put("data", arrJSON.get(i - 1))
                playersJSON.put("service", "BID")
                playersJSON.remove("setting")

                // A positive priceBid marks a same-price product; zero or no price marks a free
                // bid.
                if (itemBidProduct.priceBid != null && itemBidProduct.priceBid!!.toInt() > 0) {
                    playersJSON.put("key", "BID-GAME-FREE")
                    itemBidProduct.dataSend = playersJSON.toString()

                    if (itemBidSamePrice == null){
                    itemBidSamePrice = itemBidProduct
                    }else {
                        continue
                    }
                    break
                } else {
                    playersJSON.put("key", "BID-GAME-FREE")
                    itemBidProduct.dataSend = playersJSON.toString()

                    if (itemBidFree == null) {
                        itemBidFree = itemBidProduct
                        break
                    }
                }
            } while (i < l)
        }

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

    /**
     * Opens the free-bid sheet and starts its timer. With a positive countdown it counts down the
     * whole seconds left; for example, an endTimeMs 42500 ms away gives 42. Otherwise it counts up
     * the seconds since startTimeMs.
     */
    private fun showBidFreeFragment() {
        if (itemBidFree == null) return
        var timStartSecond: Long = -1
        var timeLeftSecond: Long = -1

        val curMILPHONE = System.currentTimeMillis()

        if (itemBidFree!!.countDown != null && itemBidFree!!.countDown!! > 0) {
            timeLeftSecond = (itemBidFree!!.endTimeMs!! - curMILPHONE) / 1000
            Loggers.e(
                "BIDcount", "countdown  " + itemBidFree!!.endTime + " /// " + " /// "
                        + curMILPHONE + " /// " + timeLeftSecond
            )
        } else {
            timStartSecond = (curMILPHONE - itemBidFree!!.startTimeMs!!) / 1000
            Loggers.e(
                "BIDcount", "countup  " + itemBidFree!!.startTime + " /// " + " /// " +
                        curMILPHONE + " /// " + timStartSecond
            )
        }

        //Mở bật Bid Free
        bidFreeFragment = BidFreeFragment()
        val bundle = Bundle()
        bundle.putParcelable("data", itemBidFree)
        bidFreeFragment?.setArguments(bundle)
        bidFreeFragment?.onClickListener = object : BidFreeFragment.OnClickButtonBidListenner {
            override fun onClick(item: ItemBidProduct) {
                Loggers.e("Send", item.dataSend!!)
                mSocketMangager?.send(EncryptUtil.base64Encode(item.dataSend!!))
            }
        }
        bidFreeFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        }
        showBottomFragment(bidFreeFragment, "BID_ZERO")

        // The start is posted to the main looper. That queues it behind the commit that
        // showBottomFragment posted when it opened the sheet.
        if (timeLeftSecond > 0) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                bidFreeFragment?.startCountDown(timeLeftSecond)
            }, 0)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                bidFreeFragment?.startCountUp(timStartSecond)
            }, 0)
        }
    }

    private fun bidFreeCountDown(fragment: InteractiveFragment, timeLeftSecond: Ref.LongRef) {
        fragment.bidFreeFragment?.startCountDown(timeLeftSecond.element)
    }

    private fun bidFreeCountUp(fragment: InteractiveFragment, timStartSecond: Ref.LongRef) {
        fragment.bidFreeFragment?.startCountUp(timStartSecond.element)
    }

    /**
     * Same flow as the free-bid sheet, for the same-price item, with the seconds held in LongRef
     * boxes. Its button sends the item's stored frame.
     */
    private fun showBidSamePriceFragment() {
        if (itemBidSamePrice == null) return

        val timeLeftSecond = Ref.LongRef()
        timeLeftSecond.element = -1
        val timStartSecond = Ref.LongRef()
        timStartSecond.element = -1
        val timeNow = System.currentTimeMillis()
        itemBidSamePrice!!.let {
            if (it.countDown != null && it.countDown!! > 0) {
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
        bidSamePriceFragment?.onClickListener = object : BidSamePriceFragment.OnClickButtonBidListenner {
            override fun onClick(item: ItemBidProduct) {
                Loggers.e("Send", item.dataSend)
                mSocketMangager?.send(EncryptUtil.base64Encode(item.dataSend!!))
            }
        }

        bidSamePriceFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }

        }

        showBottomFragment(bidSamePriceFragment, "BID_SAME_PRICE")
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

    /**
     * Handles multi-bid frames: START builds the lots, NEXT changes which lots are open or removes
     * one, BID records a new highest bid, WIN plays the effect, and STOP clears everything. After
     * each change a visible sheet is updated in place; otherwise a new one is opened.
     */
    private fun handleBIDMULTI(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val message = JsonParserUtil.getString(json, "message")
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
                    if (listBidMulti != null) {
                        if (listBidMulti!!.size != 0) {

                            val jsonObjectList = JsonParserUtil.getJsonArray(json, "data")

                            if (jsonObjectList != null && jsonObjectList.length() != 0) {
                                // Every lot is closed first, then each id listed in "data" is
                                // reopened with its new countdown. Lots not listed stay closed.
                                for (k in 0..listBidMulti!!.size - 1)
                                    listBidMulti!![k].status = "0"

                                for (i in 0..jsonObjectList.length() - 1) {
                                    val jsonObj = JsonParserUtil.getJsonObject(jsonObjectList.get(i).toString())

                                    val idStatus = JsonParserUtil.getString(jsonObj, "id")
                                    for (j in 0..listBidMulti!!.size - 1) {
                                        val item = listBidMulti!![j]
                                        if (item.id.equals(idStatus, ignoreCase = false)) {
                                            item.status = "1"
                                            item.countDown = JsonParserUtil.getLong(jsonObj, "countdown")
                                            // The end is now plus the countdown in seconds. A
                                            // listed lot without "countdown" fails on the non-null
                                            // assertion.
                                            item.endTimeMs = (System.currentTimeMillis() + item.countDown!! * 1000)
                                            break
                                        }

                                    }

                                }

                                if (bidMultiFragment != null && bidMultiFragment!!.isVisible) {
                                    bidMultiFragment!!.updateUI(listBidMulti)
                                } else {
                                    showBidMultiFragment()
                                }
                            } else {

                                // Without a data array, the lot named in "cmd" is removed. When
                                // the last lot goes, the sheet is dismissed.
                                val id = JsonParserUtil.getString(json, "cmd")
                                for (i in 0..listBidMulti!!.size - 1) {
                                    if (listBidMulti!![i].id.equals(id, ignoreCase = false)) {
                                        try {
                                            // The loop breaks right after removing, so the shifted
                                            // indices are never read.
                                            listBidMulti!!.removeAt(i)
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }

                                        break
                                    }
                                }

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
                    if (listBidMulti == null) return
                    if (listBidMulti!!.size == 0) return

                    // errCode "1" means the bid was not accepted. The message is shown and the
                    // lots are overwritten with the server's copies.
                    if (JsonParserUtil.getString(json, "errCode").equals("1", ignoreCase = false)) {
                        if (!message.isNullOrEmpty())
                            showDialogAutoClose(message)

                        updateListBidMulti(JsonParserUtil.getString(json, "data"))

                    } else {
                        val id = JsonParserUtil.getString(json, "cmd")

                        for (i in 0..listBidMulti!!.size - 1) {
                            val item = listBidMulti!![i]
                            if (item.id.equals(id, ignoreCase = false)) {
                                val jsonData = JsonParserUtil.getJsonObject(json, "data")
                                val jsonFrom = JsonParserUtil.getJsonObject(json, "from")

                                val userID = JsonParserUtil.getString(jsonFrom, "ID")
                                val bidMoneyCurr = JsonParserUtil.getInt(jsonFrom, "BidMoney")!!

                                // The new price is the bidder's BidMoney plus the lot's step; for
                                // example, 100000 and a step of 5000 give "105000".
                                val bidMone = bidMoneyCurr + item.priceStep!!.toInt()

                                val countDown = JsonParserUtil.getInt(jsonData, "countdown")!!
                                item.countDown = countDown.toLong()

                                item.endTimeMs = (System.currentTimeMillis() + (item.countDown!! * 1000))

                                item.priceBid = bidMone.toString()

                                // When the bidder is this user, the lot is marked as this user's
                                // bid and the user's own name in the text is replaced by the word
                                // given here.
                                if (userID.equals(userId, ignoreCase = false)) {
                                    item.isBid = true
                                    if (!message.isNullOrEmpty()) {
                                        item.msg = message.replace(userName!!, "Bạn", ignoreCase = false)
                                    }
                                } else {
                                    item.msg = message
                                    item.isBid = false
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
                    listBidMulti = null
                    bidMultiFragment?.dismiss()

                    setOffMenu("Bid_Multil")

                    getData(TYPE_GET_HISTORY)
                }
            }
        }
    }

    /**
     * Builds listBidMulti from a JSON array. Lots with id "0" or that fail to parse are skipped.
     * Each lot's end time comes from its countdown, and a lot whose note equals userId is marked
     * as this user's bid. A null or empty string keeps the current list.
     */
    private fun setListBidMulti(data: String?) {
        if (data.isNullOrEmpty()) return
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

                if (item != null && !item.id.equals("0")) {
                    if (item.countDown != null) {
                        item.endTimeMs = System.currentTimeMillis() +
                                (item.countDown!! * 1000)
                    }
                    if (item.note.equals(userId, ignoreCase = false)) {
                        item.isBid = true
                        if (!item.message.isNullOrEmpty()) {
                            item.msg = item.message!!.replace(userName!!, "Bạn", ignoreCase = false)
                        }
                    } else {
                        if (!item.message.isNullOrEmpty()) {
                            item.msg = item.message!!
                        }
                    }

                    listBidMulti?.add(item)
                }
            }
        }

    }

    // Replaces entries of listBidMulti with the received items that have the same id
    private fun updateListBidMulti(data: String?) {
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
            multi ?: continue

            // Lots with id "0" are never merged.
            if (multi.id == "0") continue

            if (multi.countDown != null) {
                val now = System.currentTimeMillis()
                multi.endTimeMs = now + multi.countDown!! * 1000L
            }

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

            // The caller has already checked that listBidMulti is non-null and non-empty. Received
            // lots without a matching id are dropped.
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

    /**
     * Opens a new multi-bid sheet over listBidMulti and makes it the current one. An empty or
     * missing list opens nothing.
     */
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
        // Confirming sends a MUTILBID BID frame. from.BidMoney is the lot's priceBid, Command is
        // the 1-based position and cmd is the lot id; for example, position 0 sends Command 1. The
        // frame is dropped when there is no template.
        fragment.onItemClickListener = object : ItemBidMultiAdapter.OnItemClickListener {
            override fun onClickOk(itemObject: ItemBidMulti, position: Int) {
                val jsonSend = JsonParserUtil.getJsonObject(getDataSend()) ?: return
                val jsonFrom = JsonParserUtil.getJsonObject(jsonSend, "from")
                jsonFrom?.put("BidMoney", itemObject.priceBid!!.toInt())
                jsonFrom?.put("Command", position + 1)
                jsonFrom?.put("Url_Avatar", avatar)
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
        }

        fragment.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        }
        showBottomFragment(fragment, "BID_MULTI")
    }

    /**
     * Handles the IQ quiz. START loads and shows the question. FINISH and SHOW-CHART store the
     * result data and refresh a visible sheet. SHOW-TOP opens the ranking, STOP clears everything,
     * and the two message keys show text.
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
                // The player's outcome and score come from "from". When "point" is present, the
                // effect shows it.
                val note = JsonParserUtil.getString(jsonFrom, "note")
                val point = JsonParserUtil.getString(jsonFrom, "point")
                var msgEffect = ""
                if (!point.isNullOrEmpty()) {
                    msgEffect = "Thành tích của bạn:<br/>$point Điểm"
                }
                val data = JsonParserUtil.getString(json, "data")
                itemIQ?.dataResult = data
                iqFragment?.let {
                    if (it.isVisible) {
                        it.updateUI(itemIQ)
                    }
                }
                getData(TYPE_GET_HISTORY)
                // WIN and LOSE pick different effects, and any other note shows none. The effect
                // is added without replacing the IQ sheet.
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

    /**
     * Opens the ranking only when a question exists and result data has arrived from IQ-FINISH or
     * SHOW-CHART-GAME-IQ.
     */
    private fun showIQResultFragment() {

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

    /**
     * Parses a question. A null, empty or failed parse leaves itemIQ null. The answer frame is the
     * template with the question JSON as "data", service IQ and key PLAYER-ANSWER; the chosen
     * answer's title is added as "cmd" when sent.
     */
    private fun setItemIQ(value: String?) {
        itemIQ = null
        if (value.isNullOrEmpty()) return
        val gson = Gson()
        val item: ItemIQ? = try {
            gson.fromJson(value, ItemIQ::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        val json = JSONObject(dataSend)
        json.put("data", value)
        json.put("service", "IQ")
        json.put("key", "PLAYER-ANSWER")

        item?.data = json.toString()

        itemIQ = item
        itemIQ?.indexSelected = -1

        // timeLeft is in seconds; for example, "15" gives an end 15000 ms from now. A question
        // without timeLeft fails on the non-null assertion.
        val now = System.currentTimeMillis()
        itemIQ?.apply {
            this.timeEndMs = now + this.timeLeft!!.toInt() * 1000
        }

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


    /**
     * Opens a new IQ sheet when none is visible, otherwise refreshes the visible one. In both
     * cases the countdown restarts with the whole seconds left until timeEndMs.
     */
    private fun showIQ() {
        if (itemIQ == null)
            return
        if (iqFragment == null || !iqFragment!!.isVisible) {
            iqFragment = IQFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemIQ)
            setHeightFragment(bundle)
            iqFragment!!.arguments = bundle
            iqFragment!!.onClickListener = object : ItemIQAnswerAdapter.OnItemClickListener{
                override fun onClick(itemObject: ItemIQAnswer, position: Int, isTimeOut: Boolean) {
                    if (itemObject == null)
                        return

                    // After the timeout, and after a first answer, taps only show a bubble.
                    // Because indexSelected lives on itemIQ, a single answer per question is sent
                    // even if the sheet is reopened.
                    if (isTimeOut) {
                        showDialogAutoClose("\u0110\u00e3 h\u1ebft gi\u1edd. Vui l\u00f2ng ch\u1edd xem k\u1ebft qu\u1ea3!")
                        return
                    }
                    if (itemIQ!!.indexSelected == -1) {
                        itemIQ!!.indexSelected = position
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
            }
            iqFragment!!.onShowDismissListener = object : OnShowDismissListener{
                override fun onShow() {
                    showDimer()

                }

                override fun onDismiss() {
                    hideDimer()
                }
            }
            showBottomFragment(iqFragment, "IQ")

        } else {
            activity?.runOnUiThread {
                iqFragment?.updateUI(itemIQ)
            }
        }
        val timeCurrent = System.currentTimeMillis()
        val timeCountDown = (itemIQ!!.timeEndMs!! - timeCurrent) / 1000

        Handler(Looper.getMainLooper()).postDelayed({
            iqFragment?.startCountDown(timeCountDown)
        }, 0)
        Loggers.e("showIQ", itemIQ!!.endTime + "----" + timeCountDown)
    }

    /**
     * Handles the lucky spin. SPIN-REQUEST-QUICK opens the wheel. The accept keys show a bubble,
     * and ACCEPT-QUICK also reloads the history. SPIN-RESPONSE shows the outcome and reloads the
     * history.
     */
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
                    if (message.isNullOrEmpty()) return
                    activity?.runOnUiThread {
                        showDialogAutoClose(message)
                    }
                }
                "SPIN-ACCEPT-QUICK" -> {
                    activity?.runOnUiThread {
                        showDialogAutoClose(message)
                    }
                    getData(TYPE_GET_HISTORY)
                }
                "SPIN-RESPONSE" -> {
                    if (!message.isNullOrEmpty()) {
                        activity?.runOnUiThread {
                            // A message with the given phrase is shown as a bubble; any other
                            // message plays the win effect and bumps the gift count.
                            if (!message.contains("l\u1ea7n sau")) {
                                showFirework(message, EffectFragment.TYPE_EFFECT_WIN, true)
                            } else
                                showDialogAutoClose(message)
                        }
                    }
                    getData(TYPE_GET_HISTORY)
                }
            }
        }
    }

    /**
     * Opens a wheel only for a parsed spin with a positive timeCount. The accept frame is the
     * template with service SPIN, key SPIN-ACCEPT-QUICK and cmd "accepted". It stays null when
     * there is no template yet. isDiemdanh selects SpinSpecialFragment over SpinFragment.
     */
    private fun showSpin(data: String?) {
        if (data.isNullOrEmpty()) return
        val res = try {
            Gson().fromJson(data, ItemSpin::class.java)
        } catch (e: Exception) {
            null
        }
        if (res == null) return
        val timeCountdown = res.timeCount
        if (timeCountdown != null && timeCountdown > 0) {
            val FuncJson = JsonParserUtil.getJsonObject(dataSend)
            if (FuncJson != null) {
                FuncJson.put("service", "SPIN")
                FuncJson.put("key", "SPIN-ACCEPT-QUICK")
                FuncJson.put("cmd", "accepted")
                FuncJson.remove("setting")
            }
            if (res.isDiemdanh == true) {
                val spinSpecial = SpinSpecialFragment()
                val bundle = Bundle()
                bundle.putParcelable("data", res)
                setHeightFragment(bundle)
                spinSpecial.arguments = bundle
                spinSpecial.onClickListener = SpinSpecialSendListener(FuncJson, this)
                spinSpecial.onShowDismissListener = object : OnShowDismissListener {
                    override fun onShow() {
                        showDimer()
                    }

                    override fun onDismiss() {
                        hideDimer()
                    }
                }
                showBottomFragment(spinSpecial, "SPIN_SPECIAL")
            } else {
                val spinFragment = SpinFragment()
                val bundle = Bundle()
                bundle.putParcelable("data", res)
                setHeightFragment(bundle)
                spinFragment.arguments = bundle
                spinFragment.onClickListener = SpinSendListener(FuncJson, this)
                spinFragment.onShowDismissListener = object : OnShowDismissListener {
                    override fun onShow() {
                        showDimer()
                    }

                    override fun onDismiss() {
                        hideDimer()
                    }
                }
                showBottomFragment(spinFragment, "SPIN")

            }
        }
    }

    /**
     * Handles the vote. START loads it and marks the menu. RESPONSE stores the new vote_detail and
     * refreshes a visible sheet. STOP closes and clears it. The clock and send keys only show
     * their message.
     */
    private fun handleVOTE2(json: JSONObject?) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        if (key != null) {
            when (key) {
                "VOTE2-UPDATE-CLOCK" -> {
                    if (message.isNullOrEmpty()) return
                    showDialogAutoClose(message)
                }
                "VOTE2-RESPONSE" -> {
                    val data = JsonParserUtil.getJsonObject(json, "data")
                    val vote_detail = JsonParserUtil.getString(data, "vote_detail")
                    if (vote_detail.isNullOrEmpty()) return
                    itemVote?.voteDetail = (vote_detail)
                    if (voteFragment != null && voteFragment!!.isVisible)
                        voteFragment!!.updateUI(itemVote)
                }
                "VOTE2-START" -> {
                    if (!message.isNullOrEmpty()) {
                        showDialogAutoClose(message)
                    }
                    val itemString = JsonParserUtil.getString(json, "data")
                    setItemVote(itemString)
                    setOnMenu("Vote2")

                }
                "VOTE2-STOP" -> {
                    setOffMenu("Vote2")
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

    /**
     * Parses a vote and opens its sheet only when vote_detail is non-empty. The end time is now
     * plus countDown seconds, and indexSelected -1 marks the vote as not yet cast. A failed parse
     * leaves itemVote null.
     */
    private fun setItemVote(itemJson: String?) {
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
            if (!voteDetail.isNullOrEmpty()) {
                itemVote!!.let { it.timeEndMs = System.currentTimeMillis() + (it.countDown!! * 1000) }
                itemVote!!.indexSelected = -1
                showVote()
            }
        }
    }

    /**
     * Always opens a new vote sheet. The first tap sends a VOTE2-SEND frame with this user's
     * avatar, id, name, one point and the chosen Vote_ID; later taps show a bubble. The countdown
     * starts directly, without being posted.
     */
    fun showVote() {
        if (itemVote == null)
            return
        voteFragment = VoteFragment()
        val bd = Bundle()
        bd.putParcelable("data", itemVote)
        setHeightFragment(bd)
        voteFragment!!.arguments = bd
        voteFragment!!.onShowDismissListener = object : OnShowDismissListener {
            override fun onShow() {
                showDimer()
            }

            override fun onDismiss() {
                hideDimer()
            }
        }
        voteFragment!!.onClickListener = object : VoteAdapter.OnItemClickListener {
            override fun onClick(itemObject: ItemVoteAnswer, position: Int) {
                if (itemVote!!.indexSelected == -1) {
                    itemVote!!.indexSelected = (position)
                    val jb = JsonParserUtil.getJsonObject(dataSend)
                    if (jb == null) return
                    val job = JSONObject()
                    job.put("Avt", (avatar))
                    job.put("ID", userId)
                    job.put("Socket_ID", userId)
                    job.put("Name", userName)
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
        }
        showBottomFragment(voteFragment, "VOTE")

        val countdown = itemVote!!.countDown
        if (countdown != null && countdown > 0) {
            val timeCountDown = (itemVote!!.timeEndMs!! - System.currentTimeMillis()) / 1000
            voteFragment?.startCountDown(timeCountDown)
            Loggers.e("BIDcount",
                "countdown " + " " + itemVote!!.timeEndMs + " /// " + " /// " + System.currentTimeMillis() + " /// " + timeCountDown)
        }
    }

    /*
    DoanGia
     */
    private fun handleGUESS_PRICE(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        JsonParserUtil.getJsonObject(json, "from")
        val msg = JsonParserUtil.getString(json, "message")
        if (key != null)
        when (key) {
            "DOANGIA-FINISH" -> {
                if (msg.isNullOrEmpty()) return
                showFirework(msg, EffectFragment.TYPE_EFFECT_WIN, true)
            }
            "DOANGIA-SEND" -> {
                // show result action
                if (!msg.isNullOrEmpty()) {
                    // update UI
                    showDialogAutoClose(msg);
                    // A message with the given phrase is stored as the player message, shown on a
                    // visible sheet, and ends the handling.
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
                val cmd = JsonParserUtil.getString(json, "cmd")
                // A cmd containing "true" means the guess was accepted: the message is stored and
                // the history reloaded. Otherwise a visible sheet is reopened for another guess.
                if (cmd != null && cmd.contains("true")) {
                    itemBidGuessPrice?.playerMessage = msg
                    bidGuessPriceFragment?.run {
                        if (isVisible && !msg.isNullOrEmpty())
                            setTextNotify(msg)
                    }
                    getData(TYPE_GET_HISTORY)
                } else {
                    bidGuessPriceFragment?.run {
                        if (isVisible) reOpenGuess()
                    }
                }
            }
            "DOANGIA-START" -> {
                setItemBidGuessPrice(JsonParserUtil.getString(json, "data"))
                setOnMenu("DoanGia")
            }
            "DOANGIA-STOP" -> {
                // update UI
                if (!msg.isNullOrEmpty()) {
                    showDialogAutoClose(msg)
                }
                bidGuessPriceFragment?.dismiss()
                bidGuessPriceFragment = null
                itemBidGuessPrice = null;
                setOffMenu("DoanGia")
                getData(TYPE_GET_HISTORY)
            }
        }
    }

    /**
     * Parses the product and opens its sheet. Unlike setItemBidProduct, startTime is taken on the
     * server's clock without a shift. The end is now plus countDown seconds. A null or empty
     * string keeps the current item, while a failed parse clears it.
     */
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
        if (item == null) return
        item.startTimeMs = AppUtils.getTimeInMilliSeconds(item.startTime)
        item.endTimeMs = System.currentTimeMillis() + (item.countDown!! * 1000)
        item.dataSend = JSONObject(dataSend).toString()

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

    /**
     * Opens the guess sheet. Its button sends a DOANGIA-SEND frame with from.BidMoney set to the
     * guessed price and cmd "ok".
     */
    private fun showBidGuessPrice(){
        if (itemBidGuessPrice == null) return;
        bidGuessPriceFragment = BidGuessPriceFragment()
        val bundle = Bundle()
        bundle.putParcelable("data", itemBidGuessPrice)
        bidGuessPriceFragment?.arguments = bundle
        bidGuessPriceFragment?.onClickListener = object : BidGuessPriceFragment.OnClickButtonBidListenner {
            override fun onClick(item: ItemBidProduct) {
                val json = JSONObject(getDataSend())
                json.put("service", "DOANGIA")
                val from = JsonParserUtil.getJsonObject(json, "from")
                from?.put("BidMoney", item.priceBid)
                json.put("from", from)
                json.put("key", "DOANGIA-SEND")
                json.put("cmd", "ok")
                json.remove("data")
                json.remove("setting")

                Loggers.e("SendGuess", json.toString())
                mSocketMangager?.send(EncryptUtil.base64Encode(json.toString()))
            }
        }
        bidGuessPriceFragment?.onShowDismissListener = object: OnShowDismissListener{
            override fun onShow() {
                showDimer()
            }
            override fun onDismiss() {
                hideDimer()
            }
        }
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
                getData(TYPE_GET_HISTORY)
            }
        }
    }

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
        // Without a request no callback clears the in-flight flag, so it is cleared here.
        if (isDetached || context == null || !AppUtils.isNetworkConnect(context)) {
            isGettingDataGit = false
            return
        }
        if (myHttpRequestGift == null)
            myHttpRequestGift = MyHttpRequest(requireContext())
        var url: String? = null
        if (type == TYPE_GET_GIFT) {
            url = ConstantTT.validApiGameTT(context, API_GIFTS)
        } else if (type == TYPE_GET_GIFT_ITEM) {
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
                // The in-flight flag is cleared first: the callback runs on the main thread, so
                // the showGift that handleDataGift calls runs at once and must find it cleared.
                isGettingDataGit = false
                handleDataGift(type, typeID, responseString)
            }
        })
    }

    /**
     * Stores a gift response. A category load replaces the cached list and opens the gift sheet; a
     * null, empty or failed body leaves the list empty, so the next tap loads again. An item load
     * fills the category with that id, with null on a failed parse, and refreshes a visible
     * GitFragment.
     */
    private fun handleDataGift(type: Int, typeId: String?, responseString: String?) {
        if (type == TYPE_GET_GIFT) {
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
            activity?.runOnUiThread { showGift() }
        } else if (type == TYPE_GET_GIFT_ITEM) {
            val maxIndex = listGiftCategory.size
            if (maxIndex > 0) {
                var idx = 0;
                while (idx < maxIndex) {

                    // The loop does not stop at the first match, so every category with this id
                    // gets the items.
                    if (listGiftCategory[idx].id.equals(typeId)) {
                        val jsonObject = JsonParserUtil.getJsonObject(responseString)
                        if (jsonObject != null) {
                            var dataGifts: ArrayList<ItemGit>? = null
                            val listType = object : com.google.gson.reflect.TypeToken<ArrayList<ItemGit?>?>() {}.type
                            try {
                                dataGifts = Gson().fromJson(JsonParserUtil.getString(jsonObject, "data"), listType)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            listGiftCategory[idx].data = dataGifts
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

    /**
     * The first call with no cached categories only starts loading; the load then calls this again
     * to open the sheet. The sheet sends one EMOTION-SEND frame per tap, with a single gift in
     * "data" and its name as both the message and cmd.
     */
    private fun showGift() {
        Loggers.e("GIFT", "" + isGettingDataGit)
        if (isGettingDataGit) return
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
        fragment.onClickListener = object : GitFragment.OnClickListenner {
            override fun onClick(item: ItemGit, position: Int) {
                val jsonObject: JSONObject? = JsonParserUtil.getJsonObject(getDataSend())
                val array = JSONArray()
                val obj = JSONObject()
                obj.put("chip", item.priceChip)
                obj.put("filename", item.src)
                obj.put("gift", 1)
                obj.put("id", item.id)
                obj.put("madv", item.madv)
                obj.put("name", item.name)
                obj.put("nameicon", item.name)
                obj.put("singerid", 124)
                obj.put("singername", "  ")
                obj.put("type", "  ")
                obj.put("uid", userId)
                array.put(obj)
                jsonObject?.put("data", array)
                val from = JsonParserUtil.getJsonObject(jsonObject, "from")
                from?.put("message", item.name)
                jsonObject?.put("fromclient", "#SOCKET-CLIENT")
                jsonObject?.put("from", from)
                jsonObject?.put("service", "EMOTION")
                jsonObject?.put("key", "EMOTION-SEND")
                jsonObject?.put("cmd", item.name)
                jsonObject?.remove("setting")

                Loggers.e("Send", jsonObject.toString())
                mSocketMangager?.send(EncryptUtil.base64Encode(jsonObject.toString()))
            }

            // A page loads its items only while its list is null or empty, so each category is
            // fetched once after it succeeds.
            override fun onSelectPage(itemGitCategory: ItemGitCategory, position: Int) {
                if (itemGitCategory.data == null || itemGitCategory.data!!.size == 0)
                    getDataGift(TYPE_GET_GIFT_ITEM, itemGitCategory.id);
            }
        }
        showBottomFragment(fragment, "GIFT")
    }

    /**
     * Builds a new menu adapter in a single horizontal row and maps each item name to its opener.
     * Unknown names and null input do nothing. Playing flags set on the previous adapter are not
     * carried over.
     */
    private fun initMenuAdapter(iMenuList: ArrayList<ItemMenu>?) {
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
                        // The web game opens 100 ms later, the same delay as WEBGAME-START.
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

    /**
     * Empty input gives an empty list, and a failed parse gives null.
     */
    private fun getItemMenuList(dataGame: String?): ArrayList<ItemMenu>? {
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

    /**
     * Always opens a new group sheet. It gets the stored end time, 0 when unknown, and the result
     * data, null while the countdown runs.
     */
    private fun showGroupGame(dataGroup: String?) {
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
     * Only the message is used; it is shown as a bubble when non-empty.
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
     * Handles the invite game. START turns "data" seconds into an end time; for example, "20"
     * gives now plus 20000 ms, and bad data gives 0. FINISH reopens the sheet in result mode with
     * an effect that does not replace it. STOP closes it and clears the time.
     */
    private fun handleINVITE(json: JSONObject) {

        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        when (key) {
            "INVITE-START" -> {

                try {
                    timeInviteEndMs = JsonParserUtil.getString(json, "data")!!.toLong()
                    timeInviteEndMs = timeInviteEndMs * 1000 + System.currentTimeMillis()
                } catch (e: Exception) {
                    timeInviteEndMs = 0
                }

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
                inviteGameFragment?.dismiss()
                inviteGameFragment = null
                timeInviteEndMs = 0
            }
            "INVITE-FINISH" -> {
                showInviteGame(null, true)
                if (!message.isNullOrEmpty()) {
                    showFirework(message, EffectFragment.TYPE_EFFECT_WIN, false,false)
                }
            }
            else -> {}
        }
    }


    /**
     * Opens a new emotion sheet with the user, token and current game data. Picking an icon sends
     * an EMOTION2 EMOTION-SEND frame with the icon fields and the sheet's rate, then closes the
     * sheet. Nothing is sent without a template.
     */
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
                jsonMessage.remove("setting")
                Loggers.e("Send", "$jsonMessage")
                mSocketMangager?.send(EncryptUtil.base64Encode(jsonMessage.toString()))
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
    /**
     * Handles the emotion game. START stores the game data and opens the sheet, FINISH opens the
     * results, STOP closes both, and SEND shows its message.
     */
    private fun handleEMOTION2(json: JSONObject) {
        val key = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val message = JsonParserUtil.getString(json, "message")
        when (key) {
            "EMOTION-START" -> {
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

    /**
     * Opens a new invite sheet with the stored end time and a flag that selects the result view.
     */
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
     * Marks the first menu item whose name matches exactly as playing and redraws. With no menu
     * yet, nothing changes.
     */
    private fun setOnMenu(keyMenu: String) {
        if (itemMenuAdapter == null) return
        val list = itemMenuAdapter!!.itemList


        for (i in list.indices) {
            if (list[i].name.equals(keyMenu, false)) {
                list[i].playing = true
                itemMenuAdapter?.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * The counterpart of setOnMenu: it clears the playing mark on the first exact match and
     * redraws.
     */
    private fun setOffMenu(keyMenu: String) {
        if (itemMenuAdapter == null) return
        val list = itemMenuAdapter!!.itemList


        for (i in list.indices) {
            if (list[i].name.equals(keyMenu, false)) {
                list[i].playing = false
                itemMenuAdapter?.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message has
     * been handled.
     */
    private fun runHandler(runable: Runnable) {
        Handler(Looper.getMainLooper()).post(runable)
    }

    /**
     * Shows text only while on screen and when non-empty. Any previous bubble is dismissed first,
     * and the new one closes itself after timeMs.
     */
    fun showDialogAutoClose(msg: String?, timeMs: Long) {

        if (!msg.isNullOrEmpty() && isOnScreen) {
            if (dialog != null) dialog!!.dismiss()
            dialog = GeneralUtils.showTextBubleDialog(activity, msg, timeMs, false, 0L)
        }
    }


    fun showDialogAutoClose(msg: String?) {
        showDialogAutoClose(msg, 3000L)
    }

    /**
     * Returns null when nothing was shown.
     */
    fun showDialog(msg: String?): Dialog? {
        if (!msg.isNullOrEmpty() && isOnScreen) {
            return AppUtils.showDialog(activity, true, AppUtils.getTextHtml(msg))
        }
        return null
    }

    /**
     * Stops polling and the socket before cancelling the two requests, so the Timer cannot start a
     * new poll after the cancel.
     */
    private fun stopService() {
        stopTrackPlayerJoin()
        mSocketMangager?.close()
        myHttpRequest?.cancel()
        myHttpRequestUser?.cancel()
        // A cancelled poll never answers, so its flag is cleared here.
        isGettingData = false
    }


    private fun runDelay(runable: Runnable, timeDelayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed(runable, timeDelayMs)
    }

    /**
     * The gift count is bumped even while off screen, but the effect is shown only on screen. The
     * height is the root height plus the 56 dp dimension minus the header; for example, 1800 + 168
     * - 300 = 1668 px. isShowReplace false adds the effect over the current sheet.
     */
    private fun showFirework(msg: String?, type: Int, isUpdateGitCount: Boolean, isShowReplace: Boolean = true) {
        if (isUpdateGitCount) {
            try {
                showGitCount()
            } catch (e: Exception) {
            }
        }
        if (!isOnScreen) return
        val message = if (msg.isNullOrEmpty()) "" else msg
        try {
            effectFragment?.dismiss()
        } catch (e: Exception) {
        }
        effectFragment = EffectFragment()
        val bundle = Bundle()
        val i =
            requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).height + resources.getDimensionPixelSize(R.dimen.dimen_56) - requireView().findViewById<LinearLayout>(R.id.layoutHeader).height
        Loggers.e("FireWorkFragment", "Height" + i)
        bundle.putInt("height", i);
        bundle.putString("message", message)
        bundle.putInt("type", type)
        effectFragment?.arguments = bundle
        showBottomFragment(effectFragment, "Effect", isShowReplace)
    }

    /**
     * Polling stops while hidden, and isOnScreen blocks new sheets and dialogs.
     */
    override fun onPause() {
        super.onPause()
        stopTrackPlayerJoin()
        Loggers.e("Lifecycle_Fragment", "onPause")
        isOnScreen = false
    }

    override fun onResume() {
        super.onResume()
        isOnScreen = true
        if (!isFirtResume) {
            Loggers.e("INTERACTIVE", "onResume")
            // Reconnect unless the socket is already connecting to the current url
            val isSkip: Boolean = mSocketMangager != null && mSocketMangager!!.isConnecting && port.equals(mSocketMangager!!.url, ignoreCase = false)
            if (!isSkip) {
                try {
                    activity?.runOnUiThread {
                        initSocket()
                    }
                } catch (e: Exception) {
                }
            }
            // Polling restarts at the default one-second period on every resume after the first.
            startTrackPlayerJoin()
        }
        isFirtResume = false
    }

    /**
     * The top counter shows the new total, while the notify copy gets the same number but stays
     * hidden.
     */
    private fun showGitCount() {
        countGit++
        view?.findViewById<TextView>(R.id.textGit)?.text = "$countGit"
        view?.findViewById<TextView>(R.id.textGit)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textGitNotify)?.text = "$countGit"
        view?.findViewById<TextView>(R.id.textGitNotify)?.visibility = View.GONE
    }

    private fun resetAndHideGitCount() {
        countGit = 0
        view?.findViewById<TextView>(R.id.textGit)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.textGit)?.text = "$countGit"
        view?.findViewById<TextView>(R.id.textGitNotify)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.textGitNotify)?.text = "$countGit"
    }

    /**
     * Lookup failures are ignored, so a missing view only leaves the overlay unchanged.
     */
    private fun showDimer() {

        try {
            view?.findViewById<View>(R.id.viewDimmer)?.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    private fun hideDimer() {
        try {
            view?.findViewById<View>(R.id.viewDimmer)?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }


    /**
     * A pending server sign-out is forwarded first. Open popups and the bubble are then closed,
     * allowing state loss, because the state may already be saved by now.
     */
    override fun onStop() {

        if (hasSignOut) onClickListenner?.onClickSignOut()
        try {
            popupFragment?.dismissAllowingStateLoss()
            dialog?.dismiss()
        } catch (e: Exception) {
        }
        super.onStop()
    }

    /**
     * Polling, the socket and the open requests are shut down together with the view.
     */
    override fun onDestroyView() {
        stopService()
        super.onDestroyView()
    }

    /**
     * Does nothing while off screen or detached; callers still keep the new fragment in their
     * field. Any bubble is dismissed. With replacement on, the previous sheet is dismissed and the
     * new one becomes popupFragment. The add is committed later on the main looper, allowing state
     * loss, and errors are swallowed.
     */
    private fun showBottomFragment(fragment: BottomSheetDialogFragment?, tag: String, isShowReplace: Boolean = true) {
        if (fragment != null && isOnScreen && !isDetached) {
            dialog?.dismiss()
            if (isShowReplace) {
                try {
                    popupFragment?.dismiss()
                } catch (e: Exception) {
                }
                popupFragment = fragment
            }
            try {
                childFragmentManager.apply {
                    beginTransaction().apply {
                        add(fragment, tag)
                        runHandler {
                            commitAllowingStateLoss()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Loads the guide pages for this appID. Each call makes its own request object, so overlapping
     * loads are not blocked.
     */
    fun getGuideData() {
        if (isDetached) return
        if (context == null) return
        if (!AppUtils.isNetworkConnect(context)) {
            return
        }
        val url = "https://service.example/api/v2.1/istudio/app/tutorial"
        val myHttpRequestData = MyHttpRequest(requireContext())
        val params = RequestParams().apply {
            put("appid", appID)
        }
        myHttpRequestData.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) return
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) return
                val response: String = responseString!!.trim { it <= ' ' }
                val data: JSONObject? = JsonParserUtil.getJsonObject(response)
                if (data != null) {
                    val status: Int? = JsonParserUtil.getInt(data, "status")
                    val message: String? = JsonParserUtil.getString(data, "message")
                    // The guide list is replaced only on status 200 with a result that parses as a
                    // non-empty list. Other answers and failures leave it unchanged; an empty list
                    // would send showGuide straight back here.
                    if (status != null && status == 200) {
                        val gSon = Gson()
                        val contentsBody: String? = JsonParserUtil.getString(data, "result")
                        val typeToken: Type = object : TypeToken<ArrayList<ItemGuide?>?>() {}.type
                        var list: ArrayList<ItemGuide>? = null
                        list = try {
                            gSon.fromJson<ArrayList<ItemGuide>>(contentsBody, typeToken)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        if (list.isNullOrEmpty()) return
                        itemGuideList.clear()
                        itemGuideList.addAll(list)
                        if (!isDetached) activity?.runOnUiThread { showGuide() }
                    }
                }
            }
        })
    }


    /**
     * With no pages cached it only starts the load, which calls this again on success. The guide
     * opens on the page selected last.
     */
    fun showGuide() {
        if (itemGuideList.size == 0) {
            getGuideData()
            return
        }
        val guideFragment = GuideFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList("data", itemGuideList)
        bundle.putInt("position", currentPosGuide)
        setHeightFragment(bundle)
        guideFragment.arguments = bundle
        guideFragment.onClickListener = object : GuideFragment.OnClickListenner {
            override fun onSelectPage(item: ItemGuide, position: Int) {
                currentPosGuide = position
            }
        }
        showBottomFragment(guideFragment, "GUIDE")
    }



    /**
     * Uses a given positive height, otherwise the root height plus the bottom tab bar converted
     * from dp minus the header. For example, 1800 px + 56 dp at density 3 (168 px) - 300 px = 1668
     * px. requireView throws when the view is gone.
     */
    private fun setHeightFragment(bundle: Bundle, height: Int? = null) {
        if (height != null && height > 0)
            bundle.putInt("height", height)
        else {
            val i = requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).height + AppUtils.convertDpToPixel(Constant.HEIGHT_TAB_BAR_BOTTOM_DP.toFloat(), requireContext()).toInt() - requireView().findViewById<LinearLayout>(R.id.layoutHeader).height
            bundle.putInt("height", i);
        }
    }

    /**
     * Posted through runOnUiThread, so any thread may call it.
     */
    fun showButtonShareFacebook(isShow: Boolean) {
        activity?.runOnUiThread {
            view?.findViewById<ImageView>(R.id.buttonShareFacebook)?.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * The listener, when given, is passed on to the manager's close.
     */
    fun closeSocket(closeListener: SocketMangager.CloseSocketListenner? = null) {
        mSocketMangager?.close(closeListener)
    }

    /**
     * Adds one home section built from a card JSON; anything without an activity or card_type is
     * ignored. A type of 0 becomes 4. "topUser" cards are inserted at the top, while video and
     * news cards are appended at the end.
     */
    fun initHomeLayout(jsonObj : JSONObject ) {
        var typeListView : Int? = JsonParser.getInt(jsonObj, "type")
        val cardType : String? = JsonParser.getString(jsonObj, "card_type")
        val jsonArray = JsonParser.getJsonArray(jsonObj, "data" )
        if(activity!= null &&  cardType != null) {
            if(typeListView != null && typeListView == 0){
                typeListView = 4
            }
            when (cardType) {
                "banner" -> {

                }
                "topUser" -> {
                    val nameCategory: String? = JsonParser.getString(jsonObj, "name")
                    val linearType: Type = object : TypeToken<ArrayList<ItemWiner>>() {}.type
                    // A failed parse or an empty list adds nothing. Tapping a winner opens the
                    // zoom dialog with that single photo.
                    val listWinner: ArrayList<ItemWiner>? = try {
                        Gson().fromJson(JsonParser.getString(jsonObj, "data"), linearType)
                    } catch (e: Exception) {
                        null
                    }
                    if (listWinner != null && listWinner.size != 0) {
                        val adapter = ItemWinnerAdapter(requireActivity(), listWinner, 1, 1, 5)
                        adapter.isBlackTheme = true
                        val containView = LayoutInflater.from(activity).inflate(R.layout.layout_header_recycler_view_tt, view?.findViewById(R.id.layoutHomeContent), false)
                        if (!nameCategory.isNullOrEmpty()) {
                            containView.findViewById<TextView>(R.id.textTitle).text = nameCategory
                            containView.findViewById<TextView>(R.id.textTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            containView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility = View.VISIBLE
                        }
                        val rv = containView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                        rv?.setHasFixedSize(true)
                        val linearlayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        rv?.layoutManager = linearlayoutManager
                        rv?.adapter = adapter
                        view?.findViewById<LinearLayout>(R.id.layoutHomeContent)!!.addView(containView, 0)
                        adapter.onItemClickListener = object : ItemWinnerAdapter.OnItemClickListener {
                            override fun onClick(itemObject: ItemWiner, position: Int) {
                                ImageZoomPagerDialog().apply {
                                    arguments = Bundle().apply {
                                        putParcelableArrayList("data",
                                                ArrayList<ItemPhoto>().apply {add(ItemPhoto(itemObject.fullName, itemObject.avatar, itemObject.showDate))}
                                        )
                                    }
                                }.show(childFragmentManager, "ImageZoom")
                            }
                        }
                    }
                }
                "video", "news" -> {
                    val nameCategory: String? = JsonParser.getString(jsonObj, "name")
                    // The span count is chosen before news forces type 1. So a news card with type
                    // 2 gets two vertical columns with the type-1 adapter.
                    val spanCount =   if(typeListView != 2) 1 else 2

                    val itemNewsList = JsonParser.parseItemNewsList(requireActivity(), jsonArray)
                    if (itemNewsList != null && itemNewsList.size != 0) {
                        for (itemNews in itemNewsList) {
                            if (cardType == "video") {
                                itemNews.contentType = "video"
                            } else if (cardType == "news") {
                                itemNews.contentType = "news"
                            }
                        }
                        if (cardType != null && cardType == "news") {
                            typeListView = 1
                        }
                        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.space_item)
                        var layoutManager : RecyclerView.LayoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL)
                        var itemDecoration  : RecyclerView.ItemDecoration=  SpacesItemDecoration(spacingInPixels, spanCount, true)
                        val newsAdapter: NewsAdapter
                        // 4 - horizontal, 1 and 3 - vertical, 2 - vertical grid with multiple view types
                        when (typeListView) {
                            4 -> {
                                itemDecoration  =  SpacesItemDecoration(spacingInPixels, spanCount, true)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 4, spanCount)
                            }
                            1 -> {
                                itemDecoration  = SpacesItemDecoration(spacingInPixels, spanCount, false)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 1, spanCount)
                            }
                            3 -> {
                                itemDecoration  = SpacesItemDecoration(spacingInPixels, spanCount, false)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 3, spanCount)
                            }
                            2 -> {
                                itemDecoration  = SpacesItemDecorationGridMultipleViewType(spacingInPixels, spanCount)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 2, spanCount)
                            }
                            else -> {
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 4, spanCount)
                            }
                        }
                        newsAdapter.isShowButtonInfo = false
                        newsAdapter.isBlackTheme = true
                        val containView = LayoutInflater.from(activity).inflate(R.layout.layout_header_recycler_view_tt, view?.findViewById(R.id.layoutHomeContent), false)
                        if (!nameCategory.isNullOrEmpty()) {
                            containView.findViewById<TextView>(R.id.textTitle).text = nameCategory
                            containView.findViewById<TextView>(R.id.textTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            containView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility = View.VISIBLE
                        }
                        val rv = containView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                        rv?.setHasFixedSize(true)
                        rv?.addItemDecoration(itemDecoration)
                        // The layout, adapter and click handler are set and the section added on
                        // the UI thread.
                        activity?.runOnUiThread {
                            rv?.layoutManager = layoutManager
                            rv?.adapter = newsAdapter
                            rv?.scheduleLayoutAnimation()
                            newsAdapter.onItemClickListener = NewsItemClickListener(this)
                            view?.findViewById<LinearLayout>(R.id.layoutHomeContent)!!.addView(containView)
                        }

                    }

                }
            }
        }
    }


    /**
     * Switches between news and live mode; repeating the current mode does nothing. News closes
     * the socket and shows the notice and news views. Live opens the socket and hides the news
     * view. The flag is set before initSocket because initSocket returns early in news mode.
     */
    fun showNews(isShowNews: Boolean) {
        if(this.isShowNews  != null && this.isShowNews == isShowNews) {
            return
        }
        this.isShowNews = isShowNews
        if(isShowNews) {
            closeSocket()
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.VISIBLE
            view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility  = View.VISIBLE
        } else {
            initSocket()
            view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
        }
    }
    /**
     * Removes every home section added by initHomeLayout.
     */
    fun removeNewsView() {
        view?.findViewById<LinearLayout>(R.id.layoutHomeContent)?.removeAllViews()
    }
    fun isShowNews () : Boolean? {
        return this.isShowNews
    }
    /**
     * Changes only the flag; unlike showNews, the socket is neither opened nor closed.
     */
    fun setShowNews(isShowNews: Boolean?) {
        this.isShowNews = isShowNews
    }

    /* Handler webgame */
    private fun handleWEBGAME(json: JSONObject) {
        val key: String? = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val msg: String? = JsonParserUtil.getString(json, "message")
        val data: String? = JsonParserUtil.getString(json, "data")
        when(key) {
            "WEBGAME-START" -> {
                dataWebGame = data
                Handler(Looper.getMainLooper()).postDelayed({
                    startWebgameFragment(dataWebGame)
                },100)
            }
            "WEBGAME-FINISH" -> {
                setOffMenu("Webgame")
                webGameFragment?.dismiss()
                webGameFragment = null
                dataWebGame = null
                showWebGameResultFragment(data)
                showFirework( msg, EffectFragment.TYPE_EFFECT_WIN, isUpdateGitCount = false, isShowReplace = false )
            }
            "WEBGAME-STOP" -> {
                webGameResultFragment?.dismiss()
                webGameResultFragment = null
                if(!msg.isNullOrEmpty()) {
                    showDialogAutoClose(msg)
                }
            }
        }
    }
    fun getDataWebGame() : String? {
        return dataWebGame
    }
    fun setDataWebGame(data: String?) {
        this.dataWebGame = data
    }
    /**
     * Opens the web game from its JSON and marks its menu item. The countdown is the whole seconds
     * until "StopGame"; for example, two minutes ahead gives 120. Null or empty data opens
     * nothing.
     */
    private fun startWebgameFragment(data: String?) {
        if (data.isNullOrEmpty()){
            return
        }
        val jsonObject = JsonParserUtil.getJsonObject(data)
        val timeGetTime = AppUtils.getTimeInMilliSeconds(JsonParserUtil.getString(jsonObject, "StopGame"))
        showWebGame(JsonParserUtil.getString(jsonObject, "url"), JsonParserUtil.getString(jsonObject, "Name"))
        val timeCountDown = (timeGetTime -  System.currentTimeMillis())/1000
        setOnMenu("Webgame")
        webGameFragment?.startCountDown(timeCountDown)
    }

    /* Show webgame Fragment */
    fun getWebGameFragment(): WebGameFragment? {
        return webGameFragment
    }
    fun setWebGameFragment(fragment: WebGameFragment?) {
        this.webGameFragment = fragment
    }
    /**
     * Opens the game sheet and slows the player poll to every 20 seconds while it is open.
     * Dismissing the sheet restores the one-second poll. Unlike the other sheets, it does not show
     * the dimmer.
     */
    fun showWebGame(urlGame: String? = null, game_name: String? = null) {
        webGameFragment = WebGameFragment()
        val bundle = Bundle()
        setHeightFragment(bundle)
        bundle.putString("data", urlGame)
        bundle.putString("name", game_name)
        webGameFragment?.arguments = bundle
        startTrackPlayerJoin(20000L)
        webGameFragment?.onShowDismissListener = object : OnShowDismissListener {
            override fun onDismiss() {
                startTrackPlayerJoin()
            }
        }
        showBottomFragment(webGameFragment, "WebGame")
    }

    /* Show webgame Result Fragment */
    fun getWebGameResultFragment(): WebGameResultFragment? {
        return webGameResultFragment
    }
    fun setWebGameResultFragment(fragment: WebGameResultFragment?) {
        this.webGameResultFragment = fragment
    }
    /**
     * When the game sheet is still visible, the result is added on top of it without replacing it.
     */
    fun showWebGameResultFragment(data: String? = null) {
        webGameResultFragment = WebGameResultFragment()
        val bundle = Bundle()
        setHeightFragment(bundle)
        bundle.putString("data", data)
        webGameResultFragment?.arguments = bundle
        var isShowReplace = true
        if(webGameFragment != null &&  webGameFragment!!.isVisible) {
            isShowReplace = false
        }
        showBottomFragment(webGameResultFragment, "WebGame" , isShowReplace)
    }

    /**
     * Callbacks to the host. onConnectSocket reports true on connect, and false on closing,
     * failure or a cancelled retry. onClickSignOut is called from the account sheet and from
     * onStop after a server disconnect.
     */
    interface OnClickListenner {
        fun onClickConfirm()
        fun onClickGroup()
        fun onClickToggle()
        fun onClickMessenger()
        fun onClickMyVoucher()
        fun onClickSetUp()
        fun onClickViews()
        fun onClickShareFacebook()
        fun onClickSignOut()
        fun onConnectSocket(isConnect: Boolean)
    }

}
