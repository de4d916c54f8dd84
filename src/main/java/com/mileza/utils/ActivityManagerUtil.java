/*
 * Process-wide registry of live activities in opening order, used to finish one activity, every
 * activity of a class, everything above a given class, or all of them before killing the process.
 * Every finish goes through finishActivity(Activity), which removes the entry first, so a later
 * removeActivity for the same activity finds nothing.
 */
package com.mileza.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * activity管理类：保存未销毁的activity（BaseActivity在onCreate中加入、onDestroy中移除），
 * 用于结束指定的activity和退出程序
 */
public class ActivityManagerUtil {

	private static ActivityManagerUtil instance;
	// 按打开的先后顺序，最后一个是当前的activity
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManagerUtil() {
	}

	/**
	 * synchronized guards only the creation of the instance; the list itself has no locking.
	 */
	public static synchronized ActivityManagerUtil getActivityManagerUtil() {
		if (instance == null) {
			instance = new ActivityManagerUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so each activity appears at most once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 当前（最后加入的）activity，没有时为null */
	public Activity currentActivity() {
		if (activities.isEmpty()) {
			return null;
		}
		return activities.get(activities.size() - 1);
	}

	/** 结束当前activity */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束所有该类的activity */
	public void finishActivity(Class<?> cls) {
		// Iterates a copy, since finishActivity removes from activities during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** 取该类最后打开的activity，没有时为null */
	public Activity getActivity(Class<?> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass().equals(cls)) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** 一直后退到指定的activity：结束它上面的所有activity；没有该activity时不结束任何activity */
	public void finishSpecifyActivitys(Class<?> cls) {
		int index = -1;
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass().equals(cls)) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		// Copies the sublist because finishing removes entries and would invalidate a subList
		// view. Example: [A, B, C, D] with cls B finishes D and then C.
		List<Activity> above = new ArrayList<Activity>(activities.subList(index + 1, activities.size()));
		for (int i = above.size() - 1; i >= 0; i--) {
			finishActivity(above.get(i));
		}
	}

	public void finishAllActivity() {
		List<Activity> all = new ArrayList<Activity>(activities);
		for (int i = all.size() - 1; i >= 0; i--) {
			finishActivity(all.get(i));
		}
		activities.clear();
	}

	/** 退出程序：结束所有activity并结束进程 */
	public void appExit(Context context) {
		try {
			finishAllActivity();
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the process is killed even if finishing throws.
			Process.killProcess(Process.myPid());
		}
	}
}
