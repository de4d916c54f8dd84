/*
 * Checks how notices reach the user. Notices from the server appear as a dialog each time
 * MainActivity starts, and push notifications arrive as JPush broadcasts. Each path must end on
 * the page the notice names: a web page by URL, or a goods detail by goods and shop id.
 * openNotice() finds a new dialog by comparing it with the latest dialog seen before the start.
 * push() sends the received and opened broadcasts in that order, running the main looper after
 * each one.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class NoticeTest {

	@Test
	public void eachNoticeFromTheServerShowsOnceAndItsRightButtonOpensWhatItNames() {
		Intent page = openNotice("[双十二活动开始了, 以后再说, 去看看]");
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://wap.shop.example/wap/tmpl/activity.html", page.getStringExtra("url"));
		Intent goods = openNotice("[日本抹茶饼干到货了, 关闭, 去购买]");
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("102", goods.getStringExtra(GoodDetailActivity.param_good_id));
		assertEquals("501", goods.getStringExtra("shopid"));

		// The second notice's dialog is kept so that a third start can be checked for showing
		// nothing new.
		Dialog last = ShadowDialog.getLatestDialog();
		Screens.start(MainActivity.class);
		// Waiting on the wall clock acts as a half-second pause; the same dialog object afterwards
		// means no third notice appeared.
		long end = System.currentTimeMillis() + 500;
		Wait.until(() -> System.currentTimeMillis() > end);
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/** Starts the main screen, which shows the next notice; its right button is clicked. */
	private static Intent openNotice(String texts) {
		// A new notice is detected by identity, so the dialog from an earlier call must not count
		// as the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		Screens.start(MainActivity.class);
		Wait.until(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The texts of the dialog's message container form one list: the message, the left button
		// and the right button, in that order.
		assertEquals(texts, StartTest.texts((android.view.ViewGroup) dialog.findViewById(R.id.no_title_message_dialog_tv_message).getParent()));
		// Only the right button leads somewhere; its target is read back as the next started
		// intent.
		dialog.findViewById(R.id.no_title_message_dialog_btn_right).performClick();
		return Screens.nextIntent();
	}

	@Test
	public void anOpenedPushNoticeStartsTheAppOrReachesTheMainScreenInFront() {
		// The guide flag is stored as false before the push starts the app.
		SharePerferenceHelper.saveGuideOpenConfigure(false);
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		// Making the launcher the top activity of the only running task shows the app as not in
		// front, so the opened notice starts the app from its splash screen.
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		push(app, "302");
		Screens.next(SplashActivity.class);
		// Three seconds of idling take the splash screen on to MainActivity, which then opens the
		// pushed goods.
		Screens.idleFor(3000);
		Screens.next(MainActivity.class);
		// The goods screen is started later than the main screen, so the test waits for it before
		// reading it.
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent goods = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("102", goods.getStringExtra(GoodDetailActivity.param_good_id));

		// A second push while the main screen already exists opens its page straight away, with no
		// splash.
		push(app, "301");
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = Screens.nextIntent();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://wap.shop.example/wap/tmpl/activity.html", page.getStringExtra("url"));
		// The id of the last opened notice is stored.
		assertEquals("301", SharePerferenceHelper.getPUSHMSGID());
	}

	@Test
	public void anOpenedPushNoticeOpensItsOwnNewsThoughALaterOneArrived() {
		Application app = RuntimeEnvironment.getApplication();
		Screens.start(MainActivity.class);
		// 302 arrives first and 301 last, so the opened broadcast below must choose its news by
		// its own extra and not by arrival order.
		for (String newsId : new String[] { "302", "301" }) {
			app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.mileza")
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"news_id\":\"" + newsId + "\"}"));
		}
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.mileza")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"news_id\":\"302\"}"));
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent goods = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("102", goods.getStringExtra(GoodDetailActivity.param_good_id));
	}

	/** What the push service does: the notice arrives, then the user opens it. */
	private static void push(Context context, String newsId) {
		// The broadcasts carry the app's package as their category, as JPush broadcasts do, and
		// the JSON extra holds the news id.
		context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.mileza")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"news_id\":\"" + newsId + "\"}"));
		// The received broadcast is handled before the open is sent; the opened broadcast carries
		// no extra, so what opens depends on the notice received just before.
		shadowOf(Looper.getMainLooper()).idle();
		context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.mileza"));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
