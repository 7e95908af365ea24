/*
 * Cordova plugin that, on the "goOffline" action, makes the hosting EdgeActivity show the offline
 * error page through EdgeWebViewClientHelper.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.plugins.goofline;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeActivity;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.components.EdgeWebViewClientHelper;

import java.util.Stack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GoOffline extends CordovaPlugin {
    public Stack<Integer> openProgressBars = new Stack<>();
    private final int currOpenProgressBar = 0;

    /**
     * Any other action is ignored but still reported as handled, because true is returned for
     * every action and the callback context is never used.
     */
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        EdgeActivity edgeActivity = (EdgeActivity)cordova.getActivity();
        if(action.equals("goOffline")) {
            EdgeWebViewClientHelper.loadOfflineErrorPage(edgeActivity);
        }
        return true;
    }
}
