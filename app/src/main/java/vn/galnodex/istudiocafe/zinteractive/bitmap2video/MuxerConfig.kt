package vn.galnodex.istudiocafe.zinteractive.bitmap2video

import java.io.File

/** What Muxer writes: the file, the frame size (even numbers), the codec, how many frames each image lasts, the rate and bitrate. */
class MuxerConfig(
    val file: File,
    val videoWidth: Int,
    val videoHeight: Int,
    val mimeType: String,
    val framesPerImage: Int,
    val framesPerSecond: Float,
    val bitrate: Int
)
