/*
 * Wraps a caller's text-to-speech listener so that speaking shows the fragment's typing message,
 * and the end or failure of speech may restart listening. Each event also goes to the wrapped
 * listener whatever its utterance id, while fragment updates are posted to the UI thread.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.speech.tts.UtteranceProgressListener
import vn.galnodex.voicecontrol.Loggers

class SpeakWithTypingProgressListener(
    private val msg: String,
    private val fragment: VoiceControlFragment,
    private val utteranceProgressListener: UtteranceProgressListener?,
    private val isTyping: Boolean,
    private val isListenerAfter: Boolean
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        Loggers.e("TTS", "$msg" + "onStart" + "p0")
        fragment.activity?.runOnUiThread {
            fragment.addItv(fragment.msgTyping, isTyping)
        }

        utteranceProgressListener?.onStart(utteranceId)

    }

    override fun onDone(utteranceId: String?) {
        Loggers.e("TTS", "$msg" + "onDone" + "p0")

        handleSpeakDoneOrError()

        utteranceProgressListener?.onDone(utteranceId)
    }

    override fun onError(utteranceId: String?) {
        Loggers.e("TTS", "$msg" + "onError" + "p0")
        handleSpeakDoneOrError(true)
        utteranceProgressListener?.onError(utteranceId)
    }


    /**
     * On error, the typing message is added again when typing. The wrapped listener also receives
     * onDone with an empty id, as well as the onError forwarded afterwards. Listening restarts
     * when auto-listening is on or on the first run, and clearing isListerFirst makes the
     * first-run case fire only once.
     */
    private fun handleSpeakDoneOrError(isError: Boolean = false) {
        fragment.let { frag ->
            frag.activity?.runOnUiThread {
                if (isError) {
                    if (isTyping)
                        frag.activity?.runOnUiThread {
                            frag.addItv(frag.msgTyping)
                        }

                    utteranceProgressListener?.onDone("")
                }
                if (VcUtils.isListeningAuto(fragment.activity) || fragment.isListerFirst) {
                    fragment.isListerFirst = false
                    frag.startListening(isListenerAfter)
                }
            }
        }
    }
}
