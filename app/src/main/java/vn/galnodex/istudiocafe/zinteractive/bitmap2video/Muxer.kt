/*
 * Encodes a list of bitmaps into an MP4 file with MediaCodec and MediaMuxer, and checks whether
 * the device has an encoder for a given MIME type. mux configures and starts the encoder, then
 * loops: it feeds one YUV image per frame, showing each bitmap for framesPerImage frames, and
 * drains encoded output into the muxer. The muxer track is added only after the encoder reports
 * its output format. The loop ends when end-of-stream comes out of the encoder. A listener set
 * before mux hears the same success or error that mux returns, and the finally block releases the
 * codec and muxer on both paths.
 */
package vn.galnodex.istudiocafe.zinteractive.bitmap2video

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File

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

/** A [MuxingResult] for a video written in full to [file]. */
data class MuxingSuccess(val file: File) : MuxingResult

/**
 * Encodes a list of bitmaps into an MP4 video with MediaCodec (YUV 4:2:0 input images) and
 * MediaMuxer. mux blocks, so callers run it on a thread of their own; the listener hears the result
 * on that thread.
 */
class Muxer(private val context: Context, private val config: MuxerConfig) {
    private var listener: MuxingCompletionListener? = null

    fun setOnMuxingCompletedListener(listener: MuxingCompletionListener) {
        this.listener = listener
    }

    fun mux(images: List<Bitmap>): MuxingResult {
        var codec: MediaCodec? = null
        var muxer: MediaMuxer? = null
        try {
            val format = MediaFormat.createVideoFormat(config.mimeType, config.videoWidth, config.videoHeight)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
            format.setFloat(MediaFormat.KEY_FRAME_RATE, config.framesPerSecond)
            // A key frame is requested once per second of video.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            codec = MediaCodec.createEncoderByType(config.mimeType)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            muxer = MediaMuxer(config.file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Each bitmap repeats framesPerImage times, e.g. 3 images × 30 = 90 frames.
            val total = images.size * config.framesPerImage
            val info = MediaCodec.BufferInfo()
            var track = -1
            var frame = 0
            var inputDone = false
            var outputDone = false
            while (!outputDone) {
                if (!inputDone) {
                    val index = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        // The presentation time is in microseconds, e.g. frame 45 at 30 fps gives
                        // 1,500,000.
                        val time = (frame * 1_000_000L / config.framesPerSecond).toLong()
                        // After the last frame, an empty buffer flagged end-of-stream tells the
                        // encoder to flush. The loop keeps draining until that flag reaches the
                        // output.
                        if (frame >= total) {
                            codec.queueInputBuffer(index, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            // Integer division picks the source bitmap, e.g. frame 45 with 30
                            // frames per image uses images[1].
                            fill(codec.getInputImage(index)!!, images[frame / config.framesPerImage])
                            // YUV 4:2:0 needs 1.5 bytes per pixel, e.g. 1280×720 gives 1,382,400
                            // bytes.
                            codec.queueInputBuffer(index, 0, config.videoWidth * config.videoHeight * 3 / 2, time, 0)
                            frame++
                        }
                    }
                }
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer can accept samples only after its track is added and it is
                    // started. Output arriving before this is skipped by the track check below.
                    track = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                } else if (index >= 0) {
                    // Codec config data is already carried in the output format, so it is zeroed
                    // here to keep it from being written as a frame.
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                    if (info.size > 0 && track >= 0) muxer.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                    codec.releaseOutputBuffer(index, false)
                    outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                }
            }
            muxer.stop()
            listener?.onVideoSuccessful(config.file)
            return MuxingSuccess(config.file)
        } catch (e: Exception) {
            // An exception from any step reaches both the listener and the returned MuxingError.
            listener?.onVideoError(e)
            return MuxingError(e.message ?: "Muxing failed", e)
        } finally {
            codec?.release()
            muxer?.release()
        }
    }

    /** Writes the bitmap, scaled to the frame size, into the encoder's YUV 4:2:0 image. */
    private fun fill(image: Image, source: Bitmap) {
        val width = config.videoWidth
        val height = config.videoHeight
        // The bitmap is copied only when its size differs from the frame size.
        val bitmap = if (source.width == width && source.height == height) source
        else Bitmap.createScaledBitmap(source, width, height, true)
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        // Planes arrive in Y, U, V order.
        val (y, u, v) = image.planes
        for (row in 0 until height) {
            for (col in 0 until width) {
                val color = argb[row * width + col]
                val r = color shr 16 and 0xff
                val g = color shr 8 and 0xff
                val b = color and 0xff
                // Integer BT.601 luma, e.g. white (255,255,255) gives ((56100+128)>>8)+16 = 235.
                y.buffer.put(row * y.rowStride + col * y.pixelStride, (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte())
                // Chroma is sampled from the top-left pixel of each 2×2 block, at half resolution
                // in both directions. For grey input the coefficients sum to zero, so the value is
                // 128.
                if (row % 2 == 0 && col % 2 == 0) {
                    u.buffer.put(row / 2 * u.rowStride + col / 2 * u.pixelStride, (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte())
                    v.buffer.put(row / 2 * v.rowStride + col / 2 * v.pixelStride, (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte())
                }
            }
        }
    }

    companion object {
        /**
         * Each dequeue waits at most 10 ms. A negative index that is not a format change just runs
         * the loop again.
         */
        private const val TIMEOUT_US = 10_000L
    }
}
