/*
 * Describes a utility entry parsed from JSON by Gson under the annotated keys. iconRes has no
 * annotation, so it uses its field name. Parcelize generates the parcel code.
 */
package vn.galnodex.voicecontrol.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ItemUtility(
    @SerializedName("tabid") val id: Int?,
    @SerializedName("avatar") val icon: String?,
    val iconRes: Int?,
    @SerializedName("title") var title: String? = null,
    @SerializedName("short_title") var shortTitle: String? = null
) : Parcelable
