/*
 * On each timer run, posts a capture of the given view to the main thread and appends any non-null
 * bitmap to the fragment's list.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class OfflineExportBitmapTask constructor(
    private val bm: Ref.ObjectRef<Bitmap?>,
    private val fragment: WebGameOfflineFragment,
    private val viewBitmap: ViewGroup,
) : TimerTask() {

    override fun run() {
        Handler(Looper.getMainLooper()).post {
            bm.element = fragment.getBitmap(viewBitmap)
            if (bm.element != null) {
                fragment.bitmapArr.add(bm.element!!)
                // Keeps at most 75 bitmaps: adding the 76th drops the oldest.
                if (fragment.bitmapArr.size > 75) fragment.bitmapArr.removeAt(0)
            }
        }
    }
}
