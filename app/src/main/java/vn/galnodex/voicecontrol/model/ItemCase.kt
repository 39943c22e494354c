/*
 * Holds one case: a title, a spoken title, its list of answers and a daily HH:mm window that
 * defaults to the whole day. It is flattened into an Android Parcel by hand, so writeToParcel and
 * createFromParcel must handle the fields in the same order. The answer list is framed by a
 * presence flag and a count, and each answer goes through ItemCaseAnswer's own parcel methods.
 */
package vn.galnodex.voicecontrol.model

import android.os.Parcel
import android.os.Parcelable

data class ItemCase(
    var id: String? = null,
    var title: String? = null,
    var itemCaseAnswerList: ArrayList<ItemCaseAnswer>? = null,
    var timeStartHHmm: String? = "00:00",
    var timeEndHHmm: String? = "23:59",
    var titleSpeak: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        // Presence flag, then size and items
        val answers = itemCaseAnswerList
        // A null list writes only the flag 0 and comes back as null. An empty list writes 1 and
        // then size 0, and comes back empty.
        if (answers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(answers.size)
            for (answer in answers) {
                answer.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(timeStartHHmm)
        parcel.writeString(timeEndHHmm)
        parcel.writeString(titleSpeak)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemCase> {
        override fun createFromParcel(parcel: Parcel): ItemCase {
            val id = parcel.readString()
            val title = parcel.readString()
            // Mirrors the writer: the flag is read first, and the count only when the flag is
            // nonzero.
            val itemCaseAnswerList = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<ItemCaseAnswer>(size)
                for (i in 0 until size) {
                    list.add(ItemCaseAnswer.createFromParcel(parcel))
                }
                list
            }
            // These three reads must follow the answers, matching the write order.
            val timeStartHHmm = parcel.readString()
            val timeEndHHmm = parcel.readString()
            val titleSpeak = parcel.readString()
            return ItemCase(id, title, itemCaseAnswerList, timeStartHHmm, timeEndHHmm, titleSpeak)
        }

        override fun newArray(size: Int): Array<ItemCase?> {
            return arrayOfNulls(size)
        }
    }
}
