package com.welritia.bugfraudsdklib;

/**
 * Told by BugFraudActivity which of the requested permissions are still denied.
 */
public interface PermissionResultListener {

    void onPermissionsResult(String[] deniedPermissions);
}
