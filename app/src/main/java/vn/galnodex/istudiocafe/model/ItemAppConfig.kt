/*
 * Holds four optional app config strings and makes them Parcelable, so they can go into a Bundle
 * or Intent extras.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

data class ItemAppConfig(val logo: String?,
                         val bgLaunch: String?,
                         val linkShareApp: String?,
                         val baseApiUrl: String?): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    //Parcelables
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The strings are written in constructor order. createFromParcel reads them back in that
        // same order, so reordering either side would swap the values.
        out.writeString(logo)
        out.writeString(bgLaunch)
        out.writeString(linkShareApp)
        out.writeString(baseApiUrl)
    }

    companion object CREATOR : Parcelable.Creator<ItemAppConfig> {
        override fun createFromParcel(parcel: Parcel): ItemAppConfig {
            // Reads the four strings in the order writeToParcel wrote them; writeString and
            // readString keep null values.
            return ItemAppConfig(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ItemAppConfig?> {
            return arrayOfNulls(size)

        }
    }
}
