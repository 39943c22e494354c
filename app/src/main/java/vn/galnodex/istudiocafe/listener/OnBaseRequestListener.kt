/*
 * Callback reporting whether a request succeeded, with an optional message and response text.
 */
package vn.galnodex.istudiocafe.listener

interface OnBaseRequestListener {
    fun onResponse(isSuccess: Boolean, message: String?, response: String?)
}
