/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; sends a request with HttpURLConnection on a background thread and hands the body, as a String, to the callback on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends the request; the query parameters are appended to the URL, the body parameters of a
     * POST are sent as a form. On a 2xx answer onSuccess
     * gets the body as a String, otherwise onFailure is called.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        // Only onSuccess or onFailure is called, on the main looper; xUtils also calls onStart and
        // onLoading on the callback, and its send returns an HttpHandler that can cancel the
        // request, while this one returns nothing.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                String errorMsg = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
                    try {
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        connection.setRequestMethod(method.name());
                        if (method == HttpRequest.HttpMethod.POST) {
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            byte[] form = params == null ? new byte[0] : encode(params.getBodyParams()).getBytes("UTF-8");
                            connection.setFixedLengthStreamingMode(form.length);
                            OutputStream out = connection.getOutputStream();
                            out.write(form);
                            out.close();
                        }
                        int code = connection.getResponseCode();
                        if (code >= 200 && code < 300) {
                            body = read(connection.getInputStream(), charset(connection.getContentType()));
                        } else {
                            InputStream errorStream = connection.getErrorStream();
                            errorMsg = errorStream == null
                                    ? connection.getResponseMessage()
                                    : read(errorStream, charset(connection.getContentType()));
                            error = new HttpException("HTTP " + code + " " + connection.getResponseMessage());
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    error = new HttpException(String.valueOf(e.getMessage()), e);
                    errorMsg = e.getMessage();
                } catch (RuntimeException e) {
                    error = new HttpException(String.valueOf(e.getMessage()), e);
                    errorMsg = e.getMessage();
                }
                deliver(callBack, body, error, errorMsg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final RequestCallBack<T> callBack, final String body, final HttpException error,
            final String errorMsg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                } else {
                    callBack.onFailure(error, errorMsg);
                }
            }
        });
    }

    private static String withQuery(String url, RequestParams params) throws UnsupportedEncodingException {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + encode(params.getQueryStringParams());
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + encode(params.getQueryStringParams());
    }

    /** The pairs as name=value joined by '&', each part URL-encoded. */
    private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** The charset named in a Content-Type header, or UTF-8. */
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
