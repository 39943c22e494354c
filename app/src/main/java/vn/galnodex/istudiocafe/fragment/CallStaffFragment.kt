/*
 * A staff-call screen that pushes its content below the status bar, wires the back, table-select
 * and order buttons, and lets the user pick one of twenty numbered tables from a dropdown whose
 * chosen title fills the table name text. A network path checks connectivity, shows a waiting
 * dialog, reuses one request object, and passes the reply to a parser that requires a JSON status
 * of 200 before it reads the result. The popup is dismissed in onDetach and the request is
 * cancelled in onDestroy.
 */
package vn.galnodex.istudiocafe.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import java.util.ArrayList
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT

/**
 * A simple [Fragment] subclass.
 */
class CallStaffFragment : Fragment() {

    /**
     * One instance is kept so that a new getData call cancels any request still in flight instead
     * of running two at once.
     */
    var myHttpRequest: MyHttpRequest? = null
    var isLoading = false
    /**
     * Holds the orientation read when the view is inflated.
     */
    var preOrientation = 0
    /**
     * Built on the first table-selection tap and reused afterwards, so its selectedPosition
     * carries over between openings.
     */
    var popupMenuTableList: PowerMenu? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout
        preOrientation = resources.configuration.orientation

        return inflater.inflate(R.layout.fragment_call_staff, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI needs the inflated view and a BaseActivity host, and initControl attaches the
        // click listeners after data setup.
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        // The cast requires layoutContent's parent to be a RelativeLayout. Setting the top margin
        // to the status bar height keeps the content from being drawn under the status bar.
        val params = requireView().findViewById<LinearLayout>(R.id.layoutContent).layoutParams as RelativeLayout.LayoutParams
        params.topMargin = (activity as BaseActivity).getStatusBarHeight()

    }

    fun initData() {
        setData()
    }

    fun setData() {

    }

    /**
     * Used for any dialog message, not only network errors. The dialog is posted to the UI thread
     * because HTTP callbacks call this too.
     */
    fun showErrorNetwork(message: String) {
        activity?.runOnUiThread {
            (activity as BaseActivity).showDialog(message)
        }
    }

    fun getData() {
        // With no connectivity, only the error dialog is shown: no waiting dialog appears and no
        // request is sent.
        if (!MyApplication.getInstance().isNetworkConnect) {
            val message = getString(R.string.msg_network_error)
            showErrorNetwork(message)
            return
        }

        activity?.runOnUiThread {
            (activity as BaseActivity).showDialog(getString(R.string.msg_progress_waiting))
        }

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }

        myHttpRequest!!.request(false, ServiceUtilTT.validAPI(""), null, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                // Callbacks can arrive after the fragment has left its activity. Returning early
                // avoids getString, which throws when the fragment is not attached.
                if (!isAdded) return

                activity?.runOnUiThread {
                    (activity as BaseActivity).hideLoadingDialog()
                }
                val message = getString(R.string.msg_network_error)
                showErrorNetwork(message)
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (!isAdded) return

                activity?.runOnUiThread {
                    (activity as BaseActivity).hideLoadingDialog()
                }

                handleData(responseString)
            }
        })
    }

    fun handleData(responseStr: String?) {
        // A null or empty body and unparseable JSON both show the same empty-data message.
        if (responseStr.isNullOrEmpty()) {
            val message = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }

        val resStr = responseStr.trim()
        val jResponse = JsonParser.getJsonObject(resStr)
        if (jResponse == null) {
            val message = getString(R.string.msg_empty_data)
            showErrorNetwork(message)
            return
        }

        // A missing status is treated the same as any non-200 value, and the server's msg field is
        // shown as the dialog text.
        val status = JsonParser.getInt(jResponse, "status")
        if (status == null || status != 200) {
            val message = JsonParser.getString(jResponse, "msg")
            activity?.runOnUiThread {
                (activity as BaseActivity?)?.showDialog(message)
            }
            return
        }

        JsonParser.getJsonObject(jResponse, "result")

    }

    fun showSelectTablePopup() {
        // On reopening, the same menu is shown again and the stored selectedPosition is reapplied
        // so the last chosen row stays highlighted.
        if (popupMenuTableList != null) {
            popupMenuTableList!!.showAsDropDown(view?.findViewById(R.id.buttonSelectTable))
            popupMenuTableList!!.setSelection(popupMenuTableList!!.selectedPosition)
            return
        }

        val pmItems: ArrayList<PowerMenuItem> = ArrayList()
        var i = 0
        // i is incremented before each item is added, so the labels run from 1 to 20. After item
        // 20 is added, i is 20, which is greater than 19, and the loop ends.
        while (true) {
            i++
            pmItems.add(PowerMenuItem("Bàn số $i"))

            if (i > 19) {
                break
            }
        }

        val screenSize = ScreenSize(requireActivity())
        // The popup uses the button's width once it has been measured. Before layout the width
        // reads 0, so it falls back to two thirds of the screen: a 1080 px wide screen gives 720.
        // The height is always half the screen.
        var w = if (requireView().findViewById<TextView>(R.id.buttonSelectTable).measuredWidth > 0) {
            requireView().findViewById<TextView>(R.id.buttonSelectTable).measuredWidth
        } else {
            screenSize.width*2/3
        }
        val h = screenSize.height/2

        popupMenuTableList = PowerMenu.Builder(requireActivity())
            .addItemList(pmItems)
            .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
            .setShowBackground(true)
            .setWidth(w)
            .setHeight(h)
            .setMenuRadius(10f)
            .setMenuShadow(10f)

            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.dark_text)))

            .setCircularEffect(CircularEffect.BODY)
            .setTextSize(16)
            .setTextGravity(Gravity.START)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white_tt))
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            .setSelectedTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary_tt))
            .setMenuColor(Color.parseColor("#0d0d0d"))
            .setSelectedMenuColor(Color.parseColor("#0d0d0d"))
            .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                override fun onItemClick(position: Int, item: PowerMenuItem?) {
                    popupMenuTableList!!.dismiss()
                    // Storing the position lets the next showSelectTablePopup call restore the
                    // highlighted row.
                    popupMenuTableList!!.selectedPosition = position

                    requireView().findViewById<TextView>(R.id.textTableName).text = item?.title
                }
            })
            .build()

        popupMenuTableList!!.showAsDropDown(view?.findViewById(R.id.buttonSelectTable))
    }

    /**
     * Besides reporting, this closes the popup. It returns true only when a showing popup was just
     * dismissed, so a caller can treat that as having consumed the event.
     */
    fun isPopupMenuTableShowing(): Boolean {
        if (popupMenuTableList != null && popupMenuTableList!!.isShowing) {
            popupMenuTableList!!.dismiss()
            return true
        }

        return false
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Assumes the host is MainActivity, which removes this fragment.
            val act = activity as MainActivity
            act.removeCallStaffFragment()
        }

        requireView().findViewById<TextView>(R.id.buttonSelectTable).setOnClickListener {
            showSelectTablePopup()
        }

        requireView().findViewById<TextView>(R.id.buttonOrder).setOnClickListener {
            send()
        }
    }

    fun send() {

    }

    override fun onDetach() {
        // Dismissing the popup keeps it from outliving the fragment, and the keyboard is hidden
        // for the description field.
        if (popupMenuTableList != null) popupMenuTableList!!.dismiss()

        (activity as BaseActivity).hideKeyboard(view?.findViewById<EditText>(R.id.editDescription))
        super.onDetach()
    }

    override fun onDestroy() {
        // Cancelling stops a pending request from delivering callbacks after the fragment is
        // destroyed.
        if (myHttpRequest != null) myHttpRequest!!.cancel()
        super.onDestroy()
    }
}
