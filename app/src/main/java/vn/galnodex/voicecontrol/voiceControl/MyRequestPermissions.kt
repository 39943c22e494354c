/*
 * Requests runtime permissions through a headless fragment that lives only for one request. The
 * companion's requestPermission checks the host and the permission list, puts the permissions into
 * the fragment's arguments under "data", sets the listener field on the new instance and adds the
 * fragment to the activity. In onCreate the fragment reads the list back, launches the system
 * multiple-permission request and reports granted or denied. It then removes itself. The
 * hasPermissions helpers do the actual grant check, and the request result also relies on them.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class MyRequestPermissions : Fragment() {
    var onMyRequestPermissionListener: OnMyRequestPermissionListener? = null
    var permissionArray: Array<out String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionArray = requireArguments().getStringArray("data")
        // Missing or empty arguments report onError and skip the request, and the fragment removes
        // itself one second later.
        if (permissionArray.isNullOrEmpty()) {
            this.onMyRequestPermissionListener?.onError()
            Handler(Looper.getMainLooper()).postDelayed({
                requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
            }, 1000)
            return
        }
        // Registering inside onCreate keeps the Activity Result API rule that a launcher is
        // registered before the fragment reaches the started state.
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            it.size
            // The result map is not consulted. Every requested permission is rechecked against the
            // activity, so a partial grant such as camera allowed but microphone refused is
            // reported as denied.
            if (hasPermissions(activity, permissionArray)) {
                this.onMyRequestPermissionListener?.onPermissionGranted()
            } else {
                this.onMyRequestPermissionListener?.onPermissionDenied()
            }
            requireActivity().runOnUiThread {
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(this)
                    .commit()
            }
        }.launch(permissionArray)
    }

    companion object {
        fun requestPermission(
            activity: Activity?,
            permissions: Array<String>?,
            onMyRequestPermissionListener: OnMyRequestPermissionListener?
        ) {
            // The request is refused with onError when there is no usable FragmentActivity (null,
            // another Activity type, destroyed or finishing) or no permissions to ask for.
            if (activity == null || activity !is FragmentActivity || activity.isDestroyed || activity.isFinishing || permissions == null || permissions.isEmpty()) {
                onMyRequestPermissionListener?.onError()
                return
            }
            MyRequestPermissions().apply {
                this.arguments = Bundle().apply {
                    putStringArray("data", permissions)
                }
                this.onMyRequestPermissionListener = onMyRequestPermissionListener
            }.also { requestPermissions->
                // The host may already be stopped (a screen opened over it) when this is asked for;
                // the headless fragment keeps no state, so losing it with a saved state is harmless.
                activity
                    .supportFragmentManager.beginTransaction()
                    .add(requestPermissions, "REQUEST_PERMISSION")
                    .commitAllowingStateLoss()
            }
        }

        fun requestPermission(
            activity: Activity?,
            permission: String?,
            onMyRequestPermissionListener: OnMyRequestPermissionListener?
        ) {
            // A null or empty permission returns without calling the listener at all, unlike the
            // array overload, which reports onError.
            if (permission.isNullOrEmpty()) {
                return
            }
            requestPermission(activity, arrayOf(permission), onMyRequestPermissionListener)
        }

        fun hasPermissions(
            context: Activity?,
            permissions: Array<out String>?
        ): Boolean {
            if (permissions == null || permissions.isEmpty() || context == null) {
                return false
            }
            // Stops at the first permission not granted, so the result is true only when all of
            // them are granted.
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }

        fun hasPermissions(
            context: Activity?,
            permission: String?
        ): Boolean {
            if (context == null || permission.isNullOrEmpty()) {
                return false
            }
            return hasPermissions(context, arrayOf(permission))
        }
    }

    interface OnMyRequestPermissionListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
        /**
         * The empty default body means implementers need only override the granted and denied
         * callbacks.
         */
        fun onError() {

        }

    }
}
