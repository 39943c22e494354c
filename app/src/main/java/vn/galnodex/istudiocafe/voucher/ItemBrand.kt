package vn.galnodex.istudiocafe.voucher

import com.google.gson.annotations.SerializedName

/** A brand of the voucher store (the reply of v2.1/istudio/brand/detail). */
class ItemBrand(
        @SerializedName("image") val image: String?,
        @SerializedName("logo") val logo: String?,
        @SerializedName("map") val map: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("location") val location: String?,
        @SerializedName("description") val description: String?
)
