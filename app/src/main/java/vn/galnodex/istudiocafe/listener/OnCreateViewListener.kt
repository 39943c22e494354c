/*
 * Callback with no arguments that implementers receive as a bare creation signal.
 */
package vn.galnodex.istudiocafe.listener

interface OnCreateViewListener {
    fun onCreated()
}
