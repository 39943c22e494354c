/*
 * Shows a chat input as a fully expanded, transparent, non-dimming bottom sheet and passes each
 * non-blank message to onClickListener. onViewCreated sets up the sheet for when it shows, sets
 * isViewCreated and calls checkRefresh. checkRefresh then runs init, which connects the field's
 * Send action and the send button to submitSend. onResume focuses the field and raises the
 * keyboard, and onDismiss lowers it again.
 */
package vn.galnodex.interactive.chat

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

@Suppress("DEPRECATION")
class ChatFragment() : BottomSheetDialogFragment() {
    /**
     * Receives onShow when the view is created, not when the dialog becomes visible, and onDismiss
     * before the base dismissal runs.
     */
    var onShowDismissListener: OnShowDismissListener? = null
    var bottomSheetDialog: BottomSheetDialog? = null

    interface OnClickButtonSendListenner {
        fun onClick(message: String)
    }
    var onClickListener: OnClickButtonSendListenner? = null

    private var isViewCreated = false
    private val endFix = "VND"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_interactive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        // The sheet is set up when it shows: skipCollapsed plus STATE_EXPANDED opens it fully.
        // With dragging off, the sheet can still be closed by a touch outside.
        dialog?.setOnShowListener {
            bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog?.behavior?.skipCollapsed = true
            bottomSheetDialog?.behavior?.isDraggable = false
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
        // A dim amount of zero leaves the screen behind the sheet undarkened.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    /**
     * Runs init at once if the view exists; otherwise it retries every 2000 ms on the main thread.
     * When called from onViewCreated the flag is already true, so init runs immediately.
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

    }
    fun initControl() {
        requireView().findViewById<EditText>(R.id.editChat).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitSend()
                true
            } else false
        }

        requireView().findViewById<ImageView>(R.id.buttonSend).setOnClickListener {
            submitSend()
        }
    }

    private fun submitSend() {
        // The input is trimmed before the check and before sending, so "  hi " is delivered as
        // "hi". A field holding only spaces just regains focus, with nothing sent or cleared.
        val text = requireView().findViewById<EditText>(R.id.editChat).text.toString()
        val trimmedText = text.trim()
        if (trimmedText.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editChat).requestFocus()
            return
        }
        onClickListener?.onClick(trimmedText)
        requireView().findViewById<EditText>(R.id.editChat).setText("")
    }

    override fun onDismiss(dialog: DialogInterface) {
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
        hideKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun setupBackPressListener() {
        // Vô hiệu hóa sự kiện nút back
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }
    /**
     * Toggles the soft input only when AppUtils.isShowKeyboard returns true, so the toggle closes
     * the keyboard rather than opening it.
     */
    fun hideKeyboard() {
        if (AppUtils.isShowKeyboard(requireContext())) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Match the activity's system UI visibility
        try {
            // Copies the activity's system UI flags to the dialog window. Any exception, such as
            // requireActivity failing while detached, is ignored.
            dialog?.window?.decorView?.systemUiVisibility = requireActivity().window.decorView.systemUiVisibility
        } catch (e: Exception) {}

        //Show keyboard
        view?.findViewById<EditText>(R.id.editChat)?.post {
            // Posted to the field, so requesting focus and showSoftInput run later on the UI
            // thread, once the view is attached.
            view?.findViewById<EditText>(R.id.editChat)?.requestFocus()
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                view?.findViewById(R.id.editChat),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }
}
