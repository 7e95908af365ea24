/*
 * Robolectric tests of the push plugin and its messaging service: each test calls
 * EdgeFirebaseMessagingService directly and observes three outputs. These are the PluginResults a
 * collecting CallbackContext receives, the token in shared preferences, and what
 * NotificationManager shows. Calling register() before a message tests live delivery to the page.
 * A message before register() tests extras held until a page appears.
 */
package com.plugin.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeActivity;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.TestApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Every PluginResult sent to the registered page, in arrival order; lastExtras reads the
     * newest.
     */
    private final List<PluginResult> results = new ArrayList<>();
    private EdgeActivity activity;
    private EdgeFirebaseMessagingService service;

    @Before
    public void start() throws Exception {
        // The plugin's page registration and waiting extras belong to the process
        ReflectionHelpers.setStaticField(PushPlugin.class, "gCallbackContext", null);
        ReflectionHelpers.setStaticField(PushPlugin.class, "gCachedExtras", null);
        activity = TestApp.start();
        // Built and created through Robolectric so the service has a context and its onCreate has
        // run before any message is handed to it.
        service = Robolectric.buildService(EdgeFirebaseMessagingService.class).create().get();
    }

    private void register() throws Exception {
        // sendPluginResult is overridden, so results are recorded here instead of going to a web
        // view.
        TestApp.plugin(activity, "PushPlugin").execute("register", new JSONArray(), new CallbackContext("push", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        });
    }

    private JSONObject lastExtras() throws Exception {
        // Parses the newest result's message as JSON; with no results yet, get(-1) throws
        // IndexOutOfBoundsException.
        return new JSONObject(results.get(results.size() - 1).getMessage());
    }

    private String storedToken() {
        // Reads the token from the preferences file and key that FirebaseRegisterInstance names;
        // null when nothing was stored.
        return activity.getSharedPreferences(FirebaseRegisterInstance.FCM_REGISTRATION_TOKEN, Context.MODE_PRIVATE)
                .getString(FirebaseRegisterInstance.FCM_PROPERTY_REG_ID, null);
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-1");
        assertEquals("token-1", storedToken());
    }

    @Test
    public void dataMessageReachesTheRegisteredPageAndShowsANotification() throws Exception {
        register();
        // Null title and body give a message with no notification payload, so the title and text
        // asserted below must come from the data keys title and body.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Pay day", "body", "Salary received", "id", "7"), null, null));

        JSONObject extras = lastExtras();
        assertEquals("7", extras.getString("id"));
        // False because the page registered before the message arrived.
        assertEquals(false, extras.getBoolean("coldstart"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pay day", shadowOf(notification).getContentTitle().toString());
        assertEquals("Salary received", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open EdgeActivity.
        assertEquals(EdgeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void extrasWaitForThePageOfAColdStart() throws Exception {
        service.onMessageReceived(new RemoteMessage("sender", Map.of("id", "8"), "Title", "Body"));
        // With no page registered, nothing is sent yet; the extras have to wait for register.
        assertTrue(results.isEmpty());

        register();

        assertEquals("8", lastExtras().getString("id"));
        // True because the extras were held from before the page registered.
        assertEquals(true, lastExtras().getBoolean("coldstart"));
    }

    @Test
    public void registerFirebaseStoresTheInstanceToken() {
        new FirebaseRegisterInstance(activity).registerFirebase();
        // Runs what registerFirebase queued on the main looper, such as a task listener, before
        // the token is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(storedToken());
        // Requires a real-looking token, not just any non-null string.
        assertTrue(storedToken().length() > 8);
    }
}
