/*
 * Lets one hourly forecast entry travel in a Bundle or Intent. Its four nullable strings go into a
 * Parcel as hour, rain, temperature, icon, and the private constructor reads them back via
 * CREATOR.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One entry of the hourly strip ("hours"): the hour, chance of rain, temperature and an icon url.
 */
@Keep
data class ItemWeatherHours(val hour: String?, val rain: String?, val temperature: String?, val icon: String?) : Parcelable {
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null property is written as a null string and is read back as null.
        listOf(hour, rain, temperature, icon).forEach { parcel.writeString(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemWeatherHours> {
        override fun createFromParcel(parcel: Parcel): ItemWeatherHours {
            return ItemWeatherHours(parcel)
        }

        override fun newArray(size: Int): Array<ItemWeatherHours?> {
            return arrayOfNulls(size)
        }
    }
}
