package com.evmelin.wclm1041.runtimepermissions;

/** What to do once the permissions are granted or one is denied. */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
