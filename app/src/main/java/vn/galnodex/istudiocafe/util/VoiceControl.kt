/*
 * Runs an in-app voice assistant inside a FragmentActivity. It shows a floating icon with a column
 * of utility shortcuts, opens a VoiceControlFragment panel, and turns recognized phrases into tab
 * switches, utility screens, volume changes, app exit or settings changes. Setup starts in
 * initVoiceManger, which gets RECORD_AUDIO, fills both utility lists, creates layoutIconVoice and,
 * on first init, offers a prompt through initItemCaseList. Recognized text reaches
 * navigationFollowVoiceResult through onResultListener or onDoTaskListener, and shortcuts go
 * through clickItemUtility to showFragment, which keeps one currentFragment in the frameLayoutITV
 * container. The panel and the wake-word KontinuousRecognitionManager take turns: showing a panel
 * destroys the recognizer, and dismissing it clears voiceControlFragment and calls
 * startListenContinuos, while OnITVListener tells the host when to pause or resume its player.
 */
package vn.galnodex.istudiocafe.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import vn.go.fenvibex.fragment.calendar.CalendarFragment
import vn.go.fenvibex.fragment.car.CarFragment
import vn.go.fenvibex.fragment.covid.CovidVnFragment
import vn.go.fenvibex.fragment.currency.CurrencyFragment
import vn.go.fenvibex.fragment.gold.GoldFragment
import vn.go.fenvibex.fragment.weather.WeatherFragment
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.go.fenvibex.model.ItemCategory
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.activity.SplashActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.voicecontrol.adapter.ItemUtilityAdapter
import vn.galnodex.voicecontrol.listener.OnClickListener
import vn.galnodex.voicecontrol.listener.OnDoTaskListener
import vn.galnodex.voicecontrol.listener.OnShowDismissListener
import vn.galnodex.voicecontrol.listener.RecognitionCallback
import vn.galnodex.voicecontrol.model.ItemCase
import vn.galnodex.voicecontrol.model.ItemCaseAnswer
import vn.galnodex.voicecontrol.model.ItemUtility
import vn.galnodex.voicecontrol.voiceControl.KontinuousRecognitionManager
import vn.galnodex.voicecontrol.voiceControl.MyRequestPermissions
import vn.galnodex.voicecontrol.voiceControl.VcUtils
import vn.galnodex.voicecontrol.voiceControl.VoiceControlFragment
import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

/**
 * Holds the voice-assistant state for one activity. isFirstInit enables the first-run greeting and
 * the prompt in initVoiceManger. oniTVListener is optional and every call on it is a safe call, so
 * a null listener just drops the host notifications. iTVHeightInPx sizes only the panel opened by
 * the Boolean overload of showVoiceControlFragment, and isStatusBarMargin is forwarded to each
 * utility fragment factory.
 */
class VoiceControl(
    val activity: FragmentActivity,
    val isFirstInit: Boolean = false,
    val oniTVListener: OnITVListener? = null,
    val iTVHeightInPx: Int? = 0,
    val isStatusBarMargin: Boolean = false
) {
    companion object {
        /**
         * Shared by every instance. initVoiceManger, both showVoiceControlFragment overloads and
         * startListenContinuos read it together with VcUtils.ENABLE_VOICE_CONTROLLER, and both
         * must be true before anything starts.
         */
        var ENABLE_VOICE_CONTROL = true
        /**
         * Tab codes passed as the first argument of OnITVListener.onSwitchAppHandle.
         * navigationFollowVoiceResult sends only TYPE_TAB_HOME, TYPE_TAB_NEWS and TYPE_TAB_VIDEO.
         */
        const val TYPE_TAB_HOME = 1
        const val TYPE_TAB_NEWS = 2
        const val TYPE_TAB_TV = 3
        const val TYPE_TAB_RADIO = 4
        const val TYPE_TAB_VIDEO = 5
        const val TYPE_TAB_AUDIO = 6
        const val TYPE_SEARCH = 7
    }

    /**
     * Floating icon view returned by VoiceControllerManager.showIconMenuVoice. Once it is
     * non-null, initVoiceManger returns early, so the utility lists are filled at most once per
     * instance.
     */
    var layoutIconVoice: View? = null
    /**
     * Ids that clickItemUtility and getItemUtility compare against ItemUtility.id. There is no id
     * 6. UTILITY_INTERACTIVE has no branch in clickItemUtility, so it falls through to the
     * not-available toast.
     */
    val UTILITY_VOICE_CONTROL = 0
    val UTILITY_COVID = 1
    val UTILITY_WEATHER = 2
    val UTILITY_CALENDAR = 3
    val UTILITY_GOLD = 4
    val UTILITY_CURRENCY = 5
    val UTILITY_CAR = 7
    val UTILITY_INTERACTIVE = 100

    /**
     * Shortcuts shown in the icon's utility column, ending with the voice-control entry.
     * getItemUtility searches only this list.
     */
    private val itemUtilityList = ArrayList<ItemUtility>()
    /**
     * The same shortcuts without the voice-control entry, handed to the panel, so the panel's list
     * has no entry that reopens the panel.
     */
    private val itemUtilityInsideList = ArrayList<ItemUtility>()

    /**
     * The panel currently shown, or null. Each onDismiss callback sets it back to null, and
     * startListenContinuos does nothing while it is set.
     */
    var voiceControlFragment: VoiceControlFragment? = null
    var itemCaseList: ArrayList<ItemCase>? = null
    /**
     * Prompt built by initItemCaseList; it is shown once and then cleared.
     */
    var itemCase: ItemCase? = null
    var msg: String? = null
    /**
     * Wake-word listener. startListenContinuos destroys any earlier one before creating a new one,
     * and the panels' onShow callbacks destroy it while a panel is open.
     */
    var kontinuousRecognitionManager: KontinuousRecognitionManager? = null
    /**
     * Utility fragment last added by showFragment. removeFragment does not clear it, so later
     * removals target the same instance.
     */
    var currentFragment: Fragment? = null


    /**
     * Suggested phrases passed to both panel overloads. Matching happens in
     * navigationFollowVoiceResult, not against this list.
     */
    val suggestList = arrayOf(
        "Trang chủ",
        "Home",
        "Tin tức",
        "Thời tiết",
        "Giá vàng",
        "Lịch",
        "Nổi bật",
        "Thời sự",
        "Tương tác",
        "Đấu giá",
        "Đấu giá truyền hình",
        "Truyền hình",
        "Video",
        "Tin tức",
        "Trang cá nhân",
        "Kho quà",
        "Voucher",
        "Tắt app",
        "Thoát app",
        "Back", "Quay lại",
        "Tăng âm lượng",
        "Giảm âm lượng",
        "Im lặng",
        "Mute"
    )

    /**
     * getRandomString picks one of these per recognized phrase, and it is spoken before each
     * navigation action.
     */
    private val iTVConfirmList = arrayOf(
        "iTV tìm thấy kết quả sau",
        "iTV tìm thấy thông tin sau"
    )


    /**
     * Builds a spoken prompt that offers four content choices and shows it in the panel. Each
     * ItemCaseAnswer is given a word array, a reply text and a key string.
     */
    fun initItemCaseList() {
        val list = ArrayList<ItemCaseAnswer>()

        list.add(
            ItemCaseAnswer(
                arrayOf("tivi"),
                " Ok, Tôi sẽ mở ngay!",
                "tivi"
            )
        )
        list.add(
            ItemCaseAnswer(
                arrayOf("radio"),
                " Ok, Tôi sẽ mở ngay!",
                "radio"
            )
        )
        list.add(
            ItemCaseAnswer(
                arrayOf("video"),
                " Ok, Tôi sẽ mở ngay!",
                "video"
            )
        )
        list.add(
            ItemCaseAnswer(
                arrayOf("tin tức", "news"),
                " Ok, Tôi sẽ mở ngay!",
                "tin tức"
            )
        )

        itemCase = ItemCase(
            "2",
            "Hiện đang có một số chương trình sau: <br/>1. Tivi<br/>2. Radio <br/>3. Video <br/>4. Tin tức " +
                    "<br/> Bạn có muốn xem gì không?",
            list,
            null,
            null
        )
        Log.e("GSON", Gson().toJson(itemCase))
        // The prompt was just assigned, so it is shown through the ItemCase overload of
        // showVoiceControlFragment, cleared, and the method returns.
        if (this.itemCase != null) {
            showVoiceControlFragment(this.itemCase!!)
            this.itemCase = null
            return
        }
        if (itemCaseList != null) {
            return
        }
        itemCaseList = ArrayList()
        itemCaseList?.add(
                ItemCase(
                        "2",
                        "Xin chào, sáng nay có một số video nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("video"),
                        "00:00",
                        "11:30"
                )
        )
        itemCaseList?.add(
                ItemCase(
                        "3",
                        "Xin chào, sáng nay có một số tin tức nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("tin tức"),
                        "00:00",
                        "11:30"
                )
        )
        itemCaseList?.add(
                ItemCase(
                        "2",
                        "Xin chào, trưa nay có một số video nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("video"),
                        "11:30",
                        "15:00"
                )
        )
        itemCaseList?.add(
                ItemCase(
                        "3",
                        "Xin chào, trưa nay có một số tin tức nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("tin tức"),
                        "11:30",
                        "15:00"
                )
        )
        itemCaseList?.add(
                ItemCase(
                        "2",
                        "Xin chào, chiều nay có một số video nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("video"),
                        "15:00",
                        "18:00"
                )
        )
        itemCaseList?.add(
                ItemCase(
                        "3",
                        "Xin chào, chiều nay có một số tin tức nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("tin tức"),
                        "15:00",
                        "18:00"
                )
        )

        itemCaseList?.add(
                ItemCase(
                        "4",
                        "Xin chào, chiều nay có một chủ đề mới trên diễn đàn, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("diễn đàn"),
                        "15:00",
                        "18:00"
                )
        )

        itemCaseList?.add(
                ItemCase(
                        "2",
                        "Xin chào,tối nay có một số video nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("video"),
                        "18:00",
                        "23:59"
                )
        )
        itemCaseList?.add(
                ItemCase(
                        "3",
                        "Xin chào,tối nay có một số tin tức nổi bật, bạn có muốn xem không?",
                        createListItemCaseAnswerYesNo("tin tức"),
                        "18:00",
                        "23:59"
                )
        )

        itemCaseList?.shuffle()



        for (ic in itemCaseList!!) {
            if (VcUtils.isInTime(ic.timeStartHHmm, ic.timeEndHHmm)) {
                showVoiceControlFragment(ic)
                break
            }
        }

    }

    /**
     * Builds a two-answer list. The first answer takes words such as "ok" and "yes" and carries
     * key; the second takes words such as "cancel" and a null key.
     */
    private fun createListItemCaseAnswerYesNo(
        key: String? = null, contentId: String? = null,
        contentType: String? = null
    ): ArrayList<ItemCaseAnswer> {
        val list = ArrayList<ItemCaseAnswer>()
        list.add(
            ItemCaseAnswer(
                arrayOf("có", "ok", "đồng ý", "mở", "yes"),
                "Ok,Tôi sẽ mở ngay!", key
            )
        )
        list.add(
            ItemCaseAnswer(
                arrayOf("không", "bỏ", "huỷ", "cancel"),
                "Ok, xin cảm ơn!", null
            )
        )
        return list
    }

    /**
     * Sets up the permission, the first-run greeting, the utility lists and the floating icon,
     * then schedules the prompt on first init. It calls itself again once RECORD_AUDIO is granted,
     * so every later step runs only while the permission is held.
     */
    fun initVoiceManger() {

        // Either switch being off skips all setup, including the permission request.
        if (!VcUtils.ENABLE_VOICE_CONTROLLER || !ENABLE_VOICE_CONTROL)
            return

        if (!MyRequestPermissions.hasPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO)
            )
        ) {
            // Requests the microphone permission and returns. onPermissionGranted re-runs this
            // method from the top, while denial or error leaves the voice features uninitialised
            // with no retry.
            MyRequestPermissions.requestPermission(
                activity = activity, arrayOf(Manifest.permission.RECORD_AUDIO),
                object : MyRequestPermissions.OnMyRequestPermissionListener {
                    override fun onPermissionGranted() {
                        initVoiceManger()
                    }

                    override fun onError() {

                    }

                    override fun onPermissionDenied() {
                    }
                }
            )
            return
        }


        // Launch counter stored under "MSG". For example, a stored 0 on first init sets the
        // greeting and saves 1; later launches read 1 or more and show no greeting. The counter is
        // incremented on every call, including calls that then return because the icon already
        // exists.
        val nMsg = VcUtils.getInt(activity, "MSG")
        if (isFirstInit) {
            if (nMsg < 1)
                msg =
                    "Xin chào! Vui lòng click icon iTV và giữ nguyên 3 giây để điều khiển bằng giọng nói!"
        }
        VcUtils.saveInt(activity, nMsg + 1, "MSG")
        // Prevents adding the utility items twice and creating a second icon.
        if (layoutIconVoice != null) {
            return
        }

        // msgVoice holds usage instructions, set only when a greeting was set. isClickIcon records
        // a long press so the delayed prompt is skipped. Both locals are captured by the click
        // listener and the Handler lambda, so a change made in one is seen by the other.
        var msgVoice: String? = null
        var isClickIcon = false
        if (!msg.isNullOrEmpty()) {
            msgVoice =
                "Bạn hãy nói theo từ khoá gợi ý. Ví dụ bạn muốn xem tivi hãy nói tivi khi icon micro xanh và có tín hiệu chạy. Cảm ơn"
        }

        // The voice-control entry must be added last, because the removeAt below drops the final
        // element of the copy.
        itemUtilityList.add(
            ItemUtility(
                UTILITY_COVID,
                "",
                R.drawable.ic_util_covid,
                "Số liệu Covid-19",
                "Covid-19"
            )
        )
        itemUtilityList.add(
            ItemUtility(
                UTILITY_WEATHER,
                "",
                R.drawable.ic_util_weather,
                "Thời tiết"
            )
        )
        itemUtilityList.add(
            ItemUtility(
                UTILITY_CALENDAR,
                "",
                R.drawable.ic_util_calendar,
                "Lịch vạn niên",
                "Lịch Việt"
            )
        )
        itemUtilityList.add(
            ItemUtility(
                UTILITY_GOLD,
                "",
                R.drawable.ic_util_gold,
                "Giá vàng"
            )
        )
        itemUtilityList.add(
            ItemUtility(
                UTILITY_CURRENCY,
                "",
                R.drawable.ic_util_currency,
                "Ngoại tệ"
            )
        )
        itemUtilityList.add(
            ItemUtility(
                UTILITY_CAR,
                "",
                R.drawable.ic_util_car,
                "Bảng giá xe ô tô",
                "Xe ô tô"
            )
        )
        itemUtilityList.add(
            ItemUtility(
                UTILITY_VOICE_CONTROL,
                "",
                R.drawable.bg_ic_utility_voice_vc,
                "Điều khiển bằng giọng nói",
                "iTV"
            )
        )

        itemUtilityInsideList.addAll(itemUtilityList)
        // With the seven items above, size is 7, so index 6 (the voice-control entry) is removed
        // from the panel's list.
        itemUtilityInsideList.removeAt(itemUtilityInsideList.size - 1)


        // Creates the icon with the greeting msg. A long press hides the utility column and opens
        // the panel with isSetListening true, a plain click does nothing, and a utility item click
        // goes to clickItemUtility.
        layoutIconVoice = VoiceControllerManager.showIconMenuVoice(
            activity = activity,
            msg = msg,
            iconSizeDp = 56f,
            10000L,
            onClick = object : OnClickListener {
                override fun onLongClick() {
                    showUtilityVertical(false)
                    showVoiceControlFragment(true, msgVoice)
                    // The instructions go out only on the first long press. Clearing msgVoice
                    // makes later presses use the random greeting, and isClickIcon cancels the
                    // pending prompt.
                    if (!msgVoice.isNullOrEmpty()) {
                        isClickIcon = true
                        msgVoice = null
                    }
                }

                override fun onClick() {

                }
            },
            isShowUtil = true,
            itemList = itemUtilityList,
            onItemClickListener = object : ItemUtilityAdapter.OnItemClickListener {
                override fun onClick(itemObject: ItemUtility?, position: Int) {
                    Log.e("UTILITY", "layoutIconVoice onClick" + position + "/" + itemObject?.title)
                    // A null item is ignored by returning from the listener.
                    clickItemUtility(itemObject ?: return)
                }

                override fun onClickOut(itemObject: ItemUtility?, position: Int) {
                }
            }
        )

        // If the manager still reports a panel as showing, its flag is reset and a fresh panel is
        // opened with isSetListening false.
        if (VoiceControllerManager.isShowing()) {
            VoiceControllerManager.setShowing(false)
            showVoiceControlFragment(false)
        }

        // On first init with a greeting set, initItemCaseList runs after 10000 ms, unless the icon
        // was long-pressed in the meantime. Without a greeting it runs at once.
        if (isFirstInit) {
            if (!msg.isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!isClickIcon) {
                        initItemCaseList()
                    }
                }, 10000)
                return
            }
            if (!isClickIcon) {
                initItemCaseList()
            }
        }
    }

    /**
     * Opens the utility fragment for one shortcut in the frameLayoutITV container, or the panel
     * for the voice-control entry. The host player is paused and a utility marked as showing
     * before anything else. The missing-container and unknown-id paths undo both calls, the
     * voice-control path leaves that to the panel's onDismiss, and a utility fragment undoes them
     * through its lifecycle listener.
     */
    private fun clickItemUtility(itemObject: ItemUtility) {

        // Shared by every utility fragment: resuming pauses the player and marks a utility as
        // showing, stopping clears that mark, and detaching resumes the player.
        val onLifeCycleListener = object : OnLifeCycleListener {
            override fun onResume() {
                oniTVListener?.onUtilShowing(true)
                oniTVListener?.onPlayPlayer(false)
            }

            override fun onStop() {
                oniTVListener?.onUtilShowing(false)
            }

            override fun onDetach() {
                oniTVListener?.onPlayPlayer(true)
            }
        }


        showUtilityVertical(false)
        oniTVListener?.onPlayPlayer(false)
        oniTVListener?.onUtilShowing(true)


        // Without the container in the current layout there is nowhere to add a fragment, so the
        // host state set above is restored and nothing opens.
        if (activity.findViewById<FrameLayout>(R.id.frameLayoutITV) == null) {
            oniTVListener?.onUtilShowing(false)
            oniTVListener?.onPlayPlayer(true)
            return
        }

        // Closes any open panel before switching; showFragment repeats this for direct callers.
        voiceControlFragment?.dismiss()
        // The category is built from the item's id, passed twice, and its title. The Covid branch
        // overrides its name.
        val category =
            ItemCategory(itemObject.id, itemObject.id, itemObject.title, null, null)
        when (itemObject.id) {
            UTILITY_COVID -> {
                category.name = "Thống kê số liệu Covid"
                val fragment: CovidVnFragment = CovidVnFragment.newInstance(category, isStatusBarMargin)
                fragment.onLifeCycleListener = onLifeCycleListener
                showFragment(activity, R.id.frameLayoutITV, fragment)
            }
            UTILITY_WEATHER -> {
                val fragment: WeatherFragment = WeatherFragment.newInstance(category, isStatusBarMargin)
                fragment.onLifeCycleListener = onLifeCycleListener
                showFragment(activity, R.id.frameLayoutITV, fragment)
            }
            UTILITY_CALENDAR -> {
                val fragment: CalendarFragment = CalendarFragment.newInstance(category, null, isStatusBarMargin)
                fragment.onLifeCycleListener = onLifeCycleListener
                showFragment(activity, R.id.frameLayoutITV, fragment)
            }
            UTILITY_GOLD -> {
                val fragment: GoldFragment = GoldFragment.newInstance(category, isStatusBarMargin)
                fragment.onLifeCycleListener = onLifeCycleListener
                showFragment(activity, R.id.frameLayoutITV, fragment)
            }
            UTILITY_CURRENCY -> {
                val fragment: CurrencyFragment = CurrencyFragment.newInstance(category, isStatusBarMargin)
                fragment.onLifeCycleListener = onLifeCycleListener
                showFragment(activity, R.id.frameLayoutITV, fragment)
            }
            UTILITY_CAR -> {
                val fragment: CarFragment = CarFragment.newInstance(category, isStatusBarMargin)
                fragment.onLifeCycleListener = onLifeCycleListener
                showFragment(activity, R.id.frameLayoutITV, fragment)
            }
            // Reopens the panel with isSetListening true. The player stays paused until that
            // panel's onDismiss resumes it.
            UTILITY_VOICE_CONTROL -> {
                showVoiceControlFragment(true)

            }
            else -> {
                // Reached for ids with no branch, such as UTILITY_INTERACTIVE. The host state set
                // above is restored because no fragment will do it.
                Toast.makeText(activity, "Hiện chưa có tính năng này!", Toast.LENGTH_SHORT)
                    .show()
                oniTVListener?.onUtilShowing(false)
                oniTVListener?.onPlayPlayer(true)
            }
        }

    }

    /**
     * Sends the final recognized text to navigationFollowVoiceResult, together with the current
     * voiceControlFragment field. RMS and partial results are ignored.
     */
    var onResultListener: VoiceControllerManager.OnResultListener? = object : VoiceControllerManager.OnResultListener {

        override fun onResult(result: String?) {
            navigationFollowVoiceResult(result, this@VoiceControl.voiceControlFragment)
        }

        override fun onRmsChanged(rms: Float) {
        }

        override fun onPartialResults(partialResult: String?) {
        }

    }

    /**
     * Handles a task chosen inside the panel. With no contentId, contentType is treated as spoken
     * text and run through the keyword matcher again. Otherwise an ItemNews with that id and type
     * is passed to the host.
     */
    var onDoTaskListener: OnDoTaskListener = object : OnDoTaskListener {
        override fun onDoTask(contentId: String?, contentType: String?) {
            if (contentId == null) {
                navigationFollowVoiceResult(contentType, voiceControlFragment)
                return
            }
            val itemNews = ItemNews()
            itemNews.id = contentId
            itemNews.contentType = contentType
            oniTVListener?.onGoDetailNews(itemNews)
        }

    }

    /**
     * Removes a fragment with the utility slide animations. commitAllowingStateLoss lets this run
     * after the activity has saved its state, but the change is lost if that state is restored.
     */
    fun removeFragment(activity: FragmentActivity, fragment: Fragment) {
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_right_to_left_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util
        )
        fragmentTransaction.remove(fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Keeps at most one utility fragment: the previous currentFragment is removed, the new one is
     * recorded, then it is added with its class simple name as tag.
     */
    fun showFragment(activity: FragmentActivity, containerId: Int, fragment: Fragment) {

        voiceControlFragment?.dismiss()
        if (currentFragment != null) {
            removeFragment(activity, currentFragment!!)
        }
        this.currentFragment = fragment

        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.fragment_right_to_left_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util
        )

        // A containerId of 0 or less adds the fragment with no view container.
        if (containerId > 0) {
            fragmentTransaction.add(containerId, fragment, fragment.javaClass.simpleName)
        } else {
            fragmentTransaction.add(fragment, fragment.javaClass.simpleName)
        }
        // The fragment is put on the back stack so a back press pops it; removeFragment does not
        // use the back stack.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()
    }


    /**
     * Shows a panel driven by a scripted ItemCase. A null case, like either disabled switch, does
     * nothing. Any open panel is dismissed first, so only one is referenced at a time.
     */
    fun showVoiceControlFragment(itemCase: ItemCase?) {
        if (!VcUtils.ENABLE_VOICE_CONTROLLER || itemCase == null || !ENABLE_VOICE_CONTROL)
            return

        oniTVListener?.onPlayPlayer(false)
        voiceControlFragment?.dismiss()
        voiceControlFragment = VoiceControlFragment.showFragment(
            activity, itemCase, suggestList, onResultListener, itemUtilityInsideList,
            object : ItemUtilityAdapter.OnItemClickListener {

                override fun onClick(itemObject: ItemUtility?, position: Int) {
                    clickItemUtility(itemObject ?: return)
                }

                override fun onClickOut(itemObject: ItemUtility?, position: Int) {
                }

            }, true, true, heightPx = 0
        )
        // Routes tasks picked in the panel back to onDoTaskListener.
        voiceControlFragment?.onDoTaskListener = onDoTaskListener
        voiceControlFragment?.onShowDismissListener = object :
                OnShowDismissListener {

                // voiceControlFragment must be cleared before startListenContinuos, which returns
                // early while a panel is referenced. Unlike the other overload, this dismissal
                // neither resumes the player nor clears the utility-showing mark.
                override fun onDismiss() {
                    voiceControlFragment = null
                    startListenContinuos()
                }

                // Stops wake-word recognition while the panel is open; onDismiss restarts it.
                override fun onShow() {
                    kontinuousRecognitionManager?.destroyRecognizer()
                    super.onShow()
                }
            }
    }

    /**
     * Shows the free-form panel, which listens afterwards when isSetListening is true. With no
     * msg, a greeting is picked at random; four of the five entries are the same text, so the "Xin
     * chào" variant comes up with probability 1/5.
     */
    fun showVoiceControlFragment(isSetListening: Boolean = false, msg: String? = null) {
        if (!VcUtils.ENABLE_VOICE_CONTROLLER || !ENABLE_VOICE_CONTROL)
            return


        val msgLocal = if (msg.isNullOrEmpty()) {
            getRandomString(
                arrayOf(
                    "Xin chào, iTV có thể giúp gì cho bạn?",
                    "iTV có thể giúp gì cho bạn?", "iTV có thể giúp gì cho bạn?",
                    "iTV có thể giúp gì cho bạn?", "iTV có thể giúp gì cho bạn?"
                )
            )
        } else {
            msg
        }

        oniTVListener?.onPlayPlayer(false)
        // Removes a shown utility fragment so the panel replaces it; currentFragment is left set.
        if (currentFragment != null) {
            removeFragment(activity, currentFragment!!)
        }

        voiceControlFragment = VoiceControlFragment.showFragment(
            activity = activity,
            msg = msgLocal,
            onResultListener = onResultListener,
            isListenerAfter = isSetListening,
            suggestList = suggestList,
            itemUtilityList = itemUtilityInsideList,
            onClickItemUtilityListener = object : ItemUtilityAdapter.OnItemClickListener {
                override fun onClick(itemObject: ItemUtility?, position: Int) {
                    clickItemUtility(itemObject ?: return)
                    Log.e("UTILITY", "VCFragment onClick" + position + "/" + itemObject.title)
                }

                override fun onClickOut(itemObject: ItemUtility?, position: Int) {
                }
            },
            heightPx = iTVHeightInPx ?: 0
        )

        voiceControlFragment?.onDoTaskListener = onDoTaskListener
        voiceControlFragment?.onShowDismissListener = object :
                OnShowDismissListener {
                // Ends the panel session: it clears the utility mark, clears the reference so
                // startListenContinuos can run, then resumes the player.
                override fun onDismiss() {
                    oniTVListener?.onUtilShowing(false)
                    voiceControlFragment = null
                    startListenContinuos()
                    oniTVListener?.onPlayPlayer(true)
                }

                // Pauses the player and stops wake-word recognition while the panel is shown.
                override fun onShow() {
                    oniTVListener?.onPlayPlayer(false)
                    kontinuousRecognitionManager?.destroyRecognizer()
                    super.onShow()
                }
            }
    }


    /**
     * Linear search by id over the icon list. It returns null when the id is absent, for example
     * after removeItemUtility took it out. In that case the matched voice branch speaks its
     * confirmation but opens nothing.
     */
    private fun getItemUtility(id: Int): ItemUtility? {
        for (pos in itemUtilityList) {
            if (pos.id == id) {
                return pos
            }
        }
        return null
    }

    /**
     * Maps recognized text to one action. It lower-cases the text and tests substrings in the
     * order of the when branches, and the first match wins. For example, "xem video tin tức"
     * contains both "video" and "tin tức" but opens the video tab, because that branch comes
     * first. Null or empty text does nothing.
     */
    private fun navigationFollowVoiceResult(
        str: String?,
        voiceControlFragment: VoiceControlFragment?
    ) {
        if (str.isNullOrEmpty())
            return
        val key = str.lowercase()
        // Picked once per call and spoken by whichever navigation branch matches.
        val randomStringConfirm = getRandomString(iTVConfirmList)
        Loggers.e("VoiceControl", "key = $key")
        when {
            key.contains("covid") || key.contains("corona") || key.contains("virus") || key.contains("vi rút") -> {
                val item = getItemUtility(UTILITY_COVID)
                // The action is the trailing lambda of speakWithDismiss. With no panel, the safe
                // call skips the whole call, so the lambda never runs and nothing opens.
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    if (item != null)
                        clickItemUtility(item)
                }
            }
            key.contains("thời tiết") || key.contains("nhiệt độ") || key.contains("độ ẩm") -> {
                val item = getItemUtility(UTILITY_WEATHER)
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    if (item != null)
                        clickItemUtility(item)
                }

            }
            key.contains("lịch âm") || key.contains("lịch dương") || key.contains("lịch vạn niên") || key.contains(
                "lịch việt"
            ) ||
                    key.contains("lịch hôm nay") || key.contains("lịch tháng") || key.contains("ngày âm") || key.contains(
                "ngày dương"
            ) ||
                    key.contains("lịch 2021") || key.contains("lịch 2022") || key.contains("xem lịch") -> {
                val item = getItemUtility(UTILITY_CALENDAR)
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    if (item != null)
                        clickItemUtility(item)
                }

            }
            key.contains("giá vàng") || key.contains("chỉ vàng") || key.contains("nhẫn vàng") || key.contains(
                "sjc"
            ) ||
                    key.contains("doji") || key.contains("pnj") || key.contains("bảo tín minh châu") -> {
                val item = getItemUtility(UTILITY_GOLD)
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    if (item != null)
                        clickItemUtility(item)
                }

            }
            key.contains("ngoại tệ") || key.contains("ngoại hối") || key.contains("tỷ giá") || key.contains(
                "đô la"
            ) ||
                    key.contains("euro") || key.contains("bảng anh") -> {
                val item = getItemUtility(UTILITY_CURRENCY)
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    if (item != null)
                        clickItemUtility(item)
                }

            }
            key.contains("giá xe ô tô") || key.contains("ô tô") || key.contains("giá xe hơi") || key.contains(
                "bảng giá xe"
            ) ||
                    key.contains("xe vinfast") || key.contains("xe vin phát") || key.contains("giá xe con") || key.contains(
                "giá ô tô"
            ) ||
                    key.contains("giá xe hơi") -> {
                val item = getItemUtility(UTILITY_CAR)
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    if (item != null)
                        clickItemUtility(item)
                }

            }
            //Trang chủ
            key.contains("trang chủ") || key.contains("home") -> {
                // typeShowNotify is set before speaking, so it changes even when there is no panel
                // and the tab switch is skipped.
                MainActivity.typeShowNotify = "home"
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    oniTVListener?.onSwitchAppHandle(TYPE_TAB_HOME, key)
                }
            }
            key.contains("video") -> {
                MainActivity.typeShowNotify = "video"
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    oniTVListener?.onSwitchAppHandle(TYPE_TAB_VIDEO, key)
                }
            }
            key.contains("tin tức") || key.contains("news") || key.contains("tin bài") || key.contains(
                "bài viết"
            ) ||
                    key.contains("thời sự") -> {
                MainActivity.typeShowNotify = "news"
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    oniTVListener?.onSwitchAppHandle(TYPE_TAB_NEWS, key)
                }
            }

            // The interactive, personal and news phrases all pass TYPE_TAB_NEWS. They are told
            // apart only by the typeShowNotify value and the keyword.
            key.contains("đấu giá") || key.contains("truyền hình") || key.contains("tương tác") -> {
                MainActivity.typeShowNotify = "interactive"
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    oniTVListener?.onSwitchAppHandle(TYPE_TAB_NEWS, key)
                }
            }

            key.contains("tài khoản") || key.contains("cá nhân") || key.contains("personal") -> {
                MainActivity.typeShowNotify = "personal"
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    oniTVListener?.onSwitchAppHandle(TYPE_TAB_NEWS, key)
                }
            }

            // Matching is by substring, so any phrase containing "quà" lands here unless an
            // earlier branch matched first.
            key.contains("kho quà") || key.contains("quà") || key.contains("voucher") || key.contains(
                    "vốt chơ") ||  key.contains("vâu chờ")-> {
                voiceControlFragment?.speakWithDismiss(randomStringConfirm) {
                    GeneralUtils.openMyVoucher(activity)
                }
            }
            key.contains("trở lại") || key.contains("trở về") || key.contains("quay lại") || key.contains(
                "quay về"
            ) ||
                    key.contains("back") -> {
                // Only dismisses the panel; there is no other navigation.
                if (voiceControlFragment != null) {
                    voiceControlFragment.dismiss()
                }
            }

            key.contains("kết thúc") || key.contains("tắt áp") || key.contains("tắt app") || key.contains(
                "close app"
            ) ||
                    key.contains("tắt máy") || key.contains("thoát áp") || key.contains("thoát app") ||
                    key.contains("thoát ứng dụng")  || key.contains("đóng ứng dụng") || key.contains("đóng app") -> {
                // finishAndRemoveTask finishes the activity and removes its task from the
                // recent-apps list.
                voiceControlFragment?.dismiss()
                activity.finishAndRemoveTask()
            }

            key.contains("ẩn áp") || key.contains("ẩn app") || key.contains("hide app") || key.contains(
                "hide áp"
            ) ||
                    key.contains("màn hình chính") -> {
                // Starting an ACTION_MAIN intent with CATEGORY_HOME shows the home screen and
                // sends the app to the background; the player is then told to resume.
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                activity.startActivity(startMain)
                voiceControlFragment?.dismiss()
                oniTVListener?.onPlayPlayer(true)
            }

            key.contains("tăng âm lượng") || key.contains("tăng tiếng") || key.contains("to lên") ||
                    key.contains("mở tiếng") || key.contains("to tiếng") -> {
                // adjustVolume moves the most relevant active stream by one step, and
                // FLAG_PLAY_SOUND plays a feedback tone.
                val audioManager =
                    activity.applicationContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustVolume(
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND
                )
                voiceControlFragment?.speakWithTyping("Đã tăng âm lượng")
            }

            key.contains("giảm âm lượng") || key.contains("nhỏ âm lượng") ||
                    key.contains("nhỏ đi") || key.contains("giảm tiếng") || key.contains("nhỏ tiếng") -> {
                val audioManager =
                    activity.applicationContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustVolume(
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND
                )
                voiceControlFragment?.speakWithTyping("Đã giảm âm lượng")
            }
            key.contains("im lặng") || key.contains("câm") || key.contains("mute") || key.contains(
                "tắt tiếng"
            ) || key.contains("tắt âm") -> {
                // ADJUST_MUTE mutes the stream, and FLAG_SHOW_UI shows the system volume panel.
                val audioManager =
                    activity.applicationContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustVolume(
                    AudioManager.ADJUST_MUTE,
                    AudioManager.FLAG_SHOW_UI
                )
                voiceControlFragment?.speakWithTyping("Đã tắt âm thanh")
            }
            //itv chạy ngầm
            key.contains("tắt trợ lý") || key.contains("tắt chạy ngầm itv") || key.contains("stop itv")
                    || key.contains("tạm dừng itv") || key.contains("tắt chạy ngầm") || key.contains("tắt itv chạy ngầm")
            || key.contains("đóng chạy ngầm") || key.contains("đóng itv chạy ngầm") -> {
                // Stores the background-listening setting; startListenContinuos checks
                // VcUtils.isListeningBackground before it starts. Branch order matters here: "tắt
                // itv chạy ngầm" also contains "itv chạy ngầm" from the next branch, but this
                // branch is tested first.
                VcUtils.setListeningContinuousBackground(activity, false)
                voiceControlFragment?.speakWithTyping(
                    "Bạn đã tắt tính năng \" iTV Chạy ngầm\"."
                )
            }
            key.contains("bật trợ lý") || key.contains("bật chạy ngầm iTV") || key.contains("bật itv") || key.contains(
                "mở itv"
            )
                    || key.contains("mở trợ lý") || key.contains("bật chạy ngầm") || key.contains("itv chạy ngầm")
                     || key.contains("mở chạy ngầm")-> {
                VcUtils.setListeningContinuousBackground(activity, true)
                voiceControlFragment?.speakWithTyping(
                    "Bạn đã bật tính năng \" iTV Chạy ngầm\". Khi ẩn giao diện điều khiển bạn chỉ cần nói \"iTV\" " +
                            "thì giao diện điều khiển sẽ hiện lên."
                )
            }
            //tự động nghe
            key.contains("tắt tự động nghe") || key.contains("tắt nghe tự động") || key.contains("tắt nghe liên tục")
                    || key.contains("tắt trò chuyện") || key.contains("tắt luôn nghe") || key.contains("đóng nghe tự động")
                     ||  key.contains("đóng tự động nghe")
            ->  {
                VcUtils.setListeningAuto(activity, false)
                voiceControlFragment?.speakWithTyping(
                    "Bạn đã tắt tính năng \"Tự động nghe\". Hãy nhấn biểu tượng mic ở phía trên bên trái màn hình để ra lệnh cho iTV nhé!"
                )
            }

            //tự động nghe
            key.contains("bật tự động nghe") || key.contains("nghe tự động") || key.contains("nghe liên tục")
                    || key.contains("bật trò chuyện") || key.contains("bật luôn nghe")  ->{
                // "tắt nghe tự động" also contains "nghe tự động", but the preceding branch
                // catches it first, so only phrases without an off word reach here.
                VcUtils.setListeningAuto(activity, true)
                voiceControlFragment?.speakWithTyping(
                    "Bạn đã bật tính năng \"Tự động nghe\". Chế độ này giúp iTV trò chuyện liên tục với bạn cho đến khi hiển thị kết quả. iTV có thể giúp gì cho bạn?"
                )
            }

            else -> {

                // Without a panel, unmatched text is dropped silently, since every reply below
                // goes through the panel.
                if (voiceControlFragment == null)
                    return

                // Each handResultCase call gets the key, a word list and a reply, and a true
                // result ends handling. The lists are tried in order: greetings, then coffee and
                // milk, then the list passed with isDismiss = true, then the assistant's name. So
                // "chào itv" is answered as a greeting.
                if (voiceControlFragment.handResultCase(
                        key,
                        arrayOf("xin chào", "chào", "chào bạn", "hello"),
                        "Xin chào, iTV có thể giúp gì cho bạn?"
                    )
                ) {
                    return
                }
                if (voiceControlFragment.handResultCase(
                        key, arrayOf("cà phê", "sữa", "coffee"),
                        "Không có rồi. Bạn ra cửa hàng mua nhé!"
                    )
                ) {
                    return
                }

                if (voiceControlFragment.handResultCase(
                        key, arrayOf("lui", "ẩn", "biến", "cút", "bye", "tắt itv"),
                        getRandomString(
                            arrayOf("Bạn cần hỗ trợ gì hãy gọi iTV nhé!")
                        ), isDismiss = true
                    )
                ) {
                    return
                }

                if (voiceControlFragment.handResultCase(
                        key, arrayOf("atv", "itv"),
                        getRandomString(
                            arrayOf(
                                "iTV có thể giúp gì cho bạn?",
                                "iTV có thể hỗ trợ gì cho bạn?"
                            )
                        )
                    )
                ) {
                    return
                }
                // Fallback when no list matched: one of two retry replies, picked at random.
                voiceControlFragment.speakWithTyping(
                    getRandomString(
                        arrayOf(
                            "Yêu cầu này chưa được thực hiện. Thử lại từ khoá khác nhé!",
                            "Bạn có thể diễn đạt lại không?"
                        )
                    )
                )
            }
        }
    }


    /**
     * Callbacks to the hosting screen. onPlayPlayer(false) is sent before a panel or utility
     * opens, and onPlayPlayer(true) when it closes. onUtilShowing tracks whether a utility or
     * panel covers the screen. onSwitchAppHandle receives a TYPE_TAB code plus the lower-cased
     * phrase, and onGoDetailNews receives the item built in onDoTaskListener.
     */
    interface OnITVListener {
        fun onPlayPlayer(isPlay: Boolean)
        fun onSwitchAppHandle(type: Int, keyword: String?)
        fun onUtilShowing(isShowing: Boolean)
        fun onGoDetailNews(itemObj: ItemNews?)
    }

    /**
     * INVISIBLE keeps the icon's layout space, unlike GONE.
     */
    fun hideIconVoiceController() {
        layoutIconVoice?.visibility = View.INVISIBLE
    }

    fun showIconVoiceController() {
        layoutIconVoice?.visibility = View.VISIBLE
    }


    /**
     * Starts the wake-word listener for "itv" and "atv". It is skipped on SplashActivity, when
     * either switch is off, when background listening is off, or while a panel is referenced, so
     * it runs only between panel sessions.
     */
    fun startListenContinuos() {

        if (activity is SplashActivity)
            return

        if (!VcUtils.ENABLE_VOICE_CONTROLLER || !ENABLE_VOICE_CONTROL)
            return
        if (!VcUtils.isListeningBackground(activity)) {
            return
        }

        if (voiceControlFragment != null)
            return

        // Any earlier recognizer is destroyed before it is replaced, so this field holds only one
        // at a time.
        kontinuousRecognitionManager?.destroyRecognizer()
        kontinuousRecognitionManager = KontinuousRecognitionManager(
            activity, activationKeywords = arrayOf(
                "itv",
                "atv"
            ), shouldMute = false, callback = object : RecognitionCallback {
                override fun onKeywordDetected() {

                    val msg = getRandomString(
                        arrayOf(
                            "Xin chào, iTV có thể giúp gì cho bạn?",
                            "iTV có thể giúp gì cho bạn?", "iTV có thể giúp gì cho bạn?",
                            "iTV có thể giúp gì cho bạn?"
                        )
                    )
                    // The keyword callback moves to the UI thread before showing the panel,
                    // because fragment transactions need the main thread.
                    activity.runOnUiThread(Runnable {
                        showVoiceControlFragment(true, msg)
                    })
                }
            }
        )
        kontinuousRecognitionManager?.createRecognizer()
        kontinuousRecognitionManager?.startRecognition()

    }

    /**
     * Stops wake-word recognition and any speech in progress. The recognizer reference is kept,
     * and the next startListenContinuos destroys it again before creating a new one.
     */
    fun pauseVoiceControl() {
        kontinuousRecognitionManager?.destroyRecognizer()
        val voiceControllerManager = VoiceControllerManager.getInstance()
        voiceControllerManager?.stopSpeak()

    }


    /**
     * Picks one element by shuffling a copy and taking its first item, so the input array keeps
     * its order. Null or empty input returns null. With two entries, each comes back about half
     * the time.
     */
    fun getRandomString(arr: Array<String>?): String? {
        if (arr.isNullOrEmpty())
            return null
        val list = arr.toCollection(ArrayList())
        list.shuffle()
        return list[0]
    }


    /**
     * Shows or hides the utility column and its shadow inside the icon view; GONE takes them out
     * of layout. Every call in this class passes false.
     */
    private fun showUtilityVertical(isShow: Boolean = true) {
        val visible = if (isShow) View.VISIBLE else View.GONE
        layoutIconVoice?.findViewById<View>(R.id.layoutUtility)?.visibility = visible
        layoutIconVoice?.findViewById<View>(R.id.layoutShadow)?.visibility = visible
    }

    /**
     * Returns true when a fragment was recorded and a removal was committed, false when none was
     * recorded.
     */
    fun removeUtilityFragment(): Boolean {
        if (currentFragment != null) {
            removeFragment(activity, currentFragment!!)
            return true
        }
        return false
    }

    /**
     * Adds a shortcut to the front of both lists. Each list is checked by id on its own, so an
     * item already in one list can still be added to the other. Only the icon list's adapter is
     * notified.
     */
    fun addItemUtility(item: ItemUtility?) {
        if (item == null)
            return
        val isNotHaveItem = itemUtilityList.none { item.id == it.id }
        if (isNotHaveItem) {
            itemUtilityList.add(0, item)
            layoutIconVoice?.findViewById<RecyclerView>(R.id.layoutUtility)?.adapter?.notifyDataSetChanged()
        }
        val isNotHaveItemAtVC = itemUtilityInsideList.none { item.id == it.id }
        if (isNotHaveItemAtVC) {
            itemUtilityInsideList.add(0, item)
        }
    }

    fun removeItemUtility(item: ItemUtility?) {
        if (item == null)
            return
        // Removes the first entry with a matching id from each list. Breaking right after remove
        // stops the for-loop from stepping through a modified ArrayList, which would throw
        // ConcurrentModificationException.
        for (pos in itemUtilityList) {
            if (item.id == pos.id) {
                itemUtilityList.remove(pos)
                layoutIconVoice?.findViewById<RecyclerView>(R.id.layoutUtility)?.adapter?.notifyDataSetChanged()
                break
            }
        }
        for (pos in itemUtilityInsideList) {
            if (item.id == pos.id) {
                itemUtilityInsideList.remove(pos)
                break
            }
        }
    }


    /**
     * Adds or removes the interactive shortcut. Both helpers match by id, so a fresh ItemUtility
     * with UTILITY_INTERACTIVE finds and removes the one added earlier.
     */
    fun addItemUtilityInteractive(isAdd: Boolean) {

        val item = ItemUtility(
            id = UTILITY_INTERACTIVE,
            null,
            iconRes = R.drawable.ic_menu_interactive,
            title = "Gameshow Tương Tác",
            shortTitle = "Tương Tác"
        )
        if (isAdd)
            addItemUtility(item)
        else
            removeItemUtility(item)


    }

}
