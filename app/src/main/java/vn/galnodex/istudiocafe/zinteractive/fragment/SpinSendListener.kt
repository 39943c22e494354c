/*
 * Sends a prebuilt spin payload over the fragment's socket when the spin screen's right button is
 * pressed.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import org.json.JSONObject

import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.luckySpin.ItemSpin
import vn.galnodex.interactive.luckySpin.SpinFragment
import vn.galnodex.istudiocafe.app.Loggers

internal class SpinSendListener(private val dataSpinSend: JSONObject?,
                                      private val interactiveFragment: InteractiveFragment) : SpinFragment.OnClickButtonRightListenner {

    override fun onClick(item: ItemSpin) {
        Loggers.e("Send", dataSpinSend.toString())
        // The item is ignored; the payload fixed at construction is Base64-encoded, and a null one
        // is sent as the text null.
        interactiveFragment.mSocketMangager?.send(EncryptUtil.base64Encode(dataSpinSend.toString()))
    }
}
