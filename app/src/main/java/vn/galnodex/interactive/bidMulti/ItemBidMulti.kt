/*
 * Describes one auction item, filled from JSON through Gson's SerializedName keys and carried
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel handle
 * the fields in the same fixed order, since a Parcel holds no field names and any mismatch shifts
 * every later read. Nullable Long fields travel as an int flag followed by the value only when
 * present, booleans travel as ints, and the gallery travels as a string array.
 */
package vn.galnodex.interactive.bidMulti

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ItemBidMulti(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?, @SerializedName("price")
        val price: String?, @SerializedName("price_sale")
        val priceSale: String?, @SerializedName("price_start")
        val priceStart: String?, @SerializedName("price_step")
        val priceStep: String?, @SerializedName("price_end")
        val priceEnd: String?, @SerializedName("image")
        val image: String?, @SerializedName("image_url")
        val imageUrl: String?, @SerializedName("status")
        var status: String?, /* 1-active */
        @SerializedName("note")
        val note: String?, @SerializedName("price_bid")
        var priceBid: String?, @SerializedName("countdown")
        var countDown: Long?,
        @SerializedName("message")
        var message: String?, /*tin nhan cho user*/
        var msg: String?, /*tin nhan cho user*/
        var endTimeMs: Long?,
        var isBid: Boolean = false,
        var isWin: Boolean = false,
        @SerializedName("gallery_image")
        val galleryUrl: Array<String?>?
) : Parcelable {
    /**
     * 0 means no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(price)
        dest.writeString(priceSale)
        dest.writeString(priceStart)
        dest.writeString(priceStep)
        dest.writeString(priceEnd)
        dest.writeString(image)
        dest.writeString(imageUrl)
        dest.writeString(status)
        dest.writeString(note)
        dest.writeString(priceBid)
        val countDownLocal = countDown
        // A flag tells the reader whether a long follows: a countDown of 30000 writes 1 then
        // 30000, while null writes only 0.
        if (countDownLocal == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeLong(countDownLocal)
        }
        dest.writeString(message)
        dest.writeString(msg)
        // Same flag scheme as countDown, so a null end time takes only one int in the parcel.
        if (endTimeMs == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeLong(endTimeMs!!)
        }
        // Written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(if (isBid) 1 else 0)
        dest.writeInt(if (isWin) 1 else 0)
        // A null array is written as a length of -1, which createStringArray reads back as null.
        dest.writeStringArray(galleryUrl)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where the Parcelable
         * framework looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ItemBidMulti> = object : Parcelable.Creator<ItemBidMulti> {
            override fun createFromParcel(source: Parcel): ItemBidMulti? {
                val id = source.readString()
                val name = source.readString()
                val price = source.readString()
                val priceSale = source.readString()
                val priceStart = source.readString()
                val priceStep = source.readString()
                val priceEnd = source.readString()
                val image = source.readString()
                val imageUrl = source.readString()
                val status = source.readString()
                val note = source.readString()
                val priceBid = source.readString()
                // The flag is read first; when it is 0 no long was written, so reading one would
                // consume the next field's data.
                val hasCountDown = source.readInt()
                val countDown = if (hasCountDown == 0) {
                    null
                } else {
                    source.readLong()
                }

                val message = source.readString()
                val msg = source.readString()
                val hasEndTime = source.readInt()
                val endTimeMs = if (hasEndTime == 0) {
                    null
                } else {
                    source.readLong()
                }

                val isBid = source.readInt() != 0
                val isWin = source.readInt() != 0
                val galleryUrl = source.createStringArray()
                // Arguments are positional and must follow the constructor's declaration order.
                return ItemBidMulti(
                        id, name, price,
                        priceSale, priceStart, priceStep,
                        priceEnd, image, imageUrl,
                        status, note, priceBid,
                        countDown, message, msg,
                        endTimeMs, isBid, isWin,
                        galleryUrl
                )
            }

            // Returns a null-filled array of the requested size for unparcelling arrays of items.
            override fun newArray(size: Int): Array<ItemBidMulti?> {
                return arrayOfNulls(size)
            }
        }
    }
}
