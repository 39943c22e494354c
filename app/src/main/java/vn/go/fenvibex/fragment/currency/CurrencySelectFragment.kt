/*
 * A bottom sheet lets the user pick a currency from a list that leaves out one given currency,
 * with a search box that filters as the user types. newInstance stores the excluded item under
 * "TYPE" and the full list under "data". onCreate copies every item with a different code into
 * itemListOrigin, which then stays fixed, while itemList is the filtered subset the adapter shows.
 * onViewCreated opens the sheet fully when it is shown, builds the adapter once, and then wires
 * the back button, search box and keyboard action. Tapping a row dismisses the sheet and passes
 * the row's item to onItemSelectListener.
 */
package vn.go.fenvibex.fragment.currency

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CurrencySelectAdapter
import vn.go.fenvibex.app.AppUtil
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCurrencyPrice
import vn.galnodex.istudiocafe.service.MyHttpRequest

class CurrencySelectFragment : BottomSheetDialogFragment() {
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private lateinit var itemExclude: ItemCurrencyPrice
    private var itemList = ArrayList<ItemCurrencyPrice>()
    /**
     * The search handler clears and refills itemList from this list, so no filter ever loses items
     * for good.
     */
    private var itemListOrigin = ArrayList<ItemCurrencyPrice>()
    private var isLoading = false
    private var myHttpRequest: MyHttpRequest? = null
    private var adapter: CurrencySelectAdapter? = null
    interface OnItemSelectListener {
        fun onItemSelected(itemObj: ItemCurrencyPrice)
    }

    /**
     * Set by the caller after newInstance; if it stays null, tapping a row only dismisses the
     * sheet.
     */
    var onItemSelectListener: OnItemSelectListener? = null

    companion object {
        fun newInstance(itemExclude: ItemCurrencyPrice, itemList: ArrayList<ItemCurrencyPrice>): CurrencySelectFragment {
            val fragment = CurrencySelectFragment()
            val bundle = Bundle()
            bundle.putParcelable("TYPE", itemExclude)
            bundle.putParcelableArrayList("data", itemList)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            itemExclude = bundle.getParcelable("TYPE")!!

            // Keep every currency except the excluded one
            val listFull = bundle.getParcelableArrayList<ItemCurrencyPrice>("data")!!
            itemListOrigin.clear()
            listFull.forEach {
                // Items are matched by code, so every entry sharing the excluded code is dropped.
                // For example, excluding "USD" removes each "USD" entry, duplicates included.
                if (it.code != itemExclude.code) {
                    itemListOrigin.add(it)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_select, container, false)
    }

    /**
     * design_bottom_sheet is an id from the Material library rather than from this app, which is
     * why the PrivateResource lint warning is suppressed here.
     */
    @SuppressLint("PrivateResource")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet view exists only once the dialog is shown, so the behaviour is set up in the
        // show listener. STATE_EXPANDED with skipCollapsed opens the sheet at full height, and
        // dragging it down dismisses it instead of stopping at the peek height.
        dialog?.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val setupRatio = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            bottomSheetBehavior = BottomSheetBehavior.from(setupRatio)
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior!!.skipCollapsed = true
            bottomSheetBehavior!!.isDraggable = true
        }
        initData()
        initControl()
    }

    private fun initData() {
        setData()
        activity?.runOnUiThread {
            try {
                // requireView throws once the view is gone, so the catch keeps a late UI update
                // from crashing the app.
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setData() {
        // A non-null adapter means the list is already bound, so only a refresh is needed.
        if (adapter != null) {
            activity?.runOnUiThread {
                adapter?.notifyDataSetChanged()
            }
            return
        }
        // The list starts unfiltered, with every item except the excluded one.
        itemList.addAll(itemListOrigin)

        val layoutManager = StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // setData is reached from onViewCreated on the main thread, where runOnUiThread runs the
        // block at once, so the adapter exists before initControl attaches the search listener.
        requireActivity().runOnUiThread {
            adapter = CurrencySelectAdapter(requireContext(), itemList)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()

            adapter!!.onItemClickListener = object : CurrencySelectAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemCurrencyPrice, position: Int) {
                    handleItemClick(itemObj)
                }
            }
        }
    }

    private fun handleItemClick(itemObj: ItemCurrencyPrice) {
        // The sheet is dismissed before the listener runs, so whatever the listener shows next is
        // not placed under this sheet.
        dismiss()
        onItemSelectListener?.onItemSelected(itemObj)
    }

    private fun showErrorNetwork(message: String?) {
        if (message == null) { return }
        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing before the adapter exists changes nothing.
                if (adapter == null) { return }
                val text = requireView().findViewById<EditText>(R.id.editSearch).text.toString().trim()
                if (text.isEmpty()) {
                    itemList.clear()
                    itemList.addAll(itemListOrigin)
                } else {
                    itemList.clear()
                    itemListOrigin.forEach {
                        // Matching ignores case and uses the trimmed query; the name is checked
                        // only when the code does not match. For example, "us" matches code "USD".
                        // If the code does not match and the name is null, the !! throws.
                        if (it.code!!.contains(text, true) || it.name!!.contains(text, true)) {
                            itemList.add(it)
                        }
                    }
                }

                // itemList is filled again in place rather than replaced, so the adapter is told
                // to redraw the same list object it was given.
                adapter!!.notifyDataSetChanged()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        requireView().findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // IME_NULL covers the Enter key on a hardware keyboard. Returning true consumes
                // the action, so the editor performs no default action after the keyboard is
                // hidden.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyboard(requireContext(), requireView().findViewById(R.id.editSearch))
                    return true
                }
                // Other editor actions go back to the default handling.
                return false
            }
        })
    }
}
