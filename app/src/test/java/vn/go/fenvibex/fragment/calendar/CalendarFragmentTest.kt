/*
 * Opens the calendar screen, waits for its child fragment's day pager to get an adapter, and
 * checks that the page shown first carries today's day of month. It then shows the date detail
 * sheet for 10 February 2024 and checks the sheet's lunar line, title and festival.
 */
package vn.go.fenvibex.fragment.calendar

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R
import java.util.Calendar

/** The perpetual calendar, computed here. */
@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest : FvTest() {
    @Test
    fun dayPagesOpenAndADayShowsItsLunarDate() {
        val activity = open(CalendarFragment.newInstance(null, null, true))
        // A lambda rather than a value, because the child fragment may not exist yet when open
        // returns, so each poll looks it up again.
        val child = { activity.supportFragmentManager.fragments.filterIsInstance<CalendarChildFragment>().firstOrNull() }
        waitUntil { child()?.view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter != null }
        val pager = child()!!.find<ViewPager2>(R.id.viewPager)
        assertEquals(9, pager.adapter!!.itemCount)
        val today = Calendar.getInstance()
        // ViewPager2 keeps its pages in an inner RecyclerView, its child 0, so the page on screen
        // is the holder at currentItem.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        assertEquals("${today.get(Calendar.DAY_OF_MONTH)}", page.findViewById<TextView>(R.id.textDate).text)

        // The array is day, month, year, as the title asserted below reads 10/2/2024.
        val sheet = CalendarDateDetailFragment.newInstance(intArrayOf(10, 2, 2024))
        sheet.show(activity.supportFragmentManager, null)
        waitUntil { sheet.view?.findViewById<TextView>(R.id.textLunar)?.text?.isNotEmpty() == true }
        assertEquals("Âm lịch: 1/1 năm Giáp Thìn", sheet.find<TextView>(R.id.textLunar).text)
        assertEquals("Thứ bảy, 10/2/2024", sheet.find<TextView>(R.id.textTitle).text)
        assertEquals("Tết Nguyên Đán", sheet.find<TextView>(R.id.textEvent).text)
    }
}
