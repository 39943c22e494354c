/*
 * Parses a response string as a JSON object and renders its "result" array into the fragment's
 * home layout. Each failure path reports a message through fragment.showErrorNetwork and returns:
 * an empty body, unparseable JSON, a status other than 200, or a missing or empty array. On
 * success the progress bar is hidden and hasData is set. Then one task per array element is queued
 * that calls initHomeLayout on the UI thread.
 */
package vn.galnodex.istudiocafe.fragment

import android.view.View
import android.widget.ProgressBar

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.util.BackgroundExecutor
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.UiThreadExecutor

class HandleDataTask(private val responseStr: String?, private val fragment:InteractiveLiveStreamFragment,
                         task:String, mTag:String) : BackgroundExecutor.Task(task, 0, mTag) {
    override fun execute() {
        // Null and "" take the same path, and every early return happens before hasData is set, so
        // a failed response never marks the fragment as loaded.
        if (responseStr.isNullOrEmpty()) {
            val msg = fragment.getString(R.string.msg_empty_data)
            fragment.showErrorNetwork(msg)
            return
        }
        val jsonObject = JsonParser.getJsonObject(responseStr.trim()) ?: run {
            val msg = fragment.getString(R.string.msg_empty_data)
            fragment.showErrorNetwork(msg)
            return
        }
        val status = JsonParser.getInt(jsonObject, "status")
        if (status != 200) {
            // The server's own "msg" is preferred for a non-200 status, and the shared empty-data
            // string is used only when that key is absent.
            val msg = JsonParser.getString(jsonObject, "msg") ?: fragment.getString(R.string.msg_empty_data)
            fragment.showErrorNetwork(msg)
            return
        }
        val jsonArray = JsonParser.getJsonArray(jsonObject, "result") ?: run {
            val msg = fragment.getString(R.string.msg_empty_data)
            fragment.showErrorNetwork(msg)
            return
        }
        if (jsonArray.length() == 0) {
            val msg = fragment.getString(R.string.msg_empty_data)
            fragment.showErrorNetwork(msg)
            return
        }
        // View changes go through runOnUiThread, and activity and view are null-checked because
        // the fragment may already be detached.
        fragment.activity?.runOnUiThread {
            fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
        fragment.hasData = true
        val n = jsonArray.length()
        // With three elements, three separate tasks are queued under KEY_HANDLE_HOME_LAYOUT, each
        // capturing its own item and calling initHomeLayout once with it.
        for (i in 0 until n) {
            val item = jsonArray.getJSONObject(i) ?: continue
            UiThreadExecutor.runTask(fragment.KEY_HANDLE_HOME_LAYOUT, {
                fragment.activity?.runOnUiThread {
                    fragment.initHomeLayout(item)
                }
            }, 0)
        }
    }
}
