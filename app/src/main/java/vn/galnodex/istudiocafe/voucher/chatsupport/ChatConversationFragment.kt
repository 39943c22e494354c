/*
 * Runs a support chat screen for one voucher conversation, combining an HTTP history load with a
 * live WebSocket channel. onViewCreated first sets up keyboard tracking. initData then restores
 * the conversation and user, opens the socket and calls getData, whose response flows through
 * handleData into setData to fill the chat list and voucher card. Outgoing text and images are
 * shown locally, pushed over the socket by sendMessageChat and stored through addChatServer, while
 * incoming socket frames pass through handleMessage into the same list. The single myHttpRequest
 * and the isLoading flag are shared by loading, sending and status updates, and itemChatList is
 * the very list the adapter renders.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.Manifest
import android.app.Activity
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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Response

import org.json.JSONObject

import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.interactive.app.EncryptUtil
import vn.galnodex.interactive.app.JsonParserUtil
import vn.galnodex.interactive.app.KeyboardHeightProvider
import vn.galnodex.interactive.service.SocketMangager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.loadingIndicator.LoadingIndicatorView
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.util.FileCompressor
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.istudiocafe.voucher.ItemVoucher

/**
 * Expects an ItemConversation under the "data" key in its arguments or saved state; without one,
 * initData returns early and neither the socket nor the first load is started.
 */
class ChatConversationFragment : Fragment() {


    /**
     * One request object used by getData, addChatServer and updateDataStatus; each creates it on
     * first use and otherwise calls cancel on it before starting its own request.
     */
    var myHttpRequest: MyHttpRequest? = null

    /**
     * Signed-in user; its id filters out frames sent by this user in handleMessage, and its name,
     * phone and avatar fill the sender fields of local bubbles and outgoing frames.
     */
    var itemUser: ItemUser? = null
    /**
     * Voucher matched in setData; when set, its zType is sent along with every addChatServer
     * request.
     */
    var itemVoucher: ItemVoucher? = null
    var isViewCreated = false
    /**
     * Current conversation; its userId, voucher ids and voucherName feed every request and socket
     * frame, and setData writes the matched voucher's name back into it.
     */
    var itemObj: ItemConversation? = null
    /**
     * Messages in display order after handleData reverses the server list; the adapter holds this
     * same instance, so handleData and addItemChat change it in place and then only notify the
     * adapter.
     */
    var itemChatList: ArrayList<ItemChat> = ArrayList()
    var itemVoucherList: ArrayList<ItemVoucher> = ArrayList()
    /**
     * Guards getData and updateDataStatus together: while it is true neither starts a request. It
     * is cleared on failure, after success, when there is no network, and by updateUI.
     */
    var isLoading = false
    /**
     * Set in onPause only when the pause-time getData will really send a request; handleData then
     * drops that one response and clears the flag, so the refresh sent on leaving does not repaint
     * the list.
     */
    var isSummitRead = false
    var fragmentCallBackListenner: FragmentCallBackListenner? = null
    /**
     * Kept from onViewCreated because initData reads this field, not a parameter, and prefers it
     * over the arguments.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Created lazily in onActivityResult the first time an image has to be resolved or compressed.
     */
    var fileCompressor: FileCompressor?=null
    var popupMenuChooseImage: PowerMenu? = null
    /**
     * Camera target file between openCamera and onActivityResult; replaced by the compressed file
     * and cleared after each send.
     */
    var photoFile: File? = null

    var adapter: ItemChatAdapter? = null
    /**
     * Together with uniqueIdVoucher identifies the conversation's voucher; both must match for the
     * voucher card to show in setData and for an incoming socket message to be accepted. Stays "0"
     * until initData or updateUI copies them from itemObj.
     */
    var voucherId: String? = "0"
    var uniqueIdVoucher: String? = "0"
    var isFirsAddLayoutChat =  true
    var isScroll =  true
    /**
     * Labels shown in the status filter and offered by the status popup; updateDataStatus maps
     * them back to codes by comparing against these exact strings.
     */
    val SOLVED =  "Đã xử lý"
    val SOLVING =  "Đang xử lý"
    val NOT_SOLVE =  "Chưa xử lý"
    /**
     * Status codes as stored in ItemVoucher.status; setData maps "1", "2" and "3" to the labels
     * above, and any other value leaves the filter text unchanged.
     */
    val STATUS_SOLVED =  "3"
    val STATUS_SOLVING =  "2"
    val STATUS_NOT_SOLVE =  "1"

    //socket
    var mSocketMangager: SocketMangager? = null
    /**
     * Reset to 0 whenever the socket connects or delivers a message; tryConnect reads it to choose
     * between the reconnect dialog and a direct reconnect.
     */
    var autoConnectCount = 0
    /**
     * Full socket URL built by initSocket from a base address plus uid, fullname and access_token
     * query parameters; it stays empty when no base address is available, and then the socket is
     * not started.
     */
    private var port = ""
    private val PORT = "wss://api.app-host.example:8088/interactive?"

    /**
     * Created in initUI and paused or resumed together with the fragment.
     */
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    override fun onCreateView( inflater: LayoutInflater,  container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_conversation, container, false)
    }

    /**
     * Order matters: initUI registers the keyboard listener, initData needs the view because
     * getData writes to it through requireView, and initControl wires the buttons last.
     */
    override fun onViewCreated( view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        initUI()
        initData()
        initControl()
    }

    /**
     * Writes the conversation and user under the same keys initData reads back, so a recreated
     * fragment takes them from here instead of from the arguments or the application data manager.
     */
    override fun onSaveInstanceState( outState: Bundle) {
        outState.putParcelable("data", itemObj)
        outState.putParcelable("USERNAME_TT", itemUser)
        super.onSaveInstanceState(outState)
    }

    /**
     * Saved state wins over arguments; if neither exists, or the bundle holds no conversation,
     * nothing further is set up. The user comes from saved state on recreation and from the
     * application data manager otherwise, and a missing user sends the screen back before any
     * socket or request starts.
     */
    fun initData() {
        var bundle = savedInstanceState
        if (bundle == null) {
            bundle = arguments
            if (bundle == null) {
                return
            }
        }
        val item = bundle.getParcelable<ItemConversation>("data")
        if (item == null) {
            return
        }

        this.itemObj = item

        if (savedInstanceState != null) {
            itemUser = savedInstanceState!!.getParcelable<ItemUser>("USERNAME_TT")
        } else {
            itemUser = MyApplication.getInstance().dataManager.itemUser

        }


        if (itemUser == null) {
            activity?.onBackPressed()
            return
        }
        voucherId = itemObj!!.voucherId
        uniqueIdVoucher = itemObj!!.uniqueId

        // The socket listener is registered and the socket started before the first history
        // request is sent.
        initSocket()
        getData()

    }

    /**
     * Shows the message in the notice text only while the chat list is empty, so a failed refresh
     * over existing messages only hides the spinner. A null message does nothing. The work is
     * posted with runOnUiThread because this is called from network callbacks.
     */
    fun showErrorNetwork(message: String?) {
        if (message == null) {
            return
        }
        activity?.runOnUiThread {
            try {
                val size = itemChatList.size
                if (size == 0) {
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
     * The header avatar and title are set and the voucher card hidden before the isLoading check,
     * so they refresh even while a load is already running. With no network the flag is released
     * at once and the error notice replaces the request.
     */
    fun getData() {
        val myApplication = MyApplication.getInstance()
        myApplication.loadImageCircle(
            context,
            requireView().findViewById<ImageView>(R.id.imgAvatar),
            itemObj!!.userAvatar,
            R.drawable.ic_avatar
        )

        requireView().findViewById<TextView>(R.id.textActionbarTitle).text = itemObj!!.userName
        requireView().findViewById<LinearLayout>(R.id.layoutVoucher).visibility = View.GONE
        // Returns early when a request is already running or the fragment is detached; the header
        // changes above still apply.
        if (isLoading || isDetached) {
            return
        }
        isLoading = true
        if (!MyApplication.getInstance().isNetworkConnect) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }
        val params = RequestParams()

        params.put("userid", "${itemObj!!.userId}")
        params.put("voucherid", voucherId)
        params.put("unique_id", uniqueIdVoucher)
        myHttpRequest!!.request(false, ServiceUtilTT.validAPIDGTH(context,"v2.1/istudio/myuse/chat/admin") ,params ,object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (!isDetached) {
                    isLoading = false
                    showErrorNetwork(activity?.getString(R.string.msg_network_error))
                }
            }

            // handleData runs directly in this callback and posts its own UI work with
            // runOnUiThread; isLoading is cleared only after it returns.
            override fun onSuccess(statusCode: Int, responseString: String?) {
                if (isDetached) {
                    return
                }
                handleData(responseString)
                activity?.runOnUiThread {
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                isLoading = false
            }
        })
    }

    /**
     * Only a status of 200 is accepted; otherwise the server msg, if any, is shown through
     * showErrorNetwork. The message list is replaced only when parsing yields a list, so a missing
     * data field keeps the current messages, since Gson returns null for null input. A voucher
     * list that fails to parse falls back to empty.
     */
    fun handleData(responseStr: String?) {
        if (isSummitRead) {
            isSummitRead = false
            return
        }
        if (responseStr == null || responseStr.isEmpty()) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }

        val responseString = responseStr.trim()
        val jsonObject = JsonParser.getJsonObject(responseString)
        if (jsonObject == null) {
            showErrorNetwork(activity?.getString(R.string.msg_empty_data))
            return
        }
        val status = JsonParser.getInt(jsonObject, "status")
        if (status != null && status == 200) {

        } else {
            val msg = JsonParser.getString(jsonObject, "msg")
            activity?.runOnUiThread { if (msg != null) showErrorNetwork(msg) }
            return
        }
        val result = JsonParser.getJsonObject(jsonObject, "result")
        val resultStr = JsonParser.getString(result, "data")
        val listVoucher = JsonParser.getString(result, "list_voucher")
        val gson = Gson()
        val type = object : TypeToken<ArrayList<ItemChat>>() {}.type
        var itemList: ArrayList<ItemChat>? = ArrayList()
        try {
            itemList = gson.fromJson(resultStr, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (itemList != null) {
            itemChatList.clear()
            // Reverses the server order before display, e.g. [C, B, A] becomes [A, B, C], so the
            // first element received ends up last, at the position scrollToBottom jumps to.
            itemList.reverse()
            itemChatList.addAll(itemList)
        }

        val typeVoucher = object : TypeToken<ArrayList<ItemVoucher>>() {}.type
        try {
            itemVoucherList = gson.fromJson(listVoucher, typeVoucher)
        } catch (e: Exception) {
            e.printStackTrace()
            itemVoucherList = ArrayList()
        }
        activity?.runOnUiThread {
            try {
                setData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun initUI() {
        initHeightProvider()
    }

    /**
     * Fills the voucher card from the entry whose id and unique id both equal the conversation's,
     * compared as strings. The loop has no break, so with duplicate matches the last one wins.
     * With no match the card stays hidden as getData left it. The 500 ms delay lets the list lay
     * out its new rows before scrolling.
     */
    fun setData() {
        if (isFirsAddLayoutChat) {
            isFirsAddLayoutChat = false
        }
       if (isDetached) {
            return
        }
        val size = itemVoucherList.size
        if (size > 0) {
            var i = 0
            while (i < size) {
                val item = itemVoucherList[i]
                if (voucherId == "${item.id}" && uniqueIdVoucher=="${item.uniqueId}") {
                    itemVoucher = item
                    itemObj?.voucherName =  item.name
                    MyApplication.getInstance().loadImage(
                        context,
                        requireView().findViewById<ImageView>(R.id.imageThumbnail),
                        item.image
                    )
                    requireView().findViewById<TextView>(R.id.textName).text = item.name
                    // Null prices are shown as a formatted 0.
                    requireView().findViewById<TextView>(R.id.textFirstPrice).text  =TextUtil.formatMoney(item.price ?: 0L)
                    requireView().findViewById<TextView>(R.id.textPrice).text = TextUtil.formatMoney(item.discountPrice ?: 0L)
                    requireView().findViewById<TextView>(R.id.textDiscountPercent).text = item.percent
                    requireView().findViewById<TextView>(R.id.textExpired).text = item.expiredDate

                    requireView().findViewById<LinearLayout>(R.id.layoutVoucher).visibility = View.VISIBLE
                    if (item.status ==  STATUS_NOT_SOLVE) {
                        requireView().findViewById<TextView>(R.id.textFilter).text  = NOT_SOLVE
                    } else if (item.status == STATUS_SOLVING) {
                        requireView().findViewById<TextView>(R.id.textFilter).text  = SOLVING
                    } else if (item.status ==  STATUS_SOLVED) {
                        requireView().findViewById<TextView>(R.id.textFilter).text  = SOLVED
                    }
                }
                i++
            }
        }

        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        } else {
            initAdapter()

        }


        Handler( Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 500)

    }

    /**
     * Appends even when detached so the list stays complete, but skips the UI update then.
     * isScroll is set again so the next finished image load in the adapter also triggers one
     * scroll.
     */
    fun addItemChat( item:ItemChat) {
        isScroll = true
        itemChatList.add(item)
        if (isDetached) {
            return
        }
        activity?.runOnUiThread{
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            } else {
                initAdapter()
            }
            Handler( Looper.getMainLooper())
                .postDelayed({ scrollToBottom() }, 500)
        }
    }

    /**
     * The adapter is built on itemChatList itself, which is why later changes only need
     * notifyDataSetChanged. onLoadImgFinish scrolls once per setting of isScroll: the first image
     * to finish clears the flag, and later loads do nothing until addItemChat or initAdapter sets
     * it again.
     */
    fun initAdapter() {
        isScroll = true
        adapter = ItemChatAdapter( requireContext(), itemChatList, true)
        adapter!!.onItemClickListener = object : ItemChatAdapter.OnItemClickListener {
            override fun onLoadImgFinish() {
                if (isScroll) {
                    isScroll = false
                    activity?.runOnUiThread {
                        Handler( Looper.getMainLooper())
                            .postDelayed({ scrollToBottom() }, 500)
                    }
                }
            }

            override fun onClick( item: ItemConversation, position: Int) {
            }
        }
        val manager1 = LinearLayoutManager( requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(manager1)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

    }

    /**
     * Clears the field, then shows the message locally, sends it over the socket and stores it
     * through addChatServer, in that order; a blank or whitespace-only message only shows a toast.
     * The sender name falls back to the phone number when the full name is null. Type 1 marks a
     * normal message, unlike the typing signals 2 and 3.
     */
    fun sendMsg() {
        val message: String = requireView().findViewById<EditText>(R.id.editMessage).text.toString().trim();

        if (message.isEmpty()) {
            (activity as BaseActivity?)!!.showToast(R.string.msg_comment_empty)
            return
        }
        requireView().findViewById<EditText>(R.id.editMessage).setText("");
        val name = itemUser?: return
        var username :String?= name.fullname;
        if (username == null) {
            username = name.phone
        }
        // The local bubble has an empty id and the device's current time because it is shown
        // before the server has stored it.
        addItemChat(ItemChat("", voucherId, uniqueIdVoucher, "${name.id}", username, name.avatar,"0", 1, message, null, TextUtil.getCurrentDateString()))
        sendMessageChat(message, null, 1)

        addChatServer(itemObj!!.userId, "1", null, message)

    }

    /**
     * The layout manager is looked up only when an adapter exists, and the list scrolls to the
     * last adapter position, e.g. 12 items scroll to index 11.
     */
    fun scrollToBottom() {
        if (isDetached) {
            return
        }
        val layoutManager: RecyclerView.LayoutManager?= adapter?.let {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager
        }
        layoutManager?.scrollToPosition(adapter?.itemCount!! - 1)
    }

    /**
     * The popup is two thirds of the screen width, e.g. 720 px on a 1080 px screen, and is centred
     * on the gallery button. A click passes the item's title to onMenuItemChooseImageClickListener
     * and then dismisses the popup.
     */
    fun showChooseImagePopup() {
        val menuItems: ArrayList<PowerMenuItem> = ArrayList<PowerMenuItem>()
        menuItems.add(
            PowerMenuItem(
                getString(R.string.select_from_gallery)
            )
        )
        menuItems.add(
            PowerMenuItem(
                getString(R.string.select_from_camera)
            )
        )
        val screenSize = ScreenSize( requireActivity())
        val width = screenSize.getWidth() * 2 / 3

        val textViewTitle = TextView(activity)
        textViewTitle.setTextSize(17f)
        textViewTitle.setGravity(Gravity.CENTER)
        textViewTitle.setTextColor( ContextCompat.getColor(
            requireActivity(),
            R.color.color_primary_dark_tt
        ))
        textViewTitle.setText(
            activity?.getString(R.string.send_image_title) ?: ""
        )
        textViewTitle.setPadding(25, 15, 15, 15)
        textViewTitle.setBackgroundColor(
            Color.parseColor("#f8f8f8")
        )
        textViewTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD))
        popupMenuChooseImage = PowerMenu.Builder( requireActivity())
            .addItemList(menuItems)
            .setAnimation(MenuAnimation.SHOW_UP_CENTER)
            .setShowBackground(true).setWidth(width)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setDividerHeight(1)
            .setDivider(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.dark_text
                    )
                )
            )
            .setCircularEffect(CircularEffect.BODY)
            .setTextSize(16)
            .setTextGravity(Gravity.START)
            .setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.dark_text
                )
            )
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            .setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.dark_text
                )
            )
            .setMenuColor(Color.parseColor("#f8f8f8"))
            .setSelectedMenuColor(Color.parseColor("#f8f8f8"))

            .setOnMenuItemClickListener(object :
                OnMenuItemClickListener<PowerMenuItem> {
                override fun onItemClick( position: Int, item: PowerMenuItem?) {
                    onMenuItemChooseImageClickListener(position, "${item?.getTitle()}")
                    popupMenuChooseImage!!.dismiss()
                }
            })
            .setHeaderView(textViewTitle)
            .build()
        popupMenuChooseImage!!.showAtCenter(view?.findViewById<View>(R.id.buttonGallery))
    }

    /**
     * Picks the action by comparing the title against the same string resources used to build the
     * menu. From Android 6.0 (API 23) a runtime permission is requested first and the picker opens
     * from onRequestPermissionsResult; on older versions the picker opens directly.
     */
    fun onMenuItemChooseImageClickListener(position: Int, title: String) {
        if (title == getString(R.string.select_from_gallery)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    Constant.REQUEST_CODE_GALLERY
                )
            } else {
                openGallery()
            }
        } else if (title == getString(R.string.select_from_camera)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), Constant.REQUEST_CODE_CAMERA)
            } else {
                openCamera()
            }
        }
    }

    /**
     * The result arrives in onActivityResult under REQUEST_CODE_GALLERY, where the returned
     * content URI is resolved to a file path.
     */
    fun openGallery() {
        val pickPhotoIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        pickPhotoIntent.type = "image/*"
        pickPhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(pickPhotoIntent, Constant.REQUEST_CODE_GALLERY)
    }

    /**
     * Uses the app-specific external pictures directory and a yyyyMMdd_HHmmss timestamp prefix;
     * createTempFile adds characters so that names do not collide. Returns null when that
     * directory is unavailable.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir =  requireActivity().getExternalFilesDir(
            Environment.DIRECTORY_PICTURES
        )
        if (storageDir == null) {
            return null
        }
        return File.createTempFile(timeStamp, ".jpg", storageDir)
    }

    /**
     * The camera writes straight into the file behind photoURI; the FileProvider authority must
     * equal the package name plus ".provider" as declared for the provider. photoFile is kept in
     * the field because a camera result using EXTRA_OUTPUT may carry no data, so onActivityResult
     * reads the file from here. Nothing happens when no camera app handles the intent or the file
     * cannot be created.
     */
    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity( requireActivity().packageManager) != null) {
            val photoFile_ = try {
                createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            }

            if (photoFile_ != null) {
                val photoURI = FileProvider.getUriForFile(
                    requireActivity(),
                    requireActivity().packageName + ".provider",
                    photoFile_
                )
                photoFile = photoFile_
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, Constant.REQUEST_CODE_CAMERA)

            }

        }
    }

    /**
     * For each requested permission: if a rationale should be shown, a dialog asks the user to
     * accept and handling stops; if granted, the matching picker opens; otherwise, as after a
     * permanent denial, the app settings page opens. Each request made in this class asks for one
     * permission, so the loop acts once.
     */
    override fun onRequestPermissionsResult( requestCode: Int,  permissions: Array<String>,  grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constant.REQUEST_CODE_GALLERY || requestCode == Constant.REQUEST_CODE_CAMERA) {


            for ( permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale( requireActivity(), permission)) {
                    (activity as BaseActivity).showDialog(getString(R.string.msg_accept_permission))
                    return
                } else if (ActivityCompat.checkSelfPermission(
                        requireActivity(),
                        permission
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (requestCode == Constant.REQUEST_CODE_GALLERY) {
                        openGallery()
                    } else if (requestCode == Constant.REQUEST_CODE_CAMERA) {
                        openCamera()
                    }
                } else {
                    callPermissionSettings(requestCode)
                }
            }

        }
    }

    /**
     * Opens this app's details page in system settings, reusing the request code so the return
     * comes back through onActivityResult.
     */
    fun callPermissionSettings(requestCode: Int) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivityForResult(intent, requestCode)
    }

    /**
     * Returns true after closing an open image popup and false when none is showing.
     */
    fun isPopupMenuChooseImage(): Boolean {
        if (popupMenuChooseImage != null && popupMenuChooseImage!!.isShowing) {
            popupMenuChooseImage!!.dismiss()
            return true
        }
        return false
    }

    /**
     * Sends one chat entry to the server: userid, voucher ids, type and content, plus ztype when
     * setData matched a voucher, and the image fields only when the path points to an existing
     * file. Text sent by sendMsg is already on screen before this call, while images appear only
     * through the success handler below.
     */
    fun addChatServer(userid: String?, type: String?, imageFilePath: String?, content: String?) {
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(requireActivity())
        } else {
            myHttpRequest!!.cancel()
        }
        val params = RequestParams()
        params.put("userid", userid)
        params.put("voucherid", "$voucherId")
        params.put("unique_id", "$uniqueIdVoucher")
        if (itemVoucher != null) {
            params.put("ztype", "${itemVoucher!!.zType}")
        }
        params.put("type", type)
        params.put("content", content)
        if (imageFilePath != null && imageFilePath.isNotEmpty()) {
            val file = File(imageFilePath)
            if (file.exists()) {
                params.put("image_file", imageFilePath)
                params.put("typedata", myHttpRequest!!.getMimeType(file))
                params.put("typeext", myHttpRequest!!.getExtension(file.name))
            }
        }

        myHttpRequest!!.request(
            true,
            ServiceUtilTT.validAPIDGTH(context,"v2.1/istudio/myuse/chat/add"),
            params,
            object : MyHttpRequest.ResponseListener {
                override fun onFailure(statusCode: Int) {
                    if (isDetached) {
                        return
                    }
                    // Failures only show a toast; a message that sendMsg already showed locally
                    // stays in the list.
                    activity!!.runOnUiThread { (activity as BaseActivity?)!!.showToast(R.string.msg_network_error) }
                }

                override fun onSuccess( statusCode: Int,  responseString: String?) {
                    if (isDetached) {
                        return
                    }
                    val jsonObject = JsonParserUtil.getJsonObject(responseString)
                    val result = JsonParserUtil.getJsonObject(jsonObject, "result")
                    val data = JsonParserUtil.getJsonObject(
                        result,
                        "data"
                    )
                    val image = JsonParserUtil.getString(data, "image")
                    val created_at = JsonParserUtil.getString(data, "created_at")
                    activity?.runOnUiThread{
                        (activity as BaseActivity?)!!.hideLoadingDialog()
                        // An empty image or the bare upload folder address is skipped; only a full
                        // image address adds a bubble, stamped with the server's created_at, and
                        // sends a socket message.
                        if (image != null && image.isNotEmpty() && image != "https://www.app-host.example/upload/istudios/chats/files/") {

                            val name = itemUser!!
                            var username :String?= name.fullname
                            if (username == null) {
                                username = name.phone
                            }
                            addItemChat(
                                ItemChat(
                                    "",
                                    voucherId,
                                    uniqueIdVoucher,
                                    "${name.id}",
                                    username,
                                    name.avatar,
                                    "0",
                                    1,
                                    content,
                                    image,
                                    created_at
                                )
                            )
                            sendMessageChat(content, image, 1)
                        }
                    }
                }
            }
        )
    }

    /**
     * Switches the screen to another conversation: the voucher ids change and isLoading is forced
     * false so getData reloads even if an earlier load was pending. The socket and user stay as
     * they are.
     */
    fun updateUI(item: ItemConversation?) {
        if (item == null) {
            return
        }
        itemObj = item
        voucherId = item.voucherId
        uniqueIdVoucher = itemObj!!.uniqueId
        isLoading = false
        getData()
    }

    fun initControl() {
        // Tapping the notice text retries the load after an error or an empty result.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener(View.OnClickListener {
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            getData()
        })
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            (activity as? BaseActivity)?.hideKeyboard(requireView().findViewById<EditText>(R.id.editMessage))
            activity?.onBackPressed()

        }

        requireView().findViewById<ImageView>(R.id.buttonGallery).setOnClickListener{
            showChooseImagePopup()
        }

        requireView().findViewById<ImageView>(R.id.buttonSend).setOnClickListener{
            sendMsg()
        }

        // The dialog height is the screen height minus the action bar, e.g. 2000 - 160 = 1840 px.
        // The dialog gets the current voucher list and a click listener bound to this fragment and
        // to the dialog.
        requireView().findViewById<TextView>(R.id.buttonMore).setOnClickListener {

                val fragment = VoucherDialogFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("data", itemVoucherList)
                val screenSize = ScreenSize(requireActivity())
                bundle.putInt(
                    "height",
                    screenSize.getHeight() - requireView().findViewById<RelativeLayout>(R.id.layoutActionbar).getHeight()
                )


            fragment.arguments = bundle
            fragment.onItemClickListener = ChatConversationVoucherClickListener(this, fragment)
                fragment.show(requireFragmentManager(), "Voucher")

        }

        requireView().findViewById<LinearLayout>(R.id.layoutVoucher).setOnClickListener { }
        // Returning false leaves the touch to the RecyclerView, so hiding the keyboard does not
        // block scrolling.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener( { v, event  ->
            (activity as BaseActivity).hideKeyboard(requireView().findViewById<EditText>(R.id.editMessage))
            false
        })

        requireView().findViewById<LinearLayout>(R.id.buttonFilter).setOnClickListener {
            initMenuStatus()
        }

        // The delay lets the keyboard finish resizing the layout before the list jumps to the last
        // message.
        requireView().findViewById<EditText>(R.id.editMessage).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && adapter != null) {
                Handler( Looper.getMainLooper()).postDelayed({ scrollToBottom() }, 500)
            }
        }

        requireView().findViewById<EditText>(R.id.editMessage).setOnClickListener {
            Handler( Looper.getMainLooper())
                .postDelayed({ scrollToBottom() }, 500)
        }


    }

    /**
     * Labels are added as plain menu items, and the clicked title string goes to updateDataStatus,
     * which maps it back to a code.
     */
    private fun initMenuStatus() {
        val popup = PopupMenu(requireContext(), requireView().findViewById<View>(R.id.buttonFilter))
        popup.menu.add(NOT_SOLVE)
        popup.menu.add(SOLVING)
        popup.menu.add(SOLVED)
        popup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
                // Respond to menu item click.

                updateDataStatus(menuItem!!.title.toString())
                return true
            }
        })
        popup.show()
    }

    /**
     * Shares isLoading with getData, so a status change is ignored while a load runs, and a load
     * is ignored while a status change runs. On success the filter label shows the chosen label
     * and a toast shows the server msg; on a non-200 status only the message is shown and the
     * label keeps its old value.
     */
    fun updateDataStatus(type: String = NOT_SOLVE) {

        if (isLoading) {
            return
        }
        isLoading = true
        if (!MyApplication.getInstance().isNetworkConnect) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
        if (myHttpRequest == null) {
            myHttpRequest = MyHttpRequest(activity)
        } else {
            myHttpRequest!!.cancel()
        }
        val params = RequestParams()
        // NOT_SOLVE maps to "1", SOLVING to "2", and any other label to "3"; e.g. picking SOLVING
        // sends status "2".
        params.put("status", if(type == NOT_SOLVE) "1"  else if (type ==SOLVING) "2" else "3" )
        params.put("voucherid", voucherId)
        params.put("unique_id", uniqueIdVoucher)
        params.put("userid", "${itemObj!!.userId}")
        myHttpRequest!!.request(false, "https://www.app-host.example/api/v2.1/istudio/myuse/chat/status" ,params ,object : MyHttpRequest.ResponseListener {
            override fun onFailure(statusCode: Int) {
                if (!isDetached) {
                    isLoading = false
                    showErrorNetwork(activity?.getString(R.string.msg_network_error))
                }
            }

            override fun onSuccess( statusCode: Int,  responseString: String?) {
                if (isDetached) {
                    return
                }
                isLoading = false
                if (responseString == null || responseString.isEmpty()) {
                    showErrorNetwork(activity?.getString(R.string.msg_empty_data))
                    return
                }

                val responseString = responseString.trim()
                val jsonObject = JsonParser.getJsonObject(responseString)
                if (jsonObject == null) {
                    showErrorNetwork(activity?.getString(R.string.msg_empty_data))
                    return
                }
                val status = JsonParser.getInt(jsonObject, "status")
                val msg = JsonParser.getString(jsonObject, "msg")
                if (status != null && status == 200) {

                } else {

                    activity?.runOnUiThread {
                        if (msg != null) {
                            activity?.runOnUiThread { showErrorNetwork(msg) }
                        }
                    }
                    return
                }
                activity?.runOnUiThread {
                    try {
                        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.textFilter).text  = type

                        Toast.makeText(requireContext(),msg, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                isLoading = false
            }
        })

    }

    /**
     * Only RESULT_OK results are handled. Both branches compress the image, send it as type "1"
     * with no text through addChatServer, then clear photoFile. The gallery branch first resolves
     * the content URI to a file path and gives up when none is found; the camera branch needs the
     * photoFile set by openCamera.
     */
    override fun onActivityResult( requestCode: Int,  resultCode: Int,  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == Constant.REQUEST_CODE_GALLERY) {
            if (data == null) {
                return
            }
            val contentURI = data.getData()
            if (contentURI == null) {
                return
            }

            if (fileCompressor ==  null) {
                fileCompressor =  FileCompressor( requireActivity())
            }
            val realPath =  fileCompressor!!.getRealPathFromUri( requireActivity(),contentURI)
            if (realPath == null || realPath.isEmpty()) {
                return
            }
            photoFile = fileCompressor!!.compressToFile( File(realPath))
            addChatServer(itemObj!!.userId, "1", "$photoFile", null)

            photoFile = null

        } else if (requestCode == Constant.REQUEST_CODE_CAMERA) {
            if (photoFile == null) {
                return
            }
            if (fileCompressor ==  null) {
                fileCompressor =  FileCompressor( requireActivity())
            }
            photoFile =  fileCompressor!!.compressToFile(photoFile!!)
            addChatServer(itemObj!!.userId, "1", "$photoFile", null)
            photoFile = null
        }
    }

    /**
     * As the view goes away, the pending HTTP call is cancelled and stopService closes the socket,
     * calling cancel once more on the request object.
     */
    override fun onDestroyView() {
        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
        stopService()
        super.onDestroyView()
    }

    /**
     * Chat
     */
    private fun initSocket() {
        // Registers a listener on the shared socket manager under this class's canonical name,
        // builds the connection URL and starts the socket. In test mode a stored chat address
        // replaces the configured portSupport address. The query is appended directly, so the base
        // must end with "?" or "&"; e.g. uid 42 and full name "Test User" give
        // "uid=42&fullname=Test+User&access_token=...". Nothing starts when neither source gives
        // an address.
        mSocketMangager = SocketMangager.getInstance()
        val mySocketListenner: SocketMangager.MySocketListenner =
            object : SocketMangager.MySocketListenner {
                override fun onConnected( response: Response) {
                    autoConnectCount = 0
                    Loggers.e("Socket", "onConnected")
                }

                // Frames arrive base64-encoded, mirroring sendMessageChat; an empty decode is
                // dropped, and handling runs on the UI thread, where any exception simply discards
                // the frame.
                override fun onMessage( text: String) {
                    autoConnectCount = 0
                    var str = EncryptUtil.base64Decode(text)
                    Loggers.e("Socket", "onMessage :$str")
                    if (str == null || str.isEmpty()) {
                        return
                    }
                    activity?.runOnUiThread{
                        try {
                            handleMessage(str)
                        } catch (e: Exception) {
                            return@runOnUiThread
                        }
                    }
                }

                override fun onClosed( code: Int,  reason: String) {
                    Loggers.e("Socket", "onClosed$reason")
                }

                override fun onClosing( code: Int,  reason: String) {
                    Loggers.e("Socket", "onClosing$reason")
                    // 1001 is the standard WebSocket "going away" close code and does not lead to
                    // tryConnect; other closing codes do unless the fragment is detached, and
                    // onFailure calls tryConnect in every case.
                    if (code == 1001) {
                        return
                    }
                    if (isDetached) {
                        return
                    }
                    tryConnect()
                }

                override fun onFailure(throwable: Throwable, response: Response?) {
                    Loggers.e("Socket","onFailure:" + throwable.message + " --- " + (if (response != null) response.body else ""))
                    tryConnect()
                }
            }
        if (mSocketMangager != null) {
            mSocketMangager!!.addSocketlistenner(ChatConversationFragment::class.java.canonicalName, mySocketListenner)
        }

        val itemInteractiveConfig  =  ServiceUtilTT.itemInteractiveConfig
        val test = SharedPreferencesManager.isTest(context)
        if (test &&  !MyApplication.getInstance().isEmpty(SharedPreferencesManager.getPortChat(context))) {
            var host = SharedPreferencesManager.getPortChat(context)
            port = host!!.trim()
            port  = port + "uid=" + "${itemUser!!.id}" + "&fullname=" + URLEncoder.encode("${itemUser!!.fullname}", "UTF-8") + "&access_token=" + URLEncoder.encode("${itemUser!!.accessToken}", "UTF-8")
        } else {
            if (itemInteractiveConfig !=  null) {
                val portSupport = itemInteractiveConfig.portSupport
                if (portSupport != null && portSupport.isNotEmpty()) {
                    port = portSupport.trim()
                    port = port + "uid=" + "${itemUser!!.id}" + "&fullname=" + URLEncoder.encode("${itemUser!!.fullname}", "UTF-8") + "&access_token=" + URLEncoder.encode("${itemUser!!.accessToken}", "UTF-8")
                }
            }

        }

        if (port.isNotEmpty()) {
            mSocketMangager?.run(port)
        }
    }

    /**
     * With a non-negative counter it shows a dialog with cancel and connect buttons whose choice
     * goes to ChatConversationReconnectListener; otherwise it increments the counter and asks the
     * manager to reconnect.
     */
    private fun tryConnect() {
        if (autoConnectCount >= 0) {
            activity?.runOnUiThread{
                AppUtils.showDialog(
                    activity,
                    false,
                    false,
                    null,
                    "Không thể kết nối đến máy chủ. Vui lòng kiểm tra và kết nối lại!",
                    "Huỷ", // cancel
                    "Kết nối", // ok
                     ChatConversationReconnectListener(this)
                )
            }

        } else {
            autoConnectCount++
            if (mSocketMangager != null) {
                mSocketMangager!!.reconnect()
            }
        }
    }

    /**
     * Only "CHAT" frames are acted on; "REGISTER" and other services are ignored. A frame is
     * dropped when its key is not "CHAT", when its sender ID equals the current user's id, or when
     * its voucher id or unique id differs from this conversation. Type 2 shows the sender's typing
     * notice, type 3 hides it, and any other type is appended as a message stamped with the local
     * current time.
     */
    private fun handleMessage( text: String) {
        val jsonObject =  JsonParserUtil.getJsonObject(text)
         Loggers.e("Socket", "onMessageData :" + JsonParserUtil.getString(jsonObject, "data")
        )
        if (jsonObject == null) {
            return
        }
        val service =  JsonParserUtil.getString(
            jsonObject,
            "service"
        )
        when (service) {
            "REGISTER" -> {

             }
            "CHAT" -> {
                val message = JsonParserUtil.getString(jsonObject,"message")
                // The message field holds JSON as a string, matching how sendMessageChat nests it,
                // so it is parsed a second time.
                val jsonMessage = JsonParserUtil.getJsonObject(message)
                val content = JsonParserUtil.getString(jsonMessage, "content")
                val uniqueId = JsonParserUtil.getString(jsonMessage, "unique_id")
                val image = JsonParserUtil.getString(jsonMessage, "image")
                val voucherId_ = JsonParserUtil.getString(jsonMessage,"voucherid")

                 var jsonObjectFrom = JsonParserUtil.getJsonObject(jsonObject, "from")
                val id = JsonParserUtil.getString(jsonObjectFrom, "ID")
                val key = JsonParserUtil.getString(jsonObject, "key")
                if (key != "CHAT" || id!! == "${itemUser!!.id}") {
                    return
                }
                val cmd = JsonParserUtil.getString(jsonObject, "cmd")
                if (voucherId_ == null || voucherId_ != voucherId || uniqueId == null || uniqueId != uniqueIdVoucher) {
                    return
                }

                var type = JsonParserUtil.getInt(jsonMessage, "type")
                if (type != null && type == 2) {
                    setIsTyping(JsonParserUtil.getString(jsonObjectFrom, "Fullname") + " đang soạn tin")
                    return
                } else if ( type != null && type == 3) {
                    setIsTyping("", false)
                    return
                }

                addItemChat(ItemChat("", voucherId, uniqueIdVoucher, "$id", JsonParserUtil.getString(jsonObjectFrom, "Fullname"), JsonParserUtil.getString(jsonObjectFrom, "Avatar"),"0", type, content, image, TextUtil.getCurrentDateString()))

            }
        }
    }

    /**
     * Builds the envelope handleMessage expects: a "message" string holding content, image,
     * voucher ids, voucher name and type, a "from" object with the user's ID, Avatar and Fullname,
     * "service" and "key" both set to "CHAT", and "cmd" set to the conversation's userId. The
     * whole object is base64-encoded before sending. Type 1 carries a message or image, 2 and 3
     * signal typing start and stop.
     */
    private fun sendMessageChat( message: String?,  imageUrl: String?,  type : Int) {
        val jsonObject = JSONObject()
        val jsonObjectMessage = JSONObject()
        jsonObjectMessage.put("content", message)
        jsonObjectMessage.put("image", imageUrl)
        jsonObjectMessage.put("voucherid", voucherId)
        jsonObjectMessage.put("unique_id", uniqueIdVoucher)
        jsonObjectMessage.put("voucher_name", itemObj!!.voucherName)
        jsonObjectMessage.put("type", type)
        // Stored as a string rather than a nested object, so receivers must parse it separately.
        jsonObject.put("message", jsonObjectMessage.toString())
        jsonObject.put("cmd", itemObj!!.userId )
        val from = JSONObject()
        from.put("ID", itemUser!!.id)
        from.put("Avatar", itemUser!!.avatar)
        from.put("Fullname", itemUser!!.fullname)
        jsonObject.put("from", from)
        jsonObject.put("service", "CHAT")
        jsonObject.put("key", "CHAT")
        Loggers.e("Send", jsonObject.toString())
        if (mSocketMangager != null) {
            mSocketMangager!!.send(EncryptUtil.base64Encode(jsonObject.toString()))
        }
    }

    private fun stopService() {
        if (mSocketMangager != null) {
            mSocketMangager!!.close()
        }

        if (myHttpRequest != null) {
            myHttpRequest!!.cancel()
        }
    }

    /**
     * Tells the owner through fragmentCallBackListenner once the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        if (fragmentCallBackListenner != null) {
            fragmentCallBackListenner!!.onDetach()
        }

    }


    /**
     * Shows the typing row with the given text by default; passing false hides it.
     */
    private fun setIsTyping( msg: String,  isShow: Boolean = true) {
        view?.findViewById<TextView>(R.id.textIsTyping)?.text = msg
        view?.findViewById<LinearLayout>(R.id.layoutTyping)?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Keyboard height drives both the typing signal and the voucher card: a positive height sends
     * type 2 and hides the card, and zero sends type 3 and shows it again. A type 2 signal goes
     * out on every positive height change, not only the first.
     */
    private fun initHeightProvider() {
        keyboardHeightProvider =  KeyboardHeightProvider( requireActivity())
        keyboardHeightProvider!!.addKeyboardListener(object: KeyboardHeightProvider.KeyboardListener {
            override fun onHeightChanged(height: Int) {
                if (isDetached) {
                    return
                }
                if (height > 0) {
                    sendMessageChat("", null, 2)
                    activity?.runOnUiThread{
                       view?.findViewById<LinearLayout>(R.id.layoutVoucher)?.visibility = View.GONE
                    }

                } else {

                        view?.findViewById<LinearLayout>(R.id.layoutVoucher)?.visibility = View.VISIBLE
                    sendMessageChat("", null, 3)
                }

            }
        })
    }

    /**
     * isSummitRead is set only when the getData call below will really send a request, so
     * handleData skips exactly that response; e.g. when offline the flag stays false because
     * getData returns early. A typing-stop signal is also sent, and the data manager's current
     * conversation is cleared until onResume sets it again.
     */
    override fun onPause() {
        super.onPause()
        isSummitRead = !isLoading && !isDetached && MyApplication.getInstance().isNetworkConnect

        sendMessageChat("", null, 3)
        getData()
        keyboardHeightProvider?.onPause()

        MyApplication.getInstance().dataManager.itemConversations = null
    }

    /**
     * Resumes keyboard tracking, publishes itemObj as the data manager's current conversation and
     * sets its isChat flag to false.
     */
    override fun onResume() {
        super.onResume()
        keyboardHeightProvider?.onResume()
        MyApplication.getInstance().dataManager.itemConversations = itemObj
        MyApplication.getInstance().dataManager.isChat = false
    }

    private fun updateVoucher(item: ItemVoucher) {
    }
}
