/*
 * Wraps Log.e, but DEBUG_MODE is false, so every call logs nothing.
 */
package vn.go.fenvibex.app

import android.util.Log

object Loggers {
    private const val DEBUG_MODE = false

    fun e(tag: String?, msg: Int) {
        if (DEBUG_MODE) Log.e(tag, msg.toString())
    }

    fun e(tag: String?, msg: String) {
        if (DEBUG_MODE) {
            Log.e(tag, msg)
        }
    }
}
