/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; the parameters HttpUtils appends to a request's URL, and those it posts as a form. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    /** The query parameters in the order added, each as { name, value }. */
    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    /** The form fields of a POST in the order added, each as { name, value }. */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
