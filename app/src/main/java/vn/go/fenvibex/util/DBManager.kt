/*
 * Persists three values in the app's default SharedPreferences: an int under KEY_VERSION (read
 * default 1), a string under KEY_APP (read default empty), and a list of ItemWeatherLocation
 * flattened into one string of "key_name" entries joined by commas. Every location operation reads
 * and parses the whole string, changes the resulting list and writes the whole string back through
 * saveLocationList. Writes use apply, so later reads in the process see the new value at once
 * while the disk write happens in the background.
 */
package vn.go.fenvibex.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.preference.PreferenceManager
import vn.go.fenvibex.model.ItemWeatherLocation

class DBManager {
    companion object {
        private const val KEY_APP = "KEY_APP"
        private const val KEY_VERSION = "KEY_VERSION"
        private const val KEY_LOCATION = "KEY_LOCATION"

        fun saveLibVersionCode(context: Context, libVersionCode: Int) {
            val editAPP: SharedPreferences.Editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit()
            editAPP.putInt(KEY_VERSION, libVersionCode)
            editAPP.apply()
        }

        fun getLibVersionCode(context: Context): Int {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPreferences.getInt(KEY_VERSION, 1)
        }

        fun saveAppKey(context: Context, appKey: String) {
            val editAPP: SharedPreferences.Editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit()
            editAPP.putString(KEY_APP, appKey)
            editAPP.apply()
        }

        fun getAppKey(context: Context): String? {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPreferences.getString(KEY_APP, "")
        }

        /**
         * Returns false without writing when an entry with the same key is already stored.
         * Otherwise it inserts the item at index 0 or at the end and rewrites the stored string.
         * Matching is by key only, so an item with a new name but an existing key is rejected.
         */
        fun addLocation(context: Context, itemObj: ItemWeatherLocation, addFirstPosition: Boolean): Boolean {
            var locationList = getLocationList(context)
            if(existLocation(context, itemObj)) return false
            if(locationList == null) locationList = ArrayList()
            if(addFirstPosition) locationList.add(0, itemObj)
            else locationList.add(itemObj)
            saveLocationList(context, locationList)
            return true
        }

        fun addLocation(context: Context, itemObj: ItemWeatherLocation): Boolean {
            return addLocation(context, itemObj, false)
        }

        fun removeLocation(context: Context, itemObj: ItemWeatherLocation) {
            val locationList = getLocationList(context)
            if(locationList == null) return
            // Only the first entry with a matching key is removed. Returning right after remove
            // also means the loop never continues over the modified list.
            for(location in locationList) {
                if(location.key == itemObj.key) {
                    locationList.remove(location)
                    saveLocationList(context, locationList)
                    return
                }
            }
        }

        fun getLocationList(context: Context): ArrayList<ItemWeatherLocation>? {
            val locationStringList = getLocationStringList(context)
            // A missing key and the empty string written by removeAllLocation or by saving an
            // empty list both yield null, never an empty list.
            if(locationStringList.isNullOrEmpty()) return null
            val strings = locationStringList.split(",")
            val result = ArrayList<ItemWeatherLocation>()
            for(it in strings) {
                // Each entry needs at least two parts and extra parts are dropped, so "a_b_c"
                // gives the parts "a" and "b", and an entry without "_" is skipped.
                val strings1 = it.split("_")
                if(strings1.size < 2) continue
                result.add(ItemWeatherLocation(strings1[0], strings1[1]))
            }
            return result
        }

        fun removeAllLocation(context: Context) {
            val editAPP: SharedPreferences.Editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit()
            editAPP.putString(KEY_LOCATION, "")
            editAPP.apply()
        }

        private fun existLocation(context: Context, itemObj: ItemWeatherLocation): Boolean {
            val locationList = getLocationList(context)
            if(locationList == null) return false
            for(location in locationList) {
                if(location.key == itemObj.key) {
                    return true
                }
            }
            return false
        }

        fun saveLocationList(context: Context, itemList: ArrayList<ItemWeatherLocation>?) {
            var stringList = ""
            // Null and empty lists both store the empty string. Two items become, for example,
            // "k1_n1,k2_n2".
            if(!itemList.isNullOrEmpty()) {
                val list = ArrayList<String>()
                for(location in itemList) {
                    list.add("${location.key}_${location.name}")
                }
                stringList = TextUtils.join(",", list)
            }
            val editAPP: SharedPreferences.Editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit()
            editAPP.putString(KEY_LOCATION, stringList)
            editAPP.apply()
        }

        private fun getLocationStringList(context: Context): String? {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPreferences.getString(KEY_LOCATION, null)
        }
    }
}
