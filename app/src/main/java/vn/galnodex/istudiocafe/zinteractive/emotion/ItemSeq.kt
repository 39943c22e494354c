/*
 * Carries a seq_start/seq_stop pair and a link filled by Gson, and writes them to a Parcel and
 * reads them back in the same order. Each nullable Int is preceded by a 0/1 presence marker, while
 * the link string relies on writeString's own null handling.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemSeq(
    @SerializedName("seq_start") var seq_start: Int?,
    @SerializedName("seq_stop") var seq_stop: Int?,
    @SerializedName("link") var link: String?
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (seq_start == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(seq_start!!)
    }
    if (seq_stop == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(seq_stop!!)
    }
    parcel.writeString(link)
  }

  override fun describeContents(): Int {
    return 0;
  }

  companion object CREATOR : Parcelable.Creator<ItemSeq> {
    override fun createFromParcel(parcel: Parcel): ItemSeq {
      return ItemSeq(
          if (parcel.readInt() == 0) null else parcel.readInt(),
          if (parcel.readInt() == 0) null else parcel.readInt(),
          parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<ItemSeq?> {
      return arrayOfNulls(size)
    }
  }
}
