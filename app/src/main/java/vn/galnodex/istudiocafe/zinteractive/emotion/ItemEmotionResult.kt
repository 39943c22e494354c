/*
 * Holds one emotion icon's result, filled by Gson from the keyed JSON fields, and writes it to an
 * Android Parcel and reads it back. writeToParcel and createFromParcel must handle the fields in
 * the same order. Each nullable number is preceded by a 0/1 presence marker. The optional sprite
 * is embedded inline through ItemSprite's own writer and creator.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemEmotionResult(
    @SerializedName("Icon_Id") var id: Int?,
    @SerializedName("Icon_Name") val name: String?,
    @SerializedName("Icon_Png") val png: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("Player_Count") val playerCount: Int?,
    @SerializedName("Total_Rate") val totalRate: Int?,
    @SerializedName("Rate_avg") val rateAvg: Double?,
    @SerializedName("Icon_Sprite") val sprite: ItemSprite?
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A 0 marker alone stands for null, while 1 is followed by the value, so a null id takes one
    // int and a present id takes two.
    if (id == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(id!!)
    }
    // Strings have no marker because writeString and readString carry null themselves.
    parcel.writeString(name)
    parcel.writeString(png)
    parcel.writeString(type)
    if (playerCount == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(playerCount)
    }
    if (totalRate == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(totalRate)
    }
    if (rateAvg == null) {
      parcel.writeInt(0)
    }else {
      parcel.writeInt(1)
      parcel.writeDouble(rateAvg)
    }

    if (sprite == null) {
      parcel.writeInt(0)
    }else {
      parcel.writeInt(1)
      // The sprite's fields follow directly in this parcel, so the reader must call
      // ItemSprite.CREATOR at this exact point.
      sprite.writeToParcel(parcel, flags)
    }
  }

  override fun describeContents(): Int {
    return 0;
  }

  companion object CREATOR : Parcelable.Creator<ItemEmotionResult> {
    override fun createFromParcel(parcel: Parcel): ItemEmotionResult {
      return ItemEmotionResult(
          if (parcel.readInt() == 0) null else parcel.readInt(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          if (parcel.readInt() == 0) null else parcel.readInt(),
          if (parcel.readInt() == 0) null else parcel.readInt(),
          if (parcel.readInt() == 0) null else parcel.readDouble(),
          if (parcel.readInt() != 0) ItemSprite.CREATOR.createFromParcel(parcel) else null
      )
    }

    override fun newArray(size: Int): Array<ItemEmotionResult?> {
      return arrayOfNulls(size)
    }
  }
}
