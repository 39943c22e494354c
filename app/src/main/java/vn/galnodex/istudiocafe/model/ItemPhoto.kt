/*
 * Carries a photo's title and image, plus an optional time that defaults to null. It is a
 * Parcelable whose three strings are written and read back in the same order.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

data class ItemPhoto(
        val title: String?,
        val image: String?,
        var time: String? = null
) : Parcelable {

        /**
         * The order here (title, image, time) must match the three readString calls in
         * createFromParcel, or the fields arrive swapped.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(title)
                parcel.writeString(image)
                parcel.writeString(time)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ItemPhoto> {
                override fun createFromParcel(parcel: Parcel): ItemPhoto {
                        return ItemPhoto(
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readString())
                }

                override fun newArray(size: Int): Array<ItemPhoto?> {
                        return arrayOfNulls(size)
                }
        }

}
