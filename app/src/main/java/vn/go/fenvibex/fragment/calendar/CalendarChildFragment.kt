/*
 * Builds a vertically paged calendar of dates or months centred on today and lets the user keep
 * paging past either end. After the view exists, initDate fills itemList with nine entries (four
 * before today, today, four after), each with a holiday or random image and a random idiom; then
 * initPager attaches the pager adapter. Page changes go through handleOnPageSelected, which can
 * push the page's image to onChangeResultListener and, a moment later, calls checkAddPage.
 * checkAddPage adds five more entries at whichever end the user is near. The "TYPE" argument
 * decides whether neighbouring entries differ by one day or by one month.
 */
package vn.go.fenvibex.fragment.calendar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import kotlinx.android.synthetic.main.fragment_calendar_child.*
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.ViewStatePagerAdapterCalendarChild
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.app.AppUtil.executeAsyncTask
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.listener.OnChangeResultListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.model.ItemIdiom
import vn.galnodex.istudiocafe.service.MyHttpRequest

/**
 * Screen for one calendar mode; the mode string comes from the arguments bundle written by
 * newInstance.
 */
class CalendarChildFragment : BaseFragment() {
    /**
     * Compared against "month" and "date"; when null, initDate and checkAddPage step by days while
     * the adapter is given "date".
     */
    private var type: String? = null
    private var viewPagerAdapter: ViewStatePagerAdapterCalendarChild? = null
    var onChangeResultListener: OnChangeResultListener? = null

    /**
     * Rebuilt by initDate with one page fragment per entry of itemList.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Entries shown by the pager, in date order; checkAddPage grows it at both ends.
     */
    private val itemList = ArrayList<ItemDate>()
    /**
     * Index of today's entry in itemList, set by initDate and used once to open the pager on
     * today.
     */
    private var todayPosition = 0
    /**
     * Image of today's entry, handed to onChangeResultListener when the pager is first shown.
     */
    private var firstImage = 0
    private var myHttpRequest: MyHttpRequest? = null
    private var imageList = ArrayList<Int>()
    private var idiomList = ArrayList<ItemIdiom>()
    private var isLoading = false
    private var day: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Loggers.e("CalendarChildFragment", "type = $type")
        initData()
        initControl()
    }

    private fun initData() {
        // Only month mode swaps in the month background; other modes keep the layout's default.
        if (type == "month") {
            AppUtil.loadImage(requireContext(), this.imageBackground, R.drawable.img_calendar_month)
        }
        initDate()
    }

    private fun initDate() {
        // The second block builds the data, the third shows it, so the pager is never created from
        // half-filled lists.
        lifecycleScope.executeAsyncTask({

        }, {
            imageList = CalendarData.getImageList()
            idiomList = CalendarData.getIdiomList()
            // Cleared first so that a second run of initDate does not append another nine entries.
            fragmentList.clear()
            itemList.clear()
            // With offset 4 the loop runs i = -4..4, giving nine entries with today at index 4.
            val offset = 4
            var usedImage = 0
            for (i in -offset..offset) {
                if (i == 0) {
                    // itemList.size before adding is today's index; with offset 4 that is 4.
                    todayPosition = itemList.size
                }
                val calendar = Calendar.getInstance(Locale.getDefault())
                if (type == "month") {
                    // Calendar clamps the day when stepping months, so on 31 January an offset of
                    // +1 gives 28 or 29 February.
                    calendar.add(Calendar.MONTH, i)
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, i)
                }
                val date = calendar.get(Calendar.DAY_OF_MONTH)
                val month = calendar.get(Calendar.MONTH) + 1
                val year = calendar.get(Calendar.YEAR)
                val dow = calendar.get(Calendar.DAY_OF_WEEK)
                // Random.nextInt throws on a bound of zero, so idiomList and imageList must be
                // non-empty.
                val idiom = idiomList[Random().nextInt(idiomList.size)]
                var image = CalendarData.getImageHoliday(date, month, year)
                // A value of zero or less means no holiday image for this date, so a random image
                // from imageList is used.
                if (image <= 0) {
                    image = imageList[Random().nextInt(imageList.size)]
                    // avoid repeating the previous entry's random image
                    if (usedImage > 0 && usedImage == image) {
                        image = imageList[Random().nextInt(imageList.size)]
                    }
                }
                // Remembered for the next iteration's repeat check.
                usedImage = image
                if (i == 0) {
                    firstImage = usedImage
                }
                val itemDate = ItemDate(date, month, year, dow, image, idiom)
                itemList.add(itemDate)

                if (type == "date") {
                    fragmentList.add(CalendarChildDateFragment.newInstance(itemDate))
                } else {
                    fragmentList.add(CalendarChildMonthFragment.newInstance(itemDate))
                }
            }
        }, {
            // The view may already be gone when the delay ends, so the check stops initPager from
            // touching a destroyed view.
            Handler(Looper.getMainLooper()).postDelayed({
                if (view == null) return@postDelayed
                initPager()
                // The loading indicator is hidden only after the pager has its adapter.
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            }, 700)
        }, { _: Unit ->
        })
    }

    private fun initPager() {
        // checkAddPage later inserts into itemList and tells this adapter through
        // notifyItemRangeInserted.
        viewPagerAdapter = ViewStatePagerAdapterCalendarChild(requireActivity(), itemList, type ?: "date")
        this.viewPager.adapter = viewPagerAdapter
        this.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Jumps without animation, so the first page seen is today (index 4 after initDate).
        this.viewPager.setCurrentItem(todayPosition, false)
        this.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Loggers.e("CalendarChildFrg_onPageSelected", "position = $position")
                handleOnPageSelected(position)

            }
        })
        // Tapping a page opens the detail sheet for that entry's day, month and year.
        viewPagerAdapter!!.onItemClickListener = object : ViewStatePagerAdapterCalendarChild.OnItemClickListener {
            override fun onClick(itemObj: ItemDate, position: Int) {
                val data = intArrayOf(itemObj.date, itemObj.month, itemObj.year)
                showBottomSheetDialog(CalendarDateDetailFragment.newInstance(data))
            }
        }

        // The background starts with today's image in every mode, although later page changes only
        // update it in date mode.
        onChangeResultListener?.onChange(firstImage)
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            // Runs two seconds later, and only if the fragment is still attached and its view
            // still exists.
            if (!isDetached && view != null) {
                this.viewPager.offscreenPageLimit = 3
            }
        }, 2000)
    }

    /**
     * Called for each page selection, including the jump to today in initPager.
     */
    private fun handleOnPageSelected(position: Int) {
        // Only date mode changes the background per page; month mode keeps the first image.
        if (onChangeResultListener != null && type == "date") {
            onChangeResultListener?.onChange(itemList[position].image)// Đổi backgr
        }
        // The 300 ms delay lets the selection settle before the list grows; a detached fragment
        // skips the growth.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isDetached) {
                checkAddPage(position)
            }
        }, 300)
    }

    /**
     * Extends itemList when the selected page is near an end: position 2 adds five earlier entries
     * at the front, and position size-2 adds five later ones at the back; any other position
     * returns at once. With nine entries, position 7 appends five, giving fourteen.
     */
    private fun checkAddPage(position: Int) {
        val atLast: Boolean = if (position == 2) {// first
            false
        } else if (position == itemList.size - 2) {// last
            true
        } else {
            return
        }
        Loggers.e("CalendarChildFrg_onPageSelected", "START ADD position = $position, size = ${itemList.size}")
        var count = 0
        // Each pass adds one entry; count reaches 5 on the fifth pass, the block that notifies the
        // adapter runs, and the loop breaks.
        while (true) {
            count += 1
            val step = if (atLast) 1 else -1
            // Re-read on every pass, so each new entry is one step beyond the previous one: after
            // 15th, 16th, 17th and so on, or before 3rd, 2nd, 1st and so on.
            val lastItem = if (atLast) itemList[itemList.size - 1] else itemList[0]
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Starts from the current time and overwrites the day, month and year with those of
            // the end entry; Calendar.MONTH is zero-based, hence the minus one.
            calendar.set(Calendar.DAY_OF_MONTH, lastItem.date)
            calendar.set(Calendar.MONTH, lastItem.month - 1)
            calendar.set(Calendar.YEAR, lastItem.year)
            // Unlike initDate, the test here is "not month", so a null type also steps by days.
            if (type != "month") {
                calendar.add(Calendar.DAY_OF_MONTH, step)
            } else {
                calendar.add(Calendar.MONTH, step)
            }
            val date = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)
            val dow = calendar.get(Calendar.DAY_OF_WEEK)
            val idiom = idiomList[Random().nextInt(idiomList.size)]
            var image = CalendarData.getImageHoliday(date, month, year)
            if (image <= 0) {
                image = imageList[Random().nextInt(imageList.size)]
                // Same single re-roll as in initDate, but the comparison is with the end entry
                // that this one follows.
                if (lastItem.image != null && lastItem.image == image) {
                    image = imageList[Random().nextInt(imageList.size)]
                }
            }
            val itemDate = ItemDate(date, month, year, dow, image, idiom)
            if (atLast) {
                itemList.add(itemDate)
            } else {
                // Prepending shifts every existing index up by one; after five passes the page
                // shown at position 2 sits at position 7.
                itemList.add(0, itemDate)
            }
            if (count > 4) {
                val adapter = viewPagerAdapter!!
                if (atLast) {
                    // After appending, the five new entries are the last five: for fourteen
                    // entries that is the range starting at index 9.
                    adapter.notifyItemRangeInserted(itemList.size - 5, 5)
                } else {
                    adapter.notifyItemRangeInserted(0, 5)
                }
                Loggers.e("CalendarChildFrg_onPageSelected", "END ADD position = $position, size = ${itemList.size}, viewPagerAdapter = ${adapter.itemCount}")
                // Logs the pager position 1.5 s later; it does not change any state.
                Handler(Looper.getMainLooper()).postDelayed({
                    Loggers.e("CalendarChildFrg_onPageSelected", "currentItem = ${this.viewPager.currentItem}")
                }, 1500)
                break
            }
        }
    }

    private fun checkAddPageOk1(position: Int) {
        val atLast: Boolean = if (position == 2) {
            false
        } else if (position == itemList.size - 2) {
            true
        } else {
            return
        }
        Loggers.e("CalendarChildFrg_onPageSelected", "START ADD position = $position, size = ${itemList.size}, frgSize = ${fragmentList.size}")
        val step = if (atLast) 1 else -1
        val lastItem = if (atLast) itemList[itemList.size - 1] else itemList[0]
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.set(Calendar.DAY_OF_MONTH, lastItem.date)
        calendar.set(Calendar.MONTH, lastItem.month - 1)
        calendar.set(Calendar.YEAR, lastItem.year)
        if (type == "date") {
            calendar.add(Calendar.DAY_OF_MONTH, step)
        } else {
            calendar.add(Calendar.MONTH, step)
        }
        val date = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH) + 1
        val year = calendar.get(Calendar.YEAR)
        val dow = calendar.get(Calendar.DAY_OF_WEEK)
        val idiom = idiomList[Random().nextInt(idiomList.size)]
        var image = CalendarData.getImageHoliday(date, month, year)
        if (image <= 0) {
            image = imageList[Random().nextInt(imageList.size)]
        }
        if (lastItem.image != null && lastItem.image == image) {
            image = imageList[Random().nextInt(imageList.size)]
        }
        val index = if (atLast) itemList.size else 0
        val itemDate = ItemDate(date, month, year, dow, image, idiom)
        itemList.add(index, itemDate)
        var adapter = viewPagerAdapter!!
        adapter.notifyItemInserted(index)
        Loggers.e("CalendarChildFrg_onPageSelected", "END ADD position = $position, size = ${itemList.size}, viewPagerAdapter = ${adapter.itemCount}")
        Handler(Looper.getMainLooper()).postDelayed({
            Loggers.e("CalendarChildFrg_onPageSelected", "currentItem = ${this.viewPager.currentItem}")
        }, 1500)
    }

    private fun checkAddPage3(position: Int) {
        val atLast: Boolean = if (position == 1) {
            false
        } else if (position == itemList.size - 2) {
            true
        } else {
            return
        }
        Loggers.e("CalendarChildFrg_onPageSelected", "START ADD position = $position, size = ${itemList.size}, frgSize = ${fragmentList.size}")
        val step = if (atLast) 1 else -1
        val lastItem = if (atLast) itemList[itemList.size - 1] else itemList[0]
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.set(Calendar.DAY_OF_MONTH, lastItem.date)
        calendar.set(Calendar.MONTH, lastItem.month - 1)
        calendar.set(Calendar.YEAR, lastItem.year)
        if (type == "date") {
            calendar.add(Calendar.DAY_OF_MONTH, step)
        } else {
            calendar.add(Calendar.MONTH, step)
        }
        val date = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH) + 1
        val year = calendar.get(Calendar.YEAR)
        val dow = calendar.get(Calendar.DAY_OF_WEEK)
        val idiom = idiomList[Random().nextInt(idiomList.size)]
        var image = imageList[Random().nextInt(imageList.size)]
        if (lastItem.image != null && lastItem.image == image) {
            image = imageList[Random().nextInt(imageList.size)]
        }
        val itemDate = ItemDate(date, month, year, dow, image, idiom)
        val index = if (atLast) itemList.size else 0
        itemList.add(index, itemDate)
        if (type == "date") {
            fragmentList.add(index, CalendarChildDateFragment.newInstance(itemDate))
        } else {
            fragmentList.add(index, CalendarChildMonthFragment.newInstance(itemDate))
        }
        var adapter = viewPagerAdapter!!
        if (!atLast) {
            itemList.removeAt(itemList.size - 1)
            fragmentList.removeAt(fragmentList.size - 1)
            adapter.notifyItemRemoved(fragmentList.size - 1)
        }
        adapter.notifyItemInserted(index)
        Loggers.e("CalendarChildFrg_onPageSelected", "END ADD position = $position, size = ${itemList.size}, frgSize = ${fragmentList.size}, viewPagerAdapter = ${adapter.itemCount}")
        Handler(Looper.getMainLooper()).postDelayed({
            Loggers.e("CalendarChildFrg_onPageSelected", "currentItem = ${this.viewPager.currentItem}")
        }, 1000)
    }

    private fun getToday() {
        val sdf = SimpleDateFormat("dd/M/yyyy HH:mm:ss", Locale.getDefault())
        val date = Calendar.getInstance().time
        val strDate = sdf.format(date)
    }

    private fun initControl() {

    }

    /**
     * newInstance stores the mode under "TYPE", the key that onCreate reads back.
     */
    companion object {
        fun newInstance(type: String? = null) =
            CalendarChildFragment().apply {
                arguments = Bundle().apply {
                    putString("TYPE", type)
                }
            }
    }
}
