/*
 * Handles a dialog's two buttons for a conversation: the right one reconnects its socket manager
 * when one exists, the left does nothing.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import vn.galnodex.interactive.app.AppUtils

class ChatConversationReconnectListener(val conversation: ChatConversationFragment) : AppUtils.OnDialogButtonListener {
    override fun onRightButtonClick() {
        conversation.mSocketMangager?.reconnect()
    }

    override fun onLeftButtonClick() {

    }

}
