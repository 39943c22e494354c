/*
 * Holds one answer option of a vote, filled by Gson from the annotated JSON keys and carried
 * through a Parcel. percent is the only non-String field, so it alone is written as a 0/1 presence
 * flag followed by the float. createFromParcel reads the fields back in exactly the writeToParcel
 * order.
 */
package vn.galnodex.interactive.vote

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemVoteAnswer(
    @SerializedName("ID") val id: String?,
    @SerializedName("Vote_ID") val voteID: String?,
    @SerializedName("Title") val title: String?,
    @SerializedName("Value") val value: String?,
    @SerializedName("Img") val img: String?,
    @SerializedName("Percent") val percent: Float?, // phan tram duoc tra ve
    @SerializedName("Change") val change: String?,
    @SerializedName("Ls_Player") val lsPlayer: String?, // danh sach nguoi vote
    @SerializedName("Img_link") val imgLink: String? // hinh anh dai dien
) : Parcelable {
    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(voteID)
        parcel.writeString(title)
        parcel.writeString(value)
        parcel.writeString(img)
        // For example, a null percent writes only 0 and reads back as null, while 42.5 writes 1
        // then 42.5.
        if (percent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(percent)
        }
        parcel.writeString(change)
        parcel.writeString(lsPlayer)
        parcel.writeString(imgLink)
    }

    companion object CREATOR : Parcelable.Creator<ItemVoteAnswer> {
        override fun createFromParcel(parcel: Parcel): ItemVoteAnswer {
            return ItemVoteAnswer(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used when unparcelling arrays; every slot starts null.
         */
        override fun newArray(size: Int): Array<ItemVoteAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
