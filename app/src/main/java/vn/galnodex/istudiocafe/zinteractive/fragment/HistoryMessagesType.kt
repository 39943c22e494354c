/*
 * Gson type token keeping ArrayList<ItemMessage>, the same element type as HandleDataMessagesType.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.interactive.model.ItemMessage

internal class HistoryMessagesType : TypeToken<ArrayList<ItemMessage>>()
