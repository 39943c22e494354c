/*
 * Holds one set of nationwide Covid figures that Gson parses from the JSON keys named in the
 * SerializedName annotations, keeping every count as a nullable string. It is Parcelable so it can
 * be passed in a Bundle or Intent. The parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the fields in the same order. CREATOR links the two when Android
 * rebuilds the object.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemCovidGeneral(
        @SerializedName("isToday")
        val isToday: Boolean?,
        @SerializedName("todayNumber")
        val todayNumber: String?,
        @SerializedName("yesterdayNumber")
        val yesterdayNumber: String?,
        @SerializedName("totalNumber")
        val totalNumber: String?,
        @SerializedName("vaccineNumber")
        val vaccineNumber: String?,
        @SerializedName("useVaccineNumber")
        var useVaccineNumber: String?,
        @SerializedName("curedNumber")
        var curedNumber: String?,
        @SerializedName("todayCuredNumber")
        var todayCuredNumber: String?,
        @SerializedName("dieNumber")
        var dieNumber: String?,
        @SerializedName("todayDieNumber")
        var todayDieNumber: String?,
        @SerializedName("yesterdayDieNumber")
        var yesterdayDieNumber: String?,
        @SerializedName("treatedNumber")
        var treatedNumber: String?,
        @SerializedName("todayTreatedNumber")
        var todayTreatedNumber: String?
) : Parcelable {
    /**
     * Arguments are evaluated left to right, so the one or two ints for isToday are read first,
     * then the twelve strings in the order writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0)  null else parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // isToday is written as a presence flag plus a value so that null survives the round trip:
        // null writes [0], true writes [1, 1] and false writes [1, 0].
        if (isToday == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isToday) 1 else 0)
        }
        parcel.writeString(todayNumber)
        parcel.writeString(yesterdayNumber)
        parcel.writeString(totalNumber)
        parcel.writeString(vaccineNumber)
        parcel.writeString(useVaccineNumber)
        parcel.writeString(curedNumber)
        parcel.writeString(todayCuredNumber)
        parcel.writeString(dieNumber)
        parcel.writeString(todayDieNumber)
        parcel.writeString(yesterdayDieNumber)
        parcel.writeString(treatedNumber)
        parcel.writeString(todayTreatedNumber)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object is named CREATOR because Parcelable unmarshalling looks up a static field of that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<ItemCovidGeneral> {
        override fun createFromParcel(parcel: Parcel): ItemCovidGeneral {
            return ItemCovidGeneral(parcel)
        }

        override fun newArray(size: Int): Array<ItemCovidGeneral?> {
            return arrayOfNulls(size)
        }
    }
}
