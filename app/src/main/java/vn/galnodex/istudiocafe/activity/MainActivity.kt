/*
 * Hosts the app's main screen: a left drawer, an action bar whose logo animates from a centered
 * spot into place, a five-page pager with custom tabs, and overlay fragments (person, cart, call
 * staff) placed over it. Startup is a chain: onCreate calls initUI, which restores the app config
 * and calls initLogoAnimation; that either calls init at once or ends in startAnimation, whose end
 * action calls init; init then runs setLogoPos, initData, initControl and autoLogin after 200 ms.
 * State shared across methods includes selectedFragment, each overlay's showing flag paired with
 * its nullable fragment reference, and the companion typeShowNotify, which holds a notification
 * target until showNotify clears it. The back key removes layers in a fixed order before offering
 * exit. Polling for the interactive config starts on resume of the interactive page and stops on
 * pause.
 */
package vn.galnodex.istudiocafe.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import java.util.Timer

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.ViewPagerAdapter
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.customView.CustomViewPager
import vn.galnodex.istudiocafe.fragment.CallStaffFragment
import vn.galnodex.istudiocafe.fragment.CartFragment
import vn.galnodex.istudiocafe.fragment.InteractiveLiveStreamFragment
import vn.galnodex.istudiocafe.fragment.MainInteractiveFragment
import vn.galnodex.istudiocafe.fragment.NewsFragment
import vn.galnodex.istudiocafe.fragment.SearchFragment
import vn.galnodex.istudiocafe.fragment.TabHomeFragment
import vn.galnodex.istudiocafe.fragment.TabNewsFragment
import vn.galnodex.istudiocafe.fragment.TabPersonFragment
import vn.galnodex.istudiocafe.fragment.WebviewFragment
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.listener.OnGetConfigInteractiveListener
import vn.galnodex.istudiocafe.listener.OnLoginFormListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.model.ItemAppConfig
import vn.galnodex.istudiocafe.model.ItemInteractiveConfig
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemNotify
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.fcm.MyFirebaseMessagingManager
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportActivity
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemChat
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemConversation
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameFragment

/**
 * Extends BaseActivity, which supplies the dialogs, toasts, navigation helpers, voiceControl and
 * setFull/setBackground styling methods used throughout.
 */
class MainActivity : BaseActivity() {

    /**
     * Read from saved state or intent extras under "APP_CONFIG"; when it is null, initUI returns
     * right after drawer setup, so no logo, pager or controls are built.
     */
    var itemAppConfig: ItemAppConfig? = null
    /**
     * Screen position [x, y] of the centered logo, passed in by the previous screen or restored
     * from saved state; when present, the center logo is placed there before it animates to the
     * action bar.
     */
    var imageLogoActionbarCenterLocation: IntArray? = null
    var drawerToggle: ActionBarDrawerToggle? = null
    var topSpace = 0

    /**
     * Pages in pager order, so a list index equals a pager position and a tab index: 0 home, 1
     * forum web view, 2 interactive, 3 news type 2, 4 news type 3. moveToTab callers and
     * handleOnPageSelected rely on this order from initPager.
     */
    var fragmentList = ArrayList<Fragment>()
    var isStopAutoRotate = false
    var currentTabTag = ""
    var tabPersonFragment: TabPersonFragment? = null
    /**
     * Each showing flag below is set by its show method and cleared by its remove method together
     * with the matching fragment reference; the remove methods check both before acting.
     */
    var isTabPersonFragmentShowing = false
    var isCartFragmentShowing = false
    var isCallStaffFragmentShowing = false
    /**
     * When true, a successful result for request code 401 opens chat support for an admin user or
     * shows a toast for anyone else; onActivityResult clears it once used.
     */
    var isLoginShowCHatSupport = false
    var timerGetLive: Timer? = null

    /**
     * Kept apart from fragmentList so autoLogin, the config poll, onPause and onBackPressed can
     * reach the interactive page whichever page is selected.
     */
    var mainInteractiveFragment: MainInteractiveFragment? = null

    /**
     * Stores the two values initUI reads, so a recreated activity restores the config and logo
     * position from its bundle rather than from the intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("APP_CONFIG", itemAppConfig)
        outState.putIntArray("LOCATION", imageLogoActionbarCenterLocation)
        super.onSaveInstanceState(outState)
    }

    /**
     * The companion instance flag is true from here until onDestroy, marking that a MainActivity
     * is alive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tt)
        instance = true
        initUI(savedInstanceState)
    }

    /**
     * Runs only while the person overlay is shown; runOnUiThread lets callbacks such as the login
     * result call this from any thread.
     */
    fun refreshTabPersonFragment() {
        if (isTabPersonFragmentShowing && tabPersonFragment != null) {
            runOnUiThread { tabPersonFragment!!.initLogin() }
        }
    }

    /**
     * Drawer and menu sizing always run; everything after the config check depends on a non-null
     * itemAppConfig.
     */
    fun initUI(savedInstanceState: Bundle?) {
        setFullStatusTransparent(findViewById(R.id.viewStatusBarBackground))
        setBackgroudActionbar()
        setDefaultBackgroudColor()

        // The same toggle is registered as a drawer listener and synced here, again in
        // onPostCreate, and on configuration changes, which keeps its icon state in step with the
        // drawer.
        drawerToggle = MainDrawerToggle(this, findViewById<View>(R.id.drawerLayout))
        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer?.addDrawerListener(drawerToggle!!)
        drawerToggle?.syncState()

        setLayoutWidthLeftMenu()

        // Saved state takes priority over intent extras, so after recreation the values written by
        // onSaveInstanceState are used; on first launch both come from the intent.
        val bundle = savedInstanceState ?: intent.extras
        imageLogoActionbarCenterLocation = bundle?.getIntArray("LOCATION")
        itemAppConfig = bundle?.getParcelable("APP_CONFIG")

        if (itemAppConfig == null) {
            return
        }

        // Publishes the config app-wide; initLogoAnimation reads it back from the data manager
        // rather than from this field.
        MyApplication.getInstance().dataManager.itemAppConfig = itemAppConfig
        MyApplication.getInstance().baseApiUrl = itemAppConfig!!.baseApiUrl

        initLogoAnimation()
        getPopup()
    }

    /**
     * Reached from the logo animation's end action or directly, possibly after the activity has
     * started finishing, so it stops early in that case.
     */
    fun init() {
        if (isFinishing || isDestroyed) {
            return
        }

        // The 200 ms delay lets the first layout and logo work settle before the pager and
        // controls are built; autoLogin runs last so login callbacks find the pager pages already
        // created.
        Handler(Looper.getMainLooper()).postDelayed({
            setLogoPos()
            initData()
            initControl()
            autoLogin()
        }, 200)

        // FCM registration runs at once, without waiting for the delayed setup above.
        val myFirebaseMessagingManager = MyFirebaseMessagingManager(this@MainActivity)
        myFirebaseMessagingManager.registerFCM(null)
    }

    /**
     * The callback can arrive after the activity is gone, so UI work is guarded and moved to the
     * main thread.
     */
    fun autoLogin() {
        ServiceUtilTT.autoLogin(this, object : OnLoginFormListener {
            override fun onLogin(hasLogin: Boolean) {
                if (hasLogin) {
                    refreshTabPersonFragment();

                    if (isDestroyed || isFinishing) {
                        return
                    }

                    // Marks the FCM token as needing upload for the logged-in user, then asks for
                    // the update right away.
                    ServiceManager.setNeedUpdateFcmTokenForUser(this@MainActivity, true)
                    ServiceManager.updateFcmTokenUser(this@MainActivity)

                    runOnUiThread {
                        updateUIChangeAcount()

                        // A "voucher" target is served only here, after a successful login, and
                        // then cleared so it opens once.
                        if ("voucher" == typeShowNotify) {
                            GeneralUtils.openMyVoucher(this@MainActivity)
                            typeShowNotify = null
                        }
                    }
                }

                // Set whatever the login outcome, letting the interactive page know the auto-login
                // attempt has finished.
                mainInteractiveFragment?.isCheckAutoLogin = true
            }
        })
    }

    /**
     * Three paths: no logo in the config shows no center logo and calls init directly; a logo
     * without a passed position loads the action bar logo only; a logo with a position places the
     * center logo and loads its bitmap for the animation.
     */
    fun initLogoAnimation() {
        val itemAppConfig = MyApplication.getInstance().dataManager.itemAppConfig
        if (itemAppConfig != null && !itemAppConfig!!.logo.isNullOrEmpty()) {
            if (imageLogoActionbarCenterLocation == null) {
                loadImageLogoActionbar()
                return
            }

            findViewById<ImageView>(R.id.imageLogoActionbarCenter).visibility = View.VISIBLE
            // Puts the center logo exactly where the previous screen left it, so the hand-over
            // looks continuous before it moves.
            findViewById<ImageView>(R.id.imageLogoActionbarCenter).x = imageLogoActionbarCenterLocation!![0].toFloat()
            findViewById<ImageView>(R.id.imageLogoActionbarCenter).y = imageLogoActionbarCenterLocation!![1].toFloat()

            // A zero delay defers the bitmap load to a later main-thread turn; the activity may
            // have finished by then, hence the guard.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isDestroyed || isFinishing) {
                    return@postDelayed
                }

                val screenSize = ScreenSize(this@MainActivity)
                val actionBarHeight = resources.getDimensionPixelSize(R.dimen.logo_actionbar_height)
                // The bitmap is sized to a third of the screen width by the action bar logo
                // height; on a 1080 px wide screen the width bound is 360 px.
                MyApplication.getInstance().loadImageBitmapListener(this@MainActivity, itemAppConfig!!.logo,
                    LogoBitmapListener(this@MainActivity,
                        screenSize.width / 3, actionBarHeight, screenSize))
            }, 0)
        } else {
            // With no logo there is nothing to animate, so the rest of startup begins at once.
            findViewById<ImageView>(R.id.imageLogoActionbarCenter).visibility = View.GONE
            init()
        }
    }

    /**
     * startAnimation returns early until both flags are true, so it can be called as each logo
     * becomes ready.
     */
    var imageLogoActionbarReady = false
    var imageLogoActionbarCenterReady = false

    /**
     * Moves and scales the center logo onto the action bar logo, then calls init when the
     * animation ends.
     */
    fun startAnimation() {
        if (!imageLogoActionbarReady) return
        if (!imageLogoActionbarCenterReady) return

        val imageLogoActionbarWidth = findViewById<ImageView>(R.id.imageLogoActionbar).width
        val imageLogoActionbarHeight = findViewById<ImageView>(R.id.imageLogoActionbar).height
        val imageLogoActionbarCenterWidth = findViewById<ImageView>(R.id.imageLogoActionbarCenter).width
        val imageLogoActionbarCenterHeight = findViewById<ImageView>(R.id.imageLogoActionbarCenter).height

        // Uses the target's on-screen position as the destination, matching the on-screen
        // coordinates stored in imageLogoActionbarCenterLocation.
        val imageLogoActionbarPos = getLocationOnScreen(findViewById(R.id.imageLogoActionbar))
        val imageLogoActionbarXRatio = imageLogoActionbarPos.x * 1.0f
        val imageLogoActionbarYRatio = imageLogoActionbarPos.y * 1.0f

        // A top-left pivot makes scaling shrink toward the x/y corner, so after scaling the corner
        // stays on the target position.
        findViewById<ImageView>(R.id.imageLogoActionbarCenter).pivotX = 0F
        findViewById<ImageView>(R.id.imageLogoActionbarCenter).pivotY = 0F

        // Scale factors are target size over current size: a 360x120 center logo moving onto a
        // 120x40 action bar logo scales by 1/3 on both axes. Timing is 300 ms delay then 500 ms
        // decelerating travel.
        findViewById<ImageView>(R.id.imageLogoActionbarCenter).animate()
                .x(imageLogoActionbarXRatio)
                .y(imageLogoActionbarYRatio)
                .scaleX(imageLogoActionbarWidth * 1.0f / imageLogoActionbarCenterWidth)
                .scaleY(imageLogoActionbarHeight * 1.0f / imageLogoActionbarCenterHeight)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(500)
                .withEndAction {
                    init()
                }
                .setStartDelay(300)
                .start()
    }

    fun initData() {
        // Installs a fixed default interactive config on ServiceUtilTT before polling starts, so a
        // config exists before the first server response.
        ServiceUtilTT.itemInteractiveConfig = ItemInteractiveConfig(
                1,
                "istudio",
                "1",
                "1",
                "0",
                "wss://api.service.example:8088/interactive?",
                "",
                "",
                "",
                "",
                "",
                "",
                null,
                null
        )
        startGetConfigInteractive()

        findViewById<RelativeLayout>(R.id.layoutActionbar).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<RelativeLayout>(R.id.layoutActionbar).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<RelativeLayout>(R.id.layoutActionbar).measuredHeight
            }
        })

        // If building the pager throws, the exception is swallowed and the version text, intent
        // data and notification target are still handled.
        try {
            initPager()
        } catch (e: Exception) {
        }

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.textVersion).text = packageInfo.versionName ?: ""

        // Intent extras may carry a "data" parcelable from a notification: a voucher opens the
        // donated voucher dialog, a chat opens chat support, and a news item opens its detail
        // screen.
        val bundle = intent.extras

        if (bundle != null) {
            val data = bundle.getParcelable<Parcelable>("data")
            if (data is ItemVoucher) {
                showDonatedVoucherDialog(data)
            } else if (data is ItemChat) {
                // Converts the chat message into a conversation for ChatSupportActivity; the
                // message content fills two of its fields and the remaining ones get empty, zero
                // or null values.
                val itemChat = data as ItemChat?
                val itemConversation = ItemConversation(
                        "",
                        itemChat!!.voucherId,
                        itemChat.userId,
                        itemChat.uniqueId,
                        itemChat.userName,
                        itemChat.userAvatar,
                        itemChat.content,
                        itemChat.image,
                        itemChat.content,
                        "",
                        0,
                        null
                )

                val bundle2 = Bundle()
                bundle2.putParcelable("data", itemConversation)

                gotoActivity(ChatSupportActivity::class.java, bundle2)
            } else if (data is ItemNews) {
                val itemNews = data as ItemNews
                goDetailNewsActivity(itemNews)
            }

            // The notification target goes into the companion field and is acted on right away by
            // showNotify.
            typeShowNotify = bundle.getString("type_show_notify")
            showNotify()
        }
    }

    /**
     * The page currently shown by the pager; it decides back key handling, account refresh, player
     * control and interactive visibility.
     */
    var selectedFragment: Fragment? = null

    /**
     * Builds five pages with their tab views; the insertion order here fixes every position number
     * used elsewhere in this class.
     */
    fun initPager() {
        val tabHomeFragment = TabHomeFragment()

        val titleList = ArrayList<String>()
        fragmentList.add(tabHomeFragment)
        titleList.add(getString(R.string.home))

        var bundle = Bundle()

        findViewById<ConstraintLayout>(R.id.appBarLayout).visibility = View.VISIBLE
        webviewFragment = WebviewFragment()
        bundle = Bundle()
        bundle.putBoolean("IS_SHOW_TOP_SPACE", true)
        webviewFragment!!.arguments = bundle
        fragmentList.add(webviewFragment!!)
        titleList.add(getString(R.string.forum))

        // Ties config polling to the interactive page's lifecycle: polling restarts when it
        // resumes and stops when it pauses.
        mainInteractiveFragment = MainInteractiveFragment()
        bundle = Bundle()
        mainInteractiveFragment!!.arguments = bundle
        mainInteractiveFragment?.onShowListener = object : OnShowListener {
            override fun onViewCreated() {}

            override fun onResume() {
                startGetConfigInteractive()
            }

            override fun onPause() {
                stopTimerGetLive()
            }

            override fun onStop() {}
        }
        // A long press on the interactive page's menu button opens the voice control screen.
        mainInteractiveFragment?.onLongclickButtonMenu = object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                voiceControl?.showVoiceControlFragment(true)
                return true
            }
        }
        fragmentList.add(mainInteractiveFragment!!)
        titleList.add(getString(R.string.live_en))

        val newsFragment = NewsFragment()
        bundle = Bundle()
        bundle.putBoolean("IS_SHOW_TOP_SPACE", true)
        bundle.putInt("type", 2)
        newsFragment.arguments = bundle
        fragmentList.add(newsFragment)
        titleList.add(getString(R.string.videos))

        val videoFragment = NewsFragment()
        bundle = Bundle()
        bundle.putBoolean("IS_SHOW_TOP_SPACE", true)
        bundle.putInt("type", 3)
        videoFragment.arguments = bundle
        fragmentList.add(videoFragment)
        titleList.add(getString(R.string.news))

        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList, titleList)
        findViewById<CustomViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(false)
        // Setting the limit to the page count keeps every page alive offscreen, so switching tabs
        // does not destroy and recreate pages.
        findViewById<CustomViewPager>(R.id.viewPager).offscreenPageLimit = fragmentList.size
        findViewById<CustomViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                handleOnPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Creates one tab per adapter page, which the loop below then replaces with custom
        // icon-and-title views.
        findViewById<TabLayout>(R.id.tabMain).setupWithViewPager(findViewById(R.id.viewPager))

        // Icon HorizontalNavigation

        val tabIconsHomeScreen = intArrayOf(
                R.mipmap.ic_menu_home,
                R.mipmap.ic_menu_forum,
                R.drawable.ic_tab_interactive3,
                R.mipmap.ic_menu_video_2,
                R.mipmap.ic_menu_news)
        // Both arrays are indexed by tab position and need at least as many entries as there are
        // tabs, or the loop below goes out of bounds.
        val tabTitlesHomeScreen = intArrayOf(
                R.string.home,
                R.string.shop,
                R.string.interactive_tab,
                R.string.videos,
                R.string.news)

        // Runs once per tab while count is positive, giving each tab an inflated layout with its
        // title and icon.
        var i = 0
        val count = findViewById<TabLayout>(R.id.tabMain).tabCount

        if (count > 0) {
            while (true) {
                val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.item_tab_home_tt, null)
                val layout = view as LinearLayout
                val title = layout.findViewById<TextView>(R.id.title)
                val icon = layout.findViewById<ImageView>(R.id.icon)
                title.text = resources.getString(tabTitlesHomeScreen[i])
                icon.setImageResource(tabIconsHomeScreen[i])
                findViewById<TabLayout>(R.id.tabMain).getTabAt(i)!!.customView = layout

                if (++i >= count) {
                    break
                }
            }
        }

        // onPageSelected is not called for the initial page, so page 0's handling is posted once
        // after 200 ms to set the action bar and refresh the home page.
        Handler(Looper.getMainLooper()).postDelayed({
            handleOnPageSelected(0)
        }, 200)
    }

    /**
     * Called on each page change; it records the page, toggles chrome, then asks the page to
     * refresh.
     */
    fun handleOnPageSelected(position: Int) {
        selectedFragment = fragmentList[position]

        // The forum page at position 1 hides the whole action bar and its logo; every other page
        // shows them.
        if (position == 1) {
            findViewById<RelativeLayout>(R.id.layoutActionbar).visibility = View.GONE
            findViewById<ImageView>(R.id.imageLogoActionbar).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layoutActionbar).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageLogoActionbar).visibility = View.VISIBLE
        }

        // The voice control icon is hidden on the interactive page and shown everywhere else.
        if (position == 2) {
            voiceControl?.hideIconVoiceController()
        } else {
            voiceControl?.showIconVoiceController()
        }

        when (selectedFragment) {
            is TabHomeFragment -> {
                (selectedFragment as TabHomeFragment).checkRefresh()
            }
            is NewsFragment -> {
                (selectedFragment as NewsFragment).checkRefresh()
            }
            is TabPersonFragment -> {
                (selectedFragment as TabPersonFragment).checkRefresh()
            }
            is TabNewsFragment -> {
                (selectedFragment as TabNewsFragment).checkRefresh()
            }
            is WebviewFragment -> {
                (selectedFragment as WebviewFragment).checkRefresh()
            }
            is InteractiveLiveStreamFragment -> {
                (selectedFragment as InteractiveLiveStreamFragment).checkRefresh()
            }
            is MainInteractiveFragment -> {
                voiceControl?.hideIconVoiceController()
                (selectedFragment as MainInteractiveFragment).checkRefresh()
            }
        }
    }

    /**
     * Closes the drawer and the person overlay first, then switches page 200 ms later, letting
     * those close before the page changes; an exception during the switch is swallowed.
     */
    fun moveToTab(position: Int) {
        findViewById<DrawerLayout>(R.id.drawerLayout)?.closeDrawers()
        removePersonFragment()

        Handler(Looper.getMainLooper()).postDelayed({
            try {
                findViewById<CustomViewPager>(R.id.viewPager)?.setCurrentItem(position)
            } catch (e: Exception) {
            }
        }, 200)
    }

    /**
     * The game sheet's height is the screen height minus the top tab bar converted from dp to
     * pixels; urlGame may be null.
     */
    fun showWebGame(urlGame: String? = null) {
        val webGameFragment = WebGameFragment()
        val bundle = Bundle()
        bundle.putInt(
            "height",
            ScreenSize(this).height - AppUtils.convertDpToPixel(Constant.HEIGHT_TAB_BAR_TOP_DP.toFloat(), this)
                .toInt()
        )
        bundle.putString("data", urlGame)
        webGameFragment.arguments = bundle
        webGameFragment.show(supportFragmentManager, "Web")
    }

    fun initControl() {
        // Drawer buttons use the same positions as fragmentList; the interactive button goes
        // through showInteractive.
        findViewById<TextView>(R.id.buttonMenuHome)?.setOnClickListener { moveToTab(0) }
        findViewById<TextView>(R.id.buttonMenuForum)?.setOnClickListener { moveToTab(1) }
        findViewById<TextView>(R.id.buttonMenuInteractive)?.setOnClickListener { showInteractive() }
        findViewById<TextView>(R.id.buttonMenuVideo)?.setOnClickListener { moveToTab(3) }
        findViewById<TextView>(R.id.buttonMenuNews)?.setOnClickListener { moveToTab(4) }
        // The drawer is closed first and sharing starts 200 ms later, after the drawer has started
        // to close.
        findViewById<TextView>(R.id.buttonMenuShare)?.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
            Handler(Looper.getMainLooper()).postDelayed({
                shareLinkApp()
            }, 200)
        }
        findViewById<TextView>(R.id.buttonMenuAbout)?.setOnClickListener { }
        findViewById<ImageView>(R.id.buttonMenuToggle)?.setOnClickListener { toogleLeftMenu() }
        findViewById<ImageView>(R.id.buttonPerson)?.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                showPersonFragment()
            }, 100)
        }
        // Only a logged-in admin reaches chat support: no user gets a login dialog, and a
        // non-admin user gets an error message.
        findViewById<ImageView>(R.id.buttonNotification)?.setOnClickListener {
            val itemUser = MyApplication.getInstance().dataManager.itemUser
            if (itemUser == null) {
                showDialog(true, R.string.notification, getString(R.string.msg_require_login_admin), R.string.login, R.string.close, LoginDialogListener(this))
                return@setOnClickListener
            } else if ("admin" != itemUser.role) {
                val message = getString(R.string.msg_require_login_admin)
                showDialog(message)
                return@setOnClickListener
            }

            Handler(Looper.getMainLooper()).postDelayed({
                gotoActivity(ChatSupportActivity::class.java)
            }, 200)
        }

        findViewById<ImageView>(R.id.buttonSearch)?.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                val bottomSheetDialogFragment = SearchFragment()
                showBottomSheetDialog(bottomSheetDialogFragment)
            }, 200)
        }

        findViewById<RelativeLayout>(R.id.layoutVersion).setOnClickListener { }

        // The login check runs inside the delayed callback, so it sees the user state 200 ms after
        // the tap.
        findViewById<ImageView>(R.id.buttonVoucher)?.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                if (MyApplication.getInstance().dataManager.itemUser == null) {
                    showDialog(true, R.string.notification, R.string.msg_require_login, R.string.close, R.string.login, LoginRequiredDialogListener(this))
                } else {
                    gotoActivity(VoucherActivity::class.java)
                }
            }, 200)
        }

        // For a logged-in user, the account name and id are copied to the clipboard first, ready
        // to paste into the chat that opens next.
        findViewById<ImageView>(R.id.buttonMessenger).setOnClickListener {
            val user = MyApplication.getInstance().dataManager.itemUser
            if (user != null) {
                GeneralUtils.coppyToClipboard(this@MainActivity, "Tài khoản của tôi là " + user.fullname + ", mã số " + user.id + ". Chương trình vui lòng xác thực tài khoản giúp tôi!")
            }

            try {
                // If no app handles the messaging deep link, startActivity throws and the catch
                // opens that app's store listing instead.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/" + "YOUR_FACEBOOK_PAGE_ID"))
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.facebook.orca")))
            }

        }

        findViewById<LinearLayout>(R.id.layoutPerson).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({ showPersonFragment() }, 100)
        }
    }

    /**
     * The fragment's own tag is used as the transaction tag.
     */
    fun showBottomSheetDialog(bottomSheetDialogFragment: BottomSheetDialogFragment) {
        bottomSheetDialogFragment.show(supportFragmentManager, bottomSheetDialogFragment.tag)
    }

    /**
     * The drawer takes 90% of the screen width and its logo 3/5 of that, with a 3:1 aspect; for a
     * 1080 px screen: 972 px drawer, 583 x 194 px logo.
     */
    fun setLayoutWidthLeftMenu() {
        val w = ScreenSize(this).width * 9 / 10
        findViewById<RelativeLayout>(R.id.layoutMainLeft).layoutParams.width = w

        MyApplication.getInstance().loadDrawableImageNow(this, R.drawable.bg_main_tt, findViewById(R.id.imageBgLeftMenu))

        val layoutParams = findViewById<ImageView>(R.id.imageLogoLeftMenu).layoutParams as LinearLayout.LayoutParams
        layoutParams.width = w * 3 / 5
        layoutParams.height = layoutParams.width / 3
    }

    /**
     * Opens or closes the left drawer depending on its current state.
     */
    fun toogleLeftMenu() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        }
    }

    /**
     * Adds the person overlay into frameLayoutDialog; a second call while it is shown does
     * nothing. The interactive overlay is turned off while it is up.
     */
    fun showPersonFragment() {
        if (isTabPersonFragmentShowing) {
            return
        }

        isTabPersonFragmentShowing = true
        setCanShowInteractive(false)

        tabPersonFragment = TabPersonFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fragment_drop_down, R.anim.fragment_drop_up)
        transaction.add(R.id.frameLayoutDialog, tabPersonFragment!!)
        transaction.commit()

        // commit is asynchronous, so the refresh is posted 200 ms later, once the fragment has
        // been attached.
        Handler(Looper.getMainLooper()).postDelayed({
            tabPersonFragment?.checkRefresh()
        }, 200)
    }

    /**
     * Returns true when the request was handled: if a popup menu on the person page is open, it
     * returns true without removing the overlay, so back leaves the overlay in place. Otherwise it
     * removes the overlay and turns the interactive overlay back on.
     */
    fun removePersonFragment(): Boolean {
        if (isTabPersonFragmentShowing && tabPersonFragment != null) {
            if (tabPersonFragment!!.isPopupMenuChangeAvatarShowing()) {
                return true
            }
            if (tabPersonFragment!!.isPopupMenuChangeGenderShowing()) {
                return true
            }

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fragment_drop_down, R.anim.fragment_drop_up)
            transaction.remove(tabPersonFragment!!)
            transaction.commit()

            isTabPersonFragmentShowing = false
            setCanShowInteractive(true)
            tabPersonFragment = null

            return true
        }

        return false
    }

    var cartFragment: CartFragment? = null
    /**
     * Adds the cart over the whole content view; repeat calls while shown do nothing.
     */
    fun showCartFragment(onCancelListener: OnCancelListener?) {
        if (isCartFragmentShowing) {
            return
        }

        isCartFragmentShowing = true

        cartFragment = CartFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
        transaction.add(android.R.id.content, cartFragment!!)
        transaction.commit()

        // Set after commit; since commit is asynchronous, the fragment is not attached yet at this
        // point.
        cartFragment!!.onCancelListener = onCancelListener
    }

    /**
     * Returns true only when a cart was shown and has now been removed; onKeyUp uses this to stop
     * back handling.
     */
    fun removeCartFragment(): Boolean {
        if (isCartFragmentShowing && cartFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down)
            transaction.remove(cartFragment!!)
            transaction.commit()

            isCartFragmentShowing = false
            cartFragment = null

            return true
        }

        return false
    }

    var callStaffFragment: CallStaffFragment? = null
    /**
     * Same pattern as the cart overlay: the flag blocks double adds and the reference is kept for
     * removal.
     */
    fun showCallStaffFragment() {
        if (isCallStaffFragmentShowing) {
            return
        }

        isCallStaffFragmentShowing = true

        callStaffFragment = CallStaffFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
        transaction.add(android.R.id.content, callStaffFragment!!)
        transaction.commit()
    }

    /**
     * Returns true when the call staff overlay was removed.
     */
    fun removeCallStaffFragment(): Boolean {
        if (isCallStaffFragmentShowing && callStaffFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down)
            transaction.remove(callStaffFragment!!)
            transaction.commit()

            isCallStaffFragmentShowing = false
            callStaffFragment = null

            return true
        }

        return false
    }

    /**
     * Drawer width depends on screen width, so it is recomputed after rotation or resize.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)

        setLayoutWidthLeftMenu()
    }

    /**
     * Syncs the toggle after the activity's own state restore.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    /**
     * While false, onKeyUp skips all custom back handling and defers to the default.
     */
    private var isCanBack = true
    fun setCanBack(canBack: Boolean) {
        isCanBack = canBack
    }

    /**
     * The back key is consumed by the first layer that handles it: web history, the interactive
     * page, the open drawer, the person overlay, the cart, a call staff table popup, the call
     * staff overlay, and finally an exit confirmation dialog.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (!isCanBack) {
            return super.onKeyUp(keyCode, event)
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedFragment != null && selectedFragment is WebviewFragment) {
                val webviewFragment = selectedFragment as WebviewFragment
                if (webviewFragment.backUrl()) {
                    return true
                }
            }

            if (selectedFragment != null && selectedFragment is MainInteractiveFragment) {
                if ((selectedFragment as MainInteractiveFragment).canBack()) {
                    return true
                }
            }

            if (findViewById<DrawerLayout>(R.id.drawerLayout)!!.isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                return true
            }

            if (removePersonFragment()) {
                return true
            }

            if (removeCartFragment()) {
                return true
            }

            // While the table popup is open, back is consumed and the call staff overlay stays.
            if (isCallStaffFragmentShowing && callStaffFragment != null && callStaffFragment!!.isPopupMenuTableShowing()) {
                return true
            }

            if (removeCallStaffFragment()) {
                return true
            }

            // The left button finishes the activity; the right button only closes the dialog.
            showDialog(true, true, getString(R.string.notification), getString(R.string.exit_msg), getString(R.string.exit), getString(R.string.close), object : OnDialogButtonListener {
                override fun onRightButtonClick() {

                }

                override fun onLeftButtonClick() {
                    finish()
                }
            })

            return true
        }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * Forwards every result to all pager pages and to the shown person and cart overlays, since
     * they start activities through this one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        for (fragment in fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }

        if (isTabPersonFragmentShowing && tabPersonFragment != null) {
            tabPersonFragment!!.onActivityResult(requestCode, resultCode, data)
        }

        if (isCartFragmentShowing && cartFragment != null) {
            cartFragment!!.onActivityResult(requestCode, resultCode, data)
        }

        // Only successful results go on to the request code checks below.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Request 401 is acted on only when neither the person nor the cart overlay is showing.
        if (requestCode == 401) {
            if (!isTabPersonFragmentShowing && !isCartFragmentShowing) {
                if (isLoginShowCHatSupport) {
                    isLoginShowCHatSupport = false
                    val itemUser = MyApplication.getInstance().dataManager.itemUser

                    if (itemUser != null && itemUser.role == "admin") {
                        gotoActivity(ChatSupportActivity::class.java)
                    } else {
                        val message = getString(R.string.msg_require_login_admin)
                        showToast(message)
                    }
                }
            }
        }
    }

    /**
     * Clears the flag that onCreate set.
     */
    override fun onDestroy() {
        instance = false
        super.onDestroy()
    }

    /**
     * Swaps the animated center logo for the static action bar logo on a later main-thread turn.
     */
    fun setLogoPos() {
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<ImageView>(R.id.imageLogoActionbarCenter).visibility = View.GONE
            findViewById<ImageView>(R.id.imageLogoActionbar).visibility = View.VISIBLE
        }, 0)
    }

    /**
     * Refreshes everything that depends on the current user: the forum page, interactive
     * visibility, the admin-only notification button, the user id text and the avatar.
     */
    fun updateUIChangeAcount() {
        runOnUiThread {
            if (selectedFragment != null && selectedFragment is WebviewFragment) {
                val webviewFragment = selectedFragment as WebviewFragment
                webviewFragment.checkUrlForum()
            } else {
                // When the forum page isn't shown, this static flag asks it to check the user
                // change later.
                WebviewFragment.isCheckUserChange = true
            }

            mainInteractiveFragment?.checkShowInterActive()

            val user = MyApplication.getInstance().dataManager.itemUser

            val buttonNotification = findViewById<ImageView>(R.id.buttonNotification)
            // The notification button shows only for a user whose role is "admin".
            buttonNotification?.visibility = if (user != null && "admin" == user.role) View.VISIBLE else View.GONE

            if (user == null) {
                findViewById<ImageView>(R.id.buttonPerson).setImageResource(R.mipmap.ic_avatar)
                findViewById<TextView>(R.id.textUserId).visibility = View.GONE
            } else {
                // The id line is shown only when the user has an id; otherwise its earlier
                // visibility stays.
                if (user.id != null) {
                    TextUtil.setHtmlTextView("ID:" + user.id, findViewById<TextView>(R.id.textUserId))
                    findViewById<TextView>(R.id.textUserId).visibility = View.VISIBLE
                }

                MyApplication.getInstance().loadImageCircleClearCache(this@MainActivity, findViewById<ImageView>(R.id.buttonPerson), user.avatar, R.mipmap.ic_avatar)
            }
        }
    }

    /**
     * Reaches the live stream fragment either as the selected page or nested in the interactive
     * page; other pages are left alone.
     */
    fun setCanShowInteractive(isShow: Boolean) {
        runOnUiThread {
            if (selectedFragment != null && selectedFragment is InteractiveLiveStreamFragment) {
                val interactiveLiveStreamFragment = selectedFragment as InteractiveLiveStreamFragment
                interactiveLiveStreamFragment.setOnScreenInteractive(isShow)
            }

            if (selectedFragment != null && selectedFragment is MainInteractiveFragment) {
                val mainInteractiveFragment = selectedFragment as MainInteractiveFragment
                val interactiveLiveStreamFragment = mainInteractiveFragment.interactiveLiveStreamFragment
                if (interactiveLiveStreamFragment != null) {
                    interactiveLiveStreamFragment.setOnScreenInteractive(isShow)
                }
            }
        }
    }

    /**
     * Starts ServiceUtilTT's repeating config request; each successful response rebuilds the live
     * stream fragment on the main thread.
     */
    fun startGetConfigInteractive() {
        ServiceUtilTT.startTimerRequestConfig(this, "galnodex", object: OnGetConfigInteractiveListener {
            override fun onResponse(
                isSuccess: Boolean,
                message: String?,
                item: ItemInteractiveConfig?
            ) {
                if (isSuccess) {
                    runOnUiThread { mainInteractiveFragment?.initInteractiveLiveStreamFragment() }
                }
            }
        }, 10000)
    }

    /**
     * Stops the request timer started by startGetConfigInteractive.
     */
    private fun stopTimerGetLive() {
        ServiceUtilTT.stopRequestConfig()
    }

    /**
     * Calling showNotify here handles a notification target set while the activity was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        hideLoadingDialog()
        showNotify()
    }

    override fun onPause() {
        super.onPause()

        // Polling stops whenever the activity leaves the foreground; the interactive page's
        // onResume starts it again through its onShowListener.
        stopTimerGetLive()
        // The interactive socket is closed whenever the activity leaves the foreground, before a
        // screen opened over it takes the shared socket (onStop comes after that screen has
        // opened its own, and would close that one).
        mainInteractiveFragment?.closeSocket()
    }

    /**
     * Fetches the popup config once from initUI; a non-200 status, a failed request or an
     * unparsable result leaves no popup.
     */
    private fun getPopup() {
        if (isDestroyed || isFinishing) {
            return
        }

        val myHttpRequest = MyHttpRequest(this@MainActivity)
        myHttpRequest.request(false, ServiceUtilTT.validAPIDGTH(this@MainActivity, "v1.0/tuongtactv/configPopup"),
            null, object : MyHttpRequest.ResponseListener {
                override fun onSuccess(statusCode: Int, responseString: String?) {
                    val jsonObject = JsonParser.getJsonObject(responseString)
                    val status = JsonParser.getInt(jsonObject, "status")
                    if (status != 200) {
                        return
                    }

                    val result = JsonParser.getString(jsonObject, "result")

                    val gson = Gson()
                    var item: ItemNotify? = null
                    // A parse failure leaves item null, and showPopup returns early on null.
                    try {
                        item = gson.fromJson<ItemNotify>(result, ItemNotify::class.java)
                    } catch (e: Exception) {
                    }

                    // The response can arrive after the activity has closed, so no dialog is shown
                    // in that case.
                    if (isFinishing || isDestroyed) {
                        return
                    }

                    val finalItem = item
                    runOnUiThread { showPopup(finalItem) }
                }

                override fun onFailure(statusCode: Int) {

                }
            })
    }

    /**
     * Shows the popup at most count times per popup id, using counters kept in shared preferences.
     */
    private fun showPopup(itemNotify: ItemNotify?) {
        if (itemNotify == null) {
            return
        }
        // A popup with no message, image, video or full image has nothing to show.
        if (itemNotify.message.isNullOrEmpty() && itemNotify.image.isNullOrEmpty() && itemNotify.video.isNullOrEmpty() && itemNotify.fullImage.isNullOrEmpty()) {
            return
        }

        val context = this@MainActivity
        val id = SharedPreferencesManager.getPopupID(context)
        var count = SharedPreferencesManager.getPopupCount(context)

        // A new popup id restarts the shown counter
        if (itemNotify.id != null && itemNotify.id != id) {
            SharedPreferencesManager.savePopupID(context, itemNotify.id!!)
            SharedPreferencesManager.savePopupCount(context, 0)
            count = 0
        }

        // Example: count 3 with 3 shows stored returns here; with 2 stored it shows and stores 3.
        // A null count puts no limit on showing.
        if (itemNotify.count != null && itemNotify.count!! <= count) {
            return
        }

        // The counter is bumped before the dialog is shown, so it counts display attempts.
        SharedPreferencesManager.savePopupCount(context, count + 1)

        // A full image takes priority and shows alone; its left button runs the popup action.
        if (!itemNotify.fullImage.isNullOrEmpty()) {
            GeneralUtils.showDialogImage(
                this@MainActivity,
                true,
                true,
                itemNotify.fullImage,
                object : OnDialogButtonListener {
                    override fun onRightButtonClick() {

                    }

                    override fun onLeftButtonClick() {
                        clickPoup(itemNotify)
                    }
                })
        } else {
            // Only the four known content types get an action button title; any other type leaves
            // it null.
            var buttonTitle: String? = null
            if (!itemNotify.contentType.isNullOrEmpty()) {
                when (itemNotify.contentType) {
                    "video" -> buttonTitle = "Xem ngay"
                    "live" -> buttonTitle = "Xem ngay"
                    "news" -> buttonTitle = "Xem ngay"
                    "web" -> buttonTitle = "Xem ngay"
                }
            }

            GeneralUtils.showDialogIncludeImage(this@MainActivity, true, true, itemNotify.title,
                itemNotify.message, itemNotify.image, itemNotify.video, "Bỏ qua",
                buttonTitle, itemNotify.time, object : OnDialogButtonListener {
                    override fun onRightButtonClick() {
                        clickPoup(itemNotify)
                    }

                    override fun onLeftButtonClick() {

                    }
                })
        }
    }

    /**
     * Runs the popup's action by content type: video and news open the detail screen for
     * contentId, live moves to the interactive page, web opens url; other types do nothing.
     */
    fun clickPoup(itemNotify: ItemNotify) {
        if (itemNotify.contentType.isNullOrEmpty()) {
            return
        }

        when (itemNotify.contentType) {
            "video", "news" -> {
                // Without a content id there is nothing to open.
                if (itemNotify.contentId.isNullOrEmpty()) {
                    return
                }

                val newsItem = ItemNews()
                newsItem.id = itemNotify.contentId
                newsItem.contentType = itemNotify.contentType

                goDetailNewsActivity(newsItem)
            }
            "live" -> moveToTab(2)
            "web" -> openLink(itemNotify.url)
            else -> {
            }
        }
    }

    /**
     * The interactive page may consume back, for example to leave its own inner screen, before the
     * default handling.
     */
    override fun onBackPressed() {
        if (mainInteractiveFragment != null) {
            if (mainInteractiveFragment!!.canBack()) {
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * The interactive page is pager position 2.
     */
    fun showInteractive() {
        runOnUiThread { moveToTab(2) }
    }

    /**
     * Maps the target to a page or the person overlay, then clears typeShowNotify whatever its
     * value, so each target is acted on once.
     */
    fun showNotify() {
        if (typeShowNotify == "interactive") {
            showInteractive()
        } else if (typeShowNotify == "forum") {
            showForum()
        } else if (typeShowNotify == "video") {
            runOnUiThread { moveToTab(3) }
        } else if (typeShowNotify == "news") {
            runOnUiThread { moveToTab(4) }
        } else if (typeShowNotify == "home") {
            runOnUiThread { moveToTab(0) }
        } else if (typeShowNotify == "personal") {
            runOnUiThread {
                Handler(Looper.getMainLooper()).postDelayed({
                    showPersonFragment()
                }, 100)
            }
        }
        typeShowNotify = null
    }

    fun showForum() {
        runOnUiThread { moveToTab(1) }
    }

    /**
     * Defers initITV(true) by 200 ms.
     */
    fun initITV() {
        Handler(Looper.getMainLooper()).postDelayed({
            initITV(true)
        }, 200)
    }

    /**
     * Plays or pauses only when the interactive page is the selected page.
     */
    fun playPlayer(isPlay: Boolean) {
        if (selectedFragment != null && selectedFragment is MainInteractiveFragment) {
            val mainInteractiveFragment = selectedFragment as MainInteractiveFragment
            mainInteractiveFragment.playPlayer(isPlay)
        }
    }

    /**
     * The forum page, created in initPager at position 1.
     */
    var webviewFragment: WebviewFragment? = null

    /**
     * Shared across instances: instance marks a live MainActivity, and typeShowNotify carries a
     * pending notification target for showNotify and autoLogin.
     */
    companion object {
        var instance = false
        var typeShowNotify: String? = null
    }
}
