/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; holds the request methods HttpUtils can send. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    /**
     * Lacks xUtils's PUT, DELETE and other methods.
     */
    public enum HttpMethod {
        GET,
        POST
    }
}
