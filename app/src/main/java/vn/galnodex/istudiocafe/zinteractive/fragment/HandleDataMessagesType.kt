/*
 * Gson type token keeping ArrayList<ItemMessage> for parsing a JSON array of messages.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.interactive.model.ItemMessage

internal class HandleDataMessagesType : TypeToken<ArrayList<ItemMessage>>()
