/*
 * Runs a live-stream screen that sets itself up lazily. It hosts a player child fragment in
 * frameLayout and an interactive child fragment in frameLayoutInteractive, shows a login prompt
 * when no user is stored, and puts a bottom panel under the player that animates between a
 * measured height and nearly full screen. Setup starts when a caller invokes checkRefresh: once
 * onViewCreated has set isViewCreated, it sizes the player, then reads the saved or argument
 * bundle and builds the player, the login gate, the controls and the news slider. Playback errors
 * feed a retry counter shared with resume, refresh and link changes, and every retry is skipped
 * while isOnScreen is false. The remaining methods feed new stream links, socket ports and user
 * data to the two child fragments, and return file-chooser and login results to them.
 */
package vn.galnodex.istudiocafe.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.glide.slider.library.SliderLayout
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.group.ListGroupFragment
import vn.galnodex.istudiocafe.listener.OnLoginFormListener
import vn.galnodex.istudiocafe.listener.OnPlayerStateChangeListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.BackgroundExecutor
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.LoadingDialogUtils
import vn.galnodex.istudiocafe.util.MySliderView
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.ShareFacebookUtil
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.istudiocafe.zinteractive.fragment.InteractiveFragment

class InteractiveLiveStreamFragment : Fragment() {

    /**
     * Collapsed height of the interactive panel. setLayoutBottomSheetHeight sets it once, and
     * tooggleFullLayoutInteractive animates back to it when it collapses the panel.
     */
    private var bottomSheetWebviewHeight: Int = 0
    private var appID: String? = null

    var webviewUrl: String? = null
    private var urlShare: String? = null

    private val channel = ""
    var linkPlay: String? = ""
    private val type = ""

    /**
     * Lock held for the whole body of checkShowInterActive. The server callbacks inside it post
     * their work to the main looper, so that work runs after the lock is released.
     */
    private val objectSync = Any()
    private var myHttpRequest: MyHttpRequest? = null

    private var rootView: View? = null

    private var playerFragment: PlayerFragment? = null

    private var isAutoPlay: Boolean = false

    private var itemObj: ItemNews? = null
    var currentTabTag: String? = null

    private var playerHeight: Int = 0

    /**
     * Kept from onViewCreated because initData runs later, from checkRefresh, and must prefer the
     * restored bundle over the arguments.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * Set only in onViewCreated. checkRefresh keeps polling until it is true, and onResume
     * re-checks the login gate only once it is true.
     */
    private var isViewCreated: Boolean = false

    /**
     * Stops getData from starting a second request while one is in flight. It is cleared on
     * success, on failure and when there is no network, but not when the failure callback finds
     * the fragment already detached.
     */
    var isLoading: Boolean = false

    /**
     * showNews fetches news only while this is false.
     */
    var hasData: Boolean = false

    /**
     * portSocket holds the port from the bundle or from updatePort. portSocketConnect is the port
     * actually given to the interactive fragment, which may be a test port from preferences
     * instead.
     */
    var portSocket:String? = null
    var portSocketConnect:String? = null

    private var isShowTopSpace: Boolean = false

    private var allowRunBackground: Boolean = false

    /**
     * True only after an expand animation has finished. hasInited makes sure the bottom panel is
     * measured only once.
     */
    private var isFullLayoutInteractive = false
    private var hasInited = false

    private var dX: Float = 0.toFloat()
    private var dY: Float = 0.toFloat()
    private var lastAction: Int = 0

    /**
     * Height of the drag handle, recorded on its first global layout pass.
     */
    var viewDraggablePointHeight = 0

    private var playImagePlaceholder: String? = null
    /**
     * Output file for a camera or recorder capture. onActivityResult uses it when the result
     * intent carries no data, then clears it.
     */
    private var takeMediaCameraUri: Uri? = null

    /**
     * Pending web file-chooser callbacks. uploadMessage is answered on Lollipop and later for
     * REQUEST_SELECT_FILE, and mUploadMessage is answered on older versions for
     * FILECHOOSER_RESULTCODE.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private val REQUEST_SELECT_FILE = 3001
    private var mUploadMessage: ValueCallback<Uri>? = null
    private val FILECHOOSER_RESULTCODE = 3002

    private val REQUEST_PERMISSION_CAMERA_CODE = 2001
    private val REQUEST_PERMISSION_AUDIO_CODE = 2002

    private val TYPE_IMAGE = 1
    private val TYPE_VIDEO = 2
    private val TYPE_AUDIO = 3

    /**
     * Number of playback retries since the last reset. It picks the delay in
     * autoTryResumePlayError. It goes back to 0 on a ready state, pull-to-refresh, onResume, a new
     * link, a panel collapse and turning news off.
     */
    private var countRequestPlayError: Int = 0

    /**
     * Also marks that initUI and initData have run: checkRefresh sets it on its first successful
     * pass and only resumes playback afterwards.
     */
    var isTabSelected: Boolean = false
    /**
     * Set to true in onResume and false in onPause. Retry paths and updateImagePlacholder do
     * nothing while it is false.
     */
    private var isOnScreen = false

    private var interactiveFragment: InteractiveFragment? = null

    private var mFragmentManager: FragmentManager? = null

    private var isInitInteractive: Boolean = false

    private var handlerRequestPlay: Handler? = null

    private var isConnect = false

    var onShowListener: OnShowListener?=null

    /**
     * Stays 0 unless IS_SHOW_TOP_SPACE is set, in which case it is the status-bar height. It is
     * subtracted from the screen height to get the expanded panel height.
     */
    private var topSpaceHeight = 0

    /**
     * Debounce flag for the group button. It is reset 500 ms after each accepted click.
     */
    private var isClickable = true

    /**
     * Set in onDestroy so that pending checkRefresh polls stop calling themselves.
     */
    private var isFragmentDestroyed = false

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys match the ones initData reads. PORT stores portSocket and not
        // portSocketConnect, so a test port is not saved; showInteractiveFragment applies it again
        // when it next runs.
        outState.putParcelable("data", itemObj)
        outState.putString("TAB_TAG", currentTabTag)
        outState.putBoolean("IS_RUN_PLAY", isAutoPlay)
        outState.putBoolean("IS_SHOW_TOP_SPACE", isShowTopSpace)
        outState.putString("LINK_PLAY", linkPlay)
        outState.putString("PORT", portSocket)
        outState.putString("share", urlShare)
        outState.putString("appId", appID)
        outState.putString("IMAGE", playImagePlaceholder)

        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // With no container, no view is returned, so onViewCreated does not run and isViewCreated
        // stays false.
        if (container == null) {
            return null
        }
        rootView = inflater.inflate(R.layout.fragment_livestream_interactive, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isViewCreated = true
        this.savedInstanceState = savedInstanceState

        // Lets the owner know the view now exists, so it can call checkRefresh.
        onShowListener?.onViewCreated()
    }

    /**
     * Entry point for lazy setup. On the first call it waits for the view, polling every 500 ms,
     * then runs initUI and initData once. Later calls only resume playback. The isDetached and
     * destroyed checks end the polling once the fragment is detached or destroyed.
     */
    fun checkRefresh(){
        if (isDetached || isFragmentDestroyed) return

        // The first selection performs the one-time setup. Any later call falls through to
        // resumePlay.
        if (!isTabSelected){
            if (!isViewCreated) {
                Handler(Looper.getMainLooper()).postDelayed({
                    Loggers.e("checkRefresh","not init. Trying...")
                    checkRefresh()
                },500)
                return
            }
            Loggers.e("checkRefresh","inited. Starting...")
            isTabSelected = true

            initUI()
            initData()
            return
        }

        resumePlay()
    }

    private fun initUI() {
        initFrameLayoutHeight()
    }

    private fun initData() {

        // Sets up the application context if it was missing, before any code below needs it
        // through MyApplication.
        if (MyApplication.getContext() == null) {
            MyApplication.setsContext(requireActivity().applicationContext)
        }

        // A restored bundle takes priority over the arguments. If neither exists, the method
        // returns before initComponent, so neither the player nor the interactive view is created.
        var data = savedInstanceState
        if (data == null) {
            data = arguments
        }

        if (data == null) {
            return
        }

        itemObj = data.getParcelable("data")
        currentTabTag = data.getString("TAB_TAG")

        isAutoPlay = data.getBoolean("IS_RUN_PLAY")

        isShowTopSpace = data.getBoolean("IS_SHOW_TOP_SPACE",false)

        // The link, port and image are read from the bundle only when they are still empty. Values
        // pushed earlier through updatePlayer, updatePort or the public linkPlay field therefore
        // survive initialization.
        if (linkPlay.isNullOrEmpty()) {
            linkPlay = data.getString("LINK_PLAY")
        }

        if (portSocket == null || portSocket!!.isEmpty()){
            portSocket = data.getString("PORT")
        }
        Loggers.e("LINKPORT_INIT", linkPlay +"*****"+ portSocket)

        urlShare = data.getString("share")

        // When the bundle has no appId key, "sampleapp" is used.
        appID = data.getString("appId", "sampleapp")

        if (playImagePlaceholder.isNullOrEmpty()) {
            playImagePlaceholder = data.getString("IMAGE")
        }

        Loggers.e("LiveStr","isShowTopSpace = $isShowTopSpace")
        // The spacer view is set to the status-bar height so that content starts below the status
        // bar, and the same value limits the expanded panel.
        if (isShowTopSpace) {
            topSpaceHeight = getStatusBarHeight()
            val layoutParams = (view?.findViewById<View>(R.id.viewTopSpaceStatusbar)
                ?.layoutParams as RelativeLayout.LayoutParams?)!!
            layoutParams.height = topSpaceHeight
            view?.findViewById<View>(R.id.viewTopSpaceStatusbar)?.layoutParams = layoutParams
        }
        Loggers.e("LiveStr","topSpaceHeight = $topSpaceHeight")

        initComponent()

        initControl()

       initDraggablePoint()

        // The news request and the slider run only when the shared companion flag is on.
        if (isShowNews) {
            getData()
            view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.visibility = View.VISIBLE
        }
    }

    private fun initControl() {

        // Pauses playback and opens the login screen with request code 401, the same code the
        // login branch of onActivityResult checks.
        view?.findViewById<TextView>(R.id.buttonLogin)?.setOnClickListener {
            playerFragment?.pause()

            val intent = Intent(activity, UserLoginActivity::class.java)
            requireActivity().startActivityForResult(intent, 401)
        }

        // The spinner is hidden at once because the reload below does not wait for it. The handler
        // resets the retry counter, fetches news again, repeats the auto-login, clears the current
        // slides and news view, and restarts playback.
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)?.setOnRefreshListener {
            view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.isRefreshing = false

            countRequestPlayError = 0

            getData()

            autoLogin()

            view?.findViewById<SliderLayout>(R.id.sliderLayout)?.removeAllSliders()
            interactiveFragment?.removeNewsView()

            resumePlay()
        }
    }

    private fun initComponent() {

            // The player is added first, so it exists before checkShowInterActive decides whether
            // to show the login prompt.
            initPlayer()

        checkShowInterActive()

    }

    /**
     * Has three cases. With no stored user, it shows the login prompt and tears down any
     * interactive view. With a user but no interactive view, it asks the server first. If a view
     * already exists, it only hides the prompt.
     */
    fun checkShowInterActive() {
        synchronized(objectSync) {
            val layoutRequireLogin = view?.findViewById<View>(R.id.layoutRequireLogin)

            // The view may be gone when this runs from onResume or logout, and then there is
            // nothing to update.
            if (layoutRequireLogin == null) return

            val itemUser = MyApplication.getInstance().dataManager.itemUser
            if (itemUser == null) {
                view?.findViewById<RelativeLayout>(R.id.layoutRequireLogin)?.visibility = View.VISIBLE

                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                if (interactiveFragment != null) {
                    logoutInteractive()
                }
            } else if (interactiveFragment == null) {
                checkUserOnline(itemUser, object: MyHttpRequest.ResponseListener {
                    // A failed status check still creates the interactive view, so a network error
                    // does not lock a stored user out.
                    override fun onFailure(statusCode: Int) {
                        Handler(Looper.getMainLooper()).post {
                            initInteractive()
                            view?.findViewById<RelativeLayout>(R.id.layoutRequireLogin)?.visibility = View.GONE

                        }
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        Handler(Looper.getMainLooper()).post {
                            // A response of exactly "1" logs the user out. Any other body opens
                            // the interactive view and hides the prompt.
                            if ("1" == responseString) {
                                logoutInteractive()
                            } else {
                                initInteractive()
                                view?.findViewById<RelativeLayout>(R.id.layoutRequireLogin)?.visibility = View.GONE

                            }
                        }
                    }

                })
            } else {
                view?.findViewById<RelativeLayout>(R.id.layoutRequireLogin)?.visibility = View.GONE
            }
        }
    }

    private fun initDraggablePoint(){
        // A one-shot layout listener: it removes itself on the first global layout, then reads the
        // handle height once the handle has been measured.
        view?.findViewById<LinearLayout>(R.id.viewDraggablePoint)?.let{ draggable ->
            draggable.viewTreeObserver?.let { observer ->
                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        view?.findViewById<LinearLayout>(R.id.viewDraggablePoint)?.let{ draggable ->
                            draggable.viewTreeObserver?.let { observer ->
                                observer.removeOnGlobalLayoutListener(this)
                            }
                        }

                        viewDraggablePointHeight = view?.findViewById<LinearLayout>(R.id.viewDraggablePoint)!!.height

                        Loggers.e("setOnTouchListener","viewDraggablePointHeight = $viewDraggablePointHeight")
                    }
                })
            }
        }

        // Tapping the drag handle expands or collapses the panel.
        view?.findViewById<LinearLayout>(R.id.viewDraggablePoint)!!.setOnClickListener {
            tooggleFullLayoutInteractive()
        }
    }

    /**
     * Collapses the panel if it is expanded and returns true. It returns false and changes nothing
     * when the panel is already collapsed.
     */
    fun isFullLayoutInteractive() : Boolean{
        if (isFullLayoutInteractive) {
            tooggleFullLayoutInteractive()
            return true
        }

        return false
    }

    /**
     * Animates the panel from its current measured height to the other state. For example, with a
     * screen height of 2000 and a top space of 60, a collapsed panel grows to 1940, and an
     * expanded one shrinks back to bottomSheetWebviewHeight.
     */
    private fun tooggleFullLayoutInteractive(){
        // Does nothing if the panel view is not present.
        view?.findViewById<View>(R.id.layoutInteractive) ?: return
            val screenSize = ScreenSize(requireActivity())

            val viewBelowPlayerHeight = screenSize.height - topSpaceHeight
            var heightIncrease = bottomSheetWebviewHeight

            if (!isFullLayoutInteractive){
                heightIncrease = viewBelowPlayerHeight
            }

            val valueAnimator = ValueAnimator.ofInt(view?.findViewById<RelativeLayout>(R.id.layoutInteractive)?.measuredHeight!!, heightIncrease)

            valueAnimator.addUpdateListener { valueAnimator1 ->
                val animationHeight = valueAnimator1.animatedValue as Int
                val layoutParams: ViewGroup.LayoutParams = view?.findViewById<RelativeLayout>(R.id.layoutInteractive)!!.layoutParams
                layoutParams.height = animationHeight
                view?.findViewById<RelativeLayout>(R.id.layoutInteractive)?.layoutParams = layoutParams
            }

            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The flag changes only when the animation ends, by comparing the target with
                    // the full height. A second toggle during the 250 ms animation still sees the
                    // old state.
                    isFullLayoutInteractive = heightIncrease == viewBelowPlayerHeight
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    if (playerFragment != null) {
                        // The flag still holds the old state here. Expanding from collapsed
                        // releases the player and points the arrow at 0 degrees; collapsing resets
                        // the retry counter, restarts playback and turns the arrow to 180 degrees.
                        if (!isFullLayoutInteractive) {
                            playerFragment?.releasePlayer()
                            view?.findViewById<ImageView>(R.id.imgArow)!!.rotation = 0f
                        } else {
                            countRequestPlayError = 0
                            playerFragment?.playLink()
                            view?.findViewById<ImageView>(R.id.imgArow)!!.rotation = 180f
                        }
                    }
                }
            })

            valueAnimator.duration = 250

            valueAnimator.start()
    }

    /**
     * An existing interactive view is only refreshed, and only when userId, userName or PORT is
     * missing. Otherwise one is created only for a stored user with a non-empty access token.
     */
    private fun initInteractive() {
        if (interactiveFragment != null) {
            if (interactiveFragment?.userId == null || interactiveFragment?.userName == null
                    || interactiveFragment?.PORT == null) {
                updateInteractive(MyApplication.getInstance().dataManager.itemUser)
            }
        } else {
            val itemUser = MyApplication.getInstance().dataManager.itemUser
            if (itemUser != null) {
                if (!MyApplication.getInstance().isEmpty(itemUser.accessToken)) {
                    showInteractiveFragment(itemUser)
                }
            }
        }
    }

    /**
     * Builds the interactive child fragment from the user's id, name, token, avatar, status and
     * group. ROLE is true only when the role is exactly "admin", and SHOW_NEWS copies the shared
     * news flag.
     */
    internal fun showInteractiveFragment(itemUser: ItemUser) {

        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

            mFragmentManager = childFragmentManager
            val transaction = mFragmentManager?.beginTransaction()

            interactiveFragment = InteractiveFragment()
            val bundle = Bundle()
            bundle.putString("USER_ID", itemUser.id.toString())
            bundle.putString("USER_NAME", itemUser.fullname)
            bundle.putString("USER_TOKEN", itemUser.accessToken)
            bundle.putString("USER_AVATAR", itemUser.avatar)
            bundle.putString("USER_STATUS", itemUser.userStatus)
            bundle.putString("GROUP_ID", itemUser.groupId)
            bundle.putString("GROUP_NAME", itemUser.groupName)

            // In test mode a non-empty port saved in preferences replaces portSocket. The chosen
            // value is kept in portSocketConnect, so updateInteractive later reuses the same port.
            portSocketConnect = if (SharedPreferencesManager.isTest(context) && !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getPortGame(context))) {
                SharedPreferencesManager.getPortGame(context)
            } else {
                portSocket
            }

            bundle.putString("PORT", portSocketConnect)
            bundle.putString("share", urlShare)
            bundle.putString("appId", appID)

            bundle.putBoolean("ROLE", "admin" == itemUser.role)

            bundle.putBoolean("SHOW_NEWS", isShowNews)

            interactiveFragment?.arguments = bundle

            interactiveFragment?.onClickListenner = object : InteractiveFragment.OnClickListenner {
                override fun onConnectSocket(isConnect: Boolean) {

                }

                override fun onClickSignOut() {
                    logoutInteractive()
                }

                override fun onClickMyVoucher() {
                    // The socket is closed before the voucher screen opens.
                    closeSocket()

                    GeneralUtils.openMyVoucher(activity)

                }

                override fun onClickToggle() {
                    tooggleFullLayoutInteractive()
                }

                override fun onClickSetUp() {

                    val setupDialogFragment = SetUpDialogFragment()
                    setupDialogFragment.onResultListener = SetUpResultListener(this@InteractiveLiveStreamFragment)

                    setupDialogFragment.show(childFragmentManager, "SET UP")
                }

                override fun onClickViews() {
                }

                override fun onClickShareFacebook() {
                    val config = ServiceUtilTT.itemInteractiveConfig
                    // Returns without sharing when the configured share URL is null or only
                    // whitespace.
                    if (config?.urlShare == null || config.urlShare?.trim { it <= ' ' }?.isEmpty() == true) return
                    val shareFacebookUtil = ShareFacebookUtil(activity)
                    shareFacebookUtil.shareFacebook(config.urlShare)
                }

                override fun onClickConfirm() {
                    GeneralUtils.showDialogConfirm(requireActivity(), itemUser, null)
                }

                override fun onClickMessenger() {
                    GeneralUtils.openMessenger(requireActivity())
                }

                override fun onClickGroup() {
                    // Clicks within 500 ms of an accepted one are ignored. The transaction is
                    // built now, but the dialog is shown 200 ms later, and its group listener is
                    // set before that delayed show runs.
                    if (!isClickable) return
                    isClickable = false

                    Handler(Looper.getMainLooper()).postDelayed({ isClickable = true }, 500)

                    val dialog = ListGroupFragment()
                    val transactionChild = childFragmentManager.beginTransaction()
                    transactionChild.setCustomAnimations(
                        R.anim.fragment_right_to_left,
                        R.anim.fragment_right_to_left_exit, R.anim.fragment_left_to_right,
                        R.anim.fragment_left_to_right
                    )

                    Handler(Looper.getMainLooper()).postDelayed({
                        dialog.show(transactionChild, "LIST_GROUP")
                    }, 200)

                    dialog.onGroupListener = 
                        GroupRequireSocketListener(this@InteractiveLiveStreamFragment)
                    
                }
            }
            // Commits with state loss allowed, so adding the view after the state is saved does
            // not throw. A missing frame or any other exception is only printed.
            try {
                val id = view?.findViewById<FrameLayout>(R.id.frameLayoutInteractive)?.id
                transaction?.add(id!!, interactiveFragment!!)
                transaction?.commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    fun reconnectSocket() {
        interactiveFragment?.reconnect()
    }


    /**
     * With a null user no request is sent, so the listener is never called. Otherwise the user id
     * is appended to the user endpoint path.
     */
    private fun checkUserOnline(items: ItemUser?, onRequesListener: MyHttpRequest.ResponseListener) {
        if (items == null) return

        val request =   MyHttpRequest(context)

        request.request(false, ConstantTT.validApiGameTT(context, "api/user/") + items.id, null, onRequesListener)
    }

    fun logoutInteractive() {
        try {
            // The user is cleared from memory and preferences first, so the checkShowInterActive
            // call below finds no user and shows the login prompt.
            MyApplication.getInstance().dataManager.itemUser = null


            SharedPreferencesManager.saveUser(activity, null, null)

            val activity = activity
            activity?.runOnUiThread {
                try {
                    interactiveFragment?.closeSocket()
                    // Removal goes through mFragmentManager, which is set only in
                    // showInteractiveFragment. If it is null, the reference is dropped without a
                    // removal transaction.
                    interactiveFragment?.let { mFragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss() }

                    interactiveFragment = null

                        // Inside MainActivity the activity refreshes the account UI; anywhere else
                        // this fragment re-checks its own gate.
                        if (getActivity() is MainActivity) {
                            val mainActivity = getActivity() as MainActivity?
                            mainActivity?.updateUIChangeAcount()
                        } else {
                            checkShowInterActive()
                        }

                    // Firebase sign-out always runs here. The Facebook permission revoke runs
                    // synchronously only when a token exists, and LoginManager logs out in its
                    // callback.
                    FirebaseAuth.getInstance().signOut()
                    if (AccessToken.getCurrentAccessToken() != null) {
                        GraphRequest(
                            AccessToken.getCurrentAccessToken(), "/me/permissions/",
                            null, HttpMethod.DELETE, GraphRequest.Callback {
                            LoginManager.getInstance().logOut()
                        }).executeAndWait()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs only once. The collapsed height is the on-screen vertical distance from viewBelowPlayer
     * down to viewBottom. For example, tops at y = 700 and y = 1900 give a panel height of 1200.
     */
    private fun setLayoutBottomSheetHeight(screenSize: ScreenSize, height: Int) {
        if (hasInited) return
        hasInited = true

        val statusBarHeight = getStatusBarHeight()

        val location1 = IntArray(2)
        view?.findViewById<View>(R.id.viewBelowPlayer)!!.getLocationOnScreen(location1)
        val loc = location1[1]

        val location2 = IntArray(2)
        view?.findViewById<View>(R.id.viewBottom)!!.getLocationOnScreen(location2)
        val loc1 = location2[1]

        Loggers.e("setLayoutBottomSheetHeight_check","$loc _ $loc1")

        val frameLayoutDistance = loc1 - loc
        Loggers.e(
            "initPlayer", " frameLayout distance = $frameLayoutDistance"
                    + " _ heightPlayer = " + height + " _ statusBarHeight = " + statusBarHeight
        )

        bottomSheetWebviewHeight = frameLayoutDistance

        val layoutParams = view?.findViewById<RelativeLayout>(R.id.layoutInteractive)?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = frameLayoutDistance
        view?.findViewById<RelativeLayout>(R.id.layoutInteractive)?.layoutParams = layoutParams

        Loggers.e("webviewUrl","playerHeight = $playerHeight __ bottomSheetWebviewHeight = $bottomSheetWebviewHeight")

    }

    fun setAllowRunBackground(allowRunBackground: Boolean) {
        this.allowRunBackground = allowRunBackground
    }

    private fun initFrameLayoutHeight() {
        // Returns early when the fragment has no activity, because ScreenSize needs one.
        if (activity == null) {
            return
        }

        val screenSize = ScreenSize(requireActivity())

        // Player height (16:9)
        val height = screenSize.width * 9 / 16

        Loggers.e("LiveStreamFragment_initPlayer", " height = $height _linkPlay = $linkPlay")

        val layoutParams: RelativeLayout.LayoutParams = view?.findViewById<FrameLayout>(R.id.frameLayout)?.layoutParams
                as RelativeLayout.LayoutParams
        // With integer division a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607, not 607.5.
        layoutParams.height = height
        view?.findViewById<FrameLayout>(R.id.frameLayout)?.layoutParams = layoutParams
        view?.findViewById<FrameLayout>(R.id.frameLayout)?.visibility = View.VISIBLE

        playerHeight = height

        // Delayed 200 ms so a layout pass can apply the new player height before the positions of
        // the views below it are measured.
        Handler(Looper.getMainLooper()).postDelayed({ setLayoutBottomSheetHeight(screenSize, height) },200)
    }

    private fun initPlayer() {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()

        playerFragment = PlayerFragment()

        val bundle = Bundle()
        bundle.putString("TAB_TAG", currentTabTag)
        // In test mode a non-empty stream URL from preferences replaces linkPlay as the player's
        // data.
        bundle.putString("data",
                if (SharedPreferencesManager.isTest(context)
                        && !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getUrlStream(context)))
                    SharedPreferencesManager.getUrlStream(context)
                else
                    linkPlay
        )
        bundle.putString("type", type)
        bundle.putBoolean("isTabSelected",isTabSelected)
        bundle.putBoolean("isLiveStream", true)
        bundle.putInt("FRAME_PLAYER_HEIGHT", playerHeight)
        bundle.putBoolean("IS_RUN_PLAY", isAutoPlay)
        // The placeholder art flag and image are added only when the image string is non-blank.
        if (playImagePlaceholder != null && playImagePlaceholder!!.trim { it <= ' ' } != "") {
            bundle.putBoolean("IS_SHOW_IMG_ART", true)
            bundle.putString("IMAGE", playImagePlaceholder)
        }

        playerFragment?.arguments = bundle

        playerFragment?.setOnPlayerStateChangeListener(object: OnPlayerStateChangeListener{
            override fun onStateEnd() {

            }

            override fun onStateReady() {
                // A ready state starts the retry schedule over from the first step.
                countRequestPlayError = 0
            }

            override fun onPlayerError() {
                // Errors are handled on the UI thread through the activity, and they are dropped
                // when the fragment has no activity.
                if (getActivity() != null) {
                    val activity = getActivity()
                    activity?.runOnUiThread { autoTryResumePlayError() }
                }

            }

        })

        // Uses commit and not commitAllowingStateLoss, so this throws if it runs after the state
        // has been saved.
        transaction.add(view?.findViewById<FrameLayout>(R.id.frameLayout)?.id!!, playerFragment!!)
        transaction.commit()

        // allowRunBackground is given to the player 200 ms after the commit, not in its arguments.
        Handler(Looper.getMainLooper()).postDelayed({
            playerFragment?.setAllowRunBackground(allowRunBackground)
        },200)


    }

    /**
     * Delayed retry. It checks isOnScreen again when it runs, so a retry scheduled before onPause
     * does not restart playback.
     */
    private val runnableRequestPlay = Runnable {
        if (!isOnScreen) return@Runnable
        resumePlay()
        countRequestPlayError++

        Loggers.e("RESUMEPLAY",countRequestPlayError.toString() + isConnect)
    }

    /**
     * Backoff by retry count: counts 0 to 19 retry at once, 20 to 39 retry after 5 seconds, and 40
     * to 59 after 30 seconds. For example, the error that follows the 20th immediate retry finds a
     * count of 20 and waits 5 seconds.
     */
    private fun autoTryResumePlayError(){
        if (!isOnScreen) return

        Loggers.e("RESUMEPLAY",countRequestPlayError.toString() + isConnect)

        if (countRequestPlayError < 20) {
            resumePlay()

            countRequestPlayError++

            Loggers.e("RESUMEPLAY",countRequestPlayError.toString() + isConnect)
        } else if (countRequestPlayError < 40) {
            if (handlerRequestPlay == null) {
                handlerRequestPlay = Handler(Looper.getMainLooper())
            }
            handlerRequestPlay?.postDelayed(runnableRequestPlay, (1000 * 5).toLong())
        } else if (countRequestPlayError < 60) {
            if (handlerRequestPlay == null) {
                handlerRequestPlay = Handler(Looper.getMainLooper())
            }
            handlerRequestPlay?.postDelayed(runnableRequestPlay, (1000 * 30).toLong())
        } else if (countRequestPlayError < 80) {
            if (handlerRequestPlay == null) {
                handlerRequestPlay = Handler(Looper.getMainLooper())
            }
            handlerRequestPlay?.postDelayed({
            }, (1000 * 30).toLong())
        } else {
            // From a count of 80 on, every error schedules another retry after 30 seconds, and the
            // counter keeps rising.
            if (handlerRequestPlay == null) {
                handlerRequestPlay = Handler(Looper.getMainLooper())
            }
            handlerRequestPlay?.postDelayed(runnableRequestPlay, (1000 * 30).toLong())
        }
    }

    /**
     * Does nothing without a player or when the player's link is empty. The tab state is passed to
     * the player before playLink.
     */
    fun resumePlay() {
        if (playerFragment == null) {
            return
        } else if (!MyApplication.getInstance().isEmpty(playerFragment?.linkPlay)) {
            playerFragment?.setTabSelected(isTabSelected)
            playerFragment?.playLink()
        }
    }

    fun pauseFragment() {
        playerFragment?.pause()
    }

    fun stopTryAutoConnect() {
        playerFragment?.releasePlayer()
    }

    override fun onDestroy() {
        // The flag ends checkRefresh polling. Cancelling the shared request stops pending news and
        // state callbacks.
        isFragmentDestroyed = true
        myHttpRequest?.cancel()

        pauseFragment()

        super.onDestroy()
    }

    /**
     * The accept type is matched by substring in a fixed order, so "image" wins over "camera" and
     * "audio". Without permission it asks for it and returns null, and the caller has to try again
     * after the grant.
     */
    private fun checkIntentView(acceptType: String): Intent? {
        val typeIntent: Int

        if (acceptType.contains("image")) {
            typeIntent = TYPE_IMAGE
        } else if (acceptType.contains("camera")) {
            typeIntent = TYPE_VIDEO
        } else if (acceptType.contains("audio")) {
            typeIntent = TYPE_AUDIO
        } else {
            typeIntent = 0
        }

        if (!checkPermission(typeIntent)) {
            return null
        }

        val chooserIntent: Intent

        if (acceptType.contains("image")) {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"


            // A capture that writes to takeMediaCameraUri is offered next to a picker. The generic
            // GET_CONTENT intent is the main chooser target, and the two specific intents appear
            // as extra choices.
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Create the File where the photo should go
            takeMediaCameraUri = createMediaCameraUri(TYPE_IMAGE)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)


            val pickPictureIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )

            val chooserIntents = arrayOf(takePictureIntent, pickPictureIntent)


            chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents)
        } else if (acceptType.contains("camera")) {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "video/*"


            val takePictureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

            // Create the File where the video should go
            takeMediaCameraUri = createMediaCameraUri(TYPE_VIDEO)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)


            val pickRecordIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )

            val chooserIntents = arrayOf(takePictureIntent, pickRecordIntent)

            chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents)
        } else if (acceptType.contains("audio")) {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "audio/*"


            val captureSoundIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)

            // Create the File where the recording should go
            takeMediaCameraUri = createMediaCameraUri(TYPE_AUDIO)
            captureSoundIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeMediaCameraUri)


            val pickAudioIntent = Intent()
            pickAudioIntent.type = "audio/*"
            pickAudioIntent.action = Intent.ACTION_GET_CONTENT

            val chooserIntents = arrayOf(captureSoundIntent, pickAudioIntent)


            chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents)
        } else {
            // An accept type with no matching keyword gets a plain content request with no capture
            // option.
            chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task))
        }

        return chooserIntent
    }

    /**
     * Puts the file in a folder under the external storage root, named after app_name with its
     * spaces removed. The name is a prefix plus the current time in milliseconds plus an
     * extension, such as Img_ followed by the millis and .jpg.
     */
    private fun createMediaCameraUri(i: Int): Uri {
        var fileName: String? = null

        val appFolderCreate = getString(R.string.app_name)
        val appFolder = appFolderCreate.replace(" ", "")
        val storage = Environment.getExternalStorageDirectory()
        val dir = File(storage.absolutePath + "/" + appFolder + "/")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        when (i) {
            TYPE_IMAGE -> {
                val timeStamp = Calendar.getInstance(Locale.ENGLISH).timeInMillis
                val prefix = "Img_"
                fileName = prefix + timeStamp + ".jpg"
            }
            TYPE_AUDIO -> {
                val timeStamp = Calendar.getInstance(Locale.ENGLISH).timeInMillis
                val prefix = "Audio_"
                fileName = prefix + timeStamp + ".m4a"
            }
            TYPE_VIDEO -> {
                val timeStamp = Calendar.getInstance(Locale.ENGLISH).timeInMillis
                val prefix = "Video_"
                fileName = prefix + timeStamp + ".mp4"
            }
            else -> {
                val timeStamp = Calendar.getInstance(Locale.ENGLISH).timeInMillis
                val prefix = "Noname_"
                fileName = prefix + timeStamp
            }
        }

        val path = dir.absolutePath + "/" + fileName

        return Uri.fromFile(File(path))
    }

    /**
     * @param intent_type 1 image, 2 video, 3 audio
     */
    private fun checkPermission(intent_type: Int): Boolean {
        // Image and video capture need both storage and camera permission. Audio needs only
        // record-audio permission, and type 0 needs none and passes straight through.
        if (intent_type == TYPE_IMAGE || intent_type == TYPE_VIDEO) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(permissionCameraList, REQUEST_PERMISSION_CAMERA_CODE)
                return false
            }
        } else if (intent_type == TYPE_AUDIO) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_PERMISSION_AUDIO_CODE)
                return false
            }
        }
        return true
    }

    private val permissionCameraList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only shows a toast when something is denied. The chooser is not reopened after a grant.
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE || requestCode == REQUEST_PERMISSION_AUDIO_CODE) {
            if (!checkGrantPermission(grantResults, permissions)) {
                Toast.makeText(context, R.string.msg_require_accept_permission, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns false at the first result that is not granted. An empty result array returns true.
     */
    private fun checkGrantPermission(grantResults: IntArray, permissions: Array<String>): Boolean {
        var index: Int
        index = 0
        val lastIndex = grantResults.size - 1
        if (lastIndex >= 0) {
            while (true) {
                val nextIndex = index + 1
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
                    return false
                if (nextIndex <= lastIndex)
                    index = nextIndex
                else
                    break
            }
        }

        return true
    }

    /**
     * Works exactly like isFullLayoutInteractive(): it collapses an expanded panel and reports
     * whether it did so.
     */
    fun hideViewDraggable() : Boolean{
        if (isFullLayoutInteractive) {
            tooggleFullLayoutInteractive()
            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        var input = intent

        // The login result returns here whatever it holds. On success it marks the left menu for
        // refresh and hides the prompt, then either the main activity refreshes the account or
        // this fragment re-checks its gate.
        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK) {
                if (view?.findViewById<View>(R.id.layoutRequireLogin) == null) {
                    return
                }

                MyApplication.getInstance().dataManager.isNeedRefreshLeftMenu = true

                if (view?.findViewById<View>(R.id.layoutRequireLogin) != null) {
                    view?.findViewById<RelativeLayout>(R.id.layoutRequireLogin)?.visibility = View.GONE

                    if (getActivity() is MainActivity) {
                        val mainActivity = getActivity() as MainActivity?
                        mainActivity?.updateUIChangeAcount()
                    } else {
                        checkShowInterActive()
                    }

                }
            }
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, only REQUEST_SELECT_FILE is handled, and only when a callback
            // is waiting. A capture result with no data gets the prepared file URI.
            if (requestCode != REQUEST_SELECT_FILE) {
                return
            }
            if (uploadMessage == null)
                return
            if (input == null)
                input = Intent()
            if (takeMediaCameraUri != null && input.data == null) {
                input.data = takeMediaCameraUri
            }
            uploadMessage?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, input))
            // Both values are cleared after delivery, so a later result cannot answer a chooser
            // that has already been answered or reuse an old capture file.
            uploadMessage = null
            takeMediaCameraUri = null

        } else {
            // On older versions, any other request code shows an error toast. A cancelled or
            // failed pick delivers null to the waiting callback.
            if (requestCode != FILECHOOSER_RESULTCODE) {
                Toast.makeText(context, R.string.msg_error_choose_file, Toast.LENGTH_SHORT).show()
                return
            }
            if (mUploadMessage == null)
                return
            var result: Uri? = null
            if (input != null && resultCode == Activity.RESULT_OK) {
                result = input.data
            }

            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        }
    }




    private fun getStatusBarHeight(): Int {

        // Reads the platform status_bar_height dimension, and returns 0 when that resource does
        // not exist.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId != 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0

    }

    private fun autoLogin() {
        ServiceUtilTT.autoLogin(requireContext(), object : OnLoginFormListener{
            // Runs whether hasLogin is true or false: it marks the FCM token for update, pushes
            // it, then refreshes the interactive view on the UI thread.
            override fun onLogin(hasLogin: Boolean) {
                if (isDetached) return

                val activity = activity ?: return

                ServiceManager.setNeedUpdateFcmTokenForUser(activity,true)
                ServiceManager.updateFcmTokenUser(activity)

                activity.runOnUiThread {
                    updateInteractive(MyApplication.getInstance().dataManager.itemUser)
                }
            }

        })
    }

    override fun onPause() {
        super.onPause()

        isOnScreen = false

        onShowListener?.onPause()

        // The player is released rather than paused while off screen, and the screen is no longer
        // kept on.
        playerFragment?.releasePlayer()

        try {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        LoadingDialogUtils.hideLoadingDialog()

        isOnScreen = true

        onShowListener?.onResume()

        // Returning to the screen resets the retry count and starts the stream again. The login
        // gate is re-checked only after the view exists.
        if (playerFragment != null) {
            countRequestPlayError = 0
            playerFragment?.playLink()
        }

        if (isViewCreated) {
            checkShowInterActive()
        }

        try {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updatePlayer(url: String?) {
        // linkPlay is stored even when it is blank, so a later initData keeps it instead of
        // reading the bundle.
        linkPlay = url
        Loggers.e("LINKPORT_UDATELINK", linkPlay +"*****"+ portSocket)

        // The test stream URL from preferences still wins over the new url. A null result ends the
        // method through the elvis return.
        val newLink: String = if (SharedPreferencesManager.isTest(context) && !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getUrlStream(context))) {
            SharedPreferencesManager.getUrlStream(context)
        } else {
            url
        } ?: return

        if (newLink.trim { it <= ' ' } == "") return

        // Playback restarts only when the effective link differs from the player's current one.
        // Sending the same URL twice changes nothing.
        if ((playerFragment ?: return).linkPlay != newLink) {
            countRequestPlayError = 0

            playerFragment?.setLinkPlay(newLink)
            playerFragment?.playLink()
        }
    }

    fun updatePort(port: String?) {

        // portSocket is always updated, but portSocketConnect only changes while an interactive
        // view exists.
        portSocket = port
        Loggers.e("LINKPORT_UDATEPORT", linkPlay +"*****"+ portSocket)

        val newPort = if (SharedPreferencesManager.isTest(context) && !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getPortGame(context))) {
            SharedPreferencesManager.getPortGame(context)
        } else {
            port
        }

        if (newPort == null || newPort.trim { it <= ' ' } == "") return

        if (interactiveFragment == null) return

        portSocketConnect = newPort
        // The socket is rebuilt only when the trimmed port differs from the one the interactive
        // fragment already uses.
        if (newPort.trim { it <= ' ' } != interactiveFragment?.PORT) {
            interactiveFragment?.PORT = newPort.trim { it <= ' ' }
            interactiveFragment?.initSocket()
        }
    }

    fun updateImagePlacholder(urlImagePlaceholder: String?) {
        // Ignored while off screen, while detached, without a player, or when the URL matches the
        // one already loaded.
        if (!isOnScreen || isDetached) return

        if (playerFragment == null || urlImagePlaceholder == null) return

        if (urlImagePlaceholder != playerFragment?.imageThumbnailAudioUrl) {
            playerFragment?.setAndLoadImagePlacholder(urlImagePlaceholder)
        }
    }

    fun updateInteractive( item: ItemUser?) {
        // Copies the user onto the existing interactive fragment, reapplies portSocketConnect,
        // then calls setData before initSocket. Nothing happens when either the fragment or the
        // user is null.
        if (interactiveFragment != null && item != null) {
            interactiveFragment?.userId = item.id.toString()
            interactiveFragment?.userName = item.fullname
            interactiveFragment?.isAdmin = "admin" == item.role
            interactiveFragment?.userToken = item.accessToken
            interactiveFragment?.userStatus = item.userStatus
            interactiveFragment?.avatar = item.avatar

            interactiveFragment?.PORT = portSocketConnect
            interactiveFragment?.avatar = item.avatar
            interactiveFragment?.setData()
            interactiveFragment?.initSocket()
        }
    }

    fun updateShareFacebook(urlShare : String?) {
        if (interactiveFragment == null) return

        // Only toggles the share button. A null or blank URL hides it, and this method does not
        // store the URL.
        if (urlShare == null || urlShare.trim { it <= ' ' } == "") {
            interactiveFragment?.showButtonShareFacebook(false)
            return
        }

        interactiveFragment?.showButtonShareFacebook(true)
    }

    /**
     * The listener is optional and defaults to null; refreshSocket below closes without one.
     */
    fun closeSocket(closeListener: SocketMangager.CloseSocketListenner? = null) {
        interactiveFragment?.closeSocket(closeListener)
    }

    fun refreshSocket() {
        interactiveFragment?.closeSocket()
    }

    fun initSocket() {
        interactiveFragment?.initSocket()
    }

    /**
     * Adds the fragment over the interactive frame and onto the back stack, so Back pops it. A
     * null fragment throws at the non-null assertion.
     */
    fun showFragment(fragment: Fragment?){
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fragment_right_to_left,
            R.anim.fragment_right_to_left_exit, R.anim.fragment_left_to_right,
            R.anim.fragment_left_to_right)
        transaction.addToBackStack("")
        transaction.add(R.id.frameLayoutInteractive, fragment!!)
        transaction.commit()

    }

    private fun requestUpdateState(isOnline: Boolean, userId: String?) {
        // Sends nothing while offline. It reuses the same MyHttpRequest as getData, so onDestroy's
        // cancel covers it too.
        if (!MyApplication.getInstance().isNetworkConnect) return

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }

        val params = RequestParams()

        params.put("state", if (isOnline) "online" else "offline")
        params.put("userid", userId)

        // The online or offline state and the user id go as request parameters to the group
        // user-state endpoint.
        val url: String = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/user/state?")

        myHttpRequest?.request(false, url, params, UpdateStateResponseListener(url))
    }

    fun setOnScreenInteractive(isShow: Boolean){
        interactiveFragment?.isOnScreen = isShow
    }

    fun getData() {
        // Returns at once while loading, when detached, or when news is turned off.
        if (isLoading || isDetached) return

        if (!isShowNews) {
            return
        }

        isLoading = true

        if (!MyApplication.getInstance().isNetworkConnect) {
            isLoading = false
            val errorNetWork = getString(R.string.msg_network_error)

            showErrorNetwork(errorNetWork)
            return
        }

        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            // Any earlier request on the shared instance is cancelled before the new one starts.
            myHttpRequest?.cancel()
        }

        myHttpRequest?.request(false, ServiceUtilTT.validAPITT(context, "v2/apphome"), null, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) return

                isLoading = false
                val activity = activity
                activity?.runOnUiThread {
                    val errorNetWork = getString(R.string.msg_network_error)
                    showErrorNetwork(errorNetWork)
                }


            }

            // The spinner is hidden on the UI thread, while parsing continues in handleData
            // through the background executor.
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) return
                val activity = activity
                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }

                isLoading = false

                handleData(responseString)
            }
        })
    }

    /**
     * Only hides the progress bar. The message passed in is not shown.
     */
    internal fun showErrorNetwork(f: String) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    val KEY_HANDLE_SLIDER = "KEY_HANDLE_SLIDER"
    val KEY_HANDLE_HOME_LAYOUT = "KEY_HANDLE_HOME_LAYOUT"

    fun handleData(responseStr: String?) {
        val handleDataTask = HandleDataTask(responseStr, this,
                KEY_HANDLE_HOME_LAYOUT, KEY_HANDLE_HOME_LAYOUT)
        // Parsing runs off the main thread in HandleDataTask, with this fragment passed to it.
        BackgroundExecutor.execute(handleDataTask)
    }

    fun initSlide(itemList: ArrayList<ItemNews>?) {
        // A null or empty list hides the slider and adds no slides.
        if (itemList == null || itemList.size == 0) {
            view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.visibility = View.GONE
            return
        }

        // The slider takes the player frame's layout params, so it covers the same 16:9 area.
        view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.layoutParams = view?.findViewById<FrameLayout>(R.id.frameLayout)!!.layoutParams

        for (item in itemList) {
            val textSliderView = MySliderView(requireActivity())
            textSliderView
                    .image(item.image)
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener { handleSlideClicked(item) }

            view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.addSlider(textSliderView)
        }

        // Slides use the accordion transition and a centered bottom indicator, change every 5000
        // ms and keep cycling when touched.
        view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.setPresetTransformer(SliderLayout.Transformer.Accordion)
        view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
        view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.pagerIndicator.setDefaultIndicatorColor(ContextCompat.getColor(requireActivity(), R.color.indicator_selected), ContextCompat.getColor(requireActivity(), R.color.indicator_unselected))
        view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.setDuration(5000)
        view?.findViewById<SliderLayout>(R.id.sliderLayout)!!.stopCyclingWhenTouch(false)

    }

    fun handleSlideClicked(itemObj: ItemNews) {

        // Items with a null or empty content type ignore the tap.
        if (itemObj.contentType == null || itemObj.contentType!!.isEmpty()) return

        // A content type of "live", after trimming, switches MainActivity to tab 2. Any other type
        // opens the news detail after a 200 ms delay.
        if ("live" == itemObj.contentType!!.trim()) {
            val mainActivity = if (activity is MainActivity) activity as MainActivity? else null
            mainActivity?.moveToTab(2)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ GeneralUtils.goDetailNewsActivity(activity, itemObj) }, 200)
        }

    }

    fun initHomeLayout(jsonObj: JSONObject) {

        val type = JsonParser.getInt(jsonObj, "type")
        val cardTypeStr = JsonParser.getString(jsonObj, "card_type")

        val itemArr =  JsonParser.getJsonArray(jsonObj, "data")

        // Returns when there is no activity, no card_type, or the parsed list is null or empty.
        if (activity == null || cardTypeStr == null) return

        if (type == 0) 4

        val itemNewsList = JsonParser.parseItemNewsList(requireActivity() as Activity, itemArr)

        if (itemNewsList == null || itemNewsList.size == 0) return

        // Only "banner" cards go to the slider. Every other card type hands the whole JSON object
        // to the interactive fragment.
        if ("banner" == cardTypeStr) {
            initSlide(itemNewsList)
        } else{
            interactiveFragment?.initHomeLayout(jsonObj)
        }
    }

    companion object {

        /**
         * Companion state, so the flag is shared by every instance and outlives any single
         * fragment within the process.
         */
        private var isShowNews = false
        fun isShowNews(): Boolean {
            return InteractiveLiveStreamFragment.isShowNews
        }

        fun setShowNews(showNews: Boolean) {
            InteractiveLiveStreamFragment.isShowNews = showNews
        }
    }

    fun showNews(isShowNews: Boolean){
        // Does nothing when the flag already has the requested value. Turning news on fetches it
        // if no data is held, releases the player and shows the slider; turning it off restarts
        // playback and hides the slider.
        if (InteractiveLiveStreamFragment.isShowNews() == isShowNews) return

        InteractiveLiveStreamFragment.setShowNews(isShowNews)

        if (isShowNews){
            if (!hasData) {
                getData()
            }
            playerFragment?.releasePlayer()
            view?.findViewById<SliderLayout>(R.id.sliderLayout)?.visibility = View.VISIBLE

            interactiveFragment?.showNews(true)
        } else {
            if (playerFragment != null) {
                countRequestPlayError = 0
                playerFragment?.playLink()
            }

            view?.findViewById<SliderLayout>(R.id.sliderLayout)?.visibility = View.GONE

            interactiveFragment?.showNews(false)
        }
    }

    fun resumeWebview() {}
}
