package vn.galnodex.istudiocafe.zinteractive.bitmap2video

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/**
 * Only encoders count. The break leaves just the inner loop, so the scan over the remaining codecs
 * still runs.
 */
fun isCodecSupported(mimeType: String): Boolean {
    var hasEncoder = false
    val allCodecs = MediaCodecList(MediaCodecList.REGULAR_CODECS)

    for (codecInfo: MediaCodecInfo in allCodecs.codecInfos) {
        if (!codecInfo.isEncoder) continue
        val types = codecInfo.supportedTypes
        for (type in types) {
            if (type == mimeType) {
                hasEncoder = true
                break
            }
        }
    }
    return hasEncoder
}
