package com.welritia.bugfraudsdklib.services;

/**
 * The class that encapsulates corresponding individual instances send
 * responsibility.
 */
class RequestSender {

    /**
     * HEAD with fetchHeaders on and no body, so the callback can read response headers; the gzip
     * default has no effect without a body.
     */
    void sendHead(String url, TimeSyncCallback callback) {
        // Encapsulate request options in an object:
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fetchHeaders = true;
        HttpMethod httpMethod = HttpMethod.HEAD;

        // One asynchronous task object will always handle one HTTP request.
        HttpTask task = new HttpTask(
                url,
                httpMethod,
                null,
                callback,
                requestOptions
        );
        // Execute the freshly created HttpTask asynchronously so that when the
        // request finally returns, the task will notify the main thread
        // (on which the execute statement call executing here runs!)
        // by means of handler.post() that the HTTP response has returned.
        task.execute();
    }

    /**
     * The caller's options decide compression and headers; they must be non-null, as HttpTask
     * reads their fields.
     */
    void sendPost(
        final String url,
        final byte[] body,
        final RequestOptions options,
        TimeSyncCallback callback
    ) {
        HttpMethod httpMethod = HttpMethod.POST;
        HttpTask task = new HttpTask(
                url,
                httpMethod,
                body,
                callback,
                options
        );
        // An AsyncTask can be executed only once, so each request gets its own HttpTask.
        task.execute();
    }

}
