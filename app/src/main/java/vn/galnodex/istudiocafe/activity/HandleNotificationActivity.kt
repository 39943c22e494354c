/*
 * Opened from a notification, it draws the splash-style background and logo, routes the
 * notification extras and closes itself at the end of onCreate. If MainActivity.instance is set,
 * the extras are either kept in the shared dataManager, when the app is flagged as running in the
 * background, or rebroadcast under the incoming action. Otherwise SplashActivity is started with
 * the same extras.
 */
package vn.galnodex.istudiocafe.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.util.ScreenSize

class HandleNotificationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_notification_tt)

        initUI()
        initData()

        // finish comes after initData, so the broadcast or activity start has already been issued.
        finish()
    }

    fun initUI() {
        // set image background mặc định
        MyApplication.getInstance().loadDrawableImage(this, R.drawable.bg_splash, findViewById<ImageView>(R.id.imageBackground))

        // Both values come from the "CONFIG" preferences; either may be absent, and the checks
        // below then keep the bundled images.
        val pres = getSharedPreferences("CONFIG", Context.MODE_PRIVATE)
        val imageUrl = pres.getString("IMG_LAUNCH", null)
        val logoUrl = pres.getString("LOGO", null)

        // load hình background từ server
        if (!imageUrl.isNullOrEmpty()) {
            MyApplication.getInstance().loadImageNoPlaceHolder(this, findViewById<ImageView>(R.id.imageBackgroundServer), imageUrl)
            findViewById<ImageView>(R.id.imageBackgroundServer).visibility = View.VISIBLE
        }

        // xử lý kích thước logo actionbar
        val screenSize = ScreenSize(this)
        // The logo is made square at half the screen width; for example, a screen 1080 px wide
        // gives 540 by 540.
        val widthLogo = screenSize.width / 2
        val layoutImageActionbar = findViewById<ImageView>(R.id.imageLogoActionbarCenter).layoutParams
        // The cast requires the logo's parent to be a LinearLayout; any other parent type throws
        // here.
        val params = layoutImageActionbar as LinearLayout.LayoutParams
        params.width = widthLogo
        params.height = widthLogo

        if (!logoUrl.isNullOrEmpty()) {
            MyApplication.getInstance().loadImage(this, findViewById<ImageView>(R.id.imageLogoActionbarCenter), logoUrl)
        } else {
            // load logo mặc định
            MyApplication.getInstance().loadImageNoPlaceHolder(this, findViewById<ImageView>(R.id.imageLogoActionbarCenter), R.drawable.ic_logo_actionbar)
        }
    }

    /**
     * Without extras nothing is routed and the activity simply closes.
     */
    fun initData() {
        val extras = intent.extras
        if (extras == null) {
            return
        }
        if (MainActivity.instance) {
            MainActivity.typeShowNotify = extras.getString("type_show_notify")
            val item = extras.getParcelable<Parcelable>("data")

            if (MyApplication.getInstance().dataManager.isRunBackground) {
                // Falls back to 1 when the extras carry no "TYPE_NOTIFY_VOUCHER".
                val typeNotify = extras.getInt("TYPE_NOTIFY_VOUCHER", 1)
                MyApplication.getInstance().dataManager.itemParcelable = item
                MyApplication.getInstance().dataManager.typeNotifyVoucherKey = typeNotify
            } else {
                val action = intent.action
                // This local intent shadows the activity's own intent property for the rest of the
                // branch.
                val intent = Intent(action)
                intent.putExtras(extras)
                sendBroadcast(intent)
            }
        } else {
            // When MainActivity is not running, the app starts from SplashActivity, which receives
            // the notification extras.
            val intent = Intent(this, SplashActivity::class.java)
            intent.putExtras(extras)
            startActivity(intent)
        }
    }
}
