/*
 * The engine calls this back once it is ready. It replays the cached identifiers and proxy through
 * the sdk's setters, then re-sends each field queued in pendingFields, which sendField queues
 * again if the engine is not running.
 */
package com.welritia.bugfraudsdklib;

import android.widget.TextView;

import com.welritia.bugfraudsdklib.services.EngineListener;

import java.util.Map;

class BugFraudSdkEngineListener implements EngineListener {
    final BugFraudSdk sdk;
    
    BugFraudSdkEngineListener(final BugFraudSdk sdk) {
        this.sdk = sdk;
    }
    
    @Override
    public void engineReady() {
        sdk.setSessionId(this.sdk.sessionId);
        sdk.setUserId(this.sdk.userId);
        sdk.setPosition(this.sdk.position);
        sdk.setCustomerId(BugFraudSdk.customerId);
        sdk.setHttpProxy(BugFraudSdk.httpProxy);
        for (final Map.Entry<TextView, String> field : this.sdk.pendingFields.entrySet()) {
            this.sdk.sendField(field.getKey(), field.getValue());
        }
    }
}
