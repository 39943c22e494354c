/*
 * Null-tolerant readers over org.json: each field getter first checks existParam, which rejects a
 * null object, a null name, a missing key and an explicit JSON null. It then calls the matching
 * org.json getter and catches JSONException. On any of these failures the string, object and array
 * getters return null, the numeric getters return 0 and getBoolean returns false, so callers
 * cannot tell a stored 0 or false from an absent field.
 */
package vn.go.fenvibex.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonParser {
    companion object {
        private fun existParam(jObject: JSONObject?, param: String?): Boolean {
            return jObject != null && param != null && jObject.has(param) && !jObject.isNull(param)
        }

        fun getString(jObject: JSONObject?, param: String): String? {
            if (!existParam(jObject, param)) return null
            try {
                return jObject?.getString(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        fun getInt(jObject: JSONObject?, param: String): Int? {
            if (!existParam(jObject, param)) return 0
            try {
                // A present value that org.json cannot read as an int, such as "abc", throws
                // JSONException here, and the method returns 0.
                return jObject?.getInt(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return 0
        }

        fun getLong(jObject: JSONObject?, param: String): Long? {
            if (!existParam(jObject, param)) return 0
            try {
                return jObject?.getLong(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return 0
        }

        fun getBoolean(jObject: JSONObject?, param: String): Boolean? {
            if (!existParam(jObject, param)) return false
            try {
                return jObject?.getBoolean(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return false
        }

        fun getJsonObject(jObject: JSONObject?, param: String): JSONObject? {
            if (!existParam(jObject, param)) return null
            try {
                return jObject?.getJSONObject(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        fun getJsonObject(json: String?): JSONObject? {
            // Null and empty input return null without parsing, and malformed text is caught below
            // and also returns null.
            if (json.isNullOrEmpty()) return null
            try {
                return JSONObject(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        fun getJsonArray(jObject: JSONObject?, param: String?): JSONArray? {
            if (!existParam(jObject, param)) return null
            try {
                return jObject?.getJSONArray(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        fun getJsonArray(json: String?): JSONArray? {
            // Only null is checked, so an empty string reaches the JSONArray constructor, which
            // throws JSONException, and the result is still null.
            if (json == null) return null
            try {
                return JSONArray(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
