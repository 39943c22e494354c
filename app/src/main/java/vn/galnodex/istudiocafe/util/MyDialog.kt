/*
 * Dialog whose show() makes its window non-focusable for the moment it appears. Below Android 11
 * it then copies the host Activity's system UI flags onto its own decor view; from 11 on it sets
 * the bars to show by swipe. Each constructor stores the Context that show() later reads.
 */
package vn.galnodex.istudiocafe.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.WindowInsetsController
import android.view.WindowManager

class MyDialog : Dialog {

    private lateinit var ctx: Context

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

    // Shows the dialog without taking focus so the host's system UI state is kept
    override fun show() {
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // The cast needs ctx to be an Activity; any other Context throws ClassCastException
            // here.
            window!!.decorView.systemUiVisibility = (ctx as Activity).window.decorView.systemUiVisibility
        } else {
            val controller = window!!.insetsController
            controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
        }
        // Focus comes back only after the window is shown and its UI settings are applied, so the
        // dialog can still take input.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

}
