/*
 * Gson type token that keeps the generic type ArrayList<ItemGitCategory> for parsing JSON arrays.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.interactive.git.ItemGitCategory

internal class GiftCategoryListType : TypeToken<ArrayList<ItemGitCategory>>()
