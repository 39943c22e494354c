/*
 * Bottom sheet that inflates R.layout.fragment_weather_location_add and closes from its back
 * button. newInstance stores an optional TYPE string, which onCreate reads back. When shown, the
 * sheet opens fully expanded.
 */
package vn.go.fenvibex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.R
import vn.galnodex.istudiocafe.service.MyHttpRequest

class BlankBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var myHttpRequest: MyHttpRequest? = null

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private var isLoading = false

    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null only when the fragment was built without newInstance, and then type
        // stays null. newInstance always stores the key, possibly with a null value.
        arguments?.let {
            type = it.getString("TYPE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_weather_location_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            // The sheet container is looked up once the dialog is showing, and the behavior is set
            // up there. If design_bottom_sheet is not found, nothing changes.
            it.setOnShowListener { dialog ->
                val bottomSheetDialog = dialog as BottomSheetDialog?
                val bottomSheetInternal =
                    bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal)
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed, dragging down from expanded hides the sheet instead of
                // stopping at the collapsed height.
                bottomSheetBehavior!!.skipCollapsed = true
                bottomSheetBehavior!!.isDraggable = true
            }
        }
        initData()
        initControl()
    }

    private fun initControl() {
        // button back
        view?.findViewById<View>(R.id.buttonBack).run {
            this as ImageView
            this.setOnClickListener {
                dismiss()
            }
        }
    }

    private fun initData() {

    }


    companion object {
        fun newInstance(type: String? = null) =
            BlankBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("TYPE", type)
                }
            }
    }
}
