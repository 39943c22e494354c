/*
 * Groups weather data into one record whose viewType picks among the general, hourly and daily
 * constants, defaulting to hourly. Gson fills the general info and the hour and day lists from
 * JSON, and the class carries all of it through a Parcel. writeToParcel writes viewType, then for
 * each of the three parts a presence flag followed by the data when present, with each list also
 * carrying its size. The private constructor reads back the same sequence.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ItemWeather(var viewType: Int = TYPE_HOURS, @SerializedName("generalInfo") val generalInfo: ItemWeatherGeneral?,
                       @SerializedName("hours") val hourList: ArrayList<ItemWeatherHours>? = null, @SerializedName("days") val dayList: ArrayList<ItemWeatherDays>? = null) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.let { ItemWeatherGeneral.CREATOR.createFromParcel(parcel) },
            parcel.readInt().takeIf { it != 0 }?.let { ArrayList<ItemWeatherHours>().apply {
                val size = parcel.readInt()
                // Each element is read by its own CREATOR, which must consume exactly what that
                // type's writeToParcel wrote, or every later field is misread.
                for (index in 0 until size) { add(ItemWeatherHours.CREATOR.createFromParcel(parcel)) }
            }},
            parcel.readInt().takeIf { it != 0 }?.let { ArrayList<ItemWeatherDays>().apply {
                val size = parcel.readInt()
                for (index in 0 until size) { add(ItemWeatherDays.CREATOR.createFromParcel(parcel)) }
            }}
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(viewType)
        if (generalInfo == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            generalInfo.writeToParcel(parcel, flags)
        }
        if (hourList == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(hourList.size)
            hourList.forEach { item ->
                item.writeToParcel(parcel,flags)
            }
        }

        if (dayList == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(dayList.size)
            dayList.forEach { item ->
                item.writeToParcel(parcel,flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemWeather> {
        override fun createFromParcel(parcel: Parcel): ItemWeather {
            return ItemWeather(parcel)
        }

        override fun newArray(size: Int): Array<ItemWeather?> {
            return arrayOfNulls(size)
        }

        const val TYPE_GENERAL = 1
        const val TYPE_HOURS = 2
        const val TYPE_DAYS = 3
    }
}
