/*
 * Exercises the weather screen against canned server JSON. The first test lets the screen load its
 * first location's detail, then checks the request key, the title and the general row. The other
 * two add a location picked from the server's list, either through settings and the follow screen
 * or from the follow screen alone. They then check the keys DBManager stores and the pages or rows
 * that appear.
 */
package vn.go.fenvibex.fragment.weather

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R
import vn.go.fenvibex.util.DBManager

/** Weather of the saved locations, and adding one from the server's list. */
@RunWith(RobolectricTestRunner::class)
class WeatherFragmentTest : FvTest() {
    @Test
    fun aLocationPageShowsTodayHoursAndDays() {
        routes["Weather/locationDetail.php"] = """{"generalInfo":{"name":"Hà Nội","temperature":"28°","max":"31°","min":"24°","humidity":"70%"},
            "hours":[{"hour":"13:00","temperature":"29°"}],"days":[{"day":"Thứ hai","date":"12/02","max":"30°","min":"22°"}]}"""
        startServer()
        val fragment = WeatherFragment.newInstance(null, true)
        val activity = open(fragment)
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<WeatherChildFragment>().firstOrNull() }
        // Waits until the page's list reaches three rows; row 0 is read below as the general
        // block.
        waitUntil { page()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        // With nothing set up by this test, the first detail request asks for key hanoi.
        assertEquals("key=hanoi", requests[0].requestUrl!!.query)
        assertEquals("Hà Nội", fragment.find<TextView>(R.id.textTitle).text)
        val general = page()!!.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // Max and min are joined as max/min: 31° and 24° give 31°/24°.
        assertEquals("31°/24°", general.findViewById<TextView>(R.id.textTemperatureMinMax).text)
        assertEquals("70%", general.findViewById<TextView>(R.id.textHumidity).text)
    }

    @Test
    fun addingALocationFoundByItsAccentFreeName() {
        routes["Weather/location.php"] = """[{"key":"hanoi","name":"Hà Nội","notAccent":"Ha Noi"},{"key":"danang","name":"Đà Nẵng","notAccent":"Da Nang"}]"""
        startServer()
        val fragment = WeatherFragment.newInstance()
        val activity = open(fragment)
        fragment.find<ImageView>(R.id.buttonSetting).performClick()
        val follow = waitFor<WeatherLocationFollowFragment>(activity)
        follow.find<TextView>(R.id.buttonAdd).performClick()
        val add = waitFor<WeatherLocationAddFragment>(activity)
        // Waits for both server locations to load before filtering, so the search does not run on
        // an empty list.
        waitUntil { add.find<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 2 }
        // Typed without accents or capitals, it still matches Đà Nẵng through its notAccent "Da
        // Nang", which leaves one row.
        add.find<EditText>(R.id.editSearch).setText("da nang")
        val list = add.find<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The new key is stored after the already-followed hanoi, and the weather pager gains a
        // second page for it.
        assertEquals(listOf("hanoi", "danang"), DBManager.getLocationList(context)!!.map { it.key })
        assertEquals(2, fragment.find<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
    }

    @Test
    fun aLocationAddedToAnEmptyListIsShown() {
        routes["Weather/location.php"] = """[{"key":"danang","name":"Đà Nẵng","notAccent":"Da Nang"}]"""
        startServer()
        // Starts from the follow screen with no location saved, so the added location must appear
        // in a list that was empty.
        val follow = WeatherLocationFollowFragment.newInstance()
        val activity = open(follow)
        follow.find<TextView>(R.id.buttonAdd).performClick()
        val add = waitFor<WeatherLocationAddFragment>(activity)
        val list = add.find<RecyclerView>(R.id.recyclerView)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertEquals(listOf("danang"), DBManager.getLocationList(context)!!.map { it.key })
        // The follow screen's own list must refresh to show the one new row.
        assertEquals(1, follow.find<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
    }
}
