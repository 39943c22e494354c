/*
 * Dialog that shows its window without input focus, applies system bar settings from the host,
 * then makes the window focusable again.
 */
package vn.go.fenvibex.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.WindowInsetsController
import android.view.WindowManager

class MyDialog : Dialog {
    private var ctx: Context

    constructor(context: Context) : super(context) {
        ctx = context
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        ctx = context
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        ctx = context
    }

    override fun show() {
        // The flag is set before super.show and cleared only after the bar settings are applied,
        // so the window gains focus with those settings already in place.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        super.show()

        // Keep the dialog's system bars in line with the activity
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // The cast requires the constructor's context to be an Activity; otherwise it throws
            // ClassCastException.
            window!!.decorView.systemUiVisibility =
                (ctx as Activity).window.decorView.systemUiVisibility
        } else {
            val controller = window!!.insetsController
            controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
        }

        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
