/*
 * Shows a group's members in an expanded bottom sheet, plus a second list of members awaiting
 * approval that only the group's admin loads. Once the view exists, init takes the user from saved
 * state or the app's data manager and the group from the "data" argument. getData then requests
 * each list, and handleData parses the JSON into itemList or itemListNotConfirm before setData
 * updates counters and section visibility. Admin actions (removing, approving, editing the group
 * with a gallery or camera avatar compressed into photoFile) reload through refreshData. All
 * requests go through one lazily created MyHttpRequest, which onDestroyView cancels.
 */
package vn.galnodex.istudiocafe.group

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.FileCompressor
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.MyDialog
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

/**
 * The sheet keeps its state in fields. Lists, adapters and dialog references persist between
 * requests, and every response handler and dialog callback reads and rewrites them.
 */
class DetailGroupFragment : BottomSheetDialogFragment() {
    /**
     * The current user. The admin checks and every request's user id read it with !!, so it must
     * be set by initData before any request runs.
     */
    var itemUser: ItemUser? = null
    /**
     * Confirmed members. handleData clears and refills this same list object and then notifies the
     * adapter built over it in initAdapter.
     */
    var itemList = ArrayList<ItemMenber>()
    /**
     * Members waiting for approval. Only the admin branch of initData and refreshData requests
     * this list, so for other users it stays empty.
     */
    var itemListNotConfirm = ArrayList<ItemMenber>()
    /**
     * Built on the first confirmed response. setData also treats its presence as "the confirmed
     * list has arrived".
     */
    var adapter: ItemMenberAdapter? = null
    var adapterNotCorfirm: ItemMenberAdapter? = null
    var myHttpRequest: MyHttpRequest? = null
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Sent as the page parameter. refreshData resets it to 1 and nothing in this class advances
     * it, so each request asks for the first page of up to limit members.
     */
    private var page = 1
    private var limit = 200
    /**
     * Guards only confirmed-list requests. It is set in getData and cleared on success, failure or
     * no network.
     */
    var isLoading: Boolean = false
    private var isLoadMore: Boolean = false
    var itemGroup: ItemGroup? = null
    /**
     * Set at the end of onViewCreated. checkRefresh polls it before running init.
     */
    var isViewCreated: Boolean = false
    /**
     * The bundle passed to onViewCreated. initData prefers a user stored in it over the data
     * manager's user.
     */
    var savedInstanceState: Bundle? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The settings dialog currently open. Image results preview into it, and the image popup
     * anchors on its select button.
     */
    var currentDialog: MyDialog? = null
    /**
     * Counter read by tryConnect to choose between a silent reconnect and a prompt.
     */
    private var autoConnectCount = 0
    private var port = ""
    private val PORT = "wss://api.media-host.example:8088/interactive?"

    /**
     * Type codes given to getData and handleData. They select both the endpoint and the list and
     * adapter a response fills.
     */
    val TYPE_GET_DATA_CONFIRMED = 1
    val TYPE_GET_DATA_NOT_CONFIRM = 2

    /**
     * Only inflates the layout. Lookups and data loading wait for onViewCreated and init.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_detail, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // The sheet is configured when the dialog is shown, because the behavior and the
        // design_bottom_sheet container belong to the shown BottomSheetDialog. skipCollapsed with
        // dragging off keeps the sheet open at full height, and a transparent container lets the
        // layout's own background show.
        dialog?.setOnShowListener {
            val dialog = it as BottomSheetDialog
            bottomSheetDialog = dialog

            dialog.behavior.skipCollapsed = true
            dialog.behavior.isDraggable = false
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // If the container is not found, only the background step is skipped; the behavior
            // settings above are already applied.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        // The flag must be set before checkRefresh, otherwise checkRefresh would defer init by two
        // seconds instead of running it now.
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }


    /**
     * Stores the user and group under the keys that initData and the "data" argument use.
     * initData, however, reads the group again from arguments, not from this bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("USERNAME_TT", itemUser)
        outState.putParcelable("data", itemGroup)
        super.onSaveInstanceState(outState)
    }


    /**
     * Runs init once the view exists, otherwise retries on the main looper every 2000 ms. Called
     * from onViewCreated after the flag is set, it runs init straight away.
     */
    fun checkRefresh() {
        if (isViewCreated) {
            init()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 2000)
        }
    }

    /**
     * Order matters: initData sets itemGroup and starts the requests that initControl's handlers
     * later repeat, and initUI only needs the view.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        MyApplication.getInstance().loadDrawableImageNow(activity, R.drawable.bg_main_tt, requireView().findViewById<ImageView>(R.id.imageBgMain))
    }

    /**
     * Picks the current user, then validates the group argument, shows the member total it carries
     * and starts the list requests for this user's role.
     */
    fun initData() {
        // When a bundle exists, its value is used even if the key is absent: the let block yields
        // Unit, not null, so the run fallback is skipped and itemUser can then be null.
        savedInstanceState?.let {
            itemUser = it.getParcelable("USERNAME_TT")
        }
                ?: run {
                    itemUser = MyApplication.getInstance().dataManager.itemUser
                }

        when {
            arguments == null -> {
                dismiss()
            }
            arguments!!.getParcelable<ItemGroup>("data") == null -> {
                dismiss()
            }
            else -> {

                itemGroup = arguments!!.getParcelable("data")
                // Shows the total from the argument until setData replaces it with the loaded list
                // size.
                requireView().findViewById<TextView>(R.id.textTotalMenber).text = itemGroup!!.totalMenber.toString()
                getData(TYPE_GET_DATA_CONFIRMED)
                // The numeric user id is turned into text and compared with adminId. For example,
                // id 42 and adminId "42" match, so the setup button shows and the pending list is
                // requested as well.
                if (itemUser!!.id!!.toString() != itemGroup!!.adminId!!) {
                    requireView().findViewById<LinearLayout>(R.id.buttonSetUp).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.buttonSetUp).visibility = View.VISIBLE
                    getData(TYPE_GET_DATA_NOT_CONFIRM)
                }
            }
        }

    }

    /**
     * A null message does nothing. The notice text is replaced only while the confirmed list is
     * empty, so members already on screen stay visible, and the progress bar is hidden in either
     * case. View errors after the sheet is gone are caught.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                if (itemList.size == 0) {
                    requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textNotify).text = message
                }
                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Skips when the member list is already loading or the fragment is detached; the pending list
     * is not held back by that flag, so both lists load side by side. When offline it shows the
     * network error and sends nothing.
     */
    fun getData(type: Int) {
        if ((isLoading && type == TYPE_GET_DATA_CONFIRMED) || isDetached) {
            return
        }
        // The flag is raised before the network check so that the offline branch below has a set
        // flag to clear.
        if (type == TYPE_GET_DATA_CONFIRMED) isLoading = true
        if (!MyApplication.getInstance().isNetworkConnect()) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        // Safe calls, since the view may already be gone when a retry or refresh reaches this
        // point.
        view?.findViewById<LoadingIndicatorView>(R.id.progressBar)?.visibility = View.VISIBLE
        // The request object is created once and shared with the delete, confirm and update calls.
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        view?.findViewById<TextView>(R.id.textNotify)?.visibility = View.GONE
        val params = RequestParams()

        // Both endpoints receive the same four parameters, page, limit, group and user, as text.
        params.put("page", "${page}")
        params.put("limit", "${limit}")
        params.put("groupid", "${itemGroup!!.id}")
        params.put("userid", "${itemUser!!.id}")

        // Only the two known type codes produce a url; any other value leaves it null.
        val url = if (type == TYPE_GET_DATA_CONFIRMED) {
            ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/list-members?")
        } else if (type == TYPE_GET_DATA_NOT_CONFIRM) {
            ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/list/confirm?")
        } else null

        myHttpRequest!!.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }

                // handleData runs on the callback's thread and posts its list changes to the UI
                // thread itself. isLoading is cleared here, after that work has been posted.
                handleData(responseString, type)
                activity?.runOnUiThread{
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                isLoading = false
            }

            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                isLoading = false
                showErrorNetwork(activity?.getString(R.string.msg_network_error))
            }
        })
    }

    /**
     * Turns a list response into list contents. An empty or unparseable body shows the empty-data
     * message; a status other than 200 shows the server's msg. Otherwise the "result" text is read
     * by Gson as ArrayList<ItemMenber>, and the list chosen by type is replaced on the UI thread.
     */
    fun handleData(responseStr: String?, type: Int) {
        if(responseStr.isNullOrEmpty()){
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        val jsonObject = JsonParser.getJsonObject(responseStr.trim())
        if (jsonObject == null) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        // A missing status counts as a failure in the same way as any code other than 200.
        var status = JsonParser.getInt(jsonObject, "status")
        when {
            (status == null || status != 200) -> {
                val messages = JsonParser.getString(jsonObject, "msg")
                activity?.runOnUiThread {
                    if (messages != null) {
                        showErrorNetwork(messages)
                    }
                }

            }
            else -> {
                val strResult = JsonParser.getString(jsonObject, "result")
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the full generic type, which Gson needs
                // to build ItemMenber elements rather than generic maps.
                val itemType = object : TypeToken<ArrayList<ItemMenber>>() {}.type
                val newItemList = ArrayList<ItemMenber>()
                // A result that fails to parse leaves newItemList empty, so the matching list is
                // cleared and shown as empty.
                try {
                    newItemList.addAll(gson.fromJson<ArrayList<ItemMenber>>(strResult, itemType))
                }catch (e: Exception){
                    e.printStackTrace()
                }

                activity?.runOnUiThread {

                    // The first confirmed response creates the adapter over itemList through
                    // initAdapter; later responses only notify it. Both branches end in setData so
                    // the counters follow whichever list arrives.
                    if (type == TYPE_GET_DATA_CONFIRMED) {
                        try {
                            itemList.clear()
                            if (adapter != null) {
                                itemList.addAll(newItemList)
                                adapter?.notifyDataSetChanged()
                            } else {
                                itemList.addAll(newItemList)
                                initAdapter()
                            }
                            setData()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }else if (type == TYPE_GET_DATA_NOT_CONFIRM) {
                        // Same pattern for the pending list, which builds adapterNotCorfirm
                        // through initAdapterNotConfirm on its first response.
                        itemListNotConfirm.clear()
                        try {
                            if (adapterNotCorfirm != null) {
                                itemListNotConfirm.addAll(newItemList)
                                adapterNotCorfirm?.notifyDataSetChanged()
                            } else {
                                itemListNotConfirm.addAll(newItemList)
                                initAdapterNotConfirm()
                            }
                            setData()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }

    }


    /**
     * The counters show list sizes. The pending section is hidden while that list is empty. The
     * total and the notice for an empty confirmed list wait for the first confirmed list (the
     * adapter exists once it has come), and members hide the notice again.
     */
    fun setData() {
        if (adapter != null) {
            requireView().findViewById<TextView>(R.id.textTotalMenber).text = "${itemList.size}"
        }
        // The pending counter is always rewritten, so a non-admin, whose pending list is never
        // loaded, sees 0.
        requireView().findViewById<TextView>(R.id.textConfirmMenber).text = "${itemListNotConfirm.size}"
        // Example: after the first confirmed response with 0 members the notice appears; a later
        // response with 3 members hides it. Before any confirmed response an empty list leaves the
        // notice unchanged.
        if (adapter != null && itemList.size == 0) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
        } else if (itemList.size > 0) {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        }
        if (itemListNotConfirm.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.layoutTitleWaitingConfirm).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewConfirm).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutTitleWaitingConfirm).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewConfirm).visibility = View.VISIBLE
        }
    }


    /**
     * Builds the confirmed-list adapter with false as its third argument. Only a long press has a
     * body, and it opens the removal dialog.
     */
    private fun initAdapter() {
        adapter = ItemMenberAdapter(requireContext(), itemList, false)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter!!.onItemClickListener = object : ItemMenberAdapter.OnItemClickListener {
            override fun onClickConfirm(item: ItemMenber, position: Int) {

            }

            override fun onLongClick(item: ItemMenber, position: Int) {

                showDialogDeleteMenber(item, position)
            }

            override fun onClick(item: ItemMenber, position: Int) {

            }

            override fun onClickChat(item: ItemMenber, position: Int) {

            }

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    /**
     * Removal goes ahead only when user and group are known, the user is the group's admin and the
     * pressed member is not the admin. For example, admin id 7 long-pressing a member whose userId
     * is "7" gets nothing. Inside a BaseActivity it asks first; in any other host activity it
     * removes at once.
     */
    private fun showDialogDeleteMenber(item: ItemMenber, position: Int) {
        if (itemUser != null && itemUser!!.id != null && itemGroup != null) {
            if (itemUser!!.id!!.toString() == itemGroup!!.adminId!!) {
                if (itemUser!!.id!!.toString() != item.userId) {

                    //Nếu là admin
                    if (activity is BaseActivity) {
                        (activity as? BaseActivity)?.showDialog(true, R.string.notification, "Bạn có muốn xoá thành viên " +
                                "${TextUtil.getStringHtmlStype(item.name, "#0e5d30", true, false)} ra khỏi nhóm không? ", R.string.cancel, R.string.ok, object : OnDialogButtonListener {
                            // Only the right-hand (OK) button sends the request; the left-hand
                            // button just closes the dialog.
                            override fun onRightButtonClick() {
                                requestDeleteMenber(item, position)
                            }

                            override fun onLeftButtonClick() {
                            }


                        })
                    } else {
                        requestDeleteMenber(item, position)
                    }
                }
            }
        }
    }

    /**
     * Sends the removal with snake_case keys (user_id, admin_id, group_id), unlike the list
     * endpoints. It returns silently when offline or given no item. On success it reloads both
     * lists and shows the "mess" text from the "result" object; failures show a toast.
     */
    fun requestDeleteMenber(item: ItemMenber?, pos: Int) {
        if (!MyApplication.getInstance().isNetworkConnect() || item == null) {
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("user_id", "${item.userId}")
        params.put("admin_id", "${itemUser!!.id}")
        params.put("group_id", "${itemGroup!!.id}")
        var url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/delete/member")
        myHttpRequest!!.request(true, url, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }
                if(responseString.isNullOrEmpty()){
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                // A non-200 or missing status shows the server's msg when present and stops before
                // any reload.
                when {
                    (status == null || status != 200) -> {
                        val messages = JsonParser.getString(jsonObject, "msg")
                        if (messages != null) {
                            activity?.runOnUiThread {
                                Toast.makeText(requireContext(), messages, Toast.LENGTH_SHORT).show()
                            }
                        }
                        return
                    }
                }
                // The success message sits inside the "result" object under "mess". If it is
                // missing, the lists reload with no toast.
                var objResult = JsonParser.getJsonObject(jsonObject, "result")
                val strResult = JsonParser.getString(objResult, "mess")

                // refreshData reloads both lists, so the removed member drops out of whichever
                // list held them once the server's new lists arrive.
                activity?.runOnUiThread {
                    refreshData()
                    if (strResult != null) {
                        Toast.makeText(requireContext(), strResult, Toast.LENGTH_SHORT).show()
                    }

                }
                activity?.runOnUiThread{
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                activity?.runOnUiThread {
                    Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * Builds the pending-list adapter with true as its third argument. Its confirm action approves
     * the member, and a long press opens the same removal dialog as the confirmed list.
     */
    private fun initAdapterNotConfirm() {
        adapterNotCorfirm = ItemMenberAdapter(requireContext(), itemListNotConfirm, true)
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapterNotCorfirm!!.onItemClickListener = object : ItemMenberAdapter.OnItemClickListener {

            override fun onClickConfirm(item: ItemMenber, position: Int) {
                requestConfirmMenber(item, position)
            }

            override fun onLongClick(item: ItemMenber, position: Int) {
                showDialogDeleteMenber(item, position)
            }

            override fun onClick(item: ItemMenber, position: Int) {

            }

            override fun onClickChat(item: ItemMenber, position: Int) {

            }

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewConfirm).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewConfirm).adapter = adapterNotCorfirm

    }

    /**
     * Wires the sheet's controls. The notice doubles as a retry for the confirmed list, back
     * closes the sheet, a swipe reloads everything, and the setup button opens the settings
     * dialog.
     */
    fun initControl() {

        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            getData(TYPE_GET_DATA_CONFIRMED)
        }

        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<EditText>(R.id.editSearch).setOnClickListener {
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setOnRefreshListener {
            refreshData()
        }

        requireView().findViewById<LinearLayout>(R.id.buttonSetUp).setOnClickListener {
            showEditGroup()
        }

    }


    /**
     * Resets to the first page, shows the progress bar and stops the swipe spinner at once, so the
     * progress bar is the only indicator. It then requests the confirmed list and, for the admin
     * only, the pending list, rechecking the setup button's visibility on the way.
     */
    private fun refreshData() {
        page = 1

        adapter?.notifyDataSetChanged()
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).isRefreshing = false
        getData(TYPE_GET_DATA_CONFIRMED)
        if (itemUser!!.id!!.toString() != itemGroup!!.adminId!!) {
            requireView().findViewById<LinearLayout>(R.id.buttonSetUp).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.buttonSetUp).visibility = View.VISIBLE
            getData(TYPE_GET_DATA_NOT_CONFIRM)
        }
    }

    /**
     * Cancels whatever the shared request object has in flight and closes the socket manager if
     * one is set, before the view is released.
     */
    override fun onDestroyView() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        if (mSocketMangager != null) {
            mSocketMangager!!.close()
        }
        super.onDestroyView()
    }


    var mSocketMangager: SocketMangager? = null
    private fun initSocket() {
    }


    fun scrollToBottom() {
    }

    fun getAutoConnectCount(): Int {
        return autoConnectCount
    }

    fun setAutoConnectCount(autoConnectCount: Int) {
        this.autoConnectCount = autoConnectCount
    }

    /**
     * Any count of 0 or more shows a prompt whose right button resets the count and reconnects; a
     * negative count reconnects silently and moves one step up. Example: after
     * setAutoConnectCount(-2), two calls reconnect silently (-2 to -1, then -1 to 0), and the
     * third shows the prompt.
     */
    private fun tryConnect() {
        if (autoConnectCount >= 0) {
            activity?.runOnUiThread {
                AppUtils.showDialog(activity, false, false, null, "Không thể kết nối đến máy chủ. Vui lòng kiểm tra và kết nối lại!", "Huỷ", "Kết nối", object : AppUtils.OnDialogButtonListener {
                    override fun onLeftButtonClick() {

                    }

                    override fun onRightButtonClick() {
                        try {
                            autoConnectCount = 0
                            mSocketMangager?.reconnect()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
            }
        } else {
            autoConnectCount++
            //Dem len de goi khi mat mang
            mSocketMangager?.reconnect()
        }
    }

    /**
     * Vibrates once for 500 ms. From API 26 it uses a VibrationEffect at default strength; older
     * versions use the long-based vibrate call. A missing vibrator service is skipped by the safe
     * calls.
     */
    fun playVivration() {
        if (isDetached) {
            return
        }
        val v = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            v?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))

        } else {
            v?.vibrate(500)
        }
    }

    /**
     * Together with the call in onViewCreated, the listener gets onShow on first display and again
     * on each resume, so it can see more than one onShow per onDismiss.
     */
    override fun onResume() {
        super.onResume()

        //notify thay doi trang thai cho lop cha
        onShowDismissListener?.onShow()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Pairs with the onShow calls so the listener learns when the sheet closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onShowDismissListener?.onDismiss()
    }

    /**
     * Returns null when detached, without a context or without a group; otherwise it builds, shows
     * and returns the settings dialog. The dialog is prefilled from itemGroup, and its update
     * button sends requestUpdateGroup. It is returned even if show throws.
     */
    fun showEditGroup(): MyDialog? {
        if (isDetached) {
            return null
        }
        if (context == null) {
            return null
        }
        if (itemGroup == null) {
            return null
        }
        val dialog = MyDialog(requireContext())
        if (dialog.window != null) dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // transparent background
        // A fresh LayoutParams replaces the window's attributes, keeping only the centre gravity
        // and the animation style; setLayout below then sets the size.
        val wlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wlp.gravity = Gravity.CENTER
        wlp.windowAnimations = R.style.DialogAnimationLeftRight // animation

        // set layout for dialog
        if (dialog.window != null) dialog.window?.attributes = wlp
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setContentView(R.layout.dialog_create_group_tt)

        val screenSize = ScreenSize(requireActivity())


        // The dialog is 80% of the screen width with height fitted to content; for example, 1080
        // px wide gives 864 px.
        if (dialog.window != null) dialog.window!!.setLayout(screenSize.width * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)

        val layoutRoot = dialog.findViewById<View>(R.id.layoutRoot)

        val editTextGroupName = dialog.findViewById<EditText>(R.id.editTextGroupName)
        val editTextAvatar = dialog.findViewById<EditText>(R.id.editTextAvatar)
        val buttonSelectImage = dialog.findViewById<ImageView>(R.id.buttonSelectImage)
        val buttonUpdate = dialog.findViewById<TextView>(R.id.buttonCreateGroup)
        val buttonCancel = dialog.findViewById<TextView>(R.id.buttonCancel)
        val textTitle = dialog.findViewById<TextView>(R.id.textTitle)
        val imageViewAvtar = dialog.findViewById<ImageView>(R.id.imageAvatar)
        val cbAutoConfirm = dialog.findViewById<CheckBox>(R.id.checkBoxConfirm)
        // The outline is a rectangle with 40 px corners matching the view's current size, and
        // clipToOutline trims the content to it.
        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, 40f)
            }
        }


        textTitle.text = "Cài đặt nhóm"
        buttonUpdate.text = requireContext().resources.getString(R.string.update)

        editTextGroupName.setText(itemGroup!!.name!!)
        MyApplication.getInstance().loadImageNoPlaceHolder(requireContext(), imageViewAvtar, itemGroup!!.avatar)
        // The box is ticked only for the exact text "1", the same form requestUpdateGroup sends
        // back.
        cbAutoConfirm.isChecked = "1" == itemGroup!!.autoConfirm

        buttonSelectImage.setOnClickListener {
            showChooseImagePopup()
        }
        buttonCancel.setOnClickListener { dialog.dismiss() }

        buttonUpdate.setOnClickListener {
            val nameGroup = editTextGroupName.text.toString().trim()
            // The trimmed name needs at least 3 characters: "ab" is refused and focus returns to
            // the field, while "abc" is sent.
            if (nameGroup.length < 3) {
                Toast.makeText(requireContext(), "Tên nhóm phải lớn hơn 3 ký tự", Toast.LENGTH_SHORT).show()
                editTextGroupName.requestFocus()
                return@setOnClickListener
            }
            requestUpdateGroup(nameGroup,cbAutoConfirm.isChecked)

        }

        // Any earlier settings dialog is closed first. The new one is kept so image results and
        // the image popup can reach its views.
        currentDialog?.dismiss()
        currentDialog = dialog
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dialog
    }

    /**
     * Sends the edited name, auto-confirm flag and, if chosen, a new avatar file. It returns
     * silently when offline or when the name is null or empty. An existing request object is
     * cancelled first, which also stops any list request still running on it.
     */
    fun requestUpdateGroup(nameGroup: String?, isAutoConfirm: Boolean? = false) {
        //Check lai ket noi
        if (!MyApplication.getInstance().isNetworkConnect()) {
            return
        }
        if (nameGroup.isNullOrEmpty()) {
            return
        }

        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }
        val params = RequestParams()
        params.put("name", nameGroup)
        params.put("userid", "${itemUser!!.id}")
        // The default false makes isAutoConfirm!! safe when the argument is omitted; the flag goes
        // out as "1" or "0".
        params.put("auto_confirm", if(isAutoConfirm!!)"1" else "0")
        params.put("groupid", "${itemGroup!!.id}")
        // The avatar fields are added only for a file that exists: its path, plus the MIME type
        // and extension that MyHttpRequest derives from it.
        photoFile?.let {
            if (it.exists()) {
                params.put("avatar_file", "${it}")
                params.put("typedata", myHttpRequest!!.getMimeType(it))
                params.put("typeext", myHttpRequest!!.getExtension(it.name))
            }
        }
        var url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/update")

        myHttpRequest!!.request(true, url, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }
                if(responseString.isNullOrEmpty()){
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                when {
                    (status == null || status != 200) -> {
                        val messages = JsonParser.getString(jsonObject, "msg")
                        if (messages != null) {
                            activity?.runOnUiThread {
                                Toast.makeText(requireContext(), messages, Toast.LENGTH_SHORT).show()
                                currentDialog?.dismiss()
                            }
                        }
                        return
                    }
                }
                // The sheet keeps what was saved, so the next settings dialog starts from it and
                // sends a photo only when a new one is chosen.
                itemGroup = itemGroup!!.let { ItemGroup(it.id, nameGroup, it.avatar, it.adminId, it.joined, it.status, it.totalMenber, it.onlineMenber, it.count, if (isAutoConfirm!!) "1" else "0") }
                photoFile = null
                // The dialog closes with the server's result text only when that text is present;
                // with no result text it stays open even though the update succeeded.
                val strResult = JsonParser.getString(jsonObject, "result")
                if (strResult != null) {
                    activity?.runOnUiThread {
                        currentDialog?.dismiss()
                        Toast.makeText(requireContext(), strResult, Toast.LENGTH_SHORT).show()
                    }
                }
                activity?.runOnUiThread{
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                isLoading = false
            }

            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                activity?.runOnUiThread {
                    Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                }
            }
        })

    }


    var popupMenuChooseImage: PowerMenu? = null
    /**
     * Builds a two-entry popup, gallery and camera, 2/3 of the screen wide (1080 px gives 720)
     * with a styled header. It is shown centred on the settings dialog's select button, so
     * currentDialog must be open, as it is when that button calls this.
     */
    fun showChooseImagePopup() {

        val menuItems = ArrayList<PowerMenuItem>()

        menuItems.add(PowerMenuItem(getString(R.string.select_from_gallery)))
        menuItems.add(PowerMenuItem(getString(R.string.select_from_camera)))

        val width = ScreenSize(requireActivity()).width * 2 / 3

        val headerView = TextView(activity)
        headerView.textSize = 17F
        headerView.gravity = Gravity.CENTER
        headerView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_primary_dark_tt))
        headerView.text = activity?.getString(R.string.send_image_title) ?: ""
        headerView.setPadding(25, 15, 15, 15)
        headerView.setBackgroundColor(Color.parseColor("#f8f8f8"))
        headerView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD))


        val builder = PowerMenu.Builder(requireContext())
        builder.addItemList(menuItems)
        builder.setAnimation(MenuAnimation.SHOW_UP_CENTER)
        builder.setShowBackground(true)
        builder.setWidth(width)

        builder.setMenuRadius(10F) // sets the corner radius.
        builder.setMenuShadow(10F) // sets the shadow.
        builder.setDividerHeight(1)
        builder.setDivider(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.dark_text)))
        builder.setCircularEffect(CircularEffect.BODY)
        builder.setTextSize(16)
        builder.setTextGravity(Gravity.START)
        builder.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text))
        builder.setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        builder.setSelectedTextColor(ContextCompat.getColor(requireContext(), R.color.dark_text))
        builder.setMenuColor(Color.parseColor("#f8f8f8"))
        builder.setSelectedMenuColor(Color.parseColor("#f8f8f8"))
        builder.setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
            override fun onItemClick(position: Int, item: PowerMenuItem?) {

                // The choice is forwarded by its title text, which the handler compares with the
                // same string resources, and the popup then closes.
                onMenuItemChooseImageClickListener(position, item?.title.toString())

                popupMenuChooseImage!!.dismiss()
            }
        })
        builder.setHeaderView(headerView)

        popupMenuChooseImage = builder.build()
        popupMenuChooseImage!!.showAtCenter(currentDialog!!.findViewById(R.id.buttonSelectImage))

    }

    /**
     * On API 23 and up it asks for the storage or camera permission under codes 201 and 202 and
     * waits for onRequestPermissionsResult; older versions open the picker or camera directly. The
     * same codes are reused as activity request codes so results route the same way.
     */
    fun onMenuItemChooseImageClickListener(position: Int, title: String) {

        if (title == getString(R.string.select_from_gallery)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 201)
                return
            } else {
                openGallery()
            }
        } else if (title == getString(R.string.select_from_camera)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 202)
                return
            } else {
                openCamera()
            }
        }

    }

    fun openGallery() {
        // Picks one image from the shared external image collection; the result returns under 201
        // with the chosen item's URI in data.
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickPhoto.type = "image/*"
        pickPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(
                pickPhoto,
                201
        )
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named with the current time
     * as yyyyMMdd_HHmmss plus the unique part createTempFile adds. It returns null when that
     * directory is unavailable.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (storageDir == null) {
            return null
        }
        return File.createTempFile(
                timeStamp, /* prefix */
                ".jpg", /* suffix */
                storageDir       /* directory */
        )

    }

    var photoFile: File? = null
    private var cameraPhotoFile: File? = null
    fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(requireActivity().packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority, the package name plus ".provider", must match a FileProvider
                // declared for the app, or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                        requireActivity(),
                        requireActivity().packageName + ".provider",
                        photoFile
                )
                // The field is set only once the URI exists, so the 202 result compresses the file
                // the camera was told to write. photoFile keeps the earlier choice until then.
                this.cameraPhotoFile = photoFile
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(
                        cameraIntent,
                        202
                )
            }
        }
    }

    /**
     * Each request asks for one permission. If Android says a rationale should be shown, an
     * explanation is displayed and nothing opens. If the permission is granted, the gallery or
     * camera opens for the same code. Otherwise the user is sent to the app's settings screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            201, 202 -> {
                for (permisssion in permissions) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permisssion)) {
                        (activity as BaseActivity).showDialog(getString(R.string.msg_accept_permission))
                        return
                    } else if (ActivityCompat.checkSelfPermission(requireActivity(), permisssion) == PackageManager.PERMISSION_GRANTED) {
                        when (requestCode) {
                            201 -> {
                                openGallery()
                            }
                            202 -> {

                                openCamera()

                            }

                        }

                    } else {
                        callPermissionSettings(requestCode)
                    }

                }
            }
        }
    }

    /**
     * Opens the system details screen for this app under the given code. onActivityResult acts
     * only on RESULT_OK, so returning from this screen reopens nothing by itself.
     */
    fun callPermissionSettings(code: Int) {
        val i = Intent()
        i.action = ACTION_APPLICATION_DETAILS_SETTINGS
        i.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivityForResult(i, code)
    }

    /**
     * Created on first use by either image result.
     */
    var fileCompressor: FileCompressor? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture leaves photoFile unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            201 -> {
                //process the selected image
                if (data == null) {
                    return
                }
                val uriImage = data.data
                if (uriImage == null) {
                    return
                }
                if (fileCompressor == null) {
                    fileCompressor = FileCompressor(requireActivity())
                }
                // The picked URI is resolved to a file path first, and an unresolvable or empty
                // path drops the pick.
                val uriPath = fileCompressor!!.getRealPathFromUri(requireActivity(), uriImage)
                if(uriPath.isNullOrEmpty()){
                    return
                }

                // photoFile is set even if the dialog has since closed, so the next
                // requestUpdateGroup still attaches it; the preview is drawn only while the dialog
                // is showing.
                photoFile = fileCompressor!!.compressToFile(File(uriPath))

                if (currentDialog == null) {
                    return
                }
                if (currentDialog!!.isShowing) {
                    MyApplication.getInstance().loadImage(requireActivity(), currentDialog!!.findViewById<ImageView>(R.id.imageAvatar), photoFile, false)
                }
            }
            202 -> {
                //process the taken image
                if(cameraPhotoFile==null){
                    // Without a file from openCamera there is nothing to compress.
                    return
                }
                if (fileCompressor == null) {
                    fileCompressor = FileCompressor(requireActivity())
                }
                // The camera file's compressed copy becomes photoFile for preview and upload.
                photoFile = fileCompressor!!.compressToFile(cameraPhotoFile!!)

                if (currentDialog == null) {
                    return
                }
                if (currentDialog!!.isShowing) {

                    MyApplication.getInstance().loadImage(requireActivity(), currentDialog!!.findViewById<ImageView>(R.id.imageAvatar), photoFile, false)

                }
            }
        }

    }

    /**
     * Approves a pending member using that member's userId, groupId and record id. It returns
     * silently when offline or given no item. On success it reloads both lists so both sections
     * and counters follow the server, and shows the "mess" text from "result" when present;
     * failures show a toast.
     */
    fun requestConfirmMenber(item: ItemMenber?, pos: Int) {
        if (!MyApplication.getInstance().isNetworkConnect() || item == null) {
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("userid", "${item.userId}")
        params.put("groupid", "${item.groupId}")
        params.put("id", "${item.id}")
        var url = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/user/confirm")
        myHttpRequest!!.request(false, url, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }
                if(responseString.isNullOrEmpty()){
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                // A non-200 or missing status shows the server's msg if there is one and stops
                // without reloading.
                when {
                    (status == null || status != 200) -> {
                        val messages = JsonParser.getString(jsonObject, "msg")
                        if (messages != null) {
                            activity?.runOnUiThread {
                                Toast.makeText(requireContext(), messages, Toast.LENGTH_SHORT).show()
                            }
                        }
                        return
                    }
                }
                val objResult = JsonParser.getJsonObject(jsonObject, "result")
                val strResult = JsonParser.getString(objResult, "mess")

                activity?.runOnUiThread {
                    refreshData()
                    if (strResult != null) {
                        Toast.makeText(requireContext(), strResult, Toast.LENGTH_SHORT).show()
                    }

                }
                activity?.runOnUiThread{
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(statusCode: Int) {
                if (isDetached) {
                    return
                }
                activity?.runOnUiThread {
                    Toast.makeText(requireContext(), activity?.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
