/*
 * Handles the try-connect dialog: both buttons hide it through setShowTryConnect(false). Then left
 * reveals layoutNotify and right asks the socket manager to reconnect.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import android.view.View
import android.widget.RelativeLayout

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R

internal class TryConnectDialogListener(private val interactiveFragment: InteractiveFragment) : AppUtils.OnDialogButtonListener {

    override fun onLeftButtonClick() {
        interactiveFragment.setShowTryConnect(false)
        // Does nothing if the fragment has no view or layoutNotify isn't found.
        interactiveFragment.view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.VISIBLE
    }

    override fun onRightButtonClick() {
        interactiveFragment.setShowTryConnect(false)
        interactiveFragment.mSocketMangager?.reconnect()
    }
}
