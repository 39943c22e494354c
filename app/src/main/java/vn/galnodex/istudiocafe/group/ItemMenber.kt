/*
 * Holds one group member record that Gson fills from the JSON keys in its SerializedName
 * annotations, and passes it between Android components as a Parcelable. The ten String fields are
 * written and read in constructor order. The count field, the only nullable Int, is framed by a
 * presence flag so that null survives. A new field must be added at the same position in
 * writeToParcel, in createFromParcel and in the constructor.
 */
package vn.galnodex.istudiocafe.group

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemMenber(@SerializedName("id") val id: String?, @SerializedName("groupid") val groupId: String?, @SerializedName("userid") val userId: String?,
                 @SerializedName("fullname") val name: String?, @SerializedName("avatar") val avatar: String?, @SerializedName("status") val status: String?,
                 @SerializedName("level") val level: String?, @SerializedName("level_name") val levelName: String?,
                 @SerializedName("date_join") val timeOnline: String?, @SerializedName("state") val state: String?, @SerializedName("count") var count: Int?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(groupId)
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(status)
        parcel.writeString(level)
        parcel.writeString(levelName)
        parcel.writeString(timeOnline)
        parcel.writeString(state)
        // A count of 5 writes 1 and then 5. A null count writes only 0, so the reader knows
        // whether a value follows.
        if (count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(count!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemMenber> {
        override fun createFromParcel(parcel: Parcel): ItemMenber {
            return ItemMenber(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let {
                        // This reads the flag that writeToParcel wrote last. A flag of 0 gives
                        // null and reads nothing further.
                        if (it == 0) null else parcel.readInt()
                    }
            )
        }

        /**
         * Parcel uses this when it unparcels an array of these, and every entry starts as null.
         */
        override fun newArray(size: Int): Array<ItemMenber?> {
            return arrayOfNulls(size)
        }
    }
}
