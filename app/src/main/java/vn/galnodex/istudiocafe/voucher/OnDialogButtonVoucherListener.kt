/*
 * Callbacks for a voucher dialog's left, center and right buttons.
 */
package vn.galnodex.istudiocafe.voucher

interface OnDialogButtonVoucherListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick()
    fun onRightButtonClick()
}
