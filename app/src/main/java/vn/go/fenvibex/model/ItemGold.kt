/*
 * Describes a gold price listing, filled by Gson through the SerializedName keys, and carries it
 * through a Parcel. writeToParcel writes the three strings, then a presence flag for the price
 * list, then its size and each ItemGoldPrice in turn. The private constructor reads the same
 * sequence, so the two must change together.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ItemGold(@SerializedName("type") val type: String?, @SerializedName("name") val name: String?,
                    @SerializedName("updateTime") val updateTime: String?, @SerializedName("data") val data: ArrayList<ItemGoldPrice>?) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ArrayList<ItemGoldPrice>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(ItemGoldPrice.CREATOR.createFromParcel(parcel))
            }
        })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(updateTime)
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (i in data) {
                i.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemGold> {
        override fun createFromParcel(parcel: Parcel): ItemGold {
            return ItemGold(parcel)
        }

        override fun newArray(size: Int): Array<ItemGold?> {
            return arrayOfNulls(size)
        }
    }
}
