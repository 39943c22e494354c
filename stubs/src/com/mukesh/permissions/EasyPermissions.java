/*
 * Stand-in for mukesh's permissions library (EasyPermissions), which no registry serves: it checks permissions with
 * ContextCompat.checkSelfPermission and asks the system for them through the activity's result registry (which calls
 * ActivityCompat.requestPermissions and hands the answer back here), then tells its OnPermissionListener which were
 * granted and which denied. Answers forwarded through onRequestPermissionsResult are reported the same way.
 */
package com.mukesh.permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyPermissions {
    private final ComponentActivity activity;
    private final OnPermissionListener listener;
    private ActivityResultLauncher<String[]> launcher;
    private String[] asked;

    private EasyPermissions(ComponentActivity activity, OnPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(String... permissions) {
        if (launcher == null) {
            launcher = activity.getActivityResultRegistry().register("com.mukesh.permissions." + hashCode(),
                    new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
        }
        asked = permissions;
        launcher.launch(permissions);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied)
                    .add(permissions[i]);
        }
        report(granted, denied);
    }

    // A permission missing from the answer (the request was cancelled) counts as denied.
    private void onResult(Map<String, Boolean> result) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : asked) {
            (Boolean.TRUE.equals(result.get(permission)) ? granted : denied).add(permission);
        }
        report(granted, denied);
    }

    private void report(List<String> granted, List<String> denied) {
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onAllPermissionsGranted(granted);
            return;
        }
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(granted);
        }
        listener.onPermissionsDenied(denied);
    }

    public static class Builder {
        private ComponentActivity activity;
        private OnPermissionListener listener;

        public Builder with(ComponentActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder listener(OnPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public EasyPermissions build() {
            return new EasyPermissions(activity, listener);
        }
    }
}
