/*
 * Describes one province row of a Covid list, or a header row when viewType is TYPE_HEADER, filled
 * by Gson from the annotated JSON keys and Parcelable for passing between components. The Parcel
 * constructor reads fields by position, so it stays correct only while it mirrors the order in
 * writeToParcel.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemCovidProvince (
        var viewType: Int = TYPE_ITEM,
        @SerializedName("order")
        val order: String?,
        @SerializedName("name")
        val name: String? = "",
        @SerializedName("yesterdayNumber")
        val yesterdayNumber: String = "",
        @SerializedName("totalNumber")
        val totalNumber: String? = "",
        @SerializedName("dieNumber")
        var dieNumber: String? = "",
        @SerializedName("yesterdayDieNumber")
        var yesterdayDieNumber: String? = "",
        @SerializedName("isToday")
        val isToday: Boolean? = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ItemCovidProvince> {
        const val TYPE_HEADER: Int = 1
        const val TYPE_ITEM: Int = 2

        override fun createFromParcel(parcel: Parcel): ItemCovidProvince {
            return ItemCovidProvince(parcel)
        }

        override fun newArray(size: Int): Array<ItemCovidProvince?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Builds a header row: the title is stored in order, and every other field takes its default,
     * so name, yesterdayNumber and the counts are empty strings and isToday is false.
     */
    constructor(title: String, viewType: Int) :  this(viewType = viewType, order = title)

    /**
     * yesterdayNumber is non-nullable, so writeToParcel always writes a real string for it, and
     * the non-null assertion on its read holds for parcels written by this class.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(viewType)
        parcel.writeString(order)
        parcel.writeString(name)
        parcel.writeString(yesterdayNumber)
        parcel.writeString(totalNumber)
        parcel.writeString(dieNumber)
        parcel.writeString(yesterdayDieNumber)
        // Uses the same flag-then-value encoding for isToday that the Parcel constructor decodes
        // last.
        if (isToday == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isToday) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }



}
