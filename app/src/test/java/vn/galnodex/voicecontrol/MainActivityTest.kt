/*
 * Checks the push-to-talk screen of MainActivity. With the microphone granted and the voice button
 * held, recognizer results are written into the text view, prefixed by "results: " and joined with
 * ", " when there are several. Without the grant, the activity finishes and opens the app's
 * details settings. Each test builds a fresh activity, and the Robolectric runner gives each test
 * its own application, so a grant made in one test does not carry into another.
 */
package vn.galnodex.voicecontrol

import android.Manifest
import android.os.Bundle
import android.provider.Settings
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The library's push-to-talk demo screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** The demo screen with its button held down, listening. */
    private fun pressed(): MainActivity {
        // The grant must come before the activity is built; without it the screen finishes at
        // once, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.buttonVoice)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        return activity
    }

    @Test
    fun pressAndSpeakShowsTheWords() {
        val activity = pressed()
        VoiceTestUtil.hear("xin chào")
        assertEquals("results: xin chào", activity.findViewById<TextView>(R.id.textVoice).text.toString())
    }

    @Test
    fun severalCandidatesAreShownApart() {
        val activity = pressed()
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("bật đèn", "tắt đèn")) }
        // No looper idle follows this call, so the test expects the text to be set inside the
        // results callback itself.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        assertEquals("results: bật đèn, tắt đèn", activity.findViewById<TextView>(R.id.textVoice).text.toString())
    }

    @Test
    fun withoutMicrophoneItOpensTheAppSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
