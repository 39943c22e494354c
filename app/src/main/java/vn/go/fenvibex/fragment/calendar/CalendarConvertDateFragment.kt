/*
 * Shows a bottom sheet that converts between solar and lunar calendar dates. On view creation it
 * fills four NumberPickers (calendar kind, day, month, year) with today's date and writes today's
 * solar and lunar text lines. When any picker stops scrolling, a delayed task reads all four
 * pickers, passes a lunar pick through CalendarUtil.getSolarFromLunar, stores the solar result in
 * solarArr and redraws both lines through setData. solarArr is the state shared between the
 * pickers and the view button, which opens a detail sheet for it, so initData must run before
 * initControl.
 */
package vn.go.fenvibex.fragment.calendar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.Calendar
import java.util.Locale

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseBottomSheetDialogFragment
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.util.CalendarUtil

class CalendarConvertDateFragment : BaseBottomSheetDialogFragment() {
    private var type: String? = null
    private var isLoading: Boolean = false
    /**
     * Day, 1-based month and year of the solar date on screen. It is lateinit and first assigned
     * in initData, so the view button's click reads it only after onViewCreated has run.
     */
    lateinit var solarArr : IntArray
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    companion object {
        /**
         * The type goes into the arguments Bundle under "TYPE" so it survives fragment recreation;
         * onCreate reads it back, and a null type stays null.
         */
        fun newInstance(type: String? = null): CalendarConvertDateFragment {
            val fragment = CalendarConvertDateFragment()
            val args = Bundle()
            args.putString("TYPE", type)
            fragment.arguments = args
            return fragment
        }
    }
    private var myHttpRequest: MyHttpRequest? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar_convert_date, container, false)
    }
    override fun onViewCreated(view: View , savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bottom sheet container exists only once the dialog is shown, so its behavior is set
        // here. If the design_bottom_sheet view is missing, the listener returns and the sheet
        // keeps its default state. Expanding with skipCollapsed opens the sheet fully, and a
        // downward drag hides it instead of stopping half way.
        dialog?.setOnShowListener {
            val parentDialog = it as BottomSheetDialog
            val bottomSheet = parentDialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            ) ?: return@setOnShowListener
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior?.skipCollapsed = true
            bottomSheetBehavior?.isDraggable = true

        }
        val margin = resources.getDimensionPixelSize(R.dimen.dimen_7)
        // The fragment's parent view is the sheet container; side margins apply only when its
        // layout params belong to a CoordinatorLayout.
        val layoutParams = view.parent.let { it as View }.layoutParams

        if (layoutParams is CoordinatorLayout.LayoutParams) {
            val cardViewLayoutParams = layoutParams as CoordinatorLayout.LayoutParams
            cardViewLayoutParams.marginStart = margin
            cardViewLayoutParams.marginEnd = margin
        }

        view.parent.let { it as View }.also {
            AppUtil.setRound(requireContext(), it)
        }
        val buttonView = requireView().findViewById<View>(R.id.buttonView)
        AppUtil.setRound(requireContext(), buttonView, R.dimen.dimen_20)
        val buttonClose = requireView().findViewById<View>(R.id.buttonClose)
        AppUtil.setRound(requireContext(), buttonClose, R.dimen.dimen_20)
        initData()
        initControl()
    }
    private fun initData() {
        // Calendar.MONTH is 0-based, so March gives 2, and the +1 below turns it into 3 for
        // display and the pickers.
        val  calendar = Calendar.getInstance(Locale.getDefault())
        setData(calendar)
        val day = calendar.get(Calendar.DATE)
        val month = calendar.get(Calendar.MONTH) + 1
        val  year = calendar.get(Calendar.YEAR)
        // Seeding solarArr with today lets the view button work before the user touches any
        // picker.
        solarArr = intArrayOf(day , month, year)
        initPicker(day, month, year)
    }
    private fun initPickerStyle(picker: NumberPicker) {
        var count = picker.childCount
        if (count > 0) {
            for (i in 0 until count) {
                val child: View = picker.getChildAt(i)
                if (child is EditText) {
                    val editText: EditText = child
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    editText.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.black
                        )
                    )
                    editText.setEnabled(false)
                    picker.invalidate()
                    break
                }
            }
        }
    }
    /**
     * Writes the weekday and solar date, then converts to lunar. By the way the result is used,
     * index 0 is the lunar day, 1 the month and 2 the year, and only the year is turned into its
     * can chi name. The argument order must match the placeholders in date_format_solar and
     * date_format_lunar.
     */
    private fun setData(calendar: Calendar) {
        val currentDay = calendar.get(Calendar.DATE)
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        val currentYear = calendar.get(Calendar.YEAR)
        val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val textWeek = CalendarUtil.getDayStr(currentDayOfWeek)
        requireView().findViewById<TextView>(R.id.textSolar).text = String.format(Locale.getDefault(),
            getString(R.string.date_format_solar),textWeek,currentDay,currentMonth,currentYear)

        val dateLunar = CalendarUtil.getLunarFromSolar(
            currentDay, currentMonth, currentYear
        )
        val can = CalendarUtil.getLunarYearCanChi(dateLunar[2])
        requireView().findViewById<TextView>(R.id.textLunar).text = String.format(Locale.getDefault(),
            getString(R.string.date_format_lunar), dateLunar[0],dateLunar[1], can)
    }
    private fun initPicker(date: Int, month: Int, year: Int) {
        // Index 0 means solar and 1 means lunar. handlePickerChange relies on this order when it
        // checks pickerLunar's value.
        val textLunar = arrayOf("Dương lịch" , "Âm lịch")
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).minValue = 0
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).maxValue = 1
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).displayedValues = textLunar

        // The day picker's upper bound follows the starting month and year, so it can't show a day
        // past that month's end.
        val maxDate = CalendarUtil.getMaxDateInMonth(month, year)
        requireView().findViewById<NumberPicker>(R.id.pickerDate).minValue = 1
        requireView().findViewById<NumberPicker>(R.id.pickerDate).maxValue = maxDate
        requireView().findViewById<NumberPicker>(R.id.pickerDate).value = date

        requireView().findViewById<NumberPicker>(R.id.pickerMonth).minValue = 1
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).maxValue = 12
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).value = month

        // The year picker accepts only 1000 to 3000, and NumberPicker clamps an initial value
        // outside that range.
        requireView().findViewById<NumberPicker>(R.id.pickerYear).minValue = 1000
        requireView().findViewById<NumberPicker>(R.id.pickerYear).maxValue = 3000
        requireView().findViewById<NumberPicker>(R.id.pickerYear).value = year

        // Conversion runs only from these scroll listeners, when a picker comes to rest. Value
        // changes alone only adjust the day range.
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).setOnScrollListener { picker, scrollState ->
            handlePickerChange(picker, scrollState)
        }
        requireView().findViewById<NumberPicker>(R.id.pickerDate).setOnScrollListener { picker, scrollState ->
            handlePickerChange(picker, scrollState)
        }
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).setOnScrollListener { picker, scrollState ->
            handlePickerChange(picker, scrollState)
        }
        requireView().findViewById<NumberPicker>(R.id.pickerYear).setOnScrollListener { picker, scrollState ->
            handlePickerChange(picker, scrollState)
        }
        // Changing the month recomputes the day maximum with the current year. NumberPicker lowers
        // a day above the new maximum, so day 31 becomes 30 when the month switches to 4.
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).setOnValueChangedListener({np, oldVal, newVal ->
            val checkMaxDate = CalendarUtil.getMaxDateInMonth(newVal,
                requireView().findViewById<NumberPicker>(R.id.pickerYear).value)
            requireView().findViewById<NumberPicker>(R.id.pickerDate).maxValue = checkMaxDate
        })
        // The same recalculation runs for a year change, with the month held fixed.
        requireView().findViewById<NumberPicker>(R.id.pickerYear).setOnValueChangedListener({np, oldVal, newVal ->
            val checkMaxDate = CalendarUtil.getMaxDateInMonth(
                requireView().findViewById<NumberPicker>(R.id.pickerMonth).value, newVal)
            requireView().findViewById<NumberPicker>(R.id.pickerDate).maxValue = checkMaxDate
        })
    }

    private fun handlePickerChange(picker: NumberPicker, scrollState: Int) {
        // Only the idle state triggers work. The 200 ms delay lets the value listeners above
        // update the day picker's maximum before the values are read.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            Handler(Looper.getMainLooper()).postDelayed({
                // The fragment's view may be destroyed within the delay, and requireView would
                // then throw.
                if (view == null) return@postDelayed
                val textLunar = requireView().findViewById<NumberPicker>(R.id.pickerLunar).value
                val date = requireView().findViewById<NumberPicker>(R.id.pickerDate).value
                val month = requireView().findViewById<NumberPicker>(R.id.pickerMonth).value
                val year = requireView().findViewById<NumberPicker>(R.id.pickerYear).value
                // Index 0 means the picked date is solar, otherwise it is lunar
                if (textLunar == 0) {
                    // A solar pick is stored as it is, then shown through a Calendar. The month is
                    // reduced by one because Calendar months start at 0.
                    solarArr = intArrayOf(date , month, year)
                    val calendar = Calendar.getInstance(Locale.getDefault())
                    calendar.set(Calendar.DAY_OF_MONTH, date)
                    calendar.set(Calendar.MONTH, month - 1)
                    calendar.set(Calendar.YEAR, year)
                    setData(calendar)
                }
                else {
                    // A lunar pick is converted to solar first. By the way the result is indexed,
                    // it holds day, month and year, and solarArr always ends up holding a solar
                    // date.
                    val dateLunar = CalendarUtil.getSolarFromLunar(date, month, year)
                    solarArr = intArrayOf(dateLunar[0] , dateLunar[1], dateLunar[2])
                    val calendar = Calendar.getInstance(Locale.getDefault())
                    calendar.set(Calendar.DAY_OF_MONTH, dateLunar[0])
                    calendar.set(Calendar.MONTH, dateLunar[1] - 1)
                    calendar.set(Calendar.YEAR, dateLunar[2])
                    setData(calendar)
                }
            }, 200)
        }
    }
    private fun initControl() {
        // Closing only dismisses the sheet and keeps no result.
        requireView().findViewById<TextView>(R.id.buttonClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.buttonView).setOnClickListener {
            // A zero delay runs the detail sheet after the current click has been handled, using
            // whatever solarArr holds at that moment.
            Handler(Looper.getMainLooper()).postDelayed({
                showBottomSheetDialog(CalendarDateDetailFragment.newInstance(solarArr))
            }, 0)
        }
    }

}
