package com.mileza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.mileza.fragment.LoadingDialog;
import com.pingplusplus.android.PaymentActivity;
import com.sina.weibo.sdk.api.share.WeiboShareStandIn;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.tauth.Tencent;

import cn.jpush.android.api.JPushInterface;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.ShareUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test is a fresh start of the app: SharePerferenceHelper keeps its preferences (LoadingDialog
 * its dialog, ShareUtils its share APIs) in a static field, which would otherwise carry the last
 * test's into the next one. And the
 * system's part that Robolectric leaves out: the running task's top activity, which the app asks
 * ActivityManager for, follows the activity in front.
 */
public class AppTestLifecycle extends DefaultTestLifecycle {

	@Override
	public void beforeTest(Method method) {
		super.beforeTest(method);
		final Application app = RuntimeEnvironment.getApplication();
		// Mode 0 opens the file privately. saveKey names the same file the app uses, so tests and
		// app read and write one store.
		SharePerferenceHelper.sp = app.getSharedPreferences(SharePerferenceHelper.saveKey, 0);
		try {
			// The fields are private, so reflection is used. If a field is renamed,
			// getDeclaredField throws, and the wrap in IllegalStateException fails every test at
			// setup rather than silently keeping stale state.
			Field dialog = LoadingDialog.class.getDeclaredField("mLoadingDialog");
			dialog.setAccessible(true);
			// The first argument is null because the field is static.
			dialog.set(null, null);
			// ShareUtils keeps the share APIs (and the activity that made them) until a share inits them.
			for (String name : new String[] { "mContext", "wxapi", "mWeiboShareAPI", "mTencent" }) {
				Field api = ShareUtils.class.getDeclaredField(name);
				api.setAccessible(true);
				api.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		resetStandIns();
		// nineoldandroids keeps its running animations per thread; one left from the last test
		// (its frames gone with that test's looper) would keep every new one from getting frames.
		ValueAnimator.clearAllAnimations();
		// A new callback is registered on each test's application. Every resume replaces the whole
		// task list with one task whose top and base are the resumed activity, so the last
		// activity resumed is always the one reported.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = activity.getComponentName();
				task.baseActivity = activity.getComponentName();
				ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
				shadowOf(manager).setTasks(Collections.singletonList(task));
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * The test ends only once nothing it started can still reach the main looper: every thread
	 * that the app's code started (its requests, image loads, AsyncTasks, the stand-ins' pools; all
	 * in the main thread's group) has finished or waits idle for work. What they posted is then
	 * dropped with the looper's reset, instead of running in the next test.
	 */
	@Override
	public void afterTest(Method method) {
		// Waits at most 30 s of wall time. The loop ends after two checks in a row, 50 ms apart,
		// that find nothing busy; any busy check sets the count back to 0. For example, busy,
		// idle, idle ends after the third check. On interrupt the flag is restored and waiting
		// stops; super.afterTest runs in every case.
		long end = System.currentTimeMillis() + 30000;
		for (int idleChecks = 0; idleChecks < 2 && System.currentTimeMillis() < end;) {
			idleChecks = runsTheApp() ? 0 : idleChecks + 1;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		super.afterTest(method);
	}

	/**
	 * Returns true if any thread other than the caller, in the caller's thread group, has a stack
	 * showing neither ThreadPoolExecutor.getTask nor MessageQueue.next. Those two mean a pool
	 * worker or a looper waiting for work. A thread sleeping or blocked anywhere else counts as
	 * busy; threads in other groups are never looked at.
	 */
	public static boolean runsTheApp() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String stack = Arrays.toString(thread.getValue());
			if (thread.getKey() != Thread.currentThread()
					&& thread.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup()
					&& !stack.contains("ThreadPoolExecutor.getTask") && !stack.contains("android.os.MessageQueue.next")) {
				return true;
			}
		}
		return false;
	}

	/** The outside services' stand-ins start each test as a fresh service would: nothing held. */
	private static void resetStandIns() {
		// Every test starts with WeChat reported installed, a fixed sign-in code, payment answered
		// as cancelled by the user, and Weibo reported supported. A test that needs a different
		// answer sets the field after this has run.
		WXApiStandIn.lastReq = null;
		WXApiStandIn.wxAppInstalled = true;
		WXApiStandIn.signInCode = "wx-code-3";
		WXApiStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		Tencent.lastInstance = null;
		Tencent.lastListener = null;
		Tencent.lastShareParams = null;
		UserInfo.lastListener = null;
		WeiboShareStandIn.lastRequest = null;
		WeiboShareStandIn.lastAuthInfo = null;
		WeiboShareStandIn.lastToken = null;
		WeiboShareStandIn.lastListener = null;
		WeiboShareStandIn.weiboAppSupported = true;
		WeiboShareStandIn.weiboAppSupportApiLevel = 10351;
		JPushInterface.alias = null;
		JPushInterface.tags = null;
		PaymentActivity.payResult = "cancel";
	}
}
