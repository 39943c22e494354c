/*
 * Runs a keyword search screen that hands the typed query to a child VoucherFragment. Once the
 * view exists, initUI styles the action bar, loads the background and focuses the search field,
 * and initControl wires the back button and keyboard submit.
 */
package vn.galnodex.istudiocafe.voucher

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication

class SearchVoucherFragment : Fragment() {
    var isViewCreated: Boolean = false
    var savedInstanceState: Bundle? = null
    /**
     * Null until the first non-empty search; after that every search goes to this same instance.
     */
    var voucherFragment: VoucherFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_voucher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        initUI()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    fun initUI() {
        (activity as BaseActivity).setFullStatusTransparentFragment(view?.findViewById(R.id.layoutActionbar))
        // set bg
        MyApplication.getInstance().loadDrawableImageNow(activity as Context?,
            R.drawable.bg_main_tt, view?.findViewById(R.id.imageBgMain))
        (activity as BaseActivity).showKeyboardFocus(view?.findViewById(R.id.editSearch))
    }

    fun handleSearch() {
        val search = requireView().findViewById<EditText>(R.id.editSearch).text.toString().trim()
        // A blank or whitespace-only query does nothing, so the keyword label stays as it was.
        if (search.isEmpty()) return
        requireView().findViewById<TextView>(R.id.textKeywordSearched).text =
            String.format(Locale.ENGLISH, requireActivity().getString(R.string.keyword_search), search)
        requireView().findViewById<TextView>(R.id.textKeywordSearched).visibility = View.VISIBLE
        if (voucherFragment != null) {
            voucherFragment!!.search(search)
        } else {
            // The first search creates the child in grid style with first value 1 and VOUCHER_TYPE
            // 0, while UserVoucherFragment uses list style and type 3.
            val itemBaseCategory = ItemBaseCategory(1, "", "",
                VoucherAdapter.STYLE_GRID_STRING, false)
            val voucherBundle = Bundle()
            voucherBundle.putString("KEY_WORD", search)
            voucherBundle.putInt("VOUCHER_TYPE", 0)

            voucherBundle.putParcelable("data", itemBaseCategory)
            voucherFragment = VoucherFragment()
            voucherFragment!!.arguments = voucherBundle

            val ft= childFragmentManager.beginTransaction()
            ft.add(R.id.layoutFragmentMain, voucherFragment!!)
            // commit runs later on the main thread, but the field is already assigned, so the next
            // search takes the reuse branch.
            ft.commit()
        }


    }



    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Back is delegated only when hosted by VoucherActivity; in any other activity the
            // button does nothing.
            if(activity is VoucherActivity) {
                (activity as VoucherActivity).goBack(false)
            }
        }

        requireView().findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                (activity as BaseActivity).hideKeyboard(view?.findViewById(R.id.editSearch))
                handleSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }



    override fun onDestroyView() {
        (activity as BaseActivity).hideKeyboard(view?.findViewById(R.id.editSearch))
        super.onDestroyView()
    }
}
