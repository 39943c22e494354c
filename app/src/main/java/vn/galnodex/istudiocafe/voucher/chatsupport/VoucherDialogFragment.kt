/*
 * Shows a list of ItemVoucher entries in a bottom sheet dialog, reading the list and an optional
 * fixed height from a Bundle. onViewCreated sets the sheet to open fully expanded, reports onShow,
 * then calls checkRefresh, which leads to init running initUI, initData and initControl in that
 * order. initData picks the saved state or the arguments, resizes layoutRoot and passes the list
 * to updateUI. updateUI builds a VoucherAdapter for the rcvBid RecyclerView, or dismisses the
 * dialog when there is nothing to show. onSaveInstanceState writes the same "data" and "height"
 * keys, so a recreated fragment rebuilds the same list, and onDismiss reports back through
 * onShowDismissListener.
 */
package vn.galnodex.istudiocafe.voucher.chatsupport

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.istudiocafe.voucher.ItemVoucher
import vn.galnodex.istudiocafe.voucher.VoucherAdapter
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class VoucherDialogFragment : BottomSheetDialogFragment() {
    var adapter: VoucherAdapter? = null
    var data: String? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    private var isViewCreated = false
    /**
     * Handed to the adapter in updateUI, so it must be set before the list is shown. A later
     * assignment does not reach an adapter that is already built.
     */
    var onItemClickListener: VoucherAdapter.OnItemClickListener? = null

    var onShowDismissListener: OnShowDismissListener? = null
    var list: ArrayList<ItemVoucher>? = null
    var savedInstanceState: Bundle? = null
     override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voucher_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept so that initData can prefer the restored bundle over the arguments.
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)

        // Runs when the dialog window is shown, which happens after this method. skipCollapsed
        // together with STATE_EXPANDED makes the sheet open at full height and go straight to
        // hidden when dragged down. A missing design_bottom_sheet view only skips the transparent
        // background.
        dialog?.setOnShowListener { dialog: DialogInterface ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheet: View =
                bottomSheetDialog!!.findViewById(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        // Set before checkRefresh, so checkRefresh calls init at once instead of posting a retry.
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("data", list)
        // The height is always taken from the arguments. It is 0 when absent, which initData
        // treats as no fixed height.
        outState.putInt("height", arguments?.getInt("height") ?: 0)
        super.onSaveInstanceState(outState)
    }

    // Retries every 2 seconds until the view has been created
     fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
            return
        }
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }

    fun initData() {
        // A restored state takes precedence over arguments. Both use the "data" and "height" keys,
        // and onSaveInstanceState writes both back.
        val bundle: Bundle? = savedInstanceState ?: arguments
        val height = bundle?.getInt("height")
        if (height!= null && height > 0) {
            Loggers.e("BID","HeightBidMulti"+height)
            val layoutRoot:RelativeLayout? = view?.findViewById(R.id.layoutRoot)
            // The sheet's container has already given the root its own (margin) params: only
            // their size changes, as a plain ViewGroup.LayoutParams fails the container's measure.
            if (layoutRoot!= null) {
                val params = layoutRoot.layoutParams ?: ViewGroup.LayoutParams(0, 0)
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = height
                layoutRoot.layoutParams = params
            }
        }
        // A bundle without a "data" list throws a NullPointerException here, so callers must
        // always supply that key.
        list = bundle?.getParcelableArrayList("data")!!
            updateUI(list)
    }

    fun updateUI(itemList: java.util.ArrayList<ItemVoucher>?) {

        // An empty or missing list closes the sheet instead of showing an empty one.
        if (itemList == null || itemList.size == 0) {
            dismiss()
            return
        }
        adapter = VoucherAdapter(requireActivity() as Activity,list!!, VoucherAdapter.STYLE_LIST_STRING,1)
        val layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )
        view?.findViewById<RecyclerView>(R.id.rcvBid)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.rcvBid)?.adapter = adapter
        adapter?.onItemClickListener = onItemClickListener
    }

    private fun initUI() {}
    fun initControl() {}

    override fun onDismiss(dialog: DialogInterface) {
        // The listener hears of the dismissal before the fragment's own dismiss handling runs.
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
