/*
 * Holds one notification record that Gson decodes from JSON and that Android can pass between
 * components as a Parcelable. Each @SerializedName key ties a JSON field to a property, so the
 * JSON key time_skip fills the property time. writeToParcel and CREATOR.createFromParcel work as a
 * pair: the reader takes values in exactly the order the writer puts them, nine strings and then
 * two flagged ints. Any change to one must be mirrored in the other.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * title and fullImage are var, so they can be changed after decoding. Because this is a data
 * class, changing them also changes what equals and hashCode return.
 */
data class ItemNotify(
        @SerializedName("id")
        val id: String?,
        @SerializedName("content_id")
        val contentId: String?,
        @SerializedName("title")
        var title: String?,
        @SerializedName("message")
        val message: String?,
        @SerializedName("image")
        val image: String?,
        @SerializedName("video")
        val video: String?,
        @SerializedName("full_image")
        var fullImage: String?,
        @SerializedName("content_type")
        val contentType: String?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("time_skip")
        val time: Int?,
        @SerializedName("count")
        val count: Int?
) : Parcelable {

        /**
         * Strings go straight in because writeString accepts null. A null time writes only 0,
         * while a present value writes 1 and then the number. For example, time = 30 yields 1, 30,
         * and count = null yields a lone 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(contentId)
                parcel.writeString(title)
                parcel.writeString(message)
                parcel.writeString(image)
                parcel.writeString(video)
                parcel.writeString(fullImage)
                parcel.writeString(contentType)
                parcel.writeString(url)
                if (time == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(time!!)
                }
                if (count == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(count!!)
                }
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Named CREATOR because Android's Parcelable mechanism looks up a static field of that
         * name to rebuild instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<ItemNotify> {
                override fun createFromParcel(parcel: Parcel): ItemNotify {
                        // Nullable ints are stored as a presence flag followed by the value
                        return ItemNotify(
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
                                if (parcel.readInt() == 0) null else parcel.readInt())
                }

                override fun newArray(size: Int): Array<ItemNotify?> {
                        return arrayOfNulls(size)
                }
        }

}
