/*
 * Converts strings to and from Base64 text through their bytes, trimming the trailing newline that
 * Base64.DEFAULT appends.
 */
package vn.galnodex.interactive.app

import android.util.Base64

object EncryptUtil {
    fun base64Encode(data: String): String {
        return Base64.encode(data.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8).trim()
    }

    fun base64Decode(data: String): String {
        return Base64.decode(data, Base64.DEFAULT).toString(Charsets.UTF_8).trim()
    }
}
