/*
 * Holds one currency entry with its price list, read from JSON by Gson and made Parcelable. The
 * list is flattened inline into the same parcel, one element after another.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCurrency(
        @SerializedName("type") val type: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("updateTime") val updateTime: String?,
        @SerializedName("data") val data: ArrayList<ItemCurrencyPrice>?
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(),parcel.readString(),parcel.readString(),
            if (parcel.readInt() == 0) null else {
                val arrayList:ArrayList<ItemCurrencyPrice> = arrayListOf()
                 val itemCount = parcel.readInt()
                for (i in 0 until itemCount) {
                    arrayList.add(ItemCurrencyPrice.CREATOR.createFromParcel(parcel))
                }
               arrayList
            }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(updateTime)
        // For example, two prices write 1, then 2, then each price's own fields back to back.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach {
                it.writeToParcel(parcel,flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemCurrency> {
        override fun createFromParcel(parcel: Parcel): ItemCurrency {
            return ItemCurrency(parcel)
        }

        override fun newArray(size: Int): Array<ItemCurrency?> {
            return arrayOfNulls(size)
        }
    }


}
