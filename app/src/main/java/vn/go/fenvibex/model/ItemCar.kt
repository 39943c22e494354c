/*
 * Car group model that Gson maps from JSON through the serialized names and that is passed as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order, and the detail list is
 * written inline after a presence flag.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemCar(
    @SerializedName("type")
    val type: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("updateTime")
    val updateTime: String?,
    @SerializedName("data")
    val data: ArrayList<ItemCarDetail>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(updateTime)
        // A 0/1 presence flag comes before the list, so null and empty lists restore differently;
        // for example, an empty list writes 1 then 0.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(data.size)
            data.forEach {
                // Each detail writes its own fields inline, and CREATOR reads them back with
                // ItemCarDetail.CREATOR in the same order.
                it.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCar> = object : Parcelable.Creator<ItemCar> {
            override fun createFromParcel(source: Parcel) = ItemCar(
                source.readString(),
                source.readString(),
                source.readString(),
                // presence flag, then the list size
                source.readInt().takeIf { it != 0 }?.let {
                    val size = source.readInt()
                    // Exactly size details are read back in order, since any count mismatch would
                    // shift every later read.
                    ArrayList<ItemCarDetail>(size).apply {
                        for (i in 0 until size) {
                            add(ItemCarDetail.CREATOR.createFromParcel(source))
                        }
                    }
                }
            )

            override fun newArray(size: Int): Array<ItemCar?> = arrayOfNulls(size)
        }
    }
}
