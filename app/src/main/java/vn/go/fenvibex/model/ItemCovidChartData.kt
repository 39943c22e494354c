/*
 * Holds one named series of integer values for a chart, parsed by Gson and passed as a Parcelable
 * inside a chart's dataset list.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemCovidChartData(
    @SerializedName("label") val label: String?,
    @SerializedName("data") val data: ArrayList<Int>?) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else ArrayList<Int>().apply { for (i in (0 until parcel.readInt())) this.add(parcel.readInt()) })

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The label comes first, then 0 for null data or else 1, the size and each int; for data [5,
     * 7] that is 1, 2, 5, 7, which the parcel constructor reads back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        if (data == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach { parcel.writeInt(it) }
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemCovidChartData> {
        override fun createFromParcel(parcel: Parcel): ItemCovidChartData {
            return ItemCovidChartData(parcel)
        }

        override fun newArray(size: Int): Array<ItemCovidChartData?> {
            return arrayOfNulls(size)
        }
    }
}
