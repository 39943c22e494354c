/*
 * Shows a scanned web-link result. It copies the decoded text and image from the parent
 * QrCodeResultFragment, passes them to setBottomData, and displays the text as an underlined link.
 * Both the open button and the text itself hand result to AppUtil.openLink.
 */
package vn.go.fenvibex.fragment.qrcode

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_qr_code_result_web_link.*
import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil

class QRCodeResultWebLinkFragment : BaseResultFragment() {
    lateinit var result: String
    var bitmap: Bitmap? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result_web_link, container, false)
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
        // The handlers read result when clicked, so they use whatever initData assigned
        // beforehand.
        buttonOpen.setOnClickListener {
            AppUtil.openLink(requireContext(), result)
        }
        textContent.setOnClickListener {
            AppUtil.openLink(requireContext(), result)
        }
    }


    private fun initUI() {

    }

    private fun initData() {
        if (parentFragment != null && parentFragment is QrCodeResultFragment) {
            val parent = parentFragment as QrCodeResultFragment
            result = parent.result
            bitmap = parent.bitmap
            setData()
        }
    }

    private fun setData() {
        setBottomData(bitmap, result)
        setUnderlineText(result, textContent)
        setLinkClickable(textContent)
    }

}
