/*
 * Searches the signed-in user's support chat conversations by keyword and shows the matches in an
 * animated list. After the view is created, initData resolves the user from saved state or the
 * application's data manager, and initControl wires the search key, retry text and back button.
 * submitSend reads the trimmed keyword and calls search, which posts the user id and keyword
 * through a reused MyHttpRequest. The success callback hands the body to handleData, which parses
 * it into itemList and rebuilds the adapter on the UI thread. Tapping a row opens
 * ChatConversationFragment, and a long press opens a voucher picker first.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.animatedrv.AnimatedRecyclerView

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.VoucherAdapter

class SearchSupportFragment : Fragment() {
    /**
     * Set when a request starts and cleared when it succeeds, fails or is skipped offline; search
     * returns at once while it is true, so requests never overlap.
     */
    var isLoading = false
    var isViewCreated = false
    var savedInstanceState: Bundle? = null
    var itemObj: ItemNews? = null
    /**
     * Created on the first search and reused afterwards; any earlier request is cancelled before a
     * new one is sent.
     */
    var myHttpRequest: MyHttpRequest? = null
    var itemUser: ItemUser? = null
    /**
     * Replaced on every parsed response; showErrorNetwork shows its message only while this list
     * is empty.
     */
    var itemList: ArrayList<ItemConversation> = arrayListOf()
    /**
     * Trimmed text of the search box, sent as the "keyword" parameter.
     */
    var keyword: String? = ""
    var isFirsAddLayoutChat = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_support_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept on a field because initData runs next and reads the restored user from it.
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        initUI()
        initData()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The "USERNAME_TT" key must match the one initData reads back.
        outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    fun initData() {
        // A restored bundle takes precedence over the application-wide user.
        if (this.savedInstanceState != null) {
            itemUser = this.savedInstanceState!!.getParcelable("USERNAME_TT")
        } else {
            itemUser = MyApplication.getInstance().dataManager.itemUser
        }

        // search dereferences itemUser with !!, so with no user the screen is closed instead.
        if (itemUser == null) {
            if (activity != null)
                activity!!.onBackPressed()
            return
        }
        itemList = arrayListOf()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Pending callbacks call requireView, so the request is cancelled before the view goes
        // away.
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        super.onDestroyView()
    }

    /**
     * A null message does nothing. The text only appears while no results are listed, so an error
     * after a successful search keeps the old rows visible, but the progress indicator is always
     * hidden. It posts to the UI thread itself because request callbacks call it.
     */
    fun showErrorNetwork(msg: String?) {
        if (msg == null)
            return
        if (activity != null) {
            activity!!.runOnUiThread {
                try {
                    val total = itemList.size
                    if (total == 0) {
                        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.textNotify).text = msg
                    }
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun search() {
        if (isLoading) return
        if (isDetached) return
        isLoading = true

        // No callback will arrive offline, so the loading flag is reset here before returning.
        if (!MyApplication.getInstance().isNetworkConnect) {
            isLoading = false
            val msg = if (activity != null) {
                activity!!.getString(R.string.msg_network_error)
            } else null
            showErrorNetwork(msg)
            return
        }
        // Hides the previous error or empty text before the new attempt.
        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }
        val URL_REQUEST = ServiceUtilTT.validAPIDGTH(context, "v2.1/istudio/myuse/chat/search")
        val params = RequestParams()
        // Relies on initData having found a user.
        params.put("userid", itemUser!!.getId().toString())
        params.put("keyword", keyword)
        myHttpRequest!!.request(true, URL_REQUEST, params, object : MyHttpRequest.ResponseListener {
            override fun onSuccess(statusCode: Int, response: String?) {
                // A response that arrives after the fragment is detached is dropped.
                if (isDetached) return
                // Runs on the callback's thread; handleData posts its own UI work.
                handleData(response)
                if (activity != null) {
                    activity!!.runOnUiThread {
                        try {
                            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                isLoading = false
            }

            override fun onFailure(statusCode: Int) {
                if (isDetached) return
                isLoading = false
                val msg = if (activity != null) {
                    activity!!.getString(R.string.msg_network_error)
                } else null
                showErrorNetwork(msg)
            }
        })
    }

    /**
     * Turns the response into itemList. An empty or non-JSON body shows the empty-data message. A
     * "status" other than 200 shows the server's "msg" when it has one; for example, status 500
     * with msg "Server busy" displays "Server busy". Otherwise the "result" array is parsed and
     * the list is redrawn.
     */
    fun handleData(responseStr: String?) {
        if (responseStr.isNullOrEmpty()) {
            showErrorNetwork(if (activity != null) activity!!.getString(R.string.msg_empty_data) else null)
            return
        }

        val strResult = responseStr.trim()

        val rootJsonObj = JsonParser.getJsonObject(strResult)
        if (rootJsonObj == null) {
            showErrorNetwork(if (activity != null) activity!!.getString(R.string.msg_empty_data) else null)
            return
        }

        val status = JsonParser.getInt(rootJsonObj, "status")

        if (status == null || status != 200) {
            val msg = JsonParser.getString(rootJsonObj, "msg")
            if (activity != null) {
                // showErrorNetwork posts to the UI thread again, so this outer post only orders it
                // after earlier UI work.
                activity!!.runOnUiThread {
                    if (msg != null)
                        showErrorNetwork(msg)
                }
            }
            return
        }

        val resultStr = JsonParser.getString(rootJsonObj, "result")
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the ArrayList element type so Gson builds
        // ItemConversation objects.
        val listType = object : TypeToken<ArrayList<ItemConversation>>() {
        }.type
        try {
            itemList = gson.fromJson(resultStr, listType)
        } catch (e: Exception) {
            e.printStackTrace()
            // A malformed result is treated as no matches.
            itemList = arrayListOf()
        }

        // No match shows the empty-data message, and the new adapter below clears the old rows.
        if (itemList.size == 0) {
            showErrorNetwork(if (activity != null) activity!!.getString(R.string.msg_empty_data) else null)
        }

        // The adapter is rebuilt even for an empty list, which clears rows left from the previous
        // search.
        if (activity != null) {
            activity!!.runOnUiThread {
                try {
                    initAdapter()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun setData() {
        if (isFirsAddLayoutChat) {
            isFirsAddLayoutChat = false
        }
    }

    /**
     * Builds a fresh adapter over the current itemList on each response and attaches the click
     * handlers that open a conversation.
     */
    private fun initAdapter() {
        val itemCategoryAdapter = ItemConversationAdapter(requireContext(), itemList)
        val layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.VERTICAL, false
        )
        // Replays the list's entry animation for the new results.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()
        itemCategoryAdapter.onItemClickListener = object : ItemConversationAdapter.OnItemClickListener {
            override fun onClick(item: ItemConversation, position: Int) {
                // Navigation happens only inside ChatSupportActivity; in any other host a tap does
                // nothing.
                if (activity is ChatSupportActivity) {
                    val fragment = ChatConversationFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("data", item)
                    fragment.arguments = bundle
                    (activity as ChatSupportActivity).showFragment(fragment)
                }
            }

            override fun onLongClick(item: ItemConversation, position: Int) {
                val fragmentVoucherDialog = VoucherDialogFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("data", item.listVoucher)
                val height = ScreenSize(requireActivity()).height
                // The dialog gets the screen height minus the action bar, for example 1920 - 168 =
                // 1752 pixels.
                bundle.putInt("height", height - requireView().findViewById<RelativeLayout>(R.id.layoutActionbar).height)
                fragmentVoucherDialog.arguments = bundle
                fragmentVoucherDialog.onItemClickListener = object : VoucherAdapter.OnItemClickListener {
                    override fun onClick(itemObj: ItemVoucher, position: Int) {
                        val fragment = ChatConversationFragment()
                        val bundle = Bundle()
                        // itemSend refers to the same object as item, so the voucher fields set
                        // below also change that row's entry in itemList.
                        var itemSend = item
                        // The conversation opens only when the chosen voucher has both an id and a
                        // unique id; a missing name becomes an empty string.
                        if (itemObj?.getId() != null) {
                            itemSend.voucherId = itemObj.getId().toString()

                            if (itemObj?.getUniqueId() != null) {
                                itemSend.uniqueId = itemObj.getUniqueId().toString()

                                itemSend.voucherName = if (itemObj?.getName() != null) itemObj.getName().toString() else ""

                                bundle.putParcelable("data", itemSend)
                                fragment.arguments = bundle
                                // Both callbacks are left empty, so the conversation screen's
                                // lifecycle does not affect this list.
                                fragment.fragmentCallBackListenner = object : FragmentCallBackListenner {
                                    override fun onResume() {
                                    }

                                    override fun onDetach() {
                                    }
                                }
                                (activity as ChatSupportActivity).showFragment(fragment)
                            }
                        }

                    }
                }
                val fm = requireFragmentManager()
                // The picker is shown through the fragment manager that holds this fragment, under
                // the tag "Voucher".
                fragmentVoucherDialog.show(fm, "Voucher")
            }
        }

        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerView).adapter = itemCategoryAdapter
    }

    fun initUI() {
    }

    fun initControl() {

        // retry click
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            // Tapping the error text shows progress and repeats the search with the last keyword.
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            search()
        }

        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // Hides the keyboard only when the host is a BaseActivity, then goes back in either
            // case.
            val baseActivity = if (activity is BaseActivity) {
                activity as BaseActivity?
            } else null
            if (baseActivity != null) {
                baseActivity.hideKeyboard(requireView().findViewById<EditText>(R.id.editSearch))
            }
            activity?.onBackPressed()
        }

        // Only the keyboard's search action is consumed; any other action returns false so the
        // default handling runs.
        requireView().findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val baseActivity = if (activity is BaseActivity) {
                    activity as BaseActivity?
                } else null
                if (baseActivity != null) {
                    baseActivity.hideKeyboard(requireView().findViewById<EditText>(R.id.editSearch))
                }
                submitSend()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun submitSend() {
        keyword = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
        // For example, "  latte " becomes "latte"; an empty keyword is still sent.
        keyword = keyword?.trim()
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
        search()
    }
}
