/*
 * Shows a bottom sheet where the signed-in user gives a voucher to another user, identified by the
 * name or phone number they type. The voucher's HTML text and image are shown above the input.
 * `onViewCreated` runs `initData`, which loads the voucher and user and then calls `setData` to
 * fill the views, and after that `initControl`, which wires the keyboard action and the button to
 * `send`. `send` checks the input and calls `getData`, which posts the request, shows a loading
 * dialog, then shows either an inline error or a result dialog. `myHttpRequest` is shared so that
 * the loading dialog's cancel and `onDestroyView` can stop the running request.
 */
package vn.galnodex.istudiocafe.voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_donate_voucher.*

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

/**
 * Tặng voucher
 */
class DonateVoucherFragment : BottomSheetDialogFragment() {
    /**
     * Assigned in the show listener and used there to configure the sheet's behavior.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Kept so `initData` can read restored state in preference to the fragment arguments.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Assigned only in `initData` from the "data" parcelable; `onSaveInstanceState`, `setData` and
     * `getData` all read it as already set.
     */
    lateinit var itemObj: ItemVoucher
    var itemUser: ItemUser? = null
    /**
     * Called with true and the server message, and only when the user closes the success dialog.
     */
    var onResultListener: OnResultListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_donate_voucher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState

        // Runs once the dialog is shown: skipping the collapsed state keeps the sheet fully
        // expanded, and clearing the container's color lets the layout's own background show.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheet = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))
        }

        // `initData` must run after the views exist because it fills them through `setData`, and
        // `initControl` binds listeners to those same views.
        initUI()
        initData()
        initControl()
    }

    /**
     * Replaced by the request passed to `onPreRequest`, so cancelling always targets the latest
     * request.
     */
    var myHttpRequest: MyHttpRequest? = null

    fun initUI() {
    }

    /**
     * These keys must match the ones `initData` reads back after a restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    fun initData() {
        // Restored state wins over arguments; with neither, or with no "data" entry, the method
        // returns and the views stay empty.
        val bundle = savedInstanceState ?: arguments ?: return
        itemObj = bundle.getParcelable("data") ?: return
        // On a fresh start the user comes from the app's data manager, and after a restore from
        // the saved bundle; with no user the sheet closes at once.
        itemUser = if (savedInstanceState != null) savedInstanceState!!.getParcelable("USERNAME_TT") else MyApplication.getInstance().getDataManager().itemUser
        if (itemUser == null) {
            dismiss()
        } else {
            setData()
        }
    }

    fun initControl() {
        // Both the unspecified and the send IME actions submit; returning true consumes the event
        // so the keyboard does not handle it again.
        editUserName.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEND) {
                val activity = activity
                if (activity is BaseActivity) {
                    val ba = activity as BaseActivity
                    ba.hideKeyboard(editUserName)
                }

                send()
                return@OnEditorActionListener true
            }
            false
        })

        buttonSend.setOnClickListener { send() }
    }

    /**
     * Input is trimmed before the checks, so "  abcd " has length 4 and fails with the invalid
     * message, "abcde" passes to `getData`, and only blanks give the empty message.
     */
    fun send() {
        val username = editUserName.text.toString().trim()
        if (username.length == 0) {
            (activity as BaseActivity).showDialog(requireActivity().getString(R.string.msg_user_name_empty))
            return
        }
        if (username.length < 5) {
            (activity as BaseActivity).showDialog(requireActivity().getString(R.string.msg_user_name_invalid))
            return
        }
        getData()
    }

    /**
     * A null message is ignored; the views are changed on the UI thread because this is meant for
     * request callbacks, and the loading dialog is hidden too.
     */
    fun showErrorNetwork(errorServer: String?) {
        if (errorServer == null) {
            return
        }
        activity?.runOnUiThread {
            try {

                textNotify.visibility = View.VISIBLE
                textNotify.text = errorServer
                (activity as BaseActivity).hideLoadingDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The offline check returns before the loading dialog appears, so there is nothing to hide
     * afterwards.
     */
    fun getData() {

        // Trường hợp không có mạng
        if (!MyApplication.getInstance().isNetworkConnect) {
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        (activity as BaseActivity).showLoadingDialog(true, requireActivity().getString(R.string.msg_donate_title), object : OnCancelListener {
            override fun onCancel(isCancel: Boolean) {
                myHttpRequest?.cancel()
            }
        })


        // Clears the notice from any earlier failed attempt.
        textNotify.visibility = View.GONE

        // The first call creates the request object; later calls cancel the earlier request before
        // sending again.
        if (null == myHttpRequest) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }

        val validHost = String.format(Locale.ENGLISH,
                ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/user/increase"),
                itemUser!!.id)

        val toUserName = editUserName.text.toString().trim()


        // The recipient's typed text is sent as "phone_receive" together with both voucher
        // identifiers.
        val requestParams = RequestParams()
        requestParams.put("voucherid", itemObj.id.toString())
        requestParams.put("unique_id", itemObj.uniqueId.toString())
        requestParams.put("phone_receive", toUserName)

        val url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/endow/voucher/user/increase")

        ServiceManager.requestBase(requireActivity(), url, requestParams, object : ServiceManager.OnBaseRequestListener {
            override fun onPreRequest(request: MyHttpRequest) {
                myHttpRequest = request
            }

            override fun onResponse(isSuccess: Boolean, msg: String?, errorServer: String?) {
                // A detached fragment has no views to update, so the response is dropped.
                if (this@DonateVoucherFragment.isDetached) {
                    return
                }
                activity?.runOnUiThread {
                    (activity as BaseActivity).hideLoadingDialog()
                }

                // On failure the server message is shown inline and the sheet stays open for
                // another try.
                if (!isSuccess) {
                    activity?.runOnUiThread {
                        try {
                            textNotify.visibility = View.VISIBLE
                            textNotify.text = msg
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    return
                }

                // On success only the close button is shown; the left and center handlers do
                // nothing.
                activity?.runOnUiThread {
                    (activity as BaseActivity).showDialogVoucher(false, false, null, R.string.notification, msg, null, null, R.string.close, object : OnDialogButtonVoucherListener {
                        override fun onLeftButtonClick() {

                        }

                        override fun onCenterButtonClick() {

                        }

                        override fun onRightButtonClick() {
                            // The result is reported before dismissing, so the listener sees the
                            // success while the sheet still exists.
                            onResultListener?.onResult(true, msg)
                            dismiss()
                        }
                    })
                }
            }
        })

    }

    fun setData() {
        // A missing donate text is rendered as an empty string instead of being skipped.
        val html = itemObj.voucherDonate ?: ""
        TextUtil.setHtmlTextView(html, textMessage)

        val context = activity!!
        val screenSize = ScreenSize(context)
        // The image keeps a 8:5 ratio, for example a width of 1080 px gives 1080 * 5 / 8 = 675 px
        // in height.
        val imageHeight = screenSize.width * 5 / 8
        val layoutParams = imageThumbnail.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = imageHeight
        val app = MyApplication.getInstance()
        app.loadImage(context, imageThumbnail, itemObj.image)
    }

    override fun onDestroyView() {
        // Stops the running request before the views go away, since its callbacks write to
        // `textNotify`.
        myHttpRequest?.cancel()
        super.onDestroyView()
    }

}
