// Stand-in for xUtils: a failed HTTP request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * Unlike xUtils' HttpException, no status code is kept; it appears only in the message.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
