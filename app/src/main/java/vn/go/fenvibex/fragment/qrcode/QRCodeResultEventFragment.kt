/*
 * Shows a calendar event read from a scanned QR text and offers to add it to the device calendar.
 * initData takes the raw text and bitmap from the parent QrCodeResultFragment and hands both to
 * the base class for the bottom area. It then fills the title, description, location and date
 * views from lines starting with SUMMARY:, DESCRIPTION:, LOCATION:, DTSTART: and DTEND:. The
 * confirm button reads those views back, turns the dates into milliseconds and starts a calendar
 * insert activity once WRITE_CALENDAR is held.
 */
package vn.go.fenvibex.fragment.qrcode

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import vn.go.fenvibex.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Scanner

class QRCodeResultEventFragment : BaseResultFragment() {

    lateinit var result: String
    var bitmap: Bitmap? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {

    }

    private fun initData() {
        val parentFragment = parentFragment
        // Only when hosted by QrCodeResultFragment is result assigned; otherwise it stays
        // uninitialized and no field is filled.
        if (parentFragment is QrCodeResultFragment) {
            result = parentFragment.result
            bitmap = parentFragment.bitmap

            setData()
        }
    }

    private fun setData() {
        super.setBottomData(bitmap, result)
        val sc = Scanner(result)
        while (sc.hasNextLine()) {
            val line = sc.nextLine()
            // Prefixes match ignoring case, and each substring index equals its prefix length,
            // e.g. "LOCATION:Hall A" minus 9 characters gives "Hall A". Unmatched lines are
            // ignored, and a repeated key keeps the last value.
            when {
                line.startsWith("SUMMARY:", true) -> view!!.findViewById<TextView>(R.id.textTitle).text = line.substring(8)
                line.startsWith("DESCRIPTION:", true) -> view!!.findViewById<TextView>(R.id.textDescription).text = line.substring(12)
                line.startsWith("LOCATION:", true) -> view!!.findViewById<TextView>(R.id.textLocation).text = line.substring(9)
                line.startsWith("DTSTART:", true) -> view!!.findViewById<TextView>(R.id.textDateStart).text = formatDate(line.substring(8))
                line.startsWith("DTEND:", true) -> view!!.findViewById<TextView>(R.id.textDateEnd).text = formatDate(line.substring(6))
            }
        }
    }

    private fun initControl() {
        view!!.findViewById<TextView>(R.id.buttonConfirm).setOnClickListener {
            addEvent()
        }
    }

    private fun addEvent() {
        if (!existPermission(Manifest.permission.WRITE_CALENDAR)) {
            // Without the permission this tap only requests it and starts no intent.
            addPermissions(Manifest.permission.WRITE_CALENDAR)
            return
        }
        var dateStart = view!!.findViewById<TextView>(R.id.textDateStart).text.toString()
        var dateEnd = view!!.findViewById<TextView>(R.id.textDateEnd).text.toString()
        // A date without time (dd/MM/yyyy) gets midnight
        if (dateStart.length == 10) {
            dateStart = "$dateStart 00:00"
        }
        if (dateEnd.length == 10) {
            dateEnd = "$dateEnd 00:00"
        }

        // Text that still does not fit this pattern after the padding makes parse throw
        // ParseException, and an empty view adds no time extra at all.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        var date: Date?
        val intent = Intent(Intent.ACTION_INSERT)
        intent.data = CalendarContract.Events.CONTENT_URI
        if (dateStart.isNotEmpty()) {
            date = formatter.parse(dateStart)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date?.time)
        }
        if (dateEnd.isNotEmpty()) {
            date = formatter.parse(dateEnd)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, date?.time)
        }
        // Title, description and location are sent as shown, including empty text when no matching
        // line was found.
        intent.putExtra(CalendarContract.Events.TITLE, view!!.findViewById<TextView>(R.id.textTitle).text.toString())
        intent.putExtra(CalendarContract.Events.DESCRIPTION, view!!.findViewById<TextView>(R.id.textDescription).text.toString())
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, view!!.findViewById<TextView>(R.id.textLocation).text.toString())
        startActivity(intent)
    }
}
