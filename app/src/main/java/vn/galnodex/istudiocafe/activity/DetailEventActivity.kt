/*
 * Shows the detail screen for one event, starting from an ItemNews taken from saved state or
 * intent extras, rendering it at once, then refreshing it from the "v1/event/view" endpoint and
 * rendering it again. onCreate runs swipe-back setup, layout sizing, data loading and click wiring
 * in that order, and initData finishes the activity when no item is present. Network callbacks
 * check isFinishing and isDestroyed before touching views, and view updates from them go through
 * runOnUiThread. The order button opens a BookEventFragment overlay for a logged-in user or the
 * login screen otherwise, and Back closes that overlay before any default handling.
 */
package vn.galnodex.istudiocafe.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.fragment.BookEventFragment
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.swipebacklayout.app.SwipeBackActivity
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

class DetailEventActivity : SwipeBackActivity() {
    /**
     * Created lazily by getData and reused for every later request; cancelled in onDestroy.
     */
    var myHttpRequest : MyHttpRequest?= null

    var itemObj : ItemNews ?= null

    var isFirst = true

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same "data" key that initData reads first, so a recreated screen shows
        // the refreshed item rather than the original intent extra.
        outState.putParcelable("data", itemObj)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_event_tt)
        initSwipeBack()
        initUI()
        initData(savedInstanceState)
        initControl()
    }

    override fun onResume() {
        super.onResume()
        trackScreen(getString(R.string.fa_detail_event))
    }

    fun initSwipeBack() {
        swipeBackLayout.setEdgeTrackingEnabled(1)
        // The swipe edge is a ninth of the screen width, e.g. 120 px on a 1080 px wide screen.
        swipeBackLayout.setEdgeSize(ScreenSize(this).width  / 9)
    }

    fun initUI() {
        val layoutParams = findViewById<RelativeLayout>(R.id.layoutImage).layoutParams as LinearLayout.LayoutParams
        // Makes the image area square by matching the screen width; the cast requires
        // layoutImage's parent to be a LinearLayout.
        layoutParams.height = ScreenSize(this).width
    }

    fun initData(savedInstanceState: Bundle?) {
        // Saved state takes priority over intent extras; intent extras are used only on a fresh
        // start.
        var bundle = savedInstanceState
        if(bundle == null) bundle = intent.extras
        itemObj = bundle?.getParcelable("data")
        // getData and setData both dereference itemObj with !!, so the screen closes instead of
        // going on without an item.
        if(itemObj == null) {
            finish()
            return
        }
        // The passed-in fields are shown first, so the screen has content while the refresh
        // request runs.
        setData()
        getData()
    }

    fun showErrorNetwork(message: String) {
        // Posted to the UI thread so it can be called from request callbacks; it hides both the
        // progress bar and the content and shows only the message.
        runOnUiThread {
            findViewById<TextView>(R.id.textNotify).text = message
            findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutContent).visibility = View.GONE
        }
    }

    fun getData() {
        if (!MyApplication.getInstance().isNetworkConnect) {
            val message = getString(R.string.msg_network_error)
            showErrorNetwork(message)
            return
        }

        // A request still in flight is cancelled before the same object sends a new one.
        if(myHttpRequest == null) myHttpRequest = MyHttpRequest(this)
        else myHttpRequest!!.cancel()

        val params = RequestParams()
        params.put("id", itemObj!!.id.toString())
        myHttpRequest!!.request(false, ServiceUtilTT.validAPI("v1/event/view"), params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if(!isFinishing && !isDestroyed) {
                    val message = getString(R.string.msg_network_error)
                    showErrorNetwork(message)
                }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if(isFinishing || isDestroyed) return
                handleData(responseString)
                runOnUiThread {
                    // The progress bar is hidden after every successful response, even when
                    // handleData has just shown an error.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Empty text, text that is not a JSON object, a status other than 200 and an unparseable data
     * object each end in an error message; only a parsed item replaces itemObj. A non-200 status
     * without a "msg" field changes no view.
     */
    fun handleData(responseStr: String?) {
        if(responseStr == null || responseStr.isEmpty()) {
            val message = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }
        val trimResult = responseStr.trim()
        val jsonObject = JsonParser.getJsonObject(trimResult)
        if (jsonObject == null) {
            val message = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }
        val status = JsonParser.getInt(jsonObject, "status")
        if (status == null || status != 200) {
            val msg = JsonParser.getString(jsonObject, "msg")
            runOnUiThread {
                if(msg != null) showErrorNetwork(msg)
            }
            return
        }
        val result = JsonParser.getJsonObject(jsonObject, "result")
        val data = JsonParser.getJsonObject(result, "data")
        val parsedItem = JsonParser.parseItemNews(this, data, null)
        if (parsedItem == null) {
            val message = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }
        itemObj = parsedItem
        runOnUiThread {
            findViewById<LinearLayout>(R.id.layoutContent).visibility = View.VISIBLE
            setData()
        }
    }

    fun setData() {
        findViewById<TextView>(R.id.textTitle).text = itemObj!!.name
        findViewById<TextView>(R.id.textTime).text = itemObj!!.time
        TextUtil.setHtmlTextView(itemObj!!.description, findViewById<TextView>(R.id.textDescription))
        // The image load runs 300 ms later on the main looper and reads itemObj when it fires, so
        // it uses whichever item is current at that moment.
        Handler(Looper.getMainLooper()).postDelayed({
            MyApplication.getInstance().loadImage(this, findViewById<ImageView>(R.id.imageThumbnail), itemObj!!.image)
        }, 300)
        // A basePrice of zero or less shows the free label; any positive price is formatted by
        // TextUtil.formatMoney.
        val price = if(itemObj!!.basePrice <= 0) getString(R.string.free) else TextUtil.formatMoney(itemObj!!.basePrice)
        findViewById<TextView>(R.id.textPriceInfo).text = price
    }

    var bookEventFragment : BookEventFragment ?= null

    var isBookEventFragmentShowing = false

    /**
     * Each call creates a new fragment on top of android.R.id.content and passes it the current
     * item under "data".
     */
    fun showBookEventFragment() {
        val fragment = BookEventFragment()
        bookEventFragment = fragment
        val bundle = Bundle()
        bundle.putParcelable("data", itemObj)
        fragment.arguments = bundle
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up)
        fragmentTransaction.add(android.R.id.content, fragment)
        fragmentTransaction.commit()
        isBookEventFragmentShowing = true
    }

    /**
     * Returns true only when a tracked overlay was removed, which lets onKeyUp consume the Back
     * key.
     */
    fun removeBookEventFragment() : Boolean {
        if(isBookEventFragmentShowing) {
            if(bookEventFragment != null) {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down)
                fragmentTransaction.remove(bookEventFragment!!)
                isBookEventFragmentShowing = false
                fragmentTransaction.commit()
                return true
            }
        }
        return false
    }

    fun initControl() {
        findViewById<ImageView>(R.id.buttonBack).setOnClickListener { supportFinishAfterTransition() }
        findViewById<TextView>(R.id.buttonOrder).setOnClickListener {
            if(MyApplication.getInstance().dataManager.itemUser == null) {
                // Without a logged-in user, the login screen opens for a result with request code
                // 401 instead of the booking overlay.
                gotoActivityForResult(UserLoginActivity::class.java, 401)
            }else showBookEventFragment()

        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the booking overlay; it falls through to default handling only
            // when no overlay was removed.
            if(removeBookEventFragment()) return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        // Cancels any pending request before the activity is torn down.
        myHttpRequest?.cancel()
        super.onDestroy()
    }
}
