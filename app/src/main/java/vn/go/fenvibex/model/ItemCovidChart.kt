/*
 * Holds a chart's label list and its datasets, parsed by Gson and passed between Android
 * components as a Parcelable; the parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemCovidChart(
    @SerializedName("label") val labelList: ArrayList<String>?,
    @SerializedName("datasets") val dataSets: ArrayList<ItemCovidChartData>?) : Parcelable {

    constructor(parcel: Parcel): this(
        parcel.createStringArrayList(),
        if (parcel.readInt() == 0) null else ArrayList<ItemCovidChartData>().apply { for (i in (0 until parcel.readInt())) this.add(ItemCovidChartData.CREATOR.createFromParcel(parcel)) })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The labels use the Parcel string-list calls, which record null themselves, so unlike
        // dataSets they get no flag; dataSets writes 0 for null, else 1, the size and each
        // dataset.
        parcel.writeStringList(labelList)
        if (dataSets == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(dataSets.size)
            dataSets.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    companion object CREATOR: Parcelable.Creator<ItemCovidChart> {
        override fun createFromParcel(parcel: Parcel): ItemCovidChart { return ItemCovidChart(parcel) }
        override fun newArray(size: Int): Array<ItemCovidChart?> { return arrayOfNulls(size) }
    }
}
