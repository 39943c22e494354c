/*
 * Runs on the UI thread once per countdown tick: it shows the time box and the snapshot value,
 * plays spoken warnings, colours the text, then decrements the shared counter and copies it into
 * timeLeft.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.jvm.internal.Ref

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

class CountDownTickRunnable(
    private val fragment: WebGameFragment,
    private val time: Long,
    private val timeCount: Ref.LongRef,
) : Runnable {
    override fun run() {
        fragment.view?.findViewById<LinearLayout>(R.id.layoutTime)?.visibility = View.VISIBLE
        fragment.view?.findViewById<TextView>(R.id.textTimeCountDown)?.text = AppUtils.convertSecondsToMmSs(time)
        // The 20-second warning is spoken only when the player's score is above 10.
        if (timeCount.element == 20L && fragment.scoreCount > 10) {
            Handler(Looper.getMainLooper()).post(LittleTimeSpeechRunnable(fragment))

        }

        if (timeCount.element <= 10){

            if(timeCount.element == 10L){
                Handler(Looper.getMainLooper()).post(TenSecondsSpeechRunnable(fragment))
            }
            fragment.view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.YELLOW)

        }else{
            fragment.view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.WHITE)

        }
        // Decrementing after display means 0 is still shown once before the counter reaches -1 and
        // CountDownTask ends the game, so timeLeft is one below the value just shown.
        timeCount.element--
        fragment.timeLeft = timeCount.element.toInt()
    }
}
