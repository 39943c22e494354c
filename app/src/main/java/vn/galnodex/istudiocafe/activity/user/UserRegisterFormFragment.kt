/*
 * Collects a new user's registration details in a full-width dialog and reports them to an
 * OnShowDismissListener when it closes. After onViewCreated sizes the window and calls onShow,
 * checkRefresh runs init, which fills the fields and spinners from the fragment arguments and then
 * wires the buttons. Spinner listeners keep gender, job and address current, and getData checks
 * them together with the typed credentials. A second, nested dialog asks how the user learned of
 * the app; only its Next button commits mPresenterType and mPresenterValue, and getData keeps
 * reopening it until both are set. Every dismissal ends in onDismiss, which passes isConfirm, the
 * messenger flag and all collected values to the listener.
 */
package vn.galnodex.istudiocafe.activity.user

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.listener.OnResultRequestListener
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.MyDialog
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.TextUtil
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT

class UserRegisterFormFragment : DialogFragment() {
    var savedInstanceState: Bundle? = null
    /**
     * Seeded from the arguments in initData before the spinners are built, so each spinner can
     * preselect it; after that its spinner listener owns it, and null means the placeholder is
     * selected.
     */
    var gender: String? = null
    var address: String? = null
    var job: String? = null
    /**
     * Read from the text fields in getData and passed out unchanged in onDismiss.
     */
    var userName: String? = null
    var password: String? = null
    /**
     * Becomes true only when getData passes every check, and is reported as isSuccess; any other
     * way of closing reports false.
     */
    var isConfirm = false
    /**
     * True when the confirm button starts getData and false when the cancel button does; onDismiss
     * forwards it as the messenger flag.
     */
    var isShowMessenger = false
    /**
     * Polled by checkRefresh; init runs only once this is true.
     */
    var isViewCreated = false
    var isLoading = false
    // Người giới thiệu
    private val TYPE_PRESENTER = "Người giới thiệu"
    /**
     * Display labels listed in the referral type spinner; the type field is compared against
     * these, not against the wire values below.
     */
    private val TYPE_TV = "Đài truyền hình"
    private val TYPE_SOCIAL = "Mạng xã hội"
    private val TYPE_OTHER = "Hình thức khác"

    /**
     * Wire values stored in mPresenterType and reported in onDismiss; the else branch of
     * showDialog's dismiss listener maps them back to the display labels above.
     */
    private val TYPE_PRESENTER_VALUE = "user"
    private val TYPE_TV_VALUE = "tv_station"
    private val TYPE_SOCIAL_VALUE = "social"
    private val TYPE_OTHER_VALUE = "other"
    /**
     * Display label of the referral source currently picked in the nested dialog (one of the TYPE_
     * labels or DEFAULT_STRING); initSpinerType uses it to restore the selection when the dialog
     * reopens.
     */
    private var type: String? = null
    /**
     * Set to the looked-up code on every getName result, success or failure, and written back into
     * the code field when the nested dialog reopens.
     */
    private var presenterId: String? = null
    /**
     * Last choice for each referral source, kept across reopenings of the nested dialog; null
     * means nothing chosen yet, and the type listener then opens the matching spinner or focuses
     * the text field.
     */
    private var tv: String? = null
    private var social: String? = null
    private var other: String? = null
    /**
     * The committed referral, set only by the nested dialog's Next button; getData refuses to
     * finish while either one is null or empty.
     */
    private var mPresenterType: String? = null
    private var mPresenterValue: String? = null
    /**
     * Filled by a successful getName lookup and used by showDialog to render the presenter
     * summary.
     */
    private var presenterAvatar: String? = null
    private var presenterName: String? = null
    /**
     * Placeholder shown first in every spinner; each spinner listener turns a selection of it into
     * null.
     */
    val DEFAULT_STRING = "Chọn"

    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Reset to false each time the nested dialog is built and set to true once Next commits, so
     * showDialog's dismiss listener can tell a commit from a close.
     */
    private var isCommitKnow = false
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The view comes only from the layout; all wiring happens later in init.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_register_form, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }


    /**
     * Requires the fragment to be shown as a dialog: the params!! below throws if there is no
     * dialog window.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        params?.windowAnimations = R.style.DialogAnimationLeftRight
        dialog?.window?.attributes = params!!
        val size = ScreenSize(requireActivity())
        // Width is the full screen width under integer math, e.g. 10 * 1080 / 10 = 1080 px, and
        // the height matches the parent.
        dialog?.window?.setLayout(10*size.width/10, WindowManager.LayoutParams.MATCH_PARENT)
        isViewCreated = true
        // onShow is reported before any fields are filled, because checkRefresh and init run after
        // it.
        onShowDismissListener?.onShow()

        checkRefresh()
    }

    /**
     * Retries every 2000 ms until the view exists; from onViewCreated the flag is already set, so
     * init runs at once.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 2000)
            return
        }
        init()
    }

    /**
     * initData must come before initControl, so the stored gender, job and address are in place
     * when the spinners are built.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initUI() {

    }

    /**
     * Without arguments nothing is prefilled, and the spinners are not built either, because their
     * setup lives in this method after the early return.
     */
    fun initData() {
        if (arguments == null) return
        val USERNAME_TT = requireArguments().getString("USERNAME_TT")
        val PASSWORD_TT = requireArguments().getString("PASSWORD_TT")
        val Gender_TT = requireArguments().getString("GENDER_TT")
        val Address_TT = requireArguments().getString("ADDRESS_TT")
        val Job_TT = requireArguments().getString("JOB_TT")

        // These fields are assigned before the initSpin calls below, which read them to decide
        // which row to preselect.
        this.gender = Gender_TT
        this.address = Address_TT
        this.job = Job_TT
        if (!USERNAME_TT.isNullOrEmpty()) view?.findViewById<EditText>(R.id.editUserName)?.setText(USERNAME_TT)
        if (!PASSWORD_TT.isNullOrEmpty()) view?.findViewById<EditText>(R.id.editPassword)?.setText(PASSWORD_TT)
        // The confirmation field gets the same password as the password field, so prefilled values
        // pass the match check in getData.
        view?.findViewById<EditText>(R.id.editConfirmPassword)?.setText(PASSWORD_TT)
        // The password starts out readable; buttonShowPassword switches between plain and masked.
        view?.findViewById<EditText>(R.id.editPassword)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        // Gioi tinh
        initSpinGender()
        // Province
        initSpinProvice()
        // Job
        initSpinJob()

        // Presenter
        view?.findViewById<LinearLayout>(R.id.layoutPresenter)?.visibility = View.GONE
        // The cancel button stays hidden until showDialog has shown a committed referral.
        view?.findViewById<TextView>(R.id.buttonCancel)?.visibility = View.GONE
        // Builds an HTML notice with a highlighted, bold prefix and renders it through
        // TextUtil.setHtmlTextView.
        val noticeText = TextUtil.getStringHtmlStype("Chú ý:", "#FB8622",
            true, false) + " Hãy Chatbox ngay với ${TextUtil.getStringHtmlStype("facebook.com/sample.example<br/>",
            "#FB8622", true, false)} để xác thực tài khoản!"
        TextUtil.setHtmlTextView(noticeText, view?.findViewById(R.id.textNotice))
        // Channels other than "galnodex" get a different title.
        if (!ConstantTT.CHANEL_ID.equals("galnodex")) {
            // Channels whose id differs from the compared value get a different heading for the
            // referral section.
            view?.findViewById<TextView>(R.id.textTitlePresenter)?.text = "Biết đến Đấu Giá Truyền Hình qua"
        }
    }

    /**
     * Sets the listener before the adapter, so the first selection the spinner reports after the
     * adapter is attached already updates address. A stored address is matched ignoring case and
     * surrounding spaces; e.g. "hà nội" finds row 1 and selects it. An address that is not in the
     * list, e.g. "Paris", is inserted at row 0, which the spinner shows by default, so the
     * listener reads it back unchanged. With no stored address, row 0 is the placeholder and
     * address becomes null.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initSpinProvice() {
        view?.findViewById<Spinner>(R.id.spinnerProvince)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (adapterView != null) {
                    address = adapterView.getItemAtPosition(i).toString().trim()
                    if (address.equals(DEFAULT_STRING.trim(), false)) {
                        address = null
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

        }
        val listSpinerProvince = arrayOf(DEFAULT_STRING, "Hà Nội", "Tp Hồ Chí Minh", "An Giang", "Bà Rịa - Vũng Tàu",
        "Bắc Giang", "Bắc Kạn", "Bạc Liêu", "Bắc Ninh", "Bến Tre", "Bình Định", "Bình Dương", "Bình Phước",
        "Bình Thuận", "Cà Mau", "Cần Thơ", "Cao Bằng", "Đà Nẵng", "Đắk Lắk", "Đắk Nông", "Điện Biên", "Đồng Nai",
        "Đồng Tháp", "Gia Lai", "Hà Giang", "Hà Nam", "Hà Tĩnh", "Hải Dương", "Hải Phòng", "Hậu Giang", "Hòa Bình",
        "Hưng Yên", "Khánh Hòa", "Kiên Giang", "Kon Tum", "Lai Châu", "Lâm Đồng", "Lạng Sơn", "Lào Cai", "Long An",
        "Nam Định", "Nghệ An", "Ninh Bình", "Ninh Thuận", "Phú Thọ", "Phú Yên", "Quảng Bình", "Quảng Nam", "Quảng Ngãi",
        "Quảng Ninh", "Quảng Trị", "Sóc Trăng", "Sơn La", "Tây Ninh", "Thái Bình", "Thái Nguyên", "Thanh Hóa",
        "Thừa Thiên Huế", "Tiền Giang", "Trà Vinh", "Tuyên Quang", "Vĩnh Long", "Vĩnh Phúc", "Yên Bái")
        val listProvince = listSpinerProvince.toList()
        val listProvinceArrayList = ArrayList(listProvince)
        // i stays 0 when nothing matches; with duplicate matches the last one wins, because the
        // loop does not stop early.
        var i = 0
        var check = false
        if (!address.isNullOrEmpty()) {
            if (listProvinceArrayList.isNotEmpty()) {
                for (itemPos in listProvinceArrayList.indices) {
                    if (listProvinceArrayList[itemPos].trim()
                            .lowercase(Locale.ROOT) == address!!.trim()
                            .lowercase(Locale.ROOT)
                    ) {
                        i = itemPos
                        check = true
                    }
                }
            }
            if (!check) {
                listProvinceArrayList.add(0, address!!)
            }
        }
        val adapterSpinnerProvince: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), R.layout.item_spinner_user, listProvinceArrayList)
        adapterSpinnerProvince.setDropDownViewResource(R.layout.item_spinner_user_drop)
        view?.findViewById<Spinner>(R.id.spinnerProvince)?.adapter = adapterSpinnerProvince
        // Row 0 is selected by default, so setSelection is only needed for a later match.
        if (i > 0) {
            view?.findViewById<Spinner>(R.id.spinnerProvince)?.setSelection(i)
        }

    }

    /**
     * Same preselect-or-insert scheme as initSpinProvice, applied to job with its fixed list of
     * five rows.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initSpinJob() {
        view?.findViewById<Spinner>(R.id.spinnerJob)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (adapterView != null) {
                    job = adapterView.getItemAtPosition(i).toString().trim()
                    if (job.equals(DEFAULT_STRING.trim(), false)) {
                        job = null
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

        }

        val listJob = ArrayList<String>()
        listJob.add(DEFAULT_STRING)
        listJob.add("Sinh Viên")
        listJob.add("Học Sinh")
        listJob.add("Đi làm")
        listJob.add("Khác")
        var i = 0
        var check = false
        if (!job.isNullOrEmpty()) {
            if (listJob.isNotEmpty()) {
                for (itemPos in listJob.indices) {
                    if (listJob[itemPos].trim()
                            .lowercase(Locale.ROOT) == job!!.trim()
                            .lowercase(Locale.ROOT)
                    ) {
                        i = itemPos
                        check = true
                    }
                }
            }
            if (!check) {
                listJob.add(0, job!!)
            }
        }
        val adapterSpinnerJob: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), R.layout.item_spinner_user, listJob)
        adapterSpinnerJob.setDropDownViewResource(R.layout.item_spinner_user_drop)
        view?.findViewById<Spinner>(R.id.spinnerJob)?.adapter = adapterSpinnerJob
        if (i > 0) {
            view?.findViewById<Spinner>(R.id.spinnerJob)?.setSelection(i)
        }
    }

    /**
     * Same preselect-or-insert scheme as initSpinProvice, applied to gender on the spinner with id
     * R.id.spinner.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initSpinGender() {
        view?.findViewById<Spinner>(R.id.spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (adapterView != null) {
                    gender = adapterView.getItemAtPosition(i).toString().trim()
                    if (gender.equals(DEFAULT_STRING.trim(), false)) {
                        gender = null
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

        }

        val listGender = ArrayList<String>()
        listGender.add(DEFAULT_STRING)
        listGender.add("Nam")
        listGender.add("Nữ")
        listGender.add("Khác")
        var i = 0
        var check = false
        if (!gender.isNullOrEmpty()) {
            if (listGender.isNotEmpty()) {
                for (itemPos in listGender.indices) {
                    if (listGender[itemPos].trim()
                            .lowercase(Locale.ROOT) == gender!!.trim()
                            .lowercase(Locale.ROOT)
                    ) {
                        i = itemPos
                        check = true
                    }
                }
            }
            if (!check) {
                listGender.add(0, gender!!)
            }
        }
        val adapterSpinnerServers: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), R.layout.item_spinner_user, listGender)
        adapterSpinnerServers.setDropDownViewResource(R.layout.item_spinner_user_drop)
        view?.findViewById<Spinner>(R.id.spinner)?.adapter = adapterSpinnerServers
        if (i > 0) {
            view?.findViewById<Spinner>(R.id.spinner)?.setSelection(i)
        }

    }

    fun initControl() {
        view?.findViewById<EditText>(R.id.editUserName)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validButtonConfirm()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        view?.findViewById<EditText>(R.id.editPassword)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validButtonConfirm()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        view?.findViewById<EditText>(R.id.editConfirmPassword)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validButtonConfirm()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Closes without touching isConfirm, so onDismiss reports whatever the last getData left,
        // which is false unless a submit already succeeded.
        view?.findViewById<ImageView>(R.id.buttonBack)?.setOnClickListener {
            dismiss()
        }

        // Runs the same validation and submit as the confirm button but clears isShowMessenger, so
        // the listener receives false for the messenger flag.
        view?.findViewById<TextView>(R.id.buttonCancel)?.setOnClickListener {
            isShowMessenger = false
            val setText1 = TextUtil.getStringHtmlStype("Chú ý:", "#FB8622",
                true, false)
            val setText2 = TextUtil.getStringHtmlStype("facebook.com/sample.example<br/>",
                "#FB8622", true, false)
            getData()
        }

        // Tapping the presenter summary reopens the nested dialog, prefilled from the stored
        // presenterId, tv, social, other and type.
        view?.findViewById<View>(R.id.layoutClickEditPrensenter)?.setOnClickListener {
            showDialog()
        }


        // The cast yields null when the host is not a BaseActivity, and then the tap does nothing.
        view?.findViewById<TextView>(R.id.buttonEdit)?.setOnClickListener {
            (activity as? BaseActivity)?.showKeyboardFocus(view?.findViewById(R.id.editPassword))
        }

        // The button label acts as the state: the label "Hiện" means the password is currently
        // masked, so it is unmasked and the label switches to "Ẩn", and the other way round.
        view?.findViewById<TextView>(R.id.buttonShowPassword)?.setOnClickListener {
            if ("Hiện" == view?.findViewById<TextView>(R.id.buttonShowPassword)?.text.toString()) {
                view?.findViewById<TextView>(R.id.buttonShowPassword)?.text = "Ẩn"
                view?.findViewById<EditText>(R.id.editPassword)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                view?.findViewById<TextView>(R.id.buttonShowPassword)?.text = "Hiện"
                view?.findViewById<EditText>(R.id.editPassword)?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        view?.findViewById<TextView>(R.id.buttonConfirm)?.setOnClickListener {
            isShowMessenger = true
            getData()
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast, focuses the offending
     * control and returns with isConfirm still false. Only when all pass does it set isConfirm and
     * dismiss, which leads to onDismiss.
     */
    private fun getData() {
        userName = view?.findViewById<EditText>(R.id.editUserName)?.text.toString().trim()
        password = view?.findViewById<EditText>(R.id.editPassword)?.text.toString().trim()
        val confirmPassword = view?.findViewById<EditText>(R.id.editConfirmPassword)?.text.toString().trim()

        // After trimming, the password must be non-empty, at least 6 characters and free of inner
        // spaces: "abc12" is rejected for length and "abc 123" for its space, while "abc123"
        // passes.
        if (password.isNullOrEmpty() || password!!.length < 6 || password!!.contains(" ")) {
            Toast.makeText(activity, "Vui lòng nhập mật khẩu viết liền và lớn hơn 6 ký tự!", Toast.LENGTH_SHORT).show()
            view?.findViewById<EditText>(R.id.editPassword)?.requestFocus()
            return
        }
        // An empty confirmation field is not compared; only a non-empty one that differs from the
        // password stops the submit.
        if (confirmPassword.isNotEmpty() && confirmPassword != password) {
            Toast.makeText(activity, "Mật khẩu xác nhận không khớp!", Toast.LENGTH_SHORT).show()
            view?.findViewById<EditText>(R.id.editConfirmPassword)?.requestFocus()
            return
        }
        if (gender == null || gender.equals(DEFAULT_STRING, false)) {
            Toast.makeText(activity, "Vui lòng lựa chọn giới tính", Toast.LENGTH_SHORT).show()
            view?.findViewById<Spinner>(R.id.spinner)?.requestFocus()
            return
        }
        if (job == null || job.equals(DEFAULT_STRING, false)) {
            Toast.makeText(activity, "Vui lòng lựa chọn nghề nghiệp", Toast.LENGTH_SHORT).show()
            view?.findViewById<Spinner>(R.id.spinnerJob)?.requestFocus()
            return
        }
        if (address == null || address.equals(DEFAULT_STRING, false)) {
            Toast.makeText(activity, "Vui lòng lựa chọn Tỉnh/Thành Phố", Toast.LENGTH_SHORT).show()
            view?.findViewById<Spinner>(R.id.spinnerProvince)?.requestFocus()
            return
        }
        // With no committed referral, the nested dialog opens and the submit stops here; after
        // Next commits, the user has to press confirm again to finish.
        if (mPresenterType.isNullOrEmpty() || mPresenterValue.isNullOrEmpty()) {
            // Show Dialog
            showDialog()
            return
        }
        // Set before dismiss so that onDismiss, which runs as part of the dismissal, reports
        // success.
        isConfirm = true
        dismiss()
    }

    /**
     * Does nothing when showMoreInfoUserDialog returns null, which it does once the fragment is
     * detached. All the work is in the dismiss listener, which runs on both the Next and the close
     * path.
     */
    private fun showDialog() {
        val dialog = showMoreInfoUserDialog()
        dialog?.setOnDismissListener {
            // The summary is updated only while both committed values exist; a close with nothing
            // committed leaves the form as it was.
            if (!mPresenterType.isNullOrEmpty() && !mPresenterValue.isNullOrEmpty()) {
                // Show Layout
                view?.findViewById<LinearLayout>(R.id.layoutPresenter)?.visibility = View.VISIBLE
                // True only when Next committed; the nested dialog cannot be cancelled by a tap
                // outside, so the close button is the other path here.
                if (isCommitKnow) {
                    val mPresenterText = " $mPresenterValue"
                    if (type == TYPE_PRESENTER) {
                        // e.g. presenterId "123" and presenterName "An" give " 123-An"; the name
                        // and avatar are shown only when the lookup returned a non-empty avatar.
                        val mPresenterName = " $presenterId-$presenterName"
                        if (!presenterAvatar.isNullOrEmpty()) {
                            view?.findViewById<ImageView>(R.id.imageAvatar)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.textPresenter)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.textPresenter)?.text = mPresenterName
                            // type
                            view?.findViewById<TextView>(R.id.textPresenterType)?.text = type
                            GeneralUtils.loadImageCircle(context, view?.findViewById(R.id.imageAvatar), presenterAvatar, R.drawable.avatar_placeholder)
                        } else {
                            view?.findViewById<ImageView>(R.id.imageAvatar)?.visibility = View.GONE
                        }
                    } else {
                        view?.findViewById<ImageView>(R.id.imageAvatar)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.textPresenter)?.visibility = View.GONE
                        // An other source shows only the typed text, while TV and social show the
                        // label followed by a space and the value.
                        if (type == TYPE_OTHER) {
                            view?.findViewById<TextView>(R.id.textPresenterType)?.text = mPresenterText
                        } else {
                            view?.findViewById<TextView>(R.id.textPresenterType)?.text = "$type$mPresenterText"
                        }
                    }

                    // Once a referral is committed, the cancel button appears and the confirm
                    // button is relabelled.
                    view?.findViewById<TextView>(R.id.buttonCancel)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonConfirm)?.text = "Xác thực ngay"
                } else {
                    // A close without commit maps the committed wire value back to its display
                    // label, so browsing in the type spinner does not change what the next
                    // reopening preselects.
                    if (mPresenterType == TYPE_PRESENTER_VALUE) {
                        type = TYPE_PRESENTER
                    } else if (mPresenterType == TYPE_TV_VALUE) {
                        type = TYPE_TV
                    } else if (mPresenterType == TYPE_SOCIAL_VALUE) {
                        type = TYPE_SOCIAL
                    } else if (mPresenterType == TYPE_OTHER_VALUE) {
                        type = TYPE_OTHER
                    }
                }
            }
        }
    }

    /**
     * Reached on every dismissal path: back, confirm and cancel. The presenter type is passed as a
     * wire value such as "social", not as a display label.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onShowDismissListener?.onDismiss(isConfirm, isShowMessenger, userName, password, gender,
        job, address, mPresenterType, mPresenterValue)
    }

    /**
     * Returns null when detached; otherwise builds, shows and returns the referral dialog. It
     * cannot be cancelled by back or an outside tap, so only the close button and a successful
     * Next dismiss it.
     */
    private fun showMoreInfoUserDialog(): MyDialog? {
        if (isDetached) return null
        isCommitKnow = false
        val dialog = MyDialog(requireContext())
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        params.windowAnimations = R.style.DialogAnimationLeftRight
        dialog.window!!.attributes = params
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.layout_dialog_user_know_app)
        val size = ScreenSize(requireActivity())
        dialog.window!!.setLayout(10* size.width/10, WindowManager.LayoutParams.MATCH_PARENT)
        val layoutRoot: View = dialog.findViewById<View>(R.id.layoutRoot)
        val editPresenterId = dialog.findViewById<EditText>(R.id.editPresenterID)
        val editOther = dialog.findViewById<EditText>(R.id.editOther)
        val buttonCheck = dialog.findViewById<ImageView>(R.id.buttonCheck)
        val textName = dialog.findViewById<TextView>(R.id.textName)
        val textDescription = dialog.findViewById<TextView>(R.id.textScreenUserDescription)
        if (!ConstantTT.CHANEL_ID.equals("galnodex")) {
            TextUtil.setHtmlTextView("Bạn biết đến Đấu Giá Truyền Hình<br/>qua hình thức nào", textDescription)
        }
        val imageAvatar = dialog.findViewById<ImageView>(R.id.imageAvatar)
        val buttonClose = dialog.findViewById<TextView>(R.id.buttonClose)
        val buttonNext = dialog.findViewById<TextView>(R.id.buttonNext)
        val spinnerTv = dialog.findViewById<Spinner>(R.id.spinnerTV)
        val spinnerSocial = dialog.findViewById<Spinner>(R.id.spinnerSocial)
        val spinnerType = dialog.findViewById<Spinner>(R.id.spinnerType)
        val layoutPresenter = dialog.findViewById<View>(R.id.layoutPresenter)
        val layoutTv = dialog.findViewById<View>(R.id.layoutTV)
        val layoutSocial = dialog.findViewById<View>(R.id.layoutSocial)
        val layoutOther = dialog.findViewById<View>(R.id.layoutOther)
        val progress = dialog.findViewById<View>(R.id.progress)
        // Rounded corners for the dialog content
        layoutRoot.clipToOutline = true
        layoutRoot.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The corner radius is 16 dp turned into pixels, e.g. 16 * 3.0 density = 48 px.
                outline.setRoundRect(0, 0, view.width, view.height, 16 * view.resources.displayMetrics.density)
            }
        }
        // The TV and social spinners are built first, restoring tv and social; building them may
        // already enable Next, which the delayed check after show overrides.
        initSpinerTV(spinnerTv, buttonNext)
        initSpinerSocial(spinnerSocial, buttonNext)
        buttonCheck.setOnClickListener {
            // The trim predicate strips spaces and control characters from both ends, so a code
            // made only of spaces counts as blank and is refused before any lookup.
            val editableText = editPresenterId.text.toString().trim { it <= ' ' }
            if (editableText == "") {
                Toast.makeText(requireContext(), "Mã giới thiệu không đúng", Toast.LENGTH_SHORT).show()
                editPresenterId.requestFocus()
                return@setOnClickListener
            }
            getName(textName, imageAvatar, editableText, progress, buttonNext)
        }
        // Enter (IME_NULL) and Done start a lookup; every action is consumed and the keyboard is
        // hidden.
        editPresenterId.setOnEditorActionListener {_, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                val editableText = editPresenterId.text.toString().trim { it <= ' ' }
                getName(textName, imageAvatar,
                    editableText, progress, buttonNext)
            }
            GeneralUtils.hideKeyboard(activity)
            return@setOnEditorActionListener true
        }
        // Prefilling happens before the watchers are attached, so restoring a previous code does
        // not hide its result or change the Next state.
        editPresenterId.setText(presenterId)
        editOther.setText(other)
        // A changed presenter code has to be checked again
        editPresenterId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Any edit hides the previous lookup result, which puts the Next handler back into its
            // check-first state; Next itself is enabled whenever the code is non-blank.
            override fun afterTextChanged(s: Editable?) {
                textName.visibility = View.GONE
                imageAvatar.visibility = View.GONE
                buttonNext.isEnabled = editPresenterId.text.toString().trim().isNotEmpty()
            }
        })
        editOther.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                buttonNext.isEnabled = editOther.text.toString().trim().isNotEmpty()
            }
        })
        // Sub-layouts that showLayout switches between; layoutRoot is not in the list, so passing
        // it hides all four.
        val listLayout = arrayListOf(layoutSocial, layoutTv, layoutOther, layoutPresenter)
        initSpinerType(spinnerType)
        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (adapterView != null) {
                    GeneralUtils.hideKeyboard(context)
                    // Stores the picked label in type, which the Next handler and showDialog's
                    // dismiss listener branch on.
                    type = adapterView.getItemAtPosition(i).toString()
                    if (type == DEFAULT_STRING) {
                        buttonNext.isEnabled = false
                        showLayout(layoutRoot, listLayout)
                    } else if (type == TYPE_PRESENTER) {
                        showLayout(layoutPresenter, listLayout)
                    } else if (type == TYPE_SOCIAL) {
                        showLayout(layoutSocial, listLayout)
                        // A source already chosen in an earlier opening enables Next at once;
                        // otherwise the spinner's dropdown is opened for the user.
                        if (social != null) {
                            buttonNext.isEnabled = true
                        } else {
                            spinnerSocial.performClick()
                            buttonNext.isEnabled = false
                        }
                    } else if (type == TYPE_TV) {
                        showLayout(layoutTv, listLayout)
                        if (tv != null) {
                            buttonNext.isEnabled = true
                        } else {
                            spinnerTv.performClick()
                            buttonNext.isEnabled = false
                        }
                    } else if (type == TYPE_OTHER) {
                        showLayout(layoutOther, listLayout)
                        if (other != null) {
                            buttonNext.isEnabled = true
                        } else {
                            editOther.requestFocus()
                            buttonNext.isEnabled = false
                        }

                    }

                }


            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

        }
        // Closes without committing; isCommitKnow stays false, so showDialog only restores the
        // type label.
        buttonClose.setOnClickListener {
            dialog.dismiss()
        }
        // Validates the current source and commits the wire type and value, then closes. For a
        // presenter, view visibility records the lookup state: a visible avatar means a successful
        // lookup, a visible name without an avatar means a failed one, and neither means no lookup
        // yet.
        val listener = View.OnClickListener {
            GeneralUtils.hideKeyboard(context)
            if (type == TYPE_PRESENTER) {
                val editableText = editPresenterId.text.toString().trim { it <= ' ' }
                if (GeneralUtils.isEmpty(editableText)) {
                    GeneralUtils.showKeyboardFocus(activity, editPresenterId)
                    showDialogAutoClose("Mã giới thiệu không đúng. Vui lòng nhập và kiểm tra lại.")
                    return@OnClickListener
                }
                if (imageAvatar.visibility != View.VISIBLE) {
                    if (textName.visibility == View.VISIBLE) {
                        // ERROR
                        showDialogAutoClose("Mã giới thiệu không đúng. Vui lòng nhập và kiểm tra lại.")
                        return@OnClickListener
                    } else {
                        // VALIDATE
                        getName(textName, imageAvatar, editableText, progress, buttonNext, true)
                    }
                    return@OnClickListener
                }
                // TRUE
                mPresenterType = TYPE_PRESENTER_VALUE
                mPresenterValue = editableText
            } else if (type == TYPE_SOCIAL) {
                val editableText = social
                if (GeneralUtils.isEmpty(editableText)) {
                    showDialogAutoClose("Vui lòng chọn mạng xã hội.")
                    spinnerSocial.requestFocus()
                    return@OnClickListener
                }
                // TRUE
                mPresenterType = TYPE_SOCIAL_VALUE
                mPresenterValue = social
            } else if (type == TYPE_TV) {
                val editableText = tv
                if (GeneralUtils.isEmpty(editableText)) {
                    showDialogAutoClose("Vui lòng chọn đài truyền hình.")
                    spinnerTv.requestFocus()
                    return@OnClickListener
                }
                // TRUE
                mPresenterType = TYPE_TV_VALUE
                mPresenterValue = tv
            } else if (type == DEFAULT_STRING) {
                val editableText = tv
                if (GeneralUtils.isEmpty(editableText)) {
                    showDialogAutoClose("Vui lòng chọn hình thức bạn biết đến app Sample.example")
                    return@OnClickListener
                }
                // TRUE
                mPresenterType = TYPE_TV_VALUE
                mPresenterValue = tv
            } else if (type == TYPE_OTHER) {

                val editableText = editOther.text.toString().trim { it <= ' ' }
                if (GeneralUtils.isEmpty(editableText)) {
                    showDialogAutoClose("Bạn vui lòng nhập nội dung khác.")
                    return@OnClickListener
                }
                // TRUE
                val mOther = editOther.text.toString().trim()
                other = mOther
                mPresenterType = TYPE_OTHER_VALUE
                mPresenterValue = mOther
            }
            // isCommitKnow is the last thing set, and showDialog's dismiss listener branches on
            // it.
            dialog.dismiss()
            isCommitKnow = true
        }
        buttonNext.setOnClickListener(listener)
        try {
            dialog.show()
            // After one second, Next is enabled exactly when a referral is already committed,
            // replacing any state set while the dialog was being built.
            Handler(Looper.getMainLooper()).postDelayed({
                // Bắt sự kiệm khi vừa quay lại
                if (!mPresenterType.isNullOrEmpty() && !mPresenterValue.isNullOrEmpty()) buttonNext.isEnabled = true
                else buttonNext.isEnabled = false
            }, 1000.toLong())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return dialog
    }

    /**
     * The request object of the latest presenter lookup; getName cancels it before starting a new
     * one.
     */
    var myHttpRequestGetName: MyHttpRequest? = null
    /**
     * Looks up a presenter code through ServiceUtilTT.getNameUser and shows the spinner in
     * progress until the answer arrives. On failure msg carries the error text; on success msg is
     * the name and msg1 the avatar URL. isShowDialogConfirm is true only on the Next path.
     */
    private fun getName(textName: TextView?, imageAvatar: ImageView?, userId: String, progress: View?,
        buttonNext: View? = null, isShowDialogConfirm: Boolean = false) {
        if (myHttpRequestGetName != null) {
            myHttpRequestGetName?.cancel()
        }
        progress?.visibility = View.VISIBLE
        myHttpRequestGetName = ServiceUtilTT.getNameUser(context, userId, object : OnResultRequestListener {
            override fun onResult(isSuccess: Boolean, msg: String?, msg1: String?) {
                // If the fragment is detached, activity is null and the result is dropped.
                activity?.runOnUiThread {
                    progress?.visibility = View.GONE
                    // The code is recorded even when the lookup fails, so the field is refilled
                    // with it next time.
                    presenterId = userId
                    // Failure state: red message with the avatar hidden and the name visible; the
                    // Next handler reads that combination as an invalid code.
                    if (!isSuccess) {
                        textName?.text = msg
                        textName?.setTextColor(Color.RED)
                        showDialogAutoClose(msg)
                        imageAvatar?.visibility = View.GONE
                        textName?.visibility = View.VISIBLE
                        presenterName = ""
                        buttonNext?.isEnabled = false
                    } else {
                        val mName = msg
                        presenterName = mName
                        presenterAvatar = msg1
                        textName?.setTextColor(Color.parseColor("#4f8cff"))
                        textName?.text = mName
                        textName?.visibility = View.VISIBLE
                        imageAvatar?.visibility = View.VISIBLE
                        if (!GeneralUtils.isEmpty(msg1))
                            GeneralUtils.loadImageCircle(context, imageAvatar, msg1, R.drawable.avatar_placeholder)

                        // Asks the user to check the presenter shown before pressing Next again.
                        if (isShowDialogConfirm) {
                            showDialogAutoClose("Vui lòng kiểm tra thông tin người giới thiệu đã đúng chưa?")
                        }
                    }
                }
            }

        })
    }


    /**
     * Makes the matching view VISIBLE and every other view in the list INVISIBLE, which keeps
     * their space in the layout; with no match all are hidden, and a null or empty argument
     * changes nothing.
     */
    private fun showLayout(layout: View?, layoutArrayList: ArrayList<View>?) {
        if (layoutArrayList == null || layoutArrayList.size == 0 || layout == null)
            return
        for (item in layoutArrayList) {
            if (item == layout) {
                item.visibility = View.VISIBLE
            } else {
                item.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Same preselect-or-insert scheme as initSpinProvice for the TV list; its listener also
     * enables Next only for a real choice. Entries with a leading space, such as " Bắc Ninh",
     * still match a stored value because both sides are trimmed.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initSpinerTV(spinner: Spinner, buttonNext: View) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                GeneralUtils.hideKeyboard(context)
                if (adapterView != null) {
                    tv = adapterView.getItemAtPosition(i).toString().trim { it <= ' ' }
                    if (tv == DEFAULT_STRING.trim { it <= ' ' }) {
                        tv = null
                        buttonNext.isEnabled = false
                    } else {
                        buttonNext.isEnabled = true
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

        }

        val listSpinerTv = arrayOf(DEFAULT_STRING, "Hà Nội", "Bắc Giang", "Bắc Kạn", " Bắc Ninh", " Bình Phước",
        "Hà Nam", "Hưng Yên", "Khánh Hòa", "Lạng Sơn", "Lào Cai", "Nghệ An", "Ninh Bình", "Quảng Ninh", "Quảng Trị",
        "Thái Bình", "Thái Nguyên", "Thanh Hóa", "Thừa Thiên Huế", "Tiền Giang", "Trà Vinh", "Tuyên Quang",
        "Vĩnh Long", "Vĩnh Phúc", "Khác")
        val listTv = listSpinerTv.toList()
        val listTvArrayList = ArrayList(listTv)
        var i = 0
        var check = false
        if (!tv.isNullOrEmpty()) {
            if (listTvArrayList.isNotEmpty()) {
                for (itemPos in listTvArrayList.indices) {
                    if (listTvArrayList[itemPos].trim()
                            .lowercase(Locale.ROOT) == tv!!.trim()
                            .lowercase(Locale.ROOT)
                    ) {
                        i = itemPos
                        check = true
                    }
                }
            }
            if (!check) {
                listTvArrayList.add(0, tv!!)
            }
        }
        val adapterSpinnerTv: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), R.layout.item_spinner_user, listTvArrayList)
        adapterSpinnerTv.setDropDownViewResource(R.layout.item_spinner_user_drop)
        spinner.adapter = adapterSpinnerTv
        if (i > 0) {
            spinner.setSelection(i)
        }
    }

    /**
     * Same scheme for the social list: selecting the placeholder clears social and disables Next,
     * and any other row enables it.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initSpinerSocial(spinner: Spinner, buttonNext: View) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (adapterView != null) {
                    GeneralUtils.hideKeyboard(context)
                    social = adapterView.getItemAtPosition(i).toString().trim { it <= ' ' }
                    if (social == DEFAULT_STRING.trim { it <= ' ' }) {
                        social = null
                        buttonNext.isEnabled = false
                    } else {
                        buttonNext.isEnabled = true
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        val listSocial = ArrayList<String>()
        listSocial.add(DEFAULT_STRING)
        listSocial.add("Facebook")
        listSocial.add("Instagram")
        listSocial.add("YouTube")
        listSocial.add("TikTok")
        listSocial.add("Twitter")
        listSocial.add("Khác")
        var i = 0
        var check = false
        if (!social.isNullOrEmpty()) {
            if (listSocial.isNotEmpty()) {
                for (itemPos in listSocial.indices) {
                    if (listSocial[itemPos].trim()
                            .lowercase(Locale.ROOT) == social!!.trim()
                            .lowercase(Locale.ROOT)
                    ) {
                        i = itemPos
                        check = true
                    }
                }
            }
            if (!check) {
                listSocial.add(0, social!!)
            }
        }
        val adapterSpinnerSocial: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), R.layout.item_spinner_user, listSocial)
        adapterSpinnerSocial.setDropDownViewResource(R.layout.item_spinner_user_drop)
        spinner.adapter = adapterSpinnerSocial
        if (i > 0) {
            spinner.setSelection(i)
        }
    }

    /**
     * Restores the stored type label; a label that is not in the list is inserted at row 0. The
     * selection listener is attached by the caller after this returns.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun initSpinerType(spinner: Spinner) {
        val listType = ArrayList<String>()
        listType.add(DEFAULT_STRING)
        listType.add(TYPE_TV)
        listType.add(TYPE_SOCIAL)
        listType.add(TYPE_PRESENTER)
        listType.add(TYPE_OTHER)
        var i = 0
        var check = false
        if (!type.isNullOrEmpty()) {
            if (listType.isNotEmpty()) {
                for (itemPos in listType.indices) {
                    if (listType[itemPos].trim()
                            .lowercase(Locale.ROOT) == type!!.trim()
                            .lowercase(Locale.ROOT)
                    ) {
                        i = itemPos
                        check = true
                    }
                }
            }
            if (!check) {
                listType.add(0, type!!)
            }
        }
        val adapterSpinnerType: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), R.layout.item_spinner_user, listType)
        adapterSpinnerType.setDropDownViewResource(R.layout.item_spinner_user_drop)
        spinner.adapter = adapterSpinnerType
        if (i > 0) {
            spinner.setSelection(i)
        }
    }
    // Shows a dialog that closes itself after 2 seconds
    private fun showDialogAutoClose(msg: String?) {
        // Null or empty messages show nothing.
        if (msg.isNullOrEmpty()) return
        val host = activity
        val dialog = GeneralUtils.showDialog(host, msg)
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed close runs only if the host activity still exists and the user has not
            // already closed the dialog.
            if (host?.isDestroyed == false && dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        }, 2000)
    }

    /**
     * onShow comes from onViewCreated and onDismiss from every dismissal, carrying the success
     * flag, the messenger flag and all collected fields.
     */
    interface OnShowDismissListener {
        fun onShow()
        fun onDismiss(isSuccess: Boolean, isShowFacebookMessenger: Boolean, userName: String?,
          password: String?, gender: String?, job: String?, address: String?, presenterType: String?, presenterValue: String?)
    }

    private fun validButtonConfirm() {
    }
}
