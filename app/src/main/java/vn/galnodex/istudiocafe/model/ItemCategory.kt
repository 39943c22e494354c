/*
 * Parcelable category record whose id and style are nullable ints. Each int is written behind a
 * presence flag, because a Parcel int cannot hold null.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

data class ItemCategory(val id: Int?,
                        val name: String?,
                        val type: String?,
                        val style: Int?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    //Parcelables
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0 marks a null id. Otherwise the code writes 1 and then the value, so id 7 becomes the
        // ints 1, 7 and a null id becomes the single int 0.
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id)
        }
        out.writeString(name)
        out.writeString(type)
        if (style == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(style)
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemCategory> {
        override fun createFromParcel(parcel: Parcel): ItemCategory {
            // For each nullable int, the flag is read first and the value is read only when the
            // flag is nonzero. The argument order must match writeToParcel exactly, or the
            // following fields shift.
            return ItemCategory(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ItemCategory?> {
            return arrayOfNulls(size)

        }
    }
}
