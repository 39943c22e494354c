/*
 * Holds one shared user's record, with Gson annotations mapping the JSON keys onto its properties,
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the six
 * strings in constructor order, and CREATOR reads them back in that same order into the
 * constructor. Only statusInteractive can change after construction.
 */
package vn.galnodex.istudiocafe.shareUser

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemUserShare(
    id: String?,
    userId: String?,
    name: String?,
    avatar: String?,
    statusInteractive: String?,
    statusText: String?
) : Parcelable {
    @SerializedName("id")
    val id: String? = id

    @SerializedName("user_id")
    val userId: String? = userId

    @SerializedName("full_name")
    val name: String? = name

    @SerializedName("avatar")
    val avatar: String? = avatar

    /**
     * Declared var, unlike the other fields, so the status can be reassigned after parsing;
     * ItemUserShareAdapter reads "0", "1" or "2" from it to pick the badge colour.
     */
    @SerializedName("status_interactive")
    var statusInteractive: String? = statusInteractive

    @SerializedName("status_text")
    val statusText: String? = statusText

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel fields are positional, so this order must match the argument order read in
     * createFromParcel; a null string is written and read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(userId)
        dest.writeString(name)
        dest.writeString(avatar)
        dest.writeString(statusInteractive)
        dest.writeString(statusText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemUserShare> =
            object : Parcelable.Creator<ItemUserShare> {
                override fun createFromParcel(`in`: Parcel): ItemUserShare {
                    return ItemUserShare(
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString()
                    )
                }

                // Only allocates the array; the Parcelable machinery fills its slots.
                override fun newArray(size: Int): Array<ItemUserShare?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
