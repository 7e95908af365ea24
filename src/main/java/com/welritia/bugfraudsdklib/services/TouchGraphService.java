package com.welritia.bugfraudsdklib.services;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Touch capture: action, position, pressure and event time of each touch. They go to the endpoint
 * as record type 12, a list of touches, whenever 50 are collected and on stop.
 */
final class TouchGraphService {
    private static final int RECORD_TYPE = 12;
    private static final int BATCH = 50;

    private final EventEndpointSender sender;
    private final List<JSONObject> touches = new ArrayList<>();

    TouchGraphService(EventEndpointSender sender) {
        this.sender = sender;
    }

    synchronized void handleTouch(MotionEvent event) {
        Map<String, Object> touch = new HashMap<>();
        touch.put("action", event.getActionMasked());
        touch.put("x", event.getX());
        touch.put("y", event.getY());
        touch.put("pressure", event.getPressure());
        touch.put("time", event.getEventTime());
        touches.add(new JSONObject(touch));
        if (touches.size() >= BATCH) {
            flush();
        }
    }

    /**
     * Sends what was collected.
     */
    synchronized void stop() {
        flush();
    }

    private void flush() {
        if (!touches.isEmpty()) {
            sender.send(RECORD_TYPE, Constants.getEndpointUrl(), new ArrayList<>(touches));
            touches.clear();
        }
    }
}
