/*
 * Offers an app update when the server reports a higher version code than the installed one, using
 * a single alert dialog kept in a static field. The dialog is built on the application context as
 * a system alert window, so it can appear without an activity; its confirm button either hands a
 * Downloadable to DownloadService for a ".apk" URL or opens the URL in a viewer. The action
 * strings defined here are shared with that service as the intent action and extra key. Because
 * the dialog and its handlers are built only once, later calls reshow it with the URL and
 * versionInfo captured on the first call.
 */
package com.mileza.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.module.Downloadable;
import com.mileza.module.VersionInfo;
import com.mileza.service.DownloadService;

public class UpdateVersionTools {
    private static final String actionPreName = "com_mileza";
    public static final String ACTION_SERVICE_DOWNLOAD = actionPreName + "_action_service_download";
    public static final String ACTION_SERVICE_STOP_DOWNLOAD = actionPreName + "_action_service_stop_download";
    public static final String ACTION_DOWNLOAD_APK = actionPreName + "_action_download_apk";
    private static AlertDialog dialog = null;

    public static void showUpdateDialog(final VersionInfo versionInfo) {
        // Nothing is shown for a null versionInfo or an empty new version name, or unless the new
        // code is strictly greater, e.g. 12 against installed 11.
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getNewversionname())) {
            int versionCode = Tools.getVersionCode(CustomApplication.Instance);
            int versionCode2 = versionInfo.getNewversioncode();
            if (versionCode2 > versionCode) {
                final String url = versionInfo.getUrl();
                if (CustomApplication.Instance != null) {
                    if (dialog == null) {
                        // Double-checked creation so concurrent callers build only one dialog.
                        synchronized (UpdateVersionTools.class) {
                            if (dialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CustomApplication.Instance);
                                builder.setTitle(R.string.update_confirm);
                                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // For an APK the file name comes from the version name
                                        // with dots replaced, e.g. "2.1.0" becomes "2_1_0";
                                        // without mounted storage only a toast is shown.
                                        if (url.endsWith(".apk")) {
                                            if (Tools.isSDCardAvailable()) {
                                                Downloadable downloadable = new Downloadable(url, CustomApplication.Instance
                                                        .getString(R.string.app_name),
                                                        versionInfo.getNewversionname().replace(".", "_"));
                                                Intent intent = new Intent(CustomApplication.Instance, DownloadService.class);
                                                intent.setAction(ACTION_SERVICE_DOWNLOAD);
                                                intent.putExtra(UpdateVersionTools.ACTION_DOWNLOAD_APK, downloadable);
                                                CustomApplication.Instance.startService(intent);
                                            } else
                                                Tools.toastShow(CustomApplication.Instance.getString(R.string.alert_no_sdcard));
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(url);
                                            intent.setData(content_url);
                                            // NEW_TASK is needed because the activity is started
                                            // from the application context, not an activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            CustomApplication.Instance.startActivity(intent);
                                        }
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dialog = builder.create();
                                // The system alert window type lets a dialog built on the
                                // application context be shown without an activity window.
                                dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                            }
                        }
                    }
                    // Reused across calls, so show is skipped while it is already visible.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }
    }
}
