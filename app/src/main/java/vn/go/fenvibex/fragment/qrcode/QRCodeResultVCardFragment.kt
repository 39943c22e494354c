/*
 * Shows the fields of a scanned contact QR code. Once the view exists, it copies the decoded text
 * and image from the parent QrCodeResultFragment and passes both to setBottomData. It then picks a
 * parser by the text's prefix: vCard text is read line by line, and MeCard text is split into
 * semicolon-separated key:value pairs. Each recognised field is written into its own text view,
 * with phone numbers and the website going through setUnderlineText. initData writes to views, so
 * it must run from onViewCreated and not earlier.
 */
package vn.go.fenvibex.fragment.qrcode

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Scanner
import kotlinx.android.synthetic.main.fragment_qr_code_result_vcard.*
import vn.go.fenvibex.R

class QRCodeResultVCardFragment : BaseResultFragment() {
    /**
     * Assigned only in initData from the parent fragment, then read by setData and both parsers;
     * setDataMeCard reassigns it without its prefix.
     */
    lateinit var result: String
    var bitmap: Bitmap? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result_vcard, container, false)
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

    private fun initControl() {

    }


    private fun initUI() {

    }

    private fun initData() {
        // Fields are filled only when this fragment is hosted inside a QrCodeResultFragment;
        // otherwise every text view keeps its layout content.
        if (parentFragment != null && parentFragment is QrCodeResultFragment) {
            val parent = parentFragment as QrCodeResultFragment
            result = parent.result
            bitmap = parent.bitmap
            setData()
        }
    }

    private fun setData() {
        setBottomData(bitmap, result)
        // The prefix checks ignore case, so "BEGIN:VCARD" and "MECARD:" both match; text matching
        // neither prefix gets only the bottom data.
        if (result.startsWith("begin:vcard", ignoreCase = true)) {
            this.setDataVCard()
        } else if (result.startsWith("mecard:", ignoreCase = true)) {
            this.setDataMeCard()
        }

    }

    /**
     * For most keys a later line overwrites an earlier one; FN always wins over N, because N fills
     * the name only while it is still empty. For example, "N:Doe;John" followed by "FN:John Doe"
     * shows "John Doe", and N is shown raw with its semicolons.
     */
    private fun setDataVCard(){
        val scanner = Scanner(result)
        while (scanner.hasNextLine()) {
            val line = scanner.nextLine()
            if (line.startsWith("FN:", ignoreCase = true)){
                textName.text = line.substring(3, line.length)
            } else if (line.startsWith("N:", ignoreCase = true)) {
                if (textName.text.toString().isEmpty()) {
                    textName.text = line.substring(2, line.length)
                }
            } else if (line.startsWith("NICKNAME:", ignoreCase = true)){
                textNickName.text = line.substring(9, line.length)
            } else if (line.startsWith("BDAY:", ignoreCase = true)){
                textBirthday.text = formatDate(line.substring(5, line.length))
            } else if (line.startsWith("TEL", ignoreCase = true)){
                // Parameters sit before the first colon, so "TEL;TYPE=WORK:+123" gives the prefix
                // "TEL;TYPE=WORK" and the number "+123"; any later colons stay in the value.
                val arrayString = line.split(":")
                if (arrayString.size < 2) continue
                val text = line.substring(arrayString[0].length + 1, line.length)
                if (text.isEmpty()) continue
                // The whole line is searched, and WORK is tested before FAX, so
                // "TEL;TYPE=WORK,FAX:1" lands in the work phone.
                if (line.contains("WORK", ignoreCase = true)) {
                    textPhoneWork.text = text
                    setUnderlineText(text, textPhoneWork)
                } else if (line.contains("FAX", ignoreCase = true)) {
                    textFax.text = text
                    setUnderlineText(text, textFax)
                } else {
                    textMobile.text = text
                    setUnderlineText(text, textMobile)
                }
            } else if (line.startsWith("EMAIL", ignoreCase = true)) {
                // Only the first non-empty EMAIL line is kept.
                if (textEmail.text.trim().isNotEmpty()) continue
                val arrayString = line.split(":")
                if (arrayString.size < 2) continue
                val email = line.substring(arrayString[0].length + 1, line.length)
                if (email.isEmpty()) continue
                textEmail.text = email
            } else if (line.startsWith("ADR:", ignoreCase = true)) {
                textAddress.text = line.substring(4, line.length)
            } else if (line.startsWith("ADR;TYPE=HOME:;;", ignoreCase = true)) {
                if (textAddress.text.trim().isNotEmpty()) continue
                var address = line.substring(16, line.length)
                address = address.replace(";;", ", ")
                address = address.replace(";", ", ")
                textAddress.text = address
            } else if (line.startsWith("URL:", ignoreCase = true)) {
                // The first URL line wins; the text view gets its value only through
                // setUnderlineText.
                if (textWebsite.text.trim().isNotEmpty()) continue
                val website = line.substring(4, line.length)
                setUnderlineText(website, textWebsite)
                setLinkClickable(textWebsite)
            } else if (line.startsWith("ORG:", ignoreCase = true)) {
                textCompany.text = line.substring(4, line.length)
            } else if (line.startsWith("TITLE:", ignoreCase = true)) {
                textJob.text = line.substring(6, line.length)
            } else if (line.startsWith("NOTE:", ignoreCase = true)) {
                textNote.text = line.substring(5, line.length)
            }
        }

    }

    private fun setDataMeCard(){
        // setBottomData has already received the unstripped text, so only the parsing below sees
        // the shortened string.
        result = result.replaceFirst("mecard:", "", ignoreCase = true)
        val arrays = result.split(";")
        if (arrays.isEmpty()) return
        for (item in arrays) {
            val arrayVar = item.split(":", limit = 2)
            if (arrayVar.size < 2) continue
            var value = arrayVar[1].trim()
            // Keys are compared whole, so unlike vCard, WORK and FAX are separate keys rather than
            // TEL variants; later duplicates overwrite, except N.
            if (arrayVar[0].equals("FN", ignoreCase = true)) {
                textName.text = value
            } else if (arrayVar[0].equals("N", ignoreCase = true)) {
                if (textName.text.toString().isEmpty()) {
                    textName.text = value
                }
            } else if (arrayVar[0].equals("NICKNAME", ignoreCase = true)){
                textNickName.text = value
            } else if (arrayVar[0].equals("BDAY", ignoreCase = true)){
                textBirthday.text = formatDate(value)
            } else if (arrayVar[0].equals("TEL", ignoreCase = true)){
                textMobile.text = value
                setUnderlineText(value, textMobile)
            } else if (arrayVar[0].equals("WORK", ignoreCase = true)){
                textPhoneWork.text = value
                setUnderlineText(value, textPhoneWork)
            } else if (arrayVar[0].equals("FAX", ignoreCase = true)){
                textFax.text = value
                setUnderlineText(value, textFax)
            } else if (arrayVar[0].equals("EMAIL", ignoreCase = true)) {
                textEmail.text = value
            } else if (arrayVar[0].equals("ADR", ignoreCase = true)){
                textAddress.text = value
            } else if (arrayVar[0].equals("URL", ignoreCase = true)) {
                setUnderlineText(value, textWebsite)
                setLinkClickable(textWebsite)
            } else if (arrayVar[0].equals("ORG", ignoreCase = true)){
                textCompany.text = value
            } else if (arrayVar[0].equals("TITLE", ignoreCase = true)){
                textJob.text = value
            } else if (arrayVar[0].equals("NOTE", ignoreCase = true)){
                textNote.text = value
            }
        }
    }

}
