/*
 * Checks the menu dashboard and MDTUtilityConfig against the fake backend from FvTest. The menu
 * route returns three cards, the first carrying its gold-price data as an escaped JSON string. The
 * app key from config travels as the key query parameter, and tapping a card adds its utility
 * fragment to the activity. Removing the dashboard at once sends no request, and repeated config
 * calls replace the app key but seed the location list only from the first key.
 */
package vn.go.fenvibex.fragment

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R
import vn.go.fenvibex.app.MDTUtilityConfig
import vn.go.fenvibex.fragment.qrcode.QRCodeFragment
import vn.go.fenvibex.util.DBManager
import java.time.Duration

/** The library initialiser and the dashboard of cards, each opening its utility. */
@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest : FvTest() {
    @Test
    fun cardsFromTheBackendOpenTheirUtility() {
        val gold = """{\"name\":\"SJC\",\"updateTime\":\"08:00\",\"data\":[{\"name\":\"SJC 1L\",\"buy\":\"78.000\",\"sell\":\"80.000\"}]}"""
        // A card's data field is itself a JSON string, hence the escaped quotes inside gold.
        routes["menu.php"] = """[{"id":1,"type":4,"name":"Giá vàng","data":"$gold"},{"id":2,"type":9,"name":"Quét mã QR"},{"id":3,"type":3,"name":"Lịch vạn niên"}]"""
        startServer()
        MDTUtilityConfig.config(context, "hanoi")
        // CONTAINER is the id of the view that open creates in the host activity.
        val fragment = MenuFragment.newInstance(CONTAINER, "Tiện ích")
        val activity = open(fragment)
        val list = fragment.find<RecyclerView>(R.id.recyclerView)
        // A second view holder only exists once the menu request has been answered and bound.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }

        assertEquals("hanoi", requests[0].requestUrl!!.queryParameter("key"))
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("78.000", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textBuy).text)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is QRCodeFragment } }
    }

    @Test
    fun leavingTheDashboardAtOnceLoadsNothing() {
        startServer()
        MDTUtilityConfig.config(context, "hanoi")
        val fragment = MenuFragment.newInstance(CONTAINER, "Tiện ích")
        val activity = open(fragment)
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Half a second of looper time gives any deferred load a chance to run before asserting
        // that none was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(requests.isEmpty())
    }

    @Test
    fun theAppKeySeedsTheFirstLocationOnce() {
        MDTUtilityConfig.config(context, "hanoi")
        MDTUtilityConfig.config(context, "hcm")
        assertEquals("hcm", DBManager.getAppKey(context))
        assertEquals(listOf("hanoi"), DBManager.getLocationList(context)!!.map { it.key })
        assertTrue(DBManager.addLocation(context, vn.go.fenvibex.model.ItemWeatherLocation("danang", "Đà Nẵng")))
        // Adding the same location a second time returns false.
        assertEquals(false, DBManager.addLocation(context, vn.go.fenvibex.model.ItemWeatherLocation("danang", "Đà Nẵng")))
    }
}
