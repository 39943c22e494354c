package vn.galnodex.interactive.invite

import com.google.gson.annotations.SerializedName

/** A presenter of the invite game and how many viewers named them. */
class ItemInvite(
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("userid") val userId: String?,
    @SerializedName("count") val count: Int?
)
