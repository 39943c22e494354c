/*
 * Holds one category item that Gson fills from JSON and that Android can pass through a `Parcel`.
 * The JSON key "icon" fills `image`. `writeToParcel` and `CREATOR.createFromParcel` must keep the
 * same field order, and the Boolean travels as an int.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemBaseCategory(
        @SerializedName("id")
        var id: Int,
        @SerializedName("name")
        var name: String?,
        @SerializedName("icon")
        var image: String?,
        @SerializedName("style")
        var style: String,
        @SerializedName("isChecked")
        var isChecked: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is id, name, image, style, then `isChecked` as 1 or 0; `createFromParcel` reads in
     * exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(image)
        dest.writeString(style)
        dest.writeInt(if (isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemBaseCategory> = object : Parcelable.Creator<ItemBaseCategory> {
            override fun createFromParcel(source: Parcel): ItemBaseCategory {
                // A null `style` becomes "" because the property is non-null, and any nonzero int
                // reads back as true.
                return ItemBaseCategory(source.readInt(), source.readString(), source.readString(), source.readString() ?: "", source.readInt() != 0)
            }

            // The framework fills this array of nulls after creating it.
            override fun newArray(size: Int): Array<ItemBaseCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
