/*
 * Reports a spoken answer once text-to-speech finishes, then closes the fragment on the UI thread.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.speech.tts.UtteranceProgressListener
import vn.galnodex.voicecontrol.model.ItemCaseAnswer

class HandleResultListeningProgressListener(
    private val itemObj: ItemCaseAnswer,
    private val fragment: VoiceControlFragment,
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
    }

    override fun onDone(utteranceId: String?) {
        // An answer with no key counts as a task and is reported by id and type. Otherwise only
        // the key goes to the result listener.
        if (itemObj.key.isNullOrEmpty()) {
            fragment.onDoTaskListener?.onDoTask(itemObj.id, itemObj.type)
        } else {
            fragment.onResultListener?.onResult(itemObj.key)
        }
        fragment.activity?.runOnUiThread {
            fragment.dismiss()
        }

    }

    override fun onError(utteranceId: String?) {

    }
}
