/*
 * Serves one bank's rate table and a converter list, opens the currency screen, and waits until
 * there is a single bank tab and the converter's target reads VND. It then types into each
 * converter field in turn and checks the figure that appears in the other.
 */
package vn.go.fenvibex.fragment.currency

import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R

/** Exchange rates by bank and the converter (amount × rate of the one / rate of the other). */
@RunWith(RobolectricTestRunner::class)
class CurrencyFragmentTest : FvTest() {
    @Test
    fun ratesAndConversion() {
        routes["Currency/"] = """[{"name":"Vietcombank","data":[{"code":"USD","name":"Đô la Mỹ","money":"24.000","sell":"24.400","rate":24000}]}]"""
        routes["Currency/calculator.php"] = """{"source":"Vietcombank","updateTime":"08:00",
            "data":[{"code":"USD","name":"Đô la Mỹ","rate":24000},{"code":"VND","name":"Việt Nam Đồng","rate":1},{"code":"EUR","rate":26000}]}"""
        startServer()
        val fragment = CurrencyFragment.newInstance(null, true)
        open(fragment)
        waitUntil { fragment.find<TabLayout>(R.id.tabLayout).tabCount == 1 && fragment.find<TextView>(R.id.textCodeTo).text == "VND" }

        val from = fragment.find<EditText>(R.id.editNumberFrom)
        from.requestFocus()
        from.setText("100")
        // 100 × 24000 / 1 gives 2400000, shown with "." grouping.
        assertEquals("2.400.000", fragment.find<EditText>(R.id.editNumberTo).text.toString())
        from.setText("0.5")
        // 0.5 × 24000 = 12000; the decimal input uses ".", while the output groups with ".".
        assertEquals("12.000", fragment.find<EditText>(R.id.editNumberTo).text.toString())

        // Editing a converted amount reads its "." grouping and "," decimal back.
        val to = fragment.find<EditText>(R.id.editNumberTo)
        to.requestFocus()
        to.setText("12.000,5")
        // 12000.5 / 24000 = 0.500020833…, shown to seven decimal places.
        assertEquals("0.5000208", from.text.toString())
        to.setText("2.400.000")
        // 2400000 / 24000 = 100, shown with no decimal part.
        assertEquals("100", from.text.toString())
    }
}
