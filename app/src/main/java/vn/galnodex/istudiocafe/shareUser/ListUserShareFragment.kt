/*
 * Shows, in a bottom sheet dialog, the list of users linked to the current presenter's id, fetched
 * by one HTTP request into an animated RecyclerView. When the view exists, checkRefresh runs init.
 * In init, initData picks the ItemUser and calls getData, which sends the request. On success,
 * handleData parses the JSON "result" into ItemUserShare rows and replaces itemList on the UI
 * thread, building the adapter on the first load. The isLoading flag stops requests from
 * overlapping. The notice text, the spinner and pull-to-refresh all lead back into getData, and
 * onDestroyView cancels the pending request.
 */
package vn.galnodex.istudiocafe.shareUser

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.animatedrv.AnimatedRecyclerView
import org.json.JSONObject
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class ListUserShareFragment : BottomSheetDialogFragment() {
    /**
     * Receives onShow at the end of onViewCreated.
     */
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Created on first use in getData, reused by later requests and cancelled in onDestroyView.
     */
    var myHttpRequest: MyHttpRequest? = null
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * The list handed to the adapter in initAdapter; handleData clears and refills this same
     * instance rather than assigning a new one.
     */
    var itemList: ArrayList<ItemUserShare> = arrayListOf()
    var adapter: ItemUserShareAdapter? = null
    var isViewCreated = false
    /**
     * Set while a request runs so getData returns early; cleared when offline, on failure, and
     * after a successful response is handled.
     */
    var isLoading: Boolean = false
    private var page = 1
    private var limit = 20
    var itemUser: ItemUser? = null
    /**
     * Kept from onViewCreated because initData runs later, through checkRefresh, and restores
     * itemUser from it.
     */
    var savedInstanceState: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_user_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // Runs when the dialog is shown, possibly after this method returns; the sheet opens fully
        // expanded with no collapsed step and no dragging.
        dialog?.setOnShowListener {
            bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = false
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // If the sheet container is missing, only the background change is skipped; the
            // behavior settings above are already applied.
            val bottomSheet =
                bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that initData reads back after recreation.
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    /**
     * onViewCreated sets isViewCreated before calling this, so that call runs init at once. A call
     * made earlier polls the main looper every 2000 ms; for example, a call made 1 s before view
     * creation runs init on the first retry. Each call that gets through runs init again.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
            return
        }
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }


    fun initUI() {
    }

    fun initData() {
        // A restored user takes priority over the one held by the application's data manager.
        if (savedInstanceState != null) {
            itemUser = savedInstanceState!!.getParcelable<ItemUser>("USERNAME_TT")
        } else itemUser = MyApplication.getInstance().dataManager.itemUser
        getData()
    }

    /**
     * The message text only appears while itemList is empty, so a failed reload keeps the rows
     * already shown; the spinner is hidden in both cases. The !! lookups throw once the view is
     * gone, and the catch prints and swallows that.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            try {
                if (itemList.isEmpty()) {
                    view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.textNotify)!!.text = message
                }
                view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility =
                    View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun getData() {
        if (isLoading || isDetached) return
        isLoading = true
        // The connectivity check comes before the spinner is shown, so going offline shows only
        // the notice.
        val networkConnect = MyApplication.getInstance().isNetworkConnect
        if (!networkConnect) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        // itemUser must be set by initData first; a null user throws here.
        params.put("presenter_id", itemUser!!.id.toString())
        val url = ServiceUtilTT.validAPIDGTH(context, "v1.0/tuongtactv/getintroduce?")
        myHttpRequest!!.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (isDetached) return
                isLoading = false
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }

            // handleData does its own UI work through runOnUiThread. isLoading is cleared right
            // after posting, so another getData can start before these posted updates run.
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) return
                handleData(responseString)
                activity?.runOnUiThread {
                    try {
                        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility =
                            View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                isLoading = false
            }
        })
    }

    fun handleData(responseStr: String?) {
        // A null, empty or non-JSON body all show the empty-data notice, and itemList is left
        // untouched.
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        val responseString = responseStr.trim()
        val jsonObject: JSONObject? = JsonParser.getJsonObject(responseString)
        if (jsonObject == null) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        val status: Int? = JsonParser.getInt(jsonObject, "status")
        // A missing status or any value other than 200 shows the server's "msg", or the empty-data
        // notice when there is none.
        if (status == null || status != 200) {
            val msg: String? = JsonParser.getString(jsonObject, "msg")
            activity?.runOnUiThread {
                showErrorNetwork(msg ?: activity?.getString(R.string.msg_empty_data))
            }
            return
        }
        // "result" is parsed by Gson as a JSON array of ItemUserShare. A missing or malformed
        // value throws inside the try, which leaves newList empty. Then the list is cleared and
        // setData shows the notice.
        val result: String? = JsonParser.getString(jsonObject, "result")
        val gson = Gson()
        val gsonType = object : TypeToken<java.util.ArrayList<ItemUserShare>>() {}.type
        val newList = ArrayList<ItemUserShare>()
        try {
            val objs: java.util.ArrayList<ItemUserShare>? = gson.fromJson(result, gsonType)
            newList.addAll(objs!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity?.runOnUiThread {
            try {
                // Clearing first makes each successful response replace the rows instead of
                // appending to them.
                itemList.clear()
                if (adapter != null) {
                    itemList.addAll(newList)
                    adapter?.notifyDataSetChanged()
                } else {
                    itemList.addAll(newList)
                    initAdapter()
                }
                setData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the notice exactly when there are no rows, for example after a result of "[]".
     */
    fun setData() {
        if (itemList.size == 0) view?.findViewById<TextView>(R.id.textNotify)!!.visibility =
            View.VISIBLE
        else view?.findViewById<TextView>(R.id.textNotify)!!.visibility = View.GONE
    }

    private fun initAdapter() {
        // requireContext throws if the fragment is no longer attached, so this must run while it
        // is attached.
        adapter = ItemUserShareAdapter(requireContext(), itemList)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)!!.scheduleLayoutAnimation()
        view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)!!.layoutManager = layoutManager
        view?.findViewById<AnimatedRecyclerView>(R.id.recyclerView)!!.adapter = adapter
    }

    fun initControl() {
        // The notice doubles as a retry control by calling getData again.
        view?.findViewById<TextView>(R.id.textNotify)!!.setOnClickListener {
            view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.VISIBLE
            getData()
        }
        view?.findViewById<ImageView>(R.id.buttonBack)!!.setOnClickListener {
            this.dismiss()
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.setOnRefreshListener {
            refreshData()
        }
    }

    fun scrollToBottom() {
    }


    private fun refreshData() {
        // The swipe indicator is cleared at once and the central spinner shows progress instead.
        // If a request is still loading, getData returns early and the spinner stays up until that
        // request finishes.
        page = 1
        adapter?.notifyDataSetChanged()
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)!!.visibility = View.VISIBLE
        view?.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh)!!.isRefreshing = false
        getData()
    }


    override fun onDestroyView() {
        // Stops any pending request before the view is torn down.
        if (myHttpRequest != null) myHttpRequest!!.cancel()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

    }

}
