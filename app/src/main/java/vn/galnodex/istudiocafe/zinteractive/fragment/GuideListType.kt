/*
 * Gson type token keeping ArrayList<ItemGuide> for parsing a JSON array.
 */
package vn.galnodex.istudiocafe.zinteractive.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.galnodex.interactive.guide.ItemGuide

internal class GuideListType : TypeToken<ArrayList<ItemGuide>>()
