package vn.galnodex.voicecontrol.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask

/**
 * Class TextView with custom action typing text
 */
class TypeWriterTextView : TextView {
    private var mIndex = 0
    private var mDelay = 150L
    var mText: CharSequence? = null;
    private var timer: Timer? = null

    /**
     * [TextView] constructor
     * @param context the [context] of the [android.app.Activity]
     */
    constructor(context: Context?) : super(context)

    /**
     * [TextView] constructor
     * @param context the [context] of the [android.app.Activity]
     * @param attrs the [attrs] of the view
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Function use to animate text expression
     */
    fun animateText(txt: CharSequence?) {
        // A null argument is turned into empty text before HTML parsing, so markup is stripped once
        // here and the animation then reveals the styled Spanned.
        mText = getHtmlFormat(txt?.toString());
        val shown = mText!!
        mIndex = 0
        text = ""
        // Any running animation is cancelled first, so two timers never write interleaved prefixes
        // into the same view.
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
        }
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer thread. For "abc" at 150 ms, ticks at 0, 150, 300 and 450 ms
                // show "", "a", "ab" and "abc". The fifth tick at 600 ms cancels the timer.
                val indexCont = mIndex++
                if (indexCont <= shown.length) {
                    // The text is set through the main looper because TimerTask runs off the UI
                    // thread.
                    Handler(Looper.getMainLooper()).post(Runnable {
                        text = shown.subSequence(0, indexCont)
                    })
                } else {
                    timer?.cancel()
                    timer?.purge()
                }
            }
        }, 0, mDelay)
    }


    /**
     * @param m the [delay] between each character
     */
    fun setCharacterDelay(m: Long) {
        mDelay = m
    }

    /**
     * Function use to get format text string to HTML
     */
    fun getHtmlFormat(str: String?): Spanned {
        val strings = str ?: ""
        // API 24+ takes an explicit mode. Older releases only have the single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(strings, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(strings)
        }
    }

    fun stopAnimate() {
        try {
            if (timer != null) {
                timer?.cancel()
                timer?.purge()
            }
        } catch (e: Exception) {

        }
    }
}
