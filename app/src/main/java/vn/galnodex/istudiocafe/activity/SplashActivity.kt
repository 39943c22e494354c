/*
 * Runs a splash screen that shows a background and an animated logo with rotating slogans while it
 * fetches the app configuration from a server. onCreate calls initUI and then initData, so the
 * animation and the network request run side by side. The parsed config may first bring up an
 * update dialog, then refreshes the cached background and logo in the "CONFIG" preferences. It
 * then waits for isEndAnimation before opening MainActivity. isEndAnimation is written by the
 * animation path and polled by goMainActivity, and isStopSloganAnimation ends the slogan loop just
 * before navigation.
 */
package vn.galnodex.istudiocafe.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.activity_splash_tt.*
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.htextview.AnimationListener
import vn.galnodex.istudiocafe.htextview.HTextView
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemAppConfig
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.VoiceControl
import vn.galnodex.voicecontrol.voiceControl.VcUtils
import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

class SplashActivity : BaseActivity() {
    /**
     * Both values are read from preferences in initUI and compared with the server's values in
     * showWaitingScreen to decide whether to reload and re-save.
     */
    var currentLogo: String? = null
    var currentBgLaunch: String? = null
    /**
     * Becomes true after the slogan list has been shown once, when initAnimation gets a null
     * bitmap, or when the server logo is empty; goMainActivity waits on it.
     */
    var isEndAnimation = false
    /**
     * Pending slogan callbacks check this flag before scheduling another slogan.
     */
    var isStopSloganAnimation = false
    /**
     * Kept across retries so getData can cancel the previous request before starting a new one.
     */
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Index of the next slogan to animate; it wraps to 0 after the last one.
     */
    var currentSloganPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_tt)
        MyApplication.getInstance().clearDataManager()
        // Text-to-speech is initialised only when both voice flags are on.
        if (VcUtils.ENABLE_VOICE_CONTROLLER && VoiceControl.ENABLE_VOICE_CONTROL) {
            VoiceControllerManager.getInstance()?.initTTS(this)
        }
        initUI()
        initData()
    }

    fun initUI() {
        // The bundled background is always loaded; a cached server background is drawn over it in
        // imageBackgroundServer.
        MyApplication.getInstance().loadDrawableImage(
            this,
            R.drawable.bg_splash,
            imageBackground
        )
        val saveConfig = getSharedPreferences("CONFIG", Context.MODE_PRIVATE)
        currentBgLaunch = saveConfig.getString("IMG_LAUNCH", null)
        currentLogo = saveConfig.getString("LOGO", null)
        // The launch image URL saved on a previous run is shown right away, before the network
        // answer arrives.
        if (!currentBgLaunch.isNullOrEmpty()) {
            MyApplication.getInstance().loadImageNoPlaceHolder(this, imageBackgroundServer, currentBgLaunch)
            imageBackgroundServer.visibility = View.VISIBLE
        }
        // The logo animation starts only once the bundled logo bitmap is ready.
        MyApplication.getInstance().loadImageBitmapListener(
            this,
            R.drawable.logo_white,
            object : MyApplication.OnLoadImageBitmapListener {
                override fun onResourceReady(resource: Bitmap) {
                    initAnimation(resource)
                }
            })
    }

    fun initAnimation(resource: Bitmap?) {
        // With no bitmap the animation is skipped and marked ended, so goMainActivity does not
        // wait on it.
        if(resource==null){
            isEndAnimation = true
            return;
        }
        val screenSize = ScreenSize(this)
        // Keeps the logo's aspect ratio at half the screen width, for example 400x200 gives ratio
        // 2.0, and on a 1080-wide screen the width is 540 and the height 270.
        val ratio = resource.width * 1f / resource.height
        val width = (screenSize.width / 2)
        val height = (width / ratio).toInt()
        // The cast requires the logo's parent to be a LinearLayout.
        val params = imageLogoActionbarCenter.layoutParams as LinearLayout.LayoutParams
        params.width = width
        params.height = height
        imageLogoActionbarCenter.setImageBitmap(
            Bitmap.createScaledBitmap(
                resource,
                width,
                height,
                false
            )
        )

        val translate = AnimationUtils.loadAnimation(this, R.anim.zoom_in)
        translate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // The slogans start only after the zoom_in animation on the logo has finished.
                val sloganList = resources.getStringArray(R.array.slogan_list)
                // Each time a slogan finishes, the next one is scheduled 300 ms later, which forms
                // a loop driven by the text view's own callback.
                textSlogan.setAnimationListener(object :AnimationListener{
                    override fun onAnimationEnd(hTextView: HTextView) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (!isDestroyed && !isFinishing && !isStopSloganAnimation) {
                                // With three slogans, indices 0, 1 and 2 are shown, the position
                                // reaches 3 and resets to 0, and the animation counts as ended;
                                // the loop then keeps going until isStopSloganAnimation is set.
                                if (currentSloganPosition >= sloganList.size) {
                                    currentSloganPosition = 0
                                    isEndAnimation = true
                                }
                                try {
                                    textSlogan.animateText(sloganList[currentSloganPosition])
                                    currentSloganPosition++
                                } catch (exception: Exception) {
                                    exception.printStackTrace()
                                }
                            }
                        }, 300)

                    }

                })
                try {
                    // Shows the first slogan, and the completion listener above takes over from
                    // there.
                    textSlogan.animateText(sloganList[currentSloganPosition])
                }catch (exception:Exception){}
                currentSloganPosition++
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

        })
        imageLogoActionbarCenter.startAnimation(translate)
    }

    fun initData() {
        getData()
    }

    fun getData() {
        // Without a connection an error dialog appears, and its retry button calls getData again.
        if (!MyApplication.getInstance().isNetworkConnect) {
            runOnUiThread { showErrorNetwork() }
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(this)
        } else {
            myHttpRequest!!.cancel()
        }
        val params = RequestParams()
        params.put("type", "android")
        myHttpRequest!!.request(false, "https://config-host.example/api/v2/config", params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // Results that arrive after the activity has started closing are ignored.
                if (isFinishing || isDestroyed) {
                    return
                }
                runOnUiThread { showErrorNetwork() }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isFinishing || isDestroyed) {
                    return
                }
                handleData(responseString)
            }
        })
    }

    fun handleData(responseStr: String?) {
        // An empty or null body is treated the same as a network error.
        if (responseStr == null || TextUtils.isEmpty(responseStr)) {
            runOnUiThread { showErrorNetwork() }
            return
        }
        val str = responseStr.trim()
        val objResult = JsonParser.getJsonObject(str)
        if (objResult == null) {
            runOnUiThread { showErrorNetwork() }
            return
        }
        val status = JsonParser.getInt(objResult, "status")
        // Any status other than 200, including a missing one, shows the server's "msg" in a
        // dialog.
        if (status == null || status != 200) {
            val msg = JsonParser.getString(objResult, "msg")
            runOnUiThread { showDialog(msg) }
            return
        }
        // The app config and the version info are both parsed from the same "result" object.
        val objectResult = JsonParser.getJsonObject(objResult, "result")
        val appConfig = JsonParser.parseItemAppConfig(objectResult)
        if (appConfig == null) {
            runOnUiThread { showErrorNetwork() }
            return
        }
        val version = JsonParser.parseItemVersion(objectResult)
        if (version == null) {
            runOnUiThread { showErrorNetwork() }
            return
        }
        val versionCode =
            MyApplication.getInstance().getVersionCode(this)
        // The update dialog appears only when the installed code is lower and a URL is given. For
        // example, installed 10 and server 12 shows it, while server 10 goes straight on.
        if (versionCode < version.versionCode!! && !version.url.isNullOrEmpty()) {
            runOnUiThread {
                // When isUpdate is true no left label is passed, so only the update button is
                // offered; otherwise Close continues to the waiting screen.
                val left =
                    if (version.isUpdate!!) null else getString(R.string.close)
                showDialog(
                    false,
                    version.title,
                    version.message,
                    left,
                    getString(R.string.update),
                    object : OnDialogButtonListener {
                        override fun onLeftButtonClick() {
                            showWaitingScreen(appConfig)
                        }

                        override fun onRightButtonClick() {
                            // Opening the link does not continue to MainActivity, because this
                            // path returns without calling showWaitingScreen.
                            openLink(version.url)
                        }
                    })
            }
            return
        }
        showWaitingScreen(appConfig)
    }

    fun showWaitingScreen(itemAppConfig: ItemAppConfig) {
        val bgLaunch = itemAppConfig.bgLaunch
        // If the server gives no launch image, neither the background nor the logo cache is
        // touched, since the logo handling is nested in this block.
        if (!bgLaunch.isNullOrEmpty()) {
            runOnUiThread { imageBackgroundServer.visibility = View.VISIBLE }
            val saveConfig = getSharedPreferences("CONFIG", Context.MODE_PRIVATE)
            val editor = saveConfig.edit()
            // The new background is loaded and stored only when it differs from the cached one.
            if (currentBgLaunch.isNullOrEmpty() || currentBgLaunch != bgLaunch) {
                runOnUiThread {
                    MyApplication.getInstance().loadImageNoPlaceHolder(
                        this,
                        imageBackgroundServer,
                        bgLaunch
                    )
                }
                editor.putString("IMG_LAUNCH", bgLaunch)
            }
            val logo = itemAppConfig.logo
            // If the logo has changed while the animation is still running, the animation restarts
            // with the server logo; once it has ended, the logo is only stored for the next
            // launch.
            if (currentLogo.isNullOrEmpty() || currentLogo != logo) {
                currentLogo = logo
                if (!isEndAnimation) {
                    runOnUiThread { imageLogoActionbarCenter.clearAnimation() }
                    if (!currentLogo.isNullOrEmpty()) {
                        MyApplication.getInstance().loadImageBitmapListener(
                            this,
                            currentLogo,
                            object :
                                MyApplication.OnLoadImageBitmapListener {
                                override fun onResourceReady(resource: Bitmap) {
                                    runOnUiThread { initAnimation(resource) }
                                }
                            })
                    } else {
                        // An empty server logo means there is nothing to animate, so the wait
                        // ends.
                        isEndAnimation = true
                    }
                }
                editor.putString("LOGO", logo)
            }
            // Only the keys put above are changed, and apply writes them in the background.
            editor.apply()
        }
        // Reached whether or not a launch image was given.
        goMainActivity(itemAppConfig)
    }

    fun goMainActivity(itemAppConfig: ItemAppConfig) {
        // Keep polling until the splash animation has finished
        if (!isEndAnimation) {
            // Retries every 200 ms, and stops once the activity is closing.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isDestroyed || isFinishing) {
                    return@postDelayed
                }
                goMainActivity(itemAppConfig)
            }, 200)
            return
        }
        // Stops the slogan loop so no more slogans are scheduled during the transition.
        isStopSloganAnimation = true
        Handler(Looper.getMainLooper()).postDelayed({
            if (isDestroyed || isFinishing) {
                return@postDelayed
            }
            // Any extras this activity was started with are passed on to MainActivity.
            var extras = intent.extras
            if (extras == null) {
                extras = Bundle()
            }
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            // The logo's on-screen position is read when the delay ends and is passed as
            // "LOCATION".
            val location = IntArray(2)
            imageLogoActionbarCenter.getLocationOnScreen(location)
            extras.putIntArray("LOCATION", location)
            extras.putParcelable("APP_CONFIG", itemAppConfig)
            intent.putExtras(extras)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }, 500)
    }

    fun showErrorNetwork() {
        // Close finishes the activity, and Try again repeats the whole config request.
        showDialog(
            false,
            R.string.notification,
            R.string.msg_network_error,
            R.string.close,
            R.string.try_again,
            object : OnDialogButtonListener {
                override fun onLeftButtonClick() {
                    finish()
                }

                override fun onRightButtonClick() {
                    getData()
                }
            })

    }

    override fun finish() {
        // Cancels any request still in flight, so its callbacks do not act on a closing screen.
        if (myHttpRequest != null) myHttpRequest!!.cancel()
        super.finish()

    }


}
