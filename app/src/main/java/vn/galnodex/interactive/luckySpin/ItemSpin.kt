/*
 * Maps a lucky-spin JSON object by the Gson field names, and makes it Parcelable so it can travel
 * in a Bundle or Intent. writeToParcel and createFromParcel must handle fields in exactly the same
 * order. Each nullable non-string field is preceded by an int presence flag.
 */
package vn.galnodex.interactive.luckySpin

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemSpin(
    @field:SerializedName("maxplayer")
    val maxPlayer: String?,
    @field:SerializedName("timecount")
    val timeCount: Long?,
    @field:SerializedName("msg")
    val msg: String?,
    @field:SerializedName("type")
    val type: String?,
    @field:SerializedName("status")
    val status: String?,
    @field:SerializedName("diemdanh")
    val isDiemdanh: Boolean?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(maxPlayer)
        // The flag 0 means null and no value follows. The flag 1 is followed by the long; for
        // example, a timeCount of 30 writes 1 and then 30L.
        if (timeCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(timeCount)
        }
        dest.writeString(msg)
        dest.writeString(type)
        dest.writeString(status)
        // The Boolean takes two ints: a presence flag, then 1 or 0. So false writes 1,0, true
        // writes 1,1 and null writes only 0.
        if (isDiemdanh == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isDiemdanh == true) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemSpin> {
        override fun createFromParcel(parcel: Parcel): ItemSpin {
            val maxPlayer = parcel.readString()
            var timeCount: Long? = null
            // Reads must mirror the write order exactly. Reading a presence flag in the wrong
            // place would shift every later field.
            if (parcel.readInt() != 0) {
                timeCount = parcel.readLong()
            }
            val msg = parcel.readString()
            val type = parcel.readString()
            val status = parcel.readString()
            var isDiemdanh: Boolean? = null
            if (parcel.readInt() != 0) {
                // Any nonzero stored int becomes true.
                isDiemdanh = parcel.readInt() != 0
            }
            return ItemSpin(maxPlayer, timeCount, msg, type, status, isDiemdanh)
        }

        override fun newArray(size: Int): Array<ItemSpin?> {
            return arrayOfNulls(size)
        }
    }

}
