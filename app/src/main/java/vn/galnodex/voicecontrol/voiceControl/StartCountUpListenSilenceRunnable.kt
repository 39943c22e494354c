/*
 * Ends a listening session after silence: tears down the voice controller, deselects the
 * microphone button and hides the amplitude view, then stops the fragment's count-up. If the view
 * is gone, only the teardown and the stop run.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.view.View
import android.widget.ImageView
import com.visualizer.amplitude.AudioRecordView
import vn.galnodex.voicecontrol.R

class StartCountUpListenSilenceRunnable(private val fragment: VoiceControlFragment) : Runnable {
    override fun run() {
        VoiceControllerManager.destroy(false)
        fragment.view?.let { mView ->
            mView.findViewById<ImageView>(R.id.buttonVoice)?.isSelected =
                false

            mView.findViewById<AudioRecordView>(R.id.voiceProgressView)
                ?.visibility = View.INVISIBLE
        }

        fragment.stopCountUpListen()
    }

}
