/*
 * Collects the app's shared constants: keys for response and intent data, service endpoint
 * addresses, numeric codes for feature screens and button actions, and prefixes for classifying
 * text content.
 */
package vn.go.fenvibex.app

object Constant {
    const val CODE = "status"
    const val MESSAGE = "msg"
    const val DATA = "data"
    const val DATA_CHILD = "data_child"
    const val RESULT = "result"
    const val IDIOM = "idiom"
    const val IMAGE = "image"
    const val BITMAP = "bitmap"
    const val ID = "ID"
    const val TITLE = "TITLE"
    const val TYPE_MONTH = "month"
    const val TYPE_DATE = "date"
    const val STATUS_BAR_MARGIN = "STATUS_BAR_MARGIN"
    const val TIME_ZONE = 7.0

    const val API_MENU = "https://utility.example/AppUtil/menu.php"

    const val API_WEATHER_LOCATION_DETAIL = "https://utility.example/AppUtil/Weather/locationDetail.php"
    const val API_WEATHER_LOCATION = "https://utility.example/AppUtil/Weather/location.php"
    const val API_GOLD = "https://utility.example/AppUtil/Gold/"
    const val API_CURRENCY_CALCULATOR =
        "https://utility.example/AppUtil/Currency/calculator.php"
    const val API_CURRENCY = "https://utility.example/AppUtil/Currency/"
    const val API_CAR = "https://utility.example/AppUtil/Car/"
    const val API_COVID = "https://utility.example/AppUtil/Covid/"

    /**
     * Matches the standard HTTP OK status code.
     */
    const val SUCCESS = 200

    /**
     * A desktop browser user-agent string, available to pass as the user agent for web requests.
     */
    const val WEB_USER_AGENT =
        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.2.3986.149 Safari/517.32"

    const val TYPE = "TYPE"
    const val KEY = "KEY"

    /**
     * Feature type codes, each distinct from 1 to 9.
     */
    const val TYPE_COVID = 1
    const val TYPE_WEATHER = 2
    const val TYPE_CALENDAR = 3
    const val TYPE_GOLD = 4
    const val TYPE_CURRENCY = 5
    const val TYPE_PETROL = 6
    const val TYPE_CAR = 7
    const val TYPE_BIKE = 8
    const val TYPE_QR_CODE = 9

    /**
     * These start at 1 like the feature codes, so the two sets overlap and must not be mixed.
     */
    const val BUTTON_TYPE_CONVERT_DATE = 1
    const val BUTTON_TYPE_VIEW_MONTH = 2

    const val CODE_PERMISSIONS = 8899

    const val DELAY_HANDLE = 0L

    /**
     * Every prefix is in lower case, so text compared against them needs the same case.
     */
    const val PATTERN_WEB_LINK = "http"
    const val PATTERN_PHONE = "tel:"
    const val PATTERN_EMAIL_TYPE_1 = "mailto:"
    const val PATTERN_EMAIL_TYPE_2 = "matmsg:"
    const val PATTERN_SMS = "smsto:"
    const val PATTERN_GEO = "geo:"
    const val PATTERN_WIFI = "wifi:"
    const val PATTERN_EVENT = "begin:vevent"
    const val PATTERN_CALENDAR = "begin:vcalendar"
    const val PATTERN_VCARD = "begin:vcard"
    const val PATTERN_MECARD = "mecard:"
}
