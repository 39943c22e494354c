/*
 * Callback with no arguments that carries no data beyond the call itself.
 */
package vn.galnodex.istudiocafe.listener

interface OnRequireShowMainInteractiveListener {
    fun onRequireShowMainInteractive()
}
