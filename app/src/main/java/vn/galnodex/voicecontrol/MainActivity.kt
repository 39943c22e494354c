/*
 * Runs a press-and-hold voice input screen. Holding the voice button starts Android speech
 * recognition in the device's default language, releasing it stops listening, and the recognized
 * candidates are written into a text view. initData must run before any touch reaches
 * initControl's handler, because that handler dereferences the recognizer and intent that initData
 * creates. The recognizer is held in a field and is destroyed and cleared in onDestroy. Without
 * the record-audio permission, the screen opens the app's system settings page and finishes.
 */
package vn.galnodex.voicecontrol

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import java.util.Locale

class MainActivity : AppCompatActivity() {
    var speechRecognizer: SpeechRecognizer? = null
    private var speechintent: Intent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_vc)
        initUI()
        initData()
        initControl()
    }

    override fun onDestroy() {
        // Releases the recognizer's connection to the recognition service before the activity goes
        // away.
        speechRecognizer?.destroy()
        speechRecognizer = null
        super.onDestroy()
    }

    private fun initControl() {
        findViewById<TextView>(R.id.buttonVoice).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The text stays empty from the press until onReadyForSpeech writes
                        // "start" and onResults writes the candidates.
                        findViewById<TextView>(R.id.textVoice).text = ""
                        speechRecognizer!!.startListening(speechintent)
                    }
                    MotionEvent.ACTION_UP -> {
                        speechRecognizer!!.stopListening()
                    }
                }
                // Returning false does not consume the event, so the view's own touch handling
                // still runs.
                return false
            }

        })
    }

    private fun initData() {

        checkVoiceCommandPermission()
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechintent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechintent?.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // The default locale becomes a language tag such as "en-US", which asks the recognizer for
        // that language.
        speechintent?.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {

                findViewById<TextView>(R.id.textVoice).text = "start"
            }

            override fun onBeginningOfSpeech() {

            }

            override fun onRmsChanged(rmsdB: Float) {

            }

            override fun onBufferReceived(buffer: ByteArray?) {

            }

            override fun onEndOfSpeech() {

            }

            override fun onError(error: Int) {

            }

            override fun onResults(results: Bundle?) {
                var text = ""
                Loggers.e("VOICE", "onResults ${results}")
                // Every candidate stored under RESULTS_RECOGNITION is logged and joined into one
                // line.
                val matches = results!!.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)!!
                var i = 0
                val listsize = matches.size
                if (listsize > 0) {
                    do {
                        Loggers.e("VOICE", "result ${matches[i]}")
                        // Candidates are joined with ", ", e.g. ["turn on", "turn off"] gives
                        // "turn on, turn off".
                        text += if (i > 0) ", ${matches[i]}" else matches[i]
                        i++
                    } while (i < listsize)
                }
                // With an empty candidate list the text stays empty, and the view shows just
                // "results: ".
                findViewById<TextView>(R.id.textVoice).text =
                    "results: ${text}"


            }

            override fun onPartialResults(partialResults: Bundle?) {

            }

            override fun onEvent(eventType: Int, params: Bundle?) {

            }

        })

    }


    private fun checkVoiceCommandPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                // Opens this app's details page in system settings, addressed by a package: URI,
                // so the user can grant record-audio there. The rest of onCreate still runs,
                // because finish() only asks for the activity to close.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse("package:" + packageName)
                intent.data = uri
                startActivity(intent)
                finish()
            }
        }
    }

    private fun initUI() {


    }


}
