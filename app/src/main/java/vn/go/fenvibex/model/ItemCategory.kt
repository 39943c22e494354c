/*
 * Category record that Gson maps from JSON and that is passed through a Parcel. The nullable id
 * and type are each written with a presence flag, followed by three strings, and the write and
 * read sides must keep this order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemCategory(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("background")
    var background: String?,
    @SerializedName("data")
    var data: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel has no nullable int, so a 0 flag marks null and a 1 flag is followed by the
        // value; for example, id 7 writes 1 then 7, while null writes only 0.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(type)
        }
        dest.run {
            writeString(name)
            writeString(background)
            writeString(data)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCategory> = object : Parcelable.Creator<ItemCategory> {
            // Each takeIf reads the flag and reads a value only when the flag is nonzero,
            // consuming exactly what writeToParcel wrote.
            override fun createFromParcel(source: Parcel) = ItemCategory(
                source.readInt().takeIf { it != 0 }?.let { source.readInt() },
                source.readInt().takeIf { it != 0 }?.let { source.readInt() },
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<ItemCategory?> = arrayOfNulls(size)
        }
    }
}
