/*
 * Gson type token keeping ArrayList<ItemWiner> for parsing a JSON array.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.istudiocafe.model.ItemWiner

internal class HomeWinnerListType : TypeToken<ArrayList<ItemWiner>>()
