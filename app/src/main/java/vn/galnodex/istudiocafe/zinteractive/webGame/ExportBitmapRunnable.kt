/*
 * Captures the view as a bitmap on the main thread and appends it to the fragment's frame list, a
 * rolling buffer capped at 75 frames.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.graphics.Bitmap
import android.view.ViewGroup

import kotlin.jvm.internal.Ref

class ExportBitmapRunnable(
    private val bm: Ref.ObjectRef<Bitmap?>,
    private val fragment: WebGameFragment,
    private val viewBitmap: ViewGroup
) : Runnable {
    override fun run() {
        bm.element =
            fragment.getBitmap(
                viewBitmap
            )
        // A null capture adds nothing.
        bm.element?.let {
            fragment.bitmapArr.add(
                it
            )

            // Keep only the most recent frames
            if (fragment.bitmapArr.size > 75) {
                // Each run adds one frame, so removing the oldest one holds the size at 75.
                fragment.bitmapArr.removeAt(0)
            }
        }
    }
}
