/*
 * Lets a signed-in user book tickets for one event: it reads the event passed under the argument
 * "data", fills in the user's contact details and the ticket price, and keeps a ticket quantity
 * between 1 and 20 with the total price updated. The quantity is held only as the text of the
 * textQuantity view, which both the plus/minus buttons and the booking request read back. Pressing
 * order posts the event id, quantity, unit price, total and the user's access token to the booking
 * endpoint, with isLoading letting only one request run at a time. The response's "msg" is shown
 * in a dialog, and a status of 200 lets its left button close the fragment through
 * DetailEventActivity.
 */
package vn.galnodex.istudiocafe.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.DetailEventActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.htextview.EvaporateTextView
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil

class BookEventFragment : Fragment() {

    var preOrientation = 0

    /**
     * True from the start of getData until a response is handled or fails, so repeated taps on
     * order are ignored while set.
     */
    var isLoading = false
    /**
     * Created on the first order and reused afterwards; it is cancelled by the loading dialog's
     * cancel, before each new request and in onDestroy.
     */
    var myHttpRequest: MyHttpRequest? = null

    var itemObj: ItemNews? = null
    var itemUser: ItemUser? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        preOrientation = resources.configuration.orientation
        return inflater.inflate(R.layout.fragment_book_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData may ask the activity to remove this fragment, but initControl still runs
        // afterwards on the same view.
        initUI()
        initData()
        initControl()
    }

    fun initData() {
        // Without an event there is nothing to book, so the host activity is asked to remove the
        // fragment instead of filling the views.
        itemObj = arguments?.getParcelable("data")
        if (itemObj == null) {
            (activity as DetailEventActivity).removeBookEventFragment()
        } else {
            setData()
        }
    }

    fun setData() {
        // The !! reads below require a user to be present in the data manager.
        itemUser = MyApplication.getInstance().dataManager.itemUser

        requireView().findViewById<TextView>(R.id.textPersonFullName).text = itemUser!!.fullname
        requireView().findViewById<TextView>(R.id.textPersonEmail).text = itemUser!!.email
        requireView().findViewById<TextView>(R.id.textPersonPhone).text = itemUser!!.phone
        requireView().findViewById<TextView>(R.id.textPersonAddress).text = itemUser!!.address

        val price = TextUtil.formatMoney(itemObj!!.basePrice)
        val priceInfo = String.format(Locale.ENGLISH, getString(R.string.ticket_price), price)
        requireView().findViewById<EvaporateTextView>(R.id.textPriceInfo).animateText(priceInfo)

        // A change of 0 leaves the quantity as it is but redraws the layout's starting quantity
        // and computes its total, e.g. "1" with basePrice 50000 gives a total of 50000.
        checkQuantity(0)
    }

    fun checkQuantity(number: Int) {
        // The current quantity is parsed back from the displayed text, so that text must stay a
        // plain integer.
        val quantityStr = requireView().findViewById<EvaporateTextView>(R.id.textQuantity).text.toString()
        var quantity = Integer.parseInt(quantityStr)
        quantity += number
        // Results outside 1..20 are dropped and the view keeps its old text, e.g. 20 + 1 = 21
        // fails the range and nothing is redrawn.
        if (quantity in 1..20) {
            requireView().findViewById<EvaporateTextView>(R.id.textQuantity).animateText(quantity.toString())

            val totalPrice = itemObj!!.basePrice * quantity
            requireView().findViewById<EvaporateTextView>(R.id.textTotalPrice).animateText(TextUtil.formatMoney(totalPrice))
        }
    }

    fun buyEvent() {
        getData()
    }

    fun showErrorNetwork(message: String) {
        // The dialog is posted to the UI thread because callers include network callbacks; the
        // cast requires the host to be a BaseActivity.
        activity?.runOnUiThread { (activity as BaseActivity).showDialog(message) }
    }

    fun getData() {
        if (isLoading) {
            return
        }
        isLoading = true

        val isNetworkConnect = MyApplication.getInstance().isNetworkConnect()
        if (!isNetworkConnect) {
            // Cleared here so the user can retry once connected.
            isLoading = false
            showErrorNetwork(getString(R.string.msg_network_error))
            return
        }
        activity?.runOnUiThread {
            (activity as BaseActivity).showLoadingDialog(true, R.string.msg_progress_waiting, object : OnCancelListener {
                override fun onCancel(isCancel: Boolean) {
                    myHttpRequest?.cancel()
                }
            })
        }

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity as Context)
        } else {
            // An existing request object is cancelled before it issues the new request.
            myHttpRequest!!.cancel()
        }

        val quantityStr = requireView().findViewById<EvaporateTextView>(R.id.textQuantity).text.toString()
        val quantity = Integer.parseInt(quantityStr)
        // The total is recomputed from the displayed quantity rather than the total view, e.g.
        // basePrice 50000 × 3 = 150000 sent as total_amount.
        val totalPrice = itemObj!!.basePrice * quantity

        val params = RequestParams()
        params.put("event_id", itemObj!!.id.toString())
        params.put("quantity", quantity.toString())
        params.put("price", itemObj!!.basePrice.toString())
        params.put("total_amount", totalPrice.toString())
        params.put("access_token", itemUser!!.accessToken)

        myHttpRequest!!.request(true, ServiceUtilTT.validAPI("v1/event/booking"), params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // A removed or detached fragment has no activity to show dialogs on, so the
                // result is dropped.
                if (!isAdded) {
                    return
                }
                isLoading = false
                activity?.runOnUiThread { (activity as BaseActivity).hideLoadingDialog() }
                showErrorNetwork(getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (!isAdded) {
                    return
                }
                activity?.runOnUiThread { (activity as BaseActivity).hideLoadingDialog() }
                handleData(responseString)
                // isLoading is cleared only after handleData has queued the result dialog.
                isLoading = false
            }
        })
    }

    fun handleData(responseStr: String?) {
        // A null or empty body and an unparseable body both show the empty-data message and never
        // reach the status check.
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(getString(R.string.msg_empty_data))
            return
        }
        var status: Int? = null
        var msg: String? = null

        val responseObj = JsonParser.getJsonObject(responseStr.trim())
        if (responseObj == null) {
            showErrorNetwork(getString(R.string.msg_empty_data))
            return
        } else {
            status = JsonParser.getInt(responseObj, "status")
            msg = JsonParser.getString(responseObj, "msg")
        }

        // Read-only copies of status and msg for the dialog callback to use.
        val finalMsg = msg
        val finalStatus = status
        activity?.runOnUiThread{
            // A safe cast here, so a host that is not a BaseActivity shows no result dialog,
            // unlike the hard casts elsewhere.
            val ma = activity as? BaseActivity
            ma?.showDialog(false, finalMsg, object : OnDialogButtonListener{
                override fun onLeftButtonClick() {
                    // Only status 200 closes the booking screen; any other or missing status
                    // leaves it open so the user can adjust the quantity and order again.
                    if (finalStatus != null && finalStatus == 200) {
                        (activity as DetailEventActivity).removeBookEventFragment()
                    }
                }

                override fun onRightButtonClick() {

                }
            })
        }
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            (activity as DetailEventActivity).removeBookEventFragment() }

        requireView().findViewById<ImageView>(R.id.buttonIncrease).setOnClickListener {
            checkQuantity(+1)
        }
        requireView().findViewById<ImageView>(R.id.buttonDecrease).setOnClickListener {
            checkQuantity(-1)
        }
        requireView().findViewById<TextView>(R.id.buttonOrder).setOnClickListener {
            buyEvent()
        }
    }

    fun initUI() {

    }

    override fun onDestroy() {
        // Cancels any pending request when the fragment is destroyed; the isAdded checks in the
        // callbacks drop responses that still arrive.
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDestroy()
    }
}
