package vn.galnodex.istudiocafe.zinteractive.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.animatedrv.AnimatedRecyclerView
import java.lang.reflect.Type
import java.util.ArrayList
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.ItemWinnerAdapter
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.fragment.ImageZoomPagerDialog
import vn.galnodex.istudiocafe.model.ItemPhoto
import vn.galnodex.istudiocafe.model.ItemWiner
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.istudiocafe.util.SpacesItemDecorationGridMultipleViewType
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMessageAdapter
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameFragment
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameResultFragment
import vn.galnodex.voicecontrol.listener.OnShowDismissListener
import org.json.JSONObject

class InteractiveFragment : Fragment() {
    private var adapter : ItemMessageAdapter? = null
    private var dialog : Dialog? = null
    private var isShowNews : Boolean? = null
    private var list : ArrayList<ItemMessage>? =  null
    private var dataWebGame: String? = null
    private var webGameFragment: WebGameFragment? = null
    private var webGameResultFragment: WebGameResultFragment? = null




    fun initHomeLayout(jsonObj : JSONObject ) {
        var typeListView : Int? = JsonParser.getInt(jsonObj, "type")
        val cardType : String? = JsonParser.getString(jsonObj, "card_type")
        val jsonArray = JsonParser.getJsonArray(jsonObj, "data" )
        if(activity!= null &&  cardType != null) {
            // A type of 0 is treated as 4, the horizontal layout.
            if(typeListView != null && typeListView == 0){
                typeListView = 4
            }
            when (cardType) {
                "banner" -> {

                }
                "topUser" -> {
                    val nameCategory: String? = JsonParser.getString(jsonObj, "name")
                    val linearType: Type = object : TypeToken<ArrayList<ItemWiner>>() {}.type
                    // "data" is read as a string and parsed into a winners list. Malformed JSON
                    // yields null, and the card is skipped.
                    val listWinner: ArrayList<ItemWiner>? = try {
                        Gson().fromJson(JsonParser.getString(jsonObj, "data"), linearType)
                    } catch (e: Exception) {
                        null
                    }
                    if (listWinner != null && listWinner.size != 0) {
                        val adapter = ItemWinnerAdapter(requireActivity(), listWinner, 1, 1, 5)
                        adapter.setBlackTheme(true)
                        // The view is inflated against layoutHomeContent only so it gets matching
                        // layout params. It is attached later with addView.
                        val containView = LayoutInflater.from(activity).inflate(R.layout.layout_header_recycler_view_tt, view?.findViewById(R.id.layoutHomeContent), false)
                        if (!nameCategory.isNullOrEmpty()) {
                            containView.findViewById<TextView>(R.id.textTitle).text = nameCategory
                            containView.findViewById<TextView>(R.id.textTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            containView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility = View.VISIBLE
                        }
                        val rv = containView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                        rv?.setHasFixedSize(true)
                        val linearlayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        rv?.layoutManager = linearlayoutManager
                        rv?.adapter = adapter
                        // The winners row is inserted at index 0, so it stays above video and news
                        // sections, which are appended at the end. The !! throws if the fragment
                        // has no view yet.
                        view?.findViewById<LinearLayout>(R.id.layoutHomeContent)!!.addView(containView, 0)
                        adapter.setOnItemClickListener(object : ItemWinnerAdapter.OnItemClickListener {
                            override fun onClick(itemObject: ItemWiner, position: Int) {
                                ImageZoomPagerDialog().apply {
                                    arguments = Bundle().apply {
                                        putParcelableArrayList("data",
                                                ArrayList<ItemPhoto>().apply {add(ItemPhoto(itemObject.fullName, itemObject.avatar, itemObject.showDate))}
                                        )
                                    }
                                }.show(childFragmentManager, "ImageZoom")
                            }
                        })
                    }
                }
                "video", "news" -> {
                    val nameCategory: String? = JsonParser.getString(jsonObj, "name")
                    // Two spans only for type 2. Every other type, including null, gets a single
                    // row or column.
                    val spanCount =   if(typeListView != 2) 1 else 2

                    val itemNewsList = JsonParser.parseItemNewsList(requireActivity(), jsonArray)
                    if (itemNewsList != null && itemNewsList.size != 0) {
                        // Each item is tagged with the card type so the adapter and click handler
                        // can tell video from news.
                        for (itemNews in itemNewsList) {
                            if (cardType == "video") {
                                itemNews.contentType = "video"
                            } else if (cardType == "news") {
                                itemNews.contentType = "news"
                            }
                        }
                        // News cards always end up vertical (type 1), whatever the server sent.
                        // spanCount was computed earlier, so a news card with type 2 keeps two
                        // spans in a vertical list.
                        if (cardType != null && cardType == "news") {
                            typeListView = 1
                        }
                        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.space_item)
                        // These defaults (horizontal, edge spacing on) are what the else branch
                        // keeps, for example when type is null or unrecognised.
                        var layoutManager : RecyclerView.LayoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL)
                        var itemDecoration  : RecyclerView.ItemDecoration=  SpacesItemDecoration(spacingInPixels, spanCount, true)
                        val newsAdapter: NewsAdapter
                        // 4 - horizontal, 1 and 3 - vertical, 2 - vertical grid with multiple view types
                        when (typeListView) {
                            4 -> {
                                itemDecoration  =  SpacesItemDecoration(spacingInPixels, spanCount, true)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 4, spanCount)
                            }
                            1 -> {
                                itemDecoration  = SpacesItemDecoration(spacingInPixels, spanCount, false)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 1, spanCount)
                            }
                            3 -> {
                                itemDecoration  = SpacesItemDecoration(spacingInPixels, spanCount, false)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 3, spanCount)
                            }
                            2 -> {
                                itemDecoration  = SpacesItemDecorationGridMultipleViewType(spacingInPixels, spanCount)
                                layoutManager   = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 2, spanCount)
                            }
                            else -> {
                                // Unknown or null types reuse the horizontal defaults and adapter
                                // mode 4.
                                newsAdapter     = NewsAdapter(requireActivity(), itemNewsList, 4, spanCount)
                            }
                        }
                        newsAdapter.setShowButtonInfo(false)
                        newsAdapter.setBlackTheme(true)
                        val containView = LayoutInflater.from(activity).inflate(R.layout.layout_header_recycler_view_tt, view?.findViewById(R.id.layoutHomeContent), false)
                        if (!nameCategory.isNullOrEmpty()) {
                            containView.findViewById<TextView>(R.id.textTitle).text = nameCategory
                            containView.findViewById<TextView>(R.id.textTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            containView.findViewById<LinearLayout>(R.id.layoutCategoryHeader).visibility = View.VISIBLE
                        }
                        val rv = containView.findViewById<AnimatedRecyclerView>(R.id.recyclerView)
                        rv?.setHasFixedSize(true)
                        rv?.addItemDecoration(itemDecoration)
                        // The adapter, layout manager and insertion into the content layout are
                        // posted to the UI thread. When this is already the main thread, they run
                        // immediately.
                        activity?.runOnUiThread {
                            rv?.layoutManager = layoutManager
                            rv?.adapter = newsAdapter
                            rv?.scheduleLayoutAnimation()
                            // Here this is the fragment, because the lambda does not introduce its
                            // own receiver.
                            newsAdapter.setOnItemClickListener(NewsItemClickListener(this))
                            view?.findViewById<LinearLayout>(R.id.layoutHomeContent)!!.addView(containView)
                        }

                    }

                }
            }
        }
    }

    interface OnClickListenner {
        fun onClickConfirm()
        fun onClickGroup()
        fun onClickMessenger()
        fun onClickMyVoucher()
        fun onClickSetUp()
        fun onClickShareFacebook()
        fun onClickSignOut()
        fun onClickToggle()
        fun onClickViews()

        fun onConnectSocket(isConnect : Boolean)
    }

    fun showNews(isShowNews: Boolean) {
        // Repeated calls with the same state do nothing. The first call always applies because the
        // stored state starts as null.
        if(this.isShowNews  != null && this.isShowNews == isShowNews) {
            return
        }
        this.isShowNews = isShowNews
        if(isShowNews) {
            // Showing news closes the socket and hiding news reopens it, so exactly one of the two
            // is active after each state change.
            closeSocket()
            view?.findViewById<RelativeLayout>(R.id.layoutNotify)?.visibility = View.VISIBLE
            view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility  = View.VISIBLE
        } else {
            initSocket()
            // Hiding news leaves layoutNotify as it was. Only the scroll view is hidden.
            view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
        }
    }
    fun removeNewsView() {
        view?.findViewById<LinearLayout>(R.id.layoutHomeContent)?.removeAllViews()
    }
    fun isShowNews () : Boolean? {
        return this.isShowNews
    }
    fun setShowNews(isShowNews: Boolean?) {
        this.isShowNews = isShowNews
    }

    /* Handler webgame */
    private fun handleWEBGAME(json: JSONObject) {
        val key: String? = JsonParserUtil.getString(json, "key")
        val from = JsonParserUtil.getJsonObject(json, "from")
        val msg: String? = JsonParserUtil.getString(json, "message")
        val data: String? = JsonParserUtil.getString(json, "data")
        when(key) {
            "WEBGAME-START" -> {
                dataWebGame = data
                // The delayed task reads dataWebGame when it runs, not when it is posted. A
                // WEBGAME-FINISH that arrives within these 100 ms clears it, and
                // startWebgameFragment then returns early on null.
                Handler(Looper.getMainLooper()).postDelayed({
                    startWebgameFragment(dataWebGame)
                },100)
            }
            "WEBGAME-FINISH" -> {
                // The game reference is nulled before the result is shown, so
                // showWebGameResultFragment always sees no game sheet here and uses isShowReplace
                // = true.
                setOffMenu("Webgame")
                webGameFragment?.dismiss()
                webGameFragment = null
                dataWebGame = null
                showWebGameResultFragment(data)
                showFirework( msg, EffectFragment.TYPE_EFFECT_WIN, isUpdateGitCount = false, isShowReplace = false )
            }
            "WEBGAME-STOP" -> {
                // STOP closes any result sheet and shows the message in an auto-closing dialog
                // only when the message is non-empty.
                webGameResultFragment?.dismiss()
                webGameResultFragment = null
                if(!msg.isNullOrEmpty()) {
                    showDialogAutoClose(msg)
                }
            }
        }
    }
    fun getDataWebGame() : String? {
        return dataWebGame
    }
    fun setDataWebGame(data: String?) {
        this.dataWebGame = data
    }
    private fun startWebgameFragment(data: String?) {
        if (data.isNullOrEmpty()){
            return
        }
        // The payload is expected to carry "url", "Name" and "StopGame". The stop time is
        // converted to milliseconds for the countdown.
        val jsonObject = JsonParserUtil.getJsonObject(data)
        val timeGetTime = AppUtils.getTimeInMilliSeconds(JsonParserUtil.getString(jsonObject, "StopGame"))
        showWebGame(JsonParserUtil.getString(jsonObject, "url"), JsonParserUtil.getString(jsonObject, "Name"))
        // Remaining time in whole seconds, truncated by integer division. For example, a stop time
        // 90,500 ms ahead gives 90. A stop time already past gives zero or a negative count.
        val timeCountDown = (timeGetTime -  System.currentTimeMillis())/1000
        setOnMenu("Webgame")
        // This must run after showWebGame, which is where webGameFragment is created and assigned.
        webGameFragment?.startCountDown(timeCountDown)
    }

    /* Show webgame Fragment */
    fun getWebGameFragment(): WebGameFragment? {
        return webGameFragment
    }
    fun setWebGameFragment(fragment: WebGameFragment?) {
        this.webGameFragment = fragment
    }
    fun showWebGame(urlGame: String? = null, game_name: String? = null) {
        // Every call builds a new fragment and overwrites the previous reference without
        // dismissing it.
        webGameFragment = WebGameFragment()
        val bundle = Bundle()
        setHeightFragment(bundle)
        bundle.putString("data", urlGame)
        bundle.putString("name", game_name)
        webGameFragment?.arguments = bundle
        // Called with 20000 when the game sheet opens. The dismiss listener calls it again with
        // its default argument.
        startTrackPlayerJoin(20000L)
        webGameFragment?.setOnShowDismissListener( object : OnShowDismissListener {
            override fun onDismiss() {
                startTrackPlayerJoin()
            }
        })
        showBottomFragment(webGameFragment, "WebGame")
    }

    /* Show webgame Result Fragment */
    fun getWebGameResultFragment(): WebGameResultFragment? {
        return webGameResultFragment
    }
    fun setWebGameResultFragment(fragment: WebGameResultFragment?) {
        this.webGameResultFragment = fragment
    }
    fun showWebGameResultFragment(data: String? = null) {
        webGameResultFragment = WebGameResultFragment()
        val bundle = Bundle()
        setHeightFragment(bundle)
        bundle.putString("data", data)
        webGameResultFragment?.arguments = bundle
        var isShowReplace = true
        // If the game sheet is still on screen, the result is shown without replacing it.
        if(webGameFragment != null &&  webGameFragment!!.isVisible) {
            isShowReplace = false
        }
        showBottomFragment(webGameResultFragment, "WebGame" , isShowReplace)
    }

}
