package vn.galnodex.voicecontrol.voiceControl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.core.content.ContextCompat
import vn.galnodex.voicecontrol.Loggers
import vn.galnodex.voicecontrol.listener.RecognitionCallback

/**
 * Listens in a loop with two phases. While not activated, results are only scanned for an
 * activation keyword. Once a keyword is found, the next recognized utterance is delivered to the
 * callback.
 */
class KontinuousRecognitionManager(
    private val context: Context,
    private val activationKeywords: Array<String>?,
    private val shouldMute: Boolean = false,
    private val callback: RecognitionCallback? = null
) : RecognitionListener {

    /**
     * Holds only the most recently constructed manager, so destroy() reaches that one and no
     * earlier instance.
     */
    companion object {
        /**
         * The singleton instance of the speech manager
         */
        private var instance: KontinuousRecognitionManager? = null

        fun destroy() {
            instance?.destroyRecognizer()
            instance = null
        }
    }

    init {
        instance = this
    }

    /**
     * Flag indicating whether the speech service has been activated by the activation keyword
     */
    private var isActivated: Boolean = false

    /**
     * The speech recognizer used to recognize speech
     */
    private var recognizer: SpeechRecognizer? = null

    private val speech: SpeechRecognizer
        // Created on first use, and again after destroyRecognizer, and bound to the named
        // recognition service component instead of the system default.
        get() = recognizer ?: SpeechRecognizer.createSpeechRecognizer(
            this.context,
            ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService")
        ).also { recognizer = it }

    /**
     * The audio manager used to mute the speech beeps
     */
    private val audioManager: AudioManager? =
        ContextCompat.getSystemService(context, AudioManager::class.java)

    /**
     * The intent used to recognize speech
     */
    private val recognizerIntent: Intent by lazy {
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            // Asks for up to 3 alternatives with partial results, so a keyword can be matched
            // before the final result arrives.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,"free_form")
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.packageName);
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        }
    }

    /**
     * Function used to create an instance of the speech recognizer
     * If speech recognition is not available it will not create a client
     */
    fun createRecognizer() {
        // The listener is attached only when recognition is available. Otherwise the callback is
        // told UNAVAILABLE and no events will arrive.
        if (SpeechRecognizer.isRecognitionAvailable(this.context)) {
            speech.setRecognitionListener(this)

            this.callback?.onPrepared(RecognitionStatus.SUCCESS)
        } else {
            this.callback?.onPrepared(RecognitionStatus.UNAVAILABLE)
        }
    }

    /**
     * Function used to destroy the current instance of the speech recognizer
     * and unmute the notification stream that startRecognition muted
     */
    fun destroyRecognizer() {
        recognizer?.destroy();
        recognizer = null
        muteRecognition(false)
    }

    /**
     * Function used to start speech recognition
     */
    fun startRecognition() {
        // The notification stream is muted before listening starts, so the start beep is silent.
        muteRecognition(true)

        speech.startListening(recognizerIntent)
    }

    /**
     * Function used to stop speech recognition
     */
    fun stopRecognition() {
        speech.stopListening()
    }

    /**
     * Function used to cancel speech recognition if it is running
     */
    fun cancelRecognition() {
        speech.cancel()
    }

    /**
     * Function used to mute the beep sounds emitted by the device when
     * speech recognition is started, stopped, etc.
     */
    fun muteRecognition(mute: Boolean) {
        audioManager?.let { audioManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                // On API 23+, mute and unmute go through adjustStreamVolume. Flags 0 means no
                // volume UI is shown.
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_NOTIFICATION,
                    if (mute) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE,
                    0
                )
            else
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, mute)
        }
    }

    /**
     * Called when the user starts to speak
     */
    override fun onBeginningOfSpeech() {
        this.callback?.onBeginningOfSpeech()
    }

    /**
     * Called when the listener is ready
     * @param params The parameter that are passed into the listener
     */
    override fun onReadyForSpeech(params: Bundle) {
        // While listening, the notification stream is unmuted only after activation, and only
        // when shouldMute is false. The keyword phase always stays muted.
        muteRecognition(shouldMute || !isActivated)

        this.callback?.onReadyForSpeech(params)
    }

    /**
     * Called when a sound buffer is received
     * @param buffer The sound buffer
     */
    override fun onBufferReceived(buffer: ByteArray) {
        this.callback?.onBufferReceived(buffer)
    }

    /**
     * Called when the sound level changes
     * @param rmsdB The decibel level of the sound
     */
    override fun onRmsChanged(rmsdB: Float) {
        this.callback?.onRmsChanged(rmsdB)
    }

    /**
     * Called when the user stops speaking
     */
    override fun onEndOfSpeech() {
        this.callback?.onEndOfSpeech()
    }

    /**
     * Called when there is an error in speech recognition
     * @param errorCode The error code indicating the reason for the error
     */
    override fun onError(errorCode: Int) {
        // Errors reach the callback only during the activated phase. Any error then drops back to
        // the keyword phase.
        if (isActivated) {
            this.callback?.onError(errorCode)
        }

        isActivated = false

        when (errorCode) {
            // After a speech timeout, the recognizer is destroyed and a new one is created with
            // this listener before listening restarts.
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> {
                destroyRecognizer()
                createRecognizer()
            }

            // A busy recognizer is cancelled so the restart below can begin a new session.
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                cancelRecognition()
            }

            SpeechRecognizer.ERROR_NO_MATCH -> {}

            // Any other error (no microphone permission, a client or network fault) would come
            // straight back, so listening stops here and the notification stream is unmuted.
            else -> {
                muteRecognition(false)
                return
            }
        }
        // A timeout, a busy recognizer or no match ends with a restart, which keeps listening
        // continuous.
        startRecognition()
    }

    /**
     * Reserved for adding future events
     * @param eventType The event type
     * @param params Any additional parameters
     */
    override fun onEvent(eventType: Int, params: Bundle) {
        this.callback?.onEvent(eventType, params)

    }

    /**
     * Called when partial recognition results are available
     * @param partialResults The partial results as a bundle
     */
    override fun onPartialResults(partialResults: Bundle) {

        // Retrieve the partial result from the bundle using the SpeechRecognizer.RESULTS_RECOGNITION key
        val partialResult =
            partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

        // Check if the speech service has been activated by the keyword
        if (isActivated) {
            // If it has, call the callback method for when a partial result is obtained
            if (partialResult != null) {
                Loggers.e("RecognitiononPart",partialResult[0])

                this.callback?.onPartialResults(partialResult)
            }
        }

        if (partialResult != null) {
            Loggers.e("RecognitiononResultsPar",partialResult[0])
        }
        // Check whether any result contains an activation keyword
        this.activationKeywords?.let { activationKeywords ->
            if (activationKeywords.isNotEmpty()) {
                // A keyword matches as a case-insensitive substring of any alternative. The first
                // match stops the scan.
                for (keyword in activationKeywords) {
                    val containsKeyword =
                        partialResult?.firstOrNull { it.contains(keyword, true) }

                    if (containsKeyword != null) {
                        // The recognizer is destroyed before the callback is notified. The return
                        // also skips any later keywords.
                        isActivated = true

                        // Stop listening for the keyword by destroying the speech recognizer
                        destroyRecognizer()

                        // Call the callback method for when the speech service has been activated by the keyword
                        this.callback?.onKeywordDetected()
                        return
                    }
                }
            }
        }
    }

    /**
     * Called when speech recognition results are ready
     * @param results The recognition results as a bundle
     */
    override fun onResults(results: Bundle) {
        // Retrieve the recognized results from the bundle using the SpeechRecognizer.RESULTS_RECOGNITION key
        val recognizedResults =
            results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

        // Retrieve the confidence scores for each result from the bundle
        val confidence = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES)

        if (recognizedResults != null) {
            Loggers.e("RecognitiononResults",recognizedResults[0])

            // In the activated phase the flag is reset and the recognizer destroyed after
            // delivery. Listening does not resume from here.
            if (isActivated) {

                // If it has, reset the isActivated flag and stop listening for the keyword
                isActivated = false

                this.callback?.onResults(recognizedResults, confidence)

                destroyRecognizer()
            } else {
                // If the speech service hasn't been activated by the keyword, check if it contains the keyword
                activationKeywords?.let { activationKeywords ->
                    if (activationKeywords!!.isNotEmpty()) {
                        for (keyword in activationKeywords!!) {
                            val containsKeyword = recognizedResults.firstOrNull {
                                it.contains(keyword!!, true)
                            }
                            if (containsKeyword != null) {
                                isActivated = true

                                // Stop listening for the keyword by destroying the speech recognizer
                                destroyRecognizer()

                                // Call the callback method for when the speech service has been activated by the keyword
                                this.callback?.onKeywordDetected()
                                return
                            }
                        }

                        // Listening restarts only when no keyword matched and the keyword list is
                        // non-empty.
                        startRecognition()
                    }
                }
            }
        }
    }
}
