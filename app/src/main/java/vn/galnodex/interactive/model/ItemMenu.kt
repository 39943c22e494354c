/*
 * Holds one menu entry read from JSON by Gson, with each property bound to a capitalized JSON key
 * through SerializedName.
 */
package vn.galnodex.interactive.model

import com.google.gson.annotations.SerializedName

/**
 * Playing is the only mutable property, so callers can change it after parsing, and change is the
 * only property declared non-nullable.
 */
class ItemMenu(
        @SerializedName("ID")
        val id: String?,
        @SerializedName("Name")
        val name: String?,
        @SerializedName("Icon")
        val icon: String?,
        @SerializedName("Playing")
        var playing: Boolean?,
        @SerializedName("Msg")
        val msg: String?,
        @SerializedName("StartTime")
        val startTime: String?,
        @SerializedName("Duration")
        val duration: String?,
        @SerializedName("Status")
        val status: String?,
        @SerializedName("Change")
        val change: Boolean,
        @SerializedName("Desc")
        val desc: String?

)
