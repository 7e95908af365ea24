/*
 * Fronts a BugFraudService engine for host apps. start builds the engine once and will not build
 * another until stop is called. The setters store each value and forward it only when the engine
 * is running, except setHttpProxy, which forwards whenever an engine exists. Text fields
 * registered too early wait in pendingFields. Any throwable from a public method is logged and
 * dropped, except BugFraudSdkException, which reaches the caller.
 */
package com.welritia.bugfraudsdklib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welritia.bugfraudsdklib.services.BugFraudService;
import com.welritia.bugfraudsdklib.services.ClientUtilsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the identifiers and the engine lifecycle. Values set before the engine runs are cached
 * here, and BugFraudSdkEngineListener replays them once it is ready.
 */
public final class BugFraudSdk {
    /**
     * Refers to an empty array, so the permission loop in start has nothing to check.
     */
    private static final String[] requiredPermissions = SdkTables.noStrings;

    private BugFraudService engine;

    /**
     * Keyed by the view, so registering the same field twice keeps only the last name.
     */
    final Map<TextView, String> pendingFields = new HashMap<>();

    /**
     * Package-private so BugFraudSdkPermissionListener can read it; it is true from start until
     * stop.
     */
    boolean started;

    private Context context;

    String userId;
    String sessionId;
    String position;
    /**
     * Static, so these two are shared by every BugFraudSdk in the process. A value set through one
     * instance is the value another instance's engine listener replays.
     */
    static String customerId;
    static String httpProxy;

    public void start(Context context) {
        try {
            // A second call while started does nothing, even with a different context.
            if (!started) {
                started = true;
                this.context = context;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Set<String> deniedPermissions = new LinkedHashSet<>();
                    Collections.addAll(deniedPermissions, requiredPermissions);
                    // Stops at the first permission that is not granted; the result is not used
                    for (String permission : deniedPermissions) {
                        if (this.context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                    }
                }

                startEngine();
            }
        } catch (Throwable t) {
            handleError(t);
        }
    }

    /**
     * Builds a fresh engine on each call and hands it a listener bound to this sdk, so engineReady
     * can replay the cached values into it.
     */
    final void startEngine() {
        engine = new BugFraudService(context);
        engine.start(new BugFraudSdkEngineListener(this));
    }

    final void sendField(TextView field, String fieldName) {
        if (engine != null && engine.isRunning()) {
            engine.logTextInput(field, fieldName);
        } else {
            pendingFields.put(field, fieldName);
        }
    }

    /**
     * Rethrowing keeps the sdk's own exception visible to the app, while anything else is only
     * logged.
     */
    private void handleError(Throwable t) {
        if (t instanceof BugFraudSdkException) {
            throw (BugFraudSdkException) t;
        }

        Log.w("BugFraudSDK", "Exception not expected, please report to support for fix it");
        t.printStackTrace();
    }

    public ClientUtilsService getClientUtilsService(Context context) {
        return BugFraudService.getClientUtilsService(context);
    }

    /**
     * Unlike touch events, typing events need only an engine, running or not; with no engine they
     * are dropped.
     */
    public void handleCordovaTypingEvent(JSONObject eventJson) {
        if (engine != null) {
            engine.logJson(eventJson);
        }
    }

    public void recordTouchEvent(MotionEvent touchEvent) {
        try {
            // Touches that arrive before the engine runs are dropped, not queued.
            if (engine != null && engine.isRunning()) {
                engine.onTouch(touchEvent);
            }
        } catch (Throwable t) {
            handleError(t);
        }
    }

    public void registerPasswordField(TextView field) {
        try {
            sendField(field, "passwordField");
        } catch (Throwable t) {
            handleError(t);
        }
    }

    public void registerUsernameField(TextView field) {
        try {
            sendField(field, "usernameField");
        } catch (Throwable t) {
            handleError(t);
        }
    }

    public void setCustomerId(String customerId) {
        try {
            BugFraudSdk.customerId = customerId;

            if (engine != null && engine.isRunning()) {
                engine.setCustomerId(customerId);
            }
        } catch (Throwable error) {
            handleError(error);
        }
    }

    public void setHttpProxy(String proxyUrl) {
        try {
            httpProxy = proxyUrl;

            // Checks only for an engine, so the proxy reaches it before it runs and again during
            // the replay in engineReady.
            if (engine != null) {
                engine.setEndpointUrl(proxyUrl);
            }
        } catch (Throwable t) {
            handleError(t);
        }
    }

    public void setPosition(String position) {
        try {
            this.position = position;

            if (engine != null && engine.isRunning()) {
                engine.setPosition(position);
            }
        } catch (Throwable error) {
            handleError(error);
        }
    }

    public void setSessionId(String sessionId) {
        try {
            this.sessionId = sessionId;

            if (engine != null && engine.isRunning()) {
                engine.setSessionId(sessionId);
            }
        } catch (Throwable error) {
            handleError(error);
        }
    }

    public void setUserId(String userId) {
        try {
            this.userId = userId;

            if (engine != null && engine.isRunning()) {
                engine.setUserId(userId);
            }
        } catch (Throwable error) {
            handleError(error);
        }
    }

    public void stop() {
        try {
            // The engine reference and cached values stay, so a later start builds a new engine
            // and the listener re-applies them.
            started = false;

            if (engine != null) {
                engine.stop();
            }
        } catch (Throwable error) {
            handleError(error);
        }
    }
}
