/*
 * A Cordova plugin that delivers push message extras to JavaScript through one kept callback,
 * stored statically. sendExtras turns a Bundle into a JSON object and sends it through that
 * callback; while there is no callback, it holds the Bundle until the next register call. Only the
 * most recent unsent Bundle is held.
 */
package com.plugin.fcm;

import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands push message extras to the page that registered. Extras that arrive before a page has
 * registered (a cold start) are kept and sent when it registers.
 */
public class PushPlugin extends CordovaPlugin {

    public static final String TAG = "PushPlugin";

    private static CallbackContext gCallbackContext;
    private static Bundle gCachedExtras;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Returning false tells Cordova the action is unknown.
        if (!"register".equals(action)) {
            return false;
        }
        gCallbackContext = callbackContext;
        // NO_RESULT with keepCallback keeps the callback open for later messages.
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);

        if (gCachedExtras != null) {
            // The cache is cleared before sending, so each held Bundle is delivered at most once.
            Bundle extras = gCachedExtras;
            gCachedExtras = null;
            sendExtras(extras);
        }
        return true;
    }

    // True while a registered page can receive the extras
    public static boolean isActive() {
        return gCallbackContext != null;
    }

    public static void sendExtras(Bundle extras) {
        if (gCallbackContext == null) {
            // A second Bundle that arrives before registration replaces the first one.
            gCachedExtras = extras;
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                // Values are put in as they are. A JSONException drops the whole Bundle after
                // logging.
                json.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not convert the extras to JSON", e);
            return;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
        result.setKeepCallback(true);
        gCallbackContext.sendPluginResult(result);
    }

    @Override
    public void onDestroy() {
        // Cleared so that extras arriving after destruction are held rather than sent to a page
        // that no longer exists.
        gCallbackContext = null;
        super.onDestroy();
    }
}
