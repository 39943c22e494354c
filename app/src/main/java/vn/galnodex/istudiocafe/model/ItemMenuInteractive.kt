/*
 * Holds one interactive menu tab mapped from JSON, and parcels it as follows: an id flag and
 * value, then the icon, then an iconRes flag and value, then the title.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemMenuInteractive(
    @SerializedName("tabid")
    val id: Int?,
    @SerializedName("avatar")
    val icon: String?,
    val iconRes : Int?,
    @SerializedName("title")
    var title: String? = null
) : Parcelable {

    /**
     * ItemInteractiveConfig writes each item inline through this method; id 3 with no iconRes
     * writes 1, 3, icon, 0, title.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(id!=null ){
            parcel.writeInt(1)
            parcel.writeInt(id)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(icon)
        if(iconRes !=null ){
            parcel.writeInt(1)
            parcel.writeInt(iconRes)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemMenuInteractive> {
        /**
         * Must read in exactly the order writeToParcel uses, or every later field in the enclosing
         * config parcel shifts.
         */
        override fun createFromParcel(parcel: Parcel): ItemMenuInteractive {
            return ItemMenuInteractive(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<ItemMenuInteractive?> {
            return arrayOfNulls(size)
        }
    }
}
