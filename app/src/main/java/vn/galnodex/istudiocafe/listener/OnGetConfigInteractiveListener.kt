/*
 * Callback that delivers a success flag, an optional message and an optional ItemInteractiveConfig
 * result.
 */
package vn.galnodex.istudiocafe.listener

import vn.galnodex.istudiocafe.model.ItemInteractiveConfig

interface OnGetConfigInteractiveListener {
    fun onResponse(isSuccess: Boolean, message: String?, item: ItemInteractiveConfig?)
}
