/*
 * Holds one user's entry on an IQ ranking list. Gson fills it from JSON through the SerializedName
 * keys, and it passes between Android components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order, and CREATOR rebuilds the object by reading them back in that same
 * order.
 */
package vn.galnodex.istudiocafe.zinteractive.iQ

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemUserIQ(
    @SerializedName("rank_index")
    var index: Int?,
    @SerializedName("ID")
    val userId: Int?,
    @SerializedName("Fullname")
    val name: String?,
    @SerializedName("Avatar")
    val avatar: String?,
    @SerializedName("point")
    val score: String?,
    @SerializedName("result")
    val time: String?,
    @SerializedName("count")
    val count: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields go out in constructor order: index, then userId, then the five strings.
     * createFromParcel depends on this exact sequence, so adding or moving a field here needs the
     * same change there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable ints are written as a presence flag followed by the value
        index?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: kotlin.run {
            out.writeInt(0)
        }
        userId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: kotlin.run {
            out.writeInt(0)
        }
        out.writeString(name)
        out.writeString(avatar)
        out.writeString(score)
        out.writeString(time)
        out.writeString(count)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemUserIQ> {
            override fun createFromParcel(parcel: Parcel): ItemUserIQ {
                // Reads back in write order. For example, a null index was written as a lone 0, so
                // the first readInt returns 0 and no value read follows. The next int read is then
                // userId's flag.
                return ItemUserIQ(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ItemUserIQ?> {
                return arrayOfNulls(size)
            }

        }
    }


}
