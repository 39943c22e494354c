/*
 * Describes one currency entry with a name, a code, several price strings, an icon and an optional
 * rate, filled by Gson through the serialized names and carried across an Android Parcel.
 * writeToParcel writes the six strings and then the rate, and CREATOR reads them in the same
 * order. Adding or reordering a field needs the same change in both.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCurrencyPrice(
    @SerializedName("name")
    val name :String?,

    @SerializedName("code")
    val code : String?,

    @SerializedName("money")
    val money : String? ,

    @SerializedName("transfer")
    val transfer : String?,

    @SerializedName("sell")
    val sell : String?,

    @SerializedName("icon")
    val icon : String?,

    @SerializedName("rate")
    val rate : Float?
): Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCurrencyPrice> = object : Parcelable.Creator<ItemCurrencyPrice> {
            // The nullable rate is preceded by a presence flag.
            override fun createFromParcel(source: Parcel): ItemCurrencyPrice = ItemCurrencyPrice(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readFloat()
            )
            override fun newArray(size: Int): Array<ItemCurrencyPrice?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(code)
        writeString(money)
        writeString(transfer)
        writeString(sell)
        writeString(icon)
        // A null rate writes only 0, while a rate of 1.5f writes 1 and then 1.5f, and the reader
        // tells these apart by that leading int.
        if (rate == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeFloat(rate)
        }
    }
}
