/*
 * When a voucher is picked from the list, stores its id and unique id on the conversation, closes
 * the picker dialog if one was given, then reloads the conversation.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.VoucherAdapter

class ChatConversationVoucherClickListener(private val conversation: ChatConversationFragment, private val dialogFragment: VoucherDialogFragment?) : VoucherAdapter.OnItemClickListener {
    override fun onClick(itemObj: ItemVoucher, position: Int) {
        conversation.voucherId = itemObj.id.toString()
        conversation.uniqueIdVoucher = itemObj.uniqueId.toString()
        dialogFragment?.dismiss()
        // Runs only after both voucher fields are set, so the reload sees the newly picked
        // voucher.
        conversation.getData()
    }

}
