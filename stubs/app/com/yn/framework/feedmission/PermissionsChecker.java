// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.feedmission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.yn.framework.system.ContextManager;

/**
 * Whether the app holds a runtime permission.
 */
public class PermissionsChecker {

    private static boolean has(String permission) {
        Context context = ContextManager.getContext();
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCheckCamera() {
        return has(Manifest.permission.CAMERA);
    }

    public static boolean isCheckReadContact() {
        return has(Manifest.permission.READ_CONTACTS);
    }

    public static boolean isCheckWritContact() {
        return has(Manifest.permission.WRITE_CONTACTS);
    }
}
