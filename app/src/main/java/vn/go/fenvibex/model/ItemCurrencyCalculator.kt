/*
 * Holds a currency price list, made of a source, an update time and price entries, that Gson fills
 * by the serialized names and that can travel through an Android Parcel. writeToParcel writes the
 * fields in a fixed order and CREATOR reads them back in that same order. Each entry is handed to
 * ItemCurrencyPrice, so both sides must change together.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCurrencyCalculator(
    @SerializedName("source")
    val source :String?,

    @SerializedName("updateTime")
    val updateTime : String?,

    @SerializedName("data")
    val data : ArrayList<ItemCurrencyPrice>?
): Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCurrencyCalculator> = object : Parcelable.Creator<ItemCurrencyCalculator> {
            // A nullable list is stored as a presence flag, then its size and items.
            override fun createFromParcel(source: Parcel): ItemCurrencyCalculator = ItemCurrencyCalculator(
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt().let { size ->
                        ArrayList<ItemCurrencyPrice>(size).apply {
                            // Each entry reads its own fields from the same parcel, so entries
                            // come back in the order they were written.
                            repeat(size) { add(ItemCurrencyPrice.CREATOR.createFromParcel(source)) }
                        }
                    }
            )
            // Slots of the array start as null until the platform fills them.
            override fun newArray(size: Int): Array<ItemCurrencyCalculator?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(source)
        writeString(updateTime)
        if (data == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(data.size)
            data.forEach { it.writeToParcel(dest, flags) }
        }
    }
}
