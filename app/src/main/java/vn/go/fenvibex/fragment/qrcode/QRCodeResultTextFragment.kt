package vn.go.fenvibex.fragment.qrcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import vn.go.fenvibex.R

/**
 * Shows a scanned plain text taken from the parent QrCodeResultFragment. The SMS, phone and map
 * results extend it with a button (buttonTitle) that hands the content to another app.
 */
open class QRCodeResultTextFragment : BaseResultFragment() {
    lateinit var result: String
    open val buttonTitle: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = parentFragment as? QrCodeResultFragment ?: return
        result = parent.result
        setBottomData(parent.bitmap, result)
        view.findViewById<TextView>(R.id.textContent).text = getContent()
        view.findViewById<TextView>(R.id.buttonOpen).apply {
            text = buttonTitle
            visibility = if (buttonTitle == null) View.GONE else View.VISIBLE
            setOnClickListener { open() }
        }
    }

    /** The text shown: the result without its scheme. */
    open fun getContent(): String = result

    open fun open() {}
}
