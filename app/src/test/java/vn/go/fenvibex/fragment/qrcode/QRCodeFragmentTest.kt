/*
 * Drives the QR scanner screen and its result sheets. The first test feeds the shadow camera a
 * blank frame, then a frame with a drawn code, and waits for the web-link result. The others show
 * result sheets straight from text and check the screen picked for mailto, vCard, Wi-Fi, tel and
 * plain text. The last checks that an all-day VEVENT's confirm button starts a calendar insert
 * intent.
 */
package vn.go.fenvibex.fragment.qrcode

import android.Manifest
import android.content.Intent
import android.provider.CalendarContract
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.go.fenvibex.FvTest
import vn.go.fenvibex.R
import vn.go.fenvibex.fragment.qrcode.core.ZXingView
import vn.go.fenvibex.model.ItemCategory

/** The QR scanner reads camera frames and shows a result screen per kind of code. */
@RunWith(RobolectricTestRunner::class)
class QRCodeFragmentTest : FvTest() {
    @Test
    fun aCameraFrameWithAWebLinkOpensItsResultScreen() {
        val activity = open(QRCodeFragment.newInstance(ItemCategory(9, 9, "Quét mã QR", null, null), true))
        val content = { fragments(activity).filterIsInstance<QRCodeContentFragment>().firstOrNull() }
        // Polls, because the scanner view's camera may still be null right after the screen opens.
        waitUntil { content()?.view?.findViewById<ZXingView>(R.id.barcodeView)?.camera != null }
        val camera = content()!!.find<ZXingView>(R.id.barcodeView).camera!!
        // The preview size must match the frames fed below. An NV21 frame of 320×240 holds 76800
        // luminance bytes plus half as many chroma bytes, which is 115200 bytes.
        camera.parameters = camera.parameters.apply { setPreviewSize(320, 240) }

        shadowOf(camera).invokePreviewCallback(ByteArray(320 * 240 * 3 / 2) { 127 }) // no code: asks for the next frame
        shadowOf(camera).invokePreviewCallback(frame("https://example.com/tin-tuc", 320, 240))
        val link = waitFor<QRCodeResultWebLinkFragment>(activity)
        assertEquals("https://example.com/tin-tuc", link.find<TextView>(R.id.textContent).text.toString())
        assertEquals("https://example.com/tin-tuc", link.find<TextView>(R.id.textRawData).text.toString())
    }

    @Test
    fun eachKindOfCodeGetsItsScreen() {
        // A bare Fragment is enough as host, because the result sheets are shown directly through
        // show, not by scanning.
        val activity = open(Fragment())
        show(activity, "mailto:hotro@example.com?subject=Xin chào&body=Nội dung")
        assertEquals("hotro@example.com", waitFor<QRCodeResultEmailFragment>(activity).find<TextView>(R.id.textEmail).text)

        show(activity, "BEGIN:VCARD\nVERSION:3.0\nFN:Nguyễn Văn An\nTEL;TYPE=WORK:0241234567\nEMAIL:an@example.com\nEND:VCARD")
        val card = waitFor<QRCodeResultVCardFragment>(activity)
        assertEquals("Nguyễn Văn An", card.find<TextView>(R.id.textName).text)
        assertEquals("0241234567", card.find<TextView>(R.id.textPhoneWork).text.toString())

        show(activity, "WIFI:S:Cafe Wifi;T:WPA;P:matkhau123;H:true;;")
        val wifi = waitFor<QRCodeResultWifiFragment>(activity)
        assertEquals("Cafe Wifi", wifi.find<TextView>(R.id.textName).text)
        assertEquals("matkhau123", wifi.find<TextView>(R.id.textPassword).text)
        assertEquals("Ẩn", wifi.find<TextView>(R.id.textHidden).text)
        show(activity, "WIFI:S:Cafe Wifi;T:WPA;P:mat:khau;;")
        // The second Wi-Fi sheet comes on top of the first. Waiting for two sheets with views
        // makes sure the password checked next is read only after the new sheet is up.
        waitUntil { fragments(activity).count { it is QRCodeResultWifiFragment && it.view != null } == 2 }
        assertEquals("a password keeps its colons", "mat:khau", waitFor<QRCodeResultWifiFragment>(activity).find<TextView>(R.id.textPassword).text)

        show(activity, "tel:0901234567")
        assertEquals("0901234567", waitFor<QRCodeResultPhoneFragment>(activity).find<TextView>(R.id.textContent).text)
        show(activity, "Xin chào")
        waitFor<QRCodeResultTextFragment>(activity)
    }

    @Test
    fun anAllDayEventGoesIntoTheCalendar() {
        val activity = open(Fragment())
        // The calendar write permission is granted beforehand, so the confirm click below is
        // expected to start the insert intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        // DTSTART and DTEND are dates without times, so the event is all-day; 20240210 must show
        // as 10/02/2024.
        show(activity, "BEGIN:VEVENT\nSUMMARY:Hội chợ Tết\nDTSTART:20240210\nDTEND:20240211\nEND:VEVENT")
        val event = waitFor<QRCodeResultEventFragment>(activity)
        assertEquals("10/02/2024", event.find<TextView>(R.id.textDateStart).text)
        event.find<TextView>(R.id.buttonConfirm).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("Hội chợ Tết", intent.getStringExtra(CalendarContract.Events.TITLE))
        // The begin time is checked only for being set, above 0, not for its exact milliseconds.
        assertTrue(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > 0)
    }

    /**
     * Shows the result sheet for the given text; the second argument to newInstance is left null.
     */
    private fun show(activity: FragmentActivity, text: String) =
        QrCodeResultFragment.newInstance(text, null).show(activity.supportFragmentManager, null)

    /** An NV21 frame, white, with the QR code of [text] drawn in its luminance plane. */
    private fun frame(text: String, width: Int, height: Int): ByteArray {
        // The code is rendered on 200×200 pixels and placed at x 60 to 259 and y 20 to 219. That
        // leaves 60 columns on each side of the 320 width and 20 rows above and below within the
        // 240 height.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Every byte starts at -128, which is 128 unsigned: neutral chroma for the VU half that
        // follows the luminance plane.
        val data = ByteArray(width * height * 3 / 2) { -128 }
        for (y in 0 until height) for (x in 0 until width) {
            val inCode = x >= 60 && y >= 20 && x < 260 && y < 220 && matrix[x - 60, y - 20]
            // Luminance 0 is black for a set module; -1 is 255 unsigned, which is white.
            data[y * width + x] = if (inCode) 0 else -1
        }
        return data
    }
}
