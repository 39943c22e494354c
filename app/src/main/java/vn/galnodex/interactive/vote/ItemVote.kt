/*
 * Holds one vote as Gson fills it from the annotated JSON keys, plus client-side fields (data,
 * timeEndMs, dataResult, indexSelected) that have no annotation, and lets the whole object travel
 * through a Parcel. writeToParcel and createFromParcel must keep the same field order and the same
 * nullable-Long encoding. Any field added to the constructor needs a matching write and read at
 * the same position, or every later field is read misaligned.
 */
package vn.galnodex.interactive.vote

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemVote(
    @SerializedName("ID") val id: String?, // id
    @SerializedName("Vote_Title") val voteTitle: String?, // title vote
    @SerializedName("Vote_Img") val voteImg: String?, // link anh vote
    @SerializedName("Vote_Count") val voteCount: String?, // tong luot tham gia vote
    @SerializedName("Current_Vote") val currentVote: String?, // Current_Vote
    @SerializedName("Vote_Limit") val voteLimit: String?, // gioi han luot vote
    @SerializedName("Vote_Detail") var voteDetail: String?, // noi dung chi tiet vote
    @SerializedName("Setting_ID") val settingID: String?, // Setting_ID
    @SerializedName("CountDown") val countDown: Long?, // CountDown
    @SerializedName("Status") val status: String?, // Status
    @SerializedName("Playing") val playing: String?, // Playing
    @SerializedName("Vote_Mess") val voteMess: String?, // message vote
    var data: String?,
    var timeEndMs: Long?,
    var dataResult: String?,
    var indexSelected: Int =-1 // index of vote
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(voteTitle)
        parcel.writeString(voteImg)
        parcel.writeString(voteCount)
        parcel.writeString(currentVote)
        parcel.writeString(voteLimit)
        parcel.writeString(voteDetail)
        parcel.writeString(settingID)
        // A Parcel has no nullable Long, so a 0/1 presence flag comes first: null writes only 0,
        // and 5000 writes 1 then 5000.
        if (countDown == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(countDown)
        }
        parcel.writeString(status)
        parcel.writeString(playing)
        parcel.writeString(voteMess)
        parcel.writeString(data)
        // timeEndMs is a var, so it cannot be smart cast after the null check, which is why !! is
        // used; it follows the same flag scheme as countDown.
        if (timeEndMs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timeEndMs!!)
        }
        parcel.writeString(dataResult)
        // indexSelected is a plain Int with no flag, so -1 ("none") is written and restored as-is.
        parcel.writeInt(indexSelected)
    }

    /**
     * The framework finds this companion by the name CREATOR, and its reads mirror writeToParcel
     * one for one.
     */
    companion object CREATOR : Parcelable.Creator<ItemVote> {
        override fun createFromParcel(parcel: Parcel): ItemVote {
            return ItemVote(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ItemVote?> {
            return arrayOfNulls(size)
        }
    }
}
