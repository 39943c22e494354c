/*
 * Models one chat entry as Gson decodes it from JSON keys such as user_name and created_at, and
 * makes it Parcelable. Its two nullable ints, id and type, are each encoded as a 0/1 presence
 * flag, followed by the value when it is present, with strings in between. createFromParcel must
 * read fields in the exact order writeToParcel writes them: flagged id, two strings, flagged type,
 * then three strings.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemVoucherChat(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("user_name")
        val userName: String?,
        @SerializedName("user_avatar")
        val userAvatar: String?,
        @SerializedName("type")
        val type: Int?,
        @SerializedName("content")
        val content: String?,
        @SerializedName("image")
        val image: String?,
        @SerializedName("created_at")
        val createdAt: String?
) : Parcelable {

        /**
         * Example: id = 5 and type = null write 1, 5, then userName and userAvatar, then a lone 0
         * for type, then content, image and createdAt. A missing flag or an extra int here would
         * shift every later read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (id == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(id!!)
                }
                parcel.writeString(userName)
                parcel.writeString(userAvatar)

                if (type == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(type!!)
                }
                parcel.writeString(content)
                parcel.writeString(image)
                parcel.writeString(createdAt)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ItemVoucherChat> {
                override fun createFromParcel(parcel: Parcel): ItemVoucherChat {
                        return ItemVoucherChat(
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readString(),
                                parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString())
                }

                /**
                 * Only allocates an array of nulls of the given size for the Parcelable framework
                 * to fill.
                 */
                override fun newArray(size: Int): Array<ItemVoucherChat?> {
                        return arrayOfNulls(size)
                }
        }

}
