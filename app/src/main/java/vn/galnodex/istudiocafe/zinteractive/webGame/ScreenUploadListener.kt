/*
 * Handles the screen-upload reply by comparing diedScore with the number returned, then either
 * stops export or uploads again.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.service.MyHttpRequest

class ScreenUploadListener(
    private val diedScore: Int, private val fragment: WebGameFragment
) : MyHttpRequest.ResponseListener {
    override fun onSuccess(statusCode: Int, responseString: String?) {
        if (responseString != null) {
            try {
                // For example, a reply of " 12 " stops export when diedScore is 15 and uploads
                // again when it is 9; non-numeric replies are ignored.
                if (diedScore >= responseString.trim().toInt()) {
                    fragment.stopExport()
                } else {
                    fragment.uploadImage(true)
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onFailure(statusCode: Int) {
    }
}
