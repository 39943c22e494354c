package vn.galnodex.istudiocafe.zinteractive.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Timer
import kotlinx.android.synthetic.main.fragment_interactive.*
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.bidFree.BidFreeFragment
import vn.galnodex.interactive.bidFree.ItemBidProduct
import vn.galnodex.interactive.bidMulti.BidMultiFragment
import vn.galnodex.interactive.bidMulti.ItemBidMulti
import vn.galnodex.interactive.bidSamePrice.BidSamePriceFragment
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.git.ItemGitCategory
import vn.galnodex.interactive.group.GroupGameFragment
import vn.galnodex.interactive.guessPrice.BidGuessPriceFragment
import vn.galnodex.interactive.guide.ItemGuide
import vn.galnodex.interactive.iQ.IQFragment
import vn.galnodex.interactive.iQ.ItemIQ
import vn.galnodex.interactive.invite.InviteGameFragment
import vn.galnodex.interactive.listener.OnMessageListener
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.OnClearFromRecentService
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.interactive.vote.ItemVote
import vn.galnodex.interactive.vote.VoteFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMenuAdapter
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMessageAdapter
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionFragment
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionResultFragment
import vn.galnodex.istudiocafe.zinteractive.iQ.IQResultFragment
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameFragment
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameResultFragment

class InteractiveFragment : Fragment() {

    var userId: String? = null
    var groupId: String? = null
    var userToken: String? = null
    var userName: String? = null
    var avatar: String? = null
    var appID: String? = null
    var userStatus: String? = null
    private var port: String? = ""
    var PORT: String? = ""
    var isAdmin: Boolean = false
    private var isShowNews: Boolean? = null
    private var isGettingData = false
    private var isGettingDataGit = false
    private var timer: Timer? = null
    private var timeInviteEndMs: Long = 0
    private var timeGroupEndMs: Long = 0
    private var currentPosGuide = 0
    private var countGit = 0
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
    private var popupFragment: BottomSheetDialogFragment? = null
    private var effectFragment: EffectFragment? = null
    private var voteFragment: VoteFragment? = null
    private var dialog: Dialog? = null

    // Http Request
    private var myHttpRequest: MyHttpRequest? = null
    private var myHttpRequestUser: MyHttpRequest? = null
    private var myHttpRequestGift: MyHttpRequest? = null

    private lateinit var adapter: ItemMessageAdapter

    var mSocketMangager: SocketMangager? = null

    // Item Data
    private var itemBidFree: ItemBidProduct? = null
    private var itemBidGuessPrice: ItemBidProduct? = null
    private var itemBidSamePrice: ItemBidProduct? = null
    private var itemVote: ItemVote? = null
    private var listBidMulti: ArrayList<ItemBidMulti>? = null
    private var dataSend: String? = null
    private var dataWebGame: String? = null
    private var infoCurrentGame: String? = null

    var isShow: Boolean = false
    var onMessageListener: OnMessageListener? = null
    private var urlShare: String? = ""
    var onClickListenner: OnClickListenner? = null

    // Item Adapter
    private var itemMenuAdapter: ItemMenuAdapter? = null

    private val apiHistory = "api/user/interactivelog/"
    private val apiGit = "api/user/stakelog/"
    private val API_PLAYERS = "api/galnodex/Connection"
    private val API_GIFTS = "interactive/v2/services-sticker-type-gifts"
    private val API_GIFTS_ITEM = "interactive/v2/services-sticker-item-gifts/"
    private var sumPlayer = ""
    private var isShowTryConnect = false
    var isResult = true
    /**
     * Request kinds passed to getData. Each value must stay distinct.
     */
    private val TYPE_GET_HISTORY = 1
    private val TYPE_GET_PLAYERS = 2
    private val TYPE_GET_GIT = 3
    private var list: ArrayList<ItemMessage> = ArrayList()
    private val TYPE_GET_GIFT = 4
    private val TYPE_GET_GIFT_ITEM = 5
    private var listGiftCategory: ArrayList<ItemGitCategory> = ArrayList()
    private var isFirtResume = true
    private var itemGuideList : ArrayList<ItemGuide> = ArrayList()

    private var itemIQ: ItemIQ? = null
    private var isOnScreen: Boolean = false
    private var disconnectMessage: String? = null

    var savedInstanceState: Bundle? = null

    var hasSignOut: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_interactive, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored on the field before initData runs, because initData reads the field and not this
        // parameter.
        this.savedInstanceState = savedInstanceState
        // The order matters: initData reaches setData, which touches inflated views, and
        // initControl attaches listeners to them. Both need the view that exists only from here
        // on.
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
        // Any exception from starting the service is ignored, so view setup goes on without it.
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
     * These key names must match the ones initData reads back, or restored values come back null.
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

        // A saved state takes precedence over the arguments. It carries only the four user keys
        // written in onSaveInstanceState, so every other key reads as null, or false for ROLE and
        // SHOW_NEWS, when the fragment is restored.
        val b = if (savedInstanceState != null) savedInstanceState else arguments
        // With neither bundle, every field keeps its default, and neither player tracking nor
        // setData runs.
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
        showNews(b.getBoolean("SHOW_NEWS", false))

        // Demo builds always get admin, whatever ROLE holds.
        if (Constant.IS_DEMO) isAdmin = true

        startTrackPlayerJoin()
        setData()
    }

    /**
     * Public and may be called before the view exists. The imageStatus check makes that call a
     * no-op.
     */
    fun setData() {
        // Skip while the layout is not inflated
        if (imageStatus == null) {
            return
        }

        // Both badges are hidden first, so a null userStatus leaves them hidden and buttonConfirm
        // untouched.
        buttonGroup?.visibility = ImageView.GONE

        imageStatus?.visibility = ImageView.GONE
        if (userStatus != null) {
            // "1" shows the blue check, "0" the grey check, and any other value hides the badge.
            // buttonConfirm is hidden in every case.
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
        // For example, userName "An" and userId "42" give "An (ID: 42)". A null value prints as
        // "null". Selecting the view lets a marquee label scroll.
        textName?.text = "$userName (ID: $userId)"
        textName?.isSelected = true

        // History is requested before the credential check, so it runs even when the connect
        // notice is shown.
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
            // The gift counter is cleared before the host is told, whether or not a listener is
            // set.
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
            // Flips between 0 and 180 degrees. Any other angle snaps to 0.
            buttonToggle.rotation = if (buttonToggle.rotation == 0F) 180F else 0F
            onClickListenner?.onClickToggle()
        }

        layoutPlayers.setOnClickListener {
        }
    }
    /**
     * Implemented by the host. Every call site uses ?., so with no listener set the buttons do
     * nothing.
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
