/*
 * Holds a key and value pair, both nullable, filled by Gson from the key and value JSON fields and
 * packed into a Parcel so it can be passed between Android components.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ItemSimpleParam(@SerializedName("key") val key: String?,
                           @SerializedName("value") val value: String?) : Parcelable {
    /**
     * The reading order must match writeToParcel, key first and then value. A swap would silently
     * exchange the two.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemSimpleParam> {
        override fun createFromParcel(parcel: Parcel): ItemSimpleParam {
            return ItemSimpleParam(parcel)
        }

        override fun newArray(size: Int): Array<ItemSimpleParam?> {
            return arrayOfNulls(size)
        }
    }
}
