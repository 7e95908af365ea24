package com.welritia.bugfraudsdklib.services;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Asynchronous task class to handle communication with the server
 * in a thread separate from the application's main thread.
 */
class HttpTask extends AsyncTask<String, Object, Object> {

    private final String url;
    private final HttpMethod method;
    private byte[] body;
    private final RequestOptions options;
    /**
     * May be null; then no response is posted at all.
     */
    final TimeSyncCallback callback;
    // Handler to post responses back to the host(main) application thread:
    private Handler handler;

    HttpTask(
        String url,
        HttpMethod method,
        byte[] body,
        TimeSyncCallback callback,
        RequestOptions options
    ) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.callback = callback;
        this.options = options;
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // created the task.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Perform the HTTP request in this background thread so that the host
     * app's main thread isn't blocked, then send the HTTP response back to
     * the main thread via a post through the Handler we had created earlier
     * in the constructor.
     * @param args
     *     Not used.
     * @return Always null.
     */
    @Override
    protected Object doInBackground(String... args) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection urlConnection = null;
        // Any exception, including a malformed URL or I/O failure, leaves statusCode at 0, and the
        // response is still posted.
        try {
            URL u = new URL(this.url);

            ThresholdGate.exceedsLimit();

            urlConnection = (HttpURLConnection) u.openConnection();

            urlConnection.setRequestMethod(this.method.name());
            // headers is a raw Map; a non-String key or value throws ClassCastException, which the
            // catch below swallows.
            if (!this.options.headers.isEmpty()) {
                Iterator<Map.Entry<String, String>> it
                        = this.options.headers.entrySet().iterator();
                // jump from one header/key-value pair to the next:
                while (it.hasNext()) {
                    // retrieve the current entry object from the iterator:
                    Map.Entry<String,String> e = it.next();
                    // set the corresponding request property on the connection:
                    urlConnection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Only a non-null body enables output; HEAD requests pass null.
            if (this.body != null) {
                urlConnection.setDoOutput(true);
                // The header is set before compressing. The gzip stream must be closed before
                // toByteArray so its trailer is included.
                if (this.options.gzipEnabled) {
                    urlConnection.setRequestProperty(
                            "Content-Encoding", "gzip");
                    ByteArrayOutputStream out = new ByteArrayOutputStream(
                            this.body.length);
                    try {
                        GZIPOutputStream gos = new GZIPOutputStream(
                                out);
                        gos.write(this.body);
                        gos.close();
                        this.body = out.toByteArray();
                    } catch (IOException e) {
                        this.body = null;
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    // If compression failed, the task returns here without posting anything, so
                    // the callback never runs.
                    if (this.body == null) {
                        return null;
                    }
                }
                DataOutputStream os = new DataOutputStream(
                        urlConnection.getOutputStream());
                os.write(this.body);
                os.flush();
                os.close();
            }
            // Sends the request if it was not sent yet and blocks until the status line arrives.
            response.statusCode = urlConnection.getResponseCode();
            // Without fetchHeaders, response.headers stays null and getHeader returns null.
            if (this.options.fetchHeaders) {
                response.headers = urlConnection.getHeaderFields();
            }
        } catch (Exception e) {

        }
        if (urlConnection != null)
            urlConnection.disconnect();
        // Post the response back to the main thread, where the callback is run:
        if (this.callback != null)
            handler.post(new ResponsePoster(this, response));
        if (ThresholdGate.exceedsLimit()) {
            Integer r = response.statusCode;
        }
        // The AsyncTask result is unused; callers only get the response through the posted
        // ResponsePoster.
        return null;
    }
}
