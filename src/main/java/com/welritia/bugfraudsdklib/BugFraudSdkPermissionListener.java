/*
 * Starts a new engine after a permission result if the sdk is still started; the denied list is
 * ignored.
 */
package com.welritia.bugfraudsdklib;

class BugFraudSdkPermissionListener implements PermissionResultListener {
    BugFraudSdk sdk;
    
    @Override
    public void onPermissionsResult(String[] deniedPermissions) {
        if (sdk.started) {
            sdk.startEngine();
        }
    }
}
