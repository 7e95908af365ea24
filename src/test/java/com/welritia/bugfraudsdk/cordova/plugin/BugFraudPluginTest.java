/*
 * Robolectric tests that call BugFraudPlugin actions as the page would, point the SDK at a local
 * FraudEndpointServer, and check the JSON records it posts there. exec captures the result an
 * action sends. Asynchronous output is checked with await, which polls the endpoint while running
 * the main looper so work posted there proceeds. resumeRunning is the start sequence that most
 * tests need: give the endpoint URL, resume, then wait for a first type 9 record.
 * ReflectionHelpers reads private SDK state that the plugin does not expose.
 */
package com.welritia.bugfraudsdk.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeActivity;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.TestApp;
import com.welritia.bugfraudsdklib.BugFraudSdk;
import com.welritia.bugfraudsdklib.services.BugFraudService;

import java.util.function.Predicate;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.FraudEndpointServer;

/** The fraud SDK driven through its Cordova plugin, against the endpoint stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BugFraudPluginTest {

    /**
     * A new server per test, stopped after it, so records from one test never show up in another.
     */
    private FraudEndpointServer endpoint;
    private EdgeActivity activity;
    private BugFraudPlugin plugin;

    /** Keeps the result the plugin sends. */
    private static class Result extends CallbackContext {
        /**
         * The last result sent; null if the action sent none, and a later send replaces an earlier
         * one.
         */
        PluginResult result;

        Result() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        endpoint = new FraudEndpointServer(0);
        activity = TestApp.start();
        plugin = (BugFraudPlugin) TestApp.plugin(activity, "BugFraudPlugin");
    }

    @After
    public void stopEndpoint() {
        endpoint.stop();
    }

    private PluginResult exec(String action, String args) throws Exception {
        Result callback = new Result();
        plugin.execute(action, new JSONArray(args), callback);
        // Only what was sent before execute returned is seen by the caller.
        return callback.result;
    }

    /** Waits for a record of the given type that matches. */
    private JSONObject await(int type, Predicate<JSONObject> match) throws Exception {
        // Polls for up to ten seconds, running the main looper each round so that work the SDK
        // posted there runs while waiting.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Scans every record each round, so the first match in arrival order wins, including
            // records that arrived before this call.
            for (String text : endpoint.records()) {
                JSONObject record = new JSONObject(text);
                if (record.getInt("type") == type && match.test(record)) {
                    return record;
                }
            }
            // Short pause so the server thread can take in more records before the next scan.
            Thread.sleep(20);
        }
        // The failure lists every record that did arrive, to show what was sent instead.
        throw new AssertionError("no record " + type + " in " + endpoint.records());
    }

    private void resumeRunning() throws Exception {
        // The endpoint URL is given before resume so that what resume triggers can be awaited at
        // the local server.
        exec("setHttpProxy", "[{\"proxyUrl\":\"" + endpoint.url() + "\"}]");
        exec("resume", "[{}]");
        // Any type 9 record ends the wait; later tests must match on content, since await keeps
        // seeing this one.
        await(9, r -> true);
    }

    @Test
    public void identifiersSetAfterResumeReachTheEndpointAsRecords9And7() throws Exception {
        resumeRunning();
        exec("setUserId", "[{\"userId\":\"user-1\"}]");
        exec("setSessionId", "[{\"sessionId\":\"session-1\"}]");
        exec("setCustomerId", "[{\"customerId\":\"customer-1\"}]");
        exec("setPosition", "[{\"position\":\"position-1\"}]");

        // Matching on the position value skips the type 9 record that resumeRunning already waited
        // for, sent before these identifiers were set.
        JSONObject message = await(9, r -> "position-1".equals(r.optJSONObject("record").optString("token")))
                .getJSONObject("record");
        // Field names don't follow the action names: userId arrives as secondaryId, sessionId as
        // primaryId, customerId as sessionId and position as token.
        assertEquals("user-1", message.getString("secondaryId"));
        assertEquals("session-1", message.getString("primaryId"));
        assertEquals("customer-1", message.getString("sessionId"));
        assertEquals("Android", message.getString("platform"));
        assertEquals(Build.MODEL, message.getString("model"));

        // The type 7 record nests the identifiers under identity, so the same position match is
        // applied one level down.
        JSONObject report = await(7, r -> "position-1".equals(
                r.optJSONObject("record").optJSONObject("identity").optString("token"))).getJSONObject("record");
        assertEquals("user-1", report.getJSONObject("identity").getString("secondaryId"));
        assertEquals(Build.VERSION.RELEASE, report.getJSONObject("profile").getString("version"));
        assertFalse(report.getJSONObject("deviceInfo").getString("installId").isEmpty());
    }

    @Test
    public void touchesAndTypingReachTheEndpointOnStop() throws Exception {
        resumeRunning();
        // The action answers OK at once; its data is only checked at the endpoint after onStop.
        assertEquals(PluginResult.Status.OK.ordinal(), exec("recordTouchEvent",
                "[{\"type\":\"touchmove\",\"x\":12.7,\"y\":30,\"pressure\":0.5,\"time\":1000}]").getStatus());
        exec("handleTypingEvent", "[{\"field\":\"user\",\"time\":1200}]");
        // A field of the app: touched, then typed in
        EditText field = new EditText(activity);
        // The SDK is a private field of the plugin, so reflection reaches it to register a native
        // field.
        ReflectionHelpers.<BugFraudSdk>getField(plugin, "bugFraudSdk").registerUsernameField(field);
        long now = SystemClock.uptimeMillis();
        // A down event before the text change, which the typed record must report as afterTouch.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText("ab");

        plugin.onStop();

        JSONArray touches = await(12, r -> true).getJSONArray("record");
        // The page's touchmove arrives as MotionEvent.ACTION_MOVE, and x 12.7 as 12.0 with the
        // fraction dropped.
        assertEquals(MotionEvent.ACTION_MOVE, touches.getJSONObject(0).getInt("action"));
        assertEquals(12.0, touches.getJSONObject(0).getDouble("x"), 0);
        assertEquals(0.5, touches.getJSONObject(0).getDouble("pressure"), 0);
        JSONArray keys = await(11, r -> true).getJSONArray("record");
        // Key record 0 is the page's typing event with its time of 1200 kept; record 1 is the
        // native field, named usernameField, with 2 characters added for "ab".
        assertEquals(1200, keys.getJSONObject(0).getInt("time"));
        JSONObject typed = keys.getJSONObject(1);
        assertEquals("usernameField", typed.getString("field"));
        assertEquals(2, typed.getInt("added"));
        assertTrue(typed.getBoolean("afterTouch"));
    }

    @Test
    public void unknownActionOrMissingObjectFailsThroughTheErrorCallback() throws Exception {
        PluginResult unknown = exec("unknownAction", "[{}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.getStatus());
        assertTrue(unknown.getMessage().contains("[unknownAction] is not a recognized action"));
        // An empty argument array and a non-object first argument must both end in an ERROR
        // result; an exception from execute would fail the test instead.
        assertEquals(PluginResult.Status.ERROR.ordinal(), exec("setUserId", "[]").getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), exec("resume", "[\"x\"]").getStatus());
    }

    @Test
    public void stopBeforeTheStartCompletesLeavesTheEngineStopped() throws Exception {
        exec("setHttpProxy", "[{\"proxyUrl\":\"" + endpoint.url() + "\"}]");
        exec("resume", "[{}]");
        // The time sync's answer is posted to the main looper, which has not run yet
        plugin.onStop();
        // Queued work, including that answer, runs only after the stop; the asserts check it did
        // not leave the engine running.
        TestApp.drainTasks();

        BugFraudSdk sdk = ReflectionHelpers.getField(plugin, "bugFraudSdk");
        BugFraudService engine = ReflectionHelpers.getField(sdk, "engine");
        assertFalse(engine.isRunning());
        // The touch graph service must not be left created by the late start.
        assertEquals(null, ReflectionHelpers.getField(engine, "touchGraphService"));
    }
}
