/*
 * Renders a mixed list of menu cards (case figures, weather, today's calendar, gold price,
 * currency rates, cars and plain image tiles) from one list of ItemCategory, picking a card layout
 * from each item's type. Non-plain cards keep their payload as a JSON string in the item's data
 * field, which each view holder parses with Gson at bind time. Every card's height comes from
 * imageWidth, so onCreateViewHolder recomputes it before each holder is built. Taps on a card, on
 * its inner buttons or on its nested horizontal list are all reported through the single
 * onItemClickListener, mostly as the outer ItemCategory and its adapter position. The currency
 * card starts an auto-scroller stored in one adapter-wide field, so the owner should call
 * cancelAutoScrollUtil when the list goes away.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson

import java.util.Calendar
import java.util.Locale

import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.calendar.CalendarData
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemCovidGeneral
import vn.go.fenvibex.model.ItemCurrency
import vn.go.fenvibex.model.ItemCurrencyPrice
import vn.go.fenvibex.model.ItemGold
import vn.go.fenvibex.model.ItemGoldPrice
import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.model.ItemWeatherHours
import vn.go.fenvibex.util.CalendarUtil
import vn.go.fenvibex.util.RecycleViewAutoScrollUtil
import vn.go.fenvibex.util.RecycleViewScrollTouch
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration

/**
 * The adapter reads itemList directly and never copies it, so changes to the list must be followed
 * by the matching notify call from the owner.
 */
class MenuAdapter(
    val context: Context,
    val itemList: ArrayList<ItemCategory>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional: every click path checks for null first, so with no listener set, taps are simply
     * ignored.
     */
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Shared by all currency holders: only the most recently bound currency card keeps scrolling,
     * because each bind cancels the previous scroller before creating a new one.
     */
    private var recycleViewAutoScrollUtil: RecycleViewAutoScrollUtil? = null

    /**
     * Stops the current auto-scroller, if any; besides this, it is cancelled only when a currency
     * card is bound again, so the owner can call it when the screen is paused or destroyed.
     */
    fun cancelAutoScrollUtil() {
        recycleViewAutoScrollUtil?.cancel()
    }

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    /**
     * Width in pixels that every card height is scaled from; set by initViewSize and read in each
     * holder's init block.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    /**
     * Uses the shorter screen side so cards keep the same size in landscape, then subtracts three
     * times dimen_7, e.g. 1080x1920 with dimen_7 = 20px gives 1080 - 60 = 1020.
     */
    private fun initViewSize() {
        val screenSize = ScreenSize(context)
        var screenWidth = screenSize.width

        if (screenSize.width > screenSize.height)
            screenWidth = screenSize.height

        imageWidth =
            screenWidth - (context.resources.getDimensionPixelSize(R.dimen.dimen_7) * 2 + (context.resources.getDimensionPixelSize(
                R.dimen.dimen_7
            )))

        // Three fifths of the width, e.g. 1020 * 3 / 5 = 612 with integer division.
        imageHeight = imageWidth * 3 / 5
    }

    /**
     * The flag only takes effect when the inflated params are the staggered-grid kind, i.e. when
     * the parent RecyclerView uses a StaggeredGridLayoutManager; with any other layout manager
     * this does nothing.
     */
    private fun setFullSpan(view: View, isFullSpan: Boolean) {
        val layoutParams = view.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams)
            layoutParams.isFullSpan = isFullSpan
    }

    /**
     * A null type falls back to 1, so an item with no type is drawn as the case-figures card; any
     * value with no branch in onCreateViewHolder (6, 0, 8…) gets the plain image tile.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].type ?: 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must run before any holder is constructed, since each holder's init block sizes its
        // content from imageWidth; rerunning it per holder picks up the current screen
        // orientation.
        initViewSize()
        val viewHolder: RecyclerView.ViewHolder
        val view: View

        // Type numbers map to layouts: 1 case figures, 2 weather, 3 calendar, 4 gold, 5 currency,
        // 7 cars; everything else, including 6, becomes the plain tile.
        when (viewType) {
            1 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu_covid, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    CovidViewHolder(
                        view
                    )
            }

            2 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu_weather, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    WeatherViewHolder(
                        view
                    )
            }

            3 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu_calendar, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    CalendarViewHolder(
                        view
                    )
            }

            4 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu_gold, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    GoldViewHolder(
                        view
                    )
            }

            5 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu_currency, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    CurrencyViewHolder(
                        view
                    )
            }

            7 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu_car, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    CarViewHolder(
                        view
                    )
            }

            else -> {
                // The plain tile is the fallback for every unrecognised type, so new types render
                // as an image with a title until a branch is added for them.
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_menu, parent, false)
                setFullSpan(view, false)
                viewHolder =
                    ListViewHolder(view)
            }
        }

        return viewHolder
    }

    /**
     * Dispatches on the holder's class rather than the view type; the seven holder classes created
     * above are all listed, so every holder gets bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListViewHolder -> {
                holder.bindData(position)
            }

            is CovidViewHolder -> {
                holder.bindData(position)
            }

            is WeatherViewHolder -> {
                holder.bindData(position)
            }

            is CalendarViewHolder -> {
                holder.bindData(position)
            }

            is GoldViewHolder -> {
                holder.bindData(position)
            }

            is CurrencyViewHolder -> {
                holder.bindData(position)
            }

            is CarViewHolder -> {
                holder.bindData(position)
            }
        }
    }

    /**
     * Only onClick must be implemented; the calendar-button and car-detail callbacks default to
     * doing nothing, so a listener overrides just the events its screen cares about.
     */
    interface OnItemClickListener {
        fun onClick(itemObj: ItemCategory, position: Int)
        fun onCalendarButtonConvertDate(itemObj: ItemCategory, position: Int) {}
        fun onCalendarButtonViewMonth(itemObj: ItemCategory, position: Int) {}
        fun onCarDetail(itemObj: ItemCategory, itemCarDetail: ItemCarDetail, position: Int) {}
    }

    /**
     * Plain image tile used for every type without its own card.
     */
    inner class ListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            // The cast assumes imageThumbnail sits directly inside a LinearLayout in item_menu;
            // changing that parent in the layout would throw a ClassCastException here.
            val params: LinearLayout.LayoutParams =
                itemView.findViewById<ImageView>(R.id.imageThumbnail).layoutParams as LinearLayout.LayoutParams
            // Half the card width, e.g. 1020 / 2 = 510px tall.
            params.height = imageWidth / 2
            AppUtil.setRound(context, itemView)
        }

        /**
         * Uses the holder's live position instead of the bound one so a tap after the list changed
         * still reports the right item; NO_POSITION, seen while the item is being removed or laid
         * out, drops the tap.
         */
        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            val itemObj = itemList[position]

            // The title is hidden first and shown only for a non-empty name, so a recycled holder
            // never keeps the previous item's title.
            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            AppUtil.loadImage(context, itemView.findViewById(R.id.imageThumbnail), itemObj.background, true)
        }
    }

    /**
     * Card for the four case totals, whose figures come from the item's JSON data.
     */
    inner class CovidViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            val params: LinearLayout.LayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams as LinearLayout.LayoutParams
            // Four fifths of the width plus dimen_10, e.g. 1020 * 4 / 5 = 816px plus that
            // dimension.
            params.height = imageWidth * 4 / 5 + context.resources.getDimensionPixelSize(R.dimen.dimen_10)
            AppUtil.setRound(context, itemView)
        }

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            val itemObj = itemList[position]

            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            // The info block stays hidden unless the JSON below parses, so an item with empty or
            // malformed data shows only its title and background.
            itemView.findViewById<LinearLayout>(R.id.layoutInfo).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            AppUtil.loadImage(context, itemView.findViewById(R.id.imageThumbnail), itemObj.background, true)

           // Parse failures are printed and swallowed, leaving itemCovidGeneral null and the info
           // block hidden instead of crashing the list.
           if (!itemObj.data.isNullOrEmpty()){
               var itemCovidGeneral: ItemCovidGeneral? = null
               val gson = Gson()

               try {
                   itemCovidGeneral = gson.fromJson(itemObj.data, ItemCovidGeneral::class.java)
               } catch (e: Exception) {
                   e.printStackTrace()
               }

               if (itemCovidGeneral != null) {
                   setDataGeneral(itemView, itemCovidGeneral!!)

                   // The four figure boxes are rounded on every bind, not only once in init.
                   AppUtil.setRound(context, itemView.findViewById(R.id.layoutBox1), R.dimen.dimen_10)
                   AppUtil.setRound(context, itemView.findViewById(R.id.layoutBox2), R.dimen.dimen_10)
                   AppUtil.setRound(context, itemView.findViewById(R.id.layoutBox3), R.dimen.dimen_10)
                   AppUtil.setRound(context, itemView.findViewById(R.id.layoutBox4), R.dimen.dimen_10)

                   itemView.findViewById<LinearLayout>(R.id.layoutInfo).visibility = View.VISIBLE
               }
           }
        }

        /**
         * Fills four boxes; each has a total line that is always set and a daily line that is set
         * only when that box's today-field is non-empty.
         */
        private fun setDataGeneral(itemView: View, itemCovidGeneral: ItemCovidGeneral) {
            // A missing isToday flag counts as false, which selects the yesterday figures for the
            // first and fourth boxes.
            val isToday: Boolean =
                if (itemCovidGeneral.isToday != null)
                    itemCovidGeneral.isToday!!
                else false

            itemView.findViewById<TextView>(R.id.textBoxSubTitle1).text =
                "Tổng: ${itemCovidGeneral.totalNumber}"

            // The guard tests todayNumber even when the yesterday branch is the one displayed.
            if (!itemCovidGeneral.todayNumber.isNullOrEmpty())
                itemView.findViewById<TextView>(R.id.textBox1).text =
                    if (isToday)
                        "Hôm nay: ${itemCovidGeneral.todayNumber}"
                    else
                        "Hôm qua: ${itemCovidGeneral.yesterdayNumber}"

            itemView.findViewById<TextView>(R.id.textBoxSubTitle2).text =
                "Tổng: ${itemCovidGeneral.curedNumber}"

            // The second and third boxes have no yesterday variant and always show the today
            // figure when present.
            if (!itemCovidGeneral.todayCuredNumber.isNullOrEmpty())
                itemView.findViewById<TextView>(R.id.textBox2).text =
                    "Hôm nay: ${itemCovidGeneral.todayCuredNumber}"

            itemView.findViewById<TextView>(R.id.textBoxSubTitle3).text =
                "Tổng: ${itemCovidGeneral.treatedNumber}"

            if (!itemCovidGeneral.todayTreatedNumber.isNullOrEmpty())
                itemView.findViewById<TextView>(R.id.textBox3).text =
                    "Hôm nay: ${itemCovidGeneral.todayTreatedNumber}"

            itemView.findViewById<TextView>(R.id.textBoxSubTitle4).text =
                "Tổng: ${itemCovidGeneral.dieNumber}"

            if (!itemCovidGeneral.todayDieNumber.isNullOrEmpty())
                itemView.findViewById<TextView>(R.id.textBox4).text =
                    if (isToday)
                        "Hôm nay: ${itemCovidGeneral.todayDieNumber}"
                    else
                        "Hôm qua: ${itemCovidGeneral.yesterdayDieNumber}"
        }
    }

    /**
     * Weather card: today's summary plus a horizontal strip of hourly forecasts from the item's
     * JSON.
     */
    inner class WeatherViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            val params: RelativeLayout.LayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams as RelativeLayout.LayoutParams
            // Seven tenths of the width plus dimen_5, e.g. 1020 * 7 / 10 = 714px plus that
            // dimension.
            params.height = imageWidth * 7 / 10 + context.resources.getDimensionPixelSize(R.dimen.dimen_5)
            AppUtil.setRound(context, itemView)
        }

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            val itemObj = itemList[position]

            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            AppUtil.loadImage(context, itemView.findViewById(R.id.imageThumbnail), itemObj.background, true)

            // If data is empty or fails to parse, the card shows only title and background and the
            // nested list keeps whatever a previous bind gave it.
            if (!itemObj.data.isNullOrEmpty()){
                var itemWeather: ItemWeather? = null
                val gson = Gson()

                try {
                    itemWeather = gson.fromJson(itemObj.data, ItemWeather::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (itemWeather != null) {
                    val itemWeatherGeneral = itemWeather.generalInfo
                    // Summary fields are filled only when generalInfo is present; the hourly list
                    // is handled independently, so either part can show without the other.
                    if (itemWeatherGeneral != null) {
                        itemView.findViewById<TextView>(R.id.textName).text = itemWeatherGeneral.name
                        itemView.findViewById<TextView>(R.id.textDate).text =
                            "HÔM NAY, ${itemWeatherGeneral.date}"
                        itemView.findViewById<TextView>(R.id.textDescription).text = itemWeatherGeneral.description
                        itemView.findViewById<TextView>(R.id.textTemperature).text = itemWeatherGeneral.temperature

                        // Shown as max/min, e.g. max 33 and min 26 give 33/26.
                        itemView.findViewById<TextView>(R.id.textTemperatureMinMax).text =
                            "${itemWeatherGeneral.max}/${itemWeatherGeneral.min}"

                        AppUtil.loadImage(context, itemView.findViewById(R.id.imageIcon), itemWeatherGeneral.icon)
                    }

                    val list: ArrayList<ItemWeatherHours>? = itemWeather.hourList
                    if (list != null) {
                        val space =
                            context.resources.getDimensionPixelSize(R.dimen.space_item)
                        val itemDecoration = SpacesItemDecoration(
                            space,
                            1,
                            true
                        )

                        // One span laid out horizontally makes the nested list a single scrolling
                        // row.
                        val layoutManager = StaggeredGridLayoutManager(
                            1,
                            StaggeredGridLayoutManager.HORIZONTAL
                        )

                        itemView.findViewById<RecyclerView>(R.id.recyclerView)
                            .setNestedScrollingEnabled(true)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView)
                            .setItemAnimator(DefaultItemAnimator())
                        // A new inner adapter is built on every bind, so rebinding replaces the
                        // hourly list rather than updating it.
                        val adapter = WeatherHoursAdapter(context, list)
                        adapter.bgHoursTransparent = true
                        itemView.findViewById<RecyclerView>(R.id.recyclerView)
                            .setLayoutManager(layoutManager)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

                        // A tap on any hour reports the whole weather card through onClick; the
                        // tapped hour and its index are not passed on.
                        adapter.onItemClickListener = object : WeatherHoursAdapter.OnItemClickListener {
                            override fun onClick(
                                itemObj: ItemWeatherHours,
                                position: Int
                            ) {
                                if (onItemClickListener != null) {
                                    // Qualified with the outer holder because inside this
                                    // anonymous object the plain names would refer to the hourly
                                    // adapter's listener.
                                    val pos = this@WeatherViewHolder.absoluteAdapterPosition
                                    if (pos == RecyclerView.NO_POSITION) return
                                    val itemObjP = itemList[pos]
                                    onItemClickListener!!.onClick(itemObjP, pos)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calendar card for today's solar and lunar date and event; it ignores the item's data and
     * reads the device clock at bind time.
     */
    inner class CalendarViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            // Each button sends its own callback; the safe call means a missing listener simply
            // ignores the press, and these taps do not also fire the card's onClick.
            itemView.findViewById<LinearLayout>(R.id.buttonConvertDate).setOnClickListener {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onCalendarButtonConvertDate(
                    itemList[pos], pos
                )
            }

            itemView.findViewById<LinearLayout>(R.id.buttonViewMonth).setOnClickListener {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onCalendarButtonViewMonth(
                    itemList[pos], pos
                )
            }

            val params: LinearLayout.LayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams as LinearLayout.LayoutParams
            // Four fifths of the width, e.g. 1020 * 4 / 5 = 816px, with no extra margin added.
            params.height = imageWidth * 4 / 5
            AppUtil.setRound(context, itemView)
            AppUtil.setRound(context, itemView.findViewById(R.id.layoutContent))
            AppUtil.setRound(context, itemView.findViewById(R.id.layoutDayCenter))
        }

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            val itemObj = itemList[position]

            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            AppUtil.loadImage(context, itemView.findViewById(R.id.imageThumbnail), itemObj.background, true)

            // Computed on each bind, so the card shows the date when it was last bound, not when
            // it is looked at.
            val calendar = Calendar.getInstance(Locale.getDefault())
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, so +1 turns January's 0 into 1 before it is passed to
            // CalendarUtil and shown.
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)

            // Elements 0 and 1 of the result fill the lunar format string and element 2 is passed
            // to getLunarYearCanChi.
            val lunarDate = CalendarUtil.getLunarFromSolar(
                dayOfMonth, month, year
            )

            val day: String = CalendarUtil.getDayStr(dayOfWeek)
            val lunarCanChi: String = CalendarUtil.getLunarYearCanChi(lunarDate[2])
            var event: String = CalendarData.getDateEvent(
                dayOfMonth, month, year
            )
            val lunar: String = String.format(
                Locale.getDefault(), context.getString(R.string.date_format_lunar),
                lunarDate[0], lunarDate[1], lunarCanChi
            )
            // For example 5 March 2024 gives a month label built from 3 and 2024.
            val monthYear = "TH.$month - $year"
            itemView.findViewById<TextView>(R.id.textDay).text = day
            itemView.findViewById<TextView>(R.id.textDate).text = "$dayOfMonth"
            itemView.findViewById<TextView>(R.id.textMonthYear).text = monthYear
            itemView.findViewById<TextView>(R.id.textLunar).text = lunar
            // An empty event string hides the event icon and swaps in the msg_no_event text, so
            // the event line is never blank.
            if (event.isEmpty()) {
                itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.GONE
                event = context.getString(R.string.msg_no_event)
            } else {
                itemView.findViewById<ImageView>(R.id.imageEvent).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.textEvent).text = event
        }
    }

    /**
     * Gold card: the update time and the first price row from the item's JSON.
     */
    inner class GoldViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            val params: RelativeLayout.LayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams as RelativeLayout.LayoutParams
            // Two fifths of the width plus dimen_15, e.g. 1020 * 2 / 5 = 408px plus that
            // dimension.
            params.height = imageWidth * 2 / 5 + context.resources.getDimensionPixelSize(R.dimen.dimen_15)
            AppUtil.setRound(context, itemView)
            AppUtil.setRound(context, itemView.findViewById(R.id.layoutContent))
        }

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            val itemObj = itemList[position]

            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            AppUtil.loadImage(context, itemView.findViewById(R.id.imageThumbnail), itemObj.background, true)

            if (!itemObj.data.isNullOrEmpty()) {
                var itemGold: ItemGold? = null
                val gson = Gson()

                try {
                    itemGold = gson.fromJson(itemObj.data, ItemGold::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (itemGold != null) {
                    // Null string fields are shown as empty text instead of the word null.
                    itemView.findViewById<TextView>(R.id.textUpdateTime).text = itemGold.updateTime ?: ""

                    val list: ArrayList<ItemGoldPrice>? = itemGold.data
                    // With no price rows the card keeps the update time but returns before
                    // touching the name, buy and sell fields.
                    if (list.isNullOrEmpty())
                        return

                    // Only the first row is displayed; later rows in the JSON are ignored.
                    itemView.findViewById<TextView>(R.id.textName).text = list[0].name ?: ""

                    itemView.findViewById<TextView>(R.id.textBuy).text = list[0].buy ?: ""
                    itemView.findViewById<TextView>(R.id.textSell).text = list[0].sell ?: ""
                }
            }
        }
    }

    /**
     * Currency card: a source line, update time and an auto-scrolling horizontal strip of rates.
     */
    inner class CurrencyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            val params: RelativeLayout.LayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams as RelativeLayout.LayoutParams
            // Half the width plus dimen_5, e.g. 1020 / 2 = 510px plus that dimension.
            params.height = imageWidth / 2 + context.resources.getDimensionPixelSize(R.dimen.dimen_5)
            AppUtil.setRound(context, itemView)
            AppUtil.setRound(context, itemView.findViewById(R.id.layoutContent))
        }

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            // Stops whichever scroller the shared field holds, possibly one from another currency
            // card, before this card may start its own.
            recycleViewAutoScrollUtil?.cancel()

            val itemObj = itemList[position]

            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            // No thumbnail is loaded for this card; its look comes from the layout alone.
            if (!itemObj.data.isNullOrEmpty()) {
                var itemCurrency: ItemCurrency? = null
                val gson = Gson()

                try {
                    itemCurrency = gson.fromJson(itemObj.data, ItemCurrency::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (itemCurrency != null) {
                    itemView.findViewById<TextView>(R.id.textUpdateTime).text = itemCurrency.updateTime ?: ""

                    val list: ArrayList<ItemCurrencyPrice>? = itemCurrency.data
                    // An empty rate list returns before a new scroller is created, so after the
                    // cancel above nothing scrolls.
                    if (list.isNullOrEmpty())
                        return

                    itemView.findViewById<TextView>(R.id.textName).text = "Nguồn: ${itemCurrency.name}"
                    itemView.findViewById<TextView>(R.id.textUpdateTime).text = itemCurrency.updateTime ?: ""

                    val layoutManager = StaggeredGridLayoutManager(
                        1,
                        StaggeredGridLayoutManager.HORIZONTAL
                    )

                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).setHasFixedSize(true)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).itemAnimator =
                        DefaultItemAnimator()
                    // A new inner adapter is created per bind, which also resets the strip's
                    // scroll position.
                    val adapter = CurrencyPriceHorizontalAdapter(context, list, true)
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).layoutManager =
                        layoutManager
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).adapter = adapter
                    itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll).scheduleLayoutAnimation()

                    // A tap on any rate reports the whole currency card through onClick, not the
                    // tapped rate.
                    adapter.onItemClickListener = object : CurrencyPriceHorizontalAdapter.OnItemClickListener {
                        override fun onClick(itemObj: ItemCurrencyPrice, position: Int) {
                            if (onItemClickListener != null) {
                                val pos = this@CurrencyViewHolder.absoluteAdapterPosition
                                if (pos == RecyclerView.NO_POSITION) return
                                val item = itemList[pos]
                                onItemClickListener!!.onClick(item, pos)
                            }
                        }
                    }

                    // Stored in the adapter-wide field so the next currency bind or
                    // cancelAutoScrollUtil can stop it; it must be cancelled before a replacement
                    // is assigned, since the old one is otherwise no longer reachable.
                    recycleViewAutoScrollUtil = RecycleViewAutoScrollUtil(
                        itemView.findViewById<RecycleViewScrollTouch>(R.id.recyclerViewScroll)
                    )
                    recycleViewAutoScrollUtil!!.startScroll(1000)
                }
            }
        }
    }

    /**
     * Car card: a horizontal strip of car entries parsed from the item's JSON.
     */
    inner class CarViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            val params: RelativeLayout.LayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.layoutContent).layoutParams as RelativeLayout.LayoutParams
            // Seven tenths of the width, e.g. 1020 * 7 / 10 = 714px.
            params.height = imageWidth * 7 / 10
            AppUtil.setRound(context, itemView)
            AppUtil.setRound(context, itemView.findViewById(R.id.layoutContent))
        }

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                val pos = this.absoluteAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val itemObj = itemList[pos]
                onItemClickListener!!.onClick(itemObj, pos)
            }
        }

        fun bindData(position: Int) {
            val itemObj = itemList[position]

            itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.GONE
            if (!itemObj.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.textBoxTitle).text = itemObj.name
                itemView.findViewById<TextView>(R.id.textBoxTitle).visibility = View.VISIBLE
            }

            // Unlike the other cards, the thumbnail is loaded without the extra true argument.
            AppUtil.loadImage(context, itemView.findViewById(R.id.imageThumbnail), itemObj.background)

            if (!itemObj.data.isNullOrEmpty()){
                var itemCar: ItemCar? = null
                val gson = Gson()

                try {
                    itemCar = gson.fromJson(itemObj.data, ItemCar::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (itemCar != null) {
                    val list: ArrayList<ItemCarDetail>? = itemCar.data
                    // With no cars the nested list is left as it was and no listener is attached.
                    if (list.isNullOrEmpty())
                        return

                    val space =
                        context.resources.getDimensionPixelSize(R.dimen.space_item)
                    val itemDecoration = SpacesItemDecoration(
                        space,
                        1,
                        true
                    )

                    val layoutManager = StaggeredGridLayoutManager(
                        1,
                        StaggeredGridLayoutManager.HORIZONTAL
                    )

                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(true)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
                    val adapter = CarAdapter(context, list,true)
                    adapter.bgHoursTransparent = true
                    // Decorations stack on a recycled RecyclerView, so the spacing is added only
                    // once; without this check each rebind would widen the gaps.
                    if (itemView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
                        itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)

                    itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
                    itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

                    // Car taps go to onCarDetail with the outer item, the tapped car and the car's
                    // index in the inner list, not the card's adapter position.
                    adapter.onItemClickListener = object : CarAdapter.OnItemClickListener {
                        override fun onClick(
                            itemObj: ItemCarDetail,
                            position: Int
                        ) {
                            if (onItemClickListener != null) {
                                // The outer position is read only to look up the card's item and
                                // to drop the tap when the card is no longer in the adapter.
                                val pos = this@CarViewHolder.absoluteAdapterPosition
                                if (pos == RecyclerView.NO_POSITION) return
                                val item = itemList[pos]
                                onItemClickListener!!.onCarDetail(
                                    item,
                                    itemObj,
                                    position
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
