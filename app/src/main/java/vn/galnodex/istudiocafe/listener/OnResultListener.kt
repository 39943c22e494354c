/*
 * Callback that gives a success flag and an optional message string.
 */
package vn.galnodex.istudiocafe.listener

interface OnResultListener {
    fun onResult(isSuccess: Boolean, msg: String?)
}
