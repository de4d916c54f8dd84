/*
 * Helpers the income tests share: logging in, reading and typing texts, clicking, and finding
 * dialogs, list rows and toasts. They also open started screens and hand their results back, spin
 * wheels, and upload a photo through SelectActivity. The store's collections are read as plain
 * maps through IncomeRoutes. texts and rows work on views that are not attached to a window, so
 * they can read rows the adapter builds on demand.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.IncomeRoutes;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.wheel.widget.WheelView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the income tests share: a user's hands on the screens, and what the stand-in holds. */
class IncomeSteps {

	static void login(String token, String userid) {
		// Both values are saved, since screens send the token and the store's items are matched by
		// userid.
		SharePerferenceHelper.saveToken(token);
		SharePerferenceHelper.saveUserId(userid);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		// performClick returns true only when a click listener ran, so a view with nothing
		// attached fails the test here.
		assertTrue(screen.findViewById(id).performClick());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last dialog of this type that was shown. */
	static <T extends Dialog> T dialog(Class<T> type) {
		// Every shown dialog is scanned, and the last one of the type wins; the result is null if
		// no dialog of that type was shown.
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog)) {
				found = type.cast(dialog);
			}
		}
		return found;
	}

	/** The texts shown in a view, in order. */
	static String texts(View view) {
		StringBuilder all = new StringBuilder();
		collect(view, all);
		return all.toString();
	}

	private static void collect(View view, StringBuilder all) {
		// Only the view's own visibility is checked. isShown would also need the view to be
		// attached to a window, which rows built by getView are not.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			all.append(all.length() > 0 ? "|" : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** The rows' texts of a list, from its adapter, one "a|b" string a row. */
	static String rows(AdapterView<?> list) {
		StringBuilder all = new StringBuilder();
		// Each row is built fresh with no view to reuse. Rows with no visible text are left out,
		// and the others are joined with newlines.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String row = texts(list.getAdapter().getView(i, null, list));
			if (!row.isEmpty()) {
				all.append(all.length() > 0 ? "\n" : "").append(row);
			}
		}
		return all.toString();
	}

	private static int rowWith(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first row whose joined text contains the given text is used, and a failure lists
			// every row.
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + rows(list));
	}

	static void clickRow(AdapterView<?> list, String text) {
		int i = rowWith(list, text);
		// The click goes through performItemClick with a freshly built row view, the row's
		// position and its id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		Wait.until(() -> true);
	}

	static void longClickRow(AdapterView<?> list, String text) {
		int i = rowWith(list, text);
		// The long-click listener is called directly, so the list must have one set.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
				list.getAdapter().getItemId(i));
	}

	/** Drags a wheel up by whole rows and lets go slowly, so it stops on that row. */
	static void spin(WheelView wheel, int rows) {
		// A wheel row is taken as 40 dp. At density 1.5, two rows give a drag of -120 pixels; the
		// negative value moves the content up.
		float y = -rows * 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		// A second move to the same spot a second later leaves the gesture with no speed when the
		// finger lifts, so the wheel stops without flinging.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** The screen the app asked for, started with the app's intent, which is kept for its result. */
	static class Opened<T extends Activity> {
		final Intent intent;
		final T screen;

		Opened(Class<T> type) {
			// The screen is started with the intent the app sent, which is also kept so that
			// returnTo can send the result back for the same request.
			intent = Screens.nextIntent();
			assertEquals(type.getName(), intent.getComponent().getClassName());
			screen = Screens.start(type, intent);
		}

		/** The screen has finished: its result goes back to the screen that asked for it. */
		void returnTo(Activity caller) {
			assertTrue(screen.isFinishing());
			// The finished screen's result code and intent are handed to the caller as the answer
			// to the kept intent.
			shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			Wait.until(() -> true);
		}
	}

	/** Taps a photo slot and picks a picture from the gallery through SelectActivity; waits for its upload. */
	static void pickPhoto(Activity screen, int slot) throws Exception {
		// The upload count is taken before the pick, so exactly one new idimages item can be
		// checked afterwards.
		int uploaded = items("idimages").size();
		ImageView view = (ImageView) screen.findViewById(slot);
		Drawable before = view.getDrawable();
		click(screen, slot);
		Opened<SelectActivity> select = new Opened<SelectActivity>(SelectActivity.class);
		click(select.screen, R.id.select_btn_gallery);
		Intent pick = Screens.nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = File.createTempFile("idcard", ".png");
		// A drawable of the app is copied into a temporary PNG file, and its file Uri is returned
		// to SelectActivity as the gallery's pick.
		Files.copy(Paths.get("src/main/res/drawable/add_icon.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(select.screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		select.returnTo(screen);
		// The slot's drawable object changes once the picked picture is shown.
		Wait.until(() -> view.getDrawable() != before);
		assertEquals(uploaded + 1, items("idimages").size());
	}

	/** The stand-in's items of a collection (plain maps: the sandbox has its own fastjson). */
	static List<Map<String, Object>> items(String list) {
		return IncomeRoutes.items(list);
	}

	/** The item of a collection whose field has the value, or null. */
	static Map<String, Object> item(String list, String field, String value) {
		for (Map<String, Object> item : items(list)) {
			// Values are compared as strings, so a numeric field matches its decimal text. The
			// first matching item is returned.
			if (value.equals(String.valueOf(item.get(field)))) {
				return item;
			}
		}
		return null;
	}

	static Map<String, Object> income(String userid) {
		return item("incomes", "userid", userid);
	}

	static Map<String, Object> card(String cardid) {
		return item("bankcards", "cardid", cardid);
	}
}
