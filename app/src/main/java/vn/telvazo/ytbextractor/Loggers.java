/*
 * Writes error-level Android log entries while the constant DEBUG_MODE is true. Prefixing the
 * message with an empty string turns null into the text "null" and an int into its digits.
 */
package vn.telvazo.ytbextractor;

import android.util.Log;

public class Loggers {
    private static final boolean DEBUG_MODE = true;

    public static void e(final String title, final String message) {
        if (DEBUG_MODE)
            Log.e(title, "" + message);
    }

    public static void e(final String title, final int message) {
        if (DEBUG_MODE)
            Log.e(title, "" + message);
    }
}
