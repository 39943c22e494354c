/*
 * Dialog buttons: left does nothing, right makes the main activity show its person fragment.
 */
package vn.galnodex.istudiocafe.activity

import vn.galnodex.istudiocafe.listener.OnDialogButtonListener

class PersonDialogListener(private val activity: MainActivity) : OnDialogButtonListener {

    override fun onLeftButtonClick() {}

    override fun onRightButtonClick() {
        activity.showPersonFragment()
    }
}
