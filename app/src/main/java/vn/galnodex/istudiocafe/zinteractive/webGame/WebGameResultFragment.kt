/*
 * Shows a ranking list in a bottom sheet. The "data" argument is read first as a parcelable list,
 * and only when that yields null is the same key read as JSON text and turned into rows by parse.
 * Both paths end in the same adapter. The sheet is pushed to its fully expanded state when the
 * dialog appears.
 */
package vn.galnodex.istudiocafe.zinteractive.webGame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.istudiocafe.R

/**
 * The web games' rank sheet. "data" is either the list GameActivity parsed, or the WEBGAME-FINISH
 * text: a JSON array of {player_id, fullname, avatar, score}, the fields GameActivity reads.
 * A positive "height" sets the sheet's height in pixels.
 */
class WebGameResultFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webgame_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the state in the show listener expands the sheet as soon as the dialog appears,
        // rather than leaving it at the collapsed height.
        dialog?.setOnShowListener { (it as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED }
        val b = requireArguments()
        if (b.getInt("height") > 0) view.findViewById<View>(R.id.layoutRoot).layoutParams.height = b.getInt("height")
        // When the parcelable read gives null, the string stored under the same key is parsed
        // instead.
        val list = b.getParcelableArrayList<ItemUserWebgame>("data") ?: parse(b.getString("data"))
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ItemUserWebGameAdapter(requireContext(), list)
        }
        view.findViewById<View>(R.id.buttonClose).setOnClickListener { dismiss() }
    }

    private fun parse(data: String?): ArrayList<ItemUserWebgame> {
        val list = ArrayList<ItemUserWebgame>()
        // Null or empty text gives no array, so the loop runs zero times and the sheet opens
        // empty.
        val arr = if (data.isNullOrEmpty()) null else JsonParserUtil.getJsonArray(data)
        for (i in 0 until (arr?.length() ?: 0)) {
            // Entries that are not objects are skipped, but i still advances. The first
            // constructor argument therefore keeps the array index: [1, {…}] gives one row built
            // with 1.
            val obj = arr!!.optJSONObject(i) ?: continue
            list.add(ItemUserWebgame(i, JsonParserUtil.getInt(obj, "player_id"), JsonParserUtil.getString(obj, "fullname"),
                JsonParserUtil.getString(obj, "avatar"), JsonParserUtil.getString(obj, "score")))
        }
        return list
    }
}
