/*
 * Keeps one shared controller for speech in both directions and for a floating menu icon. speak
 * uses the text-to-speech engine if it exists; otherwise it creates the engine and parks itself in
 * pendingSpeak until the engine's init callback replays it. initSTT builds a recognizer that
 * forwards every event to the caller and the top candidate to an OnResultListener. showListening
 * mirrors the listening flag onto the mic button and the level view. The companion flags
 * setListening and showing are process-wide and link one sheet to the next: destroy cancels or
 * releases the recognizer, and initSTT consumes a pending listen request.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.visualizer.amplitude.AudioRecordView
import java.util.Locale
import vn.galnodex.voicecontrol.R
import vn.galnodex.voicecontrol.adapter.ItemUtilityAdapter
import vn.galnodex.voicecontrol.listener.OnClickListener
import vn.galnodex.voicecontrol.model.ItemUtility

/**
 * The library's engine, one per process: answers spoken through TextToSpeech, speech to text for
 * the voice sheet through SpeechRecognizer (Vietnamese, with partial results), and the floating
 * "iTV" icon with its utility strip.
 */
class VoiceControllerManager private constructor() {
    private var tts: TextToSpeech? = null
    /**
     * Holds the speak call that found no engine. The init callback runs it once on success, and
     * stopSpeak drops it.
     */
    private var pendingSpeak: (() -> Unit)? = null
    private var speechRecognizer: SpeechRecognizer? = null
    private var buttonVoice: ImageView? = null
    private var voiceProgressView: AudioRecordView? = null
    /**
     * Changed only by showListening and by destroy, and read through isListening.
     */
    private var listening = false

    companion object {
        @JvmField
        val instance: VoiceControllerManager? = VoiceControllerManager()
        /**
         * Consumed and reset by initSTT, so a request to listen applies to one sheet only.
         */
        private var setListening = false
        /**
         * Set by initSTT, cleared by destroy(true) or setShowing.
         */
        private var showing = false

        fun getInstance(): VoiceControllerManager? = instance

        fun hasPermissionRecordAudio(activity: Activity?): Boolean =
            MyRequestPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)

        fun isRecognitionGoogleAvailable(context: Context): Boolean =
            SpeechRecognizer.isRecognitionAvailable(context)

        /** Whether the next initSTT starts listening at once (read and cleared by the sheet). */
        fun setSetListening(isSet: Boolean) {
            setListening = isSet
        }

        fun isSetListening(): Boolean = setListening

        /** True while a voice sheet holds the recognizer; a new screen reopens the sheet then. */
        fun isShowing(): Boolean = showing

        fun setShowing(isShowing: Boolean) {
            showing = isShowing
        }

        /** Stops listening; isRemoveSTT also releases the recognizer (the sheet was closed). */
        fun destroy(isRemoveSTT: Boolean = true) {
            val manager = instance ?: return
            manager.listening = false
            // cancel stops the current recognition. With isRemoveSTT false the recognizer
            // survives, and startListening can reuse it.
            manager.speechRecognizer?.cancel()
            if (isRemoveSTT) {
                manager.speechRecognizer?.destroy()
                manager.speechRecognizer = null
                // After these are nulled, showListening no longer touches the closed sheet's
                // views.
                manager.buttonVoice = null
                manager.voiceProgressView = null
                showing = false
            }
        }

        /**
         * Adds the floating iTV icon to the activity's content. A tap shows or hides the utility
         * strip (when isShowUtil), a long press goes to onClick.onLongClick; msg shows beside the
         * icon for delayMs.
         */
        fun showIconMenuVoice(
            activity: Activity?,
            msg: String?,
            iconSizeDp: Float,
            delayMs: Long,
            onClick: OnClickListener?,
            isShowUtil: Boolean,
            itemList: ArrayList<ItemUtility>?,
            onItemClickListener: ItemUtilityAdapter.OnItemClickListener?
        ): View? {
            // Nothing is added, and null is returned, for a missing, finishing or destroyed
            // activity or when the content frame is absent.
            if (activity == null || activity.isFinishing || activity.isDestroyed) return null
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
            // Inflated without attaching, so content's layout params apply but the view joins the
            // tree only after it is wired up.
            val root = LayoutInflater.from(activity).inflate(R.layout.layout_icon_itv_vc, content, false)
            val icon = root.findViewById<TextView>(R.id.buttonIconItvVc)
            // For example, 48 dp on a density-2 screen gives a 96 px square icon.
            val size = VcUtils.convertDpToPixel(iconSizeDp, activity).toInt()
            icon.layoutParams.width = size
            icon.layoutParams.height = size
            val strip = root.findViewById<RecyclerView>(R.id.layoutUtility)
            val shadow = root.findViewById<View>(R.id.layoutShadow)
            // Without a list the strip gets no adapter, yet a tap still toggles its visibility
            // when isShowUtil is true.
            if (isShowUtil && itemList != null) {
                strip.layoutManager = LinearLayoutManager(activity)
                strip.adapter = ItemUtilityAdapter(activity, itemList, ItemUtilityAdapter.VERTICAL, 0)
                    .also { it.onItemClickListener = onItemClickListener }
            }
            icon.setOnClickListener {
                if (isShowUtil) {
                    // Strip and shadow always switch together, both following the strip's current
                    // state.
                    val visible = if (strip.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    strip.visibility = visible
                    shadow.visibility = visible
                }
                onClick?.onClick()
            }
            icon.setOnLongClickListener {
                onClick?.onLongClick()
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            if (!msg.isNullOrEmpty()) {
                val hint = root.findViewById<TextView>(R.id.textHintVc)
                hint.text = msg
                hint.visibility = View.VISIBLE
                VcUtils.runDelay({ hint.visibility = View.GONE }, delayMs)
            }
            // Read once when the icon is added; the label does not follow later changes.
            root.findViewById<View>(R.id.textStatusVc).visibility =
                if (VcUtils.isListeningBackground(activity)) View.VISIBLE else View.GONE
            // Nothing removes an icon added earlier, so each call adds a new one.
            content.addView(root)
            return root
        }
    }

    /** What recognition hands the voice sheet: the first candidate of each result, and the sound level. */
    interface OnResultListener {
        fun onPartialResults(partialResult: String?)
        fun onResult(result: String?)
        fun onRmsChanged(rmsdB: Float)
    }

    /** (Re)creates the speech engine, in Vietnamese, with the voice chosen in setTextToSpeechVoice. */
    fun initTTS(context: Context) {
        // The engine is built on the application context, not on the passed activity.
        val appContext = context.applicationContext
        // The old engine is shut down before being replaced. A parked message stays queued for the
        // new engine.
        tts?.shutdown()
        // On failure nothing is set and pendingSpeak is kept, so it runs only if a later initTTS
        // succeeds.
        tts = TextToSpeech(appContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // The language is set first and the saved voice is applied after it. If no
                // supported voice matches the saved name, the language's default voice remains.
                tts?.language = Locale("vi", "VN")
                val name = VcUtils.getVoiceString(appContext)
                getSupportedVoices().firstOrNull { it.name == name }?.let { tts?.voice = it }
                // Cleared before invoking, so the replayed speak finds tts set and cannot park
                // itself again.
                val pending = pendingSpeak
                pendingSpeak = null
                pending?.invoke()
            }
        }
    }

    fun speak(
        activity: Activity?,
        msg: String,
        utteranceId: String?,
        listener: UtteranceProgressListener?,
        pitch: Float? = null,
        rate: Float? = null
    ) {
        if (tts == null) {
            // With no activity, no engine is created and the message is dropped.
            initTTS(activity ?: return)
            // The new engine binds asynchronously, so the message is spoken once it is ready.
            pendingSpeak = { speak(activity, msg, utteranceId, listener, pitch, rate) }
            return
        }
        // The local copy gives a non-null engine for the calls below.
        val tts = tts ?: return
        tts.setOnUtteranceProgressListener(listener)
        // A null pitch or rate resets to 1, so a custom value from an earlier call does not carry
        // over.
        tts.setPitch(pitch ?: 1f)
        tts.setSpeechRate(rate ?: 1f)
        // QUEUE_FLUSH drops whatever is still being spoken, so each call replaces the previous
        // utterance.
        tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    fun stopSpeak() {
        // Also drops a message waiting for engine start, so it will not be spoken later.
        pendingSpeak = null
        tts?.stop()
    }

    /** The engine's Vietnamese voices (none before the engine is ready). */
    fun getSupportedVoices(): List<Voice> = try {
        // Filtering on "vi" and sorting by name give a stable order that the picker's index relies
        // on. Any exception from the engine yields an empty list.
        tts?.voices?.filter { it.locale.language == "vi" }?.sortedBy { it.name } ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    /** Lets the user pick one of the Vietnamese voices; the choice is kept for the next start. */
    fun setTextToSpeechVoice(activity: Activity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        val voices = getSupportedVoices()
        val builder = AlertDialog.Builder(activity).setTitle(R.string.voice_title_vc)
        if (voices.isEmpty()) builder.setMessage(R.string.voice_none_vc)
        else builder.setItems(voices.map { it.name }.toTypedArray()) { _, which ->
            tts?.voice = voices[which]
            // This saved name is what initTTS looks up on the next start.
            VcUtils.saveVoiceString(activity, voices[which].name)
        }
        builder.show()
    }

    /**
     * Creates the recognizer for a sheet: every event goes to recognitionListener, the first
     * candidate of partial and final results to onResultListener. Listens at once if
     * setSetListening(true) was asked.
     */
    fun initSTT(
        activity: Activity,
        buttonVoice: ImageView?,
        voiceProgressView: AudioRecordView?,
        recognitionListener: RecognitionListener,
        onResultListener: OnResultListener
    ) {
        // The previous recognizer is destroyed so only one exists, and its listener stops
        // receiving events.
        speechRecognizer?.destroy()
        this.buttonVoice = buttonVoice
        this.voiceProgressView = voiceProgressView
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity)
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) = recognitionListener.onReadyForSpeech(params)
            override fun onBeginningOfSpeech() = recognitionListener.onBeginningOfSpeech()
            override fun onBufferReceived(buffer: ByteArray?) = recognitionListener.onBufferReceived(buffer)
            override fun onEndOfSpeech() = recognitionListener.onEndOfSpeech()
            override fun onEvent(eventType: Int, params: Bundle?) = recognitionListener.onEvent(eventType, params)

            override fun onRmsChanged(rmsdB: Float) {
                recognitionListener.onRmsChanged(rmsdB)
                onResultListener.onRmsChanged(rmsdB)
            }

            override fun onError(error: Int) {
                // The button and level view are reset before the caller hears of the error.
                showListening(false)
                recognitionListener.onError(error)
            }

            override fun onPartialResults(partialResults: Bundle?) {
                recognitionListener.onPartialResults(partialResults)
                val text = firstResult(partialResults)
                // Empty partial results are not passed on, while onResult below is called even
                // with null.
                if (!text.isNullOrEmpty()) onResultListener.onPartialResults(text)
            }

            override fun onResults(results: Bundle?) {
                // Listening state ends before either listener is told of the final result.
                showListening(false)
                recognitionListener.onResults(results)
                onResultListener.onResult(firstResult(results))
            }
        })
        // Marks that a sheet now owns the recognizer.
        showing = true
        if (setListening) {
            // Cleared before starting, so one request starts listening only once.
            setListening = false
            startListening()
        }
    }

    fun startListening() {
        // Does nothing until initSTT has run, or after destroy(true).
        val recognizer = speechRecognizer ?: return
        // A fresh intent is built each time. The language is fixed to Vietnamese whatever the
        // device locale, and partial results are requested so onPartialResults fires.
        recognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN")
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        })
        // The listening state is shown as soon as the request is made, before onReadyForSpeech
        // arrives.
        showListening(true)
    }

    fun isListening(): Boolean = listening

    private fun showListening(isListening: Boolean) {
        listening = isListening
        buttonVoice?.isSelected = isListening
        // INVISIBLE, unlike GONE, keeps the level view's space in the layout.
        voiceProgressView?.visibility = if (isListening) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Gives the top candidate, or null when the bundle or list is missing or empty.
     */
    private fun firstResult(results: Bundle?): String? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
}
