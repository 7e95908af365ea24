/*
 * Wraps a record in the envelope, encodes it as UTF-8 and posts it through RequestSender with a
 * JSON content type. toJson walks the record recursively. Null becomes JSONObject.NULL, and
 * strings, numbers, booleans and org.json values pass through unchanged. Lists become arrays, and
 * any other object becomes an object of its public non-static fields.
 */
package com.welritia.bugfraudsdklib.services;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends records to the endpoint as gzip JSON: {"type": n, "time": endpoint clock ms, "record": ...}.
 * A record object becomes an object of its public fields; a list becomes an array.
 */
final class EventEndpointSender {
    private final RequestSender sender;

    EventEndpointSender(RequestSender sender) {
        this.sender = sender;
    }

    /**
     * Without an endpoint (null url) nothing is sent.
     */
    void send(int type, String url, Object record) {
        if (url == null) {
            return;
        }
        byte[] body;
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("time", ServerTime.now());
            json.put("record", toJson(record));
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | IllegalAccessException e) {
            // Serialization failures are rethrown unchecked, so no partially built body is ever
            // posted.
            throw new IllegalStateException(e);
        }
        RequestOptions options = new RequestOptions();
        options.headers.put("Content-Type", "application/json");
        sender.sendPost(url, body, options, null);
    }

    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            // Items may nest. For example, KeystrokeService's list of JSONObjects becomes an array
            // of those same objects.
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        // getFields includes inherited public fields, and its order is unspecified, so key order
        // can vary.
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                object.put(field.getName(), toJson(field.get(value)));
            }
        }
        return object;
    }
}
