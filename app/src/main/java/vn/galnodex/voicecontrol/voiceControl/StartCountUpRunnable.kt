/*
 * Ends a listening session when its timer fires. It tears down the voice controller, deselects the
 * microphone button and hides the amplitude view. It then passes the last partial recognition
 * result to the fragment for handling.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.view.View
import android.widget.ImageView
import com.visualizer.amplitude.AudioRecordView
import vn.galnodex.voicecontrol.R

class StartCountUpRunnable(private val fragment: VoiceControlFragment) : Runnable {
    override fun run() {
        VoiceControllerManager.destroy(false)
        fragment.view?.let { mView ->
            mView.findViewById<ImageView>(R.id.buttonVoice)?.isSelected =
                false

            mView.findViewById<AudioRecordView>(R.id.voiceProgressView)
                ?.visibility = View.INVISIBLE
        }
        fragment.handleResultListening(fragment.resultPartial)

    }

}
