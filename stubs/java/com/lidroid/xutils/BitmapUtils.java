/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; loads an image from an http(s) URL or a local file on a background thread and shows it on the main thread. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URI last asked for each view, so a recycled list row doesn't show an older image. */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();

    /**
     * The context goes unused and nothing is cached, so each display loads the image anew;
     * xUtils's BitmapUtils keeps memory and disk caches.
     */
    public BitmapUtils(Context context) {
    }

    /** Shows the image on an ImageView, or as any other view's background. */
    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /** With a callback, the callback is told the result and shows the bitmap itself. */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        synchronized (wanted) {
            wanted.put(container, uri);
        }
        // An empty uri fails later, through a posted call with a null drawable; xUtils calls
        // onLoadFailed at once with the configured load-failed drawable.
        if (TextUtils.isEmpty(uri)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null && isStillWanted(container, uri)) {
                        callBack.onLoadFailed(container, uri, null);
                    }
                }
            });
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStillWanted(container, uri)) {
                            return;
                        }
                        if (bitmap == null) {
                            // With no callback a failure leaves the view as it was; xUtils's
                            // default callback shows the load-failed drawable.
                            if (callBack != null) {
                                callBack.onLoadFailed(container, uri, null);
                            }
                        } else if (callBack != null) {
                            callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(),
                                    BitmapLoadFrom.URI);
                        } else if (container instanceof ImageView) {
                            ((ImageView) container).setImageBitmap(bitmap);
                        } else {
                            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    private boolean isStillWanted(View container, String uri) {
        synchronized (wanted) {
            String latest = wanted.get(container);
            return latest == null ? uri == null : latest.equals(uri);
        }
    }

    /** Decodes the image at uri, or gives null when it can't be had. */
    private static Bitmap load(String uri) {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    // Decodes at full size; xUtils samples the image down to the configured
                    // maximum size.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return null;
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        return BitmapFactory.decodeFile(path);
    }
}
