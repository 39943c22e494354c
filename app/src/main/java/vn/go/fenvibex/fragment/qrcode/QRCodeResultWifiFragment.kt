/*
 * Shows the fields of a Wi-Fi QR payload inside the result bottom sheet. Once its view exists, it
 * copies the raw text and bitmap from its parent QrCodeResultFragment and passes them to
 * setBottomData. It then splits the text into key/value fields and writes the name, password,
 * security type and hidden flag into their own TextViews.
 */
package vn.go.fenvibex.fragment.qrcode

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import vn.go.fenvibex.R

class QRCodeResultWifiFragment : BaseResultFragment() {
    lateinit var result: String
    var bitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result_wifi, container, false);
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

    private fun initData() {
        val parent = parentFragment
        if (parent is QrCodeResultFragment) {
            result = parent.result
            bitmap = parent.bitmap
            setData()
        }
    }

    private fun setData() {
        setBottomData(bitmap, result);

        // Removes the prefix case-insensitively, so "WIFI:S:Home;T:WPA;P:a:b;;" becomes
        // "S:Home;T:WPA;P:a:b;;"; the parent only routes text starting with wifi: here.
        result = result.replaceFirst("wifi:", "", true)

        // Fields are "KEY:value" pairs separated by ';' (S = name, P = password, T = type, H = hidden)
        val splitResult = result.split(";")
        if (splitResult.isEmpty()) {
            return
        }

        for (item in splitResult) {
            // limit = 2 keeps colons inside a value, so "P:a:b" gives key P and value "a:b"; the
            // empty pieces left by a trailing ";;" have no colon and are skipped.
            val splitItem = item.split(":", limit = 2)
            if (splitItem.size < 2) {
                continue
            }
            if (splitItem[0].equals("S", true)) {
                val textName = view?.findViewById<View>(R.id.textName) as TextView
                textName.text = splitItem[1].trim().toString()
            } else if (splitItem[0].equals("P", true)) {
                val textPassword = view?.findViewById<View>(R.id.textPassword) as TextView
                textPassword.text = splitItem[1].trim().toString()
            } else if (splitItem[0].equals("T", true)) {
                val textType = view?.findViewById<View>(R.id.textType) as TextView
                // A type of nopass, in any letter case, is shown as the "no" string; other types
                // such as WPA are shown as written.
                textType.text = if (splitItem[1].trim().toString().equals("nopass", true)) {
                    getString(R.string.no)
                } else {
                    splitItem[1].trim().toString()
                }
            } else if (splitItem[0].equals("H", true)) {
                val textHidden = view?.findViewById<View>(R.id.textHidden) as TextView
                // Only the exact lowercase "true" counts as hidden; any other value shows the
                // network as visible.
                textHidden.text = if (splitItem[1].trim().toString() == "true") {
                    getString(R.string.hide)
                } else {
                    getString(R.string.show)
                }
            }
        }
    }

    private fun initControl() {

    }

    private fun initUI() {
    }
}
