package vn.galnodex.istudiocafe.listener

/** The player's controls were shown or hidden. */
interface OnPlayerControllerListener {
    fun onShow()
    fun onHide()
}
