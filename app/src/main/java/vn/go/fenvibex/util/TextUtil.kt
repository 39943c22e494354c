/*
 * HTML and money formatting helpers, where null text is treated as empty.
 */
package vn.go.fenvibex.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.webkit.WebView
import android.widget.TextView
import java.text.NumberFormat
import java.util.Currency

object TextUtil {
    fun getHtmlFormat(text: String?): Spanned {
        val htmlString = text ?: ""
        // FROM_HTML_MODE_LEGACY on API 24+ matches the older single-argument behaviour.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(htmlString)
    }

    fun setHtmlTextView(text: String?, textView: TextView?) {
        val htmlString = text ?: ""
        textView?.text = getHtmlFormat("$htmlString")
    }

    fun setWebviewContent(message: String?, webView: WebView) {
        // Unlike the other helpers, a null message throws NullPointerException here.
        webView.loadDataWithBaseURL(null, message!!, "text/html", "utf-8", null)
    }

    fun formatMoney(number: Int): String {
        // Symbol placement and grouping follow the default locale, and only the currency is fixed
        // to VND, with no fraction digits.
        val format: NumberFormat = NumberFormat.getCurrencyInstance()
        format.maximumFractionDigits = 0
        format.currency = Currency.getInstance("VND")
        return format.format(number.toLong())
    }
}
