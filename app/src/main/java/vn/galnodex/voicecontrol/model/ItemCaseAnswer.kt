/*
 * Stores one answer: an array of keys, a pointer to the next question and three id-like strings.
 * It is parcelled as one string array followed by four strings. ItemCase reads and writes these
 * inline for each answer in its list.
 */
package vn.galnodex.voicecontrol.model

import android.os.Parcel
import android.os.Parcelable

data class ItemCaseAnswer(
    var anserKey: Array<String>? = null,
    var questionNext: String? = null,
    var key: String? = null,
    var id: String? = null,
    var type: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Android's writeStringArray records null, and createStringArray returns null for it, so a
        // missing array survives the round trip.
        parcel.writeStringArray(anserKey)
        parcel.writeString(questionNext)
        parcel.writeString(key)
        parcel.writeString(id)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemCaseAnswer> {
        override fun createFromParcel(parcel: Parcel): ItemCaseAnswer {
            return ItemCaseAnswer(
                parcel.createStringArray(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ItemCaseAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
