/*
 * Shows a filter screen with up to three sections: category and brand as two-column checkbox
 * grids, and status as a one-column radio list. The three lists come from the saved state when
 * there is one, otherwise from the fragment arguments. The adapters change the items' isChecked
 * flags in place. Reset clears those flags, and apply or back hands the same list objects to
 * onResultListener, so the listener sees the user's choices without any copying. Lists that are
 * null or empty leave their section untouched.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.mlsdev.animatedrv.AnimatedRecyclerView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class VoucherFilterFragment : Fragment() {

    /**
     * These lists are the only filter state. Each adapter is built on the same list instance, so
     * onSaveInstanceState, the reset button and goBack all read the flags the adapters changed.
     */
    var statusList: ArrayList<ItemBaseCategory>? = null
    var categoryList: ArrayList<ItemBaseCategory>? = null
    var brandList: ArrayList<ItemBaseCategory>? = null
    var onResultListener: OnResultListener? = null

    /**
     * Kept here because initData runs later through init() and has no parameter of its own to read
     * saved state from.
     */
    var savedInstanceState: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_voucher_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.savedInstanceState = savedInstanceState

        init()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the keys read in initData, and also the keys the caller uses in
        // the arguments bundle.
        outState.putParcelableArrayList("TAB_LIST", statusList)
        outState.putParcelableArrayList("CATEGORY_LIST", categoryList)
        outState.putParcelableArrayList("BRAND_LIST", brandList)
        super.onSaveInstanceState(outState)
    }

    fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        (activity as BaseActivity).setFullStatusTransparentFragment(view?.findViewById<View>(R.id.layoutActionbar))
    }

    fun initData() {
        // Saved state wins over arguments, so after recreation the user's checked flags come back
        // instead of the original selection from the arguments.
        if (savedInstanceState != null) {
            statusList = savedInstanceState!!.getParcelableArrayList<ItemBaseCategory>("TAB_LIST")
            categoryList =
                savedInstanceState!!.getParcelableArrayList<ItemBaseCategory>("CATEGORY_LIST")
            brandList = savedInstanceState!!.getParcelableArrayList<ItemBaseCategory>("BRAND_LIST")
        } else if (arguments != null) {
            statusList = arguments?.getParcelableArrayList<ItemBaseCategory>("TAB_LIST")
            categoryList = arguments?.getParcelableArrayList<ItemBaseCategory>("CATEGORY_LIST")
            brandList = arguments?.getParcelableArrayList<ItemBaseCategory>("BRAND_LIST")
        } else {
            // With neither source there is nothing to show, so no section is set up.
            return
        }

        initBoxCategory()
        initBoxBrand()
        initBoxStatus()
    }

    fun initBoxCategory() {
        // An empty or missing list leaves the title and the grid as the layout declares them.
        if (categoryList == null || categoryList!!.size == 0) return

        requireView().findViewById<TextView>(R.id.textBoxCategory).visibility = View.VISIBLE
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory).visibility =
            View.VISIBLE

        val textTitle = requireView().findViewById<TextView>(R.id.textBoxCategory)!!
        setUnderline(textTitle)

        // Two columns, and the decoration is given the same count of 2 so the item spacing fits
        // the column layout.
        val spanCount = 2
        val mItemSpace = resources.getDimensionPixelSize(R.dimen.space_item)
        val mItemDecoration = SpacesItemDecoration(mItemSpace, 2)
        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

        // The adapter gets categoryList itself, not a copy, so each tap changes the entries that
        // goBack later reports.
        val adapter =
            CheckboxAdapter(activity!!, categoryList!!, CheckboxAdapter.STYLE_CHECKBOX)
        // init runs from onViewCreated on the main thread, where runOnUiThread runs the block at
        // once, so the recycler is set up before this method returns.
        activity?.runOnUiThread {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory)!!.addItemDecoration(mItemDecoration)
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory)!!.layoutManager = layoutManager
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory)!!.adapter = adapter
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory)!!.scheduleLayoutAnimation()
        }
    }

    fun initBoxBrand() {
        // Same guard as for categories: a null or empty brand list skips the whole section.
        if (brandList == null || brandList!!.size == 0) return

        requireView().findViewById<TextView>(R.id.textBoxBrand).visibility = View.VISIBLE
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand).visibility =
            View.VISIBLE

        val textTitle = requireView().findViewById<TextView>(R.id.textBoxBrand)
        setUnderline(textTitle)

        val spanCount = 2
        val mItemSpace = resources.getDimensionPixelSize(R.dimen.space_item)
        val mItemDecoration = SpacesItemDecoration(mItemSpace, 2)
        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

        val adapter =
            CheckboxAdapter(activity!!, brandList!!, CheckboxAdapter.STYLE_CHECKBOX)
        activity?.runOnUiThread {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand)!!.addItemDecoration(mItemDecoration)
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand)!!.layoutManager = layoutManager
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand)!!.adapter = adapter
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand)!!.scheduleLayoutAnimation()
        }
    }

    fun initBoxStatus() {
        if (statusList == null || statusList!!.size == 0) return

        requireView().findViewById<TextView>(R.id.textBoxStatus).visibility = View.VISIBLE
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerStatus).visibility =
            View.VISIBLE

        val textTitle = requireView().findViewById<TextView>(R.id.textBoxStatus)
        setUnderline(textTitle)

        // Status uses a single column, with a decoration count of 1 to match.
        val spanCount = 1
        val mItemSpace = resources.getDimensionPixelSize(R.dimen.space_item)
        val mItemDecoration = SpacesItemDecoration(mItemSpace, 1)
        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

        // The radio style goes with the single-choice logic in the click listener below.
        val adapter = CheckboxAdapter(activity!!, statusList!!, CheckboxAdapter.STYLE_RADIO_BUTTON)
        activity?.runOnUiThread {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerStatus)!!.addItemDecoration(mItemDecoration)
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerStatus)!!.layoutManager = layoutManager
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerStatus)!!.adapter = adapter
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerStatus)!!.scheduleLayoutAnimation()
        }

        // Set after the adapter is attached, which is harmless because the block above has already
        // run synchronously and no tap can arrive before this line.
        adapter.onItemClickListener = object : CheckboxAdapter.OnItemClickListener {
            override fun onClick(itemObj: ItemBaseCategory, position: Int) {
                for (obj in statusList!!) {
                    obj.isChecked = false
                }

                // Every entry was just cleared, so if itemObj belongs to statusList this always
                // sets it to true. For example, tapping the entry that is already checked first
                // clears it, then sets it back, so one entry stays selected.
                itemObj.isChecked = !itemObj.isChecked

                // The refresh is posted 200 ms later on the main looper instead of running inside
                // the click callback.
                Handler(Looper.getMainLooper()).postDelayed(
                    { adapter.notifyDataSetChanged() }, 200
                )
            }
        }
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack)!!.setOnClickListener {
            goBack(false)
        }

        requireView().findViewById<TextView>(R.id.buttonReset).setOnClickListener {
            // Only lists that exist are cleared. The recycler's adapter may be null if the section
            // was never set up, so the safe call skips the refresh in that case.
            if (categoryList != null) {
                for (item in categoryList!!) item.isChecked = false
                val adapter =
                    requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerCategory)!!.adapter
                adapter?.notifyDataSetChanged()
            }

            if (brandList != null) {
                for (item in brandList!!) item.isChecked = false
                val adapter =
                    requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerBrand)!!.adapter
                adapter?.notifyDataSetChanged()
            }

            // Status is a single choice: reset to the first entry
            if (statusList != null && statusList!!.size > 0) {
                for (item in statusList!!) item.isChecked = false
                // The size check just above guarantees that index 0 exists.
                statusList!![0].isChecked = true
                val adapter =
                    requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerStatus)!!.adapter
                adapter?.notifyDataSetChanged()
            }
        }

        // Apply and back both go through goBack, differing only in the success flag passed to the
        // listener.
        requireView().findViewById<TextView>(R.id.buttonApply)!!.setOnClickListener {
            goBack(true)
        }

        // Registered with this fragment as the lifecycle owner, so the callback is dropped when
        // the fragment is destroyed, and while it is active it replaces the default back
        // behaviour.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack(false)
            }
        })
    }

    /**
     * The listener is notified first, and only then does the host activity go back.
     */
    fun goBack(success: Boolean) {
        // The lists passed here are the live ones, and statusList may be null if there were no
        // arguments or saved state.
        onResultListener?.onResult(success, categoryList, brandList, statusList)

        // Only a VoucherActivity host is asked to go back. Any other host gets only the listener
        // call.
        if (activity is VoucherActivity) {
            (activity as VoucherActivity).goBack(false)
        }
    }

    fun setUnderline(textView: TextView) {

    }

    /**
     * A listener receives the three lists with their current isChecked flags, and success tells
     * apply (true) apart from the back button or system back (false).
     */
    interface OnResultListener {
        fun onResult(
            success: Boolean,
            categoryList: ArrayList<ItemBaseCategory>?,
            brandList: ArrayList<ItemBaseCategory>?,
            statusList: ArrayList<ItemBaseCategory>?,
        )

    }

}
