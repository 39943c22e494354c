/*
 * Callback that passes one boolean telling whether a login took place.
 */
package vn.galnodex.istudiocafe.listener

interface OnLoginFormListener {
    fun onLogin(hasLogin: Boolean)
}
