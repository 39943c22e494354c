/*
 * Holds one COVID update parsed by Gson from JSON and passes it between Android components as a
 * Parcelable; the parcel constructor must read fields in the exact order writeToParcel writes
 * them.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemCovid(
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("general") val general: ItemCovidGeneral?,
    @SerializedName("provinceList") val provinceList: ArrayList<ItemCovidProvince>?,
    @SerializedName("chart") val chart: ItemCovidChart?) : Parcelable {

    /**
     * Each nullable nested value is preceded by an int flag, 0 meaning null; for the province list
     * a nonzero flag is followed by an element count that is read once.
     */
    constructor(parcel: Parcel): this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else ItemCovidGeneral.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else ArrayList<ItemCovidProvince>().apply { for (i in (0 until parcel.readInt())) this.add(ItemCovidProvince.CREATOR.createFromParcel(parcel)) },
        if (parcel.readInt() == 0) null else ItemCovidChart.CREATOR.createFromParcel(parcel))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(updateTime)
        if (general == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            general.writeToParcel(parcel, flags)
        }
        // For two provinces this writes 1, 2, then both records; an empty list writes 1, 0 and
        // comes back as an empty list, not null.
        if (provinceList == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(provinceList.size)
            provinceList.forEach { it.writeToParcel(parcel, flags) }
        }
        if (chart == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            chart.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR: Parcelable.Creator<ItemCovid> {
        override fun createFromParcel(parcel: Parcel): ItemCovid { return ItemCovid(parcel) }
        override fun newArray(size: Int): Array<ItemCovid?> { return arrayOfNulls(size) }
    }
}
