/*
 * Shows a full-height bottom sheet listing groups loaded from a paged HTTP endpoint, with local
 * search and actions to join, leave, delete and create groups. onViewCreated marks the view ready
 * and runs checkRefresh, which runs initUI, initData and initControl in that order; initData
 * resolves itemUser, whose id every request sends. Responses arrive through MyHttpRequest
 * callbacks, are parsed with JsonParser and Gson, and view changes are posted to the UI thread.
 * itemList feeds the RecyclerView while itemListAll keeps the last full result for the search
 * filter, and currentDialog links the create dialog to the image picker, permission and
 * activity-result handlers that fill photoFile for upload.
 */
package vn.galnodex.istudiocafe.group

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.FileCompressor
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.MyDialog
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

/**
 * Extends BottomSheetDialogFragment so the framework dialog is a BottomSheetDialog, which the show
 * listener in onViewCreated relies on when it casts the dialog and tunes its behavior.
 */
class ListGroupFragment : BottomSheetDialogFragment() {
    /**
     * Told onShow at the end of onViewCreated and onDismiss from onDismiss; when null, nobody is
     * notified.
     */
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Receives onRequireConnectSocket on the UI thread after each successful join, leave, delete
     * or create.
     */
    var onGroupListener: OnGroupListener? = null
    /**
     * Assigned only inside the show listener, so it stays null until the sheet has actually
     * appeared.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Gate for checkRefresh: init reaches views through view!!, so it must not run before
     * onViewCreated sets this to true.
     */
    var isViewCreated = false
    /**
     * Kept from onViewCreated so initData can read back the itemUser saved under USERNAME_TT after
     * the fragment is recreated.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Owner of the requests: its id is sent as userid, and its role decides whether a long press
     * may delete a group. It must be non-null before getData or the join, leave and create
     * requests run, since they dereference it with !!.
     */
    var itemUser: ItemUser? = null
    var adapter: ItemGroupAdapter? = null
    /**
     * Sent as the page parameter with each list request; refreshData puts it back to 1.
     */
    private var page = 1
    /**
     * Sent as limit, so up to 200 groups are requested per page.
     */
    private var limit = 200
    /**
     * Rows the adapter was built with; the search filter clears and refills this list in place
     * before notifying the adapter.
     */
    var itemList = ArrayList<ItemGroup>()
    /**
     * Snapshot of the last loaded rows, copied from itemList after each successful parse, so
     * clearing the search text restores every group.
     */
    var itemListAll = ArrayList<ItemGroup>()
    var itemListSearch = ArrayList<ItemGroup>()
    /**
     * Blocks a second list request while one is in flight; the no-network branch and the list
     * callbacks clear it again.
     */
    var isLoading = false
    /**
     * Created lazily by the first request and reused by later ones; onDestroyView cancels through
     * it.
     */
    var myHttpRequest: MyHttpRequest? = null
    /**
     * When false, handleData replaces itemList with the new page instead of appending to it.
     */
    private var isLoadMore = false
    private val loadMoreAble = true
    /**
     * Compressed image picked as the new group's avatar; requestCreateGroup uploads it when the
     * file exists on disk.
     */
    var photoFile: File? = null
    /**
     * Camera output file, remembered because the captured picture is read back from this file
     * rather than from the returned Intent.
     */
    private var cameraPhotoFile: File? = null
    var fileCompressor: FileCompressor? = null
    /**
     * The single open create dialog; the image popup anchors to its select button, and activity
     * results and create callbacks look up its views.
     */
    var currentDialog: MyDialog? = null
    var popupMenuChooseImage: PowerMenu? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_group, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Order matters here: the show listener is installed before the sheet appears, and
     * isViewCreated is set before checkRefresh, so init runs straight away instead of being
     * retried.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(true)
        }
        if (dialog != null) {
            // Runs when the sheet appears: skipping the collapsed state, turning off dragging and
            // forcing STATE_EXPANDED keep the list at full height so the user cannot drag the
            // sheet down.
            dialog!!.setOnShowListener { dialog ->
                this@ListGroupFragment.bottomSheetDialog = dialog as BottomSheetDialog
                bottomSheetDialog!!.behavior.setSkipCollapsed(true)
                bottomSheetDialog!!.behavior.isDraggable = false
                bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                val bottomSheetInternal = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
                        ?: return@setOnShowListener
                // Clears the sheet container's default background so the layout's own background
                // and shape show through; if the container view is not found the styling is
                // skipped.
                bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        isViewCreated = true
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onShow()
        }
        checkRefresh()
    }

    /**
     * Saves itemUser under USERNAME_TT before the framework state; initData reads the same key
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each pending retry re-posts itself on the main looper every 2000 ms, holding this fragment,
     * until isViewCreated turns true; once it is, init runs on that same call.
     */
    fun checkRefresh() {
        // Retry later until the view has been created
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
            return
        }
        init()
    }

    /**
     * UI first, then data, then controls: initData starts the network load, and initControl wires
     * the views that load will later update.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initUI() {
        // Loads the bg_main_tt drawable into imageBgMain through MyApplication; view?. passes null
        // as the target when there is no view.
        MyApplication.getInstance().loadDrawableImageNow(activity, R.drawable.bg_main_tt, view?.findViewById<ImageView>(R.id.imageBgMain))
    }

    /**
     * A saved bundle wins over the app-wide dataManager user, so a recreated sheet keeps the user
     * it was opened with; without a bundle, dataManager must exist because of the !!.
     */
    fun initData() {
        if (savedInstanceState != null) {
            itemUser = savedInstanceState!!.getParcelable("USERNAME_TT")
        } else {
            itemUser = MyApplication.getInstance().dataManager!!.itemUser
        }
        getData()
    }

    /**
     * A null message does nothing, which is how callers signal that the activity is gone. The
     * notice text is set and shown only when no rows are loaded, so a failed reload keeps the old
     * list on screen; the progress bar is hidden either way.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }
        val activity = activity
            ?: return
        activity.runOnUiThread(Runnable {
            try {
                val size = itemList.size
                if (size == 0) {
                    view!!.findViewById<View>(R.id.textNotify).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.textNotify).text = message
                }
                view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Loads one page of groups for itemUser. It returns at once while a load is running or when
     * detached; with no network it clears isLoading and reports the error. Otherwise it shows the
     * spinner, hides the notice and sends page, limit and userid to the group list endpoint,
     * leaving parsing to handleData.
     */
    fun getData() {
        if (isLoading) return
        if (this@ListGroupFragment.isDetached) {
            return
        }
        // Set before the network check so a repeated call during this one is ignored.
        isLoading = true
        if (!MyApplication.getInstance().isNetworkConnect()) {
            isLoading = false
            showErrorNetwork(if (activity == null) null else activity!!.getString(R.string.msg_network_error))
            return
        }
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.textNotify)?.visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("page", page.toString())
        params.put("limit", limit.toString())
        params.put("userid", itemUser!!.id.toString())
        val api = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/list?")

        // The callbacks post their view work through runOnUiThread, so it runs on the UI thread
        // whichever thread invokes them.
        myHttpRequest!!.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (this@ListGroupFragment.isDetached) return
                isLoading = false
                showErrorNetwork(if (activity == null) null else activity!!.getString(R.string.msg_network_error))
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                Loggers.e("MyHttpRequest_url", api)
                Loggers.e("MyHttpRequest_result", responseString)
                if (this@ListGroupFragment.isDetached) {
                    return
                }
                // Parsing and the list update are queued by handleData before the spinner is
                // hidden and isLoading is cleared.
                handleData(responseString)
                if (activity != null) {
                    activity!!.runOnUiThread(Runnable {
                        try {
                            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                }
                isLoading = false
            }
        })
    }

    /**
     * Turns a list response into rows. Empty text, or text that is not a JSON object, yields the
     * empty-data message; a status other than 200 shows the server's msg when present. With status
     * 200 the result field is read as a string and decoded by Gson into ItemGroup objects.
     */
    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(if (activity == null) null else activity!!.getString(R.string.msg_empty_data))
            return
        }
        val json = responseStr.trim()
        val jsonObject = JsonParser.getJsonObject(json)
        if (jsonObject == null) {
            showErrorNetwork(if (activity == null) null else activity!!.getString(R.string.msg_empty_data))
            return
        }
        val status = JsonParser.getInt(jsonObject, "status")
        // For example a body with status 500 and a msg field shows that msg through
        // showErrorNetwork; the same body without msg returns without touching any view.
        if (status != 200) {
            val msg = JsonParser.getString(jsonObject, "msg")
            if (activity != null) {
                activity!!.runOnUiThread {
                    if (msg != null) {
                        showErrorNetwork(msg)
                    }
                }
            }
            return
        }
        val result = JsonParser.getString(jsonObject, "result")
        val gson = Gson()
        // HandleDataGsonType supplies the full generic Type, since Gson cannot recover
        // ArrayList<ItemGroup> from the class alone because of type erasure.
        val type = HandleDataGsonType().type
        val newList = ArrayList<ItemGroup>()
        // A result that fails to decode or is absent leaves newList empty, because the exception
        // from fromJson or addAll is caught; the code below still runs, so the shown list is
        // cleared.
        try {
            val data = gson.fromJson<ArrayList<ItemGroup>>(result, type)
            newList.addAll(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (activity != null) {
            activity!!.runOnUiThread(Runnable {
                try {
                    // The first load builds the adapter around itemList; later loads reuse it.
                    // Without isLoadMore the rows are replaced rather than appended, so a refresh
                    // does not duplicate groups.
                    if (adapter != null) {
                        // Stopping any fling first keeps rows from being laid out against the list
                        // while it is being replaced; clearing the recycled pool drops cached
                        // holders bound to the old rows.
                        view?.findViewById<RecyclerView>(R.id.recyclerView)?.stopScroll()
                        if (!isLoadMore) {
                            itemList.clear()
                        }
                        itemList.addAll(newList)
                        view?.findViewById<RecyclerView>(R.id.recyclerView)?.recycledViewPool?.clear()
                        if (adapter != null) {
                            adapter!!.notifyDataSetChanged()
                        }
                    } else {
                        itemList.clear()
                        itemList.addAll(newList)
                        initAdapter()
                    }
                    // itemListAll is reset from itemList after every successful parse, so the
                    // search filter works on the latest data; text already typed in the search box
                    // is not reapplied here.
                    itemListAll.clear()
                    itemListAll.addAll(itemList)
                    setData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }
    }

    fun scrollToBottom() {}
    /**
     * Only shows the notice for an empty list and never hides it; getData hides it before each
     * load.
     */
    fun setData() {
        if (itemList.size == 0) {
            view!!.findViewById<View>(R.id.textNotify).visibility = View.VISIBLE
        }
    }

    /**
     * Asks the server to add itemUser to the group. It returns silently with no network or a null
     * item. Empty or non-JSON text and transport failures toast the empty-data message, a non-200
     * status toasts msg, and success reloads the list, notifies onGroupListener and toasts
     * result.mess.
     */
    fun requestJoinGroup(item: ItemGroup?, pos: Int) {
        if (!MyApplication.getInstance().isNetworkConnect()) {
            return
        }
        if (item == null) {
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("userid", itemUser!!.id.toString())
        params.put("groupid", item.id.toString())
        val api = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/join?")
        myHttpRequest!!.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (this@ListGroupFragment.isDetached) return
                if (activity != null) {
                    activity!!.runOnUiThread {
                        Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                Loggers.e("MyHttpRequest_url", api)
                Loggers.e("MyHttpRequest_result", responseString)
                if (this@ListGroupFragment.isDetached) {
                    return
                }
                if (responseString.isNullOrEmpty()) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                if (status != 200) {
                    val msg = JsonParser.getString(jsonObject, "msg")
                    if (msg != null) {
                        if (activity != null) {
                            activity!!.runOnUiThread { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                    return
                }
                // The success text comes from result.mess; when mess is null the toast is skipped
                // but the reload still happens.
                val result = JsonParser.getJsonObject(jsonObject, "result")
                val mess = JsonParser.getString(result, "mess")
                if (activity != null) {
                    activity!!.runOnUiThread {
                        // refreshData resets page to 1 and reloads, so each row's joined state
                        // comes back from the server rather than being edited locally.
                        refreshData()
                        if (onGroupListener != null) {
                            onGroupListener!!.onRequireConnectSocket()
                        }
                        if (mess != null) {
                            Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Same flow as requestJoinGroup against the out endpoint with the same userid and groupid. On
     * success it calls getData directly instead of refreshData, so page and the swipe indicator
     * are left as they are.
     */
    fun requestCancelJoin(item: ItemGroup?, pos: Int) {
        if (!MyApplication.getInstance().isNetworkConnect()) {
            return
        }
        if (item == null) {
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("userid", itemUser!!.id.toString())
        params.put("groupid", item.id.toString())
        val api = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/out")
        myHttpRequest!!.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (this@ListGroupFragment.isDetached) return
                if (activity != null) {
                    activity!!.runOnUiThread {
                        Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                Loggers.e("MyHttpRequest_url", api)
                Loggers.e("MyHttpRequest_result", responseString)
                if (this@ListGroupFragment.isDetached) {
                    return
                }
                if (responseString.isNullOrEmpty()) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                if (status != 200) {
                    val msg = JsonParser.getString(jsonObject, "msg")
                    if (msg != null) {
                        if (activity != null) {
                            activity!!.runOnUiThread { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                    return
                }
                val result = JsonParser.getJsonObject(jsonObject, "result")
                val mess = JsonParser.getString(result, "mess")
                if (activity != null) {
                    activity!!.runOnUiThread {
                        getData()
                        if (onGroupListener != null) {
                            onGroupListener!!.onRequireConnectSocket()
                        }
                        if (mess != null) {
                            Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Deletes a group by its id alone; unlike join and leave, no userid is sent. It is reached
     * from a long press, which initAdapter offers only to admin users.
     */
    fun requestDeleteGroup(item: ItemGroup?, pos: Int) {
        if (!MyApplication.getInstance().isNetworkConnect()) {
            return
        }
        if (item == null) {
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("id", item.id.toString())
        val api = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/delete")
        myHttpRequest!!.request(false, api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (this@ListGroupFragment.isDetached) return
                if (activity != null) {
                    activity!!.runOnUiThread {
                        Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                // The id is appended to the URL text only in this log line; the request itself
                // carries it in params.
                Loggers.e("MyHttpRequest_url", "$api?id =${item.id}")
                Loggers.e("MyHttpRequest_result", responseString)
                if (this@ListGroupFragment.isDetached) {
                    return
                }
                if (responseString.isNullOrEmpty()) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                if (status != 200) {
                    val msg = JsonParser.getString(jsonObject, "msg")
                    if (msg != null) {
                        if (activity != null) {
                            activity!!.runOnUiThread { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                    return
                }
                val result = JsonParser.getJsonObject(jsonObject, "result")
                val mess = JsonParser.getString(result, "mess")
                if (activity != null) {
                    activity!!.runOnUiThread {
                        refreshData()
                        if (onGroupListener != null) {
                            onGroupListener!!.onRequireConnectSocket()
                        }
                        if (mess != null) {
                            Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds ItemGroupAdapter over itemList with a vertical layout and routes row events: a tap
     * opens the group's details, the join control asks to join or leave, and a long press offers
     * deletion to admins.
     */
    private fun initAdapter() {
        val context = requireContext()
        adapter = ItemGroupAdapter(context, itemList)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter!!.onItemClickListener = object: ItemGroupAdapter.OnItemClickListener {
            override fun onClick(item: ItemGroup, position: Int) {
                // The tapped item travels to DetailGroupFragment as the data argument. It is shown
                // as a child fragment 200 ms later, and the dismiss listener is assigned right
                // after posting, so it is in place before the delayed show runs.
                val bundle = Bundle()
                bundle.putParcelable("data", item)
                val detailGroup = DetailGroupFragment()
                detailGroup.arguments = bundle
                val mHandler = Handler(Looper.getMainLooper())
                mHandler.postDelayed({
                    detailGroup.show(childFragmentManager, "GROUP_DETAIL")
                }, 200)
                detailGroup.onShowDismissListener = OnDetailDismissListener(this@ListGroupFragment)
            }

            override fun onClickJoin(item: ItemGroup, position: Int) {
                // Membership is read by comparing item.joined with a fixed label string; any other
                // value, including null, counts as not joined and leads to the join prompt.
                val isJoin: Boolean = "Đã tham gia" == item.joined
                if (isJoin) {
                    // Inside a BaseActivity the user confirms first and the listener object sends
                    // the request; any other host sends the request straight away.
                    if (activity is BaseActivity) {
                        (activity as BaseActivity?)!!.showDialog(true, R.string.notification,
                                "Bạn có muốn rời khỏi nhóm "
                                        + TextUtil.getStringHtmlStype(item.name, "#0e5d30", true, false)
                                        + " không? ", R.string.cancel, R.string.ok,
                                OnCancelJoinButtonListener(this@ListGroupFragment, item, position))
                    } else {
                        requestCancelJoin(item, position)
                    }
                } else {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity?)!!.showDialog(true, R.string.notification,
                                "Bạn có muốn tham gia nhóm "
                                        + TextUtil.getStringHtmlStype(item.name, "#0e5d30", true, false)
                                        + " không? ",
                                R.string.cancel, R.string.ok, OnJoinButtonListener(this@ListGroupFragment, item, position))
                    } else {
                        requestJoinGroup(item, position)
                    }
                }
            }

            override fun onLongClick(item: ItemGroup, position: Int) {
                // The role must equal admin exactly, because ignoreCase is false: a role of Admin
                // gets no prompt, and for other users a long press does nothing.
                if (itemUser != null && itemUser!!.role.equals("admin", ignoreCase = false)) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity?)!!.showDialog(true, R.string.notification,
                                "Bạn có muốn xoá nhóm "
                                        + TextUtil.getStringHtmlStype(item.name, "#0e5d30", true, false)
                                        + " không? ", R.string.cancel, R.string.ok,
                                OnDeleteButtonListener(this@ListGroupFragment, item, position))
                    } else {
                        requestDeleteGroup(item, position)
                    }
                }
            }
        }
        // The scroll listener, layout manager and adapter go onto the same RecyclerView, looked up
        // each time; the adapter is set last, after the layout manager is in place.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(InitAdapterScrollListener())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Wires the controls once init runs: tapping the notice retries the load, the back button
     * dismisses the sheet, pull-to-refresh reloads from page 1, the create button opens the create
     * dialog, and typing filters the list.
     */
    fun initControl() {
        view!!.findViewById<View>(R.id.textNotify).setOnClickListener {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        }
        view!!.findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<EditText>(R.id.editSearch).setOnClickListener {
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).setOnRefreshListener {
            refreshData()
        }
        view!!.findViewById<LinearLayout>(R.id.buttonCreateGroup).setOnClickListener {
            showCreateDialog()
        }
        view!!.findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            // Filters on each keystroke: itemList is cleared, then refilled with everything when
            // the text is empty, or with each itemListAll entry whose converted name contains the
            // converted query; entries with a null name are skipped.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                itemList.clear()
                if (s.isNullOrEmpty()) {
                    itemList.addAll(itemListAll)
                }
                if (s!!.length > 0) {
                    for (j in itemListAll.indices) {
                        val item = itemListAll[j]
                        if (item.name == null) {
                            continue
                        }
                        val titleTemp = GeneralUtils.convertNonAccentVietnamese(item.name)!!
                        val key = GeneralUtils.convertNonAccentVietnamese(s.toString())!!
                        // Both sides pass through GeneralUtils.convertNonAccentVietnamese first;
                        // for example a converted name Coffee Club and converted query CLUB match
                        // because case is ignored, while a query xyz leaves the list empty.
                        if (titleTemp.contains(key, ignoreCase = true)) {
                            itemList.add(item)
                        }
                    }
                }
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Cancels through myHttpRequest before the view goes away, since the request callbacks look up
     * views through view!!.
     */
    override fun onDestroyView() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDestroyView()
    }

    /**
     * Shared by pull-to-refresh and by successful join, delete and create. It turns the swipe
     * indicator off at once and shows the progress bar instead; if a load is already running,
     * getData ignores this call.
     */
    fun refreshData() {
        page = 1
        view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        view!!.findViewById<SwipeRefreshLayout>(R.id.layoutRefresh).isRefreshing = false
        getData()
    }

    /**
     * Builds and shows the create-group dialog and returns it, or null when detached or without a
     * context. It is centered, transparent behind its rounded layout, and 8/10 of the screen wide,
     * so a width of 1080 gives 864. A dialog still held in currentDialog is dismissed before this
     * one replaces it.
     */
    fun showCreateDialog(): MyDialog? {
        if (this@ListGroupFragment.isDetached || context == null) {
            return null
        }
        val dialog = MyDialog(requireContext())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        params.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window?.attributes = params
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_create_group_tt)
        val screenSize = ScreenSize(requireActivity())
        dialog.window?.setLayout(screenSize.width * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
        val layoutRoot = dialog.findViewById<View>(R.id.layoutRoot)
        val editTextGroupName = dialog.findViewById<EditText>(R.id.editTextGroupName)
        val editTextAvatar = dialog.findViewById<EditText>(R.id.editTextAvatar)
        val buttonSelectImage = dialog.findViewById<ImageView>(R.id.buttonSelectImage)
        val buttonCreateGroup = dialog.findViewById<TextView>(R.id.buttonCreateGroup)
        val buttonCancel = dialog.findViewById<TextView>(R.id.buttonCancel)
        val imageAvatar = dialog.findViewById<ImageView>(R.id.imageAvatar)
        val checkBoxConfirm = dialog.findViewById<CheckBox>(R.id.checkBoxConfirm)
        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = CreateDialogOutlineProvider()
        buttonSelectImage.setOnClickListener { v: View? -> showChooseImagePopup() }
        buttonCancel.setOnClickListener { v: View? -> dialog.dismiss() }
        buttonCreateGroup.setOnClickListener { v: View? ->
            val nameGroup = editTextGroupName.text.toString()
            var nameGroupTrim = nameGroup.trim()
            // The trimmed name must be 3 to 15 characters long: a name with spaces around ab trims
            // to 2 and is rejected, a 15-character name passes and a 16-character one is rejected.
            if (nameGroupTrim.length < 3 || nameGroupTrim.length > 15) {
                Toast.makeText(requireContext(), "Tên nhóm phải lớn hơn 3 ký tự và nhỏ hơn 16 ký tự", Toast.LENGTH_SHORT).show()
                editTextGroupName.requestFocus()
                return@setOnClickListener
            }
            if (!MyApplication.getInstance().isNetworkConnect()) {
                Toast.makeText(requireContext(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button is disabled after sending to stop a second submission;
            // requestCreateGroup's callbacks find it through currentDialog to enable it again.
            requestCreateGroup(nameGroupTrim, checkBoxConfirm.isChecked())
            buttonCreateGroup.isEnabled = false
        }
        if (currentDialog != null) {
            currentDialog!!.dismiss()
        }
        currentDialog = dialog
        // A failed show is only logged; the dialog is still kept in currentDialog and returned.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Creates a group named nameGroup for itemUser, sending auto_confirm 1 when isAutoConfirm is
     * true and 0 otherwise. It returns without sending when offline or when the name is null or
     * empty; isAutoConfirm must not be null because of the !!.
     */
    fun requestCreateGroup(nameGroup: String?, isAutoConfirm: Boolean? = false) {
        if (!MyApplication.getInstance().isNetworkConnect()) {
            return
        }
        if (nameGroup.isNullOrEmpty()) {
            return
        }
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        }
        val params = RequestParams()
        params.put("name", nameGroup)
        params.put("userid", itemUser!!.id.toString())
        params.put("auto_confirm", if (isAutoConfirm!!) "1" else "0")
        // The avatar is attached only when photoFile exists on disk: its path goes in avatar_file,
        // with the MIME type and extension taken from MyHttpRequest. Without a picked image the
        // group is created with no avatar fields.
        if (photoFile != null && photoFile!!.exists()) {
            params.put("avatar_file", photoFile.toString())
            params.put("typedata", myHttpRequest!!.getMimeType(photoFile))
            params.put("typeext", myHttpRequest!!.getExtension(photoFile!!.name))
        }
        val api = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/group/create")
        myHttpRequest!!.request(true, api, params, object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (this@ListGroupFragment.isDetached) return
                if (activity != null) {
                    activity!!.runOnUiThread {
                        Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        if (currentDialog != null) {
                            val buttonCreateGroup = currentDialog!!.findViewById<TextView>(R.id.buttonCreateGroup)
                            buttonCreateGroup?.isEnabled = true
                        }
                    }
                }
            }

            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (this@ListGroupFragment.isDetached) {
                    return
                }
                // The create button is enabled again as soon as any response arrives, before the
                // body is checked, so the user can retry after an error status.
                if (activity != null) {
                    activity!!.runOnUiThread {
                        if (currentDialog != null) {
                            val buttonCreateGroup = currentDialog!!.findViewById<TextView>(R.id.buttonCreateGroup)
                            buttonCreateGroup?.isEnabled = true
                        }
                    }
                }
                Loggers.e("MyHttpRequest_url", api)
                Loggers.e("MyHttpRequest_result", responseString)
                if (this@ListGroupFragment.isDetached) {
                    return
                }
                if (responseString.isNullOrEmpty()) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val jsonObject = JsonParser.getJsonObject(responseString.trim())
                if (jsonObject == null) {
                    if (activity != null) {
                        activity!!.runOnUiThread {
                            Toast.makeText(requireContext(), if (activity == null) null else activity!!.getString(R.string.msg_empty_data), Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                if (status != 200) {
                    val msg = JsonParser.getString(jsonObject, "msg")
                    if (msg != null) {
                        if (activity != null) {
                            activity!!.runOnUiThread { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                    return
                }
                val result = JsonParser.getJsonObject(jsonObject, "result")
                val mess = JsonParser.getString(result, "mess")
                // On success the list reloads, the listener is notified, and the dialog closes
                // before the toast appears.
                if (activity != null) {
                    activity!!.runOnUiThread {
                        refreshData()
                        if (onGroupListener != null) {
                            onGroupListener!!.onRequireConnectSocket()
                        }
                        if (currentDialog != null) {
                            currentDialog!!.dismiss()
                        }
                        if (mess != null) {
                            Toast.makeText(requireContext(), mess, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                isLoading = false
            }
        })
    }

    /**
     * Shows a two-item menu, gallery then camera, 2/3 of the screen wide (a width of 1080 gives
     * 720), with a styled title header. It is shown with showAtCenter anchored on the create
     * dialog's select button, so currentDialog must already be set, which showCreateDialog does
     * before that button can be tapped.
     */
    fun showChooseImagePopup() {
        val items = ArrayList<PowerMenuItem>()
        items.add(PowerMenuItem(getString(R.string.select_from_gallery)))
        items.add(PowerMenuItem(getString(R.string.select_from_camera)))
        val width = ScreenSize(requireActivity()).width * 2 / 3

        val view = TextView(activity)
        view.textSize = 17f
        view.setGravity(Gravity.CENTER)
        view.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_primary_dark_tt))
        view.text = if (activity == null) "" else requireActivity().getString(R.string.send_image_title)
        view.setPadding(25, 15, 15, 15)
        view.setBackgroundColor(Color.parseColor("#f8f8f8"))
        view.typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        popupMenuChooseImage = PowerMenu.Builder(requireActivity())
                .addItemList(items) // add power menu items.
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setShowBackground(true)
                .setWidth(width).setMenuRadius(10f).setMenuShadow(10f)
                .setDividerHeight(1)
                .setDivider(ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.dark_text)))
                .setCircularEffect(CircularEffect.BODY)
                .setTextSize(16)
                .setTextGravity(Gravity.START)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_text))
                .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
                .setSelectedTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_text))
                .setMenuColor(Color.parseColor("#f8f8f8"))
                .setSelectedMenuColor(Color.parseColor("#f8f8f8"))
                .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                    override fun onItemClick(position: Int, item: PowerMenuItem?) {
                        // The title, not the position, picks the action, so
                        // onMenuItemChooseImageClickListener compares it with the same string
                        // resources used to build the items.
                        onMenuItemChooseImageClickListener(position, item?.title.toString())
                        popupMenuChooseImage!!.dismiss()
                    }
                })
                .setHeaderView(view)
                .build()
        popupMenuChooseImage!!.showAtCenter(currentDialog!!.findViewById(R.id.buttonSelectImage))
    }

    /**
     * On API 23 and later the runtime permission is requested first and onRequestPermissionsResult
     * opens the source; older versions open it directly, since permissions there are granted at
     * install time.
     */
    fun onMenuItemChooseImageClickListener(position: Int, title: String) {
        if (title == getString(R.string.select_from_gallery)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_OPEN_GALLERY)
            } else {
                openGallery()
            }
        } else if (title == getString(R.string.select_from_camera)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_OPEN_CAMERA)
            } else {
                openCamera()
            }
        }
    }

    fun openGallery() {
        // ACTION_PICK on the external image store lets the user choose one image; its content URI
        // returns to onActivityResult under REQUEST_CODE_OPEN_GALLERY.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY)
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, using a yyyyMMdd_HHmmss
     * timestamp as the prefix; File.createTempFile adds a unique part, so two captures in the same
     * second get different names. Returns null when that directory is unavailable.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ?: return null
        return File.createTempFile(timeStamp, ".jpg", storageDir)
    }

    /**
     * Does nothing when no camera app can handle the intent or the file cannot be created.
     * Otherwise it gives the camera a FileProvider URI for the new file so the picture is written
     * there; the authority packageName plus .provider must match a provider declared for the app,
     * or getUriForFile throws.
     */
    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                val photoUri = FileProvider.getUriForFile(requireActivity(), requireActivity().packageName + ".provider", photoFile)
                this.cameraPhotoFile = photoFile
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, REQUEST_CODE_OPEN_CAMERA)
            }
        }
    }

    /**
     * Only the gallery and camera codes are handled. For each permission: when a rationale should
     * be shown, a message dialog is shown and nothing opens; when granted, the matching source
     * opens; otherwise, which includes a permanent denial where no rationale is offered, the app's
     * settings page opens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE_OPEN_GALLERY && requestCode != REQUEST_CODE_OPEN_CAMERA) {
            return
        }
        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                (activity as BaseActivity?)!!.showDialog(getString(R.string.msg_accept_permission))
                return
            }
            if (ActivityCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                when (requestCode) {
                    REQUEST_CODE_OPEN_GALLERY -> openGallery()
                    REQUEST_CODE_OPEN_CAMERA -> openCamera()
                }
            } else {
                callPermissionSettings(requestCode)
            }
        }
    }

    /**
     * Opens this app's details page in system settings so the user can grant the permission there,
     * launched with the same request code.
     */
    fun callPermissionSettings(requestCode: Int) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivityForResult(intent, requestCode)
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled pick, leaves photoFile unchanged. For
     * the gallery the URI is turned into a file path by FileCompressor and that file is compressed
     * into photoFile; a null or empty path stops here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_OPEN_GALLERY -> {
                if (data == null) {
                    return
                }
                val uri = data.data ?: return
                if (fileCompressor == null) {
                    fileCompressor = FileCompressor(requireActivity())
                }
                val path = fileCompressor!!.getRealPathFromUri(requireActivity(), uri)
                if (path.isNullOrEmpty()) {
                    return
                }
                val sourcePhotoFile = File(path)
                photoFile = fileCompressor!!.compressToFile(sourcePhotoFile)
                // The preview goes into imageAvatar only while the create dialog is still showing;
                // photoFile is kept either way and used by the next create request.
                currentDialog?.let {
                    if (it.isShowing) {
                        MyApplication.getInstance()?.loadImage(requireActivity(), it.findViewById<ImageView?>(R.id.imageAvatar),
                                photoFile, false)
                    }
                }
            }

            // Unlike the gallery branch, this one ignores data and relies on cameraPhotoFile,
            // which openCamera set before launching the capture.
            REQUEST_CODE_OPEN_CAMERA -> {
                if (cameraPhotoFile == null) {
                    return
                }
                if (fileCompressor == null) {
                    fileCompressor = FileCompressor(requireActivity())
                }
                // The compressed copy, not the raw capture, becomes photoFile, so the upload sends
                // the output of compressToFile.
                photoFile = fileCompressor!!.compressToFile(cameraPhotoFile!!)
                currentDialog?.let {
                    if (it.isShowing) {
                        MyApplication.getInstance()?.loadImage(requireActivity(), it.findViewById<ImageView?>(R.id.imageAvatar),
                                photoFile, false)
                    }
                }
            }
        }
    }

    /**
     * Forwards the dismissal to onShowDismissListener after the framework has handled it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onDismiss()
        }
    }

    /**
     * Its only method has an empty default body, so implementers override it only when they need
     * the reconnect signal.
     */
    interface OnGroupListener {
        fun onRequireConnectSocket() {}
    }

    /**
     * Distinct codes let onRequestPermissionsResult and onActivityResult tell gallery from camera;
     * each source uses its one code both for its permission request and for its activity launch.
     */
    companion object {
        /**
         * Read external storage
         */
        private val REQUEST_CODE_OPEN_GALLERY = 201
        private val REQUEST_CODE_OPEN_CAMERA = 202
    }
}
