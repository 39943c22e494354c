/*
 * Response handler that only logs the outcome, the status code on failure or the body on success,
 * under the WEB_GAME tag.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

class DismissDataListener : MyHttpRequest.ResponseListener {
    override fun onFailure(statusCode: Int) {
        Loggers.e("WEB_GAME","$statusCode")
    }

    override fun onSuccess(statusCode: Int, responseString: String?) {
        Loggers.e("WEB_GAME","$responseString")
    }
}
