/*
 * Keeps this device's Firebase Cloud Messaging token registered with the app backend. registerFCM
 * compares a supplied token with the one cached in the "FCM" shared preferences, or asks Firebase
 * for one when neither exists. sendRegistrationIdToBackend then posts it to
 * v2/user/registerdevice. handleData caches the token and the server-assigned id only after a
 * status 200 reply. An app-wide sending flag is set before each request and cleared on every
 * outcome, so a send started while another is in flight is dropped.
 */
package vn.galnodex.istudiocafe.service.fcm

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.google.firebase.messaging.FirebaseMessaging

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ServiceUtilTT

class MyFirebaseMessagingManager(private val mContext: Context) {
    private var mRegid: String? = null
    /**
     * Set when a new token differs from a cached one. It is never reset here, so later sends from
     * this instance also carry the stored id.
     */
    private var isUpdate = false
    private val fileName = "did.cache"
    /**
     * Filled as a side effect of getRegistrationId, and sent as "id" in update requests.
     */
    private var deviceId: String? = ""
    private val isPlayServicesAvailable = true
    /**
     * A non-empty token equal to the cached one returns without sending. One that differs from a
     * non-empty cache sends an update. With an empty cache it sends as a new registration. A null
     * or empty token triggers a Firebase fetch only when nothing is cached.
     */
    fun registerFCM(token: String?) {
        if (!isPlayServicesAvailable) return
        Loggers.e("registerFCM_mRegid", "token null")
        if (!token.isNullOrEmpty()) {
            mRegid = getRegistrationId(
                mContext
            )
            if (!mRegid.isNullOrEmpty()) {
                if (mRegid != token) {
                    isUpdate = true
                } else return
            }
            mRegid = token
            sendRegistrationIdToBackend()
        } else {
            mRegid = getRegistrationId(
                mContext
            )
            Loggers.e("registerFCM_mRegid", mRegid + "")
            if (mRegid.isNullOrEmpty()) {
                registerInBackground()
            }
        }
    }

    fun isPlayServicesAvailable(): Boolean {
        return isPlayServicesAvailable
    }

    /**
     * The needs-update flag is always stored as true, and apply() writes asynchronously.
     */
    private fun storeRegistrationId(context: Context, regId: String?, deviceId: String?) {
        val prefs = getFcmPreferences(context)
        val appVersion = MyApplication.getInstance().getVersionCode(context)
        val editor = prefs.edit()
        editor.putString(PROPERTY_ID, deviceId)
        editor.putString(PROPERTY_FCM_TOKEN, regId)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        editor.putBoolean(PROPERTY_NEED_UPDATE_TOKEN, true)
        editor.apply()
    }

    private fun getRegistrationId(context: Context): String? {
        val prefs = getFcmPreferences(context)
        deviceId = prefs.getString(PROPERTY_ID, null)
        return prefs.getString(PROPERTY_FCM_TOKEN, null)
    }

    private fun registerInBackground() {
        // The fetch runs only when the manager was built with an Activity. For any other Context
        // nothing is requested.
        if (mContext is Activity) {
            // Get token
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Loggers.e("registerFCM_mRegid_bg", "Cannot get FCM token from Firebase")
                        return@addOnCompleteListener
                    }

                    // Get new FCM registration mRegid
                    mRegid = task.result
                    Loggers.e("registerFCM_mRegid_bg", mRegid)
                    sendRegistrationIdToBackend()
                }
        }
    }

    private fun getFcmPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(FCM, Activity.MODE_PRIVATE)
    }

    private fun sendRegistrationIdToBackend() {
        Loggers.e("registerFCM_mRegid_Backend", mRegid + "")
        // The flag stops a second send while one is in flight. It is set below and cleared when
        // the response or failure comes back.
        if (MyApplication.getInstance().isSendingFcm()) return
        val appId = MyApplication.getInstance().getAppId()
        if (appId.isNullOrEmpty()) return
        var requestParams = RequestParams()
        requestParams.put("device_id", mRegid)
        requestParams.put("os", "Android " + Build.VERSION.RELEASE)
        requestParams.put("name", Build.MODEL)
        requestParams.put("type", "2")
        // The flag is set after the appId check, so that early return leaves it clear.
        MyApplication.getInstance().setSendingFcm(true)
        val myHttpRequest = MyHttpRequest(mContext)
        // An update rebuilds the parameters and adds the cached server id as "id". The first set
        // built above is discarded.
        if (isUpdate) {
            requestParams = RequestParams()
            requestParams.put("id", deviceId)
            requestParams.put("device_id", mRegid)
            requestParams.put("os", "Android " + Build.VERSION.RELEASE)
            requestParams.put("name", Build.MODEL)
            requestParams.put("type", "2")
        }
        myHttpRequest.request(
            true,
            ServiceUtilTT.validAPITT(mContext,"v2/user/registerdevice"),
            requestParams,
            object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    Loggers.e("registerFCM_mRegid_API", "onFailure statusCode = $statusCode")
                    MyApplication.getInstance().setSendingFcm(false)
                }

                // The flag is not cleared here, because handleData clears it on each of its paths.
                override fun onSuccess(statusCode: Int, responseString: String) {
                    handleData(responseString)
                }
            })
    }

    private fun handleData(responseString: String) {
        val rootObject = JsonParser.getJsonObject(responseString)
        if (rootObject == null) {
            MyApplication.getInstance().setSendingFcm(false)
            return
        }
        // A response with no usable status is treated like any other non-200 status.
        val status = JsonParser.getInt(rootObject, "status")
        if (status != 200) {
            MyApplication.getInstance().setSendingFcm(false)
            return
        }
        val result = JsonParser.getJsonObject(rootObject, "result")
        val id = JsonParser.getString(result, "id")
        // Stores the token that was sent, together with the id from the reply's result object.
        storeRegistrationId(mContext, mRegid, id)
        MyApplication.getInstance().setSendingFcm(false)
    }

    /**
     * These are keys in the "FCM" preferences file. APP_VERSION and the needs-update flag are
     * written by this class but never read by it.
     */
    companion object {
        const val PROPERTY_ID = "ID"
        const val FCM = "FCM"
        const val PROPERTY_APP_VERSION = "APP_VERSION"
        const val PROPERTY_FCM_TOKEN = "FCM_TOKEN"
        const val PROPERTY_NEED_UPDATE_TOKEN = "HAS_UPDATE_TOKEN"
    }
}
