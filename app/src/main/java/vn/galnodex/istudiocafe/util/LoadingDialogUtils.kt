/*
 * Keeps one shared loading dialog in a companion object and lets callers show it, change its text
 * and hide it. The two shorter showLoadingDialog overloads pick a message (the default string
 * resource or a given resource id) and pass it on to the String overload. That overload either
 * refits the dialog already built for the same Context or drops it and builds a new one from
 * layout_loading_tt. hideLoadingDialog only dismisses the dialog and keeps the instance, so the
 * next show for the same Context reuses it.
 */
package vn.galnodex.istudiocafe.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import vn.galnodex.istudiocafe.R

class LoadingDialogUtils {
    companion object {
        /**
         * Created with the Context of the first call that finds it null, and replaced when a
         * call passes a different Context.
         */
        private var loadingDialog: Dialog? = null

        /**
         * The Context the held dialog was built with. It is compared by identity (!==), so a
         * different Activity instance, even of the same class, forces a rebuild.
         */
        private var loadingDialogContext: Context? = null

        fun showLoadingDialog(
            context: Context,
            cancelable: Boolean,
            onCancelListener: OnCancelListener?
        ) {
            // With no message given, the please_waiting string resource is used.
            showLoadingDialog(
                context,
                cancelable,
                R.string.please_waiting,
                onCancelListener
            )
        }

        fun showLoadingDialog(
            context: Context,
            cancelable: Boolean,
            message: Int,
            onCancelListener: OnCancelListener?
        ) {
            // Here message is a string resource id, and it is turned into text with the given
            // Context.
            showLoadingDialog(
                context,
                cancelable,
                context.getString(message),
                onCancelListener
            )
        }

        fun showLoadingDialog(
            context: Context,
            cancelable: Boolean,
            message: String?,
            onCancelListener: OnCancelListener?
        ) {

            // An existing dialog is reused for the same Context: only its settings and message are updated
            if (loadingDialog != null && loadingDialogContext !== context) {
                // Dismissing a dialog tied to an older Context may throw. The error is only
                // printed, so building the new dialog still goes ahead.
                try {
                    loadingDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                loadingDialog = null
            }
            val dialog = loadingDialog
            // Reuse path: the cancel listener is replaced with the one from this call.
            dialog?.let {
                // Dismissing before show() means a dialog that is already on screen is hidden and
                // shown again with the new settings.
                it.dismiss()
                it.setOnCancelListener { _: DialogInterface? ->
                    onCancelListener?.onCancel(true)
                }
                it.setCancelable(cancelable)
                it.setCanceledOnTouchOutside(false)
                val tvMessage: TextView =
                    it.findViewById<View>(R.id.textMessage) as TextView
                // A null or empty message hides the text view rather than leaving a blank line.
                if (message == null || message.isEmpty()) {
                    tvMessage.visibility = View.GONE
                } else {
                    tvMessage.text = message
                    tvMessage.visibility = View.VISIBLE
                }
                try {
                    it.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return
            }

            // Build path: reached when no dialog is held or the old one was dropped for another
            // Context.
            loadingDialog = Dialog(context)
            loadingDialogContext = context
            loadingDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestWindowFeature must run before setContentView, or Dialog throws.
            loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog!!.setCancelable(cancelable)
            loadingDialog!!.setCanceledOnTouchOutside(false)
            loadingDialog!!.setContentView(R.layout.layout_loading_tt)
            val tvMessage: TextView =
                loadingDialog!!.findViewById<View>(R.id.textMessage) as TextView
            if (message == null || message.isEmpty()) {
                tvMessage.visibility = View.GONE
            } else {
                tvMessage.text = message
                tvMessage.visibility = View.VISIBLE
            }
            // Touch outside is off, so a cancel comes only from back when cancelable is true, and
            // it always reports true.
            loadingDialog!!.setOnCancelListener { dialog: DialogInterface? ->
                if (onCancelListener != null) {
                    onCancelListener.onCancel(true)
                }
            }
            // Errors from show() are swallowed here without being printed, unlike the reuse path.
            try {
                loadingDialog!!.show()
            } catch (e: Exception) {
            }
        }

        fun hideLoadingDialog() {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }

        /**
         * Changes the text of the held dialog even while it is hidden, and does nothing if none
         * was ever built. Visibility is left alone, so text set after an empty message stays
         * hidden.
         */
        fun setTextLoadingDialog(msg: String) {
            val tv: TextView? = loadingDialog?.findViewById(R.id.textMessage)
            if (tv != null) {
                tv.setText(msg)
            }
        }
    }

    /**
     * Cancel callback. The dialog code here always passes true.
     */
    interface OnCancelListener {
        fun onCancel(isCancel: Boolean)
    }
}
