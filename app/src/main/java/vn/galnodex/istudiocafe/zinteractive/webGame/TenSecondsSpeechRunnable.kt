/*
 * Speaks the ten-seconds-left prompt through the voice controller, if an instance exists, using
 * the fragment's activity.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

class TenSecondsSpeechRunnable(private val fragment: WebGameFragment) : Runnable {
    override fun run() {
        VoiceControllerManager.instance?.speak(fragment.requireActivity(),"Còn 10 giây nữa thôi, Cố lên bạn nhé", null, null, 1.2f, 1.2f)
    }
}
