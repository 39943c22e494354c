package vn.galnodex.voicecontrol.listener

import android.os.Bundle
import vn.galnodex.voicecontrol.voiceControl.RecognitionStatus

/**
 * What KontinuousRecognitionManager reports. Every method has an empty default, so a caller
 * overrides only what it needs (usually onKeywordDetected).
 */
interface RecognitionCallback {
    fun onPrepared(status: RecognitionStatus) {}
    fun onBeginningOfSpeech() {}
    fun onKeywordDetected() {}
    fun onReadyForSpeech(params: Bundle) {}
    fun onBufferReceived(buffer: ByteArray) {}
    fun onRmsChanged(rmsdB: Float) {}
    fun onPartialResults(results: List<String>) {}
    fun onResults(results: List<String>, scores: FloatArray?) {}
    fun onError(errorCode: Int) {}
    fun onEvent(eventType: Int, params: Bundle) {}
    fun onEndOfSpeech() {}
}
