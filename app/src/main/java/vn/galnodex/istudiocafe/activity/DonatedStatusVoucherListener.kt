package vn.galnodex.istudiocafe.activity

import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.OnDialogButtonVoucherListener

/**
 * The result dialog of a donated voucher: its centre button, "View voucher", opens My Voucher.
 */
class DonatedStatusVoucherListener(itemObj: ItemVoucher?, private val activity: BaseActivity) : OnDialogButtonVoucherListener {
    override fun onLeftButtonClick() {}

    override fun onCenterButtonClick() {
        GeneralUtils.openMyVoucher(activity)
    }

    override fun onRightButtonClick() {}
}
