/*
 * Speaks a fixed low-time prompt through the shared voice controller, using the fragment's
 * activity; nothing happens if no controller instance exists.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

class LittleTimeSpeechRunnable(private val fragment: WebGameFragment) : Runnable {
    override fun run() {
        VoiceControllerManager.instance?.speak(fragment.requireActivity(),"Còn rất ít thời gian chơi bạn hãy tập trung để trở thành nhà vô địch nhé", null, null, 1.2f, 1.2f)
    }
}
