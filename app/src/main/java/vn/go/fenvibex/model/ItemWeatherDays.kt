/*
 * Lets one daily forecast row travel in a Bundle or Intent: writeToParcel flattens its six
 * nullable strings into a Parcel, and CREATOR rebuilds the row through the private constructor.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One row of the daily list ("days"): weekday, date, description, max/min and an icon url.
 */
@Keep
data class ItemWeatherDays(val day: String?, val date: String?, val description: String?, val max: String?,
                           val min: String?, val icon: String?) : Parcelable {
    /**
     * Reads by position, so the order must match writeToParcel exactly: day, date, description,
     * max, min, icon. A swapped pair would silently swap values.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(day, date, description, max, min, icon).forEach { parcel.writeString(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemWeatherDays> {
        override fun createFromParcel(parcel: Parcel): ItemWeatherDays {
            return ItemWeatherDays(parcel)
        }

        override fun newArray(size: Int): Array<ItemWeatherDays?> {
            return arrayOfNulls(size)
        }
    }
}
