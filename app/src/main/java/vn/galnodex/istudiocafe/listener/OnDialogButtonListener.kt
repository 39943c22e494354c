/*
 * Callback with separate handlers for a dialog's right and left buttons.
 */
package vn.galnodex.istudiocafe.listener

interface OnDialogButtonListener {
    fun onRightButtonClick()
    fun onLeftButtonClick()
}
