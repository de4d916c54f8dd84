/*
 * Starts the app the way a launcher does and reports where it lands. It first pumps the main
 * looper until CustomApplication.sysTime is set, then runs launch twice. Each launch builds the
 * launcher activity and keeps starting whatever activity the current one asks for, until none is
 * asked for or a class is missing. The last activity reached has its visible texts printed, and
 * its decor view is drawn into a bitmap. That bitmap is written as a PNG.
 */
package com.mileza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mileza.application.CustomApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): does the host's part of starting the app as a launcher does. It launches
 * the MAIN/LAUNCHER activity with CustomApplication made from the manifest, lets the splash run,
 * follows the screens the app opens, prints the screen it reached and writes target/start.png.
 * Its name keeps it out of the normal test run: mvn -q test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Activity screen = null;
		// At most 100 rounds of idling plus a 20 ms sleep, about 2 s of wall time. This lets the
		// app's start request answer on its own thread and post back. The loop stops early once
		// sysTime is nonzero; if it never is, the launches run anyway.
		for (int i = 0; i < 100 && CustomApplication.sysTime == 0; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The first start shows the guide pages and waits for the user; the launcher's second
		// start of the app goes through the splash to the screen the app opens.
		for (int start = 1; start <= 2; start++) {
			screen = launch(app);
			System.out.println("start " + start + " reached: "
					+ (screen == null ? "nothing" : screen.getClass().getName()));
		}
		System.out.println("server time kept: " + CustomApplication.sysTime);
		if (screen != null) {
			// Only the screen from the second start is printed and drawn; the first start's screen
			// is dropped.
			View root = screen.getWindow().getDecorView();
			printTexts(root, "  ");
			// createBitmap rejects a zero width or height, which a decor view that was never laid
			// out would report. Math.max(1, ...) turns that into a 1x1 bitmap instead of a
			// failure.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		}
	}

	private static Activity launch(Application app) throws Exception {
		// The intent comes from the manifest's MAIN/LAUNCHER entry. If the package has none, the
		// loop never runs and null is returned.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> type;
			try {
				// A screen named by an intent but not compiled into the build ends the chain. The
				// method still returns the last screen that did start.
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println(intent.getComponent().getClassName() + " is not in the build yet");
				break;
			}
			screen = Robolectric.buildActivity(type, intent).setup().get();
			// Each round advances the looper's clock by 100 ms, so the screen gets up to 50 rounds
			// (5 s of app time) to start another. peekNextStartedActivity leaves the intent
			// queued, so getNextStartedActivity below still takes it. A null intent ends the
			// chain.
			for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			intent = shadowOf(app).getNextStartedActivity();
		}
		return screen;
	}

	private static void printTexts(View view, String indent) {
		// A view that is not VISIBLE is skipped along with its whole subtree. The indent is passed
		// down unchanged, so every text prints at the same depth.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
