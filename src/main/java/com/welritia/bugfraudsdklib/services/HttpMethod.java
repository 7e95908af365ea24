/*
 * HTTP verbs for requests; name() gives the request-method string.
 */
package com.welritia.bugfraudsdklib.services;

public enum HttpMethod {

    GET, POST, PUT, HEAD, DELETE

}
