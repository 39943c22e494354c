package vn.galnodex.istudiocafe.zinteractive.bitmap2video

/**
 * A [MuxingResult] representing a failed muxing.
 *
 * @property message The detailed message of the error.
 * @property exception The thrown exception which caused the error.
 */
 data class MuxingError(
    val message: String,
    val exception: Exception
) : MuxingResult
