/*
 * Holds one IQ question as parsed by Gson (question text, four replies, four reply images, status,
 * index and time fields) plus four client-side fields with no JSON annotation: data, timeEndMs,
 * dataResult and indexSelected. The class implements Parcelable so it can be passed between
 * Android components. writeToParcel and CREATOR.createFromParcel must process the fields in the
 * same order, because a Parcel is read back by position, not by name.
 */
package vn.galnodex.interactive.iQ

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemIQ(

    @SerializedName("id") val id: String?,
    @SerializedName("nameQuestion") val nameQuestion: String?,
    @SerializedName("replyA") val replyA: String?,

    @SerializedName("replyB") val replyB: String?,
    @SerializedName("replyC") val replyC: String?,

    @SerializedName("replyD") val replyD: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("imgreplyA") val imgreplyA: String?,

    @SerializedName("imgreplyB") val imgreplyB: String?,
    @SerializedName("imgreplyC") val imgreplyC: String?,

    @SerializedName("imgreplyD") val imgreplyD: String?,
    @SerializedName("index") val index: String?,
    @SerializedName("endtime") val endTime: String?,
    @SerializedName("timeleft") val timeLeft: String?,


    var data: String?,
    var timeEndMs: Long?,
    var dataResult: String?,

    var indexSelected: Int = -1

) : Parcelable {

    /**
     * Fields are written in constructor order, which is the order createFromParcel reads them. A
     * new field must go into the same slot in both methods, or every later value will be read into
     * the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(nameQuestion)
        parcel.writeString(replyA)
        parcel.writeString(replyB)
        parcel.writeString(replyC)
        parcel.writeString(replyD)
        parcel.writeString(status)
        parcel.writeString(imgreplyA)
        parcel.writeString(imgreplyB)
        parcel.writeString(imgreplyC)
        parcel.writeString(imgreplyD)
        parcel.writeString(index)
        parcel.writeString(endTime)
        parcel.writeString(timeLeft)
        parcel.writeString(data)
        // A leading flag marks whether timeEndMs is present
        if (timeEndMs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timeEndMs!!)
        }
        parcel.writeString(dataResult)
        // The plain int keeps the default of -1 unchanged across the round trip.
        parcel.writeInt(indexSelected)
    }

    /**
     * Returning 0 declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ItemIQ> {
        override fun createFromParcel(parcel: Parcel): ItemIQ {
            // The first 15 reads return the strings from id through data. The next int is the
            // presence flag: 0 yields null, and any other value is followed by the long. For
            // example, timeEndMs = 5000 is written as 1 then 5000 and read back as 5000.
            // dataResult and indexSelected are read last.
            return ItemIQ(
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
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt()
            )
        }

        /**
         * Returns an array of null slots, which the Parcel machinery fills when it reads a typed
         * array.
         */
        override fun newArray(size: Int): Array<ItemIQ?> {
            return arrayOfNulls(size)
        }
    }


}
