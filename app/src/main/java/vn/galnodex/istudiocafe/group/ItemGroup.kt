/*
 * Holds one group record that Gson fills from the JSON keys in the SerializedName annotations, and
 * lets it travel between Android components as a Parcelable. A Parcel carries no field names, so
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order.
 * Nullable Ints get a leading presence flag so that null survives the round trip.
 */
package vn.galnodex.istudiocafe.group

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemGroup(@SerializedName("id") val id: String?, @SerializedName("name") val name: String?, @SerializedName("avatar") val avatar: String?,
                @SerializedName("userid") val adminId: String?, @SerializedName("joined") var joined: String?, @SerializedName("status") val status: Int?,
                @SerializedName("total") val totalMenber: Int = 0, @SerializedName("number_online") val onlineMenber: Int = 0,
                @SerializedName("count") var count: Int?, @SerializedName("auto_confirm") var autoConfirm: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(adminId)
        parcel.writeString(joined)
        // A nullable Int has no direct Parcel form, so a flag goes first. A null status writes
        // only 0, while status 3 writes 1 and then 3.
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        // These two are non-null and default to 0, so they are written with no flag.
        parcel.writeInt(totalMenber)
        parcel.writeInt(onlineMenber)

        if (count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(count!!)
        }
        parcel.writeString(autoConfirm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemGroup> {
        override fun createFromParcel(parcel: Parcel): ItemGroup {
            // The argument order matches the constructor and the write order exactly. Swapping any
            // two reads would shift every later field.
            return ItemGroup(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let {
                        // This mirrors the flag written in writeToParcel. A 0 flag gives null and
                        // reads no further Int.
                        if (it == 0) null else parcel.readInt()
                    },
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt().let {
                        if (it == 0) null else parcel.readInt()
                    },
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ItemGroup?> {
            return arrayOfNulls(size)
        }
    }
}
