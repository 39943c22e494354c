/*
 * Implements the player state callbacks with empty bodies, so ready, end and error events are
 * ignored.
 */
package vn.galnodex.istudiocafe.voucher

import vn.galnodex.istudiocafe.listener.OnPlayerStateChangeListener

class NoOpPlayerStateListener  : OnPlayerStateChangeListener {
    override fun onStateReady() {}

    override fun onStateEnd() {}

    override fun onPlayerError() {}
}
