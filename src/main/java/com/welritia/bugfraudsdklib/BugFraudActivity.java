/*
 * Shows a permission prompt for the names passed in the "permissions" extra, reports the ones left
 * ungranted to the static permissionListener, and then closes itself. From API 23 it asks only for
 * permissions not yet granted, and every case goes through onRequestPermissionsResult. Below API
 * 23 it asks for nothing and reports an empty array. finish clears the listener, so a listener
 * must be set again before the next launch.
 */
package com.welritia.bugfraudsdklib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BugFraudActivity extends Activity {
    /**
     * Static, so it is shared across instances and outlives this activity; finish sets it back to
     * null.
     */
    protected static PermissionResultListener permissionListener;
    private String[] requestedPermissions;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Stops a touch outside the window from closing the activity before a result reaches the
        // listener.
        setFinishOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                requestedPermissions = extras.getStringArray("permissions");
            }

            final Set<String> deniedPermissions = new HashSet<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
            }

            String[] permissions = deniedPermissions.toArray(new String[0]);

            // When every permission is already granted, no request is made, and the empty denied
            // list is reported at once.
            if (permissions.length > 0) {
                // Asking only for unique permissions
                requestPermissions(permissions, 6937);
            } else {
                onRequestPermissionsResult(6937, permissions, new int[0]);
            }
        } else {
            String[] permissions = new String[0];

            if (permissionListener != null) {
                permissionListener.onPermissionsResult(permissions);
            }

            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final List<String> deniedPermissions = new ArrayList<>();

        // Results with any other request code are ignored, and the activity stays open.
        if (requestCode == 6937) {
            // permissions and grantResults are paired by index. An interrupted request can arrive
            // with empty arrays, and that is reported as nothing denied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.i("BugSdk", "Permission denied - " + permissions[i]);
                    deniedPermissions.add(permissions[i]);
                }
            }

            String[] denied = deniedPermissions.toArray(new String[0]);

            if (permissionListener != null) {
                permissionListener.onPermissionsResult(denied);
            }

            finish();
        }
    }

    @Override
    public void finish() {
        permissionListener = null;

        super.finish();
    }
}
