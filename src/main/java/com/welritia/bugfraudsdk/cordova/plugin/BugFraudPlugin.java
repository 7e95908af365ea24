/*
 * Relays JavaScript calls from a Cordova web view to one BugFraudSdk instance. execute reads the
 * first element of the argument array as a JSON object and picks a branch by action name. Each
 * branch keeps its identifier in a field, forwards it to the sdk, and then answers the callback
 * with an OK result or an error. The activity lifecycle drives the sdk: onResume starts it and
 * re-applies the cached identifiers, and onStop stops it, so values set earlier survive a stop and
 * restart.
 */
package com.welritia.bugfraudsdk.cordova.plugin;

import android.view.MotionEvent;

import com.welritia.bugfraudsdklib.BugFraudSdk;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BugFraudPlugin extends CordovaPlugin {
    /**
     * Created in pluginInitialize, so every other method relies on that hook having run first.
     */
    private BugFraudSdk bugFraudSdk;
    /**
     * These hold the last values sent from JavaScript, and resumeSdk pushes them again after each
     * start. They begin as null, so a restart before any set call forwards null.
     */
    private String proxyUrl;
    private String userId;
    private String sessionId;
    private String customerId;
    private String position;

    @Override
    protected void pluginInitialize() {
        bugFraudSdk = new BugFraudSdk();
    }

    @Override
    public void onResume(boolean multitasking) {
        // After onStop the sdk is no longer started, so this call builds a new engine. On a plain
        // resume with no prior stop, start does nothing, but the identifiers are still sent again.
        resumeSdk();
        super.onResume(multitasking);
    }

    @Override
    public void onStop() {
        bugFraudSdk.stop();
        super.onStop();
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        boolean successAction = true;

        try {
            // Every action, resume included, needs an object at index 0. An empty array or a
            // non-object element throws JSONException, which becomes an error reply and a false
            // return.
            JSONObject args = data.getJSONObject(0);

            // For example, action setUserId with [{"userId":"u1"}] stores u1, forwards it, and
            // sends an OK result. If the userId key is missing, the call throws and no OK is sent.
            switch (action) {
                case "setUserId":
                    userId = args.getString("userId");
                    bugFraudSdk.setUserId(userId);
                    break;
                case "setSessionId":
                    sessionId = args.getString("sessionId");
                    bugFraudSdk.setSessionId(sessionId);
                    break;
                case "setCustomerId":
                    customerId = args.getString("customerId");
                    bugFraudSdk.setCustomerId(customerId);
                    break;
                case "setPosition":
                    position = args.getString("position");
                    bugFraudSdk.setPosition(position);
                    break;
                case "setHttpProxy":
                    proxyUrl = args.getString("proxyUrl");
                    bugFraudSdk.setHttpProxy(proxyUrl);
                    break;
                case "resume":
                    resumeSdk();
                    break;
                case "recordTouchEvent":
                    recordTouchEvent(args);
                    break;
                case "handleTypingEvent":
                    bugFraudSdk.handleCordovaTypingEvent(args);
                    break;
                default:
                    callbackContext.error(
                            new StringBuilder()
                                    .append("BugFraudSDK: [")
                                    .append(action)
                                    .append("] is not a recognized action")
                                    .toString()
                    );

                    successAction = false;
            }

        } catch (JSONException e) {
            callbackContext.error("BugFraudSDK: " + e.getMessage());
            successAction = false;
        }

        // Only success sends OK here. Failure paths have already called error, and sending both
        // would answer one callback twice.
        if (successAction) {
            PluginResult successResult = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(successResult);
        }

        return successAction;
    }

    private void resumeSdk() {
        bugFraudSdk.start(this.cordova.getActivity());
        bugFraudSdk.setHttpProxy(proxyUrl);
        bugFraudSdk.setUserId(userId);
        bugFraudSdk.setSessionId(sessionId);
        bugFraudSdk.setCustomerId(customerId);
        bugFraudSdk.setPosition(position);
    }

    /**
     * The keys type, x, y, pressure and time are all required, and a missing one throws
     * JSONException. getLong truncates fractions, so x 12.7 becomes 12; the pressure, from 0 to 1,
     * keeps them.
     */
    private void recordTouchEvent(JSONObject jsonTouch) throws JSONException {
        String strType = jsonTouch.getString("type");
        long x = jsonTouch.getLong("x");
        long y = jsonTouch.getLong("y");
        float pressure = (float) jsonTouch.getDouble("pressure");
        long time = jsonTouch.getLong("time");
        // Unknown types fall back to ACTION_DOWN
        int type = MotionEvent.ACTION_DOWN;

        switch (strType) {
            case "touchstart":
                type = MotionEvent.ACTION_DOWN;
                break;
            case "touchmove":
                type = MotionEvent.ACTION_MOVE;
                break;
            case "touchend":
                type = MotionEvent.ACTION_UP;
                break;
            case "touchcancel":
                type = MotionEvent.ACTION_CANCEL;
                break;
        }

        // Down time and event time are both the given time. The remaining arguments give size 1,
        // no meta state, precision 1 on both axes, device id 1 and no edge flags.
        MotionEvent touch = MotionEvent.obtain(time, time, type, x, y, pressure, 1, 0, 1, 1, 1, 0);
        bugFraudSdk.recordTouchEvent(touch);
    }
}
