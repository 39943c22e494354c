/*
 * Holds a category record that Gson fills from the JSON keys id, name, foldername, data, icon and
 * imagesrc, and makes it Parcelable so it can be passed between Android components. writeToParcel
 * writes the fields in a fixed order, and CREATOR.createFromParcel reads them back in that same
 * order, so the two must change together. The nested ItemGit list goes into the same parcel as a
 * presence flag, a count and then each item.
 */
package vn.galnodex.interactive.git

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemGitCategory : Parcelable {
    @SerializedName("id")
    val id: String?

    @SerializedName("name")
    val name: String?

    @SerializedName("foldername")
    val folderame: String?

    @SerializedName("data")
    var data: ArrayList<ItemGit>?

    @SerializedName("icon")
    var icon: String?

    @SerializedName("imagesrc")
    var imagesrc: Array<String>? = null

    constructor(
        id: String?,
        name: String?,
        folderame: String?,
        data: ArrayList<ItemGit>?,
        icon: String?,
        imagesrc: Array<String>?
    ) {
        this.id = id
        this.name = name
        this.folderame = folderame
        this.data = data
        this.icon = icon
        this.imagesrc = imagesrc
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(folderame)
        // This writes 0 for a null list, or 1, the size and then each item. For example, two items
        // are written as 1, 2, item, item. The reader depends on this exact layout.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            for (git in data!!) {
                git.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(icon)
        // writeStringArray records a null array as a marker, and createStringArray turns that
        // marker back into null.
        parcel.writeStringArray(imagesrc)
    }

    /**
     * This returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemGitCategory> {
        override fun createFromParcel(parcel: Parcel): ItemGitCategory {
            val id = parcel.readString()
            val name = parcel.readString()
            val folderame = parcel.readString()
            // A leading 0 marks a null list; otherwise the size and the items follow
            val data: ArrayList<ItemGit>?
            if (parcel.readInt() == 0) {
                data = null
            } else {
                val size = parcel.readInt()
                data = ArrayList(size)
                for (i in 0 until size) {
                    data.add(ItemGit.CREATOR.createFromParcel(parcel))
                }
            }
            val icon = parcel.readString()
            val imagesrc = parcel.createStringArray()
            return ItemGitCategory(id, name, folderame, data, icon, imagesrc)
        }

        override fun newArray(size: Int): Array<ItemGitCategory?> {
            return arrayOfNulls(size)
        }
    }
}
