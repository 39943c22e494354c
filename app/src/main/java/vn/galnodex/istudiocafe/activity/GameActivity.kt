/*
 * Hosts a web game in a fragment and, when asked, fetches a high-score ranking and shows it.
 * onCreate sets up the action bar and reads the game item from the launching intent into the
 * top-level itemWebGame. It then attaches the game fragment once under the tag "WEBGAME" and wires
 * the back and rank buttons. Tapping rank runs getData, which posts the game type to the
 * high-score endpoint and passes the body to handleData, which parses the players and opens a
 * ranking dialog. Network and empty-data problems go through showErrorNetwork, whose retry button
 * calls getData again.
 */
package vn.galnodex.istudiocafe.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import org.json.JSONException
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemWebGame
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.zinteractive.webGame.ItemUserWebgame
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameOfflineFragment
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameResultFragment

/**
 * Declared at top level, so it is shared by every GameActivity instance and outlives any one of
 * them; initData overwrites it only when the intent has extras, and getData reads its type for
 * each request.
 */
var itemWebGame: ItemWebGame? = null

class GameActivity : BaseActivity() {
    /**
     * Set while a high-score request is in flight, so repeated taps on the rank button send only
     * one request.
     */
    var isLoading = false
    var webGameFragment: WebGameOfflineFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        initUI()
        initData()
        initControl()
    }


    private fun initControl() {
        findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.buttonRank).setOnClickListener {
            getData()
        }
    }

    private fun initUI() {
        setFullStatusTransparent(findViewById(R.id.layout_actionbar))
        // set background image mặc định
        setDefaultBackgroundColorImage()
        findViewById<TextView>(R.id.textActionbarTitle).text = getString(R.string.back)
        findViewById<ImageView>(R.id.buttonGuide).visibility = View.GONE
        findViewById<ImageView>(R.id.buttonRank).visibility = View.VISIBLE
    }

    private fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            // getParcelable returns null when "data" is missing, so extras without that key also
            // clear itemWebGame.
            itemWebGame = bundle.getParcelable<ItemWebGame>("data")
        }
        // The fragment manager re-adds fragments after the activity is recreated, so looking up
        // the tag first keeps a second game fragment from being stacked on the restored one.
        webGameFragment = supportFragmentManager.findFragmentByTag("WEBGAME") as? WebGameOfflineFragment
        if (webGameFragment != null) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        webGameFragment = WebGameOfflineFragment.newInstance(itemWebGame)
        transaction.add(R.id.frameLayout, webGameFragment!!, "WEBGAME").commit()
    }

    /**
     * Shows the progress bar, checks connectivity and then sends the request. Any response that
     * arrives while the activity is finishing or destroyed is dropped.
     */
    fun getData() {
        if (isLoading) {
            return
        }
        isLoading = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        if (!MyApplication.getInstance().isNetworkConnect) {
            // The flag is cleared before the error dialog appears, so its Try again button can
            // start a new request.
            isLoading = false
            val msg = getString(R.string.msg_network_error)
            showErrorNetwork(msg)
            return
        }

        val myHttpRequest = MyHttpRequest(this)
        val params = RequestParams()
        // With no game item, itemWebGame?.type is null and toString() sends the text "null" as the
        // type.
        params.put("type", itemWebGame?.type.toString())
        myHttpRequest.request(false, ServiceUtilTT.validAPITT(this, "v2/webgame/hightScore"), params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // The response can arrive after the user has left; returning here avoids touching
                // views or opening dialogs on a closing activity.
                if (isFinishing() || isDestroyed()) {
                    return
                }
                isLoading = false
                val msg = getString(R.string.msg_network_error)
                showErrorNetwork(msg)
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isFinishing() || isDestroyed()) {
                    return
                }
                // The body is parsed before the progress bar is hidden and isLoading is cleared,
                // so taps during parsing are still ignored.
                handleData(responseString)
                runOnUiThread { findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE }
                isLoading = false
            }

        })
    }

    /**
     * Blank or unparsable bodies show the empty-data error with retry. A status other than 200
     * shows the server's "msg" in a plain dialog. Otherwise each "result" entry becomes an
     * ItemUserWebgame, and the ranking dialog opens if at least one entry parsed.
     */
    private fun handleData(str: String?) {
        if (str.isNullOrEmpty()) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        val responseStr = str.trim()
        val rootObj = JsonParser.getJsonObject(responseStr)
        if (rootObj == null) {
            val msg = getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        val status = JsonParser.getInt(rootObj, "status")
        // A missing status takes this branch as well, for example a body with only "msg" and
        // "result".
        if (status == null || status != 200) {
            val msg = JsonParser.getString(rootObj, "msg")
            runOnUiThread { showDialog(msg) }
            return
        }

        // A missing "result" array ends here without any dialog.
        val listResult = JsonParser.getJsonArray(rootObj, "result") ?: return
        val listUser = ArrayList<ItemUserWebgame>()
        val size = listResult.length()
        if (size > 0) {
            for (i in 0 until size) {
                try {
                    val obj = listResult.getJSONObject(i)
                    val player_id = JsonParser.getInt(obj, "player_id")
                    val fullname = JsonParser.getString(obj, "fullname")
                    val avatar = JsonParser.getString(obj, "avatar")
                    val score = JsonParser.getString(obj, "score")

                    // The index is the entry's position in the server array, so if entry 1 fails
                    // to parse, the kept players carry 0 and 2.
                    listUser.add(ItemUserWebgame(i, player_id, fullname, avatar, score))
                } catch (e: JSONException) {

                }
            }
        }
        // An empty array, or one where every entry failed to parse, shows nothing.
        if (listUser.size > 0) {
            val dialogFragment = WebGameResultFragment()
            val bundle = Bundle()
            // Passes the game container's current pixel height to the dialog under "height".
            bundle.putInt("height", findViewById<FrameLayout>(R.id.frameLayout).height)
            bundle.putParcelableArrayList("data", listUser)
            dialogFragment.arguments = bundle
            runOnUiThread { dialogFragment.show(supportFragmentManager, "WEB_GAME_RESULT") }
        }
    }

    /**
     * Close finishes the activity; Try again calls getData and repeats the whole request. The
     * dialog is posted through runOnUiThread because the HTTP callbacks call this method.
     */
    fun showErrorNetwork(s: String) {
        runOnUiThread {
            showDialog(false, R.string.notification, s, R.string.close, R.string.try_again, object : OnDialogButtonListener {
                override fun onLeftButtonClick() {
                    finish()
                }

                override fun onRightButtonClick() {
                    getData()
                }
            })
        }
    }

    companion object {
        /**
         * Does nothing for a null activity. A null item is still put in the bundle, and initData
         * then stores null in itemWebGame.
         */
        fun startGameActivity(activity: Activity?, item: ItemWebGame? = null) {
            if (activity == null) {
                return
            }
            val bundle = Bundle()
            bundle.putParcelable("data", item)
            GeneralUtils.gotoActivity(activity, GameActivity::class.java, bundle)
        }
    }
}
