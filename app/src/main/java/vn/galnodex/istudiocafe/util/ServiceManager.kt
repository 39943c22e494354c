/*
 * Wraps the app's backend calls for vouchers, categories, chat, brands, news and device
 * registration, turning each JSON reply into a callback on one of the listener interfaces declared
 * here. Most functions create a MyHttpRequest bound to the given activity, add the signed-in
 * user's credentials from MyApplication's data manager, pass the request to onPreRequest, send it,
 * and then read the reply's status, msg and result fields. A network failure reports the localized
 * network-error string, and a body that is not a JSON object reports the empty-data string. The
 * two FCM functions share the "FCM" SharedPreferences file, where a HAS_UPDATE_TOKEN flag decides
 * whether the device registration is sent again.
 */
package vn.galnodex.istudiocafe.util

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.voucher.ItemBaseCategory
import vn.galnodex.istudiocafe.voucher.ItemBrand
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemChat

/**
 * Holds only listener contracts; all request logic lives in the companion object, so callers never
 * construct an instance.
 */
class ServiceManager {
    interface OnVoucherDetailRequestListener {
        /**
         * Receives the request after it is built but before it is sent, so a caller can keep a
         * reference to it for the lifetime of the call.
         */
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, itemObj: ItemVoucher?)
    }

    interface OnVoucherRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        /**
         * itemList is null on every failure path; on success it is a list, empty when the result
         * could not be parsed.
         */
        fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemVoucher>?)
    }

    interface OnBaseCategoryRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemBaseCategory>?)
    }

    interface OnBaseRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        /**
         * Only requestBase uses responseString, passing the whole raw body so the caller can read
         * fields beyond status and msg.
         */
        fun onResponse(isSuccess: Boolean, message: String?, responseString: String? = null)
    }

    interface OnChatListRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        /**
         * status and guide are read from inside the result object and are filled only on success;
         * failure paths leave them at their null defaults.
         */
        fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemChat>?, status: Int? = null, guide: String? = null)
    }

    interface OnBrandDetailRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, itemObj: ItemBrand?)
    }
    interface OnNewsRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        /**
         * status is null for network or non-JSON failures, and carries the server's status value
         * otherwise, including non-200 replies.
         */
        fun onResponse(isSuccess: Boolean, status: Int?, message: String?, itemList: ArrayList<ItemNews>?)
    }

    companion object {
        /**
         * Sends a non-POST request, because the first argument of request() is the POST flag, as
         * requestBase shows, and decodes result as a category list.
         */
        fun getBaseCategoryVoucher(activity: Activity, api: String, listener: OnBaseCategoryRequestListener?) {
            val request = MyHttpRequest(activity)
            val params = RequestParams()
            val dataManager = MyApplication.getInstance().dataManager
            val itemUser = dataManager.itemUser
            // With no signed-in user, the call still goes out, just without userid and
            // access_token.
            if (itemUser != null) {
                params.put("userid", itemUser.id.toString())
                params.put("access_token", itemUser.accessToken)
            }
            // Runs synchronously before the network call, so the listener sees the request before
            // any response can arrive.
            listener?.onPreRequest(request)
            request.request(false, api,  params, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    listener?.onResponse(false, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    val jsonObj = JsonParser.getJsonObject(responseString)
                    if (jsonObj == null) {
                        listener?.onResponse(false, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    // A missing status and any value other than 200 are treated the same way:
                    // failure, reported with the server's msg, which may itself be null.
                    if (status == null || status != 200) {
                        listener?.onResponse(false, msg, null)
                        return
                    }
                    val result = JsonParser.getString(jsonObj, "result")
                    val gson = Gson()
                    val listBaseCat =
                        object : TypeToken<ArrayList<ItemBaseCategory?>?>() {}.type
                    // Starts as an empty list so that, if Gson throws on a malformed result, the
                    // listener still gets isSuccess true with an empty list rather than null.
                    var mList = ArrayList<ItemBaseCategory>()
                    try {
                        mList = gson.fromJson<ArrayList<ItemBaseCategory>>(
                            result,
                            listBaseCat
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    listener?.onResponse(true, msg, mList)
                }
            })
        }

        /**
         * Adds only access_token, not userid, and puts it into the caller's RequestParams when one
         * is given, so that object is changed by the call.
         */
        fun getVoucherList(activity: Activity, api: String, params: RequestParams?, listener: OnVoucherRequestListener?) {
            val request = MyHttpRequest(activity)
            val mParams = params ?: RequestParams()
            val dataManager = MyApplication.getInstance().dataManager
            val itemUser = dataManager.itemUser
            if (itemUser != null) {
                mParams.put("access_token", itemUser.accessToken)
            }
            listener?.onPreRequest(request)
            request.request(false, api, mParams, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    listener?.onResponse(false, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    val jsonObj = JsonParser.getJsonObject(responseString)
                    if (jsonObj == null) {
                        listener?.onResponse(false, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    if (status == null || status != 200) {
                        listener?.onResponse(false, msg, null)
                        return
                    }
                    val result = JsonParser.getString(jsonObj, "result")
                    val gson = Gson()
                    val listItem =
                        object : TypeToken<ArrayList<ItemVoucher?>?>() {}.type
                    var mList = ArrayList<ItemVoucher>()
                    try {
                        mList = gson.fromJson(result, listItem)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    listener?.onResponse(true, msg, mList)
                }
            })
        }

        /**
         * Decodes result as one ItemVoucher; if Gson throws, item stays null but the response is
         * still reported as a success.
         */
        fun getVoucherDetail(activity: Activity, api: String, params: RequestParams?, listener: OnVoucherDetailRequestListener?) {
            val request = MyHttpRequest(activity)
            val mParams = params ?: RequestParams()
            val dataManager = MyApplication.getInstance().dataManager
            val itemUser = dataManager.itemUser
            if (itemUser != null) {
                mParams.put("access_token", itemUser.accessToken)
            }
            listener?.onPreRequest(request)
            request.request(false, api,  mParams, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    listener?.onResponse(false, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    val jsonObj = JsonParser.getJsonObject(responseString)
                    if (jsonObj == null) {
                        listener?.onResponse(false, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    if (status == null || status != 200) {
                        listener?.onResponse(false, msg, null)
                        return
                    }
                    val result = JsonParser.getString(jsonObj, "result")
                    val gson = Gson()
                    var item: ItemVoucher? = null
                    try {
                        item = gson.fromJson(result, ItemVoucher::class.java)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    listener?.onResponse(true, msg, item)
                }
            })
        }

        /**
         * Defaults to POST. Unlike the other functions it does not stop at a non-200 status; it
         * hands the raw body to the listener in every case where the body parsed.
         */
        fun requestBase(activity: Activity, api: String, params: RequestParams?,
                        listener: OnBaseRequestListener?, isPostMethod: Boolean = true) {
            val request = MyHttpRequest(activity)
            val mParams = params ?: RequestParams()
            val dataManager = MyApplication.getInstance().dataManager
            val itemUser = dataManager.itemUser
            if (itemUser != null) {
                mParams.put("userid", itemUser.id.toString())
                mParams.put("access_token", itemUser.accessToken)
            }
            listener?.onPreRequest(request)
            request.request(isPostMethod, api, mParams, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    listener?.onResponse(false, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    val jsonObj = JsonParser.getJsonObject(response)
                    if (jsonObj == null) {
                        listener?.onResponse(false, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    // For example, a reply with status 401 reaches the listener as isSuccess false
                    // together with its msg and the full body, while status 200 gives isSuccess
                    // true.
                    listener?.onResponse(status != null && status == 200, msg, response)
                }
            })
        }


        /**
         * The endpoint path is fixed and resolved through ServiceUtilTT.validAPIDGTH; the caller
         * only supplies params and the listener.
         */
        fun getChatList(activity: Activity, params: RequestParams?, listener: OnChatListRequestListener?) {
            val request = MyHttpRequest(activity)
            val mParams = params ?: RequestParams()
            val dataManager = MyApplication.getInstance().dataManager
            val itemUser = dataManager.itemUser
            if (itemUser != null) {
                mParams.put("userid", itemUser.id.toString())
                mParams.put("access_token", itemUser.accessToken)
            }
            listener?.onPreRequest(request)
            request.request(false, ServiceUtilTT.validAPIDGTH(activity, "v2.1/istudio/myuse/chat"),
                    mParams, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    listener?.onResponse(false, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    val jsonObj = JsonParser.getJsonObject(response)
                    if (jsonObj == null) {
                        listener?.onResponse(false, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    if (status == null || status != 200) {
                        listener?.onResponse(false, msg, null)
                        return
                    }
                    // result here is an object, not an array; its data field holds the chat list
                    // and its own status and guide fields travel alongside it.
                    val resultObj = JsonParser.getJsonObject(jsonObj, "result")
                    // This inner status is separate from the envelope status checked above and is
                    // forwarded unchanged as the listener's status argument.
                    val isEnableChat = JsonParser.getInt(resultObj, "status")
                    val guide = JsonParser.getString(resultObj, "guide")
                    val data = JsonParser.getString(resultObj, "data")
                    val gson = Gson()
                    val listItem = object : TypeToken<ArrayList<ItemChat?>?>() {}.type
                    var mList = ArrayList<ItemChat>()
                    try {
                        // If Gson throws on data, mList remains empty and the call still reports
                        // success along with the inner status and guide.
                        mList = gson.fromJson(data, listItem)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    listener?.onResponse(true, msg, mList, isEnableChat, guide)
                }
            })
        }

        /**
         * Adds no user credentials and passes params to request() as given, which may be null.
         */
        fun getBrandDetail(activity: Activity, params: RequestParams?, listener: OnBrandDetailRequestListener?) {
            val request = MyHttpRequest(activity)
            listener?.onPreRequest(request)
            request.request(false, ServiceUtilTT.validAPIDGTH(activity, "v2.1/istudio/brand/detail"),
                    params, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    listener?.onResponse(false, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    val jsonObj = JsonParser.getJsonObject(response)
                    if (jsonObj == null) {
                        listener?.onResponse(false, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    if (status == null || status != 200) {
                        listener?.onResponse(false, msg, null)
                        return
                    }
                    // result is read as a string and handed to Gson as a single ItemBrand; brand
                    // stays null if parsing throws.
                    val resultObj = JsonParser.getString(jsonObj, "result")
                    val gson = Gson()
                    var brand: ItemBrand? = null
                    try {
                        brand = gson.fromJson(resultObj, ItemBrand::class.java)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    listener?.onResponse(true, msg, brand)
                }
            })
        }


        /**
         * Writes the flag that updateFcmTokenUser reads; passing true makes the next
         * updateFcmTokenUser call send the registration again.
         */
        fun setNeedUpdateFcmTokenForUser(activity: Activity, needUpdate: Boolean) {
            val settings = activity.getSharedPreferences("FCM", Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean("HAS_UPDATE_TOKEN", needUpdate)
            editor.apply()
        }

        /**
         * Update device fcm token for user
         */
        fun updateFcmTokenUser(activity: Activity) {
            // Returns silently when no user is signed in, so nothing is sent and the flag is left
            // as it is.
            val dataManager = MyApplication.getInstance().dataManager
            val itemUser = dataManager.itemUser ?: return
            val settings = activity.getSharedPreferences("FCM", Context.MODE_PRIVATE)
            // The default of true means a flag that was never written counts as needing an update.
            val needUpdate = settings.getBoolean("HAS_UPDATE_TOKEN", true)
            val id = settings.getString("ID", null)
            val token = settings.getString("FCM_TOKEN", null)
            // Both the stored ID and FCM_TOKEN must be non-empty, and the flag must be true,
            // before anything is sent.
            if (!needUpdate ||  id.isNullOrEmpty() || token.isNullOrEmpty()) return

            val helper = MyHttpRequest(activity)
            val params = RequestParams()
            params.put("access_token", itemUser.accessToken)
            params.put("device_id", id)

            // The access token is sent twice, as the access_token parameter and as a Bearer
            // Authorization header.
            val headers = HashMap<String, String>()
            headers["Authorization"] = "Bearer ${itemUser.accessToken}"
            // A POST to a path resolved through ServiceUtilTT.validAPITT, using the request()
            // overload that also takes headers.
            helper.request(true, ServiceUtilTT.validAPITT(activity,
                    "v2/user/device"), params, headers, object : MyHttpRequest.ResponseListener {
                override fun onSuccess(statusCode: Int, responseString: String?) {
                    val jsonObj = JsonParser.getJsonObject(responseString)
                    val status = JsonParser.getInt(jsonObj, "status")
                    // Only a 200 status clears the flag, so an error reply leaves it true and the
                    // next call tries again.
                    if (status != null && status == 200) {
                        try {
                            val editor = settings.edit()
                            editor.putBoolean("HAS_UPDATE_TOKEN", false)
                            editor.apply()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Network failures are ignored and leave HAS_UPDATE_TOKEN true, so the
                // registration is retried on a later call.
                override fun onFailure(statusCode: Int) {
                }
            })
        }

        /**
         * Adds no user credentials; params are sent as given, and the server status is passed
         * through to the listener.
         */
        fun getNewsList(activity: Activity, api: String, params: RequestParams?, listener: OnNewsRequestListener?) {
            val request = MyHttpRequest(activity)
            listener?.onPreRequest(request)
            request.request(false, api, params, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    // status is null here because no reply was received, and the network-error
                    // string takes the message slot.
                    listener?.onResponse(false, null, activity.getString(R.string.msg_network_error), null)
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    val jsonObj = JsonParser.getJsonObject(responseString)
                    if (jsonObj == null) {
                        listener?.onResponse(false, null, activity.getString(R.string.msg_empty_data), null)
                        return
                    }
                    val status = JsonParser.getInt(jsonObj, "status")
                    val msg = JsonParser.getString(jsonObj, "msg")
                    if (status == null || status != 200) {
                        listener?.onResponse(false, status, msg, null)
                        return
                    }
                    // The news items sit in result.data and are built by
                    // JsonParser.parseItemNewsList rather than Gson, with the activity passed
                    // along to it.
                    val resultObj = JsonParser.getJsonObject(jsonObj, "result")
                    val arrNews = JsonParser.getJsonArray(resultObj, "data")
                    val mList = JsonParser.parseItemNewsList(activity, arrNews)
                    listener?.onResponse(true, status, msg, mList)
                }
            })
        }
    }
}
