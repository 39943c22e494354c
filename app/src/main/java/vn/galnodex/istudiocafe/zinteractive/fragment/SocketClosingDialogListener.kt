/*
 * Handles the socket-closed dialog: left signs out through the fragment's listener, right
 * reconnects the socket, and both clear hasSignOut.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import vn.galnodex.interactive.app.AppUtils

internal class SocketClosingDialogListener(private val interactiveFragment: InteractiveFragment) : AppUtils.OnDialogButtonListener {

    override fun onLeftButtonClick() {
        interactiveFragment.onClickListenner?.onClickSignOut()
        interactiveFragment.hasSignOut = false
    }

    override fun onRightButtonClick() {
        interactiveFragment.hasSignOut = false
        interactiveFragment.mSocketMangager?.reconnect()
    }
}
