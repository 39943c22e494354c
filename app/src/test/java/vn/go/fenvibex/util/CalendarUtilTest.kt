package vn.go.fenvibex.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lunar calendar rules the perpetual calendar rests on. */
@RunWith(RobolectricTestRunner::class)
class CalendarUtilTest {
    @Test
    fun lunarNewYearsFallOnTheirKnownSolarDates() {
        assertArrayEquals(intArrayOf(1, 1, 2024, 0), CalendarUtil.getLunarFromSolar(10, 2, 2024))
        assertArrayEquals(intArrayOf(1, 1, 2023, 0), CalendarUtil.getLunarFromSolar(22, 1, 2023))
        assertEquals("Giáp Thìn", CalendarUtil.getLunarYearCanChi(2024))
        assertEquals("Quý Mão", CalendarUtil.getLunarYearCanChi(2023))
        // the day before Tết is the last day (30) of month 12 of the old year
        assertArrayEquals(intArrayOf(30, 12, 2022, 0), CalendarUtil.getLunarFromSolar(21, 1, 2023))
    }

    @Test
    fun leapMonthAndWinterSolstice() {
        // 2023 repeats month 2: 22/3/2023 opens the leap month, 20/4/2023 opens month 3
        assertArrayEquals(intArrayOf(1, 2, 2023, 1), CalendarUtil.getLunarFromSolar(22, 3, 2023))
        assertArrayEquals(intArrayOf(1, 3, 2023, 0), CalendarUtil.getLunarFromSolar(20, 4, 2023))
        // month 11 holds the solstice; 2024-12-01 is 1/11 Giáp Thìn
        assertArrayEquals(intArrayOf(1, 11, 2024, 0), CalendarUtil.getLunarFromSolar(1, 12, 2024))
    }

    @Test
    fun lunarToSolarRoundTrips() {
        assertArrayEquals(intArrayOf(10, 2, 2024), CalendarUtil.getSolarFromLunar(1, 1, 2024))
        assertArrayEquals(intArrayOf(17, 9, 2024), CalendarUtil.getSolarFromLunar(15, 8, 2024))
        // the ordinary month 2 of 2023, not its leap repeat
        assertArrayEquals(intArrayOf(20, 2, 2023), CalendarUtil.getSolarFromLunar(1, 2, 2023))
        assertArrayEquals(intArrayOf(20, 4, 2023), CalendarUtil.getSolarFromLunar(1, 3, 2023))
    }

    @Test
    fun canChiOfDayMonthAndHour() {
        assertEquals("Giáp Thìn", CalendarUtil.getLunarDateCanChi(10, 2, 2024))
        assertEquals("Bính Dần", CalendarUtil.getLunarMonthCanChi(1, 2024))
        // Tý hour of a Giáp day is Giáp Tý; 13:00 falls in Mùi
        assertEquals("Giáp Tý", CalendarUtil.getLunarHourCanChi(0, 10, 2, 2024))
        assertEquals("Tân Mùi", CalendarUtil.getLunarHourCanChi(13, 10, 2, 2024))
        assertEquals("Thứ bảy", CalendarUtil.getDayStr(7))
        assertEquals(29, CalendarUtil.getMaxDateInMonth(2, 2024))
        assertEquals(28, CalendarUtil.getMaxDateInMonth(2, 1900))
    }

    @Test
    fun zodiacDaysAndHours() {
        // in month 1 a Thìn day is Kim Quỹ (hoàng đạo), a Ngọ day Bạch Hổ (hắc đạo)
        assertEquals(CalendarUtil.TYPE_ZODIAC, CalendarUtil.getZodiacDate(1, 10, 2, 2024))
        assertEquals(CalendarUtil.TYPE_BLACK_ZODIAC, CalendarUtil.getZodiacDate(1, 12, 2, 2024))
        // Thìn/Tuất days: Dần, Thìn, Tỵ, Thân, Dậu, Hợi
        assertEquals(listOf("Dần", "Thìn", "Tỵ", "Thân", "Dậu", "Hợi"), CalendarUtil.getZodiacHour(10, 2, 2024).map { it.name })
        assertEquals("23-1", CalendarUtil.getZodiacHour(12, 2, 2024)[0].hour)
    }
}
