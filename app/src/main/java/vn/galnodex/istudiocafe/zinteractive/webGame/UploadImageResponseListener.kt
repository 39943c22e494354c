/*
 * Logs the outcome under one tag: the status code on failure and the response text on success,
 * where a null body logs as "null".
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

class UploadImageResponseListener : MyHttpRequest.ResponseListener {
    override fun onFailure(statusCode: Int) {
        Loggers.e("WEB_GAME_UPLOAD_IMAGE", statusCode.toString())
    }

    override fun onSuccess(statusCode: Int, responseString: String?) {
        Loggers.e("WEB_GAME_UPLOAD_IMAGE", responseString.toString())
    }
}
