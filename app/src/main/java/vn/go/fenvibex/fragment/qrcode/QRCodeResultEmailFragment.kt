/*
 * Parses a scanned email payload in one of two text formats into address, subject and body fields,
 * then builds an email intent from those fields when the confirm button is tapped. onViewCreated
 * runs initData before initControl, so the fields are filled by the time the button is wired. The
 * TextViews are the only shared state: the parsing methods write into them and sendMail reads them
 * back, never the payload itself.
 */
package vn.go.fenvibex.fragment.qrcode

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import vn.go.fenvibex.R

/**
 * Shows an email payload taken from the parent QrCodeResultFragment and sends it through an email
 * app.
 */
class QRCodeResultEmailFragment : BaseResultFragment() {

    /**
     * Reading this before initData assigns it throws; the parsing methods later overwrite it with
     * the prefix removed.
     */
    lateinit var result: String
    var bitmap: Bitmap? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result_email, container, false)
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
        // With any other parent, result stays uninitialized and the text fields stay empty.
        if (parentFragment is QrCodeResultFragment) {
            result = parentFragment.result
            bitmap = parentFragment.bitmap

            setData()
        }
    }

    private fun setData() {
        // Runs before either parser rewrites result, so the bottom part gets the full payload with
        // its prefix.
        super.setBottomData(bitmap, result)
        when {
            // The prefixes are matched ignoring case. Any other payload fills only the shared
            // bottom part.
            result.startsWith("mailto:", true) -> setDataWithType1()
            result.startsWith("matmsg:", true) -> setDataWithType2()
        }
    }

    // mailto:address?subject=...&body=...
    private fun setDataWithType1() {
        result = result.replaceFirst("mailto:", "", true)
        val list = result.split("?")
        if (list.isEmpty()) return

        view!!.findViewById<TextView>(R.id.textEmail).text = list[0].trim()

        // With no "?", only the address is shown.
        if (list.size < 2) return

        val params = list[1].split("&")
        for (param in params) {
            when {
                // 8 and 5 are the lengths of "subject=" and "body="; Uri.decode turns "Hi%20there"
                // into "Hi there". Only the text between the first and second "?" is read.
                param.startsWith("subject=", true) -> view!!.findViewById<TextView>(R.id.textSubject).text =
                    Uri.decode(param.substring(8))
                param.startsWith("body=", true) -> view!!.findViewById<TextView>(R.id.textContent).text =
                    Uri.decode(param.substring(5))
            }
        }
    }

    // MATMSG:TO:...;SUB:...;BODY:...;
    private fun setDataWithType2() {
        result = result.replaceFirst("matmsg:", "", true)
        val paramParts = result.split(";")
        if (paramParts.isEmpty()) return
        for (paramPart in paramParts) {
            // The limit keeps later colons in the value, e.g. "BODY:at 10:30" gives "at 10:30". A
            // part with no colon, such as the empty one after the last ";", is skipped. Values
            // here are not URI-decoded.
            val list = paramPart.split(":", limit = 2)
            if (list.size < 2) continue
            when {
                list[0].equals("TO", true) -> view!!.findViewById<TextView>(R.id.textEmail).text = list[1].trim()
                list[0].equals("SUB", true) -> view!!.findViewById<TextView>(R.id.textSubject).text = list[1].trim()
                list[0].equals("BODY", true) -> view!!.findViewById<TextView>(R.id.textContent).text = list[1].trim()
            }
        }
    }

    private fun initControl() {
        view!!.findViewById<TextView>(R.id.buttonConfirm).setOnClickListener {
            sendMail()
        }
    }

    private fun sendMail() {
        // Fields the payload never set are sent as empty strings.
        val to = view!!.findViewById<TextView>(R.id.textEmail).text.toString()
        val subject = view!!.findViewById<TextView>(R.id.textSubject).text.toString()
        val message = view!!.findViewById<TextView>(R.id.textContent).text.toString()

        val email = arrayOf(to)
        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a "mailto:" URI offers only email apps. The address goes in
        // EXTRA_EMAIL as an array.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, email)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)

        // If no app can handle the intent, the tap does nothing.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }
}
