/*
 * Shared steps for the discover-screen tests: opening the feed as user 1, reaching the rows of any
 * list by scrolling, flattening a view into its visible texts, simulating a pull-down and finding
 * items in the DiscoverRoutes collections by field values. The helpers keep no state of their own;
 * they work only through the views and the store they are given.
 */
package com.mileza.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.DiscoverRoutes;
import com.mileza.utils.SharePerferenceHelper;

import java.util.Map;

/** Steps the discover screens' tests share: a user, the rows of their lists, their texts. */
class Feed {

	/** The buyer (user 1) logged in, past the discover guide; the discover screen from the bottom bar. */
	static NewXunXianActivity open() {
		SharePerferenceHelper.saveToken("token-buyer");
		SharePerferenceHelper.saveUserId("1");
		SharePerferenceHelper.saveAddShareGuide();
		MainActivity main = Screens.start(MainActivity.class);
		main.findViewById(R.id.rl_xunxian).performClick();
		NewXunXianActivity discover = Screens.next(NewXunXianActivity.class);
		// A non-null adapter means the first page of the feed has arrived.
		Wait.until(() -> list(discover).getAdapter() != null);
		return discover;
	}

	static PullToRefreshBase<ListView> listView(Activity activity) {
		// Unchecked cast; the view under this id has to be a pull-to-refresh list of ListView.
		return (PullToRefreshBase<ListView>) activity.findViewById(R.id.activity_xun_xian_lv);
	}

	static ListView list(Activity activity) {
		return listView(activity).getRefreshableView();
	}

	/** Scrolls the list to an entry (from 0, after the list's header) and gives its row. */
	static View row(AbsListView list, int position) {
		// Header rows come before the entries; with one header, entry 3 is list position 4.
		int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.setSelection(at);
		// setSelection only requests a layout, so the children are read only after it has run.
		Wait.until(() -> !list.isLayoutRequested());
		// getChildAt counts from the first row on screen; if position 4 is the first visible row,
		// its view is child 0.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** A finger pulling a list down from its top and letting go. */
	static void pullDown(View view) {
		long time = SystemClock.uptimeMillis();
		// All events share one timestamp; the finger goes down at y=10, then moves in steps of 30
		// from 40 to 400 (13 moves) and lifts at 400.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The texts a view shows, in order. */
	static String shown(View view) {
		StringBuilder all = new StringBuilder();
		collect(view, all);
		return "[" + all + "]";
	}

	private static void collect(View view, StringBuilder all) {
		// Views that are not VISIBLE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so the result never holds blank entries.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			all.append(all.length() > 0 ? ", " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth-first in their order, which matches the order of the
			// texts on screen.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** Clicks the parent of a view, where the screens put the listener of an icon and its count. */
	static void clickParent(View view, int id) {
		((View) view.findViewById(id).getParent()).performClick();
	}

	/** Hands a screen's result back to the screen that asked for it, as the system does. */
	static void returnResult(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The store's item of a collection whose fields have these values, or null. */
	static Map<String, Object> stored(String list, Object... fieldsAndValues) {
		for (Map<String, Object> object : DiscoverRoutes.items(list)) {
			boolean all = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				// Both sides go through String.valueOf, so the number 1 matches a stored 1 or "1";
				// the arguments must come in pairs, and with none the first item matches.
				all &= String.valueOf(fieldsAndValues[i + 1]).equals(String.valueOf(object.get(fieldsAndValues[i])));
			}
			if (all) {
				return object;
			}
		}
		return null;
	}
}
