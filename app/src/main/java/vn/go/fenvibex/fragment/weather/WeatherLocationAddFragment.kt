/*
 * Shows a bottom sheet that downloads weather locations through ServiceManager, lists them,
 * filters them by the text typed in the search box, and passes a tapped location to
 * onItemWeatherLocationListener before closing. Control runs from onViewCreated to getData, whose
 * callback goes to handleData and then to setData, which builds the adapter on the UI thread.
 * itemListOrigin keeps the full download, while itemList is the filtered copy that the adapter
 * displays. isLoading stops overlapping requests, and the pending request is cancelled when the
 * fragment detaches.
 */
package vn.go.fenvibex.fragment.weather

import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.WeatherLocationAddAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.listener.OnItemWeatherLocationListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.service.ServiceManager

/**
 * Build instances through newInstance so that the "TYPE" argument is present for onCreate.
 */
class WeatherLocationAddFragment : BottomSheetDialogFragment() {

    private var myHttpRequest: MyHttpRequest? = null

    /**
     * Set true in onPreRequest and false on a response or when offline, so getData does nothing
     * while a request is running.
     */
    private var isLoading = false
    private var type: String? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    var onItemWeatherLocationListener: OnItemWeatherLocationListener? = null

    /**
     * The adapter is given this exact list, so filtering changes it in place and then calls
     * notifyDataSetChanged instead of swapping lists.
     */
    private var itemList: ArrayList<ItemWeatherLocation> = arrayListOf()
    /**
     * Holds every downloaded location and is never filtered, so each search starts again from the
     * full set.
     */
    private var itemListOrigin: ArrayList<ItemWeatherLocation> = arrayListOf()

    private var adapter: WeatherLocationAddAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_weather_location_add, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sheet view only exists once the dialog is shown. Opening it expanded with
        // skipCollapsed means a drag down hides it instead of stopping at the peek height.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                bottomSheetBehavior = BottomSheetBehavior.from(it)
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheetBehavior!!.skipCollapsed = true
                bottomSheetBehavior!!.isDraggable = true
            }
        }

        initData()
        initControl()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        // Skips the call if a request is already running or the fragment has left its activity.
        if (isLoading || isDetached) {
            return
        }

        // When offline, the error text is shown at once and no request is made.
        val isConnected = AppUtil.isNetworkConnect(requireContext())

        if (!isConnected) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        ServiceManager.getWeatherLocation(requireContext(), null,
            object : ServiceManager.OnWeatherLocationRequestListener {
                // Keeps the request handle so that onDetach can cancel it.
                override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                    this@WeatherLocationAddFragment.myHttpRequest = myHttpRequest
                    isLoading = true
                }

                override fun onResponse(
                    isSuccess: Boolean,
                    message: String?,
                    statusCode: Int?,
                    itemList: ArrayList<ItemWeatherLocation>?
                ) {
                    handleData(isSuccess, message, itemList)
                }
            })
    }

    private fun handleData(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemWeatherLocation>?) {
        // UI changes below go through runOnUiThread, so this method can run on whatever thread the
        // callback uses.
        if (isDetached) return

        isLoading = false

        if (!isSuccess) {
            // A null message falls back to the generic network error. If the activity is gone,
            // that is null too and showErrorNetwork shows nothing.
            showErrorNetwork(message ?: activity?.getString(R.string.msg_network_error))
            return
        }

        // A successful call with no items is reported with the empty-data message rather than an
        // empty list.
        if (itemList.isNullOrEmpty()) {
            showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        // Results are added to both lists, so the full set is available for later searches.
        this.itemList.addAll(itemList)
        itemListOrigin.addAll(itemList)

        try {
            setData()

            activity?.runOnUiThread {
                try {
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                        View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setData() {
        // Once the adapter exists, the lists have already been updated in place and only a refresh
        // is needed.
        if (adapter != null) {
            activity?.runOnUiThread {
                adapter?.notifyDataSetChanged()
            }
            return
        }

        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // The filter runs before the adapter is built because the text watcher ignores typing
        // until an adapter exists. For example, if "ha" was typed while loading and 10 items
        // arrive with 3 matching, the list starts with those 3.
        requireActivity().runOnUiThread {
            applySearchFilter()
            adapter = WeatherLocationAddAdapter(requireContext(), itemList)

            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()

            adapter?.onItemClickListener = object : WeatherLocationAddAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemWeatherLocation, position: Int) {
                    handleItemClick(itemObj)
                }
            }
        }
    }

    /**
     * An empty query leaves itemList as the full set that handleData copied in.
     */
    private fun applySearchFilter() {
        val sText = requireView().findViewById<EditText>(R.id.editSearch).text.toString().trim()
        if (sText.isEmpty()) return
        itemList.clear()
        // Items whose notAccent is null never match.
        itemListOrigin.filterTo(itemList) { it.notAccent?.contains(sText, ignoreCase = true) == true }
    }

    private fun handleItemClick(itemObj: ItemWeatherLocation) {
        // The sheet is dismissed first, then the listener gets the item. If no listener is set,
        // the tap only closes the sheet.
        dismiss()
        onItemWeatherLocationListener?.onAdd(itemObj)
    }

    /**
     * With a null message nothing changes, so the progress indicator stays visible.
     */
    private fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                requireView().findViewById<TextView>(R.id.textNotify).text = message
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE

                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                    View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initControl() {
        val buttonBack = requireView().findViewById<ImageView>(R.id.buttonBack)
        buttonBack.setOnClickListener {
            dismiss()
        }

        // Tapping the error text retries: it hides the error, shows progress again and calls
        // getData.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                View.VISIBLE

            getData()
        }

        requireView().findViewById<EditText>(R.id.editSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Typing before the first successful load is ignored here. The current query
                    // is applied when data arrives.
                    if (adapter == null) {
                        return
                    }

                    // Each change rebuilds itemList from itemListOrigin, so deleting characters
                    // widens the results again. For example, with "ha noi" and "hue", typing "h"
                    // shows both, "ha" shows one and clearing the box shows both.
                    val sText = requireView().findViewById<EditText>(R.id.editSearch).text.toString().trim()

                    if (sText.isEmpty()) {
                        itemList.clear()
                        itemList.addAll(itemListOrigin)
                    } else {
                        itemList.clear()

                        for (i in itemListOrigin) {
                            if (i.notAccent == null) {
                                continue
                            }

                            if (i.notAccent.contains(sText, ignoreCase = true)) {
                                itemList.add(i)
                            }
                        }
                    }

                    // The early return above ensures the adapter is not null here.
                    adapter!!.notifyDataSetChanged()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        // on action search
        requireView().findViewById<EditText>(R.id.editSearch)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                    // Any of these four actions hides the keyboard and consumes the event. Other
                    // actions return false, so the default handling still applies.
                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                    ) {
                        AppUtil.hideKeyboard(
                            requireContext(),
                            requireView().findViewById<EditText>(R.id.editSearch)
                        )
                        return true
                    }

                    return false
                }
            })
    }

    override fun onDetach() {
        // Cancels the request started in getData so its result is not handled after the fragment
        // has left its activity.
        myHttpRequest?.cancel()

        super.onDetach()
    }

    companion object {

        /**
         * A null type is allowed, and onCreate then reads it back as null.
         */
        fun newInstance(type: String? = null): WeatherLocationAddFragment {
            val fragment = WeatherLocationAddFragment()
            val args = Bundle()
            args.putString("TYPE", type)
            fragment.arguments = args
            return fragment
        }
    }
}
