/*
 * Shows the price rows of one ItemGold. newInstance stores the item as a parcelable argument under
 * "data", onCreate reads it back, and onViewCreated builds the screen from it. When the item has
 * no rows, only the notice text is shown. Otherwise the name header, the update time and a
 * single-column list backed by GoldPriceAdapter are shown.
 */
package vn.go.fenvibex.fragment.gold

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.GoldPriceAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.model.ItemGold
import vn.galnodex.istudiocafe.service.MyHttpRequest

class GoldChildFragment: BaseFragment() {
    private lateinit var itemObj: ItemGold
    private var isLoading = false
    private var myHttpRequest: MyHttpRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes creation fail when the "data" argument is missing, so the fragment must
            // be built through newInstance. If there are no arguments at all, itemObj stays
            // uninitialized and initData throws when it reads it.
            itemObj = it.getParcelable("data")!!
        }
    }

    companion object {
        /**
         * Keeping the item in the arguments Bundle lets the framework hand it back when it
         * recreates the fragment.
         */
        fun newInstance(itemGold: ItemGold): GoldChildFragment {
            val fragment =
                GoldChildFragment()
            val args = Bundle()
            args.putParcelable("data", itemGold)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gold_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData runs here and not in onCreate because it reads views through requireView(),
        // which throws before onCreateView has returned a view.
        initData()
        initControl()
    }

    private fun initData() {
        AppUtil.setRound(
            requireContext(),
            requireView().findViewById(R.id.layoutRoot),
            R.dimen.dimen_5
        )
        // Both a null list and an empty list take this branch, so the data!! in the else branch
        // always sees a non-null list.
        if (itemObj.data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutName).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
        else {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutName).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

            // A null updateTime shows as blank text rather than the literal "null".
            requireView().findViewById<TextView>(R.id.textUpdateTime).text = itemObj.updateTime ?: ""

            // One span with orientation 1 (StaggeredGridLayoutManager.VERTICAL) stacks the rows in
            // a single vertical column.
            val staggeredGridLayoutManager = StaggeredGridLayoutManager(1, 1)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
                DefaultItemAnimator()
            val adapter =
                GoldPriceAdapter(
                    requireContext(),
                    itemObj.data!!
                )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = staggeredGridLayoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // This plays only when a layout animation is set on the RecyclerView; otherwise
            // nothing visible happens.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .scheduleLayoutAnimation()

        }
    }

    private fun initControl() {

    }

}
