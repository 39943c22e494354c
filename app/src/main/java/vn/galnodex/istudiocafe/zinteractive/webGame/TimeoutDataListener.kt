/*
 * Response handler that only logs the outcome, the status code on failure or the body on success,
 * under the HTTPGAME tag.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

class TimeoutDataListener : MyHttpRequest.ResponseListener {
    override fun onFailure(statusCode: Int) {
        Loggers.e("HTTPGAME","$statusCode")
    }

    override fun onSuccess(statusCode: Int, responseString: String?) {
        Loggers.e("HTTPGAME","$responseString")
    }

}
