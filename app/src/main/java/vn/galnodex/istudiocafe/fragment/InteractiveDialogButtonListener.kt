/*
 * Handles the two buttons of a dialog about a given ItemUser, and both buttons open the
 * interactive fragment for that user. The right button also shows a loading dialog and copies a
 * verification request to the clipboard. That request contains the user's fullname and id. It then
 * opens a messaging app through GeneralUtils.
 */
package vn.galnodex.istudiocafe.fragment

import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.LoadingDialogUtils

class InteractiveDialogButtonListener(private val fragment:InteractiveLiveStreamFragment
                                          , private val itemUser: ItemUser) : OnDialogButtonListener {

    override fun onLeftButtonClick() {
        fragment.showInteractiveFragment(itemUser)
    }

    override fun onRightButtonClick() {
        fragment.showInteractiveFragment(itemUser)
        LoadingDialogUtils.showLoadingDialog(fragment.requireContext(), true, null)
        val clipText = "Tài khoản của tôi là ${itemUser.fullname}, mã số ${itemUser.id}. Chương trình vui lòng xác thực tài khoản giúp tôi!"
        GeneralUtils.coppyToClipboard(fragment.requireActivity(), clipText)
        GeneralUtils.openMessenger(fragment.requireActivity())
    }
}
