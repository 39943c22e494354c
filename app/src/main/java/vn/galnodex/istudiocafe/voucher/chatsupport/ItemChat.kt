/*
 * A chat message parsed from JSON by Gson, with every field optional, which can also be passed
 * between Android components as a Parcelable. writeToParcel and createFromParcel must keep the
 * same field order, because a parcel is read back by position, not by name. Any field added to the
 * constructor needs a matching write and read in the same place.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case and lowercase JSON keys onto these properties; uniqueId is
 * the only one that can be reassigned.
 */
data class ItemChat(
        @SerializedName("id")
        val id: String?,
        @SerializedName("voucherid")
        val voucherId: String?,
        @SerializedName("unique_id")
        var uniqueId: String?,
        @SerializedName("userid")
        val userId: String?,
        @SerializedName("user_name")
        val userName: String?,
        @SerializedName("user_avatar")
        val userAvatar: String?,
        @SerializedName("status")
        val status: String?,
        @SerializedName("type")
        val type: Int?,
        @SerializedName("content")
        val content: String?,
        @SerializedName("image")
        val image: String?,
        @SerializedName("created_at")
        val createdAt: String?) : Parcelable
{
        // Strings are written in constructor order, and the nullable type is wrapped in a presence
        // flag because writeInt cannot hold null.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(voucherId)
                parcel.writeString(uniqueId)
                parcel.writeString(userId)
                parcel.writeString(userName)
                parcel.writeString(userAvatar)
                parcel.writeString(status)
                // a 0 marker stands for a null type, 1 is followed by the value
                val type = type
                if (type == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(type)
                }
                parcel.writeString(content)
                parcel.writeString(image)
                parcel.writeString(createdAt)
        }

        // No file descriptors are written, so no special content flags are reported.
        override fun describeContents(): Int {
                return 0
        }

        // Named CREATOR so that Android finds it as the Parcelable creator field when it rebuilds
        // the object.
        companion object CREATOR : Parcelable.Creator<ItemChat> {
                override fun createFromParcel(parcel: Parcel): ItemChat {
                        // Reads in the same order as writeToParcel; for type, a flag of 0 gives
                        // null, and otherwise the next int is the value, so 1 followed by 3 gives
                        // 3.
                        return ItemChat(
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString())
                }

                /**
                 * Lets Parcel size arrays of this type; every slot starts as null.
                 */
                override fun newArray(size: Int): Array<ItemChat?> {
                        return arrayOfNulls(size)
                }
        }
}
