package vn.go.fenvibex.listener

/**
 * The two buttons of AppUtil.showDialog.
 */
interface OnDialogButtonListener {
    fun onLeftButtonClick()
    fun onRightButtonClick()
}
