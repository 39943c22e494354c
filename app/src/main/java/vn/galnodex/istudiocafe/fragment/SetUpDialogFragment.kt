/*
 * Shows a bottom-sheet form for editing connection settings (game port, chat port, livestream URL,
 * base URL, channel ID and a test flag) that are kept in SharedPreferencesManager. When the view
 * is created, the sheet is set to open fully expanded, the form is filled from stored preferences,
 * and the click handlers are wired. Three buttons only refill the fields: from stored preferences,
 * from ServiceUtilTT.itemInteractiveConfig, or from built-in defaults. Only the confirm button
 * writes anything back, and it also copies the channel ID into ConstantTT.CHANEL_ID. The owner
 * assigns onResultListener and onShowDismissListener before showing the sheet, and is told about
 * show, confirm and dismiss.
 */
package vn.galnodex.istudiocafe.fragment

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.listener.OnResultListener
import vn.galnodex.istudiocafe.util.GeneralUtils
import vn.galnodex.istudiocafe.util.ServiceUtilTT
import vn.galnodex.istudiocafe.util.SharedPreferencesManager
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class SetUpDialogFragment : BottomSheetDialogFragment() {
    /**
     * Stays null until the dialog's show listener runs, so it is not usable during onViewCreated
     * itself.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    var onResultListener: OnResultListener? = null
    var onShowDismissListener: OnShowDismissListener? = null
    var data: String? = null
    /**
     * Copied from onViewCreated's parameter; it is null on a first creation.
     */
    var savedInstanceState: Bundle? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment machinery attaches the returned view
        // itself.
        val v = inflater.inflate(R.layout.fragment_setup, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // Behaviour settings go in the show listener because they are applied once the dialog is
        // showing. With skipCollapsed true and the state set to STATE_EXPANDED, the sheet opens at
        // full height. Dragging it down dismisses it instead of stopping at a collapsed height.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The Material container view is made transparent so that only the layout's own
            // background is visible. If the view is not found, the listener returns early, and
            // only this colour change is skipped.
            val bottomSheet = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        // Fired here when the view is created, not from the show listener, so it can run before
        // the dialog is actually on screen.
        onShowDismissListener?.onShow()

        init()
    }

    /**
     * Both called steps use requireView(), so this must run only after onCreateView has returned a
     * view. Filling the fields runs before the handlers are attached.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {

    }

    /**
     * The checkbox mirrors isTest. Each text field receives its stored value, or "" when that
     * value is null or empty, so a missing preference shows as a blank field.
     */
    fun initData() {
        requireView().findViewById<CheckBox>(R.id.checkTest).isChecked =
            SharedPreferencesManager.isTest(context)
        requireView().findViewById<EditText>(R.id.editPortGame)
            .setText(if (SharedPreferencesManager.getPortGame(context).isNullOrEmpty()) "" else SharedPreferencesManager.getPortGame(context))
        requireView().findViewById<EditText>(R.id.editPortChat)
            .setText(if (SharedPreferencesManager.getPortChat(context).isNullOrEmpty()) "" else SharedPreferencesManager.getPortChat(context))
        requireView().findViewById<EditText>(R.id.editUrlLiveStream)
            .setText(if (SharedPreferencesManager.getUrlStream(context).isNullOrEmpty()) "" else SharedPreferencesManager.getUrlStream(context))
        requireView().findViewById<EditText>(R.id.editBaseUrl)
            .setText(if (SharedPreferencesManager.getBaseUrlGame(context).isNullOrEmpty()) "" else SharedPreferencesManager.getBaseUrlGame(context))
        requireView().findViewById<EditText>(R.id.editChannelId)
            .setText(if (SharedPreferencesManager.getChannelID(context).isNullOrEmpty()) "" else SharedPreferencesManager.getChannelID(context))
    }


    fun initControl() {
        // The checkbox state is always saved. A text field is saved, trimmed, only when its raw
        // text is non-empty, so clearing a field keeps the old stored value. The check runs on the
        // untrimmed text: an input of "  " passes the check and stores "" after trimming.
        requireView().findViewById<TextView>(R.id.buttonConfirm)?.setOnClickListener {
            val context = context
            SharedPreferencesManager.saveIsTest(
                context, requireView().findViewById<CheckBox>(R.id.checkTest).isChecked
            )

            if (requireView().findViewById<EditText>(R.id.editPortGame).text.toString()
                    .isNotEmpty()
            ) {
                SharedPreferencesManager.savePortGame(
                    context, requireView().findViewById<EditText>(R.id.editPortGame).text.toString().trim()
                )
            }

            if (requireView().findViewById<EditText>(R.id.editUrlLiveStream).text.toString()
                    .isNotEmpty()
            ) {
                SharedPreferencesManager.saveUrlStream(
                    context,
                    requireView().findViewById<EditText>(R.id.editUrlLiveStream).text.toString().trim()
                )
            }


            if (requireView().findViewById<EditText>(R.id.editPortChat).text.toString()
                    .isNotEmpty()
            ) {
                SharedPreferencesManager.savePortChat(
                    context, requireView().findViewById<EditText>(R.id.editPortChat).text.toString().trim()
                )
            }
            if (requireView().findViewById<EditText>(R.id.editBaseUrl).text.toString()
                    .isNotEmpty()
            ) {
                SharedPreferencesManager.saveBaseURL(
                    context, requireView().findViewById<EditText>(R.id.editBaseUrl).text.toString().trim()
                )
            }

            if (requireView().findViewById<EditText>(R.id.editChannelId).text.toString()
                    .isNotEmpty()
            ) {
                SharedPreferencesManager.saveChannelID(
                    context,
                    requireView().findViewById<EditText>(R.id.editChannelId).text.toString().trim()
                )
                // Also updates the in-memory ConstantTT.CHANEL_ID, so code that reads it directly
                // sees the new ID without going back to preferences.
                ConstantTT.CHANEL_ID =
                    requireView().findViewById<EditText>(R.id.editChannelId).text.toString()
                        .trim()
            }

            // Reports success with an empty message once the saves are done. dismiss() then
            // triggers onDismiss, which notifies onShowDismissListener.
            onResultListener?.onResult(true, "")


            dismiss()
        }

        // Closes the sheet without saving. Field edits are discarded and onResultListener is not
        // called.
        requireView().findViewById<ImageView>(R.id.buttonBack)?.setOnClickListener {
            dismiss()
        }

        // Fills four fields from the shared config object, but leaves the channel ID field and the
        // checkbox unchanged. If that config is null, it shows a toast and leaves the fields
        // untouched. Nothing is stored until confirm is pressed.
        requireView().findViewById<TextView>(R.id.buttonServer).setOnClickListener {
            val itemInteractiveConfig = ServiceUtilTT.itemInteractiveConfig
            if (itemInteractiveConfig == null) {
                GeneralUtils.showToast(activity as Activity?, "Không có dư liệu")
                return@setOnClickListener
            }

            requireView().findViewById<EditText>(R.id.editPortGame)
                .setText(if (itemInteractiveConfig.portSocket.isNullOrEmpty()) "" else itemInteractiveConfig.portSocket)
            requireView().findViewById<EditText>(R.id.editPortChat)
                .setText(if (itemInteractiveConfig.portSupport.isNullOrEmpty()) "" else itemInteractiveConfig.portSupport)
            requireView().findViewById<EditText>(R.id.editUrlLiveStream)
                .setText(if (itemInteractiveConfig.urlLivestream.isNullOrEmpty()) "" else itemInteractiveConfig.urlLivestream)
            requireView().findViewById<EditText>(R.id.editBaseUrl)
                .setText(if (itemInteractiveConfig.baseUrl.isNullOrEmpty()) "" else itemInteractiveConfig.baseUrl)

        }

        // Reloads the stored values, discarding unsaved edits. It does the same as initData,
        // except that the checkbox keeps its current state.
        requireView().findViewById<TextView>(R.id.buttonUser).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editPortGame)
                .setText(if (SharedPreferencesManager.getPortGame(context).isNullOrEmpty()) "" else SharedPreferencesManager.getPortGame(context))
            requireView().findViewById<EditText>(R.id.editPortChat)
                .setText(if (SharedPreferencesManager.getPortChat(context).isNullOrEmpty()) "" else SharedPreferencesManager.getPortChat(context))
            requireView().findViewById<EditText>(R.id.editUrlLiveStream)
                .setText(if (SharedPreferencesManager.getUrlStream(context).isNullOrEmpty()) "" else SharedPreferencesManager.getUrlStream(context))
            requireView().findViewById<EditText>(R.id.editBaseUrl)
                .setText(if (SharedPreferencesManager.getBaseUrlGame(context).isNullOrEmpty()) "" else SharedPreferencesManager.getBaseUrlGame(context))
            requireView().findViewById<EditText>(R.id.editChannelId)
                .setText(if (SharedPreferencesManager.getChannelID(context).isNullOrEmpty()) "" else SharedPreferencesManager.getChannelID(context))

        }

        // Fills fixed preset values. The channel ID comes from the current ConstantTT.CHANEL_ID,
        // so after a confirmed change it shows that newer ID, not a fixed one. These values are
        // stored only on confirm.
        requireView().findViewById<TextView>(R.id.buttonDefault).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editPortGame)
                .setText("wss://api.auction.example:8088/interactive?")
            requireView().findViewById<EditText>(R.id.editPortChat)
                .setText("wss://api.auction.example:8088/interactive?")
            requireView().findViewById<EditText>(R.id.editUrlLiveStream)
                .setText("rtmp://lms-public-ingest.swiftfederation.com/live/STREAM_KEY")
            requireView().findViewById<EditText>(R.id.editBaseUrl)
                .setText("http://api.auction.example/")
            requireView().findViewById<EditText>(R.id.editChannelId)
                .setText(ConstantTT.CHANEL_ID)
        }

    }


    /**
     * Notifies the listener before the base class finishes dismissing. This runs for the back
     * button, for confirm and for a tap outside the sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

}
