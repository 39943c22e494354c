package vn.galnodex.istudiocafe.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ScreenSize

/**
 * Popup built by GeneralUtils.showDialogIncludeImage: title, HTML message, an image (the Bitmap
 * under Constant.IMAGE) or a video, and up to two buttons. With TIME_SKIP the left button counts
 * down that many seconds before it can be pressed.
 */
class MyDialogFragment : DialogFragment() {
    private var onDialogButtonListener: OnDialogButtonListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setOnDialogButtonListener(listener: OnDialogButtonListener?) {
        onDialogButtonListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        isCancelable = args.getBoolean("CANCELABLE", true)
        dialog?.setCanceledOnTouchOutside(args.getBoolean("CANCEL_TOUCH_OUTSITE", true))
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title = args.getString("TITLTE")
        val textTitle = view.findViewById<TextView>(R.id.textTitle)
        if (!title.isNullOrEmpty()) {
            textTitle.text = title
            textTitle.visibility = View.VISIBLE
        }
        val textMessage = view.findViewById<TextView>(R.id.textMessage)
        GeneralUtils.setHtmlTextView(args.getString("msg"), textMessage)
        textMessage.movementMethod = LinkMovementMethod.getInstance()

        val bitmap = args.getParcelable<Bitmap>(Constant.IMAGE)
        if (bitmap != null) {
            val imageView = view.findViewById<ImageView>(R.id.imageView)
            imageView.setImageBitmap(bitmap)
            imageView.visibility = View.VISIBLE
        }
        val video = args.getString("VIDEO")
        if (!video.isNullOrEmpty()) {
            val videoView = view.findViewById<VideoView>(R.id.videoView)
            videoView.visibility = View.VISIBLE
            videoView.setVideoURI(Uri.parse(video))
            videoView.start()
        }

        val buttonLeft = initButton(view.findViewById(R.id.buttonLeft), args.getString("LEFT_BUTTON")) {
            onDialogButtonListener?.onLeftButtonClick()
        }
        initButton(view.findViewById(R.id.buttonRight), args.getString("RIGHT_BUTTON")) {
            onDialogButtonListener?.onRightButtonClick()
        }
        val timeSkip = args.getInt("TIME_SKIP", 0)
        if (timeSkip > 0 && buttonLeft.visibility == View.VISIBLE) {
            countDown(buttonLeft, buttonLeft.text.toString(), timeSkip)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ScreenSize(requireContext()).width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * An empty title hides the button. A press closes the dialog before the listener runs.
     */
    private fun initButton(button: TextView, title: String?, onClick: () -> Unit): TextView {
        button.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.text = title
        button.setOnClickListener {
            dismiss()
            onClick()
        }
        return button
    }

    /**
     * Shows "title (n)" and keeps the button disabled until n reaches 0.
     */
    private fun countDown(button: TextView, title: String, seconds: Int) {
        button.isEnabled = seconds <= 0
        button.text = if (seconds <= 0) title else "$title ($seconds)"
        if (seconds > 0) {
            handler.postDelayed({ countDown(button, title, seconds - 1) }, 1000)
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
