/*
 * Response handler for image uploads that logs the failing status code or the success body under
 * WEB_GAME_UPLOAD_IMAGE and takes no further action.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest

class UploadImageListener : MyHttpRequest.ResponseListener {
    override fun onFailure(statusCode: Int) {
        Loggers.e("WEB_GAME_UPLOAD_IMAGE", "$statusCode")
    }

    override fun onSuccess(statusCode: Int, responseString: String?) {
        Loggers.e("WEB_GAME_UPLOAD_IMAGE", "$responseString")
    }
}
