/*
 * Shows one voucher's detail screen. It loads the voucher from a detail endpoint, fills the view,
 * and then shows either owner action buttons or a row of related vouchers fetched from a second
 * endpoint. onViewCreated reads the voucher and user from saved state or arguments and calls
 * getData. Its response stores the fresh voucher in itemObj and runs setData, which works out
 * isMyVoucher and hands off to checkShowBottomButton. Owner actions (sell, cancel sell, donate,
 * use) call further endpoints or open other screens, then update the buttons and the local
 * statusType so the next tap takes the matching branch. onDestroyView cancels both tracked
 * requests and reports any donated voucher id to onResultListener.
 */
package vn.galnodex.istudiocafe.voucher

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.mlsdev.animatedrv.AnimatedRecyclerView

import java.util.ArrayList
import java.util.Locale

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.listener.OnItemClickUserVoucherListener
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.MyDialog
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.util.TextUtil

/**
 * All state lives in mutable fields that the network callbacks and click listeners read and
 * replace. itemObj is swapped whenever a detail load succeeds or a related item is tapped, so
 * every later action works on the voucher shown last.
 */
class DetailVoucherFragment : Fragment() {
    var isViewCreated: Boolean = false
    /**
     * The voucher being shown. It starts from the "data" parcelable and is replaced by the server
     * copy after each successful detail load.
     */
    var itemObj: ItemVoucher? = null
    /**
     * The signed-in user, or null. setData compares its id with the voucher's userId to decide
     * ownership.
     */
    var itemUser: ItemUser? = null
    /**
     * Kept from onViewCreated so initData can prefer restored state over the fragment arguments.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Handle for the detail request. getData cancels it before each new load, and onDestroyView
     * cancels it.
     */
    var myHttpRequest: MyHttpRequest? = null
    /**
     * Handle for the related-vouchers request. It is stored only so onDestroyView can cancel it.
     */
    var myHttpRequestRelate: MyHttpRequest? = null
    /**
     * Set while a detail load is in flight. getData ignores new calls until the response or a
     * network check resets it.
     */
    var isLoading: Boolean = false
    /**
     * True only when the voucher's userId equals itemUser.id. Recomputed in setData before
     * checkShowBottomButton reads it.
     */
    var isMyVoucher: Boolean = false
    /**
     * The last donate sheet opened, kept so dismissDonateVoucherFragment can close it from
     * outside.
     */
    var donateVoucherFragment: DonateVoucherFragment? = null
    /**
     * Sent as "area_type" with both the detail and the related requests.
     */
    var areaType: String? = null
    /**
     * Id of the voucher donated from this screen. Non-null means onDestroyView reports success to
     * onResultListener.
     */
    var removeId: Int? = null

    /**
     * Told in onDestroyView whether a donation happened, with the donated id as text.
     */
    var onResultListener: OnResultListener? = null
    /**
     * Used by the use button when the host is not a VoucherActivity.
     */
    var onItemClickUserVoucherListener: OnItemClickUserVoucherListener? = null

    /**
     * Only inflates the layout. All binding waits for onViewCreated so that getView() is non-null
     * in the init methods.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_voucher, container, false)
    }

    /**
     * The order matters. savedInstanceState must be stored before initData reads it. initData
     * starts the network load, and initControl binds listeners on the same inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true

        initUI()
        initData()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys match the ones initData reads back, so a recreated fragment shows the same
        // voucher and user without a fresh user lookup.
        outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    /**
     * Makes the action bar sit under a transparent status bar only when hosted by VoucherActivity.
     * With any other host the safe cast yields null and that step is skipped. It also loads the
     * background image right away.
     */
    fun initUI() {
        (activity as? VoucherActivity)?.setFullStatusTransparentFragment(view?.findViewById(R.id.layoutActionbar))
        MyApplication.getInstance().loadDrawableImageNow(activity, R.drawable.bg_main_tt, view?.findViewById(R.id.imageBgMain))
    }

    /**
     * Picks the voucher, area type and user, then starts the detail load. It returns silently,
     * loading nothing, when there is neither saved state nor arguments, or when the chosen bundle
     * has no "data" voucher.
     */
    fun initData() {
        // Restored state wins over arguments, so after recreation the voucher saved in
        // onSaveInstanceState is used instead of the one first passed in.
        val bundle = if (savedInstanceState != null) savedInstanceState else (arguments ?: return)
        itemObj = bundle!!.getParcelable<ItemVoucher>("data") ?: return
        areaType = bundle.getString("area_type", null)
        // After recreation the user comes from the saved bundle and may be null. On a first start
        // it is taken from the app's data manager.
        itemUser = if (savedInstanceState != null) {
            savedInstanceState!!.getParcelable("USERNAME_TT")
        } else {
            MyApplication.getInstance().getDataManager().itemUser
        }

        // getData needs itemObj set, because it reads id, uniqueId, zType and userId from it with
        // non-null assertions.
        getData()
    }

    /**
     * Owner-only buttons are chosen by statusType. 0 and 8 show use, donate and sell. 1 shows the
     * cancel-sell label. 2, 3, 5 and 6 show the donated, used, expired and sold labels. 7 and 9
     * show the waiting label. Any other value matches no branch and leaves the buttons as they
     * were. Non-owners, or a missing user, get no buttons and the related list instead.
     */
    fun checkShowBottomButton() {
        // Both conditions are needed. A null user means nobody is signed in, and that is treated
        // like viewing someone else's voucher.
        if (isMyVoucher && itemUser != null) {
            view?.findViewById<View>(R.id.viewBottomSpace)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.layoutBottomButton)?.visibility = View.VISIBLE

            // Branches that do not set isEnabled keep whatever the sell button had before. For
            // example, status 3 keeps it clickable, so initControl's status-3 handler can open the
            // use screen.
            when (itemObj!!.statusType) {
                // The text, background and white text colour are reset here because an earlier
                // cancel-sell, donate or related-item load may have restyled the same button.
                0, 8 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_sell_now)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_red)
                    view?.findViewById<TextView>(R.id.buttonSell)?.setTextColor(ContextCompat.getColor(requireContext(),R.color.white_tt))
                }
                1 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_cancel_sell)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white_yellow)
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                }
                2 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_donated)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white)
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = false
                }
                3 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_detail_used)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white)
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                }
                5 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_expired)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white)
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = false
                }
                6 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_selled)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white)
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = false
                }
                7, 9 -> {
                    view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.buttonSell)?.text = getString(R.string.button_waiting)
                    view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white)
                    view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = false
                }
            }
        } else {
            // Non-owners get the related list. hideBottomButton turns on the related spinner
            // first, and getRelateData later replaces it with the list or hides it.
            hideBottomButton()
            getRelateData()
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a network callback thread as well as from
     * the main thread.
     */
    fun hideBottomButton() {
        activity?.runOnUiThread {
            view?.findViewById<View>(R.id.viewBottomSpace)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.layoutBottomButton)?.visibility = View.GONE
            // Shows the related-list spinner because the only caller starts getRelateData right
            // after.
            view?.findViewById<LoadingIndicatorView>(R.id.progressBarRelate)?.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the content with a tappable notice carrying the message. initControl makes that
     * notice retry getData. A null message leaves the screen unchanged.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) return

        activity?.runOnUiThread {
            // The views are found through getView(), which is null once the view is destroyed. The
            // try block guards the UI updates when the post runs late.
            try {
                view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.textNotify)?.text = message
                view?.findViewById<LinearLayout>(R.id.layoutContent)?.visibility = View.GONE
                view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads the voucher detail and, on success, replaces itemObj and runs setData on the UI
     * thread. Failure or an empty body ends in showErrorNetwork. The isLoading flag blocks
     * overlapping calls, and it is also skipped once the fragment is detached.
     */
    fun getData() {
        if (isLoading || isDetached) return
        isLoading = true

        val isNetworkConnect = MyApplication.getInstance().isNetworkConnect()
        // With no connection the flag is cleared at once, so a tap on the error notice can try
        // again.
        if (!isNetworkConnect) {
            isLoading = false
            val msg = activity?.getString(R.string.msg_network_error)
            showErrorNetwork(msg)
            return
        }

        // Hides an earlier error notice before the new request starts.
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE

        // The first call creates a handle. Later calls cancel whatever request the handle still
        // tracks before the new one starts.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }

        val params = RequestParams()
        params.put("id", itemObj!!.id.toString())
        params.put("unique_id", itemObj!!.uniqueId.toString())
        params.put("area_type", areaType)
        params.put("ztype", itemObj!!.zType)
        // userid is sent only when the voucher carries an owner id. Otherwise the key is left out
        // entirely.
        if (itemObj!!.userId != null) {
            params.put("userid", itemObj!!.userId.toString())
        }

        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/detail")
        ServiceManager.getVoucherDetail(requireActivity(), url, params, object : ServiceManager.OnVoucherDetailRequestListener {
            // ServiceManager hands back the request it created, so the field tracks the live
            // request that onDestroyView and the next getData cancel.
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                this@DetailVoucherFragment.myHttpRequest = myHttpRequest
            }

            override fun onResponse(isSuccess: Boolean, message: String?, itemObj: ItemVoucher?) {
                // A detached fragment drops the response without touching the views.
                if (isDetached) return

                isLoading = false
                if (!isSuccess) {
                    activity?.runOnUiThread {
                        showErrorNetwork(message)
                    }
                } else {
                    // A success with no parsed voucher is shown as the empty-data message rather
                    // than the server message.
                    if (itemObj == null) {
                        activity?.runOnUiThread {
                            showErrorNetwork(resources.getString(R.string.msg_empty_data))
                        }
                    } else {
                        isLoading = false
                        activity?.runOnUiThread {
                            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.GONE
                        }

                        // itemObj is replaced before setData runs, so the view, ownership check
                        // and buttons all reflect the server copy.
                        this@DetailVoucherFragment.itemObj = itemObj
                        activity?.runOnUiThread {
                            try {
                                setData()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Binds every detail field from itemObj, derives ownership, and then lets
     * checkShowBottomButton pick the bottom area. A null itemObj shows the empty-data message
     * instead.
     */
    fun setData() {
        if (itemObj == null) {
            val msg = activity?.getString(R.string.msg_empty_data)
            showErrorNetwork(msg)
            return
        }
        val screenSize = ScreenSize(requireActivity())
        // The thumbnail height is five eighths of the screen width, for example 1080 px wide gives
        // 675 px high.
        val width = screenSize.getWidth() * 5 / 8
        // The cast assumes the thumbnail's parent is a LinearLayout. Any other parent makes it
        // throw, which the try block in getData's callback catches.
        val imgLayout = view?.findViewById<ImageView>(R.id.imageThumbnail)?.layoutParams as LinearLayout.LayoutParams
        imgLayout.height = width

        val application = MyApplication.getInstance()
        application.loadImage(requireContext(), view?.findViewById(R.id.imageThumbnail), itemObj!!.image)
        view?.findViewById<TextView>(R.id.textTitle)?.text = itemObj!!.name ?: ""
        // The description is converted from HTML to plain text before trimming, so leading and
        // trailing blank lines from markup are removed.
        val desStr = TextUtil.getHtmlFormat(itemObj!!.description).toString()
        view?.findViewById<TextView>(R.id.textDescription)?.text = desStr.trim()

        view?.findViewById<TextView>(R.id.textExprireDate)?.text = itemObj!!.expiredDate ?: ""
        // Missing prices are shown as zero through TextUtil.formatMoney.
        view?.findViewById<TextView>(R.id.textDiscountPrice)?.text = getString(R.string.tittle_promotion_price) + TextUtil.formatMoney(itemObj!!.discountPrice ?: 0L)
        view?.findViewById<TextView>(R.id.textPrice)?.text = TextUtil.formatMoney(itemObj!!.price ?: 0L)
        // The formatted original price is read back so a strikethrough span can cover its whole
        // length.
        val price = view?.findViewById<TextView>(R.id.textPrice)?.text.toString()
        val spannable = SpannableString(price)
        spannable.setSpan(StrikethroughSpan(), 0, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.findViewById<TextView>(R.id.textPrice)?.text = spannable

        // Equal prices mean there is no discount, so the struck-through original price and the
        // percent label are hidden. Two null prices also compare equal here.
        if (itemObj!!.discountPrice == itemObj!!.price) {
            view?.findViewById<TextView>(R.id.textPrice)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.textPercent)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.textPrice)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.textPercent)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.textPercent)?.text = itemObj!!.percent
        }

        // The brand block is hidden when application.isEmpty reports the brand name as empty. The
        // logo and texts are still bound either way.
        if (application.isEmpty(itemObj!!.brandName)) view?.findViewById<LinearLayout>(R.id.layoutBrand)?.visibility = View.GONE
        else view?.findViewById<LinearLayout>(R.id.layoutBrand)?.visibility = View.VISIBLE
        application.loadImage(requireContext(), view?.findViewById(R.id.imageBrand), itemObj!!.brandLogo, true)
        view?.findViewById<TextView>(R.id.textBrandName)?.text = itemObj!!.brandName ?: ""
        view?.findViewById<TextView>(R.id.textBrandAbout)?.text = itemObj!!.brandDescription ?: ""

        // Voucher value and usage guide are rendered as HTML into their text views.
        TextUtil.setHtmlTextView(itemObj!!.voucherReceive, view?.findViewById(R.id.textVoucherValue))
        TextUtil.setHtmlTextView(itemObj!!.voucherTutorial ?: "", view?.findViewById(R.id.textGuide))
        view?.findViewById<TextView>(R.id.textPlaceUse)?.text = itemObj!!.voucherLocation ?: ""

        // Ownership needs a signed-in user whose id equals the voucher's userId. A voucher without
        // an owner id never matches.
        if (itemUser != null) {
            isMyVoucher = (itemUser!!.id == itemObj!!.userId)
        } else {
            isMyVoucher = false
        }

        // The owner box is shown only to other users, and only when the voucher has a positive
        // owner id.
        if (!isMyVoucher) {
            if (itemObj!!.userId != null && itemObj!!.userId!! > 0) {
                view?.findViewById<LinearLayout>(R.id.layoutBoxUserInfo)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.textUserName)?.text = itemObj!!.userName ?: ""
                application.loadImageCircle(requireContext(), view?.findViewById(R.id.imageAvatar), itemObj!!.userAvatar, R.drawable.ic_avatar)
            } else {
                view?.findViewById<LinearLayout>(R.id.layoutBoxUserInfo)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.layoutBoxUserInfo)?.visibility = View.GONE
        }

        // Content replaces the spinner and any notice only after every field is bound.
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.layoutContent)?.visibility = View.VISIBLE
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.GONE

        // This must run after isMyVoucher is set above, since the call reads it.
        checkShowBottomButton()
    }

    /**
     * Requests vouchers similar to the current one and shows them in a horizontal row. A failure
     * or an empty list hides the whole related block, including its spinner.
     */
    fun getRelateData() {
        val params = RequestParams()
        params.put("id", itemObj!!.id.toString())
        params.put("unique_id", itemObj!!.uniqueId.toString())
        params.put("area_type", areaType)

        // Unlike getData, this request is not guarded by a network check or the isLoading flag.
        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/detail/same")
        ServiceManager.getVoucherList(requireActivity(), url, params, object : ServiceManager.OnVoucherRequestListener {
            // Kept only so onDestroyView can cancel the request.
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                this@DetailVoucherFragment.myHttpRequestRelate = myHttpRequest
            }

            override fun onResponse(isSuccess: Boolean, message: String?, itemList: ArrayList<ItemVoucher>?) {
                if (isDetached) return

                // Failure, a null list and an empty list are all handled the same way.
                if (!isSuccess || itemList==null || itemList.size == 0) {
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.textBoxRelateTitle)?.visibility = View.GONE
                        view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.visibility = View.GONE
                        view?.findViewById<LoadingIndicatorView>(R.id.progressBarRelate)?.visibility = View.GONE
                    }
                    return
                }

                // setRelateData builds the adapter on the callback thread, so errors there are
                // caught instead of crashing.
                try {
                    setRelateData(itemList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Builds the adapter and layout objects first, then posts all view changes to the UI thread.
     */
    fun setRelateData(itemList: ArrayList<ItemVoucher>) {
        val space = resources.getDimensionPixelSize(R.dimen.space_item)
        // Spacing uses the shared space_item dimension.
        val spacesItemDecoration = SpacesItemDecoration(space, 1, true)
        // One span with horizontal orientation gives a single scrolling row.
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        val adapter = VoucherAdapter(requireActivity(), itemList, VoucherAdapter.STYLE_HORIZONTAL_STRING, 1)

        // The item click handler is set inside the same post, so it exists before any item can be
        // tapped.
        activity?.runOnUiThread {
            adapter.showLayoutUser = true
            view?.findViewById<TextView>(R.id.textBoxRelateTitle)?.visibility = View.VISIBLE
            view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.visibility = View.VISIBLE
            view?.findViewById<LoadingIndicatorView>(R.id.progressBarRelate)?.visibility = View.GONE
            // The decoration is added only on the first load. Later loads after a related item is
            // tapped would otherwise stack the spacing again.
            if (view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.getItemDecorationCount() == 0)
                view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.addItemDecoration(spacesItemDecoration)
            view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.setLayoutManager(layoutManager)
            view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.setAdapter(adapter)
            view?.findViewById<AnimatedRecyclerView>(R.id.recyclerViewRelate)?.scheduleLayoutAnimation()

            adapter.onItemClickListener = object : VoucherAdapter.OnItemClickListener {
                // Tapping a related voucher reuses this fragment. It swaps itemObj, shows the
                // spinner, scrolls to the top and reloads.
                override fun onClick(itemObj: ItemVoucher, position: Int) {
                    this@DetailVoucherFragment.itemObj = itemObj
                    view?.findViewById<LinearLayout>(R.id.layoutContent)?.visibility = View.GONE
                    view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
                    view?.findViewById<NestedScrollView>(R.id.scrollContent)?.scrollTo(0, 0)
                    // If a detail load is already running, getData ignores this call, and the
                    // spinner stays until that earlier load finishes.
                    getData()
                }
            }
        }
    }

    /**
     * Opens a dialog where the owner enters a sale price for itemObj. The send button hands the
     * entered text and the dialog to sellVoucher, which closes the dialog only on success.
     */
    fun showSellLayout() {
        val dialog = MyDialog(requireContext())
        // The transparent window background lets the layout's own background shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window?.setAttributes(layoutParams)
        // The title feature is requested before setContentView, which Android requires for window
        // features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        // Back can close the dialog, but a tap outside cannot, so a half-typed price isn't lost by
        // a stray touch.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.layout_sell_voucher)

        val screenSize = ScreenSize(requireActivity())
        // The dialog is nine tenths of the screen width, for example 1080 px gives 972 px, with
        // height wrapping its content.
        dialog.window?.setLayout(screenSize.getWidth() * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT)

        val editText: EditText = dialog.findViewById(R.id.editText)
        val txtMessage: TextView = dialog.findViewById(R.id.textMessage)
        val txtSell: TextView = dialog.findViewById(R.id.buttonSend)
        val imgLayout: RelativeLayout = dialog.findViewById(R.id.layoutImage)
        val imgThumnail: ImageView = dialog.findViewById(R.id.imageThumbnail)
        val imgBrand: ImageView = dialog.findViewById(R.id.imageBrandLogo)
        val txtPrice: TextView = dialog.findViewById(R.id.textPrice)
        val txtDisPrice: TextView = dialog.findViewById(R.id.textDiscountPrice)
        val textName: TextView = dialog.findViewById(R.id.textName)
        val textPercent: TextView = dialog.findViewById(R.id.textPercent)
        val textExprire: TextView = dialog.findViewById(R.id.textExprireDate)

        // The shorter screen side is used so the image keeps the same size in landscape.
        val widthScreen = if (screenSize.getWidth() > screenSize.getHeight()) screenSize.getHeight() else screenSize.getWidth()
        val space = resources.getDimensionPixelSize(R.dimen.space_item)

        // The image box is three tenths of the shorter side minus two spaces. For example, 1080 px
        // and a 16 px space give (1080 - 32) * 3 / 10 = 314 px, using integer division.
        val width = (widthScreen - space * 2) * 3 / 10
        // The cast assumes the image box sits in a LinearLayout.
        val params = imgLayout.layoutParams as LinearLayout.LayoutParams
        params.width = width
        params.height = width

        // A fixed English locale keeps the placeholder formatting of guide_sell independent of the
        // device locale.
        val format = Locale.ENGLISH
        val str = String.format(format, getString(R.string.guide_sell), itemObj!!.name)
        txtMessage.text = str
        textName.text = itemObj!!.name

        val appInstance = MyApplication.getInstance()
        appInstance.loadImage(activity, imgThumnail, itemObj!!.image)
        appInstance.loadImage(activity, imgBrand, itemObj!!.brandLogo)

        textExprire.text = itemObj!!.expiredDate
        txtDisPrice.text = TextUtil.formatMoney(itemObj!!.discountPrice ?: 0L)
        // Equal prices hide the original price. In the other branch the percent label is still
        // hidden, and only the struck-through original price is added.
        if (itemObj!!.discountPrice == itemObj!!.price) {
            txtPrice.visibility = View.GONE
            textPercent.visibility = View.GONE
        } else {
            txtPrice.visibility = View.VISIBLE
            txtPrice.text = TextUtil.formatMoney(itemObj!!.price ?: 0L)
            textPercent.visibility = View.GONE

            // The price is read back after formatting so the span covers exactly the shown text.
            val price = txtPrice.text.toString()
            val spannable = SpannableString(price)
            spannable.setSpan(StrikethroughSpan(), 0, price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            txtPrice.text = spannable
        }

        // The dialog is passed on so sellVoucher can dismiss it once the server accepts the price.
        txtSell.setOnClickListener {
            sellVoucher(editText, dialog)
        }

        try {
            // show() can throw if the window is no longer valid. The error is caught and printed.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The loading dialog shared by sellVoucher and cancelSellVoucher. Each call replaces it, and
     * the response dismisses it.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Sends the trimmed price text as entered to the update endpoint. On success it switches the
     * buttons to the cancel-sell state and sets statusType to 1 locally, so the next tap on the
     * sell button offers cancellation.
     */
    fun sellVoucher(editText: EditText, dialog: MyDialog) {
        val price = editText.text.toString().trim()
        // Blank input, including only spaces, shows a toast and sends nothing.
        if (price.isEmpty()) {
            GeneralUtils.showToast(activity, R.string.msg_price_empty)
            return
        }

        // Shown before the request and dismissed in the response on the UI thread.
        loadingDialog = GeneralUtils.showLoadingDialog(activity, true, null)

        val params = RequestParams()
        params.put("voucherid", itemObj!!.id.toString())
        params.put("unique_id", itemObj!!.uniqueId.toString())
        params.put("price", price)
        params.put("unique_id", itemObj!!.uniqueId.toString())

        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/user/update")

        // The trailing true is passed through to ServiceManager.requestBase, whose meaning is
        // defined there.
        ServiceManager.requestBase(requireActivity(), url, params, object : ServiceManager.OnBaseRequestListener {
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {}

            override fun onResponse(isSuccess: Boolean, message: String?, responseString: String?) {
                // A detached fragment ignores the reply, so the loading dialog is not dismissed
                // here.
                if (isDetached) return
                activity?.runOnUiThread {
                    loadingDialog?.dismiss()
                    GeneralUtils.showDialog(activity, message)
                    // The server message is shown for success and failure alike. Only success
                    // closes the sell dialog and changes the buttons.
                    if (isSuccess) {
                        dialog.dismiss()
                        view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.buttonSell)?.text = requireContext().getString(R.string.button_cancel_sell)
                        view?.findViewById<TextView>(R.id.buttonSell)?.setTextColor(ContextCompat.getColor(requireContext(),R.color.black_tt))
                        view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white_yellow)
                        view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = true

                        // Only the local copy is updated. The status is not re-fetched, and this
                        // value drives the sell button's next tap in initControl.
                        itemObj?.let {
                            it.statusType = 1
                        }
                    }
                }
            }
        }, true)
    }

    /**
     * Calls the cancel endpoint for itemObj. On success it restores use, donate and sell-now, and
     * sets statusType to 8, which the sell button treats like 0 and so offers selling again.
     */
    fun cancelSellVoucher() {
        // No input is needed, so the loading dialog appears immediately. It is called only from
        // the confirm dialog's right button.
        loadingDialog = GeneralUtils.showLoadingDialog(activity, true, null)

        val params = RequestParams()
        params.put("voucherid", itemObj!!.id.toString())
        params.put("unique_id", itemObj!!.uniqueId.toString())

        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/user/update/cancel")

        // The response handling mirrors sellVoucher: a detached fragment ignores it, and otherwise
        // the loading dialog is dismissed and the server message shown.
        ServiceManager.requestBase(requireActivity(), url, params, object : ServiceManager.OnBaseRequestListener {
            override fun onPreRequest(myHttpRequest: MyHttpRequest) {}

            override fun onResponse(isSuccess: Boolean, message: String?, responseString: String?) {
                if (isDetached) return
                activity?.runOnUiThread {
                    loadingDialog?.dismiss()
                    GeneralUtils.showDialog(activity, message)
                    // Only success restores the owner buttons. On failure the buttons keep the
                    // cancel-sell state.
                    if (isSuccess) {
                        view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.buttonSell)?.text = requireContext().getString(R.string.button_sell_now)
                        view?.findViewById<TextView>(R.id.buttonSell)?.setTextColor(ContextCompat.getColor(requireContext(),R.color.white_tt))
                        view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_red)
                        view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = true

                        // 8 is grouped with 0 in both checkShowBottomButton and the sell button
                        // handler.
                        itemObj?.let {
                            it.statusType = 8
                        }
                    }
                }
            }
        }, true)
    }

    /**
     * Binds every click handler once per view. Each handler reads itemObj when it is tapped, not
     * when it is bound, so it always acts on the voucher shown last.
     */
    fun initControl() {
        // The error notice doubles as a retry button. It shows the spinner again before reloading.
        view?.findViewById<TextView>(R.id.textNotify)?.setOnClickListener {
            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
            getData()
        }

        // Inside VoucherActivity, going back goes through its own goBack. Any other host gets a
        // normal back press.
        view?.findViewById<ImageView>(R.id.buttonBack)?.setOnClickListener {
            if (activity is VoucherActivity) {
                (activity as VoucherActivity).goBack(false)
            } else {
                activity?.onBackPressed()
            }
        }

        // The use handler passes the current itemObj under "data".
        view?.findViewById<TextView>(R.id.buttonUse)?.let {
            it.setOnClickListener {
                val bundle = Bundle()
                bundle.putParcelable("data", itemObj)
                // Inside VoucherActivity the use screen opens there. Otherwise the listener gets
                // the voucher with 1 as its second argument.
                if (activity is VoucherActivity) {
                    (activity as? VoucherActivity)?.showUseVoucherFragment(bundle)
                } else {
                    onItemClickUserVoucherListener?.onClickUseVoucher(itemObj, 1)
                }
            }
        }

        // Each tap creates a new donate sheet and keeps it in donateVoucherFragment.
        view?.findViewById<TextView>(R.id.buttonDonate)?.setOnClickListener {
            val fragment = DonateVoucherFragment()
            donateVoucherFragment = fragment
            val bundle = Bundle()
            bundle.putParcelable("data", itemObj)
            // The sheet reports back through this listener. Only a success changes this screen.
            fragment.onResultListener = object : OnResultListener {
                override fun onResult(isSuccess: Boolean, msg: String?) {
                    if (isSuccess) {
                        // Recording the id makes onDestroyView report a donation. statusType is
                        // not changed here.
                        removeId = itemObj!!.id
                        activity?.runOnUiThread {
                            view?.findViewById<TextView>(R.id.buttonUse)?.visibility = View.GONE
                            view?.findViewById<TextView>(R.id.buttonDonate)?.visibility = View.GONE
                            view?.findViewById<TextView>(R.id.buttonSell)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.buttonSell)?.text = requireContext().getString(R.string.button_waiting)
                            view?.findViewById<TextView>(R.id.buttonSell)?.setTextColor(ContextCompat.getColor(requireContext(),R.color.black_tt))
                            view?.findViewById<TextView>(R.id.buttonSell)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_voucher_white)
                            view?.findViewById<TextView>(R.id.buttonSell)?.isEnabled = false
                        }
                    }
                }
            }

            // The sheet is shown through the activity's fragment manager with the voucher in its
            // arguments.
            GeneralUtils.showBottomSheetDialog(requireActivity().supportFragmentManager, fragment, bundle)
        }

        // The same button means different things depending on the locally known statusType, which
        // sellVoucher and cancelSellVoucher keep up to date.
        view?.findViewById<TextView>(R.id.buttonSell)?.let {
            it.setOnClickListener {
                // Statuses not listed here do nothing on tap. Most of them also disable the button
                // in checkShowBottomButton.
                when (itemObj!!.statusType) {
                    0, 8 -> showSellLayout()
                    // Cancelling a sale asks for confirmation first. Only the right button calls
                    // the server, and the left button just closes the dialog.
                    1 ->
                        GeneralUtils.showDialog(activity, true, R.string.notification,
                                R.string.msg_cancel_sell, R.string.close, R.string.button_cancel_sell,object : OnDialogButtonListener {
                            override fun onRightButtonClick() {
                                cancelSellVoucher()
                            }

                            override fun onLeftButtonClick() {}
                        })
                    // For status 3 the button opens the use screen, but only inside
                    // VoucherActivity. With any other host nothing happens.
                    3 -> {
                        val bundle = Bundle()
                        bundle.putParcelable("data", itemObj)
                        (activity as? VoucherActivity)?.showUseVoucherFragment(bundle)
                    }
                }
            }
        }

        // Opens the owner's voucher list. It needs a non-null owner id, and a voucher without one
        // shows a toast instead.
        view?.findViewById<TextView>(R.id.buttonViewMore)?.setOnClickListener {
            if (itemObj!!.userId == null) {
                GeneralUtils.showToast(activity, R.string.msg_empty_data)
                return@setOnClickListener
            }
            val bundle = Bundle()
            // The id and name travel under the USER_ID_TT and USERNAME_TT keys expected by the
            // user voucher screen.
            bundle.putInt("USER_ID_TT", itemObj!!.userId!!)
            bundle.putString("USERNAME_TT", itemObj!!.userName)

            (activity as? VoucherActivity)?.showUserVoucherFragment(bundle)
        }

        // Opens the brand detail. A missing brand id is sent as -1.
        view?.findViewById<TextView>(R.id.buttonBrandViewMore)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("ID", itemObj!!.brandId ?: -1)
            bundle.putString("NAME", itemObj!!.brandName)
            (activity as? VoucherActivity)?.showDetailBrandFragment(bundle)
        }
    }

    /**
     * Both tracked requests are cancelled first, so late callbacks do not touch a destroyed view.
     * The result is reported before the super call.
     */
    override fun onDestroyView() {
        if (myHttpRequest != null) myHttpRequest!!.cancel()
        if (myHttpRequestRelate != null) myHttpRequestRelate!!.cancel()
        // The flag tells whether a voucher was donated here; the listener receives its id as text.
        onResultListener?.onResult(removeId != null, removeId?.toString())
        super.onDestroyView()
    }

    /**
     * Closes the last donate sheet opened here. It does nothing if none was ever opened.
     */
    fun dismissDonateVoucherFragment() {
        donateVoucherFragment?.dismiss()
    }
}
