package vn.galnodex.istudiocafe.group

import vn.galnodex.istudiocafe.listener.OnDialogButtonListener

/**
 * The left button cancels; the right one (OK) sends the request for the group.
 */
internal class OnDeleteButtonListener(
    private val fragment: ListGroupFragment,
    private val item: ItemGroup,
    private val position: Int
) : OnDialogButtonListener {
    override fun onLeftButtonClick() {}

    override fun onRightButtonClick() {
        fragment.requestDeleteGroup(item, position)
    }
}
