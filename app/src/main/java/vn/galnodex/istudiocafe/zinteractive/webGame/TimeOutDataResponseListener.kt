/*
 * Only logs under the HTTPGAME tag: the status code on failure and the response body on success.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

class TimeOutDataResponseListener : MyHttpRequest.ResponseListener {
    override fun onFailure(statusCode: Int) {
        Loggers.e("HTTPGAME", "" + statusCode)
    }

    override fun onSuccess(statusCode: Int, responseString: String?) {
        Loggers.e("HTTPGAME", "" + responseString)
    }
}
