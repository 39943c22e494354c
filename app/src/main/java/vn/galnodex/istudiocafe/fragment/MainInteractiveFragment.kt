/*
 * Hosts one screen that shows a single child fragment at a time: an interactive live stream by
 * default, or a page picked from a menu built from the server config. Setup is lazy: checkRefresh
 * waits for the view and then runs init once, which reads APP_ID, starts polling the config,
 * auto-logs in and creates the live-stream child. The live-stream child is built by
 * initInteractiveLiveStreamFragment only when the tab is selected, a first config has arrived, the
 * activity is alive and enableInitInteractive allows it. Menu clicks, back presses and lifecycle
 * callbacks then swap children through showFragment, which keeps currentFragment in step with the
 * container.
 */
package vn.galnodex.istudiocafe.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mlsdev.animatedrv.AnimatedRecyclerView
import java.util.Timer
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.ItemMenuInteractiveAdapter
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.customView.TypeWriterTextView
import vn.galnodex.istudiocafe.group.ListGroupFragment
import vn.galnodex.istudiocafe.listener.OnCreateViewListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.listener.OnGetConfigInteractiveListener
import vn.galnodex.istudiocafe.listener.OnLoginFormListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.model.ItemInteractiveConfig
import vn.galnodex.istudiocafe.model.ItemMenuInteractive
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.voucher.MyVoucherFragment
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT

class MainInteractiveFragment : Fragment() {
    /**
     * The child last put in frameLayoutContainer by showFragment or showAddFragment.
     * removeFragment does not clear it, so after a removal it can still point at the removed
     * fragment.
     */
    var currentFragment: Fragment? = null
    /**
     * True only between onResume and onPause. canBack returns false while it is false, so the host
     * handles the back press.
     */
    var isOnScreen = false
    var topSpace = false
    var onCreateViewListener: OnCreateViewListener? = null
    var onShowListener: OnShowListener? = null
    /**
     * Set in onViewCreated. checkRefresh polls this flag before it calls init, because init and
     * initControl need the inflated view.
     */
    var isViewCreated = false
    /**
     * Set once by init and never cleared. It makes init run only once and gates
     * initInteractiveLiveStreamFragment, so config responses that arrive before the tab is
     * selected create nothing.
     */
    var isTabSelected = false
    private var webviewFragment: WebviewFragment? = null
    var appId: String? = null
    var timerGetLive: Timer? = null
    /**
     * One-shot permit for creating the live-stream child. It is cleared when a child is created
     * and is set again only by showInteractive and by the fallback branch of canBack, so periodic
     * config responses cannot rebuild a child that the user has navigated away from.
     */
    var enableInitInteractive = true
    var interactiveLiveStreamFragment: InteractiveLiveStreamFragment? = null
    /**
     * Chooses between the news mode and the live mode of the live-stream child. It maps to menu id
     * 10 when true and to id 1 when false.
     */
    var isShowNews = false
    var savedInstanceState: Bundle? = null
    var onLongclickButtonMenu: View.OnLongClickListener? = null
    var adapter: ItemMenuInteractiveAdapter? = null
    /**
     * Adapter row of the current page; -1 means none. It is set after a click on a page item, and
     * initAdapter may also set it when it finds currentMenuID in the menu.
     */
    var selectIndex = -1
    var isCheckAutoLogin = false
    var interactiveIndex = -1
    /**
     * Menu id of the page being shown; -1 until a page is chosen. initAdapter looks up this id to
     * highlight the matching row.
     */
    var currentMenuID = -1
    var isTrue = true
    /**
     * Set in onDetach and cleared in onAttach. checkRefresh reads it to stop its retry loop once
     * the fragment has left its host.
     */
    private var isRemovedFromHost = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated unattached (attachToRoot false), because the fragment manager adds
        // it to the container itself.
        return inflater.inflate(R.layout.fragment_main_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept for later use. Nothing in this class restores state from it.
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        // Both listeners fire here, after the view exists, so owners such as the tab host can call
        // checkRefresh or init safely.
        onCreateViewListener?.onCreated()
        onShowListener?.onViewCreated()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only written here. The same key is passed to children as an argument in the menu
        // handlers.
        outState.putBoolean("IS_SHOW_TOP_SPACE", topSpace)
        super.onSaveInstanceState(outState)
    }

    /**
     * Starts the tab. If the view is not ready yet it retries every 1000 ms, for example at 0,
     * 1000 and 2000 ms, until onViewCreated has run, and stops for good once the fragment is
     * detached.
     */
    fun checkRefresh() {
        if (isDetached || isRemovedFromHost) {
            return
        }
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 1000)
            return
        }
        init()
    }

    /**
     * Runs only on the first call, because isTabSelected is set before the setup steps. Later
     * calls return at once, so timers and listeners are not registered twice.
     */
    fun init() {
        if (isTabSelected) {
            return
        }
        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
    }

    /**
     * Reads APP_ID from the arguments. Without it no config polling starts here or in onStart.
     */
    fun initData() {
        val args = arguments
        appId = args?.getString("APP_ID")
        // Gives the application object a context if it has none yet. This uses the activity's
        // application context so the activity itself is not held.
        if (MyApplication.getContext() === null) {
            MyApplication.setsContext(requireActivity().applicationContext)
        }
        if (appId != null) {
            startGetConfigInteractive()
        }
        // Auto-login is tried until one callback succeeds on an attached fragment.
        // isCheckAutoLogin is set only inside that callback, or at once when a user already
        // exists.
        if (!isCheckAutoLogin) {
            if (MyApplication.getInstance().dataManager.itemUser === null) {
                ServiceUtilTT.autoLogin(requireContext(), object : OnLoginFormListener {
                    override fun onLogin(hasLogin: Boolean) {
                        // The login callback can arrive after the fragment is detached or
                        // removed, and requireActivity() would throw then.
                        if (isDetached || !isAdded) {
                            return
                        }
                        // After a login the FCM token is marked stale and pushed for the new user.
                        // checkShowInterActive is then posted to the UI thread, because the
                        // callback thread is not known.
                        ServiceManager.setNeedUpdateFcmTokenForUser(requireActivity(), true)
                        ServiceManager.updateFcmTokenUser(requireActivity())
                        isCheckAutoLogin = true
                        requireActivity().runOnUiThread {
                            checkShowInterActive()
                        }
                    }
                })
            } else {
                isCheckAutoLogin = true
            }
        }
        // The 200 ms delayed call lets a config already cached in ServiceUtilTT start the live
        // stream. Without it the screen would wait for the next config response.
        Handler(Looper.getMainLooper()).postDelayed({
            initInteractiveLiveStreamFragment()
        }, 200)
    }

    /**
     * Builds the menu from the cached config each time the menu opens, so it shows the latest
     * items and highlights the current page. If the menu is null or empty, nothing is built and
     * the previous adapter stays.
     */
    private fun initAdapter() {
        val list: ArrayList<ItemMenuInteractive> = ArrayList()
        val itemInteractiveConfig: ItemInteractiveConfig? = ServiceUtilTT.itemInteractiveConfig
        if (itemInteractiveConfig != null && itemInteractiveConfig!!.menu != null && itemInteractiveConfig!!.menu!!.size != 0) {
            list.addAll(itemInteractiveConfig!!.menu!!)
            // While the live-stream child is shown, the highlighted id comes from the mode: 10 in
            // news mode, 1 otherwise.
            if (currentFragment is InteractiveLiveStreamFragment) {
                if (!isShowNews) {
                    currentMenuID = 1
                } else {
                    currentMenuID = 10
                }
            }
            // Linear search for currentMenuID. For example, with ids [1, 10, 2] and currentMenuID
            // 10: i=1 checks id 1, i=2 finds id 10, and selectIndex becomes 1. If no id matches,
            // selectIndex keeps its previous value.
            val size: Int = list.size
            if (size > 0) {
                var i = 0
                while (true) {
                    i++
                    if (currentMenuID == (list[i - 1].id)) {
                        selectIndex = i - 1
                        break
                    }
                    if (i < size) {
                        continue
                    } else {
                        break
                    }
                }
            }
            // The three trailing 1 arguments are passed through to the adapter as they are.
            adapter = ItemMenuInteractiveAdapter(
                requireContext(),
                list,
                1,
                1,
                1
            )
            // The adapter is told which row to mark as selected before it is attached to the
            // RecyclerView.
            adapter?.selectIndex = selectIndex
            val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setLayoutManager(linearLayoutManager)
            view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setAdapter(adapter)
            // Replays the entry animation on every open, because a new adapter and layout manager
            // are set each time.
            view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.scheduleLayoutAnimation();
            if (adapter != null) {
                adapter!!.onItemClickListener = object : ItemMenuInteractiveAdapter.OnItemClickListener {
                    override fun onClick(
                        itemObject: ItemMenuInteractive,
                        position: Int
                    ) {
                        // Every click first fades the overlay out. Each branch then hides the menu
                        // list itself, or the list stays visible when a branch returns early.
                        showViewOverlay(false, false)
                        // A click on the page already shown only closes the menu, so the child is
                        // not rebuilt.
                        if (selectIndex === position) {
                            view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.visibility = View.INVISIBLE
                            return
                        }
                        // Page items (1, 10, 7, 6, 2, 4, 3) store their id in currentMenuID and
                        // fall through to update selectIndex. Action items (8, 9) and unknown ids
                        // return early, so the highlighted row stays on the current page.
                        when (itemObject.id) {
                            1 -> {
                                currentMenuID = itemObject.id!!
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.visibility = View.INVISIBLE
                                isShowNews = false
                                // Ids 1 and 10 only switch the mode. showInteractive reuses the
                                // live-stream child when it is current and rebuilds it otherwise.
                                showInteractive()
                            }
                            10 -> {
                                currentMenuID = itemObject.id!!
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.visibility = View.INVISIBLE
                                isShowNews = true
                                showInteractive()
                            }
                            7 -> {
                                // The voucher page needs a logged-in user. Without one, a dialog
                                // with only a close button appears and nothing else changes.
                                if (MyApplication.getInstance().dataManager.itemUser === null) {
                                    GeneralUtils.showDialog(
                                        activity,
                                        true,
                                        R.string.notification,
                                        R.string.msg_require_login,
                                        R.string.close,
                                        0,
                                        object : OnDialogButtonListener {
                                            override fun onLeftButtonClick() {

                                            }

                                            override fun onRightButtonClick() {

                                            }
                                        })
                                    return
                                }
                                currentMenuID = itemObject.id!!
                                // The live-stream socket is closed before the live-stream child is
                                // replaced, because the child is not kept in the container after
                                // the swap.
                                interactiveLiveStreamFragment?.closeSocket()
                                val newFragment: Fragment = MyVoucherFragment()
                                showFragment(newFragment)
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu )!!.setVisibility(View.INVISIBLE)
                            }
                            6 -> {
                                currentMenuID = itemObject.id!!
                                interactiveLiveStreamFragment?.closeSocket()
                                val fragment = TabPersonFragment()
                                showFragment(fragment)
                                // The listener can be set after showFragment because commit runs
                                // asynchronously. The child's view does not exist yet, and
                                // checkRefresh runs once it does.
                                fragment.onCreateViewListener = object : OnCreateViewListener {
                                    override fun onCreated() {
                                        fragment.checkRefresh()
                                    }
                                }
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                            }
                            2 -> {
                                currentMenuID = itemObject.id!!
                                val newsFragment = NewsFragment()
                                val b = Bundle()
                                b.putBoolean("IS_SHOW_TOP_SPACE", true)
                                // type 3 for id 2 and type 2 for id 4 pick which NewsFragment
                                // variant is shown. Both variants request the top space.
                                b.putInt("type", 3)
                                newsFragment.arguments = b
                                // checkRefresh is called before the fragment is attached. Its own
                                // view-ready handling is not shown here.
                                newsFragment.checkRefresh()
                                showFragment(newsFragment)
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                            }
                            4 -> {
                                currentMenuID = itemObject.id!!
                                val newsSportFragment = NewsFragment()
                                val b = Bundle()
                                b.putBoolean("IS_SHOW_TOP_SPACE", true)
                                b.putInt("type", 2)
                                newsSportFragment.arguments = b
                                newsSportFragment.checkRefresh()
                                showFragment(newsSportFragment)
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                            }
                            3 -> {
                                currentMenuID = itemObject.id!!
                                // Kept in a field so canBack can ask it to go back through its
                                // page history before leaving the page.
                                webviewFragment = WebviewFragment()
                                val bundle = Bundle()
                                bundle.putBoolean("IS_SHOW_TOP_SPACE", false)
                                webviewFragment?.setArguments(bundle)
                                webviewFragment?.onCreateViewListener = object : OnCreateViewListener {
                                    override fun onCreated() {
                                        webviewFragment?.checkRefresh()
                                    }
                                }
                                showFragment(webviewFragment)
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                            }
                            // Sharing needs a logged-in user. The user id goes into the shared
                            // text as the referral code. The download line is added only for the
                            // "galnodex" channel.
                            8 -> if (MyApplication.getInstance().dataManager.itemUser === null) {
                                GeneralUtils.showToast(
                                    activity,
                                    "Vui lòng đăng nhập để sử dụng tính năng này!"
                                )
                                return
                            } else {
                                // linkApp stays empty for other channels, so the shared text then
                                // ends with the referral part only.
                                var linkApp = ""
                                if (ConstantTT.CHANEL_ID.equals("galnodex")) {
                                    linkApp = "Link tải app https://app-download.example/api/v1.0/app/dowload"
                                }
                                val text = "Hãy tham gia tương tác cùng tôi tại gameshow Sân Chơi Mẫu, " +
                                        "một sản phẩm của StudioMau.example. Nhập mã giới thiệu ${MyApplication.getInstance().dataManager.itemUser?.id} để nhận quà nhé!. $linkApp"
                                GeneralUtils.shareApp(
                                    activity,
                                    text
                                )
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                                return
                            }
                            9 -> {
                                if (MyApplication.getInstance().dataManager.itemUser === null) {
                                    GeneralUtils.showToast(
                                        activity,
                                        "Vui lòng đăng nhập để sử dụng tính năng này!"
                                    )
                                    return
                                } else if (!"1".equals(MyApplication.getInstance().dataManager.itemUser?.userStatus)) {
                                    GeneralUtils.showToast(
                                        activity,
                                        "Vui lòng xác thực tài khoản để sử dụng tính năng này!"
                                    )
                                    return
                                }
                                val listGroupFragment = ListGroupFragment()
                                // ListGroupFragment is shown as a dialog over this screen rather
                                // than swapped into the container, so the current page and
                                // currentFragment stay unchanged.
                                listGroupFragment.show(childFragmentManager.beginTransaction(), "LIST_GROUP")
                                listGroupFragment.onGroupListener = object : ListGroupFragment.OnGroupListener {
                                    override fun onRequireConnectSocket() {
                                        // The dialog can ask for the live-stream socket to
                                        // reconnect. The call is skipped when no live-stream child
                                        // is held.
                                        interactiveLiveStreamFragment?.reconnectSocket()
                                    }
                                }
                                view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                                return
                            }
                            else -> return
                        }
                        selectIndex = position
                    }

                    // A tap outside the items closes both the overlay and the menu list without
                    // changing the page.
                    override fun onClickOut(
                        itemObject: ItemMenuInteractive,
                        position: Int
                    ) {
                        showViewOverlay(false, false)
                        view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.INVISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Fades the dimming overlay in or out over 400 ms. It does nothing unless both the overlay and
     * the menu list are in the layout. Any running fade is cancelled first, so quick taps do not
     * let an old animation end over a new one.
     */
    private fun showViewOverlay(isShow: Boolean, isHideRecyclerView: Boolean = false) {
        if (view?.findViewById<View?>(R.id.viewOverlay) === null || view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu) === null) {
            return
        }
        view?.findViewById<View?>(R.id.viewOverlay)?.clearAnimation()
        if (isShow) {
            view?.findViewById<View?>(R.id.viewOverlay)?.setVisibility(View.VISIBLE)
            val animation1: Animation = AlphaAnimation(0.0f, 1.0f)
            animation1.setInterpolator(DecelerateInterpolator())
            animation1.setDuration(400)

            // The dim colour is set before the fade starts and again when it ends, so the overlay
            // stays dim after the animation is cleared.
            view?.findViewById<View?>(R.id.viewOverlay)?.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.transparent_alpha)
            )
            animation1.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    view?.findViewById<View?>(R.id.viewOverlay)!!.setBackgroundColor(
                        ContextCompat.getColor(requireContext(), R.color.transparent_alpha)
                    )
                    view?.findViewById<View?>(R.id.viewOverlay)!!.setVisibility(View.VISIBLE)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            view?.findViewById<View?>(R.id.viewOverlay)!!.startAnimation(animation1);
        } else {
            val animation1: Animation = AlphaAnimation(1.0f, 0.0f)
            animation1.setInterpolator(DecelerateInterpolator())
            animation1.setDuration(400)
            animation1.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // With isHideRecyclerView true, the menu list disappears as the fade starts.
                    // Callers that pass false hide the list themselves.
                    if (isHideRecyclerView) {
                        view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)?.setVisibility(View.INVISIBLE)
                    }
                }

                override fun onAnimationEnd(animation: Animation?) {
                    view?.findViewById<View?>(R.id.viewOverlay)!!.setBackgroundColor(
                        ContextCompat.getColor(requireContext(), R.color.transparent)
                    )
                    // GONE removes the overlay from touch handling, so taps reach the content
                    // below once the fade is over.
                    view?.findViewById<View?>(R.id.viewOverlay)!!.setVisibility(View.GONE)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            view?.findViewById<View?>(R.id.viewOverlay)!!.startAnimation(animation1)
        }
    }

    /**
     * Wires the menu button, the overlay and the chat bubble. It is called once from init, after
     * the view exists, because every lookup here is force-unwrapped.
     */
    fun initControl() {
        view?.findViewById<ImageView?>(R.id.buttonMenu)!!.setOnClickListener(View.OnClickListener { v1: View? ->
            clickMenu()
        })
        // A tap on the overlay closes the menu only while the list is visible.
        view?.findViewById<View?>(R.id.viewOverlay)!!.setOnClickListener(View.OnClickListener { v1: View? ->
            if (view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.getVisibility() == View.VISIBLE) {
                showViewOverlay(false, true)
            }
        })
        view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)!!.setOnClickListener(View.OnClickListener { v1: View? ->
            view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)!!.setVisibility(View.GONE)
        })
        // Returning true consumes the long press, so the normal click (opening the menu) does not
        // also fire. The menu is closed before the event goes to the owner's listener.
        view?.findViewById<ImageView?>(R.id.buttonMenu)!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.getVisibility() == View.VISIBLE) {
                    showViewOverlay(false, true)
                }
                onLongclickButtonMenu?.onLongClick(v)
                return true
            }
        })
    }

    /**
     * Toggles the menu. Opening rebuilds the adapter from the current config, then fades in the
     * overlay and shows the list; closing fades out both.
     */
    private fun clickMenu() {
        if (view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.getVisibility() == View.VISIBLE) {
            showViewOverlay(false, true)
            return
        }
        initAdapter()
        showViewOverlay(true, false)
        view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)!!.setVisibility(View.VISIBLE)
    }

    /**
     * Types msg into the chat bubble. A null or empty message, or a layout without the bubble, is
     * ignored. With the default timeCloseMs of 0 the bubble stays until tapped; with 3000, for
     * example, it hides after 3 s.
     */
    fun showTextBubleChat(msg: String?, timeCloseMs: Long? = 0) {
        if (msg==null || msg.length == 0 || (view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)) === null) {
            return
        }
        if (getActivity() != null) {
            // Posted to the UI thread so callers such as socket handlers can call this from any
            // thread.
            getActivity()?.runOnUiThread(Runnable {
                // Clearing the text first makes animateText start from an empty bubble instead of
                // appending to the last message.
                view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)?.setText("")
                view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)?.setVisibility(View.VISIBLE)
                view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)?.setCharacterDelay(20)
                view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)?.setMovementMethod(ScrollingMovementMethod())
                view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)?.animateText(msg)
                if (timeCloseMs != null && timeCloseMs>0) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        view?.findViewById<TypeWriterTextView?>(R.id.textBubleMessage)?.setVisibility(View.GONE)
                    }, timeCloseMs)
                }
            })
        }
    }

    /**
     * Starts config polling for appId, passing 30 * 1000 = 30,000 ms as the last argument. Each
     * successful response with a config re-runs initInteractiveLiveStreamFragment on the UI
     * thread, which either creates the child or pushes the new values into it.
     */
    fun startGetConfigInteractive() {
        ServiceUtilTT.startTimerRequestConfig(
            requireContext(),
            appId,
            object : OnGetConfigInteractiveListener {
                override fun onResponse(
                    isSuccess: Boolean,
                    message: String?,
                    item: ItemInteractiveConfig?
                ) {
                    if (isSuccess && item != null) {
                        if (activity != null) {
                            activity?.runOnUiThread(Runnable {
                                initInteractiveLiveStreamFragment()
                            })
                        }
                    }
                }
            }, 30 * 1000
        )
    }

    /**
     * In news or live mode, the live-stream child is reused when it is current. Otherwise its
     * reference is dropped and the one-shot permit re-armed so a new child is created and shown.
     */
    private fun showInteractive() {
        if (currentFragment !== null && currentFragment is InteractiveLiveStreamFragment) {
            (currentFragment as InteractiveLiveStreamFragment).showNews(isShowNews)
        } else {
            interactiveLiveStreamFragment = null
            enableInitInteractive = true
            initInteractiveLiveStreamFragment()
        }
    }

    /**
     * Creates the live-stream child or refreshes it with the cached config. It returns early
     * unless init has run, a first config is loaded, the activity is neither destroyed nor
     * finishing, and a config exists.
     */
    fun initInteractiveLiveStreamFragment() {
        if (!isTabSelected) {   //Do nothing when Tab Not Selected
            return
        }
        if (!ServiceUtilTT.isGetConfigFirst) {   //Pending To Request Config First
            return
        }
        if (activity === null || activity != null && (requireActivity().isDestroyed) || requireActivity().isFinishing()) {
            return
        }
        val itemInteractiveConfig = ServiceUtilTT.itemInteractiveConfig ?: return
        if (activity != null) {
            activity!!.runOnUiThread(Runnable {
                // The menu button is shown only when the config has menu items; INVISIBLE keeps
                // its space in the layout.
                if (itemInteractiveConfig!!.menu != null && itemInteractiveConfig!!.menu!!.size != 0) {
                    view?.findViewById<ImageView?>(R.id.buttonMenu)!!.setVisibility(View.VISIBLE)
                } else {
                    view?.findViewById<ImageView?>(R.id.buttonMenu)!!.setVisibility(View.INVISIBLE)
                }
                if (interactiveLiveStreamFragment == null) {
                    if (!enableInitInteractive) {
                        return@Runnable
                    }
                    // The permit is cleared before the child is created, so a second config
                    // response arriving before the commit cannot create a second child.
                    enableInitInteractive = false
                    // The mode is set through a static setter before the instance exists, so the
                    // new child starts in the current mode.
                    InteractiveLiveStreamFragment.setShowNews(isShowNews)
                    interactiveLiveStreamFragment = InteractiveLiveStreamFragment()
                    val b = Bundle()
                    b.putBoolean("IS_RUN_PLAY", true)
                    // The new child is configured before it is attached, so the values are pushed
                    // into a fragment whose view does not exist yet.
                    updateConfigInteractive(itemInteractiveConfig)
                    interactiveLiveStreamFragment!!.arguments = b
                    interactiveLiveStreamFragment?.onShowListener = object : OnShowListener {
                        override fun onViewCreated() {
                            interactiveLiveStreamFragment?.checkRefresh()
                        }

                        override fun onResume() {
                            // The main progress bar is hidden only once the live-stream child
                            // reaches onResume.
                            view?.findViewById<ProgressBar?>(R.id.progressBarMain)?.setVisibility(View.GONE)
                        }

                        override fun onPause() {

                        }

                        override fun onStop() {

                        }
                    }
                    showFragment(interactiveLiveStreamFragment)
                } else {
                    updateConfigInteractive(itemInteractiveConfig)
                }
            })
        }
    }

    /**
     * Pushes the stream URL, socket port, placeholder image and share URL into the live-stream
     * child when one is held, then updates the menu button's visibility. A null config changes
     * nothing.
     */
    fun updateConfigInteractive(item: ItemInteractiveConfig?) {
        if (item == null) {
            return
        }
        interactiveLiveStreamFragment?.updatePlayer(item.urlLivestream)
        interactiveLiveStreamFragment?.updatePort(item.portSocket)
        interactiveLiveStreamFragment?.updateImagePlacholder(item.imagePlaceholderUrl)
        interactiveLiveStreamFragment?.updateShareFacebook(item.urlShare)
        val isSupportNews: Boolean = "1".equals(item.typeShowNews)
        if (item.menu != null && item.menu.size != 0) {
            view?.findViewById<ImageView?>(R.id.buttonMenu)?.setVisibility(View.VISIBLE)
        } else {
            view?.findViewById<ImageView?>(R.id.buttonMenu)?.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Resumes or pauses the live-stream child. It does nothing when no child is held.
     */
    fun playPlayer(isPlay: Boolean) {
        if (isPlay) {
            interactiveLiveStreamFragment?.resumePlay()
        } else {
            interactiveLiveStreamFragment?.pauseFragment()
        }
    }

    /**
     * Stops the config polling that startGetConfigInteractive started. It is called from onStop
     * only when appId is set.
     */
    private fun stopTimerGetLive() {
        ServiceUtilTT.stopRequestConfig()
    }

    /**
     * Replaces the container's child with a slide animation and records it as currentFragment. It
     * is ignored for null or while detached. If the outgoing child is the live-stream one, its
     * reference is dropped, so a later config response cannot update a fragment that is leaving.
     */
    fun showFragment(fm: Fragment?) {
        if (fm !== null && !isDetached) {
            if (currentFragment !== null && currentFragment is InteractiveLiveStreamFragment) {
                interactiveLiveStreamFragment = null
            }
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.fragment_right_to_left,
                R.anim.fragment_right_to_left_exit,
                R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right
            )
            currentFragment = fm
            transaction.replace(R.id.frameLayoutContainer, fm)
            transaction.commit()
        }
    }

    /**
     * Removes fm from the container without touching currentFragment or
     * interactiveLiveStreamFragment.
     */
    fun removeFragment(fm: Fragment?) {
        if (fm !== null && !isDetached) {
            val fragmentManager = childFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.remove(fm)
            fragmentTransaction.commit()
        }
    }

    /**
     * Adds fm on top of the current child instead of replacing it. It is skipped when fm has the
     * same class as currentFragment. With isAddBackstack the add goes on the back stack under an
     * empty name, so a back press can undo it.
     */
    fun showAddFragment(fm: Fragment?, isAddBackstack: Boolean = false) {
        if (fm !== null && !isDetached) {
            if (currentFragment !== null && fm.javaClass == currentFragment!!.javaClass) { //Duplicate
                return
            }
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.fragment_right_to_left,
                R.anim.fragment_right_to_left_exit,
                R.anim.fragment_left_to_right,
                R.anim.fragment_left_to_right
            )
            currentFragment = fm
            if (isAddBackstack) {
                transaction.addToBackStack("")
            }
            transaction.add(R.id.frameLayoutContainer, fm)
            transaction.commit()
        }
    }

    /**
     * Forwards every result to each child fragment, because results sent to this fragment are not
     * passed to its children otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = childFragmentManager.fragments
        if (fragments.size > 0) {
            for (f in fragments) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Handle Back
     *
     * @return true if the back press was handled here
     */
    fun canBack(): Boolean {
        // Any back press first closes the overlay and the menu list.
        showViewOverlay(false, false)
        view?.findViewById<AnimatedRecyclerView?>(R.id.recyclerViewMenu)?.setVisibility(View.INVISIBLE)
        // Live mode of the live-stream child, or a screen that is not resumed, returns false so
        // the host handles the back press.
        if (currentFragment is InteractiveLiveStreamFragment && !isShowNews) {
            return false
        }
        if (!isOnScreen) {
            return false
        }
        // The web page and voucher pages get the first chance to go back internally; a true result
        // ends the back press here.
        if (currentFragment is WebviewFragment) {
            val canBack = (currentFragment as WebviewFragment).backUrl()
            if (canBack) {
                return true
            }
        }
        if (currentFragment is MyVoucherFragment) {
            val canBack = (currentFragment as MyVoucherFragment).back()
            if (canBack) {
                return true
            }
        }
        // From news mode, back returns to live mode. From any other page, back rebuilds the
        // live-stream child, so back always leads to the live stream.
        if (currentFragment is InteractiveLiveStreamFragment && isShowNews) {
            isShowNews = false
            showInteractive()
        } else {   //Case other fragment
            interactiveLiveStreamFragment = null
            enableInitInteractive = true
            initInteractiveLiveStreamFragment()
        }
        return true
    }

    /**
     * Restarts polling each time the fragment becomes visible. On the first start appId is still
     * null, so initData starts polling instead.
     */
    override fun onStart() {
        super.onStart()
        if (appId != null) {
            startGetConfigInteractive()
        }
    }

    override fun onResume() {
        super.onResume()
        isOnScreen = true
        onShowListener?.onResume()
        // The menu button is published through GeneralUtils on every resume, so it refers to this
        // fragment's current view.
        GeneralUtils.buttonMenu = view?.findViewById<View?>(R.id.buttonMenu)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isRemovedFromHost = false
    }

    override fun onDetach() {
        super.onDetach()
        isRemovedFromHost = true
    }

    /**
     * Leaving the screen closes the menu and overlay and the live-stream socket. The socket is not
     * reopened here on resume.
     */
    override fun onPause() {
        super.onPause()
        isOnScreen = false
        showViewOverlay(false, true)
        onShowListener?.onPause()
        interactiveLiveStreamFragment?.closeSocket()
    }

    /**
     * Polling stops while not visible and restarts in onStart when appId is set.
     */
    override fun onStop() {
        super.onStop()
        if (appId != null) {
            stopTimerGetLive()
        }
        onShowListener?.onStop()
    }

    /**
     * Closes the shared SocketMangager instance, unlike the per-child closeSocket calls on the
     * live-stream fragment.
     */
    fun closeSocket() {
        SocketMangager.getInstance().close()
    }

    /**
     * Does nothing when no live-stream child is held.
     */
    fun checkShowInterActive() {
        interactiveLiveStreamFragment?.checkShowInterActive()
    }
}
