/*
 * Counts a shared seconds counter down once per timer run and mirrors it on the fragment's screen.
 * Each run reads and lowers the counter on the timer thread, then posts view updates to the UI
 * thread. Those updates show the time layout, set the mm:ss text, colour it yellow at 10 or below
 * and white above, and speak prompts at 20 seconds (only when the score exceeds 10) and at 10.
 * Once the counter is negative, the fragment's timer is cancelled, a final prompt is spoken and
 * the fragment is dismissed.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager

/**
 * timeCount is a shared mutable box, so the decrement made here is seen by any other holder of the
 * same LongRef.
 */
class OfflineCountDownTask constructor(
    private val timeCount: Ref.LongRef,
    private val fragment: WebGameOfflineFragment,
) : TimerTask() {

    override fun run() {
        if (timeCount.element >= 0) {
            // The value is captured and the counter lowered here on the timer thread, so the text
            // shows the count from before this tick's decrement.
            val time = timeCount.element
            timeCount.element -= 1
            fragment.activity?.runOnUiThread(Runnable {
                fragment.view?.findViewById<LinearLayout>(R.id.layoutTime)?.visibility = View.VISIBLE
                fragment.view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                    AppUtils.convertSecondsToMmSs(time)
                // Both conditions must hold: for example, at time 20 with scoreCount 8, nothing is
                // spoken.
                if (time == 20L && fragment.scoreCount > 10) {
                    Handler(Looper.getMainLooper()).post {
                        if (VoiceControllerManager.getInstance() != null) {
                            VoiceControllerManager.getInstance()!!.speak(
                                fragment.requireActivity(),
                                "Còn rất ít thời gian chơi bạn hãy tập trung để trở thành nhà vô địch nhé",
                                null,
                                null, 1.2f, 1.2f
                            )

                        }
                    }
                }
                // Values 10 down to 0 are shown in yellow; the 10-second prompt fires once because
                // each value is shown only once.
                if (time <= 10) {
                    if (time == 10L) {
                        Handler(Looper.getMainLooper()).post {
                            if (VoiceControllerManager.getInstance() != null) {
                                VoiceControllerManager.getInstance()!!.speak(
                                    fragment.requireActivity(),
                                    "Còn 10 giây nữa thôi, Cố lên bạn nhé",
                                    null,
                                    null, 1.2f, 1.2f
                                )

                            }
                        }
                    }
                    fragment.view?.findViewById<TextView>(R.id.textTimeCountDown)
                        ?.setTextColor(Color.YELLOW)
                } else {
                    fragment.view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(Color.WHITE)
                }
                // The counter is lowered on the timer thread; the text shows the value from before
                // that. Starting at 3, the ticks show 3, 2, 1, 0, then the game ends.
                fragment.timeLeft = (time - 1).toInt()
            })

        } else {
            // Reached once a run finds the counter below zero; the fragment's timer, if set, is
            // cancelled before the UI work is posted.
            fragment.timer?.cancel()
            fragment.activity?.runOnUiThread {
                // This is posted again to the main looper from inside the UI runnable, so it runs
                // after the dismiss call below.
                Handler(Looper.getMainLooper()).post {
                    if (VoiceControllerManager.getInstance() != null) {
                        VoiceControllerManager.getInstance()!!.speak(
                            fragment.requireActivity(),
                            "Hết giờ rồi. Vui lòng chờ xem kết quả nhé. Chúc bạn may mắn!",
                            null,
                            null, 1.2f, 1.2f
                        )

                    }
                }
                fragment.dismiss()
            }
        }
    }
}
