/*
 * Shows the shopping cart held in the app-wide data manager as one row per product, with a
 * subtotal, free shipping and an animated total, plus the user's name, phone and address.
 * onViewCreated runs initUI, initData (which ends by calling setData) and initControl in that
 * order, so every view is bound before any listener fires. setData rebuilds the rows from scratch,
 * and it runs again when the product detail screen returns RESULT_OK. The host MainActivity is
 * asked to remove this fragment when the cart is empty, closed, cleared, or when the address is to
 * be changed. A bottom sheet lets the user pick a later delivery day and a half-hour slot, and the
 * hour list is rebuilt whenever the chosen day moves to or from the first entry.
 */
package vn.galnodex.istudiocafe.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.DetailProductActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.htextview.EvaporateTextView
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.TextUtil

/**
 * Casts activity to both MainActivity and BaseActivity, so any other host throws
 * ClassCastException at the first such call.
 */
class CartFragment : Fragment() {

    /**
     * Read with !! in initData, so the data manager must already hold a user when the view is
     * built, or a NullPointerException is thrown.
     */
    var itemUser: ItemUser? = null

    var preOrientation = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val orientation: Int = resources.getConfiguration().orientation
        preOrientation = orientation
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        // The cast requires the header's parent to be a RelativeLayout, and the status bar height
        // becomes its top margin so the header sits below the status bar.
        val layoutParams = view!!.findViewById<LinearLayout>(R.id.layoutHeader).layoutParams
                as RelativeLayout.LayoutParams
        val statusbarHeight: Int = (activity as BaseActivity).getStatusBarHeight()
        layoutParams.topMargin = statusbarHeight
    }

    fun initData() {
        itemUser = MyApplication.getInstance().dataManager.itemUser
        view!!.findViewById<TextView>(R.id.textPersonFullName).setText(itemUser!!.fullname)
        view!!.findViewById<TextView>(R.id.textPersonPhone).setText(itemUser!!.phone)
        view!!.findViewById<TextView>(R.id.textPersonAddress).setText(itemUser!!.address)

        setData()
    }

    /**
     * An empty cart removes the fragment and returns before any view is touched. Otherwise the
     * product rows, the subtotal and the delayed total animation are all rebuilt from the current
     * list.
     */
    fun setData() {
        val itemCartList = MyApplication.getInstance().dataManager.itemCartList
        if (!(itemCartList.size > 0)) {
            (activity as MainActivity).removeCartFragment()
            return
        }

        // Clears the rows from an earlier call, so re-running after the detail screen does not
        // duplicate them.
        view!!.findViewById<LinearLayout>(R.id.layoutProductList).removeAllViews()
        val layoutInflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Subtotal in whole price units, with no discount. For example, quantity 2 at 15000 plus
        // quantity 1 at 30000 gives 30000 + 30000 = 60000.
        var totalCostTemp = 0
        val size = itemCartList.size
        if (size > 0) {
            var i = 0
            // Walks indexes 0 to size-1. The size > 0 guard is what keeps the first pass from
            // reading past an empty list.
            while (true) {
                val itemCart = itemCartList[i]
                val qty = itemCart.quantity
                val totalCost: Int = qty * itemCart.basePrice
                totalCostTemp += totalCost


                val itemView = layoutInflater.inflate(R.layout.item_order_product_detail,
                    view!!.findViewById<LinearLayout>(R.id.layoutProductList), false)
                itemView.findViewById<TextView>(R.id.textQuantity).setText("${itemCart.quantity}")
                itemView.findViewById<TextView>(R.id.textTitle).setText("${itemCart.name}")
                itemView.findViewById<TextView>(R.id.textPriceInfo).setText("${TextUtil.formatMoney(totalCost)}")

                // Only the last row hides its bottom divider line.
                if (i == itemCartList.size-1) {
                    itemView.findViewById<View>(R.id.viewLineBottom).visibility = View.GONE
                }

                view!!.findViewById<LinearLayout?>(R.id.layoutProductList).addView(itemView)

                // Sends the tapped cart item as a Parcelable under "data". The detail screen's
                // result comes back through onActivityResult with REQUEST_CODE_DETAIL_PRODUCT.
                itemView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putParcelable("data", itemCart)
                    (activity as BaseActivity).gotoActivityForResult(DetailProductActivity::class.java, bundle, Constant.REQUEST_CODE_DETAIL_PRODUCT)
                }


                if (++i >= size) {
                    break
                }
            }
        }

        // Shipping is fixed at 0, so the total equals the subtotal and the ship label just shows
        // the "free" string.
        val shipCost = 0
        view!!.findViewById<TextView>(R.id.textTotalCostTemp).setText("${TextUtil.formatMoney(totalCostTemp)}")
        view!!.findViewById<TextView>(R.id.textShipCost).setText("${getString(R.string.free)}")

        // Animates the total 500 ms later. By then the fragment may be detached or its view
        // destroyed, so the callback checks both and bails out first.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (isDetached || view == null) {
                    return@postDelayed
                }
                view!!.findViewById<EvaporateTextView>(R.id.textTotalCost).animateText(
                    TextUtil.formatMoney(totalCostTemp + shipCost)
                )
            },
            500
        )
    }

    fun initControl() {
        view!!.findViewById<ImageView>(R.id.buttonClose).setOnClickListener { // Cancel
            (activity as MainActivity).removeCartFragment()
        }

        // The safe call lets a layout without a trash button skip this listener. onLeftButtonClick
        // empties the shared cart list, reports true to onCancelListener if one is set, then
        // removes the fragment. onRightButtonClick does nothing.
        view!!.findViewById<ImageView>(R.id.buttonTrash)?.setOnClickListener { // Clear cart

            (activity as BaseActivity).showDialog(true, R.string.notification, R.string.msg_delete_cart,
                R.string.delete, R.string.close, object : OnDialogButtonListener {
                    override fun onRightButtonClick() { }

                    override fun onLeftButtonClick() {
                        MyApplication.getInstance().dataManager.itemCartList.clear()
                        if (onCancelListener != null) {
                            onCancelListener!!.onCancel(true)
                        }
                        (activity as MainActivity).removeCartFragment()
                    }

                }
            )
        }

        // Opens the ship-time picker 200 ms after the radio button is tapped, posted on the main
        // looper.
        view!!.findViewById<RadioButton>(R.id.radioShipTimeLater).setOnClickListener { // ShipTimeLater
            Handler(Looper.getMainLooper()).postDelayed(
                { showShipTimeDatePicker() }, 200
            )
        }

        // Shows the person screen first, then removes the cart fragment.
        view!!.findViewById<TextView>(R.id.buttonChangeAddress).setOnClickListener { // ChangeAddress
            (activity as MainActivity).showPersonFragment()
            (activity as MainActivity).removeCartFragment()
        }

        // Ordering is not wired to any request here; it only shows the "coming soon" message.
        view!!.findViewById<TextView>(R.id.buttonOrder).setOnClickListener { // Order
            (activity as BaseActivity).showDialog(getString(R.string.msg_comming_soon))
        }

    }

    fun showShipTimeDatePicker() {
        val view = layoutInflater.inflate(R.layout.layout_ship_time_picker_dialog, null)
        val shipTimeDateDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialog)
        shipTimeDateDialog.setContentView(view)
        val pickerDate = shipTimeDateDialog.findViewById<NumberPicker>(R.id.pickerDate)!!
        val pickerHour = shipTimeDateDialog.findViewById<NumberPicker>(R.id.pickerHour)!!

        // Three entries: the "today" label, then tomorrow and the day after as dd/MM/yyyy. From
        // 22:00 today has no slot left, so the list starts at tomorrow.
        // Locale.ENGLISH keeps the digits Western.
        val dataList = ArrayList<String>()
        val sdfDate = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        // Before 22:00 this yields indexes 0, 1 and 2 (today plus two days). From 22:00 it yields
        // only 1 and 2, so the date picker has two entries.
        var i = if (Calendar.getInstance()[Calendar.HOUR_OF_DAY] < 22) 0 else 1
        do {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, i)
            var value = sdfDate.format(calendar.time)
            if (i == 0) {
                value = getString(R.string.today)
            }
            dataList.add(value)
        } while (++i < 3)

        initNumberPickerStyle(pickerDate, dataList)


        val hourDataList = ArrayList<String>()
        // The hours are first built for picker index 0, matching the date picker's starting value
        // of 0.
        initNumberPickerHourData(0, pickerHour, hourDataList)
        initNumberPickerStyle(pickerHour, hourDataList)

        pickerDate.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {

                // Only index 0 (today, before 22:00) has its own hour range. The other indexes
                // share the 08:00 list, so the hours are rebuilt only when moving to or from index 0.
                if (oldVal == 0 || newVal ==0) {
                    // Refills the same hourDataList object in place, so the Done handler reads
                    // labels that match what the hour picker now shows.
                    initNumberPickerHourData(newVal, pickerHour, hourDataList)
                }
            }
        })


        val buttonClose = shipTimeDateDialog.findViewById<ImageView>(R.id.buttonClose)
        buttonClose!!.setOnClickListener {
            shipTimeDateDialog.dismiss()
        }

        val buttonDone = shipTimeDateDialog.findViewById<TextView>(R.id.buttonDone)
        buttonDone!!.setOnClickListener { // Done
            shipTimeDateDialog.dismiss()

            // The picker values are indexes into the two lists, so the chosen date and hour are
            // read back from dataList and hourDataList. The label becomes the ship-time-later
            // string, a newline, then for example "25/06/2025 15:00".
            val shipDateSelected = dataList.get(pickerDate.value)
            val shipHourSelected = hourDataList.get(pickerHour.value)
            this@CartFragment.view!!.findViewById<RadioButton>(R.id.radioShipTimeLater)
                .text = "${getString(R.string.ship_time_later)}\n$shipDateSelected $shipHourSelected"

        }
        // Closing without Done, by the close button or a swipe, leaves the radio text equal to the
        // bare label, so "ship now" is checked back. Once a time has been chosen, the text differs
        // and the later option stays checked.
        shipTimeDateDialog.setOnDismissListener { dialogInterface ->
            val shipTimeText =
                this@CartFragment.view!!.findViewById<RadioButton>(R.id.radioShipTimeLater)
                    .text.toString()
            if (shipTimeText == getString(R.string.ship_time_later)) {
                this@CartFragment.view!!.findViewById<RadioButton>(R.id.radioShipTimeNow).isChecked =
                    true
            }
        }

        shipTimeDateDialog.show()
    }

    fun initNumberPickerHourData(
        newVal: Int,
        pickerHour: NumberPicker,
        hourList: ArrayList<String>
    ) {
        // Slots run every half hour from minHour up to 22:30. Today starts at the next full hour:
        // at 14:10 the first slot is 15:00, giving 16 slots. Other days start at 08:00, giving 30
        // slots. From 22:00 index 0 is tomorrow, which starts at 08:00 too.
        var minHour = 8
        if (newVal == 0) { // Today
            val calendar = Calendar.getInstance()
            val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            val seconds = calendar[Calendar.SECOND]

            // At 14:10 hourOfDay is 14, so minHour becomes 15. From 22:00 on, minHour stays 8.
            if (hourOfDay < 22) minHour = hourOfDay + 1
            Loggers.e("pickerDate", "$hourOfDay _ $minute _ $seconds")
        }

        hourList.clear()
        var hour = minHour
        // Each hour from minHour through 22 adds two slots, ":00" and ":30". For example, minHour
        // 8 gives 15 hours × 2 = 30 entries, ending at 22:30.
        if (hour < 23) {
            while (true) {
                // The "00" pattern zero-pads, so hour 9 with i = 1 gives "09:30".
                val formatter: NumberFormat = DecimalFormat("00")
                val hourServer = formatter.format(hour.toLong())
                var i = 0
                do {
                    val minute = formatter.format((i * 30).toLong())
                    hourList.add("$hourServer:$minute")
                } while (++i <= 1)
                if (++hour >= 23) {
                    break
                }
            }
        }

        val pickerHourDataList = hourList.toTypedArray()

        // The range runs from 0 to size-1, so the picker value doubles as an index into hourList.
        pickerHour.minValue = 0
        pickerHour.maxValue = pickerHourDataList.size - 1
        pickerHour.displayedValues = pickerHourDataList
    }

    fun initNumberPickerStyle(
        picker: NumberPicker,
        list: ArrayList<String>
    ) {
        val pickerDateDataList = list.toTypedArray()
        picker.minValue = 0
        picker.maxValue = pickerDateDataList.size - 1
        picker.displayedValues = pickerDateDataList
        // Turns off wrapping, so the wheel stops at the first and last entries instead of looping.
        picker.wrapSelectorWheel = false

        changeNumberPickerDividerColor(picker, ContextCompat.getColor(requireContext(),R.color.gray))
        setNumberPickerDividerHeight(picker,1)

    }

    /**
     * Replaces the private mSelectionDivider drawable through reflection. If the field is missing
     * or cannot be set, the exception is printed and the default divider stays.
     */
    private fun changeNumberPickerDividerColor(
        numberPicker: NumberPicker,
        color: Int
    ) {
        try {
            val field = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            field.isAccessible = true
            val colorDrawable = ColorDrawable(color)
            field.set(numberPicker, colorDrawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scans the declared fields for mSelectionDividerHeight and writes the raw value directly,
     * with no dp conversion. If no field has that name, the loop ends and nothing changes.
     */
    fun setNumberPickerDividerHeight(picker: NumberPicker, height: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerHeight") {
                pf.isAccessible = true
                try {
                    pf[picker] = height
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    /**
     * Only a RESULT_OK from the detail screen re-runs setData. If the cart was emptied meanwhile,
     * that call removes this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            Constant.REQUEST_CODE_DETAIL_PRODUCT -> {
                setData()
            }
        }
    }

    fun hideSystemUI() {
    }

    fun showSystemUI() {
    }

    /**
     * Set by the host. It is called with true only after the cart has been cleared from the trash
     * dialog.
     */
    var onCancelListener: OnCancelListener? = null

    var isLoading = false

    var myHttpRequest: MyHttpRequest? = null

    /**
     * Cancels any request held in myHttpRequest before the superclass teardown runs.
     */
    override fun onDestroy() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDestroy()
    }
}
