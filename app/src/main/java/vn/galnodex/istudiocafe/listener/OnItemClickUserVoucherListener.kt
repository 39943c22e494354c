/*
 * Callback that receives a possibly null ItemVoucher and its list position.
 */
package vn.galnodex.istudiocafe.listener

import vn.galnodex.istudiocafe.voucher.ItemVoucher

interface OnItemClickUserVoucherListener {
    fun onClickUseVoucher(itemObj: ItemVoucher?, position: Int)
}
