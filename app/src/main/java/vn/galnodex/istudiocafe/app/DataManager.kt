/*
 * Holds app config, user, cart, chat and notification values that callers read and overwrite
 * directly; deleteCart is the only method.
 */
package vn.galnodex.istudiocafe.app

import android.os.Parcelable

import vn.galnodex.istudiocafe.model.ItemAppConfig
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.voucher.chatsupport.ItemConversation

/**
 * Shared app state kept in mutable fields with no synchronization. The nullable fields start as
 * null.
 */
class DataManager {
    var itemAppConfig: ItemAppConfig? = null
    var itemUserTemp: ItemUser? = null
    var itemUser: ItemUser? = null
    var isNeedRefreshLeftMenu: Boolean = false
    var itemCartList: ArrayList<ItemNews> = ArrayList<ItemNews>()
    var isRunBackground: Boolean = false
    var itemParcelable: Parcelable? = null
    var typeNotifyVoucherKey: Int = 1
    var isChat: Boolean = false
    var itemConversations: ItemConversation? = null
    var typeShowNotify: String? = null;

    /**
     * Clears the existing list in place instead of assigning a new one, so any code holding a
     * reference to itemCartList also sees an empty cart.
     */
    fun deleteCart() {
        itemCartList.clear()
    }

}
