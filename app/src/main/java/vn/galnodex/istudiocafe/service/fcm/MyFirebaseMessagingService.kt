/*
 * Turns push messages into system notifications. onMessageReceived copies known data keys into a
 * fresh MyFirebaseData. prepareShowNotify decodes voucher or chat payloads and decides whether to
 * drop the message, store it in dataManager, broadcast it to the running UI, or notify. Optional
 * icon and picture URLs are downloaded one after the other on the AsyncTask thread pool. Each
 * callback captures its own copies of the message state, and showWithData writes them back into
 * the shared fields just before checkShowNotify builds and posts the notification. onNewToken
 * hands refreshed tokens to MyFirebaseMessagingManager.
 */
package vn.galnodex.istudiocafe.service.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.StrictMode
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.HandleNotificationActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.util.EncryptUtil
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemChat

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Replaced with a new instance for every message that carries data, before prepareShowNotify
     * reads it, so no message sees another's keys.
     */
    lateinit var myFirebaseData: MyFirebaseData

    /**
     * Large icon and big picture for the notification being built; set only by showWithData and
     * cleared by checkShowNotify after each post.
     */
    private var iconBitmap: Bitmap? = null
    private var imgBitmap: Bitmap? = null
    /**
     * Forwards each refreshed token to registerFCM; any exception is printed so the token callback
     * cannot take the service down.
     */
    override fun onNewToken(mToken: String) {
        super.onNewToken(mToken)
        Loggers.e("registerFCM_mRegid_onNewToken", mToken)

        try {
            val myFirebaseMessagingManager = MyFirebaseMessagingManager(this)
            myFirebaseMessagingManager.registerFCM(mToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looked up again on every showNotify call before it is used.
     */
    var mNotificationManager: NotificationManager? = null
    /**
     * Decoded payloads of the current message, read by showNotify when filling the click intent's
     * extras.
     */
    var itemVoucher: ItemVoucher? = null
    var itemChat: ItemChat? = null

    /**
     * Shares the instance lock with showWithData, since both write the same message fields.
     */
    @Synchronized
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Cleared so a message without a payload never shows or forwards the previous message's
        // voucher or chat.
        itemVoucher = null
        itemChat = null

        // Messages without a data map are ignored; nothing is posted for them here.
        if (remoteMessage.data.isEmpty())
            return

        val maps = remoteMessage.data

        Loggers.e("FCM_onMessageReceived", maps.toString())
        myFirebaseData = MyFirebaseData()

        // Keys not listed below are ignored, and an empty key is skipped.
        for (key in maps.keys) {
            if (key.isEmpty()) continue
            val value = maps[key]
            if (key == "card_type") {
                myFirebaseData.cardType = value
            } else if (key == "type") {
                myFirebaseData.type = value
            } else if (key == "title") {
                myFirebaseData.title = value
            } else if (key == "body") {
                myFirebaseData.body = value
            } else if (key == "icon") {
                myFirebaseData.icon = value
            } else if (key == "news_id") {
                myFirebaseData.id = value!!
            } else if (key == "img") {
                myFirebaseData.img = value
            } else if (key == "data") {
                myFirebaseData.data = value
            } else if (key == "type_voucher") {
                // A missing or empty type_voucher means 1, while any other value must parse as an
                // integer or parseInt throws out of this callback.
                val myTypeVoucher = if (value.isNullOrEmpty()) 1 else Integer.parseInt(value)
                myFirebaseData.voucherType = myTypeVoucher
            }
        }

        // Refreshed on each message so the channel created in showNotify carries the app's name.
        CHANNEL_NAME = getString(R.string.app_name)

        prepareShowNotify()
    }

    /**
     * Filters the message, hands it to the running UI when that applies, then downloads images or
     * notifies directly.
     */
    private fun prepareShowNotify() {
        // A message without a title is never shown.
        if (MyApplication.getInstance().isEmpty(myFirebaseData.title))
            return

        // Voucher and chat messages are dropped when no access token is stored.
        if (!TextUtils.isEmpty(myFirebaseData.type) && (myFirebaseData.type == "voucher" || myFirebaseData.type == "chat")) {
            val accessToken = SharedPreferencesManager.getAccessToken(this)
            if (TextUtils.isEmpty(accessToken)) return

            val dataResponse = myFirebaseData.data
            if (!TextUtils.isEmpty(dataResponse)) {
                val gson = Gson()
                if (myFirebaseData.type == "voucher") {
                    try {
                        // Voucher data is base64-encoded JSON while chat data is plain JSON; on a
                        // decode or parse error the item stays null and the message continues.
                        val dataResponse1 = EncryptUtil.base64Decode(myFirebaseData.data!!)
                        Loggers.e("FCM_onMessageReceived_data", dataResponse1)
                        itemVoucher = gson.fromJson(dataResponse1, ItemVoucher::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if (myFirebaseData.type == "chat") {
                    try {
                        val dataResponse1 = myFirebaseData.data!!
                        Loggers.e("FCM_onMessageReceived_data", dataResponse1)
                        itemChat = gson.fromJson(dataResponse1, ItemChat::class.java)
                    } catch (e: Exception) {
                        itemChat = null
                        e.printStackTrace()
                    }

                }
            }

            // Chat items whose type is 1 are never shown.
            if (itemChat != null && itemChat!!.type != null && itemChat!!.type == 1)
                return

            // A decoded voucher's image replaces any img key from the message.
            if (itemVoucher != null) {
                myFirebaseData.img = itemVoucher!!.image
            }

            if (MainActivity.instance) {
                // In this branch the payload is parked in dataManager and the code falls through
                // to post a notification: voucherType 1 stores the voucher, 2 stores the whole
                // MyFirebaseData, any other value stores null.
                if (MyApplication.getInstance().dataManager.isRunBackground) {
                    var itemParcelable: Parcelable? = null
                    if (myFirebaseData.voucherType == 1) {
                        itemParcelable = itemVoucher
                    } else if (myFirebaseData.voucherType == 2) {
                        itemParcelable = myFirebaseData
                    }

                    MyApplication.getInstance().dataManager.itemParcelable = itemParcelable
                    MyApplication.getInstance().dataManager.typeNotifyVoucherKey = myFirebaseData.voucherType
                } else {
                    // A chat is suppressed while isChat is set or while the open conversation has
                    // the same userId and voucherId as the incoming chat.
                    if (myFirebaseData.type == "chat") {
                        val itemConversations = MyApplication.getInstance().dataManager.itemConversations

                        if (MyApplication.getInstance().dataManager.isChat)
                            return

                        if (itemChat != null && itemConversations != null && itemConversations.userId == itemChat!!.userId && itemConversations.voucherId == itemChat!!.voucherId)
                            return

                        if (itemChat != null && itemChat!!.type != null && itemChat!!.type == 1)
                            return
                    }

                    // A voucher is broadcast under the VOUCHER_TYPE action with the same extras
                    // the notification would carry, and no notification is posted.
                    if (myFirebaseData.type == "voucher") {
                        val bundle = Bundle()
                        if (myFirebaseData.voucherType == 1) {
                            bundle.putParcelable("data", itemVoucher)
                        } else if (myFirebaseData.voucherType == 2) {
                            bundle.putParcelable("data", myFirebaseData)
                        }
                        bundle.putInt("TYPE_NOTIFY_VOUCHER", myFirebaseData.voucherType)
                        val intent = Intent("VOUCHER_TYPE")
                        intent.putExtras(bundle)
                        sendBroadcast(intent)
                        return
                    }
                }
            }
        }

        // Local copies stay fixed for the image callbacks even if another message replaces the
        // fields before the downloads finish.
        val data = myFirebaseData
        val voucher = itemVoucher
        val chat = itemChat
        // Icon first, then picture, in sequence; a failed download yields null and the
        // notification is still shown. Example: icon set and img empty means one download, then
        // showWithData(data, voucher, chat, icon, null).
        if (!MyApplication.getInstance().isEmpty(data.icon)) {
            getImageFromUrl(data.icon, object : MyFirebaseMessagingService.OnLoadImageListener {
                override fun onResourceReady(resource: Bitmap?) {
                    val icon = resource
                    if (!MyApplication.getInstance().isEmpty(data.img)) {
                        getImageFromUrl(data.img, object : MyFirebaseMessagingService.OnLoadImageListener {
                            override fun onResourceReady(resource: Bitmap?) {
                                showWithData(data, voucher, chat, icon, resource)
                            }
                        })
                    } else {
                        showWithData(data, voucher, chat, icon, null)
                    }
                }
            })
        } else if (!MyApplication.getInstance().isEmpty(data.img)) {
            getImageFromUrl(data.img, object : MyFirebaseMessagingService.OnLoadImageListener {
                override fun onResourceReady(resource: Bitmap?) {
                    showWithData(data, voucher, chat, null, resource)
                }
            })
        } else {
            // With no image URL the notification is built straight from the current fields.
            checkShowNotify()
        }
    }

    /**
     * Restores the captured message state under the instance lock before building, because the
     * fields may belong to a newer message by the time a download completes.
     */
    @Synchronized
    private fun showWithData(data: MyFirebaseData, voucher: ItemVoucher?, chat: ItemChat?, icon: Bitmap?, img: Bitmap?) {
        myFirebaseData = data
        itemVoucher = voucher
        itemChat = chat
        iconBitmap = icon
        imgBitmap = img
        checkShowNotify()
    }

    /**
     * Any failure while building or posting is logged and swallowed so the service keeps running.
     * iconBitmap and imgBitmap are cleared so the next message starts without them.
     */
    internal fun checkShowNotify() {
        try {
            showNotify()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        iconBitmap = null
        imgBitmap = null
    }

    private fun showNotify() {
        // The title is rendered from HTML and trimmed; a null body becomes an empty text.
        val notifyTitle = TextUtil.getHtmlFormat(myFirebaseData.title).toString().trim()
        val notifyContent = TextUtil.getHtmlFormat(myFirebaseData.body ?: "").toString()
        mNotificationManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSystemService(NotificationManager::class.java)
        } else {
            getSystemService(Context.NOTIFICATION_SERVICE)
        } as NotificationManager
        val mVibratePattern = longArrayOf(1000, 1000, 1000)

        // From Lollipop on the plain notification icon is used, and the colored variant on older
        // releases.
        val mNotificationIcon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.mipmap.ic_app_notification else R.mipmap.ic_app_notification_color

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(mNotificationIcon)
                .setContentTitle(notifyTitle)
                .setContentText(notifyContent) // message for notification
                .setAutoCancel(true) // clear notification after click
                .setLights(Color.BLUE, 500, 500)
                .setVibrate(mVibratePattern)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setColor(ContextCompat.getColor(this, R.color.color_primary_tt))
        // Builder priority applies before Android O; from O on the channel's importance governs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.priority = NotificationCompat.PRIORITY_HIGH
        } else {
            builder.priority = NotificationCompat.PRIORITY_MAX
        }

        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap)
        }

        // Only the last setStyle call takes effect, so a loaded picture replaces this big-text
        // style.
        if (!TextUtils.isEmpty(notifyContent)) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(notifyContent).setBigContentTitle(notifyTitle))
        }

        if (imgBitmap != null) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            // The expanded view receives iconBitmap, which may be null, as its large icon.
            bigPictureStyle.bigLargeIcon(iconBitmap)
            bigPictureStyle.bigPicture(imgBitmap)
            builder.setStyle(bigPictureStyle)
        }

        // Called for every notification; creating an existing channel id again does not change its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            // Configure the notification channel.
            mChannel.enableLights(true)
            mChannel.enableVibration(true)
            mChannel.lightColor = Color.BLUE

            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager!!.createNotificationChannel(mChannel)
        }

        // A null or unrecognized cardType leaves pendingIntent null, so nothing is posted.
        var resultIntent: Intent? = null
        var pendingIntent: PendingIntent? = null
        val context = this
        if (myFirebaseData.cardType != null) {
            when (myFirebaseData.cardType) {
                "updateapp" -> {
                    val link = "market://details?id=" + packageName
                    resultIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                }

                "openapp", "chat", "news", "forum", "video", "interactive", "voucher" -> {
                    // The remaining card types go to HandleNotificationActivity, with the cardType
                    // as the intent action.
                    resultIntent = Intent(context, HandleNotificationActivity::class.java)
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    resultIntent.action = myFirebaseData.cardType

                    val bundle = Bundle()
                    when (myFirebaseData.cardType) {
                        "news", "video" -> {
                            // Only the id is known here, so the news item gets cardType as both
                            // type and contentType, and the message's type as its cardType.
                            val itemNews = ItemNews()
                            itemNews.id = myFirebaseData.id
                            itemNews.type = myFirebaseData.cardType
                            itemNews.contentType = myFirebaseData.cardType
                            itemNews.cardType = myFirebaseData.type
                            bundle.putParcelable("data", itemNews)
                        }
                        "chat" ->
                            if (itemChat != null)
                                bundle.putParcelable("data", itemChat)
                        "forum", "interactive" -> bundle.putString("type_show_notify", myFirebaseData.cardType)
                        "voucher" -> {
                            // voucherType 2 sends the whole MyFirebaseData, 1 sends the decoded
                            // voucher, and any other value sends only the card type. The action
                            // becomes VOUCHER_TYPE, the same as the broadcast above.
                            if (myFirebaseData.voucherType == 2) {
                                bundle.putParcelable("data", myFirebaseData)

                            } else if (myFirebaseData.voucherType == 1) {
                                bundle.putParcelable("data", itemVoucher)
                            } else {
                                bundle.putString("type_show_notify", myFirebaseData.cardType)
                            }
                            resultIntent.action = "VOUCHER_TYPE"

                            bundle.putInt("TYPE_NOTIFY_VOUCHER", myFirebaseData.voucherType)
                        }
                    }
                    resultIntent.putExtras(bundle)
                    val stackBuilder = TaskStackBuilder.create(context)
                    stackBuilder.addParentStack(HandleNotificationActivity::class.java)
                    stackBuilder.addNextIntent(resultIntent)

                    // The notification id is the request code, so FLAG_UPDATE_CURRENT replaces the
                    // extras only of a PendingIntent posted under the same id.
                    pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
            }

            // The counter goes up after each post, so notifications never replace each other: the
            // first goes out as id 1 and the next as 2. It is an instance field that starts at 1.
            if (resultIntent != null && pendingIntent != null) {
                builder.setContentIntent(pendingIntent)
                mNotificationManager!!.notify(NOTIFICATION_ID, builder.build())
                NOTIFICATION_ID++
            }
        }
    }

    /**
     * Downloads one image asynchronously and reports the bitmap, or null on any failure, to the
     * listener from onPostExecute.
     */
    private fun getImageFromUrl(imageUrl: String?, onLoadImageListener: OnLoadImageListener?) {

        try {
            // Allow the download to run without strict-mode thread restrictions.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A new task per call; the listener is attached before execution so the result cannot be
        // missed.
        val downloadImageBitmapFromUrl = DownloadImageBitmapFromUrl(imageUrl)
        downloadImageBitmapFromUrl.downloadImageBitmapFromUrlListener = object : DownloadImageBitmapFromUrl.DownloadImageBitmapFromUrlListener {
            override fun onPostExecute(bitmap: Bitmap?) {
                onLoadImageListener?.onResourceReady(bitmap)
            }
        }

        downloadImageBitmapFromUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Fetches and decodes one bitmap from a URL on a background thread.
     */
    class DownloadImageBitmapFromUrl(val imageUrl: String?) : AsyncTask<Void, Void, Bitmap?>() {
        var downloadImageBitmapFromUrlListener: DownloadImageBitmapFromUrlListener? = null

        /**
         * A null or malformed URL, a network error, or undecodable bytes all end in a null result
         * instead of an exception.
         */
        override fun doInBackground(vararg voids: Void): Bitmap? {
            var bitmap: Bitmap? = null

            try {
                val url = URL(imageUrl)
                val httpURLConnection = url.openConnection() as HttpURLConnection
                httpURLConnection.doInput = true
                // The connect timeout is 20000 ms; no read timeout is set here.
                httpURLConnection.connectTimeout = 20000
                try {
                    httpURLConnection.connect()
                    val inputStream = httpURLConnection.inputStream
                    // use closes the stream, and the finally block then releases the connection.
                    bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    return bitmap
                } finally {
                    httpURLConnection.disconnect()
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Runs after doInBackground and passes the bitmap, or null, to the attached listener if
         * one is set.
         */
        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)

            downloadImageBitmapFromUrlListener?.onPostExecute(bitmap)
        }

        interface DownloadImageBitmapFromUrlListener {
            fun onPostExecute(bitmap: Bitmap?)
        }
    }

    /**
     * Called once per getImageFromUrl call with the downloaded bitmap or null.
     */
    interface OnLoadImageListener {
        fun onResourceReady(resource: Bitmap?)
    }

    /**
     * All notifications share this single channel id.
     */
    val CHANNEL_ID = "MyAppNotification"
    /**
     * Overwritten with the app name on every message before the channel is created.
     */
    var CHANNEL_NAME = "App"
    /**
     * Serves both as the notification id and as the PendingIntent request code for in-app card
     * types.
     */
    var NOTIFICATION_ID = 1
}
