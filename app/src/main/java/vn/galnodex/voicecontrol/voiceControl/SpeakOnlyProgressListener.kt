/*
 * Wraps a caller's text-to-speech listener for one utterance. Events for that utterance are logged
 * and forwarded, and when it finishes the fragment starts listening on the UI thread.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.speech.tts.UtteranceProgressListener
import vn.galnodex.voicecontrol.Loggers

class SpeakOnlyProgressListener(
    private val msg: String,
    private val mUtteranceId: String,
    private val utteranceProgressListener: UtteranceProgressListener?,
    private val fragment: VoiceControlFragment,
    private val isListenerAfter: Boolean
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        Loggers.e("TTS", "$msg" + "onStart" + utteranceId)
        // Events with other utterance ids are logged but neither forwarded nor acted on.
        if (mUtteranceId == utteranceId)
            utteranceProgressListener?.onStart(utteranceId)
    }

    override fun onDone(utteranceId: String?) {
        Loggers.e("TTS", "$msg" + "onDone" + utteranceId)
        if (mUtteranceId == utteranceId) {
            fragment.activity?.runOnUiThread {
                fragment.startListening(isListenerAfter)
            }
            utteranceProgressListener?.onDone(utteranceId)
        }
    }

    /**
     * Errors are forwarded for any utterance id, with no logging and no restart of listening.
     */
    override fun onError(utteranceId: String?) {
        utteranceProgressListener?.onError(utteranceId)
    }
}
