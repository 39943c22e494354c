/*
 * Gson type token keeping ArrayList<ItemMenu> for parsing a JSON array.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.interactive.model.ItemMenu

internal class ItemMenuListType : TypeToken<ArrayList<ItemMenu>>()
