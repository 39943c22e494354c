/*
 * Forwards the group list's request for a socket connection to the fragment's reconnectSocket
 * method.
 */
package vn.galnodex.istudiocafe.fragment

import vn.galnodex.istudiocafe.group.ListGroupFragment

class GroupRequireSocketListener(private val fragment:InteractiveLiveStreamFragment) : ListGroupFragment.OnGroupListener {
    override fun onRequireConnectSocket() {
        fragment.reconnectSocket()
    }
}
