/*
 * Timer task that, on each tick, queues a bitmap capture onto the main looper, because views must
 * be drawn on the UI thread.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import java.util.TimerTask

import kotlin.jvm.internal.Ref

class ExportBitmapTask(
    private val bm: Ref.ObjectRef<Bitmap?>,
    private val fragment: WebGameFragment,
    private val viewBitmap: ViewGroup
) : TimerTask() {
    override fun run() {
        Handler(Looper.getMainLooper()).post(ExportBitmapRunnable(bm, fragment, viewBitmap))

    }
}
