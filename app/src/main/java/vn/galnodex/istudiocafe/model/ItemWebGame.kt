/*
 * Holds one web game entry that Gson fills from the JSON keys id, url, name, type and image, and
 * lets it pass between Android components as a Parcelable. writeToParcel writes the five strings
 * in declaration order, and CREATOR reads them back in that same order, so the two must always
 * change together.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemWebGame(
    @SerializedName("id")
    val id: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("image")
    var image: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemWebGame> =
            object : Parcelable.Creator<ItemWebGame> {
                override fun createFromParcel(`in`: Parcel): ItemWebGame {
                    // The arguments are positional and match the write order. A field added to
                    // writeToParcel needs a read at the same position here, or the values shift
                    // into the wrong properties.
                    return ItemWebGame(
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString()
                    )
                }

                override fun newArray(size: Int): Array<ItemWebGame?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
