/*
 * Holds an interactive configuration mapped from JSON through Gson field names, and lets it pass
 * between Android components as a Parcelable. writeToParcel flattens every field in one fixed
 * order, and CREATOR.createFromParcel rebuilds the object by reading that same order back. Menu
 * entries are delegated to ItemMenuInteractive's own parcel code, so the two classes' layouts must
 * change together.
 */
package vn.galnodex.istudiocafe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ItemInteractiveConfig(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("appid")
    val appId: String?,
    @SerializedName("type_show_home")
    var typeShowHome: String? = "0",
    @SerializedName("type_show_detail")
    var typeShowDetail: String? = "0",
    @SerializedName("type_show_news")
    var typeShowNews: String? = "0",
    @SerializedName("port_socket")
    val portSocket: String?,
    @SerializedName("url_livestream")
    val urlLivestream: String?,
    @SerializedName("url_share_livestream")
    val urlShare: String?,
    @SerializedName("port_support")
    val portSupport: String?,
    @SerializedName("background")
    val imagePlaceholderUrl: String?,
    @SerializedName("icon_interactive")
    val icon: String?,
    @SerializedName("base_url")
    val baseUrl: String?,
    @SerializedName("menu")
    val menu: Array<ItemMenuInteractive>?,
    @SerializedName("time_period")
    var time_period: Int?
) : Parcelable {

    /**
     * writeInt cannot carry null, so each nullable Int is written as a presence flag, 1 or 0, with
     * its value following only when present; id 7 writes 1, 7, and a null id writes just 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(appId)
        parcel.writeString(typeShowHome)
        parcel.writeString(typeShowDetail)
        parcel.writeString(typeShowNews)
        parcel.writeString(portSocket)
        parcel.writeString(urlLivestream)
        parcel.writeString(urlShare)
        parcel.writeString(portSupport)
        parcel.writeString(imagePlaceholderUrl)
        parcel.writeString(icon)
        parcel.writeString(baseUrl)
        // Writes a presence flag, then the count, then each item's fields back to back with no
        // flag per item, so a two-item menu starts 1, 2.
        if (menu == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(menu.size)
            menu.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (time_period != null) {
            parcel.writeInt(1)
            // time_period is a var, so Kotlin will not smart-cast it after the null check, and the
            // !! is needed to pass an Int.
            parcel.writeInt(time_period!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemInteractiveConfig> {
        /**
         * Kotlin evaluates arguments left to right, so the reads happen in the order writeToParcel
         * wrote them. The "0" defaults never apply here: a null that was written comes back as
         * null.
         */
        override fun createFromParcel(parcel: Parcel): ItemInteractiveConfig {
            return ItemInteractiveConfig(
                if (parcel.readInt() == 0) null else parcel.readInt(),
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
                if (parcel.readInt() == 0) null else Array(parcel.readInt()) {
                    // Array runs this once per index, in order, and each call consumes one item's
                    // fields from the shared parcel position.
                    ItemMenuInteractive.CREATOR.createFromParcel(
                        parcel
                    )
                },
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ItemInteractiveConfig?> {
            return arrayOfNulls(size)
        }
    }
}
