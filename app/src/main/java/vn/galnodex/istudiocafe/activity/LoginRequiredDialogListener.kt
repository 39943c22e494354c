/*
 * Dialog handler on MainActivity: the left button does nothing, and the right one starts the login
 * screen for a result.
 */
package vn.galnodex.istudiocafe.activity

import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener

class LoginRequiredDialogListener(private val activity: MainActivity) : OnDialogButtonListener {
    override fun onLeftButtonClick() {}

    // The right button is "Login", with request code 401.
    override fun onRightButtonClick() {
        activity.gotoActivityForResult(UserLoginActivity::class.java, 401)
    }
}
