/*
 * Shows one car category's details as a single-column list and opens a bottom sheet with one car's
 * specs when an item is tapped. It can also open a preselected detail once, after a delay.
 * newInstance packs the category and the optional detail into the arguments, and onCreate unpacks
 * them. onViewCreated then runs initData, which builds the list and schedules the preselected
 * sheet, and then initControl. formatPrice is shared by the sheet's two price fields.
 */
package vn.go.fenvibex.fragment.car

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.fragment_car_child.*

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CarAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

class CarChildFragment : BaseFragment() {

    /**
     * Set only in onCreate when arguments exist, so creating the fragment without newInstance
     * makes initData throw when it reads this property.
     */
    private lateinit var itemObj: ItemCar
    /**
     * Cleared by the delayed callback, so if initData runs again on this same instance, for
     * example when its view is recreated from the back stack, the sheet is not scheduled a second
     * time.
     */
    private var itemCarDetail: ItemCarDetail? = null
    private var myHttpRequest: MyHttpRequest? = null
    private var isLoading = false


    companion object {
        /**
         * When itemCarDetail is left at its default, null is stored under "data_child", and
         * onCreate reads it back as null.
         */
        fun newInstance(itemCar: ItemCar, itemCarDetail: ItemCarDetail? = null): CarChildFragment {
            val fragment = CarChildFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", itemCar)
            bundle.putParcelable("data_child", itemCarDetail)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The unit depends only on whether the text contains a dot: "1.5" gives "1.5 tỷ", "850"
         * gives "850 triệu", and null or "" gives "".
         */
        fun formatPrice(data: String?): String {
            return if (data.isNullOrEmpty()) {
                ""
            } else {
                if (data.contains(".")) {
                    "$data tỷ"
                } else {
                    "$data triệu"
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            itemObj = bundle.getParcelable<ItemCar>("data")!!
            itemCarDetail = bundle.getParcelable("data_child")
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_car_child, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initControl()
    }

    private fun initData() {
        val list = itemObj.data
        // A null or empty list shows the notice and returns early, so a preselected detail is
        // never opened in that case.
        if (list.isNullOrEmpty()) {
            textNotify.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            return
        }
        textNotify.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        val space = resources.getDimensionPixelSize(R.dimen.space_item)
        val itemDecoration = SpacesItemDecoration(space, 1)
        // With a span count of 1, this staggered grid lays items out as a plain vertical list.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.setHasFixedSize(true);
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The count check keeps spacing from doubling if initData runs again on the same
        // RecyclerView.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(itemDecoration)
        val adapter = CarAdapter(requireContext(), list)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.adapter = adapter
        recyclerView.scheduleLayoutAnimation()
        adapter.onItemClickListener = object : CarAdapter.OnItemClickListener {
            override fun onClick(itemObj: ItemCarDetail, position: Int) {
                showDetail(itemObj)
            }
        }

        // Open the preselected detail shortly after the list is shown
        itemCarDetail?.let { itemObj ->
            Handler(Looper.getMainLooper()).postDelayed({
                // Opens 1000 ms after the list is set up, once only, while the view still exists.
                if (isAdded && view != null && itemCarDetail != null) {
                    itemCarDetail = null
                    showDetail(itemObj)
                }
            }, 1000)
        }
    }

    private fun showDetail(itemObj: ItemCarDetail) {
        val inflater = layoutInflater
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.layout_car_detail, null)
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialog)
        dialog.setContentView(view)
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        // design_bottom_sheet is the Material sheet container, and the non-null assertion throws
        // if it is absent.
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<View>(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Because skipCollapsed is true, dragging the sheet down hides it instead of stopping in
        // the collapsed state.
        behavior.skipCollapsed = true
        behavior.isDraggable = true
        // After setContentView, the view's parent is the sheet container, whose CoordinatorLayout
        // params get dimen_10 margins on the left and right.
        val layout = (view.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val marginX = resources.getDimensionPixelSize(R.dimen.dimen_10)
        layout.setMargins(marginX, 0, marginX, 0)
        AppUtil.loadImage(requireContext(), dialog.findViewById<ImageView>(R.id.imageIcon), itemObj.image)
        // Each of these lookups asserts that the id exists in layout_car_detail, and each missing
        // text falls back to an empty string.
        dialog.findViewById<TextView>(R.id.textName)!!.text = itemObj.name ?: ""
        dialog.findViewById<TextView>(R.id.textType)!!.text = itemObj.type ?: ""
        dialog.findViewById<TextView>(R.id.textBrand)!!.text = itemObj.brand ?: ""
        dialog.findViewById<TextView>(R.id.textOrigin)!!.text = itemObj.origin ?: ""
        // Both prices go through formatPrice, so a missing price shows as empty text.
        dialog.findViewById<TextView>(R.id.textPrice)!!.text = formatPrice(itemObj.price)
        dialog.findViewById<TextView>(R.id.textPriceSell)!!.text = formatPrice(itemObj.priceSell)
        dialog.findViewById<TextView>(R.id.textEngine)!!.text = itemObj.engine ?: ""
        dialog.findViewById<TextView>(R.id.textGear)!!.text = itemObj.gear ?: ""
        dialog.findViewById<TextView>(R.id.textPower)!!.text = itemObj.power ?: ""
        dialog.findViewById<TextView>(R.id.textMoment)!!.text = itemObj.moment ?: ""
        dialog.findViewById<TextView>(R.id.textSize)!!.text = itemObj.size ?: ""
        dialog.findViewById<TextView>(R.id.textTankCapacity)!!.text = itemObj.tankCapacity ?: ""
        dialog.findViewById<TextView>(R.id.textGroundClearance)!!.text = itemObj.groundClearance ?: ""
        dialog.findViewById<ImageView>(R.id.buttonClose)!!.setOnClickListener {
            dialog.dismiss()
        }
        // Let the sheet be dragged only while the content is scrolled to the top
        dialog.findViewById<NestedScrollView>(R.id.scrollView)!!.viewTreeObserver.addOnScrollChangedListener {
            // The scroll view is looked up again on each scroll change, and any scrollY above 0
            // turns dragging off.
            behavior.isDraggable = dialog.findViewById<NestedScrollView>(R.id.scrollView)!!.scrollY == 0
        }
        dialog.show()
    }


    private fun initControl() {
    }

}
