/*
 * Callbacks for selecting, removing, adding or resetting weather location items, each defaulting
 * to a no-op.
 */
package vn.go.fenvibex.listener

import vn.go.fenvibex.model.ItemWeatherLocation

interface OnItemWeatherLocationListener {
    fun onSelected(itemObj: ItemWeatherLocation) {}
    fun onRemove(itemObj: ItemWeatherLocation) {}
    fun onAdd(itemObj: ItemWeatherLocation) {}
    fun onReset() {}
}
