/*
 * Builds calendar data for a month grid and keeps it in shared state. Each month around the
 * current one becomes an ItemDate with a cover image, a random idiom and 42 day cells holding the
 * lunar date, the Lục Diệu type and event text. The idiom list and the solar and lunar event
 * tables are shared companion lists, filled on first use and reused afterwards. initCalendarData
 * loads the idioms and then builds 21 months into itemDateCacheList. initMonthCacheListAsyncTask
 * builds 301 months into its own list and expects the idioms to be loaded already.
 */
package vn.go.fenvibex.fragment.calendar

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import java.util.Calendar
import java.util.Locale
import java.util.Random
import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil.executeAsyncTask
import vn.go.fenvibex.app.Loggers
import vn.go.fenvibex.model.ItemDate
import vn.go.fenvibex.model.ItemDateEvent
import vn.go.fenvibex.model.ItemIdiom
import vn.go.fenvibex.util.CalendarUtil

/**
 * Holds only a companion object, so every list and function is shared across the process and
 * reached through the class name.
 */
class CalendarData {
    companion object {
        //region MEMBER FLAT
        var itemIdiomList = ArrayList<ItemIdiom>()

        /**
         * Solar events keyed by day and month. getDateEventList fills it once, and lookups never
         * compare the year.
         */
        var itemEventList = ArrayList<ItemDateEvent>()
        /**
         * Lunar events keyed by lunar day and lunar month. getDateEventLunarList fills it once.
         */
        var itemEventLunarList = ArrayList<ItemDateEvent>()

        /**
         * Months built by initMonthCacheList. Each call appends 21 more entries, and nothing in
         * this class clears the list.
         */
        var itemDateCacheList = ArrayList<ItemDate>()
        //endregion


        //region INIT CALENDAR DATA
        fun initCalendarData(context: Context, lifecycleScope: LifecycleCoroutineScope) {
            // The background block must call getIdiomList before initMonthCacheList. The month
            // loop picks a random index into itemIdiomList, and Random.nextInt throws
            // IllegalArgumentException when the list size is 0.
            lifecycleScope.executeAsyncTask(
                onPreExecute = {
                    Loggers.e("initCalendarData", "--- onPreExecute ---")
                },
                doInBackground = {
                    getIdiomList()
                    initMonthCacheList()
                },
                onPostExecute = {
                    Loggers.e("initCalendarData", "--- DONE ---")
                },
                onProgressUpdate = { _: Unit ->
                }
            )
        }

        /**
         * Init month cache list
         * @return month cache list
         */
        private fun initMonthCacheList(): ArrayList<ItemDate> {
            Loggers.e("initDateCacheList", "--- onPreExecute ---")

            // Default covers drawn from when a month's day is no holiday.
            val imageList = getImageList()
            // Cover of the previously built month, used to avoid showing one default image twice
            // in a row. The value 0 means no month has been built yet.
            var preImage = 0

            // i is incremented before use and the loop repeats while i <= 10, so i takes the
            // values -9 through 11, which gives 21 months.
            var i = -10
            do {
                i++

                // get current year and month
                val calendar = Calendar.getInstance(Locale.getDefault())
                // Offset i - 1 runs from -10 to +10, so the cache covers ten months back through
                // ten months ahead. Calendar.add clamps the day when the target month is shorter;
                // for example, 31 March minus one month gives the last day of February.
                calendar.add(Calendar.MONTH, i - 1)
                // This is today's day of month carried into the target month, and it alone picks
                // the holiday cover. With today on 25 October, offset +2 lands on 25 December and
                // that month gets the Christmas image.
                val date = calendar.get(Calendar.DAY_OF_MONTH)
                val month = calendar.get(Calendar.MONTH) + 1
                val year = calendar.get(Calendar.YEAR)
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday through 7 for Saturday.
                val day = calendar.get(Calendar.DAY_OF_WEEK)

                // init random idiom & image
                val randomIdiom = itemIdiomList[Random().nextInt(itemIdiomList.size)]
                var randomImage = getImageHoliday(date, month, year)
                // A holiday cover wins. The -1 returned for a non-holiday falls through to a
                // random default image.
                if (randomImage <= 0) {
                    randomImage = imageList[Random().nextInt(imageList.size)]
                    if (preImage > 0) {
                        // A repeat of the previous cover is redrawn only once, so two equal
                        // default covers in a row are still possible.
                        if (preImage == randomImage) randomImage =
                            imageList[Random().nextInt(imageList.size)]
                    }
                }
                // Holiday covers are also stored here. A holiday image is never in imageList, so
                // the next month's redraw check cannot trigger after a holiday.
                preImage = randomImage

                // init date
                val currentDate = ItemDate(
                    date,
                    month,
                    year,
                    day,
                    randomImage,
                    randomIdiom
                )

                // clone
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                // maxDate counts the in-month cells: cells position through position + maxDate - 1
                // belong to this month.
                val maxDate = CalendarUtil.getMaxDateInMonth(month, year)
                // calendar now sits on the 1st, so this is the weekday the month starts on.
                val sunday = calendar.get(Calendar.DAY_OF_WEEK)
                // Converts that weekday to a Monday-first column. Monday (2) gives 0, Saturday (7)
                // gives 5 and Sunday (1) gives 6. The result is also the number of leading cells
                // taken from the previous month.
                val position =
                    if (sunday == 1) {
                        6
                    } else {
                        sunday - 2
                    }

                val dateOfMonthList = ArrayList<ItemDate>()
                // index runs from 0 through 41, giving 42 cells in six rows of seven. That is
                // enough for any month plus its leading and trailing days.
                var index = -1
                do {
                    index++
                    val calendarClone = Calendar.getInstance(Locale.getDefault())
                    // A fresh Calendar for each cell leaves calendar on the month's 1st for every
                    // pass.
                    calendarClone.timeInMillis = calendar.timeInMillis
                    // Both branches move the cell index - position days from the 1st. With
                    // position 3, cell 0 goes back 3 days and cell 5 goes forward 2 days to the
                    // 3rd.
                    if (index < position)
                        calendarClone.add(Calendar.DAY_OF_MONTH, (position - index) * (-1))
                    else
                        calendarClone.add(Calendar.DAY_OF_MONTH, index - position)
                    val dateClone = calendarClone.get(Calendar.DAY_OF_MONTH)
                    // Calendar.MONTH is zero-based, so 1 is added to match the 1 to 12 months used
                    // by the event tables and getImageHoliday.
                    val monthClone = calendarClone.get(Calendar.MONTH) + 1
                    val yearClone = calendarClone.get(Calendar.YEAR)
                    val dayOfWeek = calendarClone.get(Calendar.DAY_OF_WEEK)
                    // get lunar date
                    val itemLunar =
                        CalendarUtil.getLunarFromSolar(dateClone, monthClone, yearClone)
                    // check currentMonth
                    val isCurrentMonth = index < position || index >= (position + maxDate)
                    // check zodiac date (Lục Diệu)
                    val zodiacDate =
                        CalendarUtil.getZodiacDate(itemLunar[1], dateClone, monthClone, yearClone)
                    // event
                    val dateEvent = getDateEvent(dateClone, monthClone, yearClone)
                    // otherMonth is true for the leading and trailing cells outside the month.
                    // With position 2 and 31 days, that is cells 0 to 1 and 33 to 41.
                    val itemDateClone = ItemDate(
                        date = dateClone,
                        month = monthClone,
                        year = yearClone,
                        dayOfWeek = dayOfWeek,
                        lunarDate = itemLunar[0],
                        lunarMonth = itemLunar[1],
                        lunarYear = itemLunar[2],
                        otherMonth = isCurrentMonth,
                        zodiacType = zodiacDate,
                        event = dateEvent
                    )
                    // Cells are appended in grid order, so a cell's list index equals its column
                    // plus 7 times its row, with Monday as column 0.
                    dateOfMonthList.add(itemDateClone)
                } while (index < 41)

                // The 42 cells are attached before the month is added to the shared cache, so
                // readers never see a month without cells.
                currentDate.dateOfMonthList = dateOfMonthList

                itemDateCacheList.add(currentDate)
            } while (i <= 10)

            for (item in itemDateCacheList) {
                val childList = item.dateOfMonthList
                val itemChild = childList!![0]
                itemChild.date
            }
            Loggers.e("initDateCacheList", "--- DONE ---")
            // Returns the shared list itself rather than a copy, so the caller and
            // itemDateCacheList see the same entries.
            return itemDateCacheList
        }

        /**
         * Init month cache list with async task
         */
        fun initMonthCacheListAsyncTask(lifecycleScope: LifecycleCoroutineScope) {
            // Months go into this local list, not itemDateCacheList. The list is the value the
            // background block returns.
            val itemList = ArrayList<ItemDate>()
            val imageList = getImageList()
            var preImage = 0
            // Unlike initCalendarData, this never calls getIdiomList. itemIdiomList must already
            // be filled, or the random idiom pick throws on size 0.
            lifecycleScope.executeAsyncTask(
                onPreExecute = {
                    Loggers.e("initDateCacheList", "--- onPreExecute ---")
                },
                doInBackground = {
                    var i = -150
                    do {
                        // i takes the values -149 through 151. The offsets i - 1 therefore span
                        // 150 months back to 150 months ahead, 301 months in all.
                        i++

                        // get current year and month
                        val calendar = Calendar.getInstance(Locale.getDefault())
                        calendar.add(Calendar.MONTH, i - 1)
                        val date = calendar.get(Calendar.DAY_OF_MONTH)
                        val month = calendar.get(Calendar.MONTH) + 1
                        val year = calendar.get(Calendar.YEAR)
                        val day = calendar.get(Calendar.DAY_OF_WEEK)

                        // init random idiom & image
                        val randomIdiom = itemIdiomList[Random().nextInt(itemIdiomList.size)]
                        // Same cover rule as initMonthCacheList: a holiday image first, otherwise
                        // a random default with one redraw on a repeat.
                        var randomImage = getImageHoliday(date, month, year)
                        if (randomImage <= 0) {
                            randomImage = imageList[Random().nextInt(imageList.size)]
                            if (preImage > 0) {
                                if (preImage == randomImage) randomImage =
                                    imageList[Random().nextInt(imageList.size)]
                            }
                        }

                        // init date
                        val currentDate = ItemDate(
                            date,
                            month,
                            year,
                            day,
                            randomImage,
                            randomIdiom
                        )

                        // clone
                        calendar.set(Calendar.DAY_OF_MONTH, 1)
                        val maxDate = CalendarUtil.getMaxDateInMonth(month, year)
                        val sunday = calendar.get(Calendar.DAY_OF_WEEK)
                        // Same Monday-first mapping: Sunday gives 6, and any other weekday gives
                        // its Calendar value minus 2.
                        val position =
                            if (sunday == 1) {
                                6
                            } else {
                                sunday - 2
                            }

                        val dateOfMonthList = ArrayList<ItemDate>()
                        var index = -1
                        do {
                            index++
                            val calendarClone = Calendar.getInstance(Locale.getDefault())
                            calendarClone.timeInMillis = calendar.timeInMillis
                            if (index < position)
                                calendarClone.add(Calendar.DAY_OF_MONTH, (position - index) * (-1))
                            else
                                calendarClone.add(Calendar.DAY_OF_MONTH, index - position)
                            val dateClone = calendarClone.get(Calendar.DAY_OF_MONTH)
                            val monthClone = calendarClone.get(Calendar.MONTH) + 1
                            val yearClone = calendarClone.get(Calendar.YEAR)
                            val dayOfWeek = calendarClone.get(Calendar.DAY_OF_WEEK)
                            // get lunar date
                            val itemLunar =
                                CalendarUtil.getLunarFromSolar(dateClone, monthClone, yearClone)
                            // check currentMonth
                            val isCurrentMonth = index < position || index >= (position + maxDate)
                            // check zodiac date (Lục Diệu)
                            val zodiacDate =
                                CalendarUtil.getZodiacDate(
                                    itemLunar[1],
                                    dateClone,
                                    monthClone,
                                    yearClone
                                )
                            // event
                            val dateEvent = getDateEvent(dateClone, monthClone, yearClone)

                            // For a month that starts on Sunday and has 30 days, position is 6 and
                            // otherMonth is true for cells 0 to 5 and 36 to 41.
                            val itemDateClone = ItemDate(
                                date = dateClone,
                                month = monthClone,
                                year = yearClone,
                                dayOfWeek = dayOfWeek,
                                lunarDate = itemLunar[0],
                                lunarMonth = itemLunar[1],
                                lunarYear = itemLunar[2],
                                otherMonth = isCurrentMonth,
                                zodiacType = zodiacDate,
                                event = dateEvent
                            )

                            dateOfMonthList.add(itemDateClone)
                        } while (index < 41)

                        currentDate.dateOfMonthList = dateOfMonthList

                        // Months are appended in order from oldest to newest, matching the
                        // ascending offsets.
                        itemList.add(currentDate)
                        // preImage is updated after the month is stored. It is read only on the
                        // next pass, so the result matches initMonthCacheList.
                        preImage = randomImage
                    } while (i <= 150)

                    itemList
                },
                onPostExecute = {
                    for (item in it) {
                        val itemLunar = item.dateOfMonthList!![0]
                    }
                    Loggers.e("initDateCacheList", "--- DONE ---")
                },
                onProgressUpdate = { _: Unit ->
                }
            )
        }
        //endregion


        //region IMAGE DATE
        /**
         * Get image list
         * @return image list
         */
        fun getImageList(): ArrayList<Int> {
            // Builds a new list of five default covers on every call. Callers index it with
            // Random.nextInt(size).
            val imageList = ArrayList<Int>()
            imageList.add(R.drawable.img_calendar_default)
            imageList.add(R.drawable.img_calendar_default_2)
            imageList.add(R.drawable.img_calendar_default_3)
            imageList.add(R.drawable.img_calendar_default_4)
            imageList.add(R.drawable.img_calendar_default_5)
            return imageList
        }

        /**
         * Get image holiday
         * @param date date of month
         * @param month month of year
         * @param year year
         * @return image holiday
         */
        fun getImageHoliday(date: Int, month: Int, year: Int): Int {
            // happy new year
            if (date == 1 && month == 1) {
                // Solar checks run first, so a day that is both 1 January and a lunar holiday gets
                // the solar new-year image.
                return R.drawable.img_calendar_new_year
            }

            // Christmas
            if (date == 25 && month == 12) {
                return R.drawable.img_calendar_chrismast
            }

            if (date == 21 && month == 9) {
                Loggers.e("getImageHoliday", "ok")
            }

            // Lunar new year
            val itemLunar =
                CalendarUtil.getLunarFromSolar(date, month, year)
            // itemLunar holds the lunar day at [0], the lunar month at [1] and the lunar year at
            // [2], the same layout the grid uses to fill ItemDate.
            if (itemLunar[0] == 1 && itemLunar[1] == 1) {
                return R.drawable.img_calendar_new_year_lunar
            }

            // Trung thu
            if (itemLunar[0] == 15 && itemLunar[1] == 8) {
                return R.drawable.img_calendar_trung_thu
            }

            // -1 means no holiday. Both callers replace any value <= 0 with a default image.
            return -1
        }
        //endregion


        //region IDIOM DATE
        /**
         * Get idiom list
         * @return idiom list
         */
        fun getIdiomList(): ArrayList<ItemIdiom> {
            // The list is filled only on the first call. Later calls return the same nine entries,
            // so repeated calls never duplicate them.
            if (itemIdiomList.size > 0) {
                return itemIdiomList
            }
            itemIdiomList.add(
                ItemIdiom(
                    "Cách tốt nhất để cổ vũ bản thân là cố gắng cổ vũ người khác.",
                    "Mark Twain"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Hạnh phúc là một sự lựa chọn. Đau khổ cũng là một sự lựa chọn. Hãy lựa chọn khôn ngoan.",
                    " Roy T. Bennett"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Chất lượng hạnh phúc của bạn phụ thuộc vào chất lượng suy nghĩ của bạn.",
                    "Marcus Aurelius"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Mọi người sẽ quên những gì bạn nói, quên những gì bạn đã làm, nhưng họ sẽ không bao giờ quên cảm xúc mà bạn mang lại cho họ.",
                    "Maya Angelou"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Hãy là sự thay đổi mà bạn muốn thấy trên thế giới.",
                    "Mahatma Gandhi"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Không một hành động tử tế nào, dù nhỏ đến đâu, lại bị lãng phí.",
                    "Aesop"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Trong đời người có ba điều quan trọng: thứ nhất là sống tử tế, thứ hai là tử tế, và thứ ba là phải tử tế.",
                    "Henry James"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Không ai trở nên nghèo khó bằng việc chia sẻ và cho đi.",
                    "Anne Frank"
                )
            )
            itemIdiomList.add(
                ItemIdiom(
                    "Một tâm hồn buồn bã cũng có thể gây chết người như một mầm bệnh.",
                    "John Steinbeck"
                )
            )
            return itemIdiomList
        }
        //endregion


        //region EVENT DATE
        /**
         * Get date event
         * @param date date of month
         * @param month month of year
         * @param year year
         * @return date event
         */
        fun getDateEvent(date: Int, month: Int, year: Int): String {
            // An empty string means neither table has an event for this day.
            var stringDateEvent = ""

            val listEvent = getDateEventList()
            // Only day and month are compared, so each solar event repeats every year. No day and
            // month pair appears twice in the table, so stopping at the first match loses nothing.
            for (item in listEvent) {
                if (item.date == date && item.month == month) {
                    stringDateEvent = item.event
                    break
                }
            }

            // add lunar event
            val itemLunar = CalendarUtil.getLunarFromSolar(date, month, year)
            // This lookup is keyed by the lunar day and month converted from the solar date, not
            // by the solar numbers.
            for (item in getDateEventLunarList()) {
                if (item.date == itemLunar[0] && item.month == itemLunar[1]) {
                    // When both tables match, the text becomes two dashed lines. A day matching
                    // solar 2/9 and lunar 15/7 yields "- Ngày Quốc Khánh Việt Nam\n- Lễ Vu Lan". A
                    // match in only one table gives plain text with no dash.
                    if (stringDateEvent.isNotEmpty()) stringDateEvent = "- $stringDateEvent\n- "
                    stringDateEvent += item.event
                    break
                }
            }

            return stringDateEvent
        }

        /**
         * Get date event lunar calendar sorted by month
         * @return event date lunar
         */
        private fun getDateEventLunarList(): ArrayList<ItemDateEvent> {
            // Built once with 18 entries. Entries within a month are not ordered by day, which
            // does not matter because the lookup scans for an exact day and month pair and no pair
            // repeats.
            if (itemEventLunarList.size > 0) {
                return itemEventLunarList
            }
            itemEventLunarList.add(ItemDateEvent(1, 1, "Tết Nguyên Đán"))
            itemEventLunarList.add(ItemDateEvent(15, 1, "Tết Nguyên Tiêu (Lễ Thượng Nguyên)"))
            itemEventLunarList.add(ItemDateEvent(7, 1, "Chợ Viềng Nam Định (đêm ngày mùng 7, rạng sáng mùng 8)"))
            itemEventLunarList.add(ItemDateEvent(14, 1, "Lễ khai ấn đền Trần Nam Định (đêm ngày 14, rạng sáng ngày 15)"))
            itemEventLunarList.add(ItemDateEvent(3, 3, "Tết Hàn Thực"))
            // The three-day festival is stored as one entry per day, so each of lunar 5, 6 and 7
            // of month 3 matches on its own.
            itemEventLunarList.add(ItemDateEvent(5, 3, "Lễ hội chùa Thầy (5-7/3)"))
            itemEventLunarList.add(ItemDateEvent(6, 3, "Lễ hội chùa Thầy (5-7/3)"))
            itemEventLunarList.add(ItemDateEvent(7, 3, "Lễ hội chùa Thầy (5-7/3)"))
            itemEventLunarList.add(ItemDateEvent(10, 3, "Giỗ Tổ Hùng Vương"))
            itemEventLunarList.add(ItemDateEvent(15, 4, "Lễ Phật Đản"))
            itemEventLunarList.add(ItemDateEvent(5, 5, "Tết Đoan Ngọ"))
            itemEventLunarList.add(ItemDateEvent(15, 7, "Lễ Vu Lan"))
            itemEventLunarList.add(ItemDateEvent(15, 8, "Tết Trung Thu"))
            itemEventLunarList.add(ItemDateEvent(10, 10, "Tết Thường Tân (Tết Cơm mới"))
            itemEventLunarList.add(ItemDateEvent(15, 10, "Tết Hạ Nguyên"))
            itemEventLunarList.add(ItemDateEvent(23, 12, "Tiễn Táo Quân về trời"))
            itemEventLunarList.add(ItemDateEvent(30, 12, "Lễ Tất Niên"))
            // Both lunar day 29 and day 30 of month 12 carry the year-end entry, so a twelfth
            // lunar month that ends on the 29th still shows it.
            itemEventLunarList.add(ItemDateEvent(29, 12, "Lễ Tất Niên"))
            return itemEventLunarList
        }

        /**
         * Get date event solar calendar sorted by month
         * @return event date solar
         */
        private fun getDateEventList(): ArrayList<ItemDateEvent> {
            // Built once with 38 entries ordered by month and then day. Each entry matches a solar
            // day in every year.
            if (itemEventList.size > 0) {
                return itemEventList
            }

            itemEventList.add(ItemDateEvent(1, 1, "Tết Dương Lịch"))
            itemEventList.add(ItemDateEvent(14, 2, "Lễ tình nhân Valentine"))
            itemEventList.add(ItemDateEvent(8, 3, "Quốc tế phụ nữ"))
            itemEventList.add(ItemDateEvent(20, 3, "Quốc tế hạnh phúc"))
            itemEventList.add(ItemDateEvent(26, 3, "Thành lập Đoàn TNCS Hồ Chí Minh"))
            itemEventList.add(ItemDateEvent(1, 4, "Cá tháng tư"))
            itemEventList.add(ItemDateEvent(21, 4, "Ngày Sách Việt Nam"))
            itemEventList.add(ItemDateEvent(22, 4, "Ngày Trái Đất"))
            itemEventList.add(ItemDateEvent(30, 4, "Giải phóng miền Nam"))
            itemEventList.add(ItemDateEvent(1, 5, "Quốc tế lao động"))
            itemEventList.add(ItemDateEvent(7, 5, "Chiến thắng Điện Biên Phủ"))
            itemEventList.add(ItemDateEvent(13, 5, "Ngày của mẹ"))
            itemEventList.add(ItemDateEvent(15, 5, "Ngày thành lập Đội Thiếu niên Tiền phong Hồ Chí Minh"))
            itemEventList.add(ItemDateEvent(19, 5, "Ngày sinh chủ tịch Hồ Chí Minh"))
            itemEventList.add(ItemDateEvent(1, 6, "Quốc tế thiếu nhi"))
            itemEventList.add(ItemDateEvent(17, 6, "Ngày của cha"))
            itemEventList.add(ItemDateEvent(21, 6, "Ngày báo chí Việt Nam"))
            itemEventList.add(ItemDateEvent(28, 6, "Ngày gia đình Việt Nam"))
            itemEventList.add(ItemDateEvent(11, 7, "Ngày dân số thế giới"))
            itemEventList.add(ItemDateEvent(27, 7, "Ngày thương binh liệt sĩ"))
            itemEventList.add(ItemDateEvent(28, 7, "Ngày thành lập công đoàn Việt Nam"))
            itemEventList.add(ItemDateEvent(19, 8, "Ngày Cách mạng tháng Tám thành công và ngày truyền thống Công an nhân dân"))
            itemEventList.add(ItemDateEvent(2, 9, "Ngày Quốc Khánh Việt Nam"))
            itemEventList.add(ItemDateEvent(10, 9, "Ngày thành lập Mặt trận Tổ quốc Việt Nam"))
            itemEventList.add(ItemDateEvent(21, 9, "Ngày Quốc tế Hòa bình"))
            itemEventList.add(ItemDateEvent(1, 10, "Ngày quốc tế người cao tuổi"))
            itemEventList.add(ItemDateEvent(10, 10, "Ngày giải phóng thủ đô Hà Nội"))
            itemEventList.add(ItemDateEvent(13, 10, "Ngày doanh nhân Việt Nam"))
            itemEventList.add(ItemDateEvent(20, 10, "Ngày Phụ nữ Việt Nam"))
            itemEventList.add(ItemDateEvent(31, 10, "Lễ hội Halloween"))
            itemEventList.add(ItemDateEvent(9, 11, "Ngày pháp luật Việt Nam"))
            itemEventList.add(ItemDateEvent(19, 11, "Ngày Quốc tế Nam giới"))
            itemEventList.add(ItemDateEvent(20, 11, "Ngày Nhà giáo Việt Nam"))
            itemEventList.add(ItemDateEvent(23, 11, "Ngày thành lập Hội chữ thập đỏ Việt Nam"))
            itemEventList.add(ItemDateEvent(1, 12, "Ngày thế giới phòng chống AIDS"))
            itemEventList.add(ItemDateEvent(19, 12, "Ngày toàn quốc kháng chiến"))
            itemEventList.add(ItemDateEvent(22, 12, "Ngày thành lập quân đội nhân dân Việt Nam"))
            itemEventList.add(ItemDateEvent(25, 12, "Ngày lễ Giáng sinh"))
            return itemEventList
        }
        //endregion
    }
}
