/*
 * Stand-in for mukesh's permissions library (OnPermissionListener), which no registry serves: what EasyPermissions
 * reports after the system has answered a request.
 */
package com.mukesh.permissions;

import java.util.List;

public interface OnPermissionListener {
    void onAllPermissionsGranted(List<String> permissions);

    void onPermissionsGranted(List<String> permissions);

    void onPermissionsDenied(List<String> permissions);
}
