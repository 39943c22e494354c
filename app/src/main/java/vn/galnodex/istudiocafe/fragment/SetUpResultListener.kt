/*
 * Reacts to a setup result by pointing the fragment's player and socket port at their sources, and
 * a failed result changes nothing. Outside test mode it uses the fragment's own linkPlay and
 * portSocket. In test mode it uses the game port and stream URL saved in SharedPreferencesManager
 * instead.
 */
package vn.galnodex.istudiocafe.fragment

import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.util.SharedPreferencesManager

class SetUpResultListener (private val fragment:InteractiveLiveStreamFragment) : OnResultListener {

    override fun onResult(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            if (!SharedPreferencesManager.isTest(fragment.context)) {
                fragment.updatePlayer(fragment.linkPlay)
                fragment.updatePort(fragment.portSocket)
            } else {
                // Each stored value is applied only when non-empty, so a missing port or URL
                // leaves the current one unchanged; the port is also kept in portSocketConnect.
                if (!MyApplication.getInstance().isEmpty(SharedPreferencesManager.getPortGame(fragment.context))) {
                    fragment.portSocketConnect = SharedPreferencesManager.getPortGame(fragment.context)
                    fragment.updatePort(fragment.portSocketConnect)
                }
                if (!MyApplication.getInstance().isEmpty(SharedPreferencesManager.getUrlStream(fragment.context))) {
                    fragment.updatePlayer(SharedPreferencesManager.getUrlStream(fragment.context))
                }
            }
        }

    }
}
