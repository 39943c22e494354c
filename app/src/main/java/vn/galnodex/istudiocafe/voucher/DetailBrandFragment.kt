/*
 * Shows one brand's detail screen. It reads a brand id and name from saved state or from the
 * fragment arguments, fetches the brand, and fills the header views. It then fetches the vouchers
 * tied to that brand and lists them below. onViewCreated runs initUI, initData and initControl in
 * that order. initData starts getData, whose success callback calls setData and then
 * getRelateData, and a non-empty voucher list is passed to setRelateData. The request callbacks
 * move view changes onto the UI thread with runOnUiThread, tapping either notice text retries its
 * request, and both stored requests are cancelled in onDestroyView.
 */
package vn.galnodex.istudiocafe.voucher

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.mlsdev.animatedrv.AnimatedRecyclerView
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.util.TextUtil

class DetailBrandFragment : Fragment() {

    var isViewCreated = false
    /**
     * Holds the brand detail request so it can be cancelled before a re-fetch and in
     * onDestroyView; onPreRequest replaces it with the request ServiceManager actually issues.
     */
    var myHttpRequest: MyHttpRequest? = null
    var myHttpRequestRelate: MyHttpRequest? = null
    /**
     * True while a detail request is in flight; cleared when there is no network and when a
     * response arrives on an attached fragment.
     */
    var isLoading = false
    /**
     * Kept so initData can prefer restored state over the original arguments.
     */
    var savedInstanceState: Bundle? = null

    /**
     * -1 means no brand; initData stops before any request is made.
     */
    var brandId = -1
    var brandName = ""
    /**
     * Assigned only in the detail success callback, right before setData reads it; reading it
     * earlier throws.
     */
    lateinit var itemBrand : ItemBrand

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detail_brand, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        initUI()
        initData()
        initControl()
    }

    /**
     * Uses the same "ID" and "NAME" keys that initData reads, so a recreated fragment reloads the
     * same brand.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("ID", brandId)
        outState.putString("NAME", brandName)

        super.onSaveInstanceState(outState)
    }

    fun initUI() {
        (activity as BaseActivity).setFullStatusTransparentFragment(view?.findViewById(R.id.layoutActionbar))
        // load image for image background
        MyApplication.getInstance().loadDrawableImageNow(activity as Context, R.drawable.bg_main_tt,
            view?.findViewById(R.id.imageBgMain))
    }

    fun initData() {
        // Restored state wins over arguments; for example, after a rotation with ID 12 saved, 12
        // is used. If both bundles are null, nothing loads.
        val bundleData = savedInstanceState ?: arguments ?: return
        brandId = bundleData.getInt("ID", -1)
        // A bundle without an "ID" key yields the default -1 and ends setup here.
        if(brandId == -1)
            return

        brandName = bundleData.getString("NAME", "")
        requireView().findViewById<TextView>(R.id.textActionbarTitle).text = brandName

        getData()
    }

    /**
     * A null message leaves the screen unchanged; otherwise the notice replaces both the content
     * and the spinner.
     */
    fun showErrorNetwork(error: String?) {
        if(error == null)
            return

        activity?.runOnUiThread {
            // Catches the IllegalStateException that requireView throws if the view is already
            // gone when the posted block runs.
            try {
                requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textNotify).text = error
                requireView().findViewById<LinearLayout>(R.id.layoutContent).visibility = View.GONE
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getData() {
        // Blocks a second detail request, such as repeated taps on the notice, while one is still
        // running.
        if(isLoading || isDetached)
            return

        isLoading = true

        if(!MyApplication.getInstance().isNetworkConnect()) {
            // Reset before returning so that tapping the notice can retry.
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE

        // The first call creates an instance, and later calls cancel the previous request before
        // issuing a new one.
        if (myHttpRequest == null)
            myHttpRequest = MyHttpRequest(activity as Context)
        else
            myHttpRequest?.cancel()

        val requestParams = RequestParams()
        // The brand id is sent as a string under the "id" key.
        requestParams.put("id",brandId.toString())
        ServiceManager.getBrandDetail(requireActivity(),
            requestParams, object : ServiceManager.OnBrandDetailRequestListener {

                override fun onPreRequest(request: MyHttpRequest) {
                    myHttpRequest = request
                }

                override fun onResponse(success: Boolean, error: String?, brand: ItemBrand?) {
                    // Stops late responses from touching views after the fragment has been
                    // detached.
                    if (isDetached)
                        return

                    isLoading = false

                    // show error network
                    if (!success) {
                        // A failure shows the server or network message, and tapping that text
                        // calls getData again.
                        activity?.runOnUiThread { showErrorNetwork(error) }
                        return
                    }

                    // show error no data
                    if (brand == null) {
                        // A successful reply without a brand is treated as empty data.
                        activity?.runOnUiThread { showErrorNetwork(requireActivity().resources.getString(R.string.msg_empty_data)) }
                        return
                    }

                    // show content main
                    isLoading = false
                    activity?.runOnUiThread {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                            View.GONE
                    }

                    // Set before the UI-thread block so setData sees this brand.
                    itemBrand = brand
                    requireActivity().runOnUiThread {
                        try {
                            setData()
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                    // Related vouchers are requested only after the brand itself has loaded, and
                    // the call is made from the callback thread.
                    getRelateData()
                }
            })
    }

    fun setData() {
        // load image thumbnail
        val screenSize = ScreenSize(requireActivity())
        // The thumbnail height is 5/8 of the screen width; for example, 1080 px wide gives 1080 *
        // 5 / 8 = 675 px, using integer division.
        val height = screenSize.width * 5 / 8
        // The cast requires the thumbnail's parent to be a LinearLayout. The height is changed on
        // the existing params object in place.
        val layoutParams = requireView().findViewById<ImageView>(R.id.imageThumbnail).layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height
        MyApplication.getInstance().loadImage(requireActivity() as Context,
            requireView().findViewById(R.id.imageThumbnail), itemBrand.image)

        MyApplication.getInstance().loadImage(requireActivity() as Context,
            requireView().findViewById(R.id.imageBrand), itemBrand.logo,true)

        MyApplication.getInstance().loadImage(requireActivity() as Context,
            requireView().findViewById(R.id.imageMap), itemBrand.map)

        // A null brand name is shown as empty text.
        requireView().findViewById<TextView>(R.id.textBrandName).text = itemBrand.name?:""
        requireView().findViewById<TextView>(R.id.textBrandPlace).text = itemBrand.location
        // The description is rendered as HTML through TextUtil instead of being set as plain text.
        TextUtil.setHtmlTextView(itemBrand.description,requireView().findViewById(R.id.textBrandDescription))
        // Switches the screen from the loading or notice state to the content state.
        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layoutContent).visibility = View.VISIBLE
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE

    }

    fun getRelateData() {
        val requestParams = RequestParams()
        // This endpoint takes the brand id under "brandid", not "id".
        requestParams.put("brandid", brandId.toString())
        ServiceManager.getVoucherList(
            requireActivity(),
            ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/list"),
            requestParams,
            object : ServiceManager.OnVoucherRequestListener {
                override fun onPreRequest(request: MyHttpRequest) {
                    myHttpRequestRelate = request
                }

                override fun onResponse(
                    success: Boolean,
                    error: String?,
                    itemList: ArrayList<ItemVoucher>?
                ) {
                    if (isDetached)
                        return

                    // show error
                    if (!success) {
                        activity?.runOnUiThread {
                            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate).visibility =
                                View.GONE
                            requireView().findViewById<LoadingIndicatorView>(R.id.progressBarRelate).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.textNotifyRelate).visibility =
                                View.VISIBLE
                        }
                        return
                    }

                    // With no related vouchers, the whole layoutEndow section is hidden and no
                    // retry is offered.
                    if (itemList == null || itemList.size == 0) {
                        activity?.runOnUiThread {
                            requireView().findViewById<LinearLayout>(R.id.layoutEndow).visibility = View.GONE
                        }
                        return
                    }

                    // Called on the callback thread; setRelateData builds the adapter there and
                    // posts only the view changes.
                    try {
                        setRelateData(itemList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            })
    }

    fun setRelateData(itemList: ArrayList<ItemVoucher>) {
        // init recycler view
        val spaceItem: Int =
            resources.getDimensionPixelSize(R.dimen.space_item)
        val spacesItemDecoration = SpacesItemDecoration(spaceItem, 1, false)

        // A staggered grid with one span lays the vouchers out as a plain vertical list.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        // A new adapter is built on every load, so a retry replaces the old list completely.
        val voucherAdapter = VoucherAdapter(requireActivity(), itemList, VoucherAdapter.STYLE_LIST_STRING, 1)

        activity?.runOnUiThread {
            // Set inside the UI block before the adapter is attached to the list.
            voucherAdapter.showLayoutUser = true
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate).visibility =
                View.VISIBLE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBarRelate).visibility =
                View.GONE

            // Adds the decoration only once, so retries do not stack extra spacing between items.
            if (requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate).itemDecorationCount == 0)
                requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate).addItemDecoration(spacesItemDecoration)

            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate).layoutManager =
                staggeredGridLayoutManager
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate).adapter =
                voucherAdapter
            // Plays the layout animation for the newly attached adapter on the next layout pass.
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)
                .scheduleLayoutAnimation()

            voucherAdapter.onItemClickListener = object : VoucherAdapter.OnItemClickListener {
                override fun onClick(itemObj: ItemVoucher, position: Int) {
                    // Opens the voucher detail with the item parceled under "data"; nothing
                    // happens when another activity hosts this fragment.
                    if (activity is VoucherActivity)
                        (activity as VoucherActivity).showDetailVoucherFragment(Bundle().apply { putParcelable("data", itemObj) }, null)
                }
            }
        }

    }
    fun initControl() {
        // Back navigation only works when the host is a VoucherActivity.
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            if (activity is VoucherActivity)
                (activity as VoucherActivity).goBack(false)
        }
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            // Shows the main spinner before retrying, since showErrorNetwork hid it.
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                View.VISIBLE
            getData()
        }

        requireView().findViewById<TextView>(R.id.textNotifyRelate).setOnClickListener {
            // Hides the notice and shows the related spinner before re-requesting, reversing the
            // failure branch of getRelateData.
            requireView().findViewById<TextView>(R.id.textNotifyRelate).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBarRelate).visibility =
                View.VISIBLE
            getRelateData()
        }
    }

    override fun onDestroyView() {
        // Cancels both requests before the view is destroyed, because their callbacks call
        // requireView.
        myHttpRequest?.cancel()
        myHttpRequestRelate?.cancel()

        super.onDestroyView()
    }
}
