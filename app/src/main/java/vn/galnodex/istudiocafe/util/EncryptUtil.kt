/*
 * Converts strings to and from Base64 over their UTF-8 bytes using the default flags, and trims
 * surrounding whitespace from each result.
 */
package vn.galnodex.istudiocafe.util

import android.util.Base64

object EncryptUtil {
    fun base64Encode(data: String): String {
        val bytes = data.toByteArray(Charsets.UTF_8)
        val encoded = Base64.encode(bytes,0)
        return String(encoded,Charsets.UTF_8).trim()
    }

    fun base64Decode(data: String): String {
        val decoded = Base64.decode(data,0)
        return String(decoded,Charsets.UTF_8).trim()
    }
}
