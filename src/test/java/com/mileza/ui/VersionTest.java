/*
 * Covers the version shown on the buyer's page and the update flow. standInVersion builds the
 * VersionInfo an update check gets, taking the name and URL from the StandInServer store's
 * appversion entry and a chosen version code. showUpdateDialog shows nothing for code 1 and a
 * dialog for the stored code. Accepting starts DownloadService, which the test then runs by hand.
 * It checks the saved package, the progress notification and the install intent.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.module.VersionInfo;
import com.mileza.service.DownloadService;
import com.mileza.utils.FileTools;
import com.mileza.utils.UpdateVersionTools;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class VersionTest {

	@Test
	public void theVersionPageShowsTheVersion() {
		NewWodeActivity wode = WodeTest.buyersPage();
		assertEquals("V1.0", text(wode, R.id.activity_new_wode_tv_version));
		wode.findViewById(R.id.activity_new_wode_rl_version).performClick();
		assertEquals("版本1.0", text(Screens.next(VersionPageActivity.class), R.id.version_code_id));
	}

	/** The stand-in's version, as the update check is given it. */
	static VersionInfo standInVersion(int code) {
		Map<String, Object> stored = (Map<String, Object>) Stored.root().get("appversion");
		VersionInfo version = new VersionInfo();
		version.setNewversionname((String) stored.get("newversionname"));
		// The code comes from the caller, so one test can offer both code 1 and the stored code.
		version.setNewversioncode(code);
		version.setUrl((String) stored.get("url"));
		return version;
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloadedWithProgress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The environment reports external storage as mounted before the download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateVersionTools.showUpdateDialog(standInVersion(1));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		UpdateVersionTools.showUpdateDialog(standInVersion((Integer) ((Map<?, ?>) Stored.root().get("appversion")).get("newversioncode")));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the service start is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the start intent, so the service is built and started by hand
		// with that intent and start id 1.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File apk = FileTools.getTargetFile("1_1mileza_1_1.apk");
		Wait.until(apk::exists);
		assertEquals(30000, apk.length());
		// The length and one byte show the file holds the whole body, not a partial or empty one.
		assertEquals(7, Files.readAllBytes(apk.toPath())[7]);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's RemoteViews are inflated into a real view so their texts and progress
		// can be read.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("100%", ((TextView) shown.findViewById(R.id.notification_txt_ratio)).getText().toString());
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.notification_txt_hint)).getText().toString());
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.notification_pb_download)).getProgress());
		// The install intent points at the downloaded file with the package-archive MIME type.
		Intent install = Screens.nextIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}
