/*
 * Drives a profile tab that shows the current user's details from the application's data manager,
 * lets the user edit and submit them, change the avatar from the gallery or camera, and log in or
 * out. Setup is lazy: checkRefresh polls once a second until onViewCreated has set isViewCreated,
 * then init runs initUI, initData and initControl once, guarded by isTabSelected. initLogin reads
 * itemUser and switches between a logged-out layout and a profile filled in by initPersonInfo.
 * Avatar changes go through a permission request, onRequestPermissionsResult, openGallery or
 * openCamera, onActivityResult, compression and uploadImageToServer, with photoFile carrying the
 * camera target file between those calls.
 */
package vn.galnodex.istudiocafe.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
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
import android.text.method.HideReturnsTransformationMethod
import android.text.method.KeyListener
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.activity.user.UserActivity
import vn.galnodex.istudiocafe.activity.user.UserEnterNewPasswordActivity
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.app.MyApplication
import vn.galnodex.istudiocafe.listener.OnBaseRequestListener
import vn.galnodex.istudiocafe.listener.OnCancelListener
import vn.galnodex.istudiocafe.listener.OnCreateViewListener
import vn.galnodex.istudiocafe.listener.OnDialogButtonListener
import vn.galnodex.istudiocafe.listener.OnShowListener
import vn.galnodex.istudiocafe.listener.OnSimpleListviewListener
import vn.galnodex.istudiocafe.model.ItemUser
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.service.RequestParams
import vn.galnodex.istudiocafe.shareUser.ListUserShareFragment
import vn.galnodex.istudiocafe.util.FileCompressor
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.JsonParser
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceManager
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager

class TabPersonFragment : Fragment() {

    /**
     * Assigned in initData, so the gallery and camera branches of onActivityResult depend on
     * initData having run first; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileCompressor: FileCompressor
    /**
     * Kept between calls so that starting a new upload cancels the previous one on the same
     * object; onDestroy cancels it too.
     */
    var myHttpRequestUploadImage: MyHttpRequest? = null
    /**
     * Reused the same way by updateProfile: created on first use, cancelled before each later
     * request and in onDestroy.
     */
    var myHttpRequestUpdateProfile: MyHttpRequest? = null
    /**
     * Built on the first showChangeAvatarPopup call by configPopup and reused on every later call.
     */
    var popupMenuChangeAvatar: PowerMenu? = null
    /**
     * Cached like popupMenuChangeAvatar, but for the gender menu; isPopupMenuChangeGenderShowing
     * dismisses it.
     */
    var popupMenuChangeGender: PowerMenu? = null
    /**
     * Holds the camera target file between openCamera and the camera result. onActivityResult
     * replaces it with the compressed file and resets it to null once the upload has started; the
     * gallery branch uses it the same way.
     */
    var photoFile: File? = null
    /**
     * Built once by showBirthdayPicker and reopened afterwards, so its allowed date range is the
     * one computed when it was first created.
     */
    var datePickerDialog: DatePickerDialog? = null

    /**
     * Set by init and never reset in this class, so UI setup and listener registration run at most
     * once per fragment instance.
     */
    var isTabSelected = false
    var onShowListener: OnShowListener? = null
    var onCreateViewListener: OnCreateViewListener? = null

    /**
     * Holds the most recent loading dialog from updateProfile or uploadImageToServer; each call
     * replaces it, so a later dismiss only closes the latest one.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Serves both as the SimpleDateFormat pattern for picked dates and as the placeholder text in
     * the birthday field; updateProfile treats this exact text as an empty birthday.
     */
    val BIRTH_DAY_FORMAT = "yyyy-MM-dd"

    /**
     * Popup type keys passed to configPopup, which uses them to choose the field that caches the
     * built menu.
     */
    val POPUP_TYPE_AVATAR = 1
    val POPUP_TYPE_GENDER = 2

    /**
     * Set in onViewCreated and never cleared here; checkRefresh waits for it and initLogin returns
     * early while it is false.
     */
    var isViewCreated = false

    var currentKeyListenerFullName: KeyListener? = null
    var currentKeyListenerAddress: KeyListener? = null

    /**
     * Read from the data manager in initLogin; null means logged out. Most handlers use itemUser!!
     * and assume a logged-in user.
     */
    var itemUser: ItemUser? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // attaches it to the container.
        val rootView = inflater.inflate(
            R.layout.fragment_tab_person_tt,
            container, false
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the flag here is what lets checkRefresh's retry loop reach init; the listeners
        // are notified after it, so they find the view ready.
        isViewCreated = true
        onShowListener?.onViewCreated()
        onCreateViewListener?.onCreated()
    }

    /**
     * Entry point for showing the tab. While the view is missing it reposts itself on the main
     * looper every 1000 ms with no retry limit; for example, if it is called 2.5 s before
     * onViewCreated, it checks again at 1 s, 2 s and 3 s and runs init on the third check.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 1000)
            return
        }

        init()
    }

    fun init() {
        // Every call after the first returns here, so a repeated checkRefresh neither re-registers
        // click listeners nor resets fields that are being edited.
        if (isTabSelected) return
        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    /**
     * The back button shows only when a MainActivity host reports this tab as an overlay via
     * isTabPersonFragmentShowing, or when the host is a UserActivity; it is hidden in every other
     * case.
     */
    fun initUI() {
        if (activity is MainActivity && (activity as MainActivity).isTabPersonFragmentShowing) {
            requireView().findViewById<ImageView>(R.id.buttonBack).visibility =
                View.VISIBLE
        } else if (activity is UserActivity) {
            requireView().findViewById<ImageView>(R.id.buttonBack).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.buttonBack).visibility =
                View.GONE
        }
    }

    /**
     * Besides first setup, this runs again after a login result (request code 401), so it
     * re-creates the compressor and redraws the login state through initLogin.
     */
    fun initData() {
        fileCompressor = FileCompressor(requireActivity())

        // For a BaseActivity host the back button's top margin is set to the status bar height,
        // pushing it down by that amount.
        if (activity is BaseActivity) {
            val buttonBackLP =
                requireView().findViewById<ImageView>(R.id.buttonBack).layoutParams as RelativeLayout.LayoutParams
            buttonBackLP.topMargin = (activity as BaseActivity).getStatusBarHeight()
        }

        currentKeyListenerFullName = requireView().findViewById<AppCompatEditText>(R.id.textPersonFullName).keyListener
        currentKeyListenerAddress = requireView().findViewById<EditText>(R.id.textPersonAddress).keyListener

        // Fields start read-only; initItemInfoEdittable enables them when the edit mode is
        // entered.
        requireView().findViewById<TextView>(R.id.textPersonGender).isEnabled = false
        requireView().findViewById<TextView>(R.id.textPersonBirthday).isEnabled = false
        requireView().findViewById<EditText>(R.id.textPersonAddress).isEnabled = false
        requireView().findViewById<EditText>(R.id.textPersonShareId).isEnabled = false
        requireView().findViewById<EditText>(R.id.textPersonPassword).isEnabled = false

        // Placeholder shown until initPersonInfo writes the user's birthday or the no_info text.
        requireView().findViewById<TextView>(R.id.textPersonBirthday).text = BIRTH_DAY_FORMAT

        initLogin()
    }

    /**
     * Rebuilds the logged-in or logged-out state; it is called from initData, after logout, and
     * from updateProfile when no user is set.
     */
    fun initLogin() {
        if (!isViewCreated) return

        // Re-read on every call, so a login or logout done elsewhere through the data manager
        // shows up here.
        itemUser = MyApplication.getInstance().dataManager.itemUser

        // Both rows are hidden first and made visible again only in the logged-in branch, with the
        // phone row needing a non-empty number.
        requireView().findViewById<TextView>(R.id.textPhone).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textLogout).visibility = View.GONE

        // In the logged-out layout textLogin shows the login label, and its click handler then
        // opens the login screen.
        if (itemUser == null) {
            requireView().findViewById<LinearLayout>(R.id.layoutPersonInfo).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.buttonEdit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.buttonCancelEdit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textLogin).text = getString(R.string.login)
            requireView().findViewById<ImageView>(R.id.imageAvatar)
                .setImageResource(R.mipmap.ic_avatar)
        } else {
            requireView().findViewById<TextView>(R.id.textLogin).text = itemUser!!.fullname
            if (!itemUser!!.phone.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.textPhone).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textPhone).text = itemUser!!.phone
            }
            requireView().findViewById<LinearLayout>(R.id.layoutPersonInfo).visibility =
                View.VISIBLE
            // The forum block starts collapsed on each redraw; buttonForumInfo toggles it.
            requireView().findViewById<LinearLayout>(R.id.layoutForumInfo).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.textLogout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.buttonEdit).visibility = View.VISIBLE
            initPersonInfo()
        }
        // The MainActivity host is told that the account changed so that it can refresh its own
        // account views.
        if (activity is MainActivity) {
            (activity as? MainActivity)?.updateUIChangeAcount()
        }
    }

    /**
     * Copies itemUser into the views, so it requires a logged-in user. The cancel button also
     * calls it to throw away unsaved edits.
     */
    fun initPersonInfo() {
        MyApplication.getInstance().loadImageCircleClearCache(
            activity,
            requireView().findViewById<ImageView>(R.id.imageAvatar),
            itemUser!!.avatar,
            R.mipmap.ic_avatar
        )
        // Each redraw returns the password field to masked text with the matching eye icon, the
        // state buttonShowPassword expects when it compares transformation methods.
        requireView().findViewById<EditText>(R.id.textPersonPassword).transformationMethod =
            PasswordTransformationMethod.getInstance()
        requireView().findViewById<ImageView>(R.id.buttonShowPassword)
            .setImageResource(R.drawable.ic_show_password)

        requireView().findViewById<TextView>(R.id.textPersonUserName).text = itemUser!!.userNameForum
        requireView().findViewById<TextView>(R.id.textPersonId).text = itemUser!!.id.toString()
        requireView().findViewById<TextView>(R.id.textPersonEmail).text = itemUser!!.email
        // An empty name shows the no_info text; updateProfile maps that exact text back to an
        // empty string before sending.
        requireView().findViewById<AppCompatEditText>(R.id.textPersonFullName).setText(
            if (itemUser!!.fullname.isNullOrEmpty()) getString(R.string.no_info) else itemUser!!.fullname
        )
        // Address and job are written only when they hold a real value that is not the no_info
        // text; otherwise the field's current text is left untouched.
        if (!itemUser!!.address.isNullOrEmpty() && getString(R.string.no_info) != itemUser!!.address) requireView().findViewById<EditText>(
            R.id.textPersonAddress
        ).setText(itemUser!!.address)

        if (!itemUser!!.job.isNullOrEmpty() && getString(R.string.no_info) != itemUser!!.job) requireView().findViewById<EditText>(
            R.id.textPersonJob
        ).setText(itemUser!!.job)
        // When empty, this no_info text replaces the format placeholder set in initData;
        // updateProfile sends either one as an empty birthday.
        requireView().findViewById<TextView>(R.id.textPersonBirthday).text =
            if (itemUser!!.birthday.isNullOrEmpty()) getString(R.string.no_info) else itemUser!!.birthday
        requireView().findViewById<EditText>(R.id.textPersonShareId).setText(
            if (itemUser!!.shareId.isNullOrEmpty()) getString(R.string.no_info) else itemUser!!.shareId
        )
        // The count is shown with a fixed suffix, for example a chip value of 50 becomes "50
        // chip".
        requireView().findViewById<TextView>(R.id.textPersonChip).text =
            "${itemUser!!.chip} chip"

        requireView().findViewById<TextView>(R.id.textUserForum).text = "Tên đăng nhập: ${itemUser!!.userNameForum}"
        requireView().findViewById<TextView>(R.id.textPassForum).text = "Mật khẩu: ${itemUser!!.passwordForum}"
        // The field is filled with the forum password; updateProfile sends this field's trimmed
        // text as "password".
        requireView().findViewById<EditText>(R.id.textPersonPassword).setText(itemUser!!.passwordForum.toString())
        requireView().findViewById<TextView>(R.id.textPersonGender).text =
            if (itemUser!!.gender.isNullOrEmpty()) getString(R.string.no_info) else itemUser!!.gender
    }

    /**
     * Registers every click handler on the view; init makes sure this happens only once.
     */
    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            // With a MainActivity host showing this tab as an overlay, the host removes the
            // fragment; every other case falls back to the activity's back press.
            if (activity is MainActivity) {
                if ((activity as MainActivity).isTabPersonFragmentShowing) {
                    (activity as? MainActivity)?.removePersonFragment()
                } else {
                    activity?.onBackPressed()
                }
            } else {
                activity?.onBackPressed()
            }
        }
        requireView().findViewById<TextView>(R.id.textLogin).setOnClickListener {
            // Does nothing while logged in; otherwise it starts the login screen with request code
            // 401, which onActivityResult handles by re-running initData.
            if (itemUser != null) return@setOnClickListener

            GeneralUtils.gotoActivityForResult(
                activity,
                UserLoginActivity::class.java,
                401
            )
        }

        requireView().findViewById<TextView>(R.id.textLogout).setOnClickListener {
            // Confirmation dialog: the left button, labelled logout, performs the logout, and the
            // right one only closes the dialog.
            GeneralUtils.showDialog(activity,
                    true,
                    R.string.notification,
                    R.string.logout_msg,
                    R.string.logout,
                    R.string.close,
                    object : OnDialogButtonListener {
                        override fun onLeftButtonClick() {
                            // Both the local and the shared user are cleared before initLogin, so
                            // it draws the logged-out layout.
                            itemUser = null
                            MyApplication.getInstance().dataManager.itemUser = null
                            initLogin()

                            // Cookies are cleared and the saved user is overwritten with nulls
                            // through SharedPreferencesManager.
                            GeneralUtils.clearCookies(context)
                            SharedPreferencesManager.saveUser(
                                    activity,
                                    null,
                                    null
                            )

                            // After a 200 ms delay it signs out of Firebase and, when a Facebook
                            // token exists, sends a Graph DELETE on /me/permissions/ and logs out
                            // of the Facebook LoginManager in that request's callback.
                            Handler(Looper.getMainLooper()).postDelayed({
                                FirebaseAuth.getInstance().signOut()
                                // No Facebook session is present, so the Facebook part is skipped.
                                if (AccessToken.getCurrentAccessToken() == null) return@postDelayed
                                GraphRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        "/me/permissions/",
                                        null,
                                        HttpMethod.DELETE,
                                        GraphRequest.Callback {
                                            LoginManager.getInstance().logOut()
                                        }).executeAndWait()
                            }, 200)
                        }

                        override fun onRightButtonClick() {}
                    })
        }

        requireView().findViewById<RelativeLayout>(R.id.layoutPersonChangePassword)
                .setOnClickListener {
                    // Opens the new-password screen with IS_CHANGE_PASSWORD_SCREEN set to true,
                    // 200 ms after the tap.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val bundle = Bundle()
                        bundle.putBoolean("IS_CHANGE_PASSWORD_SCREEN", true)
                        GeneralUtils.gotoActivity(activity,
                                UserEnterNewPasswordActivity::class.java,
                                bundle)
                    }, 200)
                }

        requireView().findViewById<TextView>(R.id.textPersonBirthday).setOnClickListener {
            // The keyboard is hidden first and the picker is posted 200 ms later; the gender
            // handler below follows the same order.
            GeneralUtils.hideKeyboard(
                activity,
                requireView().findViewById<EditText>(R.id.textPersonFullName)
            )
            Handler(Looper.getMainLooper()).postDelayed({
                showBirthdayPicker()
            }, 200)
        }
        requireView().findViewById<TextView>(R.id.textPersonGender).setOnClickListener {
            GeneralUtils.hideKeyboard(
                activity,
                requireView().findViewById<EditText>(R.id.textPersonFullName)
            )
            Handler(Looper.getMainLooper()).postDelayed({
                showChangeGenderPopup()
            }, 200)
        }

        // A logged-out user is sent to login with request code 401; a logged-in user gets the
        // avatar source menu.
        requireView().findViewById<ImageView>(R.id.imageAvatar).setOnClickListener {
            if (itemUser == null) {
                GeneralUtils.gotoActivityForResult(
                    activity,
                    UserLoginActivity::class.java,
                    401
                )
            } else {
                showChangeAvatarPopup()
            }
        }

        requireView().findViewById<TextView>(R.id.buttonCancelEdit).setOnClickListener {
            // Discards edits by redrawing the saved values, then sets the fields back to read-only
            // with gray text and restores the edit label.
            initPersonInfo()
            initItemInfoEdittable(false, R.color.gray)
            requireView().findViewById<TextView>(R.id.buttonCancelEdit).visibility = View.GONE
            // initPersonInfo just wrote the no_info text for an empty birthday; this puts back the
            // format placeholder that initData uses.
            if (itemUser!!.birthday.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.textPersonBirthday).text =
                    BIRTH_DAY_FORMAT
            }
            requireView().findViewById<TextView>(R.id.buttonEdit).text =
                getString(R.string.edit_profile)
            GeneralUtils.hideKeyboard(
                activity,
                requireView().findViewById<EditText>(R.id.textPersonAddress)
            )
        }

        // The button works as a two-state toggle keyed on its own label. With the edit_profile
        // label it enables the fields in yellow, changes its label to update and shows cancel.
        // With the update label the fields are disabled (enable is false) and updateProfile
        // submits them.
        requireView().findViewById<TextView>(R.id.buttonEdit).setOnClickListener {
            val textEdit = requireView().findViewById<TextView>(R.id.buttonEdit).text.toString()
            initItemInfoEdittable(
                textEdit == getString(R.string.edit_profile),
                R.color.yellow
            )

            if (textEdit == getString(R.string.update)) {
                GeneralUtils.hideKeyboard(
                    activity,
                    requireView().findViewById<EditText>(R.id.textPersonFullName)
                )
                updateProfile()
            } else {
                requireView().findViewById<TextView>(R.id.buttonEdit).text =
                    getString(R.string.update)
                requireView().findViewById<TextView>(R.id.buttonCancelEdit).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<TextView>(R.id.buttonForumInfo).setOnClickListener {
            // Shows or hides the forum account block on each tap.
            requireView().findViewById<LinearLayout>(R.id.layoutForumInfo).visibility = if (requireView().findViewById<LinearLayout>(R.id.layoutForumInfo).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.buttonShowPassword).setOnClickListener {
            val editText = requireView().findViewById<EditText>(R.id.textPersonPassword)
            // The check compares against the shared singleton instance that initPersonInfo and
            // this handler assign. HideReturnsTransformationMethod shows the password as plain
            // text.
            if (editText.transformationMethod == PasswordTransformationMethod.getInstance()) {
                requireView().findViewById<ImageView>(R.id.buttonShowPassword)
                    .setImageResource(R.drawable.ic_hide_password)
                requireView().findViewById<EditText>(R.id.textPersonPassword).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                requireView().findViewById<ImageView>(R.id.buttonShowPassword)
                    .setImageResource(R.drawable.ic_show_password)
                requireView().findViewById<EditText>(R.id.textPersonPassword).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }

        requireView().findViewById<TextView>(R.id.buttonShareID).setOnClickListener {
            // The share message includes the user's id as the referral code, so a logged-in user
            // is required.
            val text =
                    "Hãy tham gia tương tác cùng tôi tại gameshow Đấu Giá Truyền Hình, một sản phẩm của demo.example. Nhập mã giới thiệu ${itemUser!!.id} để nhận quà nhé!"
            GeneralUtils.shareApp(activity, text)
        }

        requireView().findViewById<RelativeLayout>(R.id.layoutPersonMyVoucher).setOnClickListener {
            GeneralUtils.openMyVoucher(activity)
        }

        requireView().findViewById<RelativeLayout>(R.id.layoutPersonShareNewUser).setOnClickListener {
            // A longer referral message with the same id and store links, handed to the same share
            // helper.
            val text =
                    "Mã giới thiệu của tôi là:${itemUser!!.id}. Vui lòng nhập mã giới thiệu của tôi vào app demo.example để nhận quà nhé!. Link tải app Android: https://play.google.com/store/apps/details?id=com.example.app&hl=vi, app IOS https://apps.apple.com/vn/app/example-app/id0000000000?l=vi"
            GeneralUtils.shareApp(activity, text)
        }
        requireView().findViewById<RelativeLayout>(R.id.layoutPersonListUserShare).setOnClickListener {
           // Opens the list as a dialog fragment through the child fragment manager, with an empty
           // tag.
           var listShare = ListUserShareFragment()
            listShare.show(childFragmentManager,"")
        }
    }

    /**
     * Applies one colour resource to the text of seven fields and to the hint of three, then sets
     * the enabled state of five fields. The full-name field is recoloured here but its enabled
     * state is not changed.
     */
    fun initItemInfoEdittable(enable: Boolean, @ColorRes bgEditText: Int) {
        requireView().findViewById<AppCompatEditText>(R.id.textPersonFullName)
                .setTextColor(ContextCompat.getColor(requireActivity(), bgEditText))
        requireView().findViewById<TextView>(R.id.textPersonBirthday)
                .setTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )
        requireView().findViewById<TextView>(R.id.textPersonGender)
                .setTextColor(ContextCompat.getColor(requireActivity(), bgEditText))
        requireView().findViewById<EditText>(R.id.textPersonAddress)
                .setTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )
        requireView().findViewById<EditText>(R.id.textPersonPassword)
                .setTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )

        requireView().findViewById<EditText>(R.id.textPersonJob)
                .setTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )

        requireView().findViewById<EditText>(R.id.textPersonShareId)
                .setTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )

        requireView().findViewById<EditText>(R.id.textPersonAddress)
                .setHintTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )

        requireView().findViewById<EditText>(R.id.textPersonShareId)
                .setHintTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )

        requireView().findViewById<EditText>(R.id.textPersonJob)
                .setHintTextColor(
                        ContextCompat.getColor(
                                requireActivity(),
                                bgEditText
                        )
                )

        requireView().findViewById<TextView>(R.id.textPersonBirthday).isEnabled = enable
        requireView().findViewById<TextView>(R.id.textPersonGender).isEnabled = enable
        requireView().findViewById<EditText>(R.id.textPersonPassword).isEnabled = enable
        requireView().findViewById<EditText>(R.id.textPersonAddress).isEnabled = enable
        requireView().findViewById<EditText>(R.id.textPersonJob).isEnabled = enable

        // The share id can only be entered while it has not been set yet
        if (itemUser!!.shareId.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.textPersonShareId).isEnabled = enable
        }
    }

    /**
     * Reads the form, maps placeholder texts to empty strings, shows a cancelable loading dialog,
     * sends the profile update and, on success, copies the new values into itemUser and resets the
     * edit buttons.
     */
    fun updateProfile() {
        // Without a user there is nothing to update, so the logged-out layout is redrawn instead.
        if (itemUser == null) {
            initLogin()
            return
        }

        // A full name still showing the no_info text is sent as an empty string; gender is mapped
        // the same way below, but address and job are sent as typed.
        val fullName = requireView().findViewById<AppCompatEditText>(R.id.textPersonFullName).text.toString().trim()
            .let { if (it == getString(R.string.no_info)) "" else it }
        val address = requireView().findViewById<EditText>(R.id.textPersonAddress).text.toString().trim()
        val gender = requireView().findViewById<TextView>(R.id.textPersonGender).text.toString()
            .let { if (it == getString(R.string.no_info)) "" else it }
        var birthday = requireView().findViewById<TextView>(R.id.textPersonBirthday).text.toString()
        // An untouched placeholder, e.g. "yyyy-MM-dd" or the "no info" text, is sent as "". Any
        // other text, including a picked date such as "1990-03-07", is sent as shown.
        birthday = if (birthday == BIRTH_DAY_FORMAT || birthday == getString(R.string.no_info)) "" else birthday
        val job = requireView().findViewById<EditText>(R.id.textPersonJob).text.toString()
        val password = requireView().findViewById<EditText>(R.id.textPersonPassword).text.toString().trim()

        // Cancelling the dialog cancels the in-flight update request.
        loadingDialog =
                GeneralUtils.showLoadingDialog(activity, true, null, object : OnCancelListener {
                    override fun onCancel(isCancel: Boolean) {
                        myHttpRequestUpdateProfile?.cancel()
                    }
                })

        // The first call creates the request object; each later call cancels whatever is still
        // running on it before reusing it.
        if (myHttpRequestUpdateProfile == null) {
            myHttpRequestUpdateProfile = MyHttpRequest(requireActivity())
        } else {
            myHttpRequestUpdateProfile!!.cancel()
        }

        val params = RequestParams()
        params.put("fullname", fullName)
        params.put("birthday", birthday)
        params.put("address", address)
        // The user's access token goes with the form values, and the forum username is sent as
        // "username".
        params.put("access_token", itemUser!!.accessToken)
        params.put("gender", gender)
        params.put("job", job)
        params.put("password", password)
        params.put("username", itemUser!!.userNameForum.toString())

        ServiceUtilTT.updateUserProfile(requireActivity(), myHttpRequestUpdateProfile!!, params, object : OnBaseRequestListener {
            // UI work is wrapped in runOnUiThread. The dialog is dismissed and the message shown
            // for both success and failure; message!! requires a non-null message.
            override fun onResponse(isSuccess: Boolean, message: String?, response: String?) {
                requireActivity().runOnUiThread {
                    loadingDialog?.dismiss()
                    GeneralUtils.showToast(activity, message!!)
                }
                // itemUser changes only on success, so a cancel after a failed update goes back to
                // the last saved values. The password is sent but not stored back.
                if (isSuccess) {
                    itemUser!!.fullname = fullName
                    itemUser!!.address = address
                    itemUser!!.birthday = birthday
                    itemUser!!.gender = gender
                    itemUser!!.job = job
                    requireActivity().runOnUiThread {
                        requireView().findViewById<TextView>(R.id.buttonCancelEdit).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.buttonEdit).text =
                            getString(R.string.edit_profile)
                        // The header name is updated to match the saved full name.
                        requireView().findViewById<TextView>(R.id.textLogin).text = fullName
                    }
                }
            }

        })
    }

    /**
     * Reopens the cached dialog if there is one; otherwise it builds a dialog that writes the
     * picked date into the birthday field.
     */
    fun showBirthdayPicker() {
        if (datePickerDialog != null) {
            datePickerDialog!!.show()
            return
        }

        // Today's date is the initial selection; the picker's min and max limits set below then
        // apply to it.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        datePickerDialog = DatePickerDialog(
            requireActivity(),
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker?,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    // A callback whose picker view is not currently shown is ignored.
                    if (view != null && !view.isShown) {
                        return
                    }
                    // Picker months are zero-based like Calendar.MONTH, so year 1990, month 2, day
                    // 7 formats as "1990-03-07"; Locale.ENGLISH keeps the digits ASCII.
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    val birthday = SimpleDateFormat(BIRTH_DAY_FORMAT, Locale.ENGLISH).format(
                        cal.time
                    )
                    requireView().findViewById<TextView>(R.id.textPersonBirthday).text = birthday
                }
            }, year, month, day
        )

        // Selectable birth years range from 113 to 13 years before the current year
        val currentYear = year - 13
        // With current year Y, the latest allowed date is 31 December of Y-13 and the earliest is
        // 1 January of Y-113.
        val maxDate = Calendar.getInstance()
        maxDate.set(Calendar.YEAR, currentYear)
        maxDate.set(Calendar.MONTH, 11)
        maxDate.set(Calendar.DAY_OF_MONTH, 31)

        val minDate = Calendar.getInstance()
        minDate.set(Calendar.YEAR, currentYear - 100)
        minDate.set(Calendar.MONTH, 0)
        minDate.set(Calendar.DAY_OF_MONTH, 1)

        datePickerDialog!!.datePicker.maxDate = maxDate.timeInMillis
        datePickerDialog!!.datePicker.minDate = minDate.timeInMillis
        datePickerDialog!!.show()
    }

    /**
     * Builds a two-item menu and dispatches on the tapped title string. On Android M and newer it
     * requests the runtime permission and continues in onRequestPermissionsResult; older versions
     * open the picker or camera directly. Once the menu is cached, configPopup ignores the items
     * and listener passed on later calls.
     */
    fun showChangeAvatarPopup() {
        val items = java.util.ArrayList<PowerMenuItem>()
        items.add(PowerMenuItem(getString(R.string.select_from_gallery)))
        items.add(PowerMenuItem(getString(R.string.select_from_camera)))
        val viewAnchor = requireView().findViewById<View>(R.id.imageAvatar)
        configPopup(
            POPUP_TYPE_AVATAR,
            popupMenuChangeAvatar,
            items,
            getString(R.string.change_avatar),
            viewAnchor,
            MenuAnimation.SHOWUP_TOP_LEFT,
            object : OnSimpleListviewListener {
                override fun onItemClick(position: Int, title: String?) {
                    if (title == getString(R.string.select_from_gallery)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), Constant.REQUEST_CODE_GALLERY)
                        } else {
                            openGallery()
                        }
                    } else if (title == getString(R.string.select_from_camera)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                arrayOf(android.Manifest.permission.CAMERA),
                                Constant.REQUEST_CODE_CAMERA
                            )
                        } else {
                            openCamera()
                        }
                    }
                }
            }
        )
    }

    /**
     * Dismisses the avatar menu if it is open and returns whether it did so.
     */
    fun isPopupMenuChangeAvatarShowing(): Boolean {
        if (popupMenuChangeAvatar != null) {
            if (popupMenuChangeAvatar!!.isShowing) {
                popupMenuChangeAvatar!!.dismiss()
                return true
            }
        }
        return false
    }

    fun showChangeGenderPopup() {
        val items = java.util.ArrayList<PowerMenuItem>()
        items.add(PowerMenuItem(getString(R.string.male)))
        items.add(PowerMenuItem(getString(R.string.female)))
        items.add(PowerMenuItem(getString(R.string.other)))
        val viewAnchor = requireView().findViewById<View>(R.id.textPersonGender)
        configPopup(
            POPUP_TYPE_GENDER,
            popupMenuChangeGender, items, getString(R.string.please_select),
            viewAnchor, MenuAnimation.SHOWUP_TOP_RIGHT,
            object : OnSimpleListviewListener {
                override fun onItemClick(position: Int, title: String?) {
                    // The chosen title becomes the gender text, and updateProfile sends that text
                    // as "gender".
                    requireView().findViewById<TextView>(R.id.textPersonGender).text = title
                }
            })
    }

    /**
     * Same dismiss-if-open check as for the avatar menu, applied to the gender menu.
     */
    fun isPopupMenuChangeGenderShowing(): Boolean {
        if (popupMenuChangeGender != null) {
            if (popupMenuChangeGender!!.isShowing) {
                popupMenuChangeGender!!.dismiss()
                return true
            }
        }
        return false
    }

    /**
     * Shows a cached menu if one is passed in; otherwise it builds a PowerMenu with an optional
     * styled title header, shows it under the anchor and caches it by popupType.
     */
    fun configPopup(
            popupType: Int,
            _popupMenu: PowerMenu?,
        itemList: java.util.ArrayList<PowerMenuItem>, titlePopup: String?,
        viewAnchor: View, menuAnimation: MenuAnimation,
        onSimpleListviewListener: OnSimpleListviewListener?
    ) {
        var popupMenuStack = _popupMenu
        // A cached menu is just shown again under the given anchor; its items, title and listener
        // stay as first built.
        if (popupMenuStack != null) {
            popupMenuStack.showAsDropDown(viewAnchor)
            return
        }

        val txtTitle = TextView(requireActivity())
        // Without a title the header view is hidden; otherwise it gets a fixed size, colour,
        // padding, background and bold medium font.
        if (titlePopup.isNullOrEmpty()) {
            txtTitle.visibility = View.GONE
        } else {
            txtTitle.textSize = 17f
            txtTitle.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_primary_dark_tt
                )
            )
            txtTitle.text = titlePopup
            txtTitle.setPadding(25, 15, 15, 15)
            txtTitle.setBackgroundColor(Color.parseColor("#f8f8f8"))
            txtTitle.typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }

        @ColorInt val textColor: Int = ContextCompat.getColor(requireActivity(), R.color.dark_text)

        // The menu is two thirds of the screen width, for example 720 px on a 1080 px wide screen.
        val width = ScreenSize(requireActivity()).width * 2 / 3

        popupMenuStack = PowerMenu.Builder(requireActivity())
            .addItemList(itemList)
            .setAnimation(menuAnimation)
            .setShowBackground(true)
            .setWidth(width)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(textColor))
            .setCircularEffect(CircularEffect.BODY)
            .setTextSize(16)
            .setTextGravity(Gravity.START)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_text))
            .setTextTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            .setSelectedTextColor(ContextCompat.getColor(requireActivity(), R.color.dark_text))
            .setMenuColor(Color.parseColor("#f8f8f8"))
            .setSelectedMenuColor(Color.parseColor("#f8f8f8"))
            .setOnMenuItemClickListener(object : OnMenuItemClickListener<PowerMenuItem> {
                // Forwards the position and title, then closes the menu after every selection. A
                // null item is passed on as the text "null".
                override fun onItemClick(position: Int, item: PowerMenuItem?) {
                    onSimpleListviewListener?.onItemClick(
                        position,
                        item?.title.toString()
                    )
                    // popupMenuStack is assigned by build() before the menu is shown, so it is set
                    // by the time any item can be tapped.
                    popupMenuStack!!.dismiss()
                }
            })
            .setHeaderView(txtTitle)
            .build()

        popupMenuStack!!.showAsDropDown(viewAnchor)

        // Only the two known popup types are cached; any other type is rebuilt on every call.
        if (popupType == POPUP_TYPE_AVATAR) {
            popupMenuChangeAvatar = popupMenuStack
        } else if (popupType == POPUP_TYPE_GENDER) {
            popupMenuChangeGender = popupMenuStack
        }
    }

    /**
     * Asks for an image from the media store; the chosen Uri comes back in onActivityResult under
     * REQUEST_CODE_GALLERY.
     */
    fun openGallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        galleryIntent.type = "image/*"
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(galleryIntent, Constant.REQUEST_CODE_GALLERY)
    }

    /**
     * Creates a unique JPEG in the app's external Pictures directory, named AVT_ plus a day-first
     * timestamp plus a random suffix from createTempFile. It returns null when that directory is
     * unavailable.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val timeStamp = SimpleDateFormat("ddMMyyyyHHmmss").format(Date())
        val imageFileName = "AVT_" + timeStamp + "_"
        val storageDir =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return if (storageDir != null) {
            File.createTempFile(imageFileName, ".jpg", storageDir)
        } else {
            null
        }
    }

    /**
     * Runs only when some activity can handle the capture intent. If the file cannot be created,
     * nothing is launched and no message is shown.
     */
    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The file is exposed through the FileProvider authority built from the package
                // name plus ".provider", so that authority must be declared for this to work.
                val photoURI = FileProvider.getUriForFile(
                    requireActivity(),
                    requireActivity().packageName + ".provider",
                    photoFile
                )
                // Stored in the field so that the camera branch of onActivityResult can find the
                // captured file.
                this.photoFile = photoFile
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, Constant.REQUEST_CODE_CAMERA)
            }
        }
    }

    /**
     * Opens this app's system settings page, so the user can grant a permission that can no longer
     * be requested from here.
     */
    fun callPermissionSettings(requestCode: Int) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivityForResult(intent, requestCode)
    }

    /**
     * Cancels any previous upload, shows a non-cancelable loading dialog, and uploads the file to
     * the v1/user/avatar endpoint built by ServiceUtilTT.validAPIDGTH. The response must be JSON
     * whose status is 200, and its "result" string becomes the new avatar.
     */
    fun uploadImageToServer(filePath: String) {
        if (myHttpRequestUploadImage == null) {
            myHttpRequestUploadImage = MyHttpRequest(requireActivity())
        } else {
            myHttpRequestUploadImage!!.cancel()
        }

        loadingDialog =
            GeneralUtils.showLoadingDialog(activity, false, null, null)

        myHttpRequestUploadImage!!.uploadImage(
            ServiceUtilTT.validAPIDGTH(context, "v1/user/avatar"),
            filePath,
            object : MyHttpRequest.ResponseListener {
                override fun onSuccess(statusCode: Int, responseStr: String?) {
                    // Once the fragment is detached the response is dropped.
                    if (isDetached) return

                    requireActivity().runOnUiThread {
                        loadingDialog?.dismiss()
                    }

                    // An empty body or text that does not parse as JSON shows the empty-data
                    // message in a dialog.
                    if (responseStr.isNullOrEmpty()) {
                        showDialogUI(getString(R.string.msg_empty_data))
                        return
                    }

                    val jsonStr = responseStr.trim()
                    val json = JsonParser.getJsonObject(jsonStr)
                    if (json == null) {
                        showDialogUI(getString(R.string.msg_empty_data))
                        return
                    }

                    val status = JsonParser.getInt(json, "status")
                    val msg = JsonParser.getString(json, "msg")
                    // A missing status or any value other than 200 shows the server's msg in a
                    // dialog.
                    if (status == null || status != 200) {
                        showDialogUI(msg)
                        return
                    }

                    // The avatar is updated on the current user and the MainActivity host is asked
                    // to refresh; msg is then shown as a toast when present.
                    val newAvatar = JsonParser.getString(json, "result")
                    itemUser?.avatar = newAvatar
                    (activity as? MainActivity)?.updateUIChangeAcount()

                    if (msg != null) {
                        requireActivity().runOnUiThread {
                            GeneralUtils.showToast(activity, msg)
                        }
                    }
                }

                // A failure only closes the loading dialog and shows no message.
                override fun onFailure(statusCode: Int) {
                    if (isDetached) return

                    requireActivity().runOnUiThread {
                        loadingDialog?.dismiss()
                    }
                }
            })
    }

    /**
     * Moves the dialog onto the UI thread, because upload callbacks call this from their response
     * handlers.
     */
    fun showDialogUI(message: String?) {
        requireActivity().runOnUiThread {
            GeneralUtils.showDialog(activity, message)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the gallery and camera request codes are handled here; each of those requests asks
        // for a single permission.
        if (requestCode != Constant.REQUEST_CODE_GALLERY && requestCode != Constant.REQUEST_CODE_CAMERA) return

        for (per in permissions) {
            // True if the user has previously denied the request,
            // and returns false if a user has denied a permission and selected the Don't ask again option in the permission request dialog.
            val isNeverAsk = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), per)
            if (isNeverAsk) {
                val msg = getString(R.string.msg_accept_permission)
                GeneralUtils.showDialog(activity, msg)
                break
            }

            // If granted, the matching picker or camera opens; if denied without a rationale, the
            // user is sent to the settings page.
            if (ContextCompat.checkSelfPermission(requireActivity(), per)
                == PackageManager.PERMISSION_GRANTED
            ) {
                when (requestCode) {
                    Constant.REQUEST_CODE_GALLERY -> {
                        openGallery()
                    }

                    Constant.REQUEST_CODE_CAMERA -> {
                        openCamera()
                    }
                }
            } else {
                callPermissionSettings(requestCode)
            }
        }
    }

    /**
     * Only RESULT_OK is handled. The gallery and camera branches both compress the image, preview
     * it in the avatar view, upload it and reset photoFile; 401 is the login result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            Constant.REQUEST_CODE_GALLERY -> {
                if (data == null) return
                val uri = data.data

                if (uri == null) return

                // The Uri is turned into a file path, and an empty path stops the flow before
                // compression.
                val imagePath = fileCompressor.getRealPathFromUri(requireActivity(), uri)
                if (imagePath.isNullOrEmpty()) return
                if (fileCompressor == null && context != null) {
                    fileCompressor = FileCompressor(context!!)
                }
                val imageFile = File(imagePath)
                photoFile = fileCompressor.compressToFile(imageFile)
                MyApplication.getInstance().loadImage(
                    requireActivity(),
                    requireView().findViewById<ImageView>(R.id.imageAvatar),
                    photoFile, true
                )
                uploadImageToServer(photoFile.toString())
                photoFile = null
            }

            Constant.REQUEST_CODE_CAMERA -> {
                // Without a stored target file from openCamera there is nothing to compress, so
                // the result is ignored.
                if (photoFile == null) return
                photoFile = fileCompressor.compressToFile(photoFile!!)
                MyApplication.getInstance().loadImage(
                    requireActivity(),
                    requireView().findViewById<ImageView>(R.id.imageAvatar),
                    photoFile, true
                )
                uploadImageToServer(photoFile.toString())
                photoFile = null
            }

            // 401 is the request code used by the login launches in initControl.
            401 -> {
                // The refresh flag is raised only while initData runs and lowered right after; the
                // FCM token is then marked for update and sent for the new user.
                MyApplication.getInstance().dataManager.isNeedRefreshLeftMenu = true
                initData()
                MyApplication.getInstance().dataManager.isNeedRefreshLeftMenu = false
                ServiceManager.setNeedUpdateFcmTokenForUser(requireActivity(), true)
                ServiceManager.updateFcmTokenUser(requireActivity())
            }
        }
    }

    /**
     * Any upload or profile update still running is cancelled before the fragment is destroyed.
     */
    override fun onDestroy() {
        myHttpRequestUploadImage?.cancel()
        myHttpRequestUpdateProfile?.cancel()
        super.onDestroy()
    }
}
