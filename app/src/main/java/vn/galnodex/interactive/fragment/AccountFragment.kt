/*
 * Shows an account menu as an expanded, draggable, transparent, non-dimming bottom sheet with the
 * user name, and forwards each menu choice to onButtonClickListenner. onViewCreated keeps the
 * restored bundle, sets up the sheet for when it shows and calls checkRefresh, which runs initData
 * and initControl once the view exists. initData reads the name from the "data" key and shows or
 * hides two options based on the ROLE and USER_STATUS arguments. onSaveInstanceState writes the
 * name back under "data", so a recreated fragment can read it.
 */
package vn.galnodex.interactive.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

@Suppress("DEPRECATION")
class AccountFragment() : BottomSheetDialogFragment() {
    /**
     * Receives onShow when the view is created and onDismiss before the base dismissal.
     */
    var onShowDismissListener: OnShowDismissListener? = null
    var bottomSheetDialog: BottomSheetDialog? = null

    interface OnButtonClickListenner {
        fun onClickBuy()
        fun onClickHistory()
        fun onClickGit()
        fun onClickSupport()
        fun onClickSignOut()
        fun onClickSetUp()
        fun onClickConfirm()
    }
    var onButtonClickListenner: OnButtonClickListenner? = null

    var data: String? = null
    /**
     * Filled by initData and written to saved state.
     */
    var username: String? = null

    private var isViewCreated = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept in a field because initData runs later through checkRefresh and has no other way to
        // reach the restored bundle.
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setOnShowListener {
            bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog?.behavior?.skipCollapsed = true
            // Dragging stays on, so the sheet can be swiped down as well as closed by a tap
            // outside.
            bottomSheetDialog?.behavior?.isDraggable = true
            bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            // Set the transparent background
            val bottomSheet = bottomSheetDialog?.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }

        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI flags to the dialog window. Exceptions, such as
            // requireActivity failing while detached, are ignored.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
        } catch (e: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key that initData reads, so the name survives recreation. username must
        // already be set at this point, which it is once initData has run.
        outState.putString("data", username!!)
        super.onSaveInstanceState(outState)
    }
    var savedInstanceState: Bundle? = null

    /**
     * Runs init immediately when the view exists; otherwise it retries every 2000 ms on the main
     * thread.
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
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
    }
    fun initData() {
        // For "data", restored state wins over arguments; whichever bundle is used must hold "data", since a
        // missing value throws at the !!.
        val bundle = savedInstanceState ?: arguments
        username = bundle?.getString("data")!!
        // ROLE defaults to false and USER_STATUS defaults to "2" when missing. Both are read from
        // arguments only, never from saved state.
        val role = arguments?.getBoolean("ROLE", false) ?: false
        val userStatus = arguments?.getString("USER_STATUS", "2") ?: "2"
        if (role) {
            requireView().findViewById<LinearLayout>(R.id.buttonSetUp).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.buttonSetUp).visibility = View.GONE
        }
        // Confirm is shown for status "2" or "0", including a missing status, since that defaults
        // to "2". A status of "1", or any other value, hides it.
        if (userStatus == "2" || userStatus == "0") {
            requireView().findViewById<LinearLayout>(R.id.buttonConfirm).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.buttonConfirm).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.textName).text = username
    }
    fun initControl() {
        // Each handler dismisses the sheet first and then calls the matching callback. With a null
        // listener, only the dismissal happens.
        requireView().findViewById<TextView>(R.id.buttonBuyChip).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickBuy()
        }
        requireView().findViewById<TextView>(R.id.buttonHistory).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickHistory()
        }
        requireView().findViewById<TextView>(R.id.buttonGit).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickGit()
        }
        requireView().findViewById<TextView>(R.id.buttonSupport).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickSupport()
        }
        requireView().findViewById<TextView>(R.id.buttonSignOut).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickSignOut()
        }
        requireView().findViewById<LinearLayout>(R.id.buttonSetUp).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickSetUp()
        }
        requireView().findViewById<LinearLayout>(R.id.buttonConfirm).setOnClickListener {
            dismiss()
            onButtonClickListenner?.onClickConfirm()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is told before the base dismissal runs.
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
