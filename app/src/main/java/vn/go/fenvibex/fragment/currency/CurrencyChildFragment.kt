/*
 * Shows one currency group's prices inside a rounded card. newInstance packs an ItemCurrency into
 * the arguments under "data", onCreate reads it back, and onViewCreated builds the view from it.
 * When the group has no prices, only a notice text is shown and list setup is skipped. Otherwise
 * the update time is shown and a single-column RecyclerView is bound to a CurrencyPriceAdapter
 * over the price list.
 */
package vn.go.fenvibex.fragment.currency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CurrencyPriceAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.model.ItemCurrency
import vn.galnodex.istudiocafe.service.MyHttpRequest

class CurrencyChildFragment : BaseFragment() {
    private var isLoading = false
    private lateinit var itemObj: ItemCurrency
    private var myHttpRequest: MyHttpRequest? = null

    companion object {
        /**
         * Passing the item through the arguments bundle lets the system rebuild the fragment with
         * the same data after recreation; the key "data" must match the one read in onCreate.
         */
        fun newInstance(itemGold: ItemCurrency): CurrencyChildFragment {
            val fragment = CurrencyChildFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemGold)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the bundle lacks "data". If arguments are null, itemObj stays
            // uninitialised and the first read in initData throws instead.
            itemObj = it.getParcelable("data")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initControl()
    }
    private fun initData() {
        AppUtil.setRound(requireContext(), requireView().findViewById(R.id.layoutRoot), R.dimen.dimen_5)
        val listPrice = itemObj.data
        // A null list and an empty list both end here: only the notice is shown, and the adapter
        // and update time are never set.
        if (listPrice.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutName).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            return
        } else {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutName).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }

        // A null update time is shown as an empty label.
        requireView().findViewById<TextView>(R.id.textUpdateTime).text = itemObj.updateTime ?: ""

        // A staggered grid with one span lays items out as a plain vertical list.
        val layoutManager = StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL)
        // This says item changes never change the RecyclerView's own size, so it can skip
        // measuring itself again when the data changes.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        val adapter = CurrencyPriceAdapter(requireContext(), listPrice)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()
    }

    private fun initControl() {

    }
}
