/*
 * A TextView that types its text out one character at a time, parsing each growing prefix as HTML
 * on Handler ticks spaced mDelay apart.
 */
package vn.galnodex.istudiocafe.customView

import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.widget.TextView

class TypeWriterTextView : TextView {

    private var mText: CharSequence? = null
    private var mIndex: Int = 0
    private var mDelay: Long = 150L //Default 150ms delay
    private val mHandler = Handler()

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    fun animateText(txt: CharSequence?) {
        mText = txt;
        mIndex = 0;
        text = ""
        // Drops a pending tick from an earlier call so only one chain updates the text.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    /**
     * Takes effect from the next posted tick, since each post reads mDelay.
     */
    fun setCharacterDelay(millis: Long) {
        mDelay = millis
    }

    private val characterAdder = object : Runnable {
        override fun run() {
            // Shows the first mIndex characters, then advances. For "abc" the ticks show "", "a",
            // "ab" and "abc", and they stop once mIndex reaches 4.
            text = getHtmlFormat(mText!!.subSequence(0, mIndex++) as String)
            if (mIndex <= mText!!.length) {
                mHandler.postDelayed(this, mDelay)
            }
        }
    }

    fun getHtmlFormat(text: String?): Spanned {
        val datetime = text ?: ""
        val styledText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(datetime, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(datetime)
        }
        return styledText
    }

}
