/*
 * Holds one named buy and sell price as strings, filled by Gson from the name, buy and sell JSON
 * keys and written to a Parcel for passing between Android components.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ItemGoldPrice(@SerializedName("name") val name: String?,
                         @SerializedName("buy") val buy: String?,
                         @SerializedName("sell") val sell: String?) : Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them. ItemGold calls this through
     * CREATOR for each list entry, so an added field changes its parsing too.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(buy)
        parcel.writeString(sell)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemGoldPrice> {
        override fun createFromParcel(parcel: Parcel): ItemGoldPrice {
            return ItemGoldPrice(parcel)
        }

        override fun newArray(size: Int): Array<ItemGoldPrice?> {
            return arrayOfNulls(size)
        }
    }
}
