/*
 * Holds a request's status code and, when requested, its header map; getHeader returns a header's
 * first value, or null if headers weren't fetched or the header is absent.
 */
package com.welritia.bugfraudsdklib.services;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    int statusCode;
    Map headers;

    public HttpResponse() {
        // The status stays 0 when the request fails before a response code is read.
        statusCode = 0;
    }

    public String getHeader(String header) {
        if (this.headers != null) {
            List list = (List) this.headers.get(header);
            if (list != null) {
                return (String) list.get(0);
            }
        }
        return null;
    }

}
