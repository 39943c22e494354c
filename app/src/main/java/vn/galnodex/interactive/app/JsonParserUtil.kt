/*
 * Static helpers that read typed values from org.json objects without throwing. Each keyed getter
 * first asks existParam whether the key is present and not JSON null. If it is not, or if the
 * value cannot be converted and JSONException is thrown, the object getters return null while the
 * number and boolean getters return 0, 0L or false. The string overloads parse raw text into an
 * object or array in the same way, printing the stack trace and returning null on bad input.
 */
package vn.galnodex.interactive.app

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonParserUtil {
    companion object {
        fun getString(jObject: JSONObject?, param: String): String? {
            return if (!existParam(jObject, param))
                null else try {
                jObject?.getString(param)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        fun getInt(jObject: JSONObject?, param: String): Int? {
            return if (!existParam(jObject, param))
                // A missing or null key gives 0 here, the same as a stored 0, so callers cannot
                // tell the two apart; getLong and getBoolean follow the same pattern with 0L and
                // false.
                0 else try {
                jObject?.getInt(param)
            } catch (e: JSONException) {
                e.printStackTrace()
                0
            }
        }

        fun getLong(jObject: JSONObject?, param: String): Long? {
            return if (!existParam(jObject, param))
                0L else try {
                jObject?.getLong(param)
            } catch (e: JSONException) {
                e.printStackTrace()
                0L
            }
        }

        fun getBoolean(jObject: JSONObject?, param: String): Boolean? {
            return if (!existParam(jObject, param))
                false else try {
                jObject?.getBoolean(param)
            } catch (e: JSONException) {
                e.printStackTrace()
                false
            }
        }

        fun getJsonObject(jObject: JSONObject?, param: String): JSONObject? {
            return if (!existParam(jObject, param))
                null else try {
                jObject?.getJSONObject(param)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        fun getJsonObject(json: String?): JSONObject? {
            // Null or empty text returns null before any parsing, unlike the array overload below,
            // which only checks for null.
            if (json.isNullOrEmpty()) {
                return null;
            }
            return try {
                JSONObject(json)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        fun getJsonArray(jObject: JSONObject?, param: String?): JSONArray? {
            return if (!existParam(jObject, param))
                null else try {
                // The !! cannot fail because existParam has already returned false for a null key.
                jObject?.getJSONArray(param!!)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * A null input gives null. There is no empty-input check here, so otherwise only
         * JSONException is turned into null.
         */
        fun getJsonArray(json: String?): JSONArray? {
            if (json == null) return null
            return try {
                JSONArray(json)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        fun existParam(jObject: JSONObject?, param: String?): Boolean {
            return jObject != null && param != null && jObject.has(param) && !jObject.isNull(param)
        }
    }


}
