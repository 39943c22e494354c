/*
 * Shows one guide item as an image slideshow in a ViewPager above HTML content in a WebView.
 * Loading is deferred: checkRefresh polls until the view exists, then init runs once and reads an
 * ItemGuide stored under "data" from the saved state or, failing that, the arguments. updateUI
 * passes the item's gallery to startPlayGalery and its content to initWebviewGuide. A Timer drives
 * the slideshow; onPause cancels it and onResume restarts it, but only after the tab has been
 * initialised.
 */
package vn.galnodex.interactive.guide

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import java.util.TimerTask
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.interactive.slideImage.SlideImageAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class GuideDetailFragment : Fragment() {
    /**
     * Set once by init so the UI is built at most once; onResume also reads it to decide whether
     * the slideshow may restart.
     */
    private var isTabSelected = false
    /**
     * Set in onViewCreated; checkRefresh waits on it because every UI step looks views up through
     * getView().
     */
    private var isViewCreated = false
    var isSuccess = false
    var savedInstanceState: Bundle? = null

    var bottomSheetDialog: BottomSheetDialog? = null
    var itemObj: ItemGuide? = null

    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Non-null only while a slideshow runs; onPause clears it so onResume can tell that the
     * slideshow needs restarting.
     */
    var timer1: Timer? = null

    var data: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_guide_detail, container, false);
    }

    override fun onViewCreated( view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState

        isViewCreated = true
        onShowDismissListener?.onShow()

        // Only the page at position 0 loads itself here; other pages wait for an outside call to
        // checkRefresh. A restored bundle holds no "position" key, so getInt returns 0 and a
        // restored page always loads.
        if ((savedInstanceState ?: arguments!!).getInt("position") == 0) {
            checkRefresh()
        }
    }

    override fun onSaveInstanceState( outState: Bundle) {
        outState.putParcelable("data", itemObj)
        super.onSaveInstanceState(outState)
    }

    /**
     * Safe to call before the view exists: it re-posts itself on the main thread every 2 seconds
     * until onViewCreated has run.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                checkRefresh()
            }, 2000)
            return
        }
        init()
    }

    private fun init() {
        if (isTabSelected) return
        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    fun initData() {
        try {
            // A null arguments bundle or a missing item throws here and is swallowed, leaving
            // itemObj as it was.
            val data = (savedInstanceState ?: arguments!!).getParcelable<ItemGuide>("data")
            itemObj = data!!
        } catch (e: Exception) {
        }
        this.itemObj ?: return

        updateUI(this.itemObj)
    }

    /**
     * A null item clears itemObj and returns without touching either view.
     */
    fun updateUI(item: ItemGuide?) {
        this.itemObj = item
        this.itemObj ?: return
        startPlayGalery(this.itemObj!!.galery)

        initWebviewGuide(this.itemObj!!.content)



    }

    fun initWebviewGuide(content: String?) {
        // Null or empty content hides the WebView instead of loading a blank page.
        if (content == null || content.isEmpty()) {
            getView()?.findViewById<WebView>(R.id.webViewGuide)!!.visibility = View.GONE
            return
        }

        var newsSetting = getView()?.findViewById<WebView>(R.id.webViewGuide)!!.getSettings()
        newsSetting.builtInZoomControls = false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            newsSetting.cacheMode = WebSettings.LOAD_DEFAULT
        }
        newsSetting.setJavaScriptEnabled(true)
        newsSetting.setDomStorageEnabled(true)
        newsSetting.setJavaScriptCanOpenWindowsAutomatically(
            true
        )
        newsSetting.setSupportMultipleWindows(false)
        newsSetting.setLoadsImagesAutomatically(true)
        newsSetting.setMediaPlaybackRequiresUserGesture(false)
        CookieManager.getInstance().setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getView()?.findViewById<WebView>(R.id.webViewGuide)!!.getSettings()
                ?.setMixedContentMode(0)
            CookieManager.getInstance()
                .setAcceptThirdPartyCookies(getView()?.findViewById<WebView>(R.id.webViewGuide), true)
        }
        getView()?.findViewById<WebView>(R.id.webViewGuide)!!.setWebViewClient(WebViewClient())
        getView()?.findViewById<WebView>(R.id.webViewGuide)!!.setBackgroundColor(Color.TRANSPARENT)
        // No padding or margin and white text, so the HTML reads against the transparent
        // background set just above.
        var styleHtml = "<style>body{padding: 0px; margin: 0px; color: #ffffff;}</style>"
        var html = styleHtml + content

        if (content != null) getView()?.findViewById<WebView>(R.id.webViewGuide)!!.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        getView()?.findViewById<WebView>(R.id.webViewGuide)!!.setVisibility(View.VISIBLE)

    }

    fun startPlayGalery(galery: Array<String>?) {
        if (galery == null || galery.isEmpty()) {
            getView()?.findViewById<ViewPager>(R.id.slideImgViewPager)!!.visibility = View.GONE
            return
        }

        val params: LinearLayout.LayoutParams? = getView()?.findViewById<ViewPager>(R.id.slideImgViewPager)!!.layoutParams as LinearLayout.LayoutParams?
        val screenSize = ScreenSize(requireActivity())
        // Fixes a 16:9 box from the screen width using integer math, for example 1080 wide gives
        // 1080 * 9 / 16 = 607 pixels high.
        params?.height = screenSize.width * 9 / 16
        getView()?.findViewById<ViewPager>(R.id.slideImgViewPager)?.setLayoutParams(params)

        Loggers.e("GALERRY", galery.toString())
        val adapter = SlideImageAdapter(requireContext(), galery.toCollection(ArrayList()))
        adapter.onClickItemListener = object : SlideImageAdapter.OnClickItemListener {
            override fun onClick(urlImage: String, position: Int) {
            }

        }
        getView()?.findViewById<ViewPager>(R.id.slideImgViewPager)?.setAdapter(adapter)
        getView()?.findViewById<ViewPager>(R.id.slideImgViewPager)?.visibility = View.VISIBLE
        // A single image stays still; only galleries of two or more start the timer.
        if (galery.size>1) {
            // Lives in the closure, so every tick shares it. With 3 images the ticks show 0, 1, 2,
            // 0 and so on.
            var   index = 0
            timer1 = Timer()
            // Advance the slideshow every 4 seconds, wrapping back to the first image
            timer1?.schedule(object : TimerTask() {
                override fun run() {
                    // Skips the page change once the fragment is detached, but the timer keeps
                    // firing until onPause cancels it.
                    if (!isDetached) {
                        activity?.runOnUiThread {
                            Loggers.e("GALERRY", index.toString() + "/ " + galery.get(index))

                            getView()?.findViewById<ViewPager>(R.id.slideImgViewPager)?.setCurrentItem(index, true)
                            index++
                            if (index > galery.size - 1) {
                                index = 0
                            }
                            if (galery.get(index).isEmpty()) {
                                return@runOnUiThread
                            }

                        }
                    }
                }
            }, 0, 4000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling alone would leave timer1 non-null and block the restart check in onResume.
        timer1?.cancel()
        timer1 = null
    }

    override fun onResume() {
        super.onResume()
        // A restart builds a new adapter and resets the index, so the slideshow starts again from
        // the first image.
        if (isTabSelected && timer1 == null && (itemObj?.galery?.size ?: 0) > 1) {
            startPlayGalery(itemObj?.galery)
        }
    }


    private fun initUI() {

    }

    fun initControl() {


    }


}
