/*
 * Car detail record of fourteen nullable strings that Gson maps from JSON and that is flattened
 * into a Parcel. writeToParcel writes the fields in constructor order, and CREATOR reads them back
 * by position with the same count, so the two lists must stay aligned. ItemCar writes these
 * records inline through writeToParcel and restores them through CREATOR.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemCarDetail(
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("brand") val brand: String?,
    @SerializedName("origin") val origin: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("priceSell") val priceSell: String?,
    @SerializedName("engine") val engine: String?,
    @SerializedName("gear") val gear: String?,
    @SerializedName("power") val power: String?,
    @SerializedName("moment") val moment: String?,
    @SerializedName("size") val size: String?,
    @SerializedName("tankCapacity") val tankCapacity: String?,
    @SerializedName("groundClearance") val groundClearance: String?,
    @SerializedName("image") val image: String?
) : Parcelable {
    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    override fun describeContents() = 0

    /**
     * dest.run returns the Unit from the last writeString, which matches the Unit return type of
     * the override.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(name)
        writeString(type)
        writeString(brand)
        writeString(origin)
        writeString(price)
        writeString(priceSell)
        writeString(engine)
        writeString(gear)
        writeString(power)
        writeString(moment)
        writeString(size)
        writeString(tankCapacity)
        writeString(groundClearance)
        writeString(image)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCarDetail> = object : Parcelable.Creator<ItemCarDetail> {
            override fun createFromParcel(source: Parcel) = source.run {
                // The arguments are positional: the nth readString fills the nth constructor
                // parameter. Reordering a field here but not in writeToParcel silently swaps
                // values, for example price and priceSell.
                ItemCarDetail(
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }

            override fun newArray(size: Int): Array<ItemCarDetail?> = arrayOfNulls(size)
        }
    }
}
