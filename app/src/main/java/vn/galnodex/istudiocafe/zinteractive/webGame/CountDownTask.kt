/*
 * Each timer tick shows the shared counter on the UI thread while it is non-negative; once it goes
 * negative, the tick stops the timer and runs time-up.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import java.util.TimerTask

import kotlin.jvm.internal.Ref

class CountDownTask(private val timeCount: Ref.LongRef, private val fragment: WebGameFragment) : TimerTask(
) {
    override fun run() {
        if (timeCount.element >= 0) {
            // This snapshot is displayed later; the counter itself is only decremented by the tick
            // runnable on the UI thread.
            val time = timeCount.element
            fragment.activity?.runOnUiThread(CountDownTickRunnable(fragment, time, timeCount))
        } else {

            fragment.timer?.cancel()
            fragment.activity?.runOnUiThread(TimeUpRunnable(fragment))
        }
    }
}
