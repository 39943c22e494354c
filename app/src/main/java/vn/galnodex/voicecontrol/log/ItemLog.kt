/*
 * Holds one log message with an optional id and an integer type, using the Gson field names given
 * in the annotations, and can be passed between Android components as a Parcelable. writeToParcel
 * and the parcel constructor must agree on the field order: presence flag, id, message, type.
 */
package vn.galnodex.voicecontrol.log

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemLog(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("type")
    var type: Int,
)  : Parcelable {
    // A leading int flag tells whether id is present.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    /**
     * A null id writes only the 0 flag; id 5 writes 1 then 5, so reading stays aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(message)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR object to rebuild ItemLog instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ItemLog> {
        override fun createFromParcel(parcel: Parcel): ItemLog {
            return ItemLog(parcel)
        }

        override fun newArray(size: Int): Array<ItemLog?> {
            return arrayOfNulls(size)
        }
    }

}
