/*
 * Waits for a permission request to succeed before showing the voice control fragment with a
 * message instead of a case. It then records the created fragment in a reference shared with the
 * caller.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.app.Activity
import kotlin.jvm.internal.Ref
import vn.galnodex.voicecontrol.adapter.ItemUtilityAdapter
import vn.galnodex.voicecontrol.model.ItemUtility

class ShowFragmentWithMsgPermissionListener(
    private val voiceControlFragment: Ref.ObjectRef<VoiceControlFragment>,
    private val activity: Activity,
    private val msg: String?,
    private val onResultListener: VoiceControllerManager.OnResultListener?,
    private val isListenerAfter: Boolean,
    private val isSpeak: Boolean,
    private val suggestList: Array<String>?,
    private val itemUtilityList: ArrayList<ItemUtility>?,
    private val onClickItemUtilityListener: ItemUtilityAdapter.OnItemClickListener?,
    private val heightPx: Int,

    ) :
    MyRequestPermissions.OnMyRequestPermissionListener {
    override fun onPermissionGranted() {

        // This calls the message overload of showFragment. Its argument order differs from the
        // item-based overload, so the order here must follow that signature.
        voiceControlFragment.element =
            VoiceControlFragment.showFragment(
                activity,
                msg,
                onResultListener,
                isListenerAfter,
                isSpeak,
                suggestList,
                itemUtilityList,
                onClickItemUtilityListener,
                heightPx
            )
    }

    override fun onPermissionDenied() {

    }
}
