/*
 * Runs a camera QR scanner in a ZXingView and shows each decoded result in a QrCodeResultFragment
 * bottom sheet. The isResultShowing flag links the two: a successful scan sets it, shows the sheet
 * and stops the camera through onPause. When the sheet detaches, the flag is cleared and onResume
 * restarts scanning. onStart and onResume start the camera only while no result is showing,
 * whereas onPause and onStop always stop it. Each lifecycle callback is also forwarded to the
 * optional onLifeCycleListener.
 */
package vn.go.fenvibex.fragment.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapter
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.fragment.qrcode.core.QRCodeView
import vn.go.fenvibex.fragment.qrcode.core.ZXingView
import vn.go.fenvibex.listener.OnLifeCycleListener
import vn.go.fenvibex.model.ItemCategory
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.ScreenSize

class QRCodeContentFragment : BaseFragment() {
    private var itemCategory: ItemCategory? = null
    private var bitmapResult: Bitmap? = null
    private var statusBarMargin: Boolean = false
    private var containerId: Int = 0
    private var isLoading = false
    /**
     * True while the result sheet is up; it keeps onStart and onResume from restarting the camera
     * underneath it.
     */
    private var isResultShowing = false
    private var viewPagerAdapter: ViewStatePagerAdapter? = null
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private var myHttpRequest: MyHttpRequest? = null
    var onLifeCycleListener: OnLifeCycleListener? = null

    companion object {
        /**
         * A null statusBarMargin is stored as false; the keys "data" and "STATUS_BAR_MARGIN" must
         * match those read back in onCreate.
         */
        fun newInstance(itemObj: ItemCategory, statusBarMargin: Boolean? = false): QRCodeContentFragment {
            val fragment = QRCodeContentFragment()
            val args = Bundle().apply {
                putParcelable("data", itemObj)
                putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The listener is notified before super, so it runs ahead of the base class's own
        // handling.
        onLifeCycleListener?.onCreate()
        super.onCreate(savedInstanceState)
        arguments?.let {
            itemCategory = it.getParcelable("data")
            statusBarMargin = it.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_qr_code_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onLifeCycleListener?.onViewCreated()
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
        // Makes the scan box a square two thirds of the ScreenSize width. Multiplication comes
        // first, so 1080 gives 2160 / 3 = 720, and 1000 gives 666 by integer division.
        val width = ScreenSize(requireContext()).width * 2 / 3
        requireView().findViewById<ZXingView>(R.id.barcodeView).scanBoxView.rectWidth = width
        requireView().findViewById<ZXingView>(R.id.barcodeView).scanBoxView.rectHeight = width
    }

    private fun initData() {
        initQrCode()
    }

    private fun initQrCode() {
        view?.findViewById<ZXingView>(R.id.barcodeView)?.setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeSuccess(result: String?, bitmap: Bitmap?) {
                Loggers.e("onScanQRCodeSuccess", result.toString())
                // The device vibrates on every success callback, including one whose result is
                // empty.
                startVibrate()
                if (result.isNullOrEmpty()) {
                    // Nothing decoded: resume spotting shortly
                    val handler = Handler(Looper.getMainLooper())
                    // After a 200 ms delay on the main looper, spotting resumes without restarting
                    // the camera. The safe calls skip this if the view is gone by then.
                    handler.postDelayed({ view?.findViewById<ZXingView>(R.id.barcodeView)?.startSpot() }, 200)
                    return
                } else {
                    bitmapResult = bitmap
                    // Set before the sheet is shown, so any onStart or onResume while it is up
                    // leaves the camera off; the onPause call below then stops the camera
                    // directly.
                    isResultShowing = true
                    showResultFragment(result, bitmap)
                    onPause()
                }
            }

            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
                Loggers.e("onCameraAmbientBrightnessChanged", "isDark = $isDark")
                // tipText is asserted non-null, so a scan box without a tip throws here.
                var tipText = requireView().findViewById<ZXingView>(R.id.barcodeView).scanBoxView.tipText
                val ambientBrightnessTip = "\nÁnh sáng hơi yếu. Vui lòng bật đèn flash để quét tốt hơn"
                if (isDark) {
                    if (!tipText!!.contains(ambientBrightnessTip)) {
                        // The tip is appended only once, however many dark callbacks arrive.
                        tipText += ambientBrightnessTip
                        requireView().findViewById<ZXingView>(R.id.barcodeView).scanBoxView.tipText = tipText
                    }
                } else {
                    if (tipText!!.contains(ambientBrightnessTip)) {
                        // Removal cuts from the first occurrence of the tip, so any text after it
                        // is dropped too.
                        tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                        requireView().findViewById<ZXingView>(R.id.barcodeView).scanBoxView.tipText = tipText
                    }
                }
            }

            override fun onScanQRCodeOpenCameraError() {
                // The error is only logged; this fragment shows the user nothing.
                Loggers.e("onScanQRCodeOpenCameraError", "Error opening camera")
            }
        })
    }


    private fun showResultFragment(result: String, bitmap: Bitmap?) {
        Loggers.e("showResultFragment", result)
        val bottomSheetDialogFragment = QrCodeResultFragment.newInstance(result, bitmap)
        bottomSheetDialogFragment.onDetachListener = object : QrCodeResultFragment.OnDetachListener {
            override fun onDetach() {
                // Clearing the flag must come before onResume, otherwise onResume would skip
                // restarting the camera.
                isResultShowing = false
                onResume()
            }
        }
        showBottomSheetDialog(bottomSheetDialogFragment)
    }

    fun startVibrate() {
        // From API 31 the vibrator comes from VibratorManager; older versions use the deprecated
        // VIBRATOR_SERVICE.
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        val miniSecond: Long = 300
        // VibrationEffect exists from API 26; both branches buzz for 300 ms at the default
        // strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(miniSecond, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(miniSecond)
        }
    }

    override fun onStart() {
        onLifeCycleListener?.onStart()
        // Skipped while a result sheet is showing; onResume applies the same check and also runs
        // after the sheet detaches.
        if (!isResultShowing) {
            view?.findViewById<ZXingView>(R.id.barcodeView)?.startCamera()
            view?.findViewById<ZXingView>(R.id.barcodeView)?.startSpotAndShowRect()
        }

        super.onStart()
    }

    override fun onResume() {
        onLifeCycleListener?.onResume()
        if (!isResultShowing) {
            view?.findViewById<ZXingView>(R.id.barcodeView)?.startCamera()
            view?.findViewById<ZXingView>(R.id.barcodeView)?.startSpotAndShowRect()
        }
        super.onResume()
    }

    override fun onStop() {
        onLifeCycleListener?.onStop()
        // Stopping is unconditional, so the camera is off whenever the fragment leaves the
        // foreground.
        view?.findViewById<ZXingView>(R.id.barcodeView)?.stopCamera()

        super.onStop()
    }

    override fun onPause() {
        onLifeCycleListener?.onPause()
        view?.findViewById<ZXingView>(R.id.barcodeView)?.stopCamera()

        super.onPause()
    }

    override fun onDestroy() {
        onLifeCycleListener?.onDestroy()
        view?.findViewById<ZXingView>(R.id.barcodeView)?.onDestroy()
        super.onDestroy()

    }

    override fun onDestroyView() {
        onLifeCycleListener?.onDestroyView()
        // Runs before super, while the view still exists, so the scanner view can release its
        // resources.
        view?.findViewById<ZXingView>(R.id.barcodeView)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Unlike the other callbacks, the listener hears onDetach after super.
        onLifeCycleListener?.onDetach()
    }

    private fun initControl() {

    }
}
