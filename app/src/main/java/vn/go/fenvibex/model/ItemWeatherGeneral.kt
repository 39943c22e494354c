/*
 * Lets today's weather for one location travel in a Bundle or Intent. writeToParcel writes its
 * thirteen nullable strings in declaration order, and CREATOR rebuilds the object through the
 * private constructor, which reads them back in that same order.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Today's weather for one location. Gson fills it by property name from "generalInfo"; every value
 * is text as the server sends it.
 */
@Keep
data class ItemWeatherGeneral(val name: String?, val date: String?, val description: String?,
                              val temperature: String?, val max: String?, val min: String?, val icon: String?,
                              val airQuality: String?, val airQualityDescription: String?, val humidity: String?,
                              val uv: String?, val uvDescription: String?, val wind: String?) : Parcelable {
    /**
     * Thirteen positional reads, each feeding the property at the same place in the primary
     * constructor. Adding or reordering a property means changing this list and the one in
     * writeToParcel together.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(name, date, description, temperature, max, min, icon, airQuality, airQualityDescription, humidity,
            uv, uvDescription, wind).forEach { parcel.writeString(it) }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemWeatherGeneral> {
        override fun createFromParcel(parcel: Parcel): ItemWeatherGeneral {
            return ItemWeatherGeneral(parcel)
        }

        override fun newArray(size: Int): Array<ItemWeatherGeneral?> {
            return arrayOfNulls(size)
        }
    }
}
