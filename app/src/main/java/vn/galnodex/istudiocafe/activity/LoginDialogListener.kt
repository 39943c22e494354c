/*
 * Handles a dialog's buttons for MainActivity: the left one sets isLoginShowCHatSupport and opens
 * UserLoginActivity for a result, and the right one does nothing.
 */
package vn.galnodex.istudiocafe.activity

import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener

class LoginDialogListener(private val activity: MainActivity) : OnDialogButtonListener {
    override fun onLeftButtonClick() {
        // Set before opening login, with request code 401.
        activity.isLoginShowCHatSupport = true
        activity.gotoActivityForResult(UserLoginActivity::class.java, 401)
    }

    override fun onRightButtonClick() {}
}
