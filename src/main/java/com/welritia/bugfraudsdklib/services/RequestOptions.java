/*
 * Per-request settings. Bodies are gzipped by default, headers aren't fetched, and the headers map
 * starts empty.
 */
package com.welritia.bugfraudsdklib.services;

import java.util.HashMap;
import java.util.Map;

public class RequestOptions {

    public boolean gzipEnabled;
    public boolean fetchHeaders;
    public final Map headers;

    public RequestOptions() {
        this.gzipEnabled = true;
        this.fetchHeaders = false;
        headers = new HashMap();
    }

}
