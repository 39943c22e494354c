/*
 * Holds one conversation row, filled by Gson through the SerializedName keys, and makes it
 * Parcelable so it can travel in a Bundle or Intent. writeToParcel writes the ten strings in
 * declaration order. It then writes count as a presence flag plus a value, and listVoucher as a
 * flag, a size and each voucher's own parcel data. createFromParcel reads the same sequence back,
 * so any change to the fields or their order must be made in both places at once, or every later
 * read shifts.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import vn.galnodex.istudiocafe.voucher.ItemVoucher

class ItemConversation(

    @SerializedName("ID")
    val id: String?,

    @SerializedName("voucherid")
    var voucherId: String?,

    @SerializedName("userid")
    val userId: String?,

    @SerializedName("unique_id")
    var uniqueId: String?,

    @SerializedName("fullname")
    val userName: String?,

    @SerializedName("avatar")
    val userAvatar: String?,

    @SerializedName("mess")
    var message: String?,

    @SerializedName("image")
    val image: String?,

    @SerializedName("date")
    val date: String?,

    @SerializedName("voucher_name")
    var voucherName: String?,

    @SerializedName("count")
    var count: Int?,

    @SerializedName("list_voucher")
    var listVoucher: ArrayList<ItemVoucher>?

) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ItemConversation> =
            object : Parcelable.Creator<ItemConversation> {
                override fun createFromParcel(parcel: Parcel): ItemConversation {
                    // Kotlin evaluates these arguments left to right, and that keeps the reads in
                    // the same order as the writes. For count, a flag of 0 means null; otherwise
                    // the next int is the value, so a count of 3 was written as 1 then 3.
                    return ItemConversation(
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
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else {
                            // Size followed by the vouchers, with no per-item null markers
                            val size = parcel.readInt()
                            val vouchers = ArrayList<ItemVoucher>(size)
                            for (i in 0 until size) {
                                // Each voucher must read exactly what its writeToParcel wrote, or
                                // the next voucher starts in the middle of a record.
                                vouchers.add(ItemVoucher.CREATOR.createFromParcel(parcel))
                            }
                            vouchers
                        }
                    )
                }

                override fun newArray(size: Int): Array<ItemConversation?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(voucherId)
        writeString(userId)
        writeString(uniqueId)
        writeString(userName)
        writeString(userAvatar)
        writeString(message)
        writeString(image)
        writeString(date)
        writeString(voucherName)
        // A null count writes only the flag 0; a value writes 1 and then the value, matching the
        // two reads in createFromParcel.
        when {
            count == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(count!!)
            }
        }
        when {
            listVoucher == null -> writeInt(0)
            else -> {
                writeInt(1)
                // An empty list still writes 1 and a size of 0, so it comes back as an empty list,
                // not null.
                writeInt(listVoucher!!.size)
                for (voucher in listVoucher!!) {
                    voucher.writeToParcel(this, flags)
                }
            }
        }
    }
}
