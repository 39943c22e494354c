/*
 * Waits for a permission request to succeed before showing the voice control fragment with a case,
 * suggestions and utility items. It then stores the created fragment in a reference it shares with
 * the caller.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.app.Activity
import kotlin.jvm.internal.Ref
import vn.galnodex.voicecontrol.adapter.ItemUtilityAdapter
import vn.galnodex.voicecontrol.model.ItemCase
import vn.galnodex.voicecontrol.model.ItemUtility

class ShowFragmentWithItemsPermissionListener(
    private val voiceControlFragment: Ref.ObjectRef<VoiceControlFragment>,
    private val activity: Activity,
    private val itemCase: ItemCase?,
    private val suggestList: Array<String>?,
    private val onResultListener: VoiceControllerManager.OnResultListener?,
    private val itemUtilityList: ArrayList<ItemUtility>?,
    private val onClickItemUtilityListener: ItemUtilityAdapter.OnItemClickListener?,
    private val isListenerAfter: Boolean,
    private val isSpeak: Boolean,
    private val heightPx: Int,
) :
    MyRequestPermissions.OnMyRequestPermissionListener {
    override fun onPermissionGranted() {

        // Every constructor argument passes to showFragment unchanged, and only the returned
        // fragment is kept.
        voiceControlFragment.element = VoiceControlFragment.showFragment(
            activity,
            itemCase,
            suggestList,
            onResultListener,
            itemUtilityList,
            onClickItemUtilityListener,
            isListenerAfter,
            isSpeak,
            heightPx,
        )
    }

    override fun onPermissionDenied() {

    }
}
