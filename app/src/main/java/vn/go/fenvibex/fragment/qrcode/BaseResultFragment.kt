/*
 * Supplies shared helpers for fragments that show a decoded QR result. setBottomData fills the
 * image, raw-text view and copy/share buttons, so it needs the inflated view, which exists from
 * onViewCreated on. formatDate turns compact GMT timestamps into local display strings. The
 * key-listener helpers make an EditText read-only and later editable again: addKeyListener records
 * the original listener, and enableEditText restores it.
 */
package vn.go.fenvibex.fragment.qrcode

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.method.KeyListener
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment

open class BaseResultFragment : BaseFragment() {

    /**
     * Maps a view id to the KeyListener the EditText had when addKeyListener ran; a second call
     * for the same id overwrites the earlier entry.
     */
    val keyListenerList = HashMap<Int, KeyListener>()
    var currentKeyListenerFullName: KeyListener? = null

    /**
     * A null bitmap leaves imageResult untouched, so it keeps the layout's own visibility, while
     * the raw text and buttons are set either way.
     */
    fun setBottomData(bitmapResult: Bitmap?, rawData: String) {
        setImageBitmap(bitmapResult)
        requireView().findViewById<TextView>(R.id.textRawData).text = rawData
        initBottomButton(rawData)
    }

    /**
     * The listeners capture content, so calling this again points both buttons at the new text.
     */
    fun initBottomButton(content : String){
        requireView().findViewById<TextView>(R.id.buttonCopy).setOnClickListener {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("QrCode", content)
            clipboard.setPrimaryClip(clip)
        }

        requireView().findViewById<TextView>(R.id.buttonShare).setOnClickListener {
            AppUtil.share(requireContext(), content)
        }
    }

    private fun setImageBitmap(bitmapResult: Bitmap?) {
        if (bitmapResult == null) return

        requireView().findViewById<ImageView>(R.id.imageResult).setImageBitmap(bitmapResult)
        requireView().findViewById<ImageView>(R.id.imageResult).visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

    }

    /** Converts a GMT date like "yyyyMMdd[THHmm[ss]][Z]" into local "dd/MM/yyyy[ HH:mm]"; returns "" on failure. */
    fun formatDate(dateStr: String): String {
        // A trailing Z is dropped and the rest split on T; only a time part of exactly 4 or 6
        // characters picks a time pattern. For example, 2325 selects HHmm, giving the parse
        // pattern yyyyMMdd'T'HHmm and the output pattern dd/MM/yyyy HH:mm. Any other length keeps
        // the date-only pattern, and because parse(String) need not consume the whole string, the
        // time is then ignored.
        var dateTimeInput = dateStr.trim().uppercase(Locale.getDefault())
        if (dateTimeInput.endsWith("Z", ignoreCase = true)) {
            dateTimeInput = dateTimeInput.substring(0, dateTimeInput.length - 1)
        }

        val parts = dateTimeInput.split("T")
        var timePart = ""
        if (parts.size > 1) {
            val timePart2 = parts[1]
            if (timePart2.length == 4) { // HHMM (2325Z)
                timePart = "HHmm"
            } else if (timePart2.length == 6) { // HHMMSS (232500Z)
                timePart = "HHmmss"
            }
        }

        val parseDateFormat =
            if (timePart.isEmpty()) "yyyyMMdd" else "yyyyMMdd'T'$timePart"
        val formatter = SimpleDateFormat(parseDateFormat, Locale.getDefault())

        val outputDateFormat =
            if (timePart.isEmpty()) "dd/MM/yyyy" else "dd/MM/yyyy HH:mm"
        val outFormatter = SimpleDateFormat(outputDateFormat, Locale.getDefault())

        // Parsing in GMT and formatting in the device zone shifts the shown time by the local
        // offset, e.g. 23:25 GMT shows as 06:25 of the next day at GMT+7.
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        outFormatter.timeZone = TimeZone.getDefault()

        return try {
            val date = formatter.parse(dateTimeInput)
            date?.let { outFormatter.format(it) } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    fun setUnderlineText(content: String, textView: TextView) {
        val spanString = SpannableString(content)
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
        textView.text = spanString
    }

    fun setUnderlineText(content: String, editText: EditText) {
        val spanString = SpannableString(content)
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
        editText.setText(spanString)
    }

    fun setLinkClickable(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setLinkClickable(editText: EditText) {
        editText.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setSelectedAble(textView: TextView, selected: Boolean) {
        textView.setTextIsSelectable(selected)
    }

    /**
     * Must run before disableEditText, since that sets the listener to null and leaves nothing to
     * record.
     */
    fun addKeyListener(editText: EditText) {
        keyListenerList[editText.id] = editText.keyListener
    }

    fun enableEditText(editText: EditText) {
        // If the id was never recorded, the EditText keeps its current listener, which is null
        // after disableEditText.
        for ((key, value) in keyListenerList) {
            if (editText.id == key) {
                editText.keyListener = value
                break
            }
        }
    }

    fun disableEditText(editText: EditText) {
        editText.keyListener = null
    }

}
