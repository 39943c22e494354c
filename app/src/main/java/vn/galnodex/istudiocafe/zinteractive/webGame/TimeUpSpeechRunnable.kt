/*
 * Speaks the fixed time-up prompt through the voice controller, if one exists, with both float
 * arguments set to 1.2.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

class TimeUpSpeechRunnable(private val fragment: WebGameFragment) : Runnable {
    override fun run() {
        VoiceControllerManager.instance?.speak(fragment.requireActivity(),"Hết giờ rồi. Vui lòng chờ xem kết quả nhé. Chúc bạn may mắn!", null, null, 1.2f, 1.2f)
    }
}
