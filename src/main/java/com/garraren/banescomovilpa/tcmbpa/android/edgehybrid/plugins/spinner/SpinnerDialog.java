/*
 * Cordova plugin that shows and hides the EdgeActivity progress spinner on the "show" and "hide"
 * actions, running both on the UI thread so the id counter and stack are only touched there. Each
 * show pushes a fresh id and schedules a 30-second auto-hide that fires only if that id is still
 * open.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.plugins.spinner;

import android.os.Handler;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeActivity;

import java.util.Stack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerDialog extends CordovaPlugin {
    public Stack<Integer> openProgressBars = new Stack<>();
    private int currOpenProgressBar = 0;

    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        final EdgeActivity edgeActivity = (EdgeActivity)cordova.getActivity();
        if(action.equals("show")) {

            boolean showMessage   = !args.isNull(0) ? args.getBoolean(0) : false;
            // Argument 0 defaults to false when null; a JSON null or the literal string "null"
            // both mean no custom message.
            String customMessage = !args.isNull(1) && !"null".equals(args.getString(1)) ? args.getString(1) : null;

            // The UI must be updated from the main thread
            Runnable runnable = new Runnable() {
                public void run() {
                    // Ids start at 1 and grow with each show, e.g. the third show pushes 3, so
                    // each timeout can find its own spinner.
                    Integer currOpenProgressBar = ++SpinnerDialog.this.currOpenProgressBar;
                    SpinnerDialog.this.openProgressBars.push(currOpenProgressBar);

                    edgeActivity.showProgress(showMessage, customMessage);

                    // Hide spinner, if it was not hidden after 30 seconds.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Integer argument selects Stack.remove(Object), so the id is
                            // removed by value, not as an index; if a hide already popped it,
                            // nothing happens.
                            if (SpinnerDialog.this.openProgressBars.contains(currOpenProgressBar)) {
                                SpinnerDialog.this.openProgressBars.remove(currOpenProgressBar);
                                edgeActivity.hideProgress();
                            }
                        }
                    }, 30000);

                }
            };
            cordova.getActivity().runOnUiThread(runnable);
        } else if(action.equals("hide")) {
            // The UI must be updated from the main thread
            Runnable runnable = new Runnable() {
                public void run() {
                    edgeActivity.hideProgress();
                    // Hide pops the newest id rather than a specific one, and hideProgress runs
                    // even when the stack is empty.
                    if(!SpinnerDialog.this.openProgressBars.empty()) {
                        SpinnerDialog.this.openProgressBars.pop();
                    }
                }
            };
            cordova.getActivity().runOnUiThread(runnable);
        }
        return true;
    }
}
