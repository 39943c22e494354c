package vn.galnodex.istudiocafe.zinteractive.bitmap2video

/**
 * A common interface representing the final result
 * of a muxing activity.
 */
sealed interface MuxingResult
