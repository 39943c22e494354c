/*
 * Holds one winner entry that Gson fills from the JSON keys id, avatar, show_date and full_name,
 * and lets it pass between Android components as a Parcelable. The four strings are written and
 * read back in the same order.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemWiner(
    @SerializedName("id")
    val id: String?,
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("show_date")
    val showDate: String?,
    @SerializedName("full_name")
    var fullName: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(id)
        parcel.writeString(avatar)
        parcel.writeString(showDate)
        parcel.writeString(fullName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemWiner> =
            object : Parcelable.Creator<ItemWiner> {
                override fun createFromParcel(`in`: Parcel): ItemWiner {
                    // Reads must follow the writeToParcel order of id, avatar, showDate, fullName.
                    // Reordering either side silently swaps values.
                    return ItemWiner(
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString()
                    )
                }

                override fun newArray(size: Int): Array<ItemWiner?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
