/*
 * Prepares the Robolectric device for recognition tests and feeds words to the most recently
 * created speech recognizer. Call deviceWithRecognizer before the code under test looks for a
 * recognizer, and call hear only after one exists.
 */
package vn.galnodex.voicecontrol

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Test helpers: a device with a speech recognition service and the microphone granted. */
object VoiceTestUtil {
    fun deviceWithRecognizer() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A service answering the RecognitionService interface intent makes a recognition service
        // discoverable through the package manager; removing the same component later simulates a
        // device without one.
        val service = ComponentName("com.google.android.googlequicksearchbox", "GoogleRecognitionService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /** The words the latest recognizer hears, as final (or partial) results. */
    fun hear(words: String, partial: Boolean = false) {
        // Each call delivers exactly one candidate phrase.
        val bundle = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        if (partial) recognizer.triggerOnPartialResults(bundle) else recognizer.triggerOnResults(bundle)
        // Idling runs whatever the listener posted to the main looper, so callers can assert right
        // after hear returns.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
