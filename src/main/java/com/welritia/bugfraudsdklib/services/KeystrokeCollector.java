package com.welritia.bugfraudsdklib.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Times the keys typed in the watched fields. Only counts and times are kept, never the text.
 */
final class KeystrokeCollector {
    /**
     * Device time of the last key, or of the touch on a watched field after it; 0 before either.
     */
    long previousKeyTime;
    /**
     * Set by a touch on a watched field: the next key is the first one after that touch.
     */
    boolean awaitingInput;
    /**
     * Collected key events, oldest first.
     */
    final List<JSONObject> keys = new ArrayList<>();

    /**
     * Records one text change: characters added and removed, and the milliseconds since the
     * previous key or touch (-1 for the first).
     */
    void keyTyped(String field, int added, int removed) {
        long now = System.currentTimeMillis();
        Map<String, Object> key = new HashMap<>();
        key.put("field", field);
        key.put("added", added);
        key.put("removed", removed);
        key.put("time", ServerTime.now());
        key.put("interval", previousKeyTime == 0 ? -1 : now - previousKeyTime);
        key.put("afterTouch", awaitingInput);
        keys.add(new JSONObject(key));
        previousKeyTime = now;
        awaitingInput = false;
    }
}
