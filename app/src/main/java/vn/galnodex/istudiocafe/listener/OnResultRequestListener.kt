/*
 * Callback that gives a success flag and two optional strings, msg and msg1.
 */
package vn.galnodex.istudiocafe.listener

interface OnResultRequestListener {
    fun onResult(isSuccess: Boolean, msg: String?, msg1: String?)
}
