package com.welritia.bugfraudsdklib.services;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Typing capture: the keys typed in watched fields and the web app's typing events. They go to the
 * endpoint as record type 11, a list of events, whenever 50 are collected and when capture ends.
 */
final class KeystrokeService {
    private static final int RECORD_TYPE = 11;
    private static final int BATCH = 50;

    private final EventEndpointSender sender;
    private final KeystrokeCollector collector = new KeystrokeCollector();
    private final TouchHandler touchHandler = new TouchHandler(collector);
    /**
     * Watched fields and their watchers; used on the main thread only.
     */
    private final Map<TextView, TextWatcher> watchers = new HashMap<>();

    KeystrokeService(EventEndpointSender sender) {
        this.sender = sender;
    }

    /**
     * Watching a field again replaces its watcher, so each key is recorded once.
     */
    void watchField(TextView field, final String fieldName) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyTyped(fieldName, count, before);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        TextWatcher previous = watchers.put(field, watcher);
        if (previous != null) {
            field.removeTextChangedListener(previous);
        }
        field.addTextChangedListener(watcher);
        field.setOnTouchListener(new TouchListener());
        GlobalTouchService.touchHandler = touchHandler;
    }

    /**
     * Keeps a typing event of the web app as it was given.
     */
    synchronized void recordFromJson(JSONObject event) {
        collector.keys.add(event);
        flushIfFull();
    }

    /**
     * Ends the capture: the fields are no longer watched and what was collected is sent.
     */
    synchronized void unregisterTouch() {
        for (Map.Entry<TextView, TextWatcher> entry : watchers.entrySet()) {
            entry.getKey().removeTextChangedListener(entry.getValue());
            entry.getKey().setOnTouchListener(null);
        }
        watchers.clear();
        if (GlobalTouchService.touchHandler == touchHandler) {
            GlobalTouchService.touchHandler = null;
        }
        flush();
    }

    private synchronized void keyTyped(String fieldName, int added, int removed) {
        collector.keyTyped(fieldName, added, removed);
        flushIfFull();
    }

    private void flushIfFull() {
        if (collector.keys.size() >= BATCH) {
            flush();
        }
    }

    private void flush() {
        if (!collector.keys.isEmpty()) {
            sender.send(RECORD_TYPE, Constants.getEndpointUrl(), new ArrayList<>(collector.keys));
            collector.keys.clear();
        }
    }
}
