/*
 * Turns strings into display form. HTML markup is built by plain string wrapping, then either
 * parsed into Spanned text for a TextView or loaded raw into a WebView. Money amounts and the
 * current time are formatted as text. The methods share no state: the two markup builders only
 * return strings, which getHtmlFormat or setWebviewContent then render.
 */
package vn.galnodex.istudiocafe.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import vn.galnodex.istudiocafe.app.Loggers;

public class TextUtil {

    public static Spanned getHtmlFormat(String string_value) {
        if (string_value == null)
            string_value = "";

        // The fromHtml overload that takes flags exists from API 24 (N). Older devices use the
        // single-argument form, whose behaviour FROM_HTML_MODE_LEGACY matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string_value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(string_value);
        }
    }

    public static void setHtmlTextView(String string_value, TextView textview) {
        if (textview == null)
            return;

        // A null string_value is passed through so getHtmlFormat renders it as empty text.
        textview.setText(getHtmlFormat(string_value));
    }

    public static String getStringHtmlColor(String string_value, String color) {
        // The span is added only when both values are non-null and color starts with '#'.
        // Otherwise the input comes back unchanged, null included, so a named colour such as "red"
        // is ignored.
        if (color != null && string_value != null && color.startsWith("#")) {
            string_value = "<span style=\"color: " + color + "\">" + string_value + "</span>";
            Loggers.e("HTML Color", string_value);
        }
        return string_value;
    }

    /**
     * Bold goes innermost and the colour span outermost, e.g. ("Hi", "#f00", true, true) gives
     * <span style="color: #f00"><u><b>Hi</b></u></span>.
     */
    public static String getStringHtmlStype(String string_value, String color, boolean bold, boolean underline) {
        if (string_value == null) return string_value;
        if (bold) {
            string_value = "<b>" + string_value + "</b>";
        }
        if (underline) {
            string_value = "<u>" + string_value + "</u>";
        }
        if (color != null && color.startsWith("#")) {
            string_value = "<span style=\"color: " + color + "\">" + string_value + "</span>";
        }
        Loggers.e("HTML Color", string_value);
        return string_value;
    }

    public static void setWebviewContent(String html_data, WebView webview) {
        // The null base URL and null history URL load the markup with no origin, and "text/html"
        // with "utf-8" tell the WebView how to decode html_data.
        webview.loadDataWithBaseURL(null, html_data, "text/html", "utf-8", null);
    }

    public static String formatMoney(int money) {
        // Create a NumberFormat that formats according to the
        // locale
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // With zero fraction digits the result is a whole amount. The currency is forced to VND,
        // while symbol placement and digit grouping still follow the device's default locale. The
        // int and long overloads differ only in argument type.
        format.setMaximumFractionDigits(0);
        format.setCurrency(Currency.getInstance("VND"));
        return format.format(money);
    }

    public static String formatMoney(long money) {
        // Create a NumberFormat that formats according to the
        // locale
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(0);
        format.setCurrency(Currency.getInstance("VND"));
        return format.format(money);
    }

    public static String getCurrentDateString() {
        Date currentTime = new Date();
        // Creating a formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
        // being shared. Locale.ENGLISH fixes the digits, the quoted space is a literal, and HH
        // gives a 24-hour clock in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm", Locale.ENGLISH);
        return formatter.format(currentTime);
    }
}
