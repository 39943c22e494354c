/*
 * Holds one guide entry, filled from JSON by Gson through the SerializedName keys and passed
 * between fragments as a Parcelable. writeToParcel and the private Parcel constructor handle the
 * same eight fields in the same order; any field added or moved must change both, or later reads
 * land on the wrong values.
 */
package vn.galnodex.interactive.guide

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemGuide : Parcelable {

    @SerializedName("id")
    val id: String?

    @SerializedName("title")
    var title: String? = null

    @SerializedName("img")
    val img: String?

    @SerializedName("content")
    var content: String? = null

    @SerializedName("galery")
    var galery: Array<String>? = null

    @SerializedName("ztype")
    var ztype: String? = null

    @SerializedName("typename")
    val typeName: String?

    @SerializedName("status")
    val status: String?

    constructor(
        id: String?,
        title: String?,
        img: String?,
        content: String?,
        galery: Array<String>?,
        ztype: String?,
        typeName: String?,
        status: String?
    ) {
        this.id = id
        this.title = title
        this.img = img
        this.content = content
        this.galery = galery
        this.ztype = ztype
        this.typeName = typeName
        this.status = status
    }

    /**
     * Zero because only strings and a string array are written, no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(img)
        dest.writeString(content)
        // Written as a string array so createStringArray below restores it, including a null
        // array.
        dest.writeStringArray(galery)
        dest.writeString(ztype)
        dest.writeString(typeName)
        dest.writeString(status)
    }

    /**
     * Android finds the creator through a static field named CREATOR, which this named companion
     * object supplies.
     */
    companion object CREATOR : Parcelable.Creator<ItemGuide> {
        override fun createFromParcel(parcel: Parcel): ItemGuide {
            return ItemGuide(parcel)
        }

        override fun newArray(size: Int): Array<ItemGuide?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) {
        id = parcel.readString()
        title = parcel.readString()
        img = parcel.readString()
        content = parcel.readString()
        galery = parcel.createStringArray()
        ztype = parcel.readString()
        typeName = parcel.readString()
        status = parcel.readString()
    }
}
