/*
 * Shows one video item with a player, an info panel and a list of related items. initData takes an
 * ItemNews from saved state or the intent, sets up a one-page ViewPager holding a
 * RelateNewsFragment, then calls getData. getData sends the detail request, and its callback hands
 * the response to handleData. On the first response, handleData fills the panel through setData
 * and initPlayer, then passes the related list to the fragment. UI changes are posted with
 * runOnUiThread, and the shared flags isLoading, isFirstLoad and loadMoreAble decide what each
 * response may do.
 */
package vn.galnodex.istudiocafe.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_detail_video_tt.*

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.ViewPagerAdapter
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.PlayerFragment
import vn.galnodex.istudiocafe.fragment.RelateNewsFragment
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.swipebacklayout.app.SwipeBackActivity
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

@Suppress("DEPRECATION")
class DetailVideoActivity : SwipeBackActivity() {

    /**
     * The item on screen. It is replaced by the parsed server version after each successful
     * response and by a clicked related video, and saved under "data" across recreation.
     */
    var itemObj: ItemNews? = null

    var myHttpRequest: MyHttpRequest? = null

    var playerFragment: PlayerFragment? = null

    // config man hinh
    var preOrientation: Int = 0

    /**
     * Set to false once a response brings fewer than limit related items, or none.
     */
    var loadMoreAble = true
    /**
     * Guards getData so that only one detail request runs at a time.
     */
    var isLoading: Boolean = false
    /**
     * When true, setData skips initPlayer. Within this class it is only ever set to false.
     */
    var isHandleLoadMore: Boolean = false

    /**
     * Publish date of the last related item received, sent as update_at on the next request to
     * continue the list.
     */
    var publishDate: String? = null
    /**
     * Counts responses that brought related items; it is not added to the request parameters.
     */
    var page = 1
    val limit = 10

    var isFirstLoad = true // xac dinh lan dau tai du lieu
    /**
     * Toggled by tapping the info panel to switch the title and description between 3 and 10
     * lines.
     */
    var isLayoutVideoInfoClicked = false

    /**
     * Holds only the related-news fragment, so the pager has a single page.
     */
    var fragmentList = ArrayList<Fragment>()
    var relateNewsFragment: RelateNewsFragment? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // The key "data" must match the key initData reads, or the restored activity closes at
        // once.
        outState.putParcelable("data", itemObj)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initSwipeBack and later steps touch the synthetic
        // view references.
        setContentView(R.layout.activity_detail_video_tt)
        initSwipeBack()
        initUI()
        // Records the starting orientation as a fixed request constant so finish can undo the
        // SENSOR mode that setData sets; starting in portrait gives SCREEN_ORIENTATION_PORTRAIT.
        preOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initData(savedInstanceState)
        initControl()
    }

    override fun onResume() {
        super.onResume()
        trackScreen(getString(R.string.fa_detail_video))
        // Does nothing until initPlayer has created the fragment after the first successful load.
        playerFragment?.resumePlayer()
    }

    fun initUI() {
    }

    fun initSwipeBack() {
        swipeBackLayout.setEdgeTrackingEnabled(1) // canh trai
        // The swipe edge is one ninth of the screen width, for example 120 px on a 1080 px wide
        // screen.
        swipeBackLayout.setEdgeSize(ScreenSize(this).width / 9)
    }

    fun initData(savedInstanceState: Bundle?) {
        // Saved state wins over intent extras. If neither holds a "data" parcel, the activity
        // finishes without building the pager or loading.
        val bundle = savedInstanceState ?: intent.extras
        itemObj = bundle?.getParcelable("data")
        if (itemObj == null) {
            finish()
            return
        }

        initPager()
        getData()
    }

    fun initPager() {
        relateNewsFragment = RelateNewsFragment()
        fragmentList.add(relateNewsFragment!!)

        val viewPagerAdapter = ViewPagerAdapter(this.supportFragmentManager, fragmentList, null)
        viewPager.adapter = viewPagerAdapter
        // With one page, a limit equal to the list size keeps every page alive.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

//  -----------------NETWORK-----------------------------------------------------------

    fun showErrorNetwork(message: String) {
        // Posted to the UI thread because the network failure callback and handleData call it. The
        // left button closes the screen and the right button retries getData.
        runOnUiThread {
            showDialog(false, R.string.notification, message, R.string.close, R.string.try_again, object : OnDialogButtonListener {
                override fun onLeftButtonClick() {
                    finish()
                }

                override fun onRightButtonClick() {
                    getData()
                }
            })
        }
    }

    fun getData() {
        // A second call while a request is pending is dropped. isLoading is cleared on the
        // no-network path, on failure and after handleData on success.
        if (isLoading) return

        isLoading = true

        if (!MyApplication.getInstance().isNetworkConnect) {
            isLoading = false
            val errorMessage = getString(R.string.msg_network_error)
            showErrorNetwork(errorMessage)
            return
        }

        // A single request object is reused, and any request still in flight is cancelled before
        // the new one is sent.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(this)
        } else {
            myHttpRequest!!.cancel()
        }

        val requestParams = RequestParams()
        requestParams.put("id", itemObj!!.id.toString())
        requestParams.put("content_type", itemObj!!.contentType.toString())
        requestParams.put("style", "3")
        // The first request carries no update_at; later ones continue from the last related item
        // received.
        if (!publishDate.isNullOrEmpty()) {
            requestParams.put("update_at", publishDate)
        }

        val requestURL = ServiceUtilTT.validAPITT(this, "v2/video/detail?")
        myHttpRequest!!.request(false, requestURL, requestParams, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // Callbacks that arrive after the activity is finishing or destroyed are ignored,
                // so no dialog is shown on a closed window.
                if (!this@DetailVideoActivity.isFinishing && !this@DetailVideoActivity.isDestroyed) {
                    isLoading = false // dang loading -> gan ve lai la false de load more tiep
                    val errorMessage = getString(R.string.msg_network_error)
                    showErrorNetwork(errorMessage)
                }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (!this@DetailVideoActivity.isFinishing && !this@DetailVideoActivity.isDestroyed) {
                    handleData(responseString)
                    // The progress bar is hidden even when handleData has stopped early with an
                    // error.
                    runOnUiThread { progressBar.visibility = View.GONE }
                    isLoading = false
                }
            }
        })
    }

    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            val errorMessage = getString(R.string.msg_empty_data)
            showErrorNetwork(errorMessage)
            return
        }

        // Kotlin smart-casts responseStr to non-null after the isNullOrEmpty check above.
        val _responseStr = responseStr.trim()
        val jsonObject = JsonParser.getJsonObject(_responseStr)
        if (jsonObject == null) {
            val errorMessage = getString(R.string.msg_empty_data)
            showErrorNetwork(errorMessage)
            return
        }

        val status = JsonParser.getInt(jsonObject, "status")
        // A missing status or any status other than 200 shows the server's msg and keeps the
        // previous item and related list.
        if (status == null || status != 200) {
            val msg = JsonParser.getString(jsonObject, "msg")
            runOnUiThread { showDialog(msg) }
            return
        }

        val resultObj = JsonParser.getJsonObject(jsonObject, "result")
        // The video may come under "data" or "video", and the related list under "relate" or
        // "list_same"; each second key is tried only when the first is absent.
        var videoObj = JsonParser.getJsonObject(resultObj, "data")
        if (videoObj == null) videoObj = JsonParser.getJsonObject(resultObj, "video")

        val parsedItem = JsonParser.parseItemNews(this, videoObj, null)
        if (parsedItem == null) {
            val errorMessage = getString(R.string.msg_empty_data)
            showErrorNetwork(errorMessage)
            return
        }
        // The item is swapped for the parsed detail before setData reads it.
        itemObj = parsedItem

        var array = JsonParser.getJsonArray(resultObj, "relate")
        if (array == null) array = JsonParser.getJsonArray(resultObj, "list_same")
        val itemNewsList = JsonParser.parseItemNewsList(this, array)

        if (itemNewsList == null || itemNewsList.size == 0) {
            loadMoreAble = false
            // This is called directly on the callback's thread; the runOnUiThread block below then
            // passes the null or empty list on as well.
            relateNewsFragment!!.setLoadMoreAble(loadMoreAble)
        } else {
            page++
            loadMoreAble = itemNewsList.size >= limit
            publishDate = itemNewsList[itemNewsList.size - 1].publishDate
            for (i in itemNewsList) {
                // Every related item is marked as a video, so onItemRelateNewsClicked reloads it
                // in place instead of opening the news detail screen.
                i.contentType = "video"
            }
        }

        runOnUiThread {
            // Only the first successful response reveals the info panel and starts the player;
            // later responses only update the related list.
            if (isFirstLoad) {
                layoutVideoInfo.visibility = View.VISIBLE
                setData()
                isFirstLoad = false
            }

            if (relateNewsFragment != null) {
                relateNewsFragment!!.setLoadMoreAble(loadMoreAble)
                relateNewsFragment!!.setData(itemNewsList)
            }
        }
    }

    fun setData() {
        val itemObj = itemObj!!
        textTitle.text = itemObj.name
        textCategoryName.text = itemObj.categoryName
        textTime.text = itemObj.timeAgo
        if (itemObj.description.isNullOrEmpty()) {
            textDescription.visibility = View.GONE
        } else {
            // The description is hidden when it repeats the title word for word.
            if (itemObj.name != itemObj.description) {
                TextUtil.setHtmlTextView(itemObj.description, textDescription)
                textDescription.visibility = View.VISIBLE
            } else {
                textDescription.visibility = View.GONE
            }
        }
        textView.text = itemObj.view
        textComment.text = itemObj.comment
        if (!isHandleLoadMore) initPlayer() // neu xu ly loadmore thi khong dong lai player
        // Rotation follows the sensor once content is shown; finish restores preOrientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
    }

    fun initPlayer() {
        if (playerFragment == null) {
            // can mo rong frame de dua player fragment vao moi chinh duoc ti le khung hinh
            val playerHeight = 9 * ScreenSize(this).width / 16 // tam thoi tinh ti le la 16:9
            // This cast requires frameLayout to sit inside a LinearLayout in the layout file.
            val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = playerHeight
            frameLayout.layoutParams = layoutParams

            frameLayout.visibility = View.VISIBLE

            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            playerFragment = PlayerFragment()
            val bundle = Bundle()
            bundle.putString("data", itemObj?.file)
            bundle.putString("YOUTUBE_URL", itemObj!!.youtubeUrl) //youtube url
            bundle.putString("type", "video")
            bundle.putBoolean("isTabSelected", true)
            bundle.putBoolean("IS_RUN_PLAY", true)
            bundle.putBoolean("isLiveStream", false)
            bundle.putInt("FRAME_PLAYER_HEIGHT", playerHeight)
            bundle.putInt("TIME_START_POSITION", 0)

            // thong tin neu phat audio
            if (itemObj!!.contentType == "audio") {
                // Only audio items pass a thumbnail image and the IS_AUDIO flag to the new
                // fragment.
                bundle.putString("IMAGE", itemObj!!.image)
                bundle.putBoolean("IS_AUDIO", true)
            }

            playerFragment!!.arguments = bundle
            fragmentTransaction.add(frameLayout.id, playerFragment!!)
            fragmentTransaction.commit()
        } else {
            frameLayout.visibility = View.VISIBLE

            // The existing fragment is pointed at the new item and told to recheck its link,
            // instead of adding a second fragment; this path always sets isAudio to false.
            playerFragment?.linkPlay = itemObj!!.file
            playerFragment?.youtubeUrl = itemObj!!.youtubeUrl
            playerFragment?.imageThumbnailAudioUrl = itemObj!!.image
            playerFragment?.isAudio = false
            playerFragment?.setStartPosition(0L)
            playerFragment?.checkPlayLink()
        }
    }

    fun onItemRelateNewsClicked(itemObj: ItemNews) {
        // Video items replace the current one on this screen without a new request; any other type
        // opens the news detail screen.
        if (itemObj.contentType == "video") {
            this.itemObj = itemObj
            reloadDataClicked()
        } else {
            goDetailNewsActivity(itemObj)
        }
        isHandleLoadMore = false
    }

    fun reloadDataClicked() { // su dung khi load man hinh khi o relateNews Fragment
        // Current playback is released before setData makes initPlayer point the fragment at the
        // new item.
        if (playerFragment != null) playerFragment!!.releasePlayer()
        setData()
    }

//	------------------CONTROL-----------------------------------------

    fun initControl() {
        buttonBack.setOnClickListener { finish() }

        // Shares whichever item is on screen when the button is tapped.
        textShare.setOnClickListener { shareApp(itemObj!!) }

        textComment.setOnClickListener { showDialog(getString(R.string.msg_comming_soon)) }

        layoutVideoInfo.setOnClickListener {
            isLayoutVideoInfoClicked = !isLayoutVideoInfoClicked
            val maxLines = if (isLayoutVideoInfoClicked) 10 else 3
            textTitle.maxLines = maxLines
            textDescription.maxLines = maxLines
        }
    }

    override fun finish() {
        // A pending request is cancelled so its callbacks do not run after the screen closes, and
        // the original orientation is restored before super.finish.
        if (myHttpRequest != null) myHttpRequest!!.cancel()
        setRequestedOrientation(preOrientation)

        super.finish()
    }
}
