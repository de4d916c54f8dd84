/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; why a request failed. */
package com.lidroid.xutils.exception;

/**
 * Keeps no status code, unlike xUtils's getExceptionCode.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
