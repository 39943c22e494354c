package vn.galnodex.interactive.group

import com.google.gson.annotations.SerializedName

/** A group of the group game's top list, with its members and those online. */
class ItemGroupGame(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("total") val total: Int?,
    @SerializedName("number_online") val numberOnline: Int?
)
