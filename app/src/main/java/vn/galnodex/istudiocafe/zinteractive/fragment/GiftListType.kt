/*
 * Gson type token keeping ArrayList<ItemGit> so a JSON array parses into that list.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.interactive.git.ItemGit

internal class GiftListType : TypeToken<ArrayList<ItemGit>>()
