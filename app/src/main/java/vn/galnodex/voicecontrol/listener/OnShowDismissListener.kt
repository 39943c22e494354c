/*
 * Show and dismiss callbacks; implementing onShow is optional, onDismiss isn't.
 */
package vn.galnodex.voicecontrol.listener

interface OnShowDismissListener {
    fun onShow() {

    }
    fun onDismiss()
}
