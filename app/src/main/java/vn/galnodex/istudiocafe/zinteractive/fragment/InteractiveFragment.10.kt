package vn.galnodex.istudiocafe.zinteractive.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.fragment.EffectFragment
import vn.galnodex.interactive.guide.GuideFragment
import vn.galnodex.interactive.guide.ItemGuide
import vn.galnodex.interactive.model.ItemMessage
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.GeneralUtils

class InteractiveFragment : Fragment() {




    var isOnScreen: Boolean = false



    var hasSignOut: Boolean = false

    var mSocketMangager: SocketMangager? = null

    private var onClickListenner: OnClickListenner? = null

    private var port: String = ""

    private var popupFragment: BottomSheetDialogFragment? = null

    private var myHttpRequestUser: MyHttpRequest? = null

    private var myHttpRequest: MyHttpRequest? = null

    var countGit: Int = 0


    private var dialog: Dialog? = null


    interface OnClickListenner {
        fun onClickMyVoucher()
        fun onClickGroup()
        fun onConnectSocket(isConnect: Boolean)
        fun onClickMessenger()
        fun onClickConfirm()
        fun onClickViews()
        fun onClickSetUp()
        fun onClickToggle()
        fun onClickSignOut()
        fun onClickShareFacebook()
    }

    private fun runHandler(runable: Runnable) {
        Handler(Looper.getMainLooper()).post(runable)
    }

    fun showDialogAutoClose(msg: String?, timeMs: Long) {

        // Only one bubble is kept: the previous one is closed before a new one opens. Empty text
        // or an off-screen fragment shows nothing.
        if (!msg.isNullOrEmpty() && isOnScreen) {
            if (dialog != null) dialog!!.dismiss()
            dialog = GeneralUtils.showTextBubleDialog(activity, msg, timeMs, false, 0L)
        }
    }


    fun showDialogAutoClose(msg: String?) {
        showDialogAutoClose(msg, 3000L)
    }

    /**
     * Returns null when nothing was shown.
     */
    fun showDialog(msg: String?): Dialog? {
        if (!msg.isNullOrEmpty() && isOnScreen) {
            return AppUtils.showDialog(activity, true, AppUtils.getTextHtml(msg))
        }
        return null
    }

    private fun stopService() {
        stopTrackPlayerJoin()
        mSocketMangager?.close()
        myHttpRequest?.cancel()
        myHttpRequestUser?.cancel()
    }

    private var list: ArrayList<ItemMessage>? = null

    private fun runDelay(runable: Runnable, timeDelayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed(runable, timeDelayMs)
    }

    var effectFragment: EffectFragment? = null
    private fun showFirework(msg: String?, type: Int, isUpdateGitCount: Boolean, isShowReplace: Boolean = true) {
        // The gift counter is bumped before the on-screen check, so gifts still count while the
        // screen is paused.
        if (isUpdateGitCount) {
            try {
                showGitCount()
            } catch (e: Exception) {
            }
        }
        if (!isOnScreen) return
        val message = if (msg.isNullOrEmpty()) "" else msg
        try {
            effectFragment?.dismiss()
        } catch (e: Exception) {
        }
        effectFragment = EffectFragment()
        val bundle = Bundle()
        // Sheet height is root height plus the 56 dimension minus the header. For example, 1600 +
        // 168 - 200 gives 1568 px.
        val i =
            requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).height + resources.getDimensionPixelSize(R.dimen.dimen_56) - requireView().findViewById<LinearLayout>(R.id.layoutHeader).height
        Loggers.e("FireWorkFragment", "Height" + i)
        bundle.putInt("height", i);
        bundle.putString("message", message)
        bundle.putInt("type", type)
        effectFragment?.arguments = bundle
        showBottomFragment(effectFragment, "Effect", isShowReplace)
    }

    var currentPosGuide: Int = 0
    override fun onPause() {
        super.onPause()
        stopTrackPlayerJoin()
        Loggers.e("Lifecycle_Fragment", "onPause")
        // While false, dialogs, popups and effects are not shown.
        isOnScreen = false
    }

    override fun onResume() {
        super.onResume()
        isOnScreen = true
        // The first resume is skipped, so the socket is only re-initialised on later resumes,
        // after a pause.
        if (!isFirtResume) {
            Loggers.e("INTERACTIVE", "onResume")
            // Reconnect unless the socket is already connecting to the current url
            val isSkip: Boolean = mSocketMangager != null && mSocketMangager!!.isConnecting && port.equals(mSocketMangager!!.url, ignoreCase = false)
            if (!isSkip) {
                try {
                    activity?.runOnUiThread {
                        initSocket()
                    }
                } catch (e: Exception) {
                }
            }
            startTrackPlayerJoin()
        }
        isFirtResume = false
    }

    var isFirtResume: Boolean = true
    private fun showGitCount() {
        countGit++
        view?.findViewById<TextView>(R.id.textGit)?.text = "$countGit"
        view?.findViewById<TextView>(R.id.textGit)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textGitNotify)?.text = "$countGit"
        // The notify badge gets the same count but stays hidden; only textGit is shown.
        view?.findViewById<TextView>(R.id.textGitNotify)?.visibility = View.GONE
    }

    private fun resetAndHideGitCount() {
        countGit = 0
        view?.findViewById<TextView>(R.id.textGit)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.textGit)?.text = "$countGit"
        view?.findViewById<TextView>(R.id.textGitNotify)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.textGitNotify)?.text = "$countGit"
    }

    private fun showDimer() {

        try {
            view?.findViewById<View>(R.id.viewDimmer)?.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    private fun hideDimer() {
        try {
            view?.findViewById<View>(R.id.viewDimmer)?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }


    override fun onStop() {

        // The sign-out callback is deferred to onStop, so it runs once the screen is no longer
        // visible.
        if (hasSignOut) onClickListenner?.onClickSignOut()
        try {
            popupFragment?.dismiss()
            dialog?.dismiss()
        } catch (e: Exception) {
        }
        super.onStop()
    }

    override fun onDestroyView() {
        // This stops join tracking, closes the socket and cancels both requests, so no callback
        // outlives the view.
        stopService()
        super.onDestroyView()
    }

    private fun showBottomFragment(fragment: BottomSheetDialogFragment?, tag: String, isShowReplace: Boolean = true) {
        if (fragment != null && isOnScreen && !isDetached) {
            dialog?.dismiss()
            // When false, the earlier popup stays open and the new fragment is not kept in
            // popupFragment, so onStop will not dismiss it.
            if (isShowReplace) {
                try {
                    popupFragment?.dismiss()
                } catch (e: Exception) {
                }
                popupFragment = fragment
            }
            try {
                childFragmentManager.apply {
                    beginTransaction().apply {
                        add(fragment, tag)
                        // The commit is posted to the main looper, so the fragment is added on a
                        // later pass, not inside this call. Allowing state loss avoids an
                        // exception if state is saved before the post runs.
                        runHandler {
                            commitAllowingStateLoss()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private var appID: String? = null
    fun getGuideData() {
        if (isDetached) return
        if (context == null) return
        // Without a network connection, no request is made and nothing is shown.
        if (!AppUtils.isNetworkConnect(context)) {
            return
        }
        val url = "https://service.example/api/v2.1/istudio/app/tutorial"
        val myHttpRequestData = MyHttpRequest(requireContext())
        val params = RequestParams().apply {
            put("appid", appID)
        }
        myHttpRequestData.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) return
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) return
                // The filter drops spaces and control characters at both ends, the same set
                // String.trim removes.
                val response: String = responseString!!.trim { it <= ' ' }
                val data: JSONObject? = JsonParserUtil.getJsonObject(response)
                if (data != null) {
                    val status: Int? = JsonParserUtil.getInt(data, "status")
                    val message: String? = JsonParserUtil.getString(data, "message")
                    // The guide list is replaced only on status 200. Other statuses and failures
                    // leave it unchanged.
                    if (status != null && status == 200) {
                        val gSon = Gson()
                        val contentsBody: String? = JsonParserUtil.getString(data, "result")
                        val typeToken: Type = object : TypeToken<ArrayList<ItemGuide?>?>() {}.type
                        var list: ArrayList<ItemGuide>? = null
                        list = try {
                            gSon.fromJson<ArrayList<ItemGuide>>(contentsBody, typeToken)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        itemGuideList.clear()
                        itemGuideList.addAll(list!!)
                        if (!isDetached) activity?.runOnUiThread { showGuide() }
                    }
                }
            }
        })
    }


    fun showGuide() {
        // With no cached items, this fetches first and calls back here on success instead of
        // showing an empty guide.
        if (itemGuideList.size == 0) {
            getGuideData()
            return
        }
        val guideFragment = GuideFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList("data", itemGuideList)
        // The guide reopens on the last page the user selected, which onSelectPage keeps up to
        // date.
        bundle.putInt("position", currentPosGuide)
        setHeightFragment(bundle)
        guideFragment.arguments = bundle
        guideFragment.setOnClickListener(object : GuideFragment.OnClickListenner {
            override fun onSelectPage(item: ItemGuide?, position: Int) {
                currentPosGuide = position
            }
        })
        showBottomFragment(guideFragment, "GUIDE")
    }

    var itemGuideList: ArrayList<ItemGuide> = ArrayList()


    private fun setHeightFragment(bundle: Bundle, height: Int? = null) {
        // A caller-given height is used only when positive. Null or zero falls back to a height
        // measured from the current layout.
        if (height != null && height > 0)
            bundle.putInt("height", height)
        else {
            val i = requireView().findViewById<ConstraintLayout>(R.id.layoutRoot).height + AppUtils.convertDpToPixel(Constant.HEIGHT_TAB_BAR_BOTTOM_DP, requireContext()).toInt() - requireView().findViewById<LinearLayout>(R.id.layoutHeader).height
            bundle.putInt("height", i);
        }
    }

    fun showButtonShareFacebook(isShow: Boolean) {
        // Posted to the UI thread so callers off the main thread can toggle the button.
        activity?.runOnUiThread {
            view?.findViewById<ImageView>(R.id.buttonShareFacebook)?.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    fun closeSocket(closeListener: SocketMangager.CloseSocketListenner? = null) {
        mSocketMangager?.close(closeListener)
    }

}
