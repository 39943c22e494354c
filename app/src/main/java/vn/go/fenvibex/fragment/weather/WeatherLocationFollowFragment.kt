/*
 * Shows a bottom sheet of saved weather locations read from DBManager, where the user can pick
 * one, delete entries in an edit mode, or add new ones through WeatherLocationAddFragment.
 * onCreate reads the arguments, then onViewCreated sets the sheet to open expanded, fills
 * itemList, builds the adapter in initData and wires the buttons in initControl. itemList is
 * changed in place by the delete and add handlers, and each change is followed by an adapter
 * refresh and by isShowButtonChange, so the change button's visibility matches the list size.
 * Picks, removals and additions are passed on to onItemWeatherLocationListener, which the caller
 * sets.
 */
package vn.go.fenvibex.fragment.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.WeatherLocationFollowAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseBottomSheetDialogFragment
import vn.go.fenvibex.listener.OnItemWeatherLocationListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.DBManager
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class WeatherLocationFollowFragment : BaseBottomSheetDialogFragment() {

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var type: String? = null
    var onItemWeatherLocationListener: OnItemWeatherLocationListener? = null
    private val itemList = ArrayList<ItemWeatherLocation>()
    private var adapter: WeatherLocationFollowAdapter? = null

    companion object {
        /**
         * The type is stored under the key "TYPE", and null is allowed; onCreate then reads it
         * back as null.
         */
        fun newInstance(type: String? = null): WeatherLocationFollowFragment {
            val fragment = WeatherLocationFollowFragment()
            val args = Bundle()
            args.putString("TYPE", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            type = it.getString("TYPE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_weather_location_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs when the dialog is shown and finds the sheet container by the material library's
        // id. Expanding it with skipCollapsed set opens it at full height, and dragging it down
        // hides it instead of stopping at the collapsed height.
        dialog?.setOnShowListener { dialog ->
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(
                R.id.design_bottom_sheet
            )
            bottomSheet?.let {
                bottomSheetBehavior = BottomSheetBehavior.from(it).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = true
                }
            }
        }

        initData()
        initControl()
    }

    private fun initData() {
        AppUtil.setRound(
            requireContext(),
            requireView().findViewById(R.id.buttonAdd),
            R.dimen.dimen_20
        )

        // A null or empty result leaves itemList empty.
        val list = DBManager.getLocationList(requireContext())
        // The adapter is created even when nothing is stored, so a location added later is shown.
        if (!list.isNullOrEmpty()) {
            itemList.addAll(list)
        }
        initAdapter()

        // The list is read synchronously above, so the loading indicator is hidden straight after.
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
        // For example, with two saved locations the change button shows, and with one or none it
        // is gone.
        isShowButtonChange()
    }

    private fun initAdapter() {
        val itemDecoration = SpacesItemDecoration(
            resources.getDimensionPixelSize(R.dimen.space_item),
            1
        )
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
            DefaultItemAnimator()

        // Activity.runOnUiThread runs the block at once when called on the main thread, as it is
        // here from onViewCreated.
        requireActivity().runOnUiThread {
            adapter = WeatherLocationFollowAdapter(requireContext(), itemList)
            // The decoration is added only when none is attached, so calling this again does not
            // stack the spacing.
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .addItemDecoration(itemDecoration)
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                layoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()

            adapter!!.onItemClickListener = object : WeatherLocationFollowAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemWeatherLocation, position: Int) {
                    onItemWeatherLocationListener?.onSelected(itemObj)
                    // The sheet closes after passing on the pick.
                    dismiss()
                }

                override fun onDeleteClick(itemObj: ItemWeatherLocation, position: Int) {
                    super.onDeleteClick(itemObj, position)

                    // Storage is updated and the caller told before the item leaves the local
                    // list. The list removal matches by the equals of ItemWeatherLocation.
                    DBManager.removeLocation(requireContext(), itemObj)
                    onItemWeatherLocationListener?.onRemove(itemObj)

                    itemList.remove(itemObj)

                    // With three items, deleting one leaves two, so the list refreshes and edit
                    // mode stays on. Deleting down to one leaves edit mode through
                    // handleChange(false), which also refreshes the adapter and resets the button
                    // label; the next line then hides the button.
                    if (itemList.size > 1) adapter!!.notifyDataSetChanged()
                    else handleChange(false)

                    isShowButtonChange()
                }
            }
        }
    }

    //Xử lý chuyển trạng thái cho nút chuyển
    private fun handleChange(isChange: Boolean) {
        // The button label doubles as the edit-mode state, and the click handler in initControl
        // reads it to decide which way to switch.
        if (isChange) {
            adapter?.isShowButtonDelete = true
            adapter?.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.buttonChange).text = getString(R.string.done)
        } else {
            adapter?.isShowButtonDelete = false
            adapter?.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.buttonChange).text = getString(R.string.change)
        }
    }

    //Hiện ẩn nút chuyển
    private fun isShowButtonChange(): Boolean {
        // It returns whether the button is shown, so callers can use it as a guard.
        return if (itemList.size > 1) {
            requireView().findViewById<TextView>(R.id.buttonChange).visibility = View.VISIBLE
            true
        } else {
            requireView().findViewById<TextView>(R.id.buttonChange).visibility = View.GONE
            false
        }
    }

    private fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.buttonChange).setOnClickListener {
            // Clicks do nothing unless more than one location exists. A label equal to the change
            // string turns edit mode on, and any other label turns it off.
            if (isShowButtonChange()) {
                if (requireView().findViewById<TextView>(R.id.buttonChange).text.toString() == getString(
                        R.string.change
                    )
                ) {
                    handleChange(true)
                } else {
                    handleChange(false)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.buttonAdd).setOnClickListener {
            val fragment = WeatherLocationAddFragment.newInstance()
            fragment.onItemWeatherLocationListener = object : OnItemWeatherLocationListener {
                override fun onAdd(itemObj: ItemWeatherLocation) {
                    // The item is added to the list and passed on only when DBManager.addLocation
                    // returns true; on false nothing changes.
                    if(DBManager.addLocation(requireContext(), itemObj)) {
                        itemList.add(itemObj)
                        adapter?.notifyDataSetChanged()
                        onItemWeatherLocationListener?.onAdd(itemObj)
                        isShowButtonChange()
                    }
                }
            }

            showBottomSheetDialog(fragment)
        }
    }
}
