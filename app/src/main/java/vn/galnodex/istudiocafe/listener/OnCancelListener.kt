/*
 * Callback that passes a single cancel flag to its implementer.
 */
package vn.galnodex.istudiocafe.listener

interface OnCancelListener {
    fun onCancel(isCancel: Boolean)
}
