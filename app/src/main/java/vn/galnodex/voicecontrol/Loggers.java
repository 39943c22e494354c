/*
 * Forwards error messages to Android's error log, only while the static DEBUG_MODE flag is set.
 */
package vn.galnodex.voicecontrol;

import android.util.Log;

public class Loggers {
    private static boolean DEBUG_MODE;

    public static void e(String TAG, String msg) {
        // Concatenating with an empty string turns a null message into the text "null".
        if (DEBUG_MODE) Log.e(TAG, "" + msg);
    }

    public static void e(String TAG, int msg) {
        if (DEBUG_MODE) Log.e(TAG, "" + msg);
    }
}
