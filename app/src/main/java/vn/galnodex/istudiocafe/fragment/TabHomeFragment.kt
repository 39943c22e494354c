/*
 * Builds a home screen out of cards from one server response. getData fetches the v2/apphome
 * endpoint, and handleData parses the reply in a background task. handleData passes each entry of
 * the result array to initHomeLayout, which turns it into the banner slider or a titled
 * RecyclerView section inside layoutHomeContent. Loading starts once through checkRefresh or init,
 * which isTabSelected guards, and again on pull-to-refresh, which clears the content first;
 * isLoading drops overlapping requests. News entries collect in itemNewList and become a voice
 * prompt half a second after parsing starts. The rest keeps the cart badge in step with the shared
 * cart, pauses the slider with the lifecycle, and resumes a game after a login started through
 * resultLauncher.
 */
package vn.galnodex.istudiocafe.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.glide.slider.library.SliderLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.animatedrv.AnimatedRecyclerView
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.text.NumberFormat
import org.json.JSONObject
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.GameActivity
import vn.galnodex.istudiocafe.activity.LiveStreamActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.adapter.ItemWebGameAdapter
import vn.galnodex.istudiocafe.adapter.ItemWinnerAdapter
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.customView.CustomViewPager
import vn.galnodex.istudiocafe.htextview.EvaporateTextView
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.model.ItemWebGame
import vn.galnodex.istudiocafe.model.ItemWiner
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.BackgroundExecutor
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.MySliderView
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.util.SpacesItemDecorationGridMultipleViewType
import vn.galnodex.istudiocafe.util.UiThreadExecutor
import vn.galnodex.voicecontrol.model.ItemCase
import vn.galnodex.voicecontrol.model.ItemCaseAnswer

class TabHomeFragment : Fragment() {
    /**
     * Set in onViewCreated. checkRefresh polls this flag so that the findViewById calls made by
     * init never run before the view exists.
     */
    var isViewCreated: Boolean = false
    /**
     * Reused across loads: getData creates it on the first load and cancels the previous request
     * before each later one, and onDetach cancels it as well.
     */
    var myHttpRequest: MyHttpRequest? = null
    var myHttpRequestSlide: MyHttpRequest? = null
    /**
     * Latch that lets init run only once per fragment instance. Pull-to-refresh does not reset it,
     * because it calls initData directly.
     */
    var isTabSelected: Boolean = false
    /**
     * True while a home request or its setup is running. getData returns early while it is set,
     * and the offline, failure, success and error-message paths all clear it.
     */
    var isLoading: Boolean = false
    var isOnPause: Boolean = false
    /**
     * Game the user tapped while logged out. resultLauncher starts it after a successful login,
     * and the dialog's cancel button clears it.
     */
    var currentItemGame: ItemWebGame? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_home_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        // Only a restored fragment builds itself here. On a fresh creation the content loads when
        // checkRefresh or init is called.
        if (savedInstanceState != null) {
            init()
        }
    }

    fun checkRefresh() {
        // Until onViewCreated has run, this re-posts itself on the main looper every 1000 ms. For
        // example, if the view appears 2.3 s after the first call, init runs on the check at about
        // 3 s.
        if (!isViewCreated) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ checkRefresh() }, 1000)
            return
        }
        init()
    }

    fun init() {
        // Second and later calls return here, so the listeners and the request are never set up
        // twice. The order initUI, initData, initControl only colours the spinner, starts the
        // request and wires the taps.
        if (isTabSelected) return
        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    fun getApiEvent() {

    }

    fun initUI() {
        // view!! relies on the view existing, which the checkRefresh and onViewCreated paths into
        // init ensure.
        val layoutRefresh: SwipeRefreshLayout = view!!.findViewById(R.id.layoutRefresh)
        layoutRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                requireActivity(),
                R.color.bg_color_actionbar_tt
            )
        )
    }

    fun initData() {
        getData()
    }

    fun showErrorNetwork(message: String) {
        // handleData's background task also calls this, so every view change is posted to the UI
        // thread. Clearing isLoading there lets a tap on the now visible textNotify start a new
        // request.
        activity?.runOnUiThread {
            view!!.findViewById<TextView>(R.id.textNotify).setText(message)
            view!!.findViewById<TextView>(R.id.textNotify).setVisibility(View.VISIBLE)
            view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
            isLoading = false
        }
    }

    fun getData() {
        // A detached fragment never starts a load, and a call made while a load is running, such
        // as a second retry tap, is ignored.
        if (isLoading || isDetached) return
        isLoading = true
        var mApp = MyApplication.getInstance()
        if (!mApp.isNetworkConnect()) {
            // The flag is reset before the offline message, so a later retry is not blocked by
            // this attempt.
            isLoading = false
            val strMsg = getString(R.string.msg_network_error)
            showErrorNetwork(strMsg)
            return
        }
        view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
        view!!.findViewById<TextView>(R.id.textNotify).setVisibility(View.GONE)
        // Keeps a single home request alive: an earlier one still running is cancelled instead of
        // finishing alongside the new one.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest?.cancel()
        }
        // The endpoint is given to ServiceUtilTT.validAPITT as the relative path v2/apphome,
        // together with the context.
        val link_api = ServiceUtilTT.validAPITT(
            context,
            "v2/apphome"
        )
        myHttpRequest!!.request(
            false,
            link_api,
            null,
            object : MyHttpRequest.ResponseListener {
                // Both callbacks post their view work through runOnUiThread, so they behave the
                // same whichever thread the request reports on.
                override fun onFailure(statusCode: Int) {
                    // A reply that arrives after detach is dropped, because the string and view
                    // lookups below need an attached fragment.
                    if (isDetached) {
                        return
                    }
                    isLoading = false
                    activity?.runOnUiThread {
                        val strMsg = getString(R.string.msg_network_error)
                        showErrorNetwork(strMsg)
                    }
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    if (isDetached) {
                        return
                    }
                    activity?.runOnUiThread {
                        view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
                    }
                    // isLoading is cleared before parsing, so a new load may start while
                    // handleData's task is still building cards.
                    isLoading = false

                    handleData(responseString)
                }
            }
        )
    }

    /**
     * Task keys for BackgroundExecutor. onDetach cancels the tasks under both keys, and
     * pull-to-refresh cancels those under KEY_HANDLE_HOME_LAYOUT so stale cards are not added
     * after the content is cleared.
     */
    val KEY_HANDLE_SLIDER = "KEY_HANDLE_SLIDER"
    val KEY_HANDLE_HOME_LAYOUT = "KEY_HANDLE_HOME_LAYOUT"
    /**
     * News items from every "news" card, appended by initHomeLayout in card order. handleData
     * turns them into the voice prompt, and pull-to-refresh empties the list before reloading.
     */
    var itemNewList: ArrayList<ItemNews> = ArrayList()

    /**
     * Parsing runs inside a BackgroundExecutor task under KEY_HANDLE_HOME_LAYOUT, and each card is
     * handed to UiThreadExecutor under the same key. The voice-prompt step below is scheduled at
     * once, independently of that task.
     */
    fun handleData(responseStr: String?) {
        //data
        BackgroundExecutor.execute(object :
            BackgroundExecutor.Task(
                KEY_HANDLE_HOME_LAYOUT, 0L,
                KEY_HANDLE_HOME_LAYOUT
            ) {
            override fun execute() {
                // A null or empty body, a body that is not a JSON object, and a missing result
                // array all end in the same empty-data message.
                if (responseStr.isNullOrEmpty()) {
                    val strMsg =
                        getString(R.string.msg_empty_data)
                    showErrorNetwork(strMsg)
                    return
                }
                var responseStr = responseStr.trim()
                val jsonObject = JsonParser.getJsonObject(responseStr)
                if (jsonObject == null) {
                    val strMsg =
                        getString(R.string.msg_empty_data)
                    showErrorNetwork(strMsg)
                    return
                }

                // Only status 200 builds cards. Any other status, or a missing one, shows the
                // server's msg field, or the empty-data text when msg is absent.
                val status = JsonParser.getInt(jsonObject, "status")
                if (status != null && status == 200) {
                    var jsonArray = JsonParser.getJsonArray(jsonObject, "result")
                    if (jsonArray == null) {
                        val strMsg =
                            getString(R.string.msg_empty_data)
                        showErrorNetwork(strMsg)
                        return
                    }
                    val numM = jsonArray!!.length()
                    // Gives an empty range when numM is 0, so an empty result array builds no
                    // cards and shows no message. For example, numM = 3 visits indices 0, 1 and 2.
                    for (i in if (numM > 0) 0..numM - 1 else IntRange.EMPTY) {
                        val jsonObj = jsonArray.getJSONObject(i)
                        if (jsonObj != null) {
                            // Cards are queued in array order with no delay. Most sections
                            // therefore appear in server order, except topUser and game, which
                            // initHomeLayout inserts at fixed positions.
                            UiThreadExecutor.runTask(KEY_HANDLE_HOME_LAYOUT, {
                                initHomeLayout(jsonObj)
                            }, 0L)
                        }
                    }
                } else {
                    var message = JsonParser.getString(jsonObject, "msg")
                    if (message == null) {
                        message =
                            getString(R.string.msg_empty_data)
                    }
                    showErrorNetwork(message!!)
                }
            }
        })
        // itemNewList is filled by initHomeLayout for "news" cards. This reads it 500 ms later,
        // so only news cards built by then are in the prompt.
        activity?.runOnUiThread {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                {
                    // initITV is called on MainActivity first. When no news card was parsed within
                    // the delay, nothing is set on voiceControl.
                    val validatedActivity = activity as? MainActivity
                    validatedActivity?.initITV()

                    if (itemNewList.size > 0) {
                        var itemCaseAnswerList: ArrayList<ItemCaseAnswer> = ArrayList()
                        // The text is the fixed intro line, then one numbered line per item joined
                        // by <br/>, then a closing question. With items A and B it reads intro,
                        // "<br/> 1.A", "<br/> 2.B", question.
                        var content = "Hôm nay có một số tin tức mới sau:"

                        var i = 1

                        for (itemInfos in itemNewList) {
                            content += "<br/> ${i++}." + itemInfos.name
                            // Each answer accepts either the number read out or the item's name,
                            // and carries the fixed reply text, the item id and its contentType. i
                            // - 1 is the number just written, since i was incremented in the line
                            // above.
                            itemCaseAnswerList.add(
                                ItemCaseAnswer(
                                    arrayOf(
                                        "${i - 1}",
                                        itemInfos.name!!
                                    ), "OK, tôi sẽ mở ngay", null, itemInfos.id,itemInfos.contentType
                                )
                            )
                        }

                        content += "<br/>Bạn có muốn xem tin gì không"
                        (activity as? BaseActivity)?.voiceControl?.itemCase =
                            ItemCase(
                                System.currentTimeMillis().toString(),
                                content, itemCaseAnswerList
                            )
                    }
                },
                500
            )
        }


    }

    /**
     * Fills the banner slider with one slide per item. A null or empty list hides the slider and
     * gives the content a 150 px top margin; otherwise the margin is 0 and the slider takes a 16:9
     * height.
     */
    fun initSlide(itemList: ArrayList<ItemNews>?) {
        val layoutParams =
            view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).layoutParams as LinearLayout.LayoutParams
        if (itemList == null || itemList.size == 0) {
            view!!.findViewById<SliderLayout>(R.id.sliderLayout).visibility = View.GONE
            layoutParams.topMargin = 150
            return
        }
        layoutParams.topMargin = 0
        view!!.findViewById<SliderLayout>(R.id.sliderLayout).visibility = View.VISIBLE
        val screenSize = ScreenSize(requireActivity())
        val sliderLayoutParams =
            view!!.findViewById<SliderLayout>(R.id.sliderLayout).layoutParams as LinearLayout.LayoutParams
        // Height follows screen width at 16:9 with integer division. For example, a width of 1080
        // gives 1080 * 9 / 16 = 607.
        sliderLayoutParams.height = screenSize.width * 9 / 16
        view!!.findViewById<SliderLayout>(R.id.sliderLayout).setLayoutParams(sliderLayoutParams)
        for (itemNews in itemList) {
            val textSliderView =
                object : MySliderView(requireActivity()) {
                    // Every slide clears its description layout and makes its background
                    // transparent, so only the image shows.
                    override fun getView(): View {
                        val v = super.getView()
                        val descriptionLayout : LinearLayout = v.findViewById(R.id.glide_slider_description_layout)
                        descriptionLayout.removeAllViews()
                        descriptionLayout.setBackgroundColor(Color.TRANSPARENT)
                        return v
                    }
                }
            textSliderView
                .image(itemNews.image)
                .setProgressBarVisible(true)
                .setOnSliderClickListener { slider ->
                    handleSlideClicked(itemNews)
                    return@setOnSliderClickListener
                }
            view!!.findViewById<SliderLayout>(R.id.sliderLayout).addSlider(textSliderView)
        }
        // Accordion transitions and a bottom-centre indicator are used. Each slide stays 5000 ms,
        // and touching does not stop cycling; onPause and onResume stop and restart it.
        view!!.findViewById<SliderLayout>(R.id.sliderLayout)
            .setPresetTransformer(SliderLayout.Transformer.Accordion)
        view!!.findViewById<SliderLayout>(R.id.sliderLayout)
            .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
        view!!.findViewById<SliderLayout>(R.id.sliderLayout).getPagerIndicator()
            .setDefaultIndicatorColor(
                ContextCompat.getColor(requireActivity(), R.color.indicator_selected),
                ContextCompat.getColor(requireActivity(), R.color.indicator_unselected)
            )
        view!!.findViewById<SliderLayout>(R.id.sliderLayout).setDuration(5000)
        view!!.findViewById<SliderLayout>(R.id.sliderLayout).stopCyclingWhenTouch(false)
    }

    fun handleSlideClicked(itemObj: ItemNews) {
        // Items without a contentType ignore the tap.
        if (itemObj.contentType.isNullOrEmpty()) return
        // "live", compared after trimming, switches MainActivity to tab index 2 instead of opening
        // a detail screen.
        if ("live" == itemObj.contentType?.trim()) {
            var validatedActivity = activity as? MainActivity
            validatedActivity?.moveToTab(2)
            return
        }
        // Any other type opens the news detail screen after 200 ms.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                GeneralUtils.goDetailNewsActivity(activity, itemObj)
            },
            200
        )
    }

    /**
     * Builds a section from a named layout type ("horizontal", "menu_grid", "menu", "gallery",
     * "list") rather than from card_type. Any other or null type leaves viewType at -1 and returns
     * before anything is added, although the header view has already been inflated by then.
     */
    fun initHomeLayout(type: String?, jsonObj: JSONObject?) {
        var jsonArray = JsonParser.getJsonArray(jsonObj, "data")
        if (activity == null) return
        val itemNewsList = JsonParser.parseItemNewsList(requireActivity(), jsonArray)
        // A card whose data parses to no items adds no section at all.
        if (itemNewsList == null || itemNewsList.size == 0) return

        //menu, gallery, list
        val cardName = JsonParser.getString(jsonObj, "name")
        var inflater: LayoutInflater? = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        // Inflated with layoutHomeContent as the parent for layout params but not attached. It is
        // added to that container later, on the UI thread.
        val rootView: View =
            inflater!!.inflate(
                R.layout.layout_header_recycler_view_tt,
                view?.findViewById<ViewGroup>(R.id.layoutHomeContent),
                false

            )
        // The header row is shown only when the card has a name; otherwise it keeps its layout
        // default.
        if (!cardName.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.textTitle).setText(cardName)
            rootView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility =
                View.VISIBLE
        }

        val recyclerView: AnimatedRecyclerView =
            rootView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        var layoutManager: RecyclerView.LayoutManager? = null
        var spanCount = 1
        var viewType = -1
        var isProduct = false
        var isShowButtonInfo: Boolean = false
        var itemDecoration: RecyclerView.ItemDecoration? = null
        val space = resources.getDimensionPixelSize(R.dimen.space_item)

        if (type != null) {
            when (type) {
                "horizontal" -> {
                    viewType = 4
                    itemDecoration = SpacesItemDecoration(space, spanCount, true)
                    layoutManager = StaggeredGridLayoutManager(
                        spanCount,
                        LinearLayoutManager.HORIZONTAL
                    )
                }
                "menu_grid" -> {
                    // menu_grid items count as products: a tap opens the product detail screen
                    // instead of news.
                    isProduct = true
                    viewType = 23
                    isShowButtonInfo = true
                    itemDecoration = SpacesItemDecorationGridMultipleViewType(space, 2)
                    layoutManager = StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL)
                    spanCount = 2
                }
                "menu" -> {
                    viewType = 22
                    isShowButtonInfo = true
                    // The menu row wraps its content width instead of keeping the layout's width.
                    val layoutParams = recyclerView.getLayoutParams() as LinearLayout.LayoutParams
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    itemDecoration = SpacesItemDecoration(space, spanCount, true)
                    layoutManager = StaggeredGridLayoutManager(
                        spanCount,
                        LinearLayoutManager.HORIZONTAL
                    )
                    // The layout manager and decoration above were built with a span of 1; only
                    // the NewsAdapter receives 4.
                    spanCount = 4
                }
                "gallery" -> {
                    viewType = 25
                    isShowButtonInfo = true

                    itemDecoration = SpacesItemDecoration(space, spanCount, true)
                    layoutManager = StaggeredGridLayoutManager(
                        spanCount,
                        LinearLayoutManager.HORIZONTAL
                    )
                }
                "list" -> {
                    viewType = 1
                    isShowButtonInfo = true
                    itemDecoration = SpacesItemDecoration(space, spanCount)
                    // The second argument is the orientation. Passing spanCount (1) there equals
                    // StaggeredGridLayoutManager.VERTICAL.
                    layoutManager = StaggeredGridLayoutManager(spanCount, spanCount)
                }
            }
        }
        // Unknown types stop here, so itemDecoration, which every matched branch sets, is non-null
        // below.
        if (viewType == -1) return
        val adapter = NewsAdapter(requireActivity(), itemNewsList, viewType, spanCount)
        adapter.isShowButtonInfo = isShowButtonInfo
        recyclerView.addItemDecoration(itemDecoration!!)
        // Layout manager, adapter and click listener are set on the UI thread, and the section is
        // appended to layoutHomeContent last.
        activity?.runOnUiThread {
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.adapter = adapter
            recyclerView.scheduleLayoutAnimation()

            adapter.onItemClickListener = object : NewsAdapter.OnItemClickListener {
                override fun onClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {
                    // Clicks are routed in this order: products, menu ids, gallery, non-live
                    // items, then live items. Each route returns, so only one applies.
                    if (isProduct) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(
                            {
                                (activity as BaseActivity).goDetailProductActivity(itemObject,holder)

                            }, 200)
                        return
                    }
                    // Menu ids: "1" shares the app link, "2" and "4" move MainActivity's pager to
                    // pages 2 and 1, and "3" shows the call-staff screen. Other ids do nothing.
                    if (type.equals("menu")) {
                        when (itemObject.id) {
                            "1" -> {
                                (activity as BaseActivity).shareLinkApp()
                            }
                            "2" -> {
                                (activity as MainActivity)
                                    .findViewById<CustomViewPager>(R.id.viewPager)
                                    .setCurrentItem(2)
                            }
                            "3" -> {
                                (activity as MainActivity).showCallStaffFragment()
                            }
                            "4" -> {
                                (activity as MainActivity)
                                    .findViewById<CustomViewPager>(R.id.viewPager)
                                    .setCurrentItem(1)
                            }
                        }
                        return
                    }

                    if (type.equals("gallery")) {
                        (activity as BaseActivity).showImageZoomPagerBottomSheetDialog(itemObject)
                        return
                    }

                    // isLive is unwrapped with !!, so items that reach this check need a non-null
                    // isLive. Non-live items open news detail after 200 ms.
                    if (!itemObject.isLive!!) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(
                            {
                                GeneralUtils.goDetailNewsActivity(activity, itemObject)
                            },
                            200
                        )
                        return
                    }
                    // A live item without a stream shows the empty-data dialog. Otherwise the item
                    // is passed under "data" to LiveStreamActivity after 200 ms.
                    if (itemObject.liveStream.isNullOrEmpty()) {
                        (activity as BaseActivity).showDialog(
                            getString(R.string.msg_empty_data)
                        )
                        return
                    }
                    val bundle = Bundle()
                    bundle.putParcelable("data", itemObject)
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        {
                            (activity as BaseActivity).gotoActivity(
                                LiveStreamActivity::class.java,
                                bundle
                            )
                        },
                        200
                    )
                }

                override fun onShareClick(itemObject: ItemNews, position: Int) {
                    (activity as BaseActivity).shareApp(itemObject)
                }

                override fun onOrderClick(itemObject: ItemNews, position: Int,holder: RecyclerView.ViewHolder) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        {
                            (activity as BaseActivity).goDetailProductActivity(itemObject,holder)
                        }, 200)
                }

                override fun onCommentClick(itemObject: ItemNews, position: Int) {

                }

                override fun onLongClick(itemObject: ItemNews, position: Int, view: View) {
                }

            }

            val cardType = JsonParser.getString(jsonObj, "card_type")

            view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).addView(rootView)
        }
    }

    /**
     * Registered in a property initializer, that is, while the fragment is constructed, which
     * AndroidX requires before the fragment is created. Only RESULT_OK is handled.
     */
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // After a login, the FCM token is flagged for update and sent, then MainActivity's
                // account UI is refreshed.
                ServiceManager.setNeedUpdateFcmTokenForUser(requireActivity(), true)
                ServiceManager.updateFcmTokenUser(requireActivity())

                if (activity is MainActivity) {
                    (activity as? MainActivity)?.updateUIChangeAcount()
                }
                // Resumes the game the user tapped before logging in. It is started only once,
                // because the field is then cleared.
                if (currentItemGame != null) {
                    GameActivity.startGameActivity(activity, currentItemGame!!)
                    currentItemGame = null
                }
            }
        }

    /**
     * Turns one entry of the result array into UI, keyed by card_type. Entries without card_type,
     * entries processed after the activity is gone, and entries whose data yields no news items
     * are skipped. That last check applies to topUser and game too, before their own parsing.
     */
    fun initHomeLayout(jsonObj: JSONObject) {
        var type: Int? = JsonParser.getInt(jsonObj, "type")
        val cardType = JsonParser.getString(jsonObj, "card_type")
        var jsonArray = JsonParser.getJsonArray(jsonObj, "data")
        if (activity == null || cardType == null) return
        // A type of 0 is treated as 4, the single-row horizontal layout.
        if (type != null && type == 0) {
            type = 4
        }
        val itemNewsList = JsonParser.parseItemNewsList(requireActivity(), jsonArray)
        if (itemNewsList == null || itemNewsList.size == 0) return
        // Banner cards feed the slider instead of adding a section.
        if (cardType == "banner") {
            initSlide(itemNewsList)
            return
        }

        val cardName = JsonParser.getString(jsonObj, "name")
        var inflater: LayoutInflater? = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        val rootView: View =
            inflater!!.inflate(
                R.layout.layout_header_recycler_view_tt,
                view?.findViewById<ViewGroup>(R.id.layoutHomeContent),
                false
            )
        if (!cardName.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.textTitle).setText(cardName)
            rootView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility =
                View.VISIBLE
        }

        val recyclerView: AnimatedRecyclerView =
            rootView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        // The span comes from the server type: 2 gives two spans, anything else gives 1. It is
        // computed before news forces type 1, so a news card with type 2 ends up as viewType 1,
        // vertical, with 2 spans.
        val spanCount: Int = if (type != null && type == 2) 2 else 1
        var layoutManager: RecyclerView.LayoutManager? =
            StaggeredGridLayoutManager(spanCount, LinearLayoutManager.HORIZONTAL)
        val space = resources.getDimensionPixelSize(R.dimen.space_item)
        var itemDecoration: RecyclerView.ItemDecoration? =
            SpacesItemDecoration(space, spanCount, true)

        // Defaults used by any card_type that no branch below changes: a horizontal single row
        // with viewType 4 and the info button shown.
        var viewType = 4
        var isShowButtonInfo: Boolean = true

        when (cardType) {
            "topUser" -> {
                // The same data is read back as a string and parsed with Gson into winners. A
                // parse failure yields null, and then no section is added.
                val children: String? =
                    JsonParser.getString(jsonObj, "data")
                val type: Type = object : TypeToken<ArrayList<ItemWiner>>() {}.type
                val gson = Gson()
                var winnerItemList: ArrayList<ItemWiner>?
                try {
                    winnerItemList = gson.fromJson(children, type)
                } catch (e: Exception) {
                    winnerItemList = null
                }
                if (winnerItemList == null || winnerItemList.size == 0) return
                // Builds its own header view and recycler on the UI thread instead of using the
                // rootView inflated above.
                activity?.runOnUiThread {
                    val inflater =
                        activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                                as LayoutInflater
                    val rootView: View =
                        inflater!!.inflate(
                            R.layout.layout_header_recycler_view_tt,
                            view?.findViewById<ViewGroup>(R.id.layoutHomeContent),
                            false

                        )
                    rootView.findViewById<TextView>(R.id.textTitle).setText(cardName)
                    rootView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility =
                        View.VISIBLE
                    val recyclerView: AnimatedRecyclerView =
                        rootView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                    recyclerView.setHasFixedSize(true)

                    val adapter =
                        ItemWinnerAdapter(
                            requireActivity(),
                            winnerItemList,
                            1,
                            1, 5
                        )
                    val layoutManager: LinearLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    recyclerView?.setLayoutManager(layoutManager)
                    recyclerView?.adapter = adapter

                    // The winners row goes to the top when layoutHomeContent already has children;
                    // otherwise it is simply appended.
                    if (view?.findViewById<LinearLayout>(R.id.layoutHomeContent)!!.childCount >= 1) {
                        view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).addView(rootView, 0)
                    } else view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).addView(rootView)
                    adapter.onItemClickListener = object : ItemWinnerAdapter.OnItemClickListener {
                        // A tap opens ImageZoomPagerDialog with one photo built from the winner's
                        // fullName, avatar and showDate, passed under "data".
                        override fun onClick(itemObject: ItemWiner, position: Int) {
                            var imageZoomPagerDialog = ImageZoomPagerDialog()
                            var listImage: ArrayList<ItemPhoto> = ArrayList()
                            listImage.add(
                                ItemPhoto(
                                    itemObject.fullName,
                                    itemObject.avatar,
                                    itemObject.showDate
                                )
                            )
                            var bundle = Bundle()
                            bundle.putParcelableArrayList("data", listImage)
                            imageZoomPagerDialog.setArguments(bundle)
                            imageZoomPagerDialog.show(
                                childFragmentManager,
                                "ImageZoom"
                            )
                        }
                    }
                }
                return
            }
            "game" -> {
                // Same pattern as topUser, but items are parsed as ItemWebGame and the adapter
                // gets 4 instead of 5 as its last argument.
                val children: String? =
                    JsonParser.getString(jsonObj, "data")
                val type: Type = object : TypeToken<ArrayList<ItemWebGame>>() {}.type
                val gson = Gson()
                var itemGameList: ArrayList<ItemWebGame>?
                try {
                    itemGameList = gson.fromJson(children, type)
                } catch (e: Exception) {
                    itemGameList = null
                }
                if (itemGameList == null || itemGameList.size == 0) return
                activity?.runOnUiThread {
                    val inflater =
                        activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                                as LayoutInflater
                    val rootView: View =
                        inflater!!.inflate(
                            R.layout.layout_header_recycler_view_tt,
                            view?.findViewById<ViewGroup>(R.id.layoutHomeContent),
                            false

                        )
                    rootView.findViewById<TextView>(R.id.textTitle).setText(cardName)
                    rootView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility =
                        View.VISIBLE
                    val recyclerView: AnimatedRecyclerView =
                        rootView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                    recyclerView.setHasFixedSize(true)

                    val adapter =
                        ItemWebGameAdapter(
                            requireActivity(),
                            itemGameList,
                            1,
                            1, 4
                        )
                    val layoutManager: LinearLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    recyclerView?.setLayoutManager(layoutManager)
                    recyclerView?.adapter = adapter

                    // The game row goes to index 1 when there are at least two children, otherwise
                    // to the end. For example, with only the winners row present, it is appended
                    // after that row.
                    if (view?.findViewById<LinearLayout>(R.id.layoutHomeContent)!!.childCount >= 2) {
                        view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).addView(rootView, 1)
                    } else view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).addView(rootView)

                    adapter.onItemClickListener = object : ItemWebGameAdapter.OnItemClickListener {
                        override fun onClick(itemObject: ItemWebGame, position: Int) {
                            // A logged-in user starts the game at once. Otherwise a dialog asks
                            // for login; its right button remembers the game and opens
                            // UserLoginActivity through resultLauncher, so the game starts after a
                            // successful login.
                            if (MyApplication.getInstance().dataManager.itemUser != null) {
                                GameActivity.startGameActivity(activity, itemObject)
                            } else {
                                GeneralUtils.showDialog(
                                    activity, false,
                                    "Thông báo",
                                    "Bạn vui lòng đăng nhập tài khoản để được chơi game nhận quà!",
                                    "Huỷ",
                                    "Đăng nhập",
                                    object :
                                        OnDialogButtonListener {
                                        override fun onLeftButtonClick() {
                                            currentItemGame = null
                                        }

                                        override fun onRightButtonClick() {
                                            currentItemGame = itemObject
                                            val intent = Intent(activity, UserLoginActivity::class.java)
                                            resultLauncher.launch(intent)
                                        }

                                    }
                                )
                            }
                        }
                    }
                }
                return
            }
        }

        when (cardType) {
            "news" -> {
                // News items are tagged "news", switched to the vertical list type and added to
                // itemNewList for the voice prompt.
                for (re in itemNewsList!!) {
                    re.contentType = "news"
                }
                type = 1
                itemNewList.addAll(itemNewsList)
            }
            "video" -> {
                // Video items are tagged "video" but keep the server's layout type.
                for (re in itemNewsList!!) {
                    re.contentType = "video"
                }
            }
        }

        when (cardType) {
            "news", "video" -> {
                isShowButtonInfo = false
                // Types outside 1 to 4 keep the horizontal viewType 4 defaults set above.
                when (type) {
                    4 -> {
                        viewType = 4
                        itemDecoration = SpacesItemDecoration(space, spanCount, true)
                        layoutManager =
                            StaggeredGridLayoutManager(spanCount, LinearLayoutManager.HORIZONTAL)
                    }
                    1 -> {
                        viewType = 1
                        itemDecoration = SpacesItemDecoration(space, spanCount, false)
                        layoutManager =
                            StaggeredGridLayoutManager(spanCount, LinearLayoutManager.VERTICAL)
                    }
                    3 -> {
                        viewType = 3
                        itemDecoration = SpacesItemDecoration(space, spanCount, false)
                        layoutManager =
                            StaggeredGridLayoutManager(spanCount, LinearLayoutManager.VERTICAL)
                    }
                    2 -> {
                        viewType = 2
                        itemDecoration =
                            SpacesItemDecorationGridMultipleViewType(space, spanCount)
                        layoutManager =
                            StaggeredGridLayoutManager(spanCount, LinearLayoutManager.VERTICAL)
                    }
                }
            }
        }

        // Every card that gets here shares this adapter setup. The info button is hidden for news
        // and video and shown for any other card_type.
        val adapter = NewsAdapter(requireActivity(), itemNewsList, viewType, spanCount)

        adapter.isShowButtonInfo = isShowButtonInfo
        // itemDecoration is always set here, by default or by a branch, so !! holds on this path.
        recyclerView.addItemDecoration(itemDecoration!!)
        activity?.runOnUiThread {
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.adapter = adapter
            recyclerView.scheduleLayoutAnimation()

            adapter.onItemClickListener = object : NewsAdapter.OnItemClickListener {
                // Every tap in these sections opens news detail after 200 ms, with none of the
                // routing used by the named-type overload.
                override fun onClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        {
                            GeneralUtils.goDetailNewsActivity(activity, itemObject)

                        }, 200)
                }

                override fun onShareClick(itemObject: ItemNews, position: Int) {
                    (activity as BaseActivity).shareApp(itemObject)

                }

                override fun onOrderClick(itemObject: ItemNews, position: Int,holder: RecyclerView.ViewHolder) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        {
                            (activity as BaseActivity).goDetailProductActivity(itemObject,holder)
                        }, 200)
                }

                override fun onCommentClick(itemObject: ItemNews, position: Int) {
                }

                override fun onLongClick(itemObject: ItemNews, position: Int, view: View) {

                }

            }

            // These sections are appended after whatever layoutHomeContent already holds.
            view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).addView(rootView)
        }
    }


    /**
     * Replaces the live items in an adapter's list, in place, with a new set and then refreshes
     * the adapter on the UI thread.
     */
    fun checkUpdateLive(
        adapter: NewsAdapter,
        currentItemList: ArrayList<ItemNews>?,
        newList: ArrayList<ItemNews>?
    ) {
        var itemNewsLiveList = currentItemList
        // With no current list and no new list there is nothing to do. With only a new list, a
        // fresh list is used.
        if (itemNewsLiveList == null) {
            if (newList == null) return
            itemNewsLiveList = ArrayList()
        }
        // Walks backwards so removeAt does not shift items not yet checked. For example, [live,
        // news, live] removes index 2, then 0, leaving [news].
        for (i in itemNewsLiveList.size - 1 downTo 0) {
            val item: ItemNews = itemNewsLiveList[i]
            if (item.isLive != null && item.isLive!!) {
                itemNewsLiveList.removeAt(i)
            }
        }
        // A null newList only strips the live items.
        if (newList == null) {
            activity?.runOnUiThread {
                adapter.notifyDataSetChanged()
            }
            return
        }
        // New live items are placed at the front, ahead of the remaining items.
        itemNewsLiveList.addAll(0, newList)
        activity?.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows, hides or updates the cart badge from the shared cart in MyApplication's dataManager.
     */
    fun checkUpdateBottomCart() {
        var itemCartList = MyApplication.getInstance().dataManager.itemCartList
        if (itemCartList.size == 0) {
            // A badge that is already hidden stays as it is, so the slide-out animation does not
            // replay on every resume.
            if (view?.findViewById<RelativeLayout>(R.id.layoutNumberProduct)?.visibility == View.GONE)
                return
            val animIn: Animation =
                AnimationUtils.loadAnimation(activity, R.anim.slide_in_down)
            animIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(a: Animation) {}
                // The badge is hidden only after the slide-out finishes, so the animation stays
                // visible.
                override fun onAnimationEnd(a: Animation?) {
                    view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).visibility =
                        View.GONE
                }

                override fun onAnimationRepeat(a: Animation) {}
            })
            view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).startAnimation(animIn)
            return
        }
        var quantity = 0
        for (itemCart: ItemNews in itemCartList) {
            // The badge shows total units, not the number of cart lines.
            quantity += itemCart.quantity
        }
        // Two-digit, zero-padded: 5 gives "05", 42 gives "42", and anything above 99 shows "99+".
        val format: NumberFormat = DecimalFormat("00")
        var quantityStr: String = format.format(quantity)
        if (quantity > 99) quantityStr = "99+"
        if (view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).visibility !=
            View.VISIBLE
        ) {
            val animIn: Animation =
                AnimationUtils.loadAnimation(activity, R.anim.slide_in_up)
            animIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(a: Animation) {}
                override fun onAnimationEnd(a: Animation?) {
                    view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).visibility =
                        View.VISIBLE
                    view!!.findViewById<EvaporateTextView>(R.id.textNumberProduct)
                        .animateText(quantityStr)
                }

                override fun onAnimationRepeat(a: Animation) {}
            })
            // Made visible before the slide-in so the animation can be drawn. The number animates
            // in only when the slide-in ends.
            view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).visibility =
                View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).startAnimation(animIn)
            return
        }
        // If the badge is already shown, only the number is animated.
        view!!.findViewById<EvaporateTextView>(R.id.textNumberProduct).animateText(quantityStr)
    }

    override fun onPause() {
        // The slider auto-cycles only while the fragment is resumed.
        view?.findViewById<SliderLayout>(R.id.sliderLayout)?.stopAutoCycle()
        isOnPause = true
        super.onPause()
    }

    override fun onResume() {
        view?.findViewById<SliderLayout>(R.id.sliderLayout)?.startAutoCycle()
        isOnPause = false
        // The cart may have changed on another screen while this fragment was paused.
        checkUpdateBottomCart()
        super.onResume()
    }

    override fun onDetach() {
        // Cancels both requests and all background tasks under the two keys, so no callback or
        // queued card work keeps running for a fragment that is no longer attached.
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }

        if (myHttpRequestSlide != null) {
            myHttpRequestSlide!!.cancel()
        }

        BackgroundExecutor.cancelAll(KEY_HANDLE_SLIDER, true)
        BackgroundExecutor.cancelAll(KEY_HANDLE_HOME_LAYOUT, true)
        super.onDetach()
    }

    fun initControl() {
        // textNotify, which showErrorNetwork makes visible, acts as a retry button. It also
        // triggers MainActivity's autoLogin when no user is logged in.
        view!!.findViewById<TextView>(R.id.textNotify).setOnClickListener {
            getData()
            if (MyApplication.getInstance().dataManager.itemUser == null) {
                (activity as MainActivity).autoLogin()
            }
        }

        // The cart badge opens the cart after 200 ms, and closing the cart recalculates the badge.
        view!!.findViewById<RelativeLayout>(R.id.layoutNumberProduct).setOnClickListener {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(
                {
                    (activity as MainActivity).showCartFragment(object : OnCancelListener {
                        override fun onCancel(isCancel: Boolean) {
                            checkUpdateBottomCart()
                        }

                    })
                },
                200
            )
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setOnRefreshListener {
            // The swipe spinner stops at once, and the progressBar shows loading instead.
            view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setRefreshing(false)
            view!!.findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            // Pending card tasks are cancelled and the old sections, news list and slides are
            // cleared before reloading, so the new response does not add duplicate cards or
            // voice-prompt items.
            BackgroundExecutor.cancelAll(KEY_HANDLE_HOME_LAYOUT, true)
            itemNewList.clear()
            view!!.findViewById<LinearLayout>(R.id.layoutHomeContent).removeAllViews()
            view!!.findViewById<SliderLayout>(R.id.sliderLayout).removeAllSliders()
            view!!.findViewById<SliderLayout>(R.id.sliderLayout).visibility = View.GONE
            initData()
        }
    }
}
