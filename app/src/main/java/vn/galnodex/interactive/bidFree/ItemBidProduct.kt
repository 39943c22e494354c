/*
 * Holds one bid product, parsed by Gson from the keys named in its @SerializedName annotations,
 * together with client-side state, and carries it between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order. CREATOR.createFromParcel reads them back in
 * that same order and passes them positionally to the constructor, so these three sequences must
 * stay aligned.
 */
package vn.galnodex.interactive.bidFree

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ItemBidProduct (
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("price_sale") val priceSale: String?,
    @SerializedName("price_bid_startup") val priceBidStartup: String?,
    @SerializedName("price_bid_step") val priceBidStep: String?,
    @SerializedName("price_bid_percent") val priceBidPercent: String? ,
    @SerializedName("image") val image: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("note") val note: String?,
    @SerializedName("price_bid") var priceBid: String?,
    @SerializedName("StartTime") val startTime: String?,
    @SerializedName("CurentTime") val curentTime: String?,
    @SerializedName("EndTime") var endTime: String?,
    @SerializedName("CountDown") var countDown: Long?,
    @SerializedName("Player_Message") var playerMessage: String?,

    var msg: String?,
    var dataSend: String?,
    var endTimeMs: Long?,
    var startTimeMs: Long?,
    var isBid: Boolean = false,
    var isWin: Boolean = false,

    @SerializedName("gallery_url") val galleryUrl: Array<String>?) : Parcelable {


    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings come first, in constructor order; writeString accepts null and readString
        // returns it unchanged.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(priceSale)
        parcel.writeString(priceBidStartup)
        parcel.writeString(priceBidStep)
        parcel.writeString(priceBidPercent)
        parcel.writeString(image)
        parcel.writeString(imageUrl)
        parcel.writeString(status)
        parcel.writeString(note)
        parcel.writeString(priceBid)
        parcel.writeString(startTime)
        parcel.writeString(curentTime)
        parcel.writeString(endTime)

        // A nullable Long is written as a presence flag followed by the value. For null only 0 is
        // written, while for 42 the code writes 1 and then 42, and the reader checks the flag
        // before calling readLong.
        if (countDown == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(countDown!!)
        }

        parcel.writeString(playerMessage)
        parcel.writeString(msg)
        parcel.writeString(dataSend)

        if (endTimeMs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(endTimeMs!!)
        }

        if (startTimeMs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(startTimeMs!!)
        }

        // Booleans are stored as ints, 1 for true, and read back as != 0.
        parcel.writeInt(if (isBid) 1 else 0)
        parcel.writeInt(if (isWin) 1 else 0)
        // The gallery array is written last with the array helpers, so a null array comes back as
        // null.
        parcel.writeStringArray(galleryUrl)
    }


    /**
     * Android looks up a static CREATOR field to rebuild instances; naming the companion CREATOR
     * provides it.
     */
    companion object CREATOR : Parcelable.Creator<ItemBidProduct> {
        override fun createFromParcel(parcel: Parcel): ItemBidProduct {
            // Arguments are read in the exact order writeToParcel wrote them; reordering either
            // side shifts every later value into the wrong parameter.
            return ItemBidProduct(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readInt() != 0, // Map integer to boolean
                    parcel.readInt() != 0, // Map integer to boolean
                    parcel.createStringArray()
            )
        }

        /**
         * Supplies an empty array of the requested size when arrays of this type are unparcelled.
         */
        override fun newArray(size: Int): Array<ItemBidProduct?> {
            return arrayOfNulls(size)
        }
    }




}
