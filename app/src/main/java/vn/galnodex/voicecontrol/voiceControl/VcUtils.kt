/*
 * Collects stateless helpers for the voice control screens: null-tolerant string checks, clock and
 * date parsing, HTML and span styling, volume control, Glide image loading, dialogs and preference
 * storage. Most helpers return a neutral value (null, false, 0, an empty string or the current
 * date) on missing or malformed input instead of throwing. Listening preferences live in the
 * "VoiceController" preference file, and generic values live in "VC_CONFIG". The two listening
 * toggles share one pattern: ask with showDialog, then update the icons and text colour of the
 * fragment tagged with VoiceControlFragment's simple name, then persist the flag.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Outline
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import java.lang.reflect.InvocationTargetException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import vn.galnodex.voicecontrol.R

class VcUtils {

    companion object {
        /**
         * Process-wide mutable flags; the two defaults are the fallback values that
         * isListeningBackground and isListeningAuto return when nothing has been stored yet.
         */
        var ENABLE_VOICE_CONTROLLER = true
        var LISTEN_BACKGROUND_DEFAUL = false
        var LISTEN_AUTO_DEFAUL = true
        /**
         * Shared mutable slot that starts at -1; it is nullable, so callers must handle null as
         * well as the -1 start value.
         */
        var currentPercentSound: Int? = -1
        const val GET = 2
        const val POST = 1
        const val RESULT = "result"
        const val SPEAK = "speak"
        const val SUCCESS = 200
        const val CODE = "status"
        const val MESSAGE = "msg"
        const val DATA = "data"
        const val LISTENING = "listening"

        const val REQUEST_CODE_PERMISSION_AUDIO = 853

        const val TIME_LISTEN_MAX = 2000

        const val SUGGEST = "SUGGEST"
        const val UTILITY = "UTILITY"
        const val MORNING_TIME_STR = "MORNING"
        const val AFTERNOON_TIME_STR = "AFTERNOON"
        const val EVENING_TIME_STR = "EVENING"
        const val NIGHT_TIME_STR = "NIGHT"


        const val MORNING_TIME_INT = 1
        const val AFTERNOON_TIME_INT = 2
        const val EVENING_TIME_INT = 3
        const val NIGHT_TIME_INT = 4
        const val HEIGHT = "HEIGHT"


        /**
         * Trims every character up to and including the space character, so "  \n" counts as
         * empty, just as null does.
         */
        fun isEmpty(data: String?): Boolean {
            return data == null || data.trim { it <= ' ' }.isEmpty()
        }

        fun isNetworkConnect(context: Context?): Boolean {
            if (context == null) return false
            // Goes through the application context, so passing an Activity does not tie the system
            // service to it.
            val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // No active network gives false, just like a null context.
            return activeNetwork != null && activeNetwork.isConnected
        }

        fun getGreetingMessage(): String {
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Uses the device's local hour from 0 to 23; for example, 15 falls in 12..15 and gives
            // "Good Afternoon", while 16 gives "Good Evening".
            return when (hour) {
                in 0..11 -> "Good Morning"
                in 12..15 -> "Good Afternoon"
                in 16..20 -> "Good Evening"
                in 21..23 -> "Good Night"
                else -> "Hello"
            }
        }

        fun getTimeSessionStringFromMilli(milliseconds: Long): String? {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = milliseconds
            val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)

            // The ranges overlap at their ends and the first match wins, so hour 12 gives MORNING,
            // 16 gives AFTERNOON and 21 gives EVENING; only hour 0 and hours 22 and 23 reach
            // NIGHT.
            return when {
                hourOfDay in 1..12 -> MORNING_TIME_STR
                hourOfDay in 12..16 -> AFTERNOON_TIME_STR
                hourOfDay in 16..21 -> EVENING_TIME_STR
                hourOfDay in 21..24 || hourOfDay == 0 -> NIGHT_TIME_STR
                else -> null
            }
        }

        fun getTimeSessionIntFromMilli(milliseconds: Long): Int? {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = milliseconds
            val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)

            // Uses the same boundaries as getTimeSessionStringFromMilli but returns the numeric
            // constants; for example, 14:30 gives AFTERNOON_TIME_INT (2).
            return when {
                hourOfDay in 1..12 -> MORNING_TIME_INT
                hourOfDay in 12..16 -> AFTERNOON_TIME_INT
                hourOfDay in 16..21 -> EVENING_TIME_INT
                hourOfDay in 21..24 || hourOfDay == 0 -> NIGHT_TIME_INT
                else -> null
            }
        }

        /**
         * Returns the hour from 0 to 23 in the default time zone; the null branch is only reached
         * if Calendar throws.
         */
        fun getHours(todayTimestamp: Long): Int? {
            val instance = Calendar.getInstance()
            instance.timeInMillis = todayTimestamp

            return try {
                val hour = instance.get(Calendar.HOUR_OF_DAY)
                hour
            } catch (exception: Exception) {
                null
            }
        }

        fun getCurrentHours(): Int? {
            return getHours(System.currentTimeMillis())
        }

        fun getMinute(todayTimestamp: Long): Int? {
            return try {
                val instance = Calendar.getInstance()
                instance.time = Date(todayTimestamp)
                val minute = instance.get(Calendar.MINUTE)
                minute
            } catch (exception: Exception) {
                null
            }
        }

        /**
         * Parses the text before the first colon; "07:45" gives 7, while "745" has no colon, so
         * substring(0, -1) throws and the method returns null.
         */
        fun getHours(mHourMinute: String?): Int? {
            if (mHourMinute == null || mHourMinute.isEmpty()) return null
            return try {
                val index = mHourMinute.indexOf(":")
                mHourMinute.substring(0, index).toInt()
            } catch (exception: Exception) {
                null
            }
        }

        /**
         * Places the parsed hour and minute on today's date, keeping the current seconds and
         * milliseconds; "08:30" gives today at 08:30:ss.mmm. It returns null if either part fails
         * to parse.
         */
        fun getTimeMs(hourMinute: String?): Long? {
            if (hourMinute == null || hourMinute.isEmpty()) return null
            val instance = Calendar.getInstance()
            val hours = getHours(hourMinute)
            val getMinute = getMinute(hourMinute)
            if (hours != null && getMinute != null) {
                instance.set(Calendar.HOUR_OF_DAY, hours)
                instance.set(Calendar.MINUTE, getMinute)
                return instance.timeInMillis
            }
            return null
        }

        /**
         * Parses everything after the first colon; "07:45" gives 45. Without a colon, indexOf
         * returns -1, so the index becomes 0 and the whole string is parsed, which means "30"
         * gives 30.
         */
        fun getMinute(myHourMinute: String?): Int? {
            if (myHourMinute == null || myHourMinute.isEmpty()) return null
            return try {
                val index = myHourMinute.indexOf(":") + 1
                myHourMinute.substring(index).toInt()
            } catch (exception: Exception) {
                null
            }
        }

        fun getCurrentMinute(): Int? {
            return getMinute(System.currentTimeMillis())
        }

        /**
         * Turns both "HH:mm" strings into today's timestamps and checks them; an empty or null
         * bound counts as not in time.
         */
        fun isInTime(startTime: String?, endTime: String?): Boolean {
            if (endTime == null || endTime.isEmpty()) return false
            if (startTime == null || startTime.isEmpty()) return false
            return isInTime(getTimeMs(startTime), getTimeMs(endTime))
        }

        /**
         * The start is inclusive and the end exclusive. Both bounds come from the same day, so a
         * window such as "22:00" to "06:00" has end before start and gives false.
         */
        fun isInTime(start: Long?, end: Long?): Boolean {
            if (start == null || end == null) return false
            val current = System.currentTimeMillis()
            return current >= start && current < end
        }

        fun setHtmlTextView(text: String, tv: TextView?) {
            if (tv == null) return
            tv.text = getHtmlFormat(text)
        }

        /**
         * The colour is applied only when it starts with '#'; ("Hi", "#FF0000") gives <span
         * style="color: #FF0000">Hi</span>, and any other value returns the text unchanged.
         */
        fun getStringHtmlColor(mString: String?, hexColor: String?): String? {
            if (hexColor == null || mString == null) return mString
            return if (hexColor.startsWith("#")) {
                "<span style=\"color: " + hexColor + "\">" + mString + "</span>"
            } else {
                mString
            }
        }

        /**
         * Wraps bold inside underline inside the colour span, so ("x", "#000000", true, true)
         * gives <span style="color: #000000"><u><b>x</b></u></span>.
         */
        fun getStringHtmlStype(mString: String?, hexColor: String?, isBold: Boolean, isUnderline: Boolean): String? {
            if (mString == null) return null
            var style = mString
            if (isBold) {
                style = "<b>$style</b>"
            }
            if (isUnderline) {
                style = "<u>$style</u>"
            }
            return if (hexColor != null && hexColor.startsWith("#")) {
                "<span style=\"color: " + hexColor + "\">" + style + "</span>"
            } else {
                style
            }
        }

        /**
         * Builds the same markup as getStringHtmlStype and renders it through setHtmlTextView; a
         * null string or view leaves the view untouched.
         */
        fun setHtmlStypeTextView(tv: TextView?, mString: String?, hexColor: String?, isBold: Boolean, isUnderline: Boolean) {
            if (mString == null || tv == null) return
            var style = mString
            if (isBold) {
                style = "<b>$style</b>"
            }
            if (isUnderline) {
                style = "<u>$style</u>"
            }
            val html = if (hexColor != null && hexColor.startsWith("#")) {
                "<span style=\"color: " + hexColor + "\">" + style + "</span>"
            } else {
                style
            }
            setHtmlTextView(html, tv)
        }

        fun getColoredString(text: String?, color: Int): Spannable {
            val spannable = SpannableString(text)
            // The span covers the whole text, from 0 to its length, and is exclusive at both ends,
            // so text inserted at either edge later is not coloured.
            spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // Scales by densityDpi / 160 (DENSITY_DEFAULT); at 480 dpi, 5 dp gives 15.0 px.
            return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Changes the passed Spannable in place and returns that same object.
         */
        fun getColoredSpannable(spannable: Spannable, color: Int): Spannable {
            spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        /**
         * Tries the 'T'-separated form first, then the space-separated form. If both fail,
         * including on null input, it returns the current moment, so callers never get null.
         */
        fun getDateTime(s: String?): Date {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val format1 = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH)
            return try {
                format.parse(s)
            } catch (e: Exception) {
                try {
                    format1.parse(s)
                } catch (e1: Exception) {
                    Date()
                }
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun getTimeInMilliSeconds(sDate: String?): Long {
            return try {
                // Null or empty input returns -1 from inside the try, while text that fails to
                // parse reaches the catch and returns 0, so callers can tell the two cases apart.
                if (sDate == null || sDate.isEmpty()) return -1
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                simpleDateFormat.parse(sDate).time
            } catch (ex: Exception) {
                ex.printStackTrace()
                0
            }
        }

        /**
         * Formats the parsed date as dd-MM-yyyy and replaces it with a fixed label when it matches
         * today's date. Because getDateTime falls back to now, unparseable input also shows the
         * label.
         */
        fun getDateString(context: Context, sDate: String?): String {
            return try {
                val date = getDateTime(sDate)
                val now = Date()
                var sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date)
                val sNow = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(now)
                if (sdf == sNow) {
                    sdf = "Hôm nay"
                }
                sdf

            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
        }

        /**
         * Uses the device's local time with no time zone suffix, in the same pattern that
         * getDateTime and getTimeInMilliSeconds parse.
         */
        fun getCurrentDateStringFormatServer(): String {
            val now = Date()
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(now)
        }

        fun getDateStringFormatServer(milliseconds: Long): String {
            val date = Date(milliseconds)
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(date)
        }

        /**
         * Returns the 24-hour "HH:mm" of the parsed date; unparseable input shows the current time
         * because of getDateTime's fallback.
         */
        fun getTimeString(sDate: String?): String {
            return try {
                val date = getDateTime(sDate)
                SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
        }

        /**
         * Renders the HTML and returns only its plain text, so tags are removed and entities are
         * decoded. Any failure gives an empty string.
         */
        fun getTextHtml(string: String?): String =
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    Html.fromHtml(string).toString()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }

        /**
         * Parses the input as a double and groups the thousands with no fraction digits; "1234567"
         * gives "1,234,567 Đ" in a locale that uses commas. Empty or non-numeric input gives "0
         * Đ".
         */
        fun moneyFormat(p: String?): String {
            var mprice = "0 Đ"
            if (p == null || p.isEmpty()) return mprice
            val myFormatter = DecimalFormat("###,###,###")
            try {
                mprice = myFormatter.format(p.toDouble()) + " Đ"
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return mprice
        }

        /**
         * Any non-empty string is wrapped, whatever the colour value; null or empty input returns
         * "" instead of markup.
         */
        fun changeColorHTMLString(string: String?, hexColorString: String?): String {
            if (string == null || string.isEmpty()) return ""
            return "<font color='$hexColorString'>$string</font>"
        }

        /**
         * Treats null as an empty string; API 24 and later use the legacy mode flag, and older
         * versions use the single-argument overload.
         */
        fun getHtmlFormat(text: String?): Spanned {
            val mText = text ?: ""
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(mText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(mText)
            }
        }

        /**
         * Drops whole hours; 3725 seconds gives m = 62 % 60 = 2 and s = 5, so the result is
         * "02:05".
         */
        fun convertSecondsToMmSs(seconds: Long): String {
            val s = seconds % 60
            val m = seconds / 60 % 60
            return String.format("%02d:%02d", m, s)
        }

        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun isShowKeyboard(context: Context): Boolean {
            // Calls the InputMethodManager method getInputMethodWindowVisibleHeight by reflection;
            // the reflection exceptions are declared and passed to the caller instead of being
            // caught.
            val imm by lazy { context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
            val result = InputMethodManager::class.java
                .getMethod("getInputMethodWindowVisibleHeight")
                .invoke(imm)
            val height = result as Int
            return height > 0
        }

        fun setSoundMute(activity: Activity?, isMute: Boolean = true) {
            if (activity == null) return
            // Passes -100 when muting and 100 otherwise as the direction argument to adjustVolume,
            // with FLAG_PLAY_SOUND.
            val percent = if (isMute) -100 else 100
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.adjustVolume(percent, AudioManager.FLAG_PLAY_SOUND)
        }

        fun setSound(activity: Activity?, percent: Int?) {
            // Ignores values outside 0 to 100. The percentage is scaled to the music stream's
            // maximum with integer division; 50% of a maximum of 15 gives index 7.
            if (activity == null || percent == null || percent < 0 || percent > 100) return
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVoulume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (percent * maxVoulume) / 100, AudioManager.FLAG_PLAY_SOUND)
        }

        fun getCurrentPercentSoundVoulume(activity: Activity?): Int? {
            if (activity == null) return null
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVoulume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Integer division rounds down; index 7 of a maximum of 15 gives 46.
            return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVoulume
        }

        fun setSoundWhenListening(activity: Activity?, isListen: Boolean = false, percent: Int? = 10) {
        }

        /**
         * Mutes or unmutes the notification stream, not the music stream; API 23 and later use
         * ADJUST_MUTE or ADJUST_UNMUTE, and older versions use setStreamMute.
         */
        fun muteRecognition(activity: Activity?, mute: Boolean) {
            if (activity == null) return
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, if (mute) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE, 0)
            } else {
                @Suppress("DEPRECATION")
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, mute)
            }

        }

        /**
         * Shuffles a copy, so the caller's array keeps its order; null or empty input returns
         * null.
         */
        fun getRandomString(arr: Array<String>?): String? {
            if (arr == null || arr.isEmpty()) return null
            val list = arr.toMutableList()
            list.shuffle()
            return list[0]
        }

        fun loadImageCircle(context: Context?, imageView: ImageView?, url: String?, placeholderDrawableId: Int) {
            // A placeholder id of 0 or less means no placeholder or error drawable; both branches
            // crop to a circle.
            val options = if (placeholderDrawableId <= 0) {
                RequestOptions().transform(CircleCrop()).priority(Priority.NORMAL)
            } else
                RequestOptions().transform(CircleCrop())
                    .placeholder(placeholderDrawableId)
                    .error(placeholderDrawableId)
                    .priority(Priority.NORMAL)
            // Requires a non-null context and image view; both are force-unwrapped.
            Glide.with(context!!)
                .load(url)
                .apply(options)
                .into(imageView!!)
        }

        fun loadDrawableImage(context: Context?, drawableId: Int, imageView: ImageView?) {
            // A null image view returns early, but the context must still be non-null.
            if (imageView == null) return
            val requestOptions = RequestOptions().priority(Priority.HIGH)
            Glide.with(context!!).load(drawableId).apply(requestOptions).into(imageView)
        }

        /**
         * orientation: get current orientation
         * valid orientation value: (portrait: 1, landscape: 2)
         * */
        fun getNavigationBarHeight(context: Context, orientation: Int): Int {
            val resources = context.resources
            // Looks up the platform dimension by name; orientation 1 selects the portrait resource
            // and any other value selects the landscape one. If the resource is missing, the
            // result is 0.
            val id = resources.getIdentifier(
                if (orientation == 1)
                    "navigation_bar_height"
                else
                    "navigation_bar_height_landscape", "dimen", "android"
            )
            return if (id > 0) {
                resources.getDimensionPixelSize(id)
            } else 0
        }

        fun isListeningBackground(activity: Activity?): Boolean {
            if (activity == null) return false
            val pref = activity.getSharedPreferences("VoiceController", Context.MODE_PRIVATE)
            // Reads VOICE_CONTINUOUS from the "VoiceController" preferences and falls back to
            // LISTEN_BACKGROUND_DEFAUL when the key is absent.
            return pref.getBoolean("VOICE_CONTINUOUS", LISTEN_BACKGROUND_DEFAUL)
        }

        fun setListeningContinuousBackground(activity: Activity?, isSet: Boolean = false) {
            if (activity == null) return
            // Turning the feature off calls KontinuousRecognitionManager.destroy() before any UI
            // or preference change.
            if (!isSet) {
                KontinuousRecognitionManager.destroy()
            }
            val layoutRootIconItv = activity.findViewById<View>(R.id.layoutRootIconItv)
            // The status text is shown or hidden only while layoutRootIconItv is visible;
            // otherwise its visibility is left as it is.
            if (layoutRootIconItv != null && layoutRootIconItv.visibility == View.VISIBLE) {
                activity.findViewById<View>(R.id.textStatusVc).visibility = if (isSet) View.VISIBLE else View.GONE
            }

            val imgId = if (isSet) R.drawable.ic_listen_background_on_vc else R.drawable.ic_listen_background_off_vc
            if (activity is FragmentActivity) {
                // The fragment is found by the tag VoiceControlFragment's simple name; if it is
                // absent or has no view, the safe calls skip the icon and colour updates.
                activity.supportFragmentManager.findFragmentByTag(VoiceControlFragment::class.java.simpleName)?.view?.findViewById<ImageView>(R.id.buttonListenBackgroundVc)?.setImageResource(imgId)
                val textListenBackground = activity.supportFragmentManager.findFragmentByTag(VoiceControlFragment::class.java.simpleName)?.view?.findViewById<TextView>(R.id.textListenBackground)
                val color = if (isSet) "#F91000" else "#ffffff"
                textListenBackground?.setTextColor(Color.parseColor(color))
            }
            // The flag is saved with apply(), which writes to disk asynchronously, but later reads
            // from the same SharedPreferences instance see the new value at once.
            val pref = activity.getSharedPreferences("VoiceController", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putBoolean("VOICE_CONTINUOUS", isSet)
            editor.apply()
        }

        /**
         * Reapplies the stored flag to the UI; when the stored value is false, this also runs the
         * destroy call in setListeningContinuousBackground.
         */
        fun setListeningBackgroundCurrent(activity: Activity?) {
            val isListenBack = isListeningBackground(activity)
            setListeningContinuousBackground(activity, isListenBack)
        }

        fun isListeningAuto(activity: Activity?): Boolean {
            if (activity == null) return false
            val pref = activity.getSharedPreferences("VoiceController", Context.MODE_PRIVATE)
            // Uses the separate key VOICE_CONTINUOUS_FRAGMENT, which defaults to
            // LISTEN_AUTO_DEFAUL (true).
            return pref.getBoolean("VOICE_CONTINUOUS_FRAGMENT", LISTEN_AUTO_DEFAUL)
        }

        /**
         * Updates the auto-listen icon and label colour in the tagged fragment, then persists the
         * flag; unlike the background toggle, it does not stop recognition.
         */
        fun setListeningAuto(activity: Activity?, isSet: Boolean = false) {
            if (activity == null) return
            if (activity is FragmentActivity) {
                val imgId = if (isSet) R.drawable.ic_listen_auto_on_vc else R.drawable.ic_listen_auto_off_vc
                activity.supportFragmentManager.findFragmentByTag(VoiceControlFragment::class.java.simpleName)?.view?.findViewById<ImageView>(R.id.imgListenAutoVc)?.setImageResource(imgId)
                val textListenAuto = activity.supportFragmentManager.findFragmentByTag(VoiceControlFragment::class.java.simpleName)?.view?.findViewById<TextView>(R.id.textListenAuto)
                val color = if (isSet) "#2CA700" else "#ffffff"
                textListenAuto?.setTextColor(Color.parseColor(color))
            }
            val pref = activity.getSharedPreferences("VoiceController", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putBoolean("VOICE_CONTINUOUS_FRAGMENT", isSet)
            editor.apply()
        }

        fun setListeningAutoCurrent(activity: Activity?) {
            val isListenBack = isListeningAuto(activity)
            setListeningAuto(activity, isListenBack)
        }

        fun showDialog(
            activity: Activity?,
            title: String?,
            message: String?,
            leftButtonTitle: String?,
            rightButtonTitle: String?,
            onDialogButtonListener: OnDialogButtonListener?,
            isCancelable: Boolean = true
        ): AlertDialog? {
            // Returns null without showing anything when the activity is finishing or destroyed,
            // or when the message is empty; a null title or button title just leaves that part
            // out.
            if (activity == null || activity.isFinishing || activity.isDestroyed) return null
            if (message == null || message.isEmpty()) return null
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(isCancelable)
            if (title != null) {
                builder.setTitle(title)
            }
            builder.setMessage(message)
            if (rightButtonTitle != null) {
                // The right title becomes the positive button and the left title the negative one,
                // each wired to the matching listener callback.
                builder.setPositiveButton(rightButtonTitle, RightButtonClickListener(onDialogButtonListener))
            }
            if (leftButtonTitle != null) {
                builder.setNegativeButton(leftButtonTitle, LeftButtonClickListener(onDialogButtonListener))
            }
            val alertDialog = builder.create()
            // The buttons are recoloured after show() because AlertDialog creates its button views
            // only when the dialog is shown.
            alertDialog.show()
            val blue = Color.parseColor("#0277BD")
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(blue)
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(blue)
            return alertDialog
        }

        /**
         * Calls the left callback, if any, and then dismisses the dialog.
         */
        class LeftButtonClickListener(val onDialogButtonListener: OnDialogButtonListener?) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                onDialogButtonListener?.onLeftButtonClick()
                dialog?.dismiss()
            }
        }

        /**
         * Calls the right callback, if any, and then dismisses the dialog.
         */
        class RightButtonClickListener(val onDialogButtonListener: OnDialogButtonListener?) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                onDialogButtonListener?.onRightButtonClick()
                dialog?.dismiss()
            }
        }

        fun showDialogAskListeningBackground(activity: Activity?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) return
            val isListeningBackground = isListeningBackground(activity)
            // The message and the right button label depend on the current stored state, so the
            // right button always offers the opposite of that state.
            val message = if (isListeningBackground) {
                "Tính năng \" iTV Chạy ngầm\" giúp cho khi ẩn giao diện điều khiển bạn chỉ cần nói \"iTV\" thì giao diện điều khiển sẽ hiện lên. Bạn có muốn tắt tính năng này không?"
            } else {
                "Bạn có muốn bật tính năng sẵn sàng nghe lệnh khi ẩn giao diện điều khiển không?"
            }
            val leftButton = "Không"
            val rightButton = if (isListeningBackground) "Tắt" else "Bật"
            showDialog(activity, null, message, leftButton, rightButton,
                AskListeningBackgroundListener(activity, isListeningBackground)
            )

        }

        /**
         * Captures the state as it was when the dialog opened; the right button sets the opposite
         * value.
         */
        class AskListeningBackgroundListener(
            val activity: Activity?,
            val isListeningBackground: Boolean,
        ) : OnDialogButtonListener {
            override fun onLeftButtonClick() {
            }

            override fun onRightButtonClick() {
                setListeningContinuousBackground(activity, !isListeningBackground)
                // When the feature was on and is being turned off, music volume is restored to
                // 100% after 2000 ms, and only if the activity was not destroyed at the time of
                // the click; when it is being turned on, volume is restored at once.
                if (isListeningBackground) {
                    if (activity?.isDestroyed == false) {
                        runDelay({
                            VcUtils.setSound(activity, 100)
                        }, 2000)
                    }
                } else {
                    VcUtils.setSound(activity, 100)
                }
            }

        }

        fun showDialogAskListeningFragment(activity: Activity?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) return
            val isListeningAuto = isListeningAuto(activity)
            val message = if (isListeningAuto) {
                "Bạn có muốn tắt tính năng tự động nghe dạng hỏi đáp không?"
            } else {
                "Bạn có muốn bật tính năng tự động nghe dạng hỏi đáp không?"
            }
            val leftButton = "Không"
            val rightButton = if (isListeningAuto) "Tắt" else "Bật"
            showDialog(activity, null, message, leftButton, rightButton,
                AskListeningFragmentListener(isListeningAuto, activity)
            )
        }

        /**
         * The right button flips the auto-listen flag relative to the state captured when the
         * dialog was built; the left button does nothing.
         */
        class AskListeningFragmentListener(
            private val isListeningAuto: Boolean,
            private val activity: Activity,
        ) : OnDialogButtonListener {
            override fun onLeftButtonClick() {
            }

            override fun onRightButtonClick() {
                setListeningAuto(activity, !isListeningAuto)
            }

        }

        /**
         * Generic values share the "VC_CONFIG" file; each save uses apply(), and a null context
         * makes it do nothing.
         */
        fun saveString(context: Context?, string: String?, key: String?) {
            if (context == null) return
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(key, string)
            editor.apply()
        }

        fun getString(context: Context?, key: String?): String? {
            if (context == null) return null
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            return pref.getString(key, null)
        }

        fun saveInt(context: Context?, int: Int, key: String?) {
            if (context == null) return
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putInt(key, int)
            editor.apply()
        }

        /**
         * Returns 0 both for a missing key and for a null context; use isContain to tell a missing
         * key from a stored 0.
         */
        fun getInt(context: Context?, key: String?): Int {
            if (context == null) return 0
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            return pref.getInt(key, 0)
        }

        fun getBoolean(context: Context?, key: String?): Boolean {
            if (context == null) return false
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            return pref.getBoolean(key, false)
        }

        /**
         * Tells a key that is absent from one stored with a default-looking value such as false or
         * 0.
         */
        fun isContain(context: Context?, key: String?): Boolean {
            if (context == null) return false
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            return pref.contains(key)
        }

        fun saveBoolean(context: Context?, boolean: Boolean, key: String?) {
            if (context == null) return
            val pref = context.getSharedPreferences("VC_CONFIG", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putBoolean(key, boolean)
            editor.apply()
        }

        fun runDelay(runnable: Runnable, timeDeley: Long) {
            // Posts to the main looper, so the runnable runs on the UI thread after at least the
            // delay in milliseconds, whatever thread calls this.
            Handler(Looper.getMainLooper()).postDelayed(runnable, timeDeley)
        }

        /**
         * Stores the voice string under the fixed key VOICE_STRING in "VC_CONFIG".
         */
        fun getVoiceString(context: Context?) = getString(context, "VOICE_STRING")

        fun saveVoiceString(context: Context?, str: String) {
            saveString(context, str, "VOICE_STRING")
        }

        fun setRound(context: Context, view: View, roundRadius: Int? = null) {
            // The radius defaults to 5 dp and is converted to pixels once, when setRound is
            // called; at 480 dpi, 5 dp gives 15 px.
            var radius = roundRadius ?: 5
            radius = convertDpToPixel(radius.toFloat(), context).toInt()
            view.outlineProvider = object : ViewOutlineProvider() {
                // Reads the view's size each time the outline is requested, so the rounded rect
                // follows later resizes.
                override fun getOutline(view: View?, outline: Outline?) {
                    outline?.setRoundRect(0, 0, view!!.width, view.height, radius.toFloat())
                }
            }
            // Without clipToOutline, the outline would affect only shadows, and the content would
            // not be clipped to the rounded corners.
            view.clipToOutline = true
        }

        fun isPackageInstalled(ctx: Context?, packageName: String?): Boolean {
            if (ctx == null || packageName.isNullOrEmpty()) return false
            return try {
                // A missing package makes getApplicationInfo throw NameNotFoundException, which
                // maps to false.
                ctx.applicationContext.packageManager.getApplicationInfo(packageName, 0)
                true
            } catch (exception: PackageManager.NameNotFoundException) {
                false
            }
        }

        fun openLink(activity: Activity?, mLink: String?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) return
            if (mLink.isNullOrEmpty()) return
            // Trims every leading and trailing character up to the space character before parsing
            // the URI.
            val link = mLink.trim { it <= ' ' }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // When no app can handle the link, or starting it fails, the error is printed and the
            // call returns quietly.
            try {
                activity.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                exception.printStackTrace()
            } catch (exception1: Exception) {
                exception1.printStackTrace()
            }
        }
    }

    /**
     * The callback that showDialog's button listeners call: left maps to the negative button and
     * right to the positive button.
     */
    interface OnDialogButtonListener {
        fun onLeftButtonClick()
        fun onRightButtonClick()
    }

}
