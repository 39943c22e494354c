/*
 * Gson model for one question's result: the chosen reply plus fields A to D and PerA to PerD, each
 * kept as a nullable string.
 */
package vn.galnodex.interactive.iQ

import com.google.gson.annotations.SerializedName

class ItemIQResult(
    @SerializedName("chooseReply") val chooseReply: String?,
    @SerializedName("A") val A: String?,
    @SerializedName("B") val B: String?,
    @SerializedName("C") val C: String?,
    @SerializedName("D") val D: String?,
    @SerializedName("PerA") val perA: String?,
    @SerializedName("PerB") val perB: String?,
    @SerializedName("PerC") val perC: String?,
    @SerializedName("PerD") val perD: String?
)
