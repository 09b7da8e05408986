/*
 * A lazily created shared instance collects each permission that the app's manifest requests, the
 * platform marks dangerous and the activity lacks. It then either calls action.onGranted at once
 * or asks the system for the missing ones. Below API 23 nothing is checked and onGranted runs. A
 * request's result arrives in the activity's onRequestPermissionsResult with request code 1.
 * action is not kept, so this class never calls onDenied.
 */
package com.evmelin.wclm1041.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;

/** Asks for the manifest's dangerous permissions that are not yet granted. */
public class PermissionsManager {

    private static PermissionsManager sInstance;

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        ArrayList<String> missing = new ArrayList<String>();
        // Runtime permission checks exist only from API 23; older devices grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= 23) {
            PackageManager pm = activity.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        if (isDangerous(pm, permission)
                                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            missing.add(permission);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, missing stays empty, and the code below treats that
                // as all granted.
                e.printStackTrace();
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), 1);
        }
    }

    private boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // Masking with PROTECTION_MASK_BASE drops flag bits, so only the base protection level
            // is compared.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know counts as not dangerous and is never
            // requested.
            return false;
        }
    }
}
