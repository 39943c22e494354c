package vn.galnodex.istudiocafe.group

import vn.galnodex.voicecontrol.listener.OnShowDismissListener

/**
 * When a group's detail sheet closes, the group list is loaded again, so member counts and group
 * settings changed there show in the list.
 */
internal class OnDetailDismissListener(private val fragment: ListGroupFragment) : OnShowDismissListener {
    override fun onDismiss() {
        fragment.getData()
    }
}
