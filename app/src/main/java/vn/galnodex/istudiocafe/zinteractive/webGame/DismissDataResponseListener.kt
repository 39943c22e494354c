/*
 * Only logs request outcomes under the WEB_GAME tag: the status code on failure and the response
 * body on success.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

class DismissDataResponseListener : MyHttpRequest.ResponseListener {
    override fun onFailure(statusCode: Int) {
        Loggers.e("WEB_GAME", "" + statusCode)
    }

    override fun onSuccess(statusCode: Int, responseString: String?) {
        Loggers.e("WEB_GAME", "" + responseString)
    }
}
