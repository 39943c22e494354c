package vn.galnodex.istudiocafe.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.listener.OnScrolledRecyckerViewListener

/**
 * Bottom sheet that hosts a NewsFragment created with type 6 and a back button that dismisses it.
 * It opens fully expanded and skips the collapsed state. A scroll listener on the news list lets
 * the sheet be dragged only when the list is at its top, so dragging inside a scrolled list moves
 * the list, not the sheet.
 */
class NotificationFragment : BottomSheetDialogFragment() {
    /**
     * Assigned in the show listener and read by the scroll callback.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_notification, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expansion is set when the dialog is shown, because the behavior belongs to the shown
        // BottomSheetDialog; skipCollapsed makes a dismiss drag go straight to hidden.
        dialog?.setOnShowListener {
            bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog.behavior.skipCollapsed = true
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        initUI()
        initControl()
    }

    fun initUI() {
        // Reuses a NewsFragment already in the container, for example one restored by the child
        // manager, so a second one is not added; arguments are set only on a new instance.
        val existing = childFragmentManager.findFragmentById(R.id.container) as? NewsFragment
        val fragment = existing ?: NewsFragment()
        val bundle = Bundle()
        bundle.putInt("type", 6)
        if (existing == null) fragment.arguments = bundle
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (existing == null) fragmentTransaction.add(R.id.container, fragment)
        fragmentTransaction.commit()
        val mHandler = Handler(Looper.getMainLooper())
        // commit() is asynchronous, so checkRefresh is posted 200 ms later on the main looper
        // rather than called right after the transaction.
        mHandler.postDelayed({fragment.checkRefresh()}, 200L)
        fragment.onScrolledListener = object: OnScrolledRecyckerViewListener {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                val layoutManager = recyclerView?.layoutManager as StaggeredGridLayoutManager
                // The null argument lets the manager allocate the array, and index 0 is the first
                // span; pos 0 or -1 (no fully visible item) makes the sheet draggable, while pos 5
                // disables dragging.
                val pos = layoutManager.findFirstCompletelyVisibleItemPositions(null)[0]
                bottomSheetDialog.behavior.isDraggable = pos < 0 || pos == 0
            }

        }
    }

    fun initControl() {
        // Runs after onCreateView from onViewCreated, so view is set here.
        val rootView = view
        val btnBack = rootView?.findViewById<View>(R.id.buttonBack) as ImageView
        btnBack.setOnClickListener {
            dismiss()
        }
    }
}
