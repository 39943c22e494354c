/*
 * Describes a sprite sheet filled by Gson (sheet width, frame width, fps and image link) and
 * writes it to a Parcel in a fixed field order that createFromParcel reads back. ItemEmotionResult
 * embeds it inline in its own parcel, and the adapter divides imageWidth by framewidth to get the
 * frames per row.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemSprite(
    @SerializedName("sprite_long") var imageWidth: Int?,
    @SerializedName("sprite_wide") var framewidth: Int?,
    @SerializedName("fps") var fps: Int?,
    @SerializedName("link") var link: String?
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // This uses the same 0/1 presence marker scheme as the enclosing result, so a null field
    // writes one int and a present one writes two.
    if (imageWidth == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(imageWidth!!)
    }
    if (framewidth == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(framewidth!!)
    }
    if (fps == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(fps!!)
    }
    parcel.writeString(link)
  }

  override fun describeContents(): Int {
    return 0;
  }

  companion object CREATOR : Parcelable.Creator<ItemSprite> {
    override fun createFromParcel(parcel: Parcel): ItemSprite {
      return ItemSprite(
          if (parcel.readInt() == 0) null else parcel.readInt(),
          if (parcel.readInt() == 0) null else parcel.readInt(),
          if (parcel.readInt() == 0) null else parcel.readInt(),
          parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<ItemSprite?> {
      return arrayOfNulls(size)
    }
  }
}
