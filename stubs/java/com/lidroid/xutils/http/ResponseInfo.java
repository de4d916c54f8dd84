/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; the body of a successful response. */
package com.lidroid.xutils.http;

/**
 * No status code or headers here.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
