/*
 * Base fragment that lays content out under a transparent status bar, pushes fragments and bottom
 * sheets, and runs a runtime permission flow. checkPermission builds the EasyPermissions helper
 * once and asks for everything in ALL_PERMISSIONS_CAMERA. It tells onMyPermissionListener when all
 * of them are held. Denials loop back into checkPermission until the round counter passes its
 * limit; then a dialog offers the app's system settings. onRequestPermissionsResult hands results
 * to the helper. Since the flow calls requireActivity, it needs an attached fragment.
 */
package vn.go.fenvibex.fragment

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mukesh.permissions.EasyPermissions
import com.mukesh.permissions.OnPermissionListener
import vn.go.fenvibex.R
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.listener.OnDialogButtonListener

open class BaseFragment : Fragment() {

    var onMyPermissionListener: OnMyPermissionListener? = null

    var easyPermission: EasyPermissions? = null

    /**
     * Counts the calls that went on to a request round; checkPermission stops requesting once this
     * exceeds 2.
     */
    var requestPermissionsNumber = 0

    /**
     * These are the permissions requested by default; addPermissions can only append to them.
     * Android 13 and later never grant WRITE_EXTERNAL_STORAGE, so it is asked for only before that.
     */
    private var ALL_PERMISSIONS_CAMERA: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun setFullStatusTransparent(activity: FragmentActivity, layout: View) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Lets the layout extend under the status bar; the top margin set below keeps the given
        // view from being drawn beneath it.
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.statusBarColor = Color.TRANSPARENT

        val statusBarHeight = getStatusBarHeight()

        // Only RelativeLayout and LinearLayout params get the margin; with any other params type,
        // the view stays where it is.
        if (layout.layoutParams is RelativeLayout.LayoutParams) {
            val marginParams = layout.layoutParams as RelativeLayout.LayoutParams
            marginParams.topMargin = statusBarHeight
            layout.layoutParams = marginParams
        } else if (layout.layoutParams is LinearLayout.LayoutParams) {
            val marginParams = layout.layoutParams as LinearLayout.LayoutParams
            marginParams.topMargin = statusBarHeight
            layout.layoutParams = marginParams
        }

    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform's status bar height dimen by name. If it is not found, the id is 0
        // and the margin becomes 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId != 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun showFragment(activity: FragmentActivity, containerID: Int, options: Fragment) {
        val tr = activity.supportFragmentManager.beginTransaction()
        tr.setCustomAnimations(
            R.anim.fragment_right_to_left_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util,
            R.anim.fragment_left_to_right_util
        )
        if (containerID > 0) {
            tr.add(containerID, options, options.javaClass.simpleName)
        } else {
            tr.add(options, options.javaClass.simpleName)
        }
        tr.addToBackStack(null)
        // commitAllowingStateLoss lets this run even after state is saved, but the transaction may
        // then not survive a restore.
        tr.commitAllowingStateLoss()
    }

    fun showBottomSheetDialog(uiFragment: Fragment, data: Bundle? = null) {
        if (uiFragment is BottomSheetDialogFragment) {
            // Data replaces the arguments only when given. The sheet is owned by this fragment's
            // child fragment manager.
            Handler(Looper.getMainLooper()).postDelayed({
                if (data != null) {
                    uiFragment.arguments = data
                }
                uiFragment.show(childFragmentManager, uiFragment.tag)
            }, 0)
        }
    }

    fun addPermissions(permission: String) {
        // A permission already in the list returns early, so a duplicate is never added and never
        // starts another check.
        for (currentPermission in ALL_PERMISSIONS_CAMERA) {
            if (permission == currentPermission) {
                return
            }
        }
        ALL_PERMISSIONS_CAMERA = ALL_PERMISSIONS_CAMERA.plus(permission)
        // Each newly added permission starts a request round at once, and that round counts toward
        // requestPermissionsNumber.
        checkPermission()
    }

    fun existPermission(permission: String): Boolean {
        initEasyPermission()
        return easyPermission?.hasPermission(permission)!!
    }

    fun checkPermission() {
        // Worked numbers: from 0, the first three calls raise the counter to 1, 2 and 3 and make
        // requests; the fourth call sees 3 and shows the dialog instead. Close pops the activity's
        // back stack, and Yes opens the app's system settings.
        if (requestPermissionsNumber > 2) {
            AppUtil.showDialog(
                requireContext(),
                cancelable = false,
                titleId = R.string.notification,
                messageId = R.string.msg_accept_permission,
                leftButtonTitleId = R.string.close,
                rightButtonTitleId = R.string.yes,
                dialogButtonListener = object : OnDialogButtonListener {
                    override fun onLeftButtonClick() {
                        requireActivity().supportFragmentManager.popBackStack()
                    }

                    override fun onRightButtonClick() {
                        AppUtil.openAppSystemSettings(requireActivity())
                    }
                }
            )
            return
        }
        requestPermissionsNumber++
        initEasyPermission()
        // If everything is already held, the listener is told directly and no request is made, but
        // the round is still counted.
        if (easyPermission?.hasPermission(*ALL_PERMISSIONS_CAMERA)!!) {
            onMyPermissionListener?.onPermissionsGranted()
        } else {
            easyPermission?.request(*ALL_PERMISSIONS_CAMERA)
        }
    }

    private fun initEasyPermission() {
        if (easyPermission != null) {
            return
        }
        easyPermission = EasyPermissions.Builder().with(requireActivity()).listener(object :
            OnPermissionListener {
            override fun onAllPermissionsGranted(permissions: MutableList<String>) {
                onMyPermissionListener?.onPermissionsGranted()
            }

            override fun onPermissionsGranted(permissions: MutableList<String>) {
                // A granted list as long as the required list counts as full success. Otherwise
                // all required permissions are checked again, because grants from earlier rounds
                // may cover the rest.
                if (permissions.size == ALL_PERMISSIONS_CAMERA.size) {
                    onMyPermissionListener?.onPermissionsGranted()
                    return
                }
                if (easyPermission?.hasPermission(*ALL_PERMISSIONS_CAMERA)!!) {
                    onMyPermissionListener?.onPermissionsGranted()
                }
            }

            override fun onPermissionsDenied(permissions: MutableList<String>) {
                // After the toast, checkPermission asks again, so repeated denials end in the
                // settings dialog once the round limit is passed.
                requireActivity().runOnUiThread {
                    AppUtil.showToast(requireContext(), R.string.msg_accept_permission)
                }
                checkPermission()
            }
        }).build()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result arrays to the helper so it can call the listener built in
        // initEasyPermission.
        easyPermission?.onRequestPermissionsResult(permissions, grantResults)
    }

    interface OnMyPermissionListener {
        fun onPermissionsGranted()
    }
}
