/*
 * Gives bottom-sheet dialogs two helpers. showFragment adds a fragment through the hosting
 * activity's fragment manager, with slide animations and a back-stack entry. showBottomSheetDialog
 * shows another bottom sheet as a child of this one, on a later main-thread pass.
 */
package vn.go.fenvibex.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.R

open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    fun showFragment(activity: FragmentActivity, containerID: Int, options: Fragment) {
        val tr = activity.supportFragmentManager.beginTransaction()
        tr.setCustomAnimations(
            R.anim.fragment_right_to_left_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util
        )
        // A positive id puts the fragment's view into that container. Zero or less adds the
        // fragment with no container, so it gets no place in the layout. Either way, the tag is
        // the class's simple name.
        if (containerID > 0) {
            tr.add(containerID, options, options.javaClass.simpleName)
        } else {
            tr.add(options, options.javaClass.simpleName)
        }
        tr.addToBackStack(null)
        tr.commitAllowingStateLoss()
    }

    fun showBottomSheetDialog(uiFragment: Fragment, data: Bundle? = null) {
        if (uiFragment is BottomSheetDialogFragment) {
            // A zero delay still defers the show to a later main-looper message. A fragment that
            // is not a bottom sheet is ignored.
            Handler(Looper.getMainLooper()).postDelayed({
                if (data != null) {
                    (uiFragment as BottomSheetDialogFragment).setArguments(data)
                }
                (uiFragment as BottomSheetDialogFragment).show(
                    childFragmentManager,
                    (uiFragment as BottomSheetDialogFragment).tag
                )
            }, 0)
        }
    }
}
