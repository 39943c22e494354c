/*
 * Holds one message record read from JSON by Gson, mapping snake_case and lowercase JSON keys onto
 * Kotlin properties.
 */
package vn.galnodex.interactive.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and read-only, and the key user_avt fills avatar while last_updated
 * fills lastUpdate.
 */
class ItemMessage(
@SerializedName("ID")
val id: Long?,
@SerializedName("user_id")
val userId: String?,
@SerializedName("user_fullname")
val userFullname: String?,
@SerializedName("user_avt")
val avatar: String?,
@SerializedName("service")
val service: String?,
@SerializedName("key")
val key: String?,
@SerializedName("data")
val data: String?,
@SerializedName("message")
val message: String?,
@SerializedName("status")
val status: String?,
@SerializedName("desc")
val desc: String?,
@SerializedName("last_updated")
val lastUpdate: String?,
@SerializedName("note")
val note: String?

)
