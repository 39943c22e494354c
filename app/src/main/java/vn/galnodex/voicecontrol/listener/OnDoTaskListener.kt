/*
 * Callback receiving a content id and content type, either possibly null.
 */
package vn.galnodex.voicecontrol.listener

interface OnDoTaskListener {
    fun onDoTask(contentId: String?, contentType: String?)
}
