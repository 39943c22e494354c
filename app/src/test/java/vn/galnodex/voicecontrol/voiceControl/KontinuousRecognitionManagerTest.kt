/*
 * Checks hot-word listening: KontinuousRecognitionManager is built with the keywords "itv" and
 * "atv" and a callback that counts wakes. Matching ignores case and finds a keyword inside a
 * longer phrase, in both partial and final results, and a wake destroys the recognizer. While
 * listening, the notification stream is muted. It is unmuted on a wake or on a lasting error,
 * whereas a speech timeout replaces the recognizer with a new one that keeps listening.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.media.AudioManager
import android.speech.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import vn.galnodex.voicecontrol.VoiceTestUtil
import vn.galnodex.voicecontrol.VoiceTestUtil.hear
import vn.galnodex.voicecontrol.listener.RecognitionCallback

/** Background hot-word listening: "itv" / "atv" wakes the assistant. */
@RunWith(RobolectricTestRunner::class)
class KontinuousRecognitionManagerTest {
    private var woken = 0
    /**
     * Lazy, so that a bare reference to manager in a test is what registers the recognition
     * service, creates the recognizer and starts listening.
     */
    private val manager by lazy {
        VoiceTestUtil.deviceWithRecognizer()
        KontinuousRecognitionManager(RuntimeEnvironment.getApplication(), arrayOf("itv", "atv"), false,
            object : RecognitionCallback {
                override fun onKeywordDetected() {
                    woken++
                }
            }).apply {
            createRecognizer()
            startRecognition()
        }
    }

    @Test
    fun hotWordWakesTheAssistant() {
        manager
        hear("ơi ITV", partial = true)
        assertEquals(1, woken)
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed)
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION))
    }

    @Test
    fun otherWordsKeepListening() {
        manager
        hear("mở nhạc đi")
        assertEquals(0, woken)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertFalse(recognizer.isDestroyed)
        // The listening intent asks for partial results, which is how the partial "ơi ITV" in the
        // first test can wake the assistant.
        recognizer.lastRecognizerIntent.let { assertTrue(it.getBooleanExtra("android.speech.extra.PARTIAL_RESULTS", false)) }
        hear("xin chào atv")
        assertEquals(1, woken)
    }

    @Test
    fun speechTimeoutListensAgainOnANewRecognizer() {
        manager
        val first = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        // A speech timeout is treated as passing: after idling, a new recognizer listens in place
        // of the destroyed one.
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        VoiceTestUtil.idle()
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertTrue(shadowOf(first).isDestroyed)
        hear("xin chào itv")
        assertEquals(1, woken)
    }

    @Test
    fun lastingErrorStopsListening() {
        manager
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION))
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        VoiceTestUtil.idle()
        assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION))
    }
}
