package vn.go.fenvibex.util

import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin
import vn.go.fenvibex.R
import vn.go.fenvibex.app.Constant
import vn.go.fenvibex.model.ItemZodiacHour

/**
 * Vietnamese lunar calendar at UTC+7 (Constant.TIME_ZONE). A lunar month starts on the local day of
 * a new moon; month 11 holds the winter solstice; in a year with 13 months the first month without a
 * major solar term is the leap month. New moons and sun longitude follow Meeus' formulas; days are
 * Julian day numbers.
 */
object CalendarUtil {
    const val TYPE_NONE = 0
    const val TYPE_ZODIAC = 1 // hoàng đạo
    const val TYPE_BLACK_ZODIAC = 2 // hắc đạo

    private val CAN = arrayOf("Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý")
    private val CHI = arrayOf("Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi")
    private val DAYS = arrayOf("Chủ nhật", "Thứ hai", "Thứ ba", "Thứ tư", "Thứ năm", "Thứ sáu", "Thứ bảy")
    private val ZODIAC_ICONS = intArrayOf(
        R.drawable.ic_zodiac_rat, R.drawable.ic_zodiac_ox, R.drawable.ic_zodiac_tiger, R.drawable.ic_zodiac_cat,
        R.drawable.ic_zodiac_dragon, R.drawable.ic_zodiac_snake, R.drawable.ic_zodiac_horse, R.drawable.ic_zodiac_goat,
        R.drawable.ic_zodiac_monkey, R.drawable.ic_zodiac_rooster, R.drawable.ic_zodiac_dog, R.drawable.ic_zodiac_pig
    )

    /** Of the 12 day/hour gods counted from Thanh Long, these are hoàng đạo; the other six are hắc đạo. */
    private val GOOD_GODS = setOf(0, 1, 4, 5, 7, 10)
    private const val SYNODIC_MONTH = 29.530588853
    private const val NEW_MOON_1900 = 2415021.076998695

    /** Julian day number of a Gregorian date (Julian calendar before 15/10/1582). */
    fun jdFromDate(dd: Int, mm: Int, yy: Int): Int {
        val a = (14 - mm) / 12
        val y = yy + 4800 - a
        val m = mm + 12 * a - 3
        val jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045
        return if (jd < 2299161) dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083 else jd
    }

    /** [day, month, year] of a Julian day number. */
    fun jdToDate(jd: Int): IntArray {
        val b: Int
        val c: Int
        if (jd > 2299160) {
            val a = jd + 32044
            b = (4 * a + 3) / 146097
            c = a - b * 146097 / 4
        } else {
            b = 0
            c = jd + 32082
        }
        val d = (4 * c + 3) / 1461
        val e = c - 1461 * d / 4
        val m = (5 * e + 2) / 153
        return intArrayOf(e - (153 * m + 2) / 5 + 1, m + 3 - 12 * (m / 10), b * 100 + d - 4800 + m / 10)
    }

    /** Julian date (UT) of the k-th new moon after the one of 1/1/1900. */
    private fun newMoon(k: Int): Double {
        val t = k / 1236.85
        val t2 = t * t
        val t3 = t2 * t
        val dr = PI / 180
        var jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3
        jd1 += 0.00033 * sin((166.56 + 132.87 * t - 0.009173 * t2) * dr)
        val m = (359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3) * dr
        val mpr = (306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3) * dr
        val f = (21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3) * dr
        val c1 = (0.1734 - 0.000393 * t) * sin(m) + 0.0021 * sin(2 * m) - 0.4068 * sin(mpr) +
                0.0161 * sin(2 * mpr) - 0.0004 * sin(3 * mpr) + 0.0104 * sin(2 * f) - 0.0051 * sin(m + mpr) -
                0.0074 * sin(m - mpr) + 0.0004 * sin(2 * f + m) - 0.0004 * sin(2 * f - m) -
                0.0006 * sin(2 * f + mpr) + 0.0010 * sin(2 * f - mpr) + 0.0005 * sin(2 * mpr + m)
        val deltaT = if (t < -11) 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
        else -0.000278 + 0.000265 * t + 0.000262 * t2
        return jd1 + c1 - deltaT
    }

    private fun newMoonDay(k: Int): Int = floor(newMoon(k) + 0.5 + Constant.TIME_ZONE / 24).toInt()

    /** Sector 0..11 (30° each) of the sun's apparent longitude at the start of the local day. */
    private fun sunSector(dayNumber: Int): Int {
        val t = (dayNumber - 0.5 - Constant.TIME_ZONE / 24 - 2451545.0) / 36525
        val t2 = t * t
        val dr = PI / 180
        val m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2
        val l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2
        val dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * sin(dr * m) +
                (0.019993 - 0.000101 * t) * sin(dr * 2 * m) + 0.000290 * sin(dr * 3 * m)
        var l = (l0 + dl) * dr
        l -= 2 * PI * floor(l / (2 * PI))
        return floor(l / PI * 6).toInt()
    }

    /** First day of the lunar month 11 that holds the winter solstice of year yy. */
    private fun lunarMonth11(yy: Int): Int {
        val k = floor((jdFromDate(31, 12, yy) - 2415021) / SYNODIC_MONTH).toInt()
        val nm = newMoonDay(k)
        return if (sunSector(nm) >= 9) newMoonDay(k - 1) else nm
    }

    /** How many months after month 11 (starting a11) the leap month comes. */
    private fun leapMonthOffset(a11: Int): Int {
        val k = floor((a11 - NEW_MOON_1900) / SYNODIC_MONTH + 0.5).toInt()
        var i = 1
        var arc = sunSector(newMoonDay(k + i))
        var last: Int
        do {
            last = arc
            i++
            arc = sunSector(newMoonDay(k + i))
        } while (arc != last && i < 14)
        return i - 1
    }

    /** [lunarDay, lunarMonth, lunarYear, leap (1 or 0)] of a solar date. */
    fun getLunarFromSolar(dd: Int, mm: Int, yy: Int): IntArray {
        val dayNumber = jdFromDate(dd, mm, yy)
        val k = floor((dayNumber - NEW_MOON_1900) / SYNODIC_MONTH).toInt()
        var monthStart = newMoonDay(k + 1)
        if (monthStart > dayNumber) monthStart = newMoonDay(k)
        var a11 = lunarMonth11(yy)
        var b11 = a11
        var lunarYear: Int
        if (a11 >= monthStart) {
            lunarYear = yy
            a11 = lunarMonth11(yy - 1)
        } else {
            lunarYear = yy + 1
            b11 = lunarMonth11(yy + 1)
        }
        val diff = (monthStart - a11) / 29
        var lunarMonth = diff + 11
        var leap = 0
        if (b11 - a11 > 365) {
            val leapDiff = leapMonthOffset(a11)
            if (diff >= leapDiff) {
                lunarMonth = diff + 10
                if (diff == leapDiff) leap = 1
            }
        }
        if (lunarMonth > 12) lunarMonth -= 12
        if (lunarMonth >= 11 && diff < 4) lunarYear -= 1
        return intArrayOf(dayNumber - monthStart + 1, lunarMonth, lunarYear, leap)
    }

    /** [day, month, year] of a lunar date (the ordinary month where the year repeats it as leap). */
    fun getSolarFromLunar(lunarDay: Int, lunarMonth: Int, lunarYear: Int): IntArray {
        val a11: Int
        val b11: Int
        if (lunarMonth < 11) {
            a11 = lunarMonth11(lunarYear - 1)
            b11 = lunarMonth11(lunarYear)
        } else {
            a11 = lunarMonth11(lunarYear)
            b11 = lunarMonth11(lunarYear + 1)
        }
        val k = floor(0.5 + (a11 - NEW_MOON_1900) / SYNODIC_MONTH).toInt()
        var off = (lunarMonth - 11 + 12) % 12
        if (b11 - a11 > 365 && off >= leapMonthOffset(a11)) off += 1
        return jdToDate(newMoonDay(k + off) + lunarDay - 1)
    }

    fun getMaxDateInMonth(month: Int, year: Int): Int = when (month) {
        2 -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
        4, 6, 9, 11 -> 30
        else -> 31
    }

    /** Weekday name from Calendar.DAY_OF_WEEK (1 = Sunday). */
    fun getDayStr(dayOfWeek: Int): String = DAYS[(dayOfWeek + 6) % 7]

    fun getLunarYearCanChi(lunarYear: Int): String = "${CAN[(lunarYear + 6) % 10]} ${CHI[(lunarYear + 8) % 12]}"

    fun getLunarMonthCanChi(lunarMonth: Int, lunarYear: Int): String =
        "${CAN[(lunarYear * 12 + lunarMonth + 3) % 10]} ${CHI[(lunarMonth + 1) % 12]}"

    fun getLunarDateCanChi(dd: Int, mm: Int, yy: Int): String {
        val jd = jdFromDate(dd, mm, yy)
        return "${CAN[(jd + 9) % 10]} ${CHI[(jd + 1) % 12]}"
    }

    fun getLunarHourCanChi(hourOfDay: Int, dd: Int, mm: Int, yy: Int): String {
        val chi = (hourOfDay + 1) / 2 % 12
        return "${CAN[((jdFromDate(dd, mm, yy) - 1) * 2 + chi) % 10]} ${CHI[chi]}"
    }

    /** Hoàng đạo or hắc đạo: the god of the day, counted from Thanh Long, which month pair (1,7), (2,8)... starts at Tý, Dần... */
    fun getZodiacDate(lunarMonth: Int, dd: Int, mm: Int, yy: Int): Int {
        if (lunarMonth !in 1..12) return TYPE_NONE
        val god = ((jdFromDate(dd, mm, yy) + 1) % 12 - (lunarMonth - 1) % 6 * 2 + 12) % 12
        return if (god in GOOD_GODS) TYPE_ZODIAC else TYPE_BLACK_ZODIAC
    }

    /** The six hoàng đạo hours of a day; Thanh Long's hour is Thân on Tý/Ngọ days, Tuất on Sửu/Mùi days... */
    fun getZodiacHour(dd: Int, mm: Int, yy: Int): ArrayList<ItemZodiacHour> {
        val start = ((jdFromDate(dd, mm, yy) + 1) % 12 % 6 * 2 + 8) % 12
        val list = ArrayList<ItemZodiacHour>()
        for (chi in 0..11) {
            if ((chi - start + 12) % 12 !in GOOD_GODS) continue
            list.add(ItemZodiacHour(ZODIAC_ICONS[chi], CHI[chi], "${(chi * 2 + 23) % 24}-${chi * 2 + 1}"))
        }
        return list
    }
}
