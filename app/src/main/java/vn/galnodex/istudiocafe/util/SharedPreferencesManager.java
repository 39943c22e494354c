/*
 * Each getter and setter maps to one fixed key in a private preferences file that prefs opens on
 * every call. String getters fall back to null, the popup count to 0, the font size to 100 and the
 * test flag to false. Setters use apply, so a new value can be read at once in the same process
 * while the disk write finishes in the background.
 */
package vn.galnodex.istudiocafe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, all in the preferences file "CONFIG". A null context reads as unset
 * and saves nothing.
 */
public class SharedPreferencesManager {
    /**
     * Every accessor shares this file name; values saved under another name would not be read back
     * here.
     */
    private static final String CONFIG = "CONFIG";

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        // An unset key and a null context both give null, so callers must handle null for every
        // string setting.
        return prefs == null ? null : prefs.getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // A null value removes the key, so a later getString returns null again.
            prefs.edit().putString(key, value).apply();
        }
    }

    /** The signed-in user's phone and token; nulls sign out. ServiceUtilTT.autoLogin reads the token. */
    public static void saveUser(Context context, String phone, String accessToken) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // Both keys go in one edit and one apply, so they are stored together rather than one
            // at a time.
            prefs.edit().putString("USERNAME_TT", phone).putString("ACCESS_TOKEN_TT", accessToken).apply();
        }
    }

    public static String getAccessToken(Context context) {
        return getString(context, "ACCESS_TOKEN_TT");
    }

    public static String getPopupID(Context context) {
        return getString(context, "POPUP_ID");
    }

    public static void savePopupID(Context context, String id) {
        putString(context, "POPUP_ID", id);
    }

    public static int getPopupCount(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? 0 : prefs.getInt("POPUP_COUNT", 0);
    }

    /**
     * The count is stored as given; nothing here increments it, so a caller reads, adds and saves.
     */
    public static void savePopupCount(Context context, int count) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putInt("POPUP_COUNT", count).apply();
        }
    }

    /** The news page's text zoom in percent, 100 until changed. */
    public static int getDefaultWebviewFontSize(Context context) {
        SharedPreferences prefs = prefs(context);
        // A null context also gives 100, so the zoom never reads as 0 here.
        return prefs == null ? 100 : prefs.getInt("WEBVIEW_FONT_SIZE", 100);
    }

    public static void saveDefaultWebviewFontSize(Context context, int size) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putInt("WEBVIEW_FONT_SIZE", size).apply();
        }
    }

    /** The test settings sheet: when on, the addresses saved below replace the configured ones. */
    public static boolean isTest(Context context) {
        SharedPreferences prefs = prefs(context);
        // With no context this short-circuits to false, so the test addresses are not used then.
        return prefs != null && prefs.getBoolean("IS_TEST", false);
    }

    public static void saveIsTest(Context context, boolean isTest) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean("IS_TEST", isTest).apply();
        }
    }

    /**
     * Ports are kept as strings with no parsing or range check, so a non-numeric value comes back
     * as it was saved.
     */
    public static String getPortGame(Context context) {
        return getString(context, "PORT_GAME");
    }

    public static void savePortGame(Context context, String port) {
        putString(context, "PORT_GAME", port);
    }

    public static String getPortChat(Context context) {
        return getString(context, "PORT_CHAT");
    }

    public static void savePortChat(Context context, String port) {
        putString(context, "PORT_CHAT", port);
    }

    public static String getUrlStream(Context context) {
        return getString(context, "URL_STREAM");
    }

    public static void saveUrlStream(Context context, String url) {
        putString(context, "URL_STREAM", url);
    }

    public static String getBaseUrlGame(Context context) {
        return getString(context, "BASE_URL_GAME");
    }

    /**
     * Writes BASE_URL_GAME, the key that getBaseUrlGame reads.
     */
    public static void saveBaseURL(Context context, String url) {
        putString(context, "BASE_URL_GAME", url);
    }

    public static String getChannelID(Context context) {
        return getString(context, "CHANNEL_ID");
    }

    public static void saveChannelID(Context context, String id) {
        putString(context, "CHANNEL_ID", id);
    }
}
