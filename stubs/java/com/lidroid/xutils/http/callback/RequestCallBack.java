/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; told on the main thread how a request sent by HttpUtils went. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onStart, onLoading or onCancelled, unlike xUtils.
 */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
