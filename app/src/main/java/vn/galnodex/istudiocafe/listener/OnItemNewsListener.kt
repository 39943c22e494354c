/*
 * Callback that delivers a success flag, an optional message and a nullable ItemNews list.
 */
package vn.galnodex.istudiocafe.listener

import vn.galnodex.istudiocafe.model.ItemNews

interface OnItemNewsListener {
    fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemNews>?)
}
