/*
 * Serves two car brands, opens the car-price screen and waits for the first brand's name in the
 * header. It then clicks the first model in the child fragment's list and reads the spec dialog
 * that opens.
 */
package vn.go.fenvibex.fragment.car

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemCategory

/** Car prices by brand, with the spec sheet of a model. */
@RunWith(RobolectricTestRunner::class)
class CarFragmentTest : FvTest() {
    @Test
    fun brandsAndASpecSheet() {
        // Honda's City has no priceSell or gear, so only Toyota's Vios, the first row of the first
        // brand, is checked.
        routes["Car/"] = """[{"name":"Toyota","data":[{"name":"Vios","brand":"Toyota","price":"479","priceSell":"1.2","gear":"CVT"}]},
            {"name":"Honda","data":[{"name":"City","brand":"Honda","price":"529"}]}]"""
        startServer()
        val fragment = CarFragment.newInstance(ItemCategory(7, 7, "Giá xe", null, null), true)
        val activity = open(fragment)
        waitUntil { fragment.find<TextView>(R.id.textCarBrand).text == "Toyota" }
        val child = activity.supportFragmentManager.fragments.filterIsInstance<CarChildFragment>().first()
        waitUntil { child.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null }
        child.find<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The spec sheet is a dialog, so it is reached through Robolectric's latest dialog rather
        // than through the fragment manager.
        val sheet = ShadowDialog.getLatestDialog()
        // Prices arrive as bare numbers and gain their unit on screen: 479 becomes 479 triệu, and
        // 1.2 becomes 1.2 tỷ.
        assertEquals("479 triệu", sheet.findViewById<TextView>(R.id.textPrice).text)
        assertEquals("1.2 tỷ", sheet.findViewById<TextView>(R.id.textPriceSell).text)
        assertEquals("CVT", sheet.findViewById<TextView>(R.id.textGear).text)
    }
}
