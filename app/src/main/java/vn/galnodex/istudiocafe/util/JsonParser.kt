/*
 * Turns org.json objects and arrays from API responses into the app's model items through static
 * companion functions. Every parser reads fields through the getters at the bottom, which never
 * throw: they return null for an absent string, object or array, but 0 or false for an absent
 * number or boolean, and they print and swallow type errors. The list parsers loop over an array
 * and skip any entry whose parsing throws JSONException. News entries go through parseItemNews and
 * voucher entries through parseItemVoucher. Parsing the config and the login user also writes the
 * result into the application's shared dataManager, and parsing the config sets the base API URL.
 */
package vn.galnodex.istudiocafe.util

import android.app.Activity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemAppConfig
import vn.galnodex.istudiocafe.model.ItemCategory
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.model.ItemUserReview
import vn.galnodex.istudiocafe.model.ItemVersion

class JsonParser {

    companion object {
        /**
         * A null input returns null before anything is stored, so shared state changes only when
         * there is an object to read. A missing key yields a null field rather than an error.
         */
        fun parseItemAppConfig(jObject: JSONObject?): ItemAppConfig? {
            if (jObject == null) return null
            val logo = getString(jObject, "logo")
            val bgLaunch = getString(jObject, "bg_launch")
            val linkShare = getString(jObject, "link_share")
            val apiUrl = getString(jObject, "api_url")
            val itemAppConfig = ItemAppConfig(logo, bgLaunch, linkShare, apiUrl)
            // Both side effects happen on every call, so a later config overwrites the stored one
            // and the base API URL together, even when api_url is absent and therefore null.
            MyApplication.getInstance().dataManager.itemAppConfig = itemAppConfig
            MyApplication.getInstance().setBaseApiUrl(apiUrl)
            return itemAppConfig
        }

        /**
         * The input must be non-null, because it is dereferenced with !!. The version data sits in
         * a nested "config" object, and a missing or empty config returns null. A config that
         * lacks title, message or url, or holds JSON null for them, makes the !! below throw
         * NullPointerException, while a missing version or is_update becomes 0 or false.
         */
        fun parseItemVersion(jObject: JSONObject?): ItemVersion? {
            val jObj = getJsonObject(jObject!!, "config")
            if (jObj == null || jObj.length() == 0) return null
            val version = getInt(jObj, "version")
            val title = getString(jObj, "title")
            val message = getString(jObj, "message")
            val url = getString(jObj, "url")
            val isUpdate = getBoolean(jObj, "is_update")
            return ItemVersion(version, title!!, message!!, url!!, isUpdate)
        }

        /**
         * Reads a flat user object, so every key sits at top level, including the forum fields.
         * Missing strings become null and a missing is_password becomes false.
         */
        fun parseItemUserLogin(jsonObject: JSONObject?): ItemUser? {
            if (jsonObject == null) return null
            val id = getInt(jsonObject, "id")
            val email = getString(jsonObject, "email")
            val avatar = getString(jsonObject, "avatar")
            val phone = getString(jsonObject, "phone")
            val fullname = getString(jsonObject, "fullname")
            val gender = getString(jsonObject, "gender")
            val address = getString(jsonObject, "address")
            val birthday = getString(jsonObject, "birthday")
            val social_id = getString(jsonObject, "social_id")
            val access_token = getString(jsonObject, "access_token")
            val fb_token = getString(jsonObject, "fb_token")
            val affiliate_id = getString(jsonObject, "affiliate_id")
            val is_password = getBoolean(jsonObject, "is_password")
            val role = getString(jsonObject, "role")
            val users_status = getString(jsonObject, "users_status")

            // forum
            val groupid = getString(jsonObject, "groupid")
            val group_name = getString(jsonObject, "group_name")
            val level = getString(jsonObject, "level")
            val group_avt = getString(jsonObject, "group_avt")
            val url_forum = getString(jsonObject, "url_forum")
            val userForum = getString(jsonObject, "userForum")
            val passForum = getString(jsonObject, "passForum")
            val job = getString(jsonObject, "job")
            val login_status = getString(jsonObject, "login_status")
            // getInt yields 0 rather than null for an absent chip, so the chip!! passed below does
            // not throw on a missing key.
            val chip =getInt( jsonObject, "chip")
            // The JSON key is share_id, while the value is passed on as idShare.
            val idShare = getString(jsonObject, "share_id")
            val itemUser =
                ItemUser(
                    id,
                    access_token,
                    fullname,
                    avatar,
                    email,
                    phone,
                    gender,
                    address,
                    birthday,
                    social_id,
                    fb_token,
                    affiliate_id,
                    role,
                    is_password,
                    chip!!,
                    users_status,
                    groupid,
                    group_name,
                    group_avt,
                    level,
                    url_forum,
                    userForum,
                    passForum,
                    job,
                    login_status,
                    idShare
                )

            // The parsed user replaces whatever user dataManager held before, and the same
            // instance is returned.
            MyApplication.getInstance().dataManager.itemUser = itemUser
            return itemUser
        }

        /**
         * A null array returns null, while an empty array returns an empty list. A missing id or
         * style becomes 0 and a missing name or type becomes null.
         */
        fun parseItemCategoryList(jsonArray: JSONArray?): ArrayList<ItemCategory>? {
            if (jsonArray == null) return null
            val arrItemCategory = ArrayList<ItemCategory>()
            var i = 0
            val length = jsonArray.length()
            while (i < length) {
                try {
                    // Only this call can throw JSONException inside the try, when entry i is not
                    // an object; that entry is skipped and the loop moves on.
                    val `object` = jsonArray.getJSONObject(i)
                    val id = getInt(`object`, "id")
                    val name = getString(`object`, "name")
                    val type = getString(`object`, "type")
                    val style = getInt(`object`, "style")
                    arrItemCategory.add(ItemCategory(id, name, type, style))
                } catch (e: JSONException) {
                    // skip malformed entry
                }
                i++
            }
            return arrItemCategory
        }

        /**
         * This follows the same pattern as the category list. An entry that is not an object is
         * skipped, and absent title or image fields become null.
         */
        fun parseItemPhotoList(jsonArray: JSONArray?): ArrayList<ItemPhoto?>? {
            if (jsonArray == null) return null
            val arrItemPhoto = ArrayList<ItemPhoto?>()
            var i = 0
            val length = jsonArray.length()
            while (i < length) {
                try {
                    val `object` = jsonArray.getJSONObject(i)
                    val title = getString(`object`, "title")
                    val image = getString(`object`, "image")
                    arrItemPhoto.add(ItemPhoto(title, image))
                } catch (e: JSONException) {
                    // skip malformed entry
                }
                i++
            }
            return arrItemPhoto
        }

        /**
         * The image size is worked out once from the smaller screen dimension and a 16:9 ratio,
         * then passed to each parseItemNews call so it is not recomputed per item. parseItemNews
         * lets a JSONException from a malformed user_reviews entry escape, so the catch below
         * drops that whole news item.
         */
        fun parseItemNewsList(activity: Activity, jsonArray: JSONArray?): ArrayList<ItemNews>? {
            if (jsonArray == null) return null
            val sizeScreen = ScreenSize(activity)
            // For a 1080 by 2340 screen, parseSize is 1080 and integer division gives 1080 * 9 /
            // 16 = 607, so sizeSpec is "1080x607".
            val parseSize = if (sizeScreen.width > sizeScreen.height) sizeScreen.height else sizeScreen.width
            val sizeSpec = "" + parseSize + "x" + parseSize * 9 / 16
            val arrItemNews = ArrayList<ItemNews>()
            var i = 0
            val length = jsonArray.length()
            while (i < length) {
                try {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val itemNews =
                        parseItemNews(activity, jsonObject, sizeSpec)
                    if (itemNews != null) {
                        arrItemNews.add(itemNews)
                    }
                } catch (e: JSONException) {
                    // skip malformed entry
                }
                i++
            }
            return arrItemNews
        }

        /**
         * Reads a news item that may arrive in several response shapes by trying one key and
         * falling back to another when the first is absent. A null or empty object returns null.
         * Numeric fields default to 0, and text fields stay null when none of their keys are
         * present.
         */
        fun parseItemNews(activity: Activity, jsonObject: JSONObject?, sizeSpec: String?): ItemNews? {
            // The local var shadows the parameter so that it can be filled in further down when
            // the caller passes no size.
            var sizeSpec = sizeSpec
            if (jsonObject == null || jsonObject.length() == 0) return null
            val newsId = getString(jsonObject,"id")
            var newsTitle = getString(jsonObject, "title")
            // The title comes from "title" and falls back to "name"; in the same way the
            // description comes from "sapo" or else "description", and the image from "src" or
            // else "image".
            if (newsTitle == null) newsTitle = getString(jsonObject, "name")
            var description = getString(jsonObject, "sapo")
            if (description == null) description = getString(jsonObject, "description")
            val newsInfo = getString(jsonObject, "info")
            var newsImage = getString(jsonObject, "src")
            if (newsImage == null) newsImage = getString(jsonObject, "image")
            var catId = getString(jsonObject, "catid")
            var catName = getString(jsonObject, "catname")
            // When catname is absent, catName is read from the nested "category" object, and catId
            // too unless a top-level catid exists. With no "category" object, getString(null, ...)
            // returns null.
            if (catName == null) {
                val jsonObjectCat = getJsonObject(jsonObject, "category")
                if (catId == null) catId = getString(jsonObjectCat, "id")
                catName = getString(jsonObjectCat, "name")
            }
            // category_name is the last fallback, used only when neither the top-level catname nor
            // the nested category supplied a name.
            if (catName == null) catName = getString(jsonObject, "category_name")
            val createdAt = getString(jsonObject, "createdAt")
            var timeAgo = getString(jsonObject, "timeago")
            // When timeago is missing, the raw createdAt string is used as is, and it may itself
            // be null.
            if (timeAgo == null) timeAgo = createdAt
            var file = getString(jsonObject, "file")
            if (file == null) file = getString(jsonObject, "link")
            val youtubeUrl = getString(jsonObject, "youtube_url")
            val viewTypeUrl = getString(jsonObject, "url")
            val viewTypeUrlWebView = getString(jsonObject, "webview")
            val views = getString(jsonObject, "views")
            var comment = getString(jsonObject, "comments")
            if (comment == null) comment = getString(jsonObject, "comment")
            val base_price = getInt(jsonObject, "base_price")
            val price = getInt(jsonObject, "price")
            val type = getString(jsonObject, "type")
            var content_type = getString(jsonObject, "content_type")
            // Unlike the other fallbacks, this one also replaces an empty content_type. For
            // example, "" with module "shop" gives "shop".
            if (content_type == null || content_type.isEmpty()) content_type = getString(jsonObject, "module")
            val strRate = getString(jsonObject, "rate")
            var rate = 0f
            // A rate such as "4.5" becomes 4.5f, while an absent or empty rate leaves 0f. A
            // non-numeric rate throws NumberFormatException, which the JSONException catches in
            // the list parsers do not handle.
            if (strRate != null && !strRate.isEmpty()) rate = strRate.toFloat()
            val reviews = getString(jsonObject, "reviews")

            val quantity = getInt(jsonObject, "quantity")
            val listUserRates = ArrayList<ItemUserReview>()
            val jsonArray = getJsonArray(jsonObject, "user_reviews")
            if (jsonArray != null) {
                var i = 0
                val length = jsonArray.length()
                while (i < length) {
                    // Nothing here catches JSONException, so a non-object review entry aborts this
                    // whole item and the exception reaches the caller. A missing review id becomes
                    // 0.
                    val reviewObject = jsonArray.getJSONObject(i)
                    val id = getInt(reviewObject, "id")
                    val name = getString(reviewObject, "fullname")
                    val avatar = getString(reviewObject, "avatar")
                    listUserRates.add(ItemUserReview(id, name, avatar))
                    i++
                }
            }
            val interactive = getString(jsonObject, "interactive")
            val livestream = getString(jsonObject, "livestream")
            val isLiveStream = getBoolean(jsonObject, "is_live")
            val audio = 0
            val publishDate = getString(jsonObject, "publishDate")
            val strTime = getString(jsonObject, "time")
            val gallery = getString(jsonObject, "gallery")
            val isReadNews = getBoolean(jsonObject, "read")
            val end_date = getString(jsonObject, "end_date")
            var urlImage: String? = newsImage
            // The "100x100" token in the image URL is replaced with the passed sizeSpec, or with
            // one computed here when none is passed in.
            if (sizeSpec == null || sizeSpec.isEmpty()) {
                val sizeScreen = ScreenSize(activity)
                val parseSize = if (sizeScreen.width > sizeScreen.height) sizeScreen.height else sizeScreen.width
                sizeSpec = "" + parseSize + "x" + parseSize * 9 / 16
            }
            // Every "100x100" in the URL is replaced. For example, ".../100x100/a.jpg" with
            // sizeSpec "1080x607" becomes ".../1080x607/a.jpg". A URL without the token is left
            // unchanged, and an absent image stays null.
            if (newsImage != null) urlImage = newsImage.replace("100x100", sizeSpec!!)

            // The arguments are positional, so their order must match the ItemNews constructor.
            // base_price!! cannot throw because getInt returns 0 for a missing key.
            return ItemNews(
                newsId,
                newsTitle,
                description,
                newsInfo,
                urlImage,
                catId,
                catName,
                createdAt,
                timeAgo,
                file,
                youtubeUrl,
                viewTypeUrl,
                viewTypeUrlWebView,
                views,
                comment,
                base_price!!,
                price,
                type,
                null,
                content_type,
                rate,
                reviews,
                quantity,
                listUserRates,
                interactive,
                livestream,
                isLiveStream,
                audio,
                publishDate,
                strTime,
                gallery,
                isReadNews,
                end_date
            )
        }

        /**
         * This mirrors parseItemNewsList but needs no screen size. Only a non-object entry raises
         * JSONException here, and that entry is skipped.
         */
        fun parseItemVoucherList(jsonArray: JSONArray?): ArrayList<ItemNews>? {
            if (jsonArray == null) return null
            val arrItemNews = ArrayList<ItemNews>()
            var i = 0
            val length = jsonArray.length()
            while (i < length) {
                try {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val itemNews = parseItemVoucher(jsonObject)
                    if (itemNews != null) {
                        arrItemNews.add(itemNews)
                    }
                } catch (e: JSONException) {
                    // skip malformed entry
                }
                i++
            }
            return arrItemNews
        }

        /**
         * Maps a voucher onto the general ItemNews shape. proname becomes the title, groupid the
         * category id, and end_date the last constructor argument. A null or empty object returns
         * null.
         */
        fun parseItemVoucher(jsonObject: JSONObject?): ItemNews? {
            if (jsonObject == null || jsonObject.length() == 0) return null
            val newsId = getString(jsonObject, "id")
            val newsTitle = getString(jsonObject, "proname")
            val description = getString(jsonObject, "description")
            val expireVoucher = getString(jsonObject, "end_date")
            // The elvis fallback to 0 matches what getInt already returns for a missing or
            // unreadable key.
            val saleoff = getInt(jsonObject,"pro_price_sale_discount") ?: 0
            val price = getInt(jsonObject,"pro_price_sale") ?: 0
            val image = getString(jsonObject,"src")
            val catId = getString(jsonObject, "groupid")
            val image_brand = getString(jsonObject, "brand_image")
            val brand_name = getString(jsonObject, "brand_name")
            val brand_about = getString(jsonObject, "brand_about")
            val voucher_value = getString(jsonObject, "voucher_value")
            val guide = getString(jsonObject, "guide")
            val location_of_use = getString(jsonObject, "location_of_use")
            val donate = getString(jsonObject, "donate")
            val example = getString(jsonObject, "example")
            val expired = getBoolean(jsonObject, "expired") //true, false
            val used = getBoolean(jsonObject, "used") //true, false
            // The two integers go into the positions where parseItemNews passes base_price and
            // price, so the sale price sits in the first slot and the discount in the second. The
            // remaining slots get fixed values: empty strings, a rate of 1f, a quantity of 0, a
            // null review list and false flags.
            return ItemNews(
                newsId,
                newsTitle,
                description,
                null,
                image,
                catId,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                price,
                saleoff,
                "",
                "",
                "",
                1f,
                "",
                0,
                null,
                "",
                "",
                false,
                0,
                "",
                "",
                "",
                false,
                expireVoucher
            )
        }

        /**
         * Returns null both for an absent key and for a JSON null value. Android's org.json
         * coerces other values to text, so a number 5 is read as "5".
         */
        fun getString(jObject: JSONObject?, param: String): String? {
            var result: String? = null
            if (!existParam(jObject, param)) return null
            try {
                result = jObject!!.getString(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * A missing key or a JSON null returns 0, not null, so callers cannot tell an absent value
         * from a real 0. A numeric string such as "42" is read as 42, while "abc" throws inside
         * the try and leaves the 0 default.
         */
        fun getInt(jObject: JSONObject?, param: String): Int? {
            var result: Int? = 0
            if (!existParam(jObject, param)) return result
            try {
                result = jObject!!.getInt(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Works the same way as getInt, with 0L as the default for a missing or unreadable value.
         */
        fun getLong(jObject: JSONObject?, param: String): Long? {
            var result: Long? = 0L
            if (!existParam(jObject, param)) return result
            try {
                result = jObject!!.getLong(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * A missing or unreadable value gives false. The strings "true" and "false" are accepted
         * as well as JSON booleans.
         */
        fun getBoolean(jObject: JSONObject?, param: String): Boolean? {
            var result: Boolean? = false
            if (!existParam(jObject, param)) return result
            try {
                result = jObject!!.getBoolean(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Returns null when the key is absent or null, or when its value is not a JSON object, for
         * example a string or an array.
         */
        fun getJsonObject(jObject: JSONObject?, param: String): JSONObject? {
            var result: JSONObject? = null
            if (!existParam(jObject, param)) return null
            try {
                result = jObject!!.getJSONObject(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * A null or empty string returns null without parsing, and text that is not valid JSON
         * also returns null.
         */
        fun getJsonObject(json: String?): JSONObject? {
            var result: JSONObject? = null
            if (json != null && !json.isEmpty()) {
                try {
                    result = JSONObject(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return result
        }

        /**
         * Returns null when the key is absent or null, or when its value is not a JSON array.
         */
        fun getJsonArray(jObject: JSONObject?, param: String?): JSONArray? {
            var result: JSONArray? = null
            if (!existParam(jObject, param)) return null
            try {
                result = jObject!!.getJSONArray(param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Text that does not parse as a JSON array returns null after the error is printed.
         */
        fun getJsonArray(json: String?): JSONArray? {
            var result: JSONArray? = null
            try {
                result = JSONArray(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * True only when the object and the key are both non-null and the key maps to a non-null
         * value. For example, {"a":null} gives false for "a", because has is true but isNull is
         * also true.
         */
        private fun existParam(jObject: JSONObject?, param: String?): Boolean {
            return if (jObject == null || param == null) false else jObject.has(param) && !jObject.isNull(
                param
            )
        }
    }
}
