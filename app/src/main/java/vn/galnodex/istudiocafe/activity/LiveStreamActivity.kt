/*
 * Hosts a live stream screen that swipes back from the edge and shows a single interactive
 * fragment. onCreate runs swipe setup, then initData, then initControl. initData takes the item
 * from the saved state or the intent, builds the fragment's arguments (link, socket address, tab
 * 0, play flag) and adds the fragment only when none was restored. The item is written back to the
 * saved state, and results and resume events go on to the fragment.
 */
package vn.galnodex.istudiocafe.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.fragment.InteractiveLiveStreamFragment
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.swipebacklayout.app.SwipeBackActivity
import vn.galnodex.istudiocafe.util.ScreenSize

class LiveStreamActivity : SwipeBackActivity() {
    var itemObj: ItemNews? = null
    var fragmentInteractive: InteractiveLiveStreamFragment? = null

    /**
     * Saved under "data", the same key initData reads, so a recreated activity gets the item back
     * without the intent.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("data", itemObj)

        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream_tt)

        initSwipeBack()
        initData(savedInstanceState)
        initControl()
    }

    private fun initSwipeBack() {
        val mSwipeBackLayout = swipeBackLayout
        mSwipeBackLayout.setEdgeTrackingEnabled(1)
        // The swipe zone is one ninth of the screen width, e.g. 1080 px wide gives a 120 px edge.
        mSwipeBackLayout.setEdgeSize(ScreenSize(this).width / 9)
    }

    fun initData(savedInstanceState: Bundle?) {
        var bundle = savedInstanceState

        // The saved state wins over the intent; the intent extras are used only on a first launch.
        if (bundle == null) {
            bundle = intent.extras
        }

        var playStream: String
        itemObj = bundle?.getParcelable<ItemNews>("data")

        // Without an item there is no stream to play, so the screen closes at once.
        if (itemObj == null) {
            finish()
            return
        }

        val tmp = Bundle()
        tmp.putInt("TAB_POSITION", 0)
        tmp.putParcelable("data", itemObj)
        playStream = itemObj!!.liveStream
        tmp.putString("LINK_PLAY", playStream)

        // The item's own interactive socket address replaces the default one when it is a wss:// URL
        var port = "wss://api.streamhost.example:8088/interactive?"
        val valuePort = itemObj!!.interactive
        if (!valuePort.isNullOrEmpty()) {
            if (valuePort.startsWith("wss://")) {
                port = valuePort
            }
        }

        tmp.putString("PORT", port)

        tmp.putBoolean("IS_RUN_PLAY", true)
        fragmentInteractive = InteractiveLiveStreamFragment()
        fragmentInteractive!!.arguments = tmp

        // After recreation the fragment manager has already restored the fragment, so that
        // instance is kept and the one just built is dropped; adding another would stack two
        // fragments in the same frame.
        val restored = supportFragmentManager.findFragmentById(R.id.frameLayoutActivity) as? InteractiveLiveStreamFragment
        if (restored != null) {
            fragmentInteractive = restored
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.frameLayoutActivity, fragmentInteractive!!)
            transaction.commit()
        }

        // Posting with no delay moves checkRefresh to a later pass of the main loop instead of
        // running it inside onCreate.
        Handler(Looper.getMainLooper()).postDelayed({
            fragmentInteractive!!.checkRefresh()
        }, 0)


    }

    /**
     * Results are passed on to the fragment, which handles the requests it started.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (fragmentInteractive != null) {
            fragmentInteractive!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun initControl() {
        val buttonBack = findViewById<ImageView>(R.id.buttonBack)
        buttonBack!!.setOnClickListener { finish() }
    }

    /**
     * Playback and the web view are resumed each time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        if (fragmentInteractive != null) {
            fragmentInteractive!!.resumePlay()
            fragmentInteractive!!.resumeWebview()
        }
    }
}
