/*
 * Saves the app key and library version code, then adds a location built from the app key when the
 * stored location list is null or empty.
 */
package vn.go.fenvibex.app

import android.content.Context

import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.DBManager

class MDTUtilityConfig {
    companion object {
        fun config(context: Context, appKey: String) {
            DBManager.saveAppKey(context, appKey)
            DBManager.saveLibVersionCode(context, checkLibVersionCode())
            val location = ItemWeatherLocation(appKey, "")
            val locationList = DBManager.getLocationList(context)
            if (locationList.isNullOrEmpty()) {
                DBManager.addLocation(context, location)
            }
        }

        private fun checkLibVersionCode(): Int {
            // Fixed at 2 and saved again on every config call.
            return 2
        }
    }
}
