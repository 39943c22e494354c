/*
 * Shows a list-style child VoucherFragment for a user id and name taken from the arguments.
 * onViewCreated runs initUI, initData and initControl in that order, and initData needs the view
 * to set the title. The user id is written to the saved state, so a recreated fragment reads it
 * from there instead of from the arguments.
 */
package vn.galnodex.istudiocafe.voucher

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.activity.VoucherActivity
import vn.galnodex.istudiocafe.app.MyApplication

class UserVoucherFragment : Fragment() {
    var isViewCreated: Boolean = false
    var savedInstanceState: Bundle? =null
    var voucherFragment: VoucherFragment? = null
    /**
     * -1 means no id; it stays -1 when neither bundle holds USER_ID_TT.
     */
    var userId: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_voucher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        initUI()
        initData()
        initControl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("USER_ID_TT", userId)
        super.onSaveInstanceState(outState)
    }

    fun initUI() {
        (activity as BaseActivity).setFullStatusTransparentFragment(view?.findViewById(R.id.layoutActionbar))
        // set bg
        MyApplication.getInstance().loadDrawableImageNow(activity as Context?,
            R.drawable.bg_main_tt, view?.findViewById(R.id.imageBgMain))
    }

    fun initData() {
        // The title comes from the arguments; a restored state bundle supplies the user id. Without
        // arguments, no title is set and no child list is added.
        val state = savedInstanceState
        val bundle = arguments
        if (bundle != null) {
            // Saved state wins over the arguments: with 7 in the state and 5 in the arguments,
            // userId becomes 7.
            userId = state?.getInt("USER_ID_TT", -1) ?: bundle.getInt("USER_ID_TT", -1)
            requireView().findViewById<TextView>(R.id.textActionbarTitle).text =  bundle.getString("USERNAME_TT","")
            // Only on first creation: after recreation the fragment manager restores the child
            // itself, so adding it again would duplicate it, and voucherFragment stays null.
            if (state == null) {
            val itemBaseCategory = ItemBaseCategory(1, "", "",
                VoucherAdapter.STYLE_LIST_STRING, false)
            // The arguments bundle itself is modified and handed to the child, so the child sees
            // USER_ID_TT and USERNAME_TT plus these keys.
            bundle.putInt("VOUCHER_TYPE", 3)

            bundle.putParcelable("data", itemBaseCategory)
            voucherFragment = VoucherFragment()
            voucherFragment!!.arguments = bundle

            val ft= childFragmentManager.beginTransaction()
            ft.add(R.id.layoutFragmentMain, voucherFragment!!)
            ft.commit()
            }
        }
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            if(activity is VoucherActivity) {
                (activity as VoucherActivity).goBack(false)
            }
        }
    }



    override fun onDestroyView() {

        super.onDestroyView()
    }
}
