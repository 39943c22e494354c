package vn.go.fenvibex.fragment.qrcode.core

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * QRCodeView that reads the codes with zxing from the luminance plane of each preview frame; the
 * image handed on is a grey thumbnail of that frame.
 */
class ZXingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QRCodeView(context, attrs) {
    private val reader = MultiFormatReader()

    // one reader for every frame, so frames are decoded one at a time
    @Synchronized
    override fun processData(data: ByteArray, width: Int, height: Int): ScanResult {
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        // a frame without a code throws NotFoundException, which the caller counts as no result
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } finally {
            reader.reset()
        }
        return ScanResult(result.text, Bitmap.createBitmap(source.renderThumbnail(), source.thumbnailWidth,
            source.thumbnailHeight, Bitmap.Config.ARGB_8888))
    }
}
