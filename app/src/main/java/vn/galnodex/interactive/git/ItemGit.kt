/*
 * Holds one item's string fields, mapped from JSON keys by Gson through the @SerializedName names,
 * and passes them between components as a Parcelable. writeToParcel and createFromParcel handle
 * the nine fields in the same order, and that order is what keeps a parcelled item intact.
 */
package vn.galnodex.interactive.git

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemGit(@SerializedName("id") val id:String?,
              @SerializedName("name") val name:String?,
              @SerializedName("foldername") val folderame:String?,
              @SerializedName("price_chip") var priceChip:String?,
              @SerializedName("madv") var madv:String?,
              @SerializedName("typeid") var typeid:String?,
              @SerializedName("typename") val typeName:String?,
              @SerializedName("src") val src:String?,
              @SerializedName("sort") val sort:String?):Parcelable{

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the constructor argument order in createFromParcel. Swapping two
     * lines would silently put values in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.name)
        parcel.writeString(this.folderame)
        parcel.writeString(this.priceChip)
        parcel.writeString(this.madv)
        parcel.writeString(this.typeid)
        parcel.writeString(this.typeName)
        parcel.writeString(this.src)
        parcel.writeString(this.sort)
    }

    companion object CREATOR : Parcelable.Creator<ItemGit> {
        override fun createFromParcel(parcel: Parcel): ItemGit {
            return ItemGit(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Creates an array of the requested size with every slot set to null.
         */
        override fun newArray(size: Int): Array<ItemGit?> {
            return arrayOfNulls(size)
        }
    }
}
