/*
 * Callback contract for a view's short-press and long-press events.
 */
package vn.galnodex.voicecontrol.listener

interface OnClickListener {
    fun onClick()
    fun onLongClick()
}
