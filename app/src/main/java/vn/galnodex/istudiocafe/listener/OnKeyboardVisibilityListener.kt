/*
 * Callback that reports changes in keyboard visibility as one boolean.
 */
package vn.galnodex.istudiocafe.listener

interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
