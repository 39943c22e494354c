/*
 * Holds a day and month pair with an event text and moves it through an Android Parcel. The
 * private constructor reads the three fields back in the same order writeToParcel writes them, and
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ItemDateEvent(val date: Int,
                         val month: Int,
                         val event: String) : Parcelable {
    /**
     * The !! throws if a null string sits in this slot, which writeToParcel here never writes
     * because event is non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(date)
        parcel.writeInt(month)
        parcel.writeString(event)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemDateEvent> {
        override fun createFromParcel(parcel: Parcel): ItemDateEvent {
            return ItemDateEvent(parcel)
        }

        override fun newArray(size: Int): Array<ItemDateEvent?> {
            return arrayOfNulls(size)
        }
    }
}
