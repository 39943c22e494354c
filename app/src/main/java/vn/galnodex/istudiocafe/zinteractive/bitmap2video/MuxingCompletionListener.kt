/*
 * Callback for the end of a video job, reporting failure or output file.
 */
package vn.galnodex.istudiocafe.zinteractive.bitmap2video

import java.io.File

interface MuxingCompletionListener{
    fun onVideoError(error:Throwable)
    fun onVideoSuccessful(file: File)
}
