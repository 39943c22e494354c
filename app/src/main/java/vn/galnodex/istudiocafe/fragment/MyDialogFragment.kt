/*
 * Builds the popup from its arguments in onViewCreated: the cancel flags, an HTML message through
 * TextUtil, an optional video from a URI string, and two buttons whose titles decide whether they
 * show. The Bitmap and the OnDialogButtonListener are plain fields set by the caller, so both are
 * lost if the fragment is recreated from its arguments. The countdown timer lives in a field so
 * that onDestroyView can cancel it.
 */
package vn.galnodex.istudiocafe.fragment

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.ShowDialogOutlineProvider
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.util.TextUtil

/**
 * The start-up popup: title, message, an image (image, a Bitmap kept out of the arguments) or a
 * video, and up to two buttons. With TIME_SKIP the left button counts the seconds down and works
 * only once they are up.
 */
class MyDialogFragment : DialogFragment() {
    private var onDialogButtonListener: OnDialogButtonListener? = null
    private var timer: CountDownTimer? = null
    var image: Bitmap? = null

    fun setOnDialogButtonListener(listener: OnDialogButtonListener?) {
        onDialogButtonListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the rounded outline set in onViewCreated show its
        // corners instead of the dialog's default frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        return inflater.inflate(R.layout.layout_dialog_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        isCancelable = args.getBoolean("CANCELABLE", true)
        // Both cancel flags default to true when absent; cancelling on an outside touch applies
        // only if the dialog is cancelable at all.
        dialog?.setCanceledOnTouchOutside(isCancelable && args.getBoolean("CANCEL_TOUCH_OUTSITE", true))
        view.clipToOutline = true
        view.outlineProvider = ShowDialogOutlineProvider()

        val textTitle = view.findViewById<TextView>(R.id.textTitle)
        // A missing title leaves the text from the layout.
        args.getString("TITLTE")?.let { textTitle.text = it }
        TextUtil.setHtmlTextView(args.getString("msg"), view.findViewById(R.id.textMessage))
        image?.let {
            view.findViewById<ImageView>(R.id.image).apply { setImageBitmap(it); visibility = View.VISIBLE }
        }
        // An empty string counts as no video, so the video view keeps its layout visibility.
        args.getString("VIDEO")?.takeIf { it.isNotEmpty() }?.let {
            view.findViewById<VideoView>(R.id.videoView).apply {
                visibility = View.VISIBLE
                setVideoURI(Uri.parse(it))
                setOnPreparedListener { player -> player.start() }
            }
        }

        val buttonLeft = view.findViewById<TextView>(R.id.buttonLeft)
        val buttonRight = view.findViewById<TextView>(R.id.buttonRight)
        bindButton(buttonLeft, args.getString("LEFT_BUTTON")) { onDialogButtonListener?.onLeftButtonClick() }
        bindButton(buttonRight, args.getString("RIGHT_BUTTON")) { onDialogButtonListener?.onRightButtonClick() }

        val timeSkip = args.getInt("TIME_SKIP", 0)
        // The countdown needs a visible left button: with no LEFT_BUTTON title the button is gone
        // and TIME_SKIP is ignored.
        if (timeSkip > 0 && buttonLeft.visibility == View.VISIBLE) {
            // The title is captured before counting starts, so onFinish restores it without the
            // counter.
            val title = buttonLeft.text
            buttonLeft.isEnabled = false
            timer = object : CountDownTimer(timeSkip * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounds the remaining time up: with TIME_SKIP 5, the first tick near 5000 ms
                    // shows (5), 4001 ms still shows (5), and 0 never shows because onFinish
                    // replaces the text.
                    buttonLeft.text = "$title (${(millisUntilFinished + 999) / 1000})"
                }

                override fun onFinish() {
                    buttonLeft.text = title
                    buttonLeft.isEnabled = true
                }
            }.start()
        }
    }

    private fun bindButton(button: TextView, title: String?, onClick: () -> Unit) {
        if (title.isNullOrEmpty()) {
            button.visibility = View.GONE
            return
        }
        button.text = title
        // Every click dismisses the dialog first and then notifies; with no listener set, the
        // click still dismisses.
        button.setOnClickListener {
            dismiss()
            onClick()
        }
    }

    override fun onDestroyView() {
        // Stops the ticks from writing to buttons of a view that no longer exists.
        timer?.cancel()
        super.onDestroyView()
    }
}
