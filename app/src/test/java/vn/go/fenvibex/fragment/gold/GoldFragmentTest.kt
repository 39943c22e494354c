/*
 * Serves two gold groups, opens the gold-price screen and waits for both tabs before reading the
 * header and the second tab's title.
 */
package vn.go.fenvibex.fragment.gold

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemCategory

/** Gold prices, one tab per group, the first price in the header. */
@RunWith(RobolectricTestRunner::class)
class GoldFragmentTest : FvTest() {
    @Test
    fun headerAndTabsFromTheGroups() {
        // Only the first group carries updateTime. Its first row, SJC 1L, is the one the header
        // must show, and its buy and sell strings appear exactly as served.
        routes["Gold/"] = """[{"name":"SJC","updateTime":"08:00","data":[{"name":"SJC 1L","buy":"78.000","sell":"80.000"}]},
            {"name":"PNJ","data":[{"name":"Nhẫn 24K","buy":"66.000","sell":"67.200"}]}]"""
        startServer()
        val fragment = GoldFragment.newInstance(ItemCategory(4, 4, "Giá vàng", null, null), true)
        open(fragment)
        waitUntil { fragment.find<TabLayout>(R.id.tabLayout).tabCount == 2 }
        assertEquals("SJC 1L", fragment.find<TextView>(R.id.textName).text)
        assertEquals("78.000", fragment.find<TextView>(R.id.textBuy).text)
        assertEquals("80.000", fragment.find<TextView>(R.id.textSell).text)
        // Tab titles come from the group names, in the order of the array, so index 1 is PNJ.
        assertEquals("PNJ", fragment.find<TabLayout>(R.id.tabLayout).getTabAt(1)!!.text)
    }
}
