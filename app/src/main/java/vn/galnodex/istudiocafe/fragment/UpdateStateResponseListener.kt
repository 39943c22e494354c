package vn.galnodex.istudiocafe.fragment

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

/**
 * On success, logs the api given at construction and the response body at error level through
 * Loggers.
 */
class UpdateStateResponseListener(private val api:String) : MyHttpRequest.ResponseListener {
    override fun onSuccess(statusCode: Int, responseString: String) {
        Loggers.e("MyHttpRequest_url", api)
        Loggers.e("MyHttpRequest_result", responseString)
    }

    override fun onFailure(statusCode: Int) {

    }

}
