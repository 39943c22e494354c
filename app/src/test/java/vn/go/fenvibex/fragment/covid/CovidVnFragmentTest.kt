/*
 * Serves Covid figures with twelve provinces and a five-day chart of three datasets, then opens
 * the screen. Once its content is visible, the test checks the request query, the total boxes, the
 * province list before and after "more", and the chart.
 */
package vn.go.fenvibex.fragment.covid

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R

/** Covid statistics from the backend. */
@RunWith(RobolectricTestRunner::class)
class CovidVnFragmentTest : FvTest() {
    @Test
    fun showsTotalsAndTenProvincesThenTheRest() {
        // Province n has totalNumber 100 - n, so the twelve come in falling order, 99 down to 88.
        val provinces = (1..12).joinToString(",") { """{"order":"$it","name":"Tỉnh $it","totalNumber":"${100 - it}"}""" }
        val days = (1..5).joinToString(",") { "\"0$it/10/2021\"" }
        val set = """{"label":"x","data":[1,2,3,4,5]}"""
        routes["Covid/"] = """{"updateTime":"Cập nhật 18:00","general":{"isToday":true,"todayNumber":"120","totalNumber":"10.000",
            "todayDieNumber":"2","dieNumber":"50"},"provinceList":[$provinces],"chart":{"label":[$days],"datasets":[$set,$set,$set]}}"""
        startServer()
        val fragment = CovidVnFragment.newInstance(null, true)
        open(fragment)
        // The test takes layoutContent becoming visible as the sign that the response has been
        // shown; asserting earlier would race the load.
        waitUntil { fragment.find<View>(R.id.layoutContent).visibility == View.VISIBLE }

        // The first request the server records must ask for the Vietnam figures in its query.
        assertEquals("type=vn", requests[0].requestUrl!!.query)
        assertEquals("Tổng: 10.000", fragment.find<TextView>(R.id.textBoxSubTitle1).text)
        assertEquals("Hôm nay: 120", fragment.find<TextView>(R.id.textBox1).text)
        assertEquals("Hôm nay: 2", fragment.find<TextView>(R.id.textBox4).text)
        val list = fragment.find<RecyclerView>(R.id.recyclerViewProvince)
        assertEquals(11, list.adapter!!.itemCount) // header + 10
        // Tapping "more" adds the last two provinces, giving the header plus 12, or 13 rows.
        fragment.find<TextView>(R.id.textViewMoreProvince).performClick()
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, fragment.find<View>(R.id.layoutChart).visibility)
    }
}
