/*
 * Shows a list of bid items in a bottom sheet that opens fully expanded over an undimmed screen,
 * with a transparent sheet container. Items arrive as a parcelable list under "data", with an
 * optional pixel height under "height", either in the fragment arguments or in the saved state
 * written by onSaveInstanceState. Once the view exists, checkRefresh runs init, which sizes the
 * root layout, keeps only active items and binds them to a new ItemBidMultiAdapter whose button
 * clicks are forwarded to onItemClickListener. The adapter's timers are stopped before every
 * rebind and on dismiss, and onShowDismissListener is told when the sheet shows and closes.
 */
package vn.galnodex.interactive.bidMulti

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class BidMultiFragment : BottomSheetDialogFragment() {
    private var isViewCreated = false
    var bottomSheetDialog: BottomSheetDialog? = null
    var adapter: ItemBidMultiAdapter? = null
    var onItemClickListener: ItemBidMultiAdapter.OnItemClickListener? = null
    var onShowDismissListener: OnShowDismissListener? = null
    var data: String? = null
    /**
     * Items currently on screen after filtering; this is what onSaveInstanceState stores under
     * "data".
     */
    var list: ArrayList<ItemBidMulti>? = null
    /**
     * Kept from onViewCreated so initData can prefer the restored bundle over the arguments.
     */
    var savedInstanceState: Bundle? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_bid_multi, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true);
        // Runs when the dialog is shown: skipCollapsed makes a downward drag hide the sheet
        // instead of stopping at a collapsed height, and clearing the container background lets
        // the layout's own background show; if the container view is not found, the background is
        // left as is.
        dialog?.setOnShowListener { dialog1 ->
            bottomSheetDialog = dialog1 as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED

            val bottomSheetInternal =
                bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        // Called here in onViewCreated, before the show listener above has run.
        onShowDismissListener?.onShow()
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Zero dim keeps the screen behind the sheet at full brightness.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        try {
            // Copies the activity's system UI visibility flags onto the dialog window; any
            // exception, such as requireActivity throwing when the fragment is detached, is
            // ignored.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window.decorView!!.systemUiVisibility
        } catch (e: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("data", list)
        // Height is copied from the arguments so a recreated fragment gets the same size from its
        // restored bundle.
        outState.putInt("height", arguments?.getInt("height") ?: 0)
        super.onSaveInstanceState(outState)
    }

    fun checkRefresh() {
        if (!isViewCreated) {
            // Polls every two seconds on the main thread until onViewCreated has set
            // isViewCreated.
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000L)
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
        kotlin.run {
            // A restored bundle wins over the arguments; on first creation savedInstanceState is
            // null, so the arguments are read.
            val savedInstanceState = savedInstanceState ?: arguments
            val height = savedInstanceState?.getInt("height")
            // Bundle.getInt gives 0 for a missing key, so the layout is resized only for a
            // positive value; for example, 600 makes the root full width by 600 pixels tall.
            if (height != null && height > 0) {
                Loggers.e("BID", "HeightBidMulti$height")
                val params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height
                )
                getView()?.findViewById<RelativeLayout?>(R.id.layoutRoot)?.layoutParams = params
            }

            val list: ArrayList<ItemBidMulti>? =
                if (savedInstanceState == null) null else savedInstanceState.getParcelableArrayList("data")
            this.list = list!!
            updateUI(list)
        }
    }

    fun initControl() {
        getView()?.findViewById<ImageView?>(R.id.buttonClose)!!.setOnClickListener(this::onClickBack)
    }

    private fun onClickBack(view: View) {
        dismiss()
    }

    fun updateUI(itemList: ArrayList<ItemBidMulti>?) {
        // Stops the countdowns of the previous adapter before it is replaced.
        adapter?.stopAllTimer()
        if (itemList == null || itemList.size == 0) {
            dismiss()
            return
        }

        kotlin.run {
            val itemListActive = ArrayList<ItemBidMulti>()
            for (i in itemList) {
                // Only items with status "1" are shown: for statuses "1", "0", "1" two rows
                // remain, and if none match, the sheet is dismissed.
                if (i.status == "1") itemListActive.add(i)
            }
            list = itemListActive
            if (itemListActive.size == 0) {
                dismiss()
                return
            }
        }

        kotlin.run {
            adapter = ItemBidMultiAdapter(requireContext(), list!!, 1, 1, 1)
            val mLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            getView()?.findViewById<RecyclerView?>(R.id.rcvBid)?.layoutManager = mLayoutManager
            getView()?.findViewById<RecyclerView?>(R.id.rcvBid)?.adapter = adapter
            // Each callback is passed on unchanged to the listener set on this fragment, if any.
            adapter?.onItemClickListener = object : ItemBidMultiAdapter.OnItemClickListener {
                override fun onClickOk(itemObject: ItemBidMulti, position: Int) {
                    onItemClickListener?.onClickOk(itemObject, position)
                }

                override fun onClickNo(itemObject: ItemBidMulti, position: Int) {
                    onItemClickListener?.onClickNo(itemObject, position)
                }

                override fun onClickBid(itemObject: ItemBidMulti, position: Int) {
                    onItemClickListener?.onClickBid(itemObject, position)
                }
            }
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        // Timers are stopped and the listener is told before the base class finishes dismissing.
        adapter?.stopAllTimer()
        if (onShowDismissListener != null) {
            onShowDismissListener!!.onDismiss()
        }
        super.onDismiss(dialog)
    }
}
