/*
 * Holds a reviewing user's id, full name and avatar, and lets Android pass them between components
 * as a Parcelable.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

data class ItemUserReview (
        val id: Int?,
        val fullname: String?,
        val avatar: String?
) : Parcelable {

        /**
         * The nullable id is written as a presence flag and then its value, so null becomes 0 and
         * id 7 becomes 1, 7. createFromParcel reads the flag first to rebuild either null or the
         * number, then the two strings in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (id == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(id!!)
                }
                parcel.writeString(fullname)
                parcel.writeString(avatar)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ItemUserReview> {
                override fun createFromParcel(parcel: Parcel): ItemUserReview {
                        return ItemUserReview(
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readString(),
                                parcel.readString())
                }

                override fun newArray(size: Int): Array<ItemUserReview?> {
                        return arrayOfNulls(size)
                }
        }

}
