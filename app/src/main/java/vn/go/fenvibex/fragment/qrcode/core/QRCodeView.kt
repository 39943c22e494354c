/*
 * Runs a camera preview under a scan box overlay and decodes at most one frame at a time.
 * startSpot arms a one-shot preview callback, and onPreviewFrame hands the frame to a worker
 * thread that measures brightness and calls processData. The worker posts back to the main thread,
 * which reports brightness changes and then either re-arms the callback or stops spotting and
 * reports the code. The camera, spotting and surfaceReady fields let startCamera and
 * surfaceCreated come in either order.
 */
package vn.go.fenvibex.fragment.qrcode.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

/**
 * Camera preview with a scan box. While spotting, it takes one preview frame at a time, decodes it
 * off the main thread (processData) and reports to the delegate on the main thread; a frame that
 * holds no code asks for the next one.
 */
@Suppress("DEPRECATION")
abstract class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Scan and brightness reports are posted to the main thread, while the open error comes from
     * the thread that called startCamera.
     */
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?, bitmap: Bitmap?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    /** The decoded text and an image of the code, or null when the frame holds none. */
    protected class ScanResult(val result: String?, val bitmap: Bitmap?)

    private val surfaceView = SurfaceView(context)
    val scanBoxView = ScanBoxView(context)
    var camera: Camera? = null
        private set
    /**
     * Tells startCamera whether it can attach the display now; otherwise surfaceCreated attaches
     * it later.
     */
    private var surfaceReady = false
    /**
     * Armed by startSpot, and cleared on success or by stopCamera. Every pending frame result
     * checks it before acting.
     */
    private var spotting = false
    private var isDark = false
    private var delegate: Delegate? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scanBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** Decodes an NV21 preview frame of the given size; runs on a background thread. */
    protected abstract fun processData(data: ByteArray, width: Int, height: Int): ScanResult

    fun startCamera() {
        if (camera != null) return
        try {
            // Camera.open() returns null when there is no back-facing camera; the !! turns that
            // into an exception handled below.
            camera = Camera.open()!!
            camera!!.apply {
                // Rotates only the on-screen preview for portrait; the frame bytes keep the
                // sensor's orientation.
                setDisplayOrientation(90)
                if (surfaceReady) setPreviewDisplay(surfaceView.holder)
                startPreview()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A half-opened camera is released and the field cleared, so a later startCamera can
            // retry.
            camera?.release()
            camera = null
            delegate?.onScanQRCodeOpenCameraError()
            return
        }
        // Covers startSpot having been called before the camera existed.
        if (spotting) camera?.setOneShotPreviewCallback(this)
    }

    fun stopCamera() {
        spotting = false
        camera?.let {
            // The callback is cleared before release so no frame arrives for a released camera.
            it.setOneShotPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    fun startSpot() {
        spotting = true
        camera?.setOneShotPreviewCallback(this)
    }

    fun startSpotAndShowRect() {
        scanBoxView.visibility = View.VISIBLE
        startSpot()
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // A frame from a stopped or replaced camera is ignored by checking object identity.
        if (!spotting || data == null || camera == null || camera !== this.camera) return
        val size = camera.parameters.previewSize
        Thread {
            // brightness from every 10th luminance byte: dark below 60 of 255
            var sum = 0L
            // A 640×480 frame gives 30720 samples at indices 0 to 307190, all inside the
            // 307200-byte luminance plane.
            val count = size.width * size.height / 10
            // and 0xff turns each signed byte into 0..255.
            for (i in 0 until count) sum += data[i * 10].toInt() and 0xff
            val dark = count > 0 && sum / count < 60
            // Any exception from processData counts as a frame with no code.
            val scan = try {
                processData(data, size.width, size.height)
            } catch (e: Exception) {
                ScanResult(null, null)
            }
            mainHandler.post {
                if (dark != isDark) {
                    isDark = dark
                    delegate?.onCameraAmbientBrightnessChanged(dark)
                }
                // A result is dropped if spotting stopped or the camera changed while decoding,
                // but a brightness change is still reported.
                if (!spotting || camera !== this.camera) return@post
                if (scan.result.isNullOrEmpty()) {
                    // Re-arming only here keeps exactly one frame in flight.
                    camera.setOneShotPreviewCallback(this)
                } else {
                    // Spotting is cleared before the report, so the delegate can call startSpot to
                    // scan again.
                    spotting = false
                    delegate?.onScanQRCodeSuccess(scan.result, scan.bitmap)
                }
            }
        }.start()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        camera?.let {
            it.setPreviewDisplay(holder)
            it.startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
    }

    /** Dims the preview outside a centred square (rectWidth × rectHeight) and writes tipText under it. */
    class ScanBoxView(context: Context) : View(context) {
        var rectWidth = 0
            set(value) { field = value; invalidate() }
        var rectHeight = 0
            set(value) { field = value; invalidate() }
        var tipText: String? = "Đưa mã QR vào trong khung để quét"
            set(value) { field = value; invalidate() }
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 14 * resources.displayMetrics.scaledDensity
        }

        override fun onDraw(canvas: Canvas) {
            // Explicit sizes are clamped to the view. The default box is square and two thirds of
            // the width, so a 1080 px view gives 720×720.
            val w = if (rectWidth > 0) rectWidth.coerceAtMost(width) else width * 2 / 3
            val h = if (rectHeight > 0) rectHeight.coerceAtMost(height) else w
            val left = (width - w) / 2f
            val top = (height - h) / 2f
            paint.style = Paint.Style.FILL
            // ARGB with alpha 0x66, about 40% opaque black.
            paint.color = 0x66000000
            // Top, bottom, left and right strips cover everything outside the box without
            // overlapping.
            canvas.drawRect(0f, 0f, width.toFloat(), top, paint)
            canvas.drawRect(0f, top + h, width.toFloat(), height.toFloat(), paint)
            canvas.drawRect(0f, top, left, top + h, paint)
            canvas.drawRect(left + w, top, width.toFloat(), top + h, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * resources.displayMetrics.density
            paint.color = Color.WHITE
            canvas.drawRect(left, top, left + w, top + h, paint)
            val tip = tipText ?: return
            // The layout spans the full view width and wraps a long tip onto centred lines.
            val layout = StaticLayout(tip, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            canvas.save()
            // The tip starts 16 dp below the box.
            canvas.translate(0f, top + h + 16 * resources.displayMetrics.density)
            layout.draw(canvas)
            canvas.restore()
        }
    }
}
