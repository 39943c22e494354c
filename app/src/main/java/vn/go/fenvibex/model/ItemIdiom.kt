/*
 * Pairs a text with its author and lets both move through an Android Parcel, with CREATOR
 * rebuilding instances for the platform.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ItemIdiom(val content: String?,
                     val author: String?
) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them, and either may come back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(author)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemIdiom> {
        override fun createFromParcel(parcel: Parcel): ItemIdiom {
            return ItemIdiom(parcel)
        }

        override fun newArray(size: Int): Array<ItemIdiom?> {
            return arrayOfNulls(size)
        }
    }
}
