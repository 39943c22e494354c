/*
 * Presents a decoded QR result in a fully expanded bottom sheet and hands the display to a
 * type-specific child fragment. newInstance stores the text and bitmap in the arguments, onCreate
 * copies them into public fields, and the child fragments read those fields through
 * parentFragment. Once the view exists, the sheet is configured, the child is chosen and committed
 * into frameLayoutContent, the progress bar is hidden and the back button dismisses the sheet.
 * Detaching notifies an optional listener.
 */
package vn.go.fenvibex.fragment.qrcode

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.R
import vn.galnodex.istudiocafe.service.MyHttpRequest

class QrCodeResultFragment : BottomSheetDialogFragment() {

    /**
     * Set by the host to learn when the sheet goes away; onDetach calls it before the superclass
     * runs.
     */
    var onDetachListener: OnDetachListener? = null;

    var result: String = ""
    var bitmap: Bitmap? = null
    private var isLoading = false
    private var myHttpRequest: MyHttpRequest? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null


    companion object {

        fun newInstance(
            result: String,
            bitmap: Bitmap?
        ): QrCodeResultFragment {
            val fragment = QrCodeResultFragment()
            val bundle = Bundle()
            bundle.putString("data", result)
            bundle.putParcelable("bitmap", bitmap)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing data falls back to an empty string, which checkType routes to the plain text
            // fragment.
            result = it.getString("data", "")
            bitmap = it.getParcelable("bitmap")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code_result, container, false);
    }

    interface OnDetachListener {
        fun onDetach();
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog: Dialog? = dialog
        if (dialog != null) {
            // The sheet view only exists once the dialog is shown, so the behavior is set up in
            // the show listener; skipCollapsed makes the sheet skip the collapsed state once it is
            // expanded.
            dialog.setOnShowListener { d: DialogInterface ->
                val bottomSheetDialog = d as BottomSheetDialog
                val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheetBehavior!!.skipCollapsed = true
                bottomSheetBehavior!!.isDraggable = true
            }
        }
        initData()
        initControl()
    }

    private fun initData() {
        checkType()
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    private fun checkType() {
        // Prefixes are matched case-insensitively and the first match wins. "http" also catches
        // https links, "MATMSG:" goes to the email view, and anything unmatched, including empty
        // text, is shown as plain text.
        val fragment: BaseResultFragment = if (result.startsWith("smsto:", true)) {
            QRCodeResultSmsFragment()
        } else if (result.startsWith("tel:", true)) {
            QRCodeResultPhoneFragment()
        } else if (result.startsWith("http", true)) {
            QRCodeResultWebLinkFragment()
        } else if (result.startsWith("wifi:", true)) {
            QRCodeResultWifiFragment()
        } else if (result.startsWith("mailto:", true) || result.startsWith("matmsg:", true)) {
            QRCodeResultEmailFragment()
        } else if (result.startsWith("begin:vevent", true) || result.startsWith("begin:vcalendar", true)) {
            QRCodeResultEventFragment()
        } else if (result.startsWith("geo:", true)) {
            QRCodeResultGeoFragment()
        } else if (result.startsWith("begin:vcard", true) || result.startsWith("mecard:", true)) {
            QRCodeResultVCardFragment()
        } else {
            QRCodeResultTextFragment()
        }
        val childFragmentTransaction = childFragmentManager.beginTransaction()
        childFragmentTransaction.replace(R.id.frameLayoutContent, fragment)
        // commit() is asynchronous, so the child's view, and its reading of result and bitmap,
        // happens after this method returns.
        childFragmentTransaction.commit()
    }

    private fun initControl() {
        (view?.findViewById<View>(R.id.buttonBack) as ImageView).setOnClickListener {
            dismiss()
        }
    }

    override fun onDetach() {
        onDetachListener?.onDetach();
        super.onDetach()
    }
}
