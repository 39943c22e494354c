/*
 * Compares the score in the server's reply with the score given at construction; a null reply, a
 * parse failure or a failed request does nothing.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.istudiocafe.service.MyHttpRequest

class ScreenUploadResponseListener(
    private val diedScore: Int,
    private val fragment: WebGameOfflineFragment
) : MyHttpRequest.ResponseListener {
    override fun onSuccess(statusCode: Int, responseString: String?) {
        if (responseString == null) return
        try {
            val score = Integer.parseInt(responseString.trim())
            // For example, with diedScore 5, a reply of " 5" stops export, while 6 triggers
            // uploadImage(true).
            if (diedScore >= score) {
                fragment.stopExport()
                return
            }
            fragment.uploadImage(true)
        } catch (ignored: Exception) {

        }
    }

    override fun onFailure(statusCode: Int) {
    }
}
