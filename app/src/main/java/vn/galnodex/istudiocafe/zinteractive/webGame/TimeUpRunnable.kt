/*
 * Ends the game on the UI thread: it queues the time-up speech, sends the final data, then
 * dismisses the fragment.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.os.Handler
import android.os.Looper

class TimeUpRunnable(private val fragment: WebGameFragment) : Runnable {
    override fun run() {
        // Posting puts the speech behind this runnable, so it plays after dismiss() is called.
        Handler(Looper.getMainLooper()).post(TimeUpSpeechRunnable(fragment))
        fragment.sendDataWhenDismiss()
        fragment.dismiss()
    }
}
