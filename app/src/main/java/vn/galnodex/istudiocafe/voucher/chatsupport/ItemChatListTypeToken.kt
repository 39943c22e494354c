/*
 * Keeps the generic ArrayList<ItemChat> type at runtime so Gson can parse a JSON array into it.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class ItemChatListTypeToken: TypeToken<ArrayList<ItemChat>>()
