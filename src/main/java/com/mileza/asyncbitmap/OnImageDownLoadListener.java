/*
 * Download progress and result hooks; SyncImageLoader calls the two MainThread methods.
 */
package com.mileza.asyncbitmap;

public abstract interface OnImageDownLoadListener {
	public void onDownLoading(int progress);

	public void onDownLoadSuccessed();

	public void onDownLoadFailed(int errorCode);

	public void onDownLoadSuccessedOnMainThread();

	public void onDownLoadFailedOnMainThread();
}
