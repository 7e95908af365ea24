package com.welritia.bugfraudsdklib.services;

/**
 * Helper class to notify after receiving and handling a response from the
 * server.
 */
class ResponsePoster implements Runnable {
    final HttpTask task;
    final HttpResponse response;

    ResponsePoster(HttpTask task, HttpResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        // Anything the callback throws is caught and discarded, so it never escapes on the main
        // thread.
        try {
            task.callback.onResponse(response);
        } catch (Throwable e) {
        }
    }
}
