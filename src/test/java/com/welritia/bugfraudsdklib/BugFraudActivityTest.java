/*
 * Robolectric tests of BugFraudActivity's permission flow. launch sets the static
 * permissionListener to capture the denied list, then starts the activity with the permissions in
 * its "permissions" extra. The tests check what is requested, what is reported, and that the
 * activity finishes either way.
 */
package com.welritia.bugfraudsdklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BugFraudActivityTest {

    /**
     * Holds the denied list last reported; null until the listener runs.
     */
    private final String[][] reported = new String[1][];

    private BugFraudActivity launch(String... permissions) {
        // Set before the activity starts, because it is static and a report can already come
        // during setup.
        BugFraudActivity.permissionListener = denied -> reported[0] = denied;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BugFraudActivity.class)
                .putExtra("permissions", permissions);
        return Robolectric.buildActivity(BugFraudActivity.class, intent).setup().get();
    }

    @Test
    public void reportsThePermissionsStillDenied() {
        String camera = Manifest.permission.CAMERA;
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        BugFraudActivity activity = launch(camera, location, camera);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6937, request.requestCode);
        // Three names with camera twice give two requested permissions, so duplicates are dropped
        // before asking.
        assertEquals(2, request.requestedPermissions.length);
        // Results come back in another order than asked; only camera is denied, so only camera may
        // be reported.
        activity.onRequestPermissionsResult(6937, new String[]{location, camera},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertArrayEquals(new String[]{camera}, reported[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportsAtOnceWhenNothingIsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BugFraudActivity activity = launch(Manifest.permission.CAMERA);

        // With camera already granted, the report is an empty array during setup, with no result
        // call needed.
        assertArrayEquals(new String[0], reported[0]);
        assertTrue(activity.isFinishing());
    }
}
