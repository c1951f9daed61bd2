// Stand-in for xUtils: the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only POST exists here; xUtils also has GET and other methods.
     */
    public enum HttpMethod {
        POST
    }
}
