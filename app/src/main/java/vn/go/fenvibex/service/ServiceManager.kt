/*
 * Fetches data from a set of fixed remote endpoints and turns each JSON reply into typed model
 * objects passed to a callback interface. Every companion method creates its own MyHttpRequest,
 * hands it to the listener's onPreRequest, then starts the request with a response callback. That
 * callback unwraps a common envelope: the body must parse to a JSON object whose integer "status"
 * is 200, and then its "result" is decoded by Gson into the listener's model type. No state is
 * shared between calls; each call keeps its context and listener alive inside the callback until
 * MyHttpRequest reports success or failure.
 */
package vn.go.fenvibex.service

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemCovid
import vn.go.fenvibex.model.ItemCurrency
import vn.go.fenvibex.model.ItemCurrencyCalculator
import vn.go.fenvibex.model.ItemGold
import vn.go.fenvibex.model.ItemSimpleParam
import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.JsonParser

/**
 * Holds no instance state. All work is done by the companion methods, which are called as
 * ServiceManager.getX(...), and each one pairs with the listener interface for the same topic.
 */
class ServiceManager {
    /**
     * Callback pair used by getBaseAPI. Every interface below has the same shape and differs only
     * in the payload type that onResponse receives.
     */
    interface OnBaseRequestListener {
        /**
         * Called synchronously with the new request before request() is invoked on it, so for any
         * one call it runs before onResponse.
         */
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        /**
         * isSuccess is true only when the body's "status" was 200 and "result" decoded; itemList
         * is then the decoded list. On every failure itemList is null and message is either the
         * server's "msg" or a local string resource. statusCode is the code MyHttpRequest passed
         * to its callback, separate from the body's "status" field.
         */
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemSimpleParam>?)
    }

    /**
     * Listener for getMenu; onResponse receives the ItemCategory list decoded from "result".
     */
    interface OnCategoryRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemCategory>?)
    }

    /**
     * Listener for getCovid; the payload is a single ItemCovid rather than a list, so "result" has
     * to decode as one object.
     */
    interface OnCovidRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemObj: ItemCovid?)
    }

    /**
     * Listener for getWeather; like the COVID listener it gets one decoded object, not a list.
     */
    interface OnWeatherRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemObj: ItemWeather?)
    }

    /**
     * Listener for getWeatherLocation, which returns a list of ItemWeatherLocation.
     */
    interface OnWeatherLocationRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemWeatherLocation>?)
    }

    /**
     * Listener for getGold; payload is an ItemGold list.
     */
    interface OnGoldRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemGold>?)
    }

    /**
     * Listener for getCurrency; payload is an ItemCurrency list.
     */
    interface OnCurrencyRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemCurrency>?)
    }

    /**
     * Listener for getCurrencyCalculator; the payload is one ItemCurrencyCalculator object.
     */
    interface OnCurrencyCalculatorRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemCurrencyCalculator: ItemCurrencyCalculator?)
    }

    /**
     * Listener for getCar; payload is an ItemCar list.
     */
    interface OnCarRequestListener {
        fun onPreRequest(myHttpRequest: MyHttpRequest)
        fun onResponse(isSuccess: Boolean, message: String?, statusCode: Int?, itemList: ArrayList<ItemCar>?)
    }

    /**
     * All methods here follow the same order: create the request, call onPreRequest, send, then
     * call onResponse once from whichever of onFailure or onSuccess runs. A null listener still
     * sends the request but discards the outcome, because every callback uses a safe call.
     */
    companion object {
        /**
         * Generic variant where the caller chooses the URL; the reply is decoded as a list of
         * ItemSimpleParam. Example: a body with status 200, msg "ok" and a result that decodes to
         * two items gives onResponse(true, "ok", code, list of 2).
         */
        fun getBaseAPI(context: Context, requestParams: RequestParams?, url: String, listener: OnBaseRequestListener?) {
            // A new request object is made per call, so calls running at the same time never share
            // one.
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            // The anonymous callback captures context and listener, and holds them until
            // MyHttpRequest invokes one of its two methods.
            request.request(false, url, requestParams, object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    // No body is available on this path, so the payload is null and the message is
                    // the local network-error string; statusCode is forwarded unchanged.
                    listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                }

                override fun onSuccess(statusCode: Int, responseString: String?) {
                    // A null from JsonParser.getJsonObject is treated as an empty reply and
                    // reported with the empty-data message.
                    val jsonObject = JsonParser.getJsonObject(responseString)
                    if (jsonObject == null) {
                        listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                    } else {
                        // This is the envelope's own status, not the callback's statusCode, so a
                        // reply that reached onSuccess can still end as a failure.
                        val status = JsonParser.getInt(jsonObject, "status")
                        val message = JsonParser.getString(jsonObject, "msg")
                        // Only exactly 200 passes. A missing status (null) or any other value goes
                        // back with isSuccess false and the server's text, e.g. status 500 with
                        // msg "busy" gives onResponse(false, "busy", code, null).
                        if (status == null || status != 200) {
                            listener?.onResponse(false, message, statusCode, null)
                        } else {
                            // "result" is read through JsonParser.getString and then parsed again
                            // by Gson, rather than being taken from jsonObject directly.
                            val result = JsonParser.getString(jsonObject, "result")
                            // A fresh Gson with default settings is built for each reply.
                            val gson = Gson()
                            // The anonymous TypeToken subclass keeps the generic argument at
                            // runtime, so Gson builds ArrayList<ItemSimpleParam> with typed
                            // elements instead of a raw list.
                            val type = object : TypeToken<ArrayList<ItemSimpleParam>>() {}.type
                            // This empty list is only a placeholder until parsing succeeds.
                            var itemList = ArrayList<ItemSimpleParam>()
                            // A malformed "result" is printed and reported to the listener as a
                            // failure with a null list, like any other failure.
                            try {
                                itemList = gson.fromJson(result, type)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // The parse failure uses the empty-data message, not the server's
                                // "msg", even though the envelope reported 200.
                                listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                // Returning here skips the success report below, so one reply
                                // never produces both a failure and a success.
                                return
                            }
                            // The success message is the server's "msg", which may be null since
                            // onResponse accepts String?.
                            listener?.onResponse(true, message, statusCode, itemList)
                        }
                    }
                }
            })
        }

        /**
         * Fetches menu categories from a fixed URL. Apart from the URL and element type it follows
         * getBaseAPI step for step, including the empty-data report when "result" cannot be
         * decoded.
         */
        fun getMenu(context: Context, requestParams: RequestParams?, listener: OnCategoryRequestListener?) {
            val request = MyHttpRequest(context)
            // The listener receives the request before it is sent.
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/menu.php",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // A transport failure carries no list, only the network-error text and the
                        // status code.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // Any status other than exactly 200, or no status at all, ends here
                            // with the server's message.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // The TypeToken fixes the element type as ItemCategory so each
                                // list entry is decoded into that model.
                                val type = object : TypeToken<ArrayList<ItemCategory>>() {}.type
                                var itemList = ArrayList<ItemCategory>()
                                try {
                                    // If this throws, a failure with a null list is reported.
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Leaves onSuccess so the success call below does not also
                                    // run.
                                    return
                                }
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }

        /**
         * Unlike the other methods, requestParams is non-null here, so a caller must always build
         * a RequestParams. The reply's "result" is decoded as one ItemCovid object.
         */
        fun getCovid(context: Context, requestParams: RequestParams, listener: OnCovidRequestListener?) {
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Covid/",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // Network failures are reported with a null ItemCovid.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // The envelope check is the same as in the other methods: only status
                            // 200 continues to decoding.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // ItemCovid is not generic, so this token resolves to the plain
                                // class type.
                                val type = object : TypeToken<ItemCovid>() {}.type
                                // This ItemCovid with every field null is only a placeholder; if
                                // parsing fails, a failure with a null object is reported.
                                var itemList = ItemCovid(null, null, null, null)
                                try {
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Stops here so the listener gets only the failure report for
                                    // this reply.
                                    return
                                }
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }

        /**
         * Builds its own parameters from key. A non-empty key becomes the single "key" parameter,
         * while a null or empty key sends the request with no parameters. E.g. key "abc" gives
         * params {key=abc}; key "" leaves requestParams null.
         */
        fun getWeather(context: Context, key: String?, listener: OnWeatherRequestListener?) {
            val request = MyHttpRequest(context)
            var requestParams: RequestParams? = null
            // After this check Kotlin smart-casts key to non-null String, which lets it be passed
            // to put.
            if (!key.isNullOrEmpty()) {
                requestParams = RequestParams()
                requestParams.put("key", key)
            }
            // Parameters are filled in before onPreRequest, so the listener sees a request whose
            // inputs are already settled.
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Weather/locationDetail.php",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // A network failure yields a null ItemWeather.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // A missing or non-200 status reports the server's "msg" with no
                            // weather object.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // "result" is decoded as one ItemWeather object, not a list.
                                val type = object : TypeToken<ItemWeather>() {}.type
                                // On parse failure a failure with a null object is reported, the
                                // same as in getCovid.
                                var itemList = ItemWeather(generalInfo = null)
                                try {
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Prevents the success call from also firing after a parse
                                    // failure.
                                    return
                                }
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }

        /**
         * Fetches weather locations with caller-supplied parameters, which may be null. The
         * decoded payload is a list of ItemWeatherLocation.
         */
        fun getWeatherLocation(context: Context, requestParams: RequestParams?, listener: OnWeatherLocationRequestListener?) {
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Weather/location.php",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // Transport failure: network-error text and a null list.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // Only status 200 moves on to decoding "result".
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // Element type for Gson is ItemWeatherLocation.
                                val type = object : TypeToken<ArrayList<ItemWeatherLocation>>() {}.type
                                var itemList = ArrayList<ItemWeatherLocation>()
                                try {
                                    // A parse failure is reported as a failure with a null list.
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Ends onSuccess after the failure report so only one
                                    // onResponse is made.
                                    return
                                }
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }

        /**
         * Fetches gold data; the reply's "result" is decoded as a list of ItemGold.
         */
        fun getGold(context: Context, requestParams: RequestParams?, listener: OnGoldRequestListener?) {
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Gold/",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // Transport failure: network-error text and a null list.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // A missing or non-200 status reports the server's message with a null
                            // list.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // Gson decodes each element of "result" as an ItemGold.
                                val type = object : TypeToken<ArrayList<ItemGold>>() {}.type
                                var itemList = ArrayList<ItemGold>()
                                try {
                                    // A parse failure is reported as a failure with a null list.
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Returns so the listener gets a single failure report for
                                    // this reply.
                                    return
                                }
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }

        /**
         * Fetches currency data; the reply's "result" is decoded as a list of ItemCurrency.
         */
        fun getCurrency(context: Context, requestParams: RequestParams?, listener: OnCurrencyRequestListener?) {
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Currency/",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // Transport failure: network-error text and a null list.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // Only exactly 200 continues; anything else returns the server's
                            // message.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // Gson decodes each element of "result" as an ItemCurrency.
                                val type = object : TypeToken<ArrayList<ItemCurrency>>() {}.type
                                var itemList = ArrayList<ItemCurrency>()
                                try {
                                    // A parse failure is reported as a failure with a null list.
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Returns so the success report below is skipped.
                                    return
                                }
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }

        /**
         * Sends a calculation request with the caller's parameters and decodes "result" as one
         * ItemCurrencyCalculator object rather than a list.
         */
        fun getCurrencyCalculator(context: Context, requestParams: RequestParams?, listener: OnCurrencyCalculatorRequestListener?) {
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Currency/calculator.php",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // Transport failure: network-error text and a null calculator result.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // A missing or non-200 status reports the server's message with a null
                            // result.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // ItemCurrencyCalculator is a plain class, so the token resolves
                                // to that class type.
                                val type = object : TypeToken<ItemCurrencyCalculator>() {}.type
                                // This default-constructed object is only a placeholder; on parse
                                // failure a failure with a null object is reported.
                                var itemCurrencyCalculator = ItemCurrencyCalculator(null, null, null)
                                try {
                                    itemCurrencyCalculator = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Returns so a parse failure is reported only once.
                                    return
                                }
                                // The decoded object is passed along with the server's "msg".
                                listener?.onResponse(true, message, statusCode, itemCurrencyCalculator)
                            }
                        }
                    }
                })
        }

        /**
         * Fetches car data; the reply's "result" is decoded as a list of ItemCar, in the same
         * envelope flow as the other list methods.
         */
        fun getCar(context: Context, requestParams: RequestParams?, listener: OnCarRequestListener?) {
            val request = MyHttpRequest(context)
            listener?.onPreRequest(request)
            request.request(
                false,
                "https://utility.example/AppUtil/Car/",
                requestParams,
                object : MyHttpRequest.ResponseListener {
                    override fun onFailure(statusCode: Int) {
                        // Transport failure: network-error text and a null list.
                        listener?.onResponse(false, context.getString(R.string.msg_network_error), statusCode, null)
                    }

                    override fun onSuccess(statusCode: Int, responseString: String?) {
                        val jsonObject = JsonParser.getJsonObject(responseString)
                        if (jsonObject == null) {
                            listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                        } else {
                            val status = JsonParser.getInt(jsonObject, "status")
                            val message = JsonParser.getString(jsonObject, "msg")
                            // Only exactly 200 continues to decoding; any other status or a
                            // missing one reports the server's message.
                            if (status == null || status != 200) {
                                listener?.onResponse(false, message, statusCode, null)
                            } else {
                                val result = JsonParser.getString(jsonObject, "result")
                                val gson = Gson()
                                // Gson decodes each element of "result" as an ItemCar.
                                val type = object : TypeToken<ArrayList<ItemCar>>() {}.type
                                var itemList = ArrayList<ItemCar>()
                                try {
                                    // A parse failure is reported as a failure with a null list.
                                    itemList = gson.fromJson(result, type)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onResponse(false, context.getString(R.string.msg_empty_data), statusCode, null)
                                    // Returns so the listener never gets a success after this
                                    // failure.
                                    return
                                }
                                // Success carries the decoded car list and the server's "msg".
                                listener?.onResponse(true, message, statusCode, itemList)
                            }
                        }
                    }
                })
        }
    }
}
