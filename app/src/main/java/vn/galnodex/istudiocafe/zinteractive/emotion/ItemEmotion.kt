/*
 * Holds one emotion entry read by Gson through its SerializedName keys, and lets it move between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order and puts a
 * 0 or 1 presence flag before the nullable user id, sprite and seq. The private Parcel constructor
 * reads them back in exactly that order. CREATOR is the entry point Android uses to rebuild
 * instances.
 */
package vn.galnodex.istudiocafe.zinteractive.emotion

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemEmotion(@SerializedName("id") var id: String?,
                  @SerializedName("user_id") val userId: Int?,
                  @SerializedName("name") val name: String?,
                  @SerializedName("png") val png: String?,
                  @SerializedName("image") val image: String?,
                  @SerializedName("img_png") val imageFrame: String?,
                  @SerializedName("type") val type: String?,
                  @SerializedName("sprite") val sprite: ItemSprite?,
                  @SerializedName("seq") val seq: ItemSeq?) : Parcelable {


    /**
     * Each read must mirror writeToParcel one for one, and each flag int is read before its value.
     * Adding, removing or reordering a field on only one side shifts every later read.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0)  null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ItemSprite.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else ItemSeq.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A null is written as a single 0 and a value as 1 followed by the int, so a present id of
        // 0 is not confused with a missing one.
        if (userId == null) parcel.writeInt(0) else{ parcel.writeInt(1); parcel.writeInt(userId)}
        parcel.writeString(name)
        parcel.writeString(png)
        parcel.writeString(image)
        parcel.writeString(imageFrame)
        parcel.writeString(type)
        if (sprite == null) parcel.writeInt(0) else { parcel.writeInt(1); sprite.writeToParcel(parcel, flags)}
        if (seq == null) parcel.writeInt(0) else { parcel.writeInt(1); seq.writeToParcel(parcel, flags)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemEmotion> {
        override fun createFromParcel(parcel: Parcel): ItemEmotion {
            return ItemEmotion(parcel)
        }

        override fun newArray(size: Int): Array<ItemEmotion?> {
            return arrayOfNulls(size)
        }
    }


}
