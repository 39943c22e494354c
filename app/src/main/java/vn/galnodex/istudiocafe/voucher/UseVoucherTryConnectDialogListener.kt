/*
 * Handles a two-button dialog: left closes the hosting activity, and right asks the fragment's
 * socket manager, if present, to reconnect.
 */
package vn.galnodex.istudiocafe.voucher

import vn.galnodex.interactive.app.AppUtils

class UseVoucherTryConnectDialogListener(private val fragment: UseVoucherFragment) : AppUtils.OnDialogButtonListener {
    override fun onLeftButtonClick() {
        fragment.activity?.finish()
    }

    override fun onRightButtonClick() {
        fragment.mSocketMangager?.reconnect()
    }
}
