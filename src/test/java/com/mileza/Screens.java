package com.mileza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part for tests: starts the screens the app asks for. */
public class Screens {

	/** Starts an activity as the system would for this intent. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass overwrites the intent's component with the given type, changing the caller's
		// Intent object, so the given type is built even if the intent named another.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** The next screen the app asked to start, which must be of the given type; it is started. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		// Fails the test when the app started a different screen. An intent with no component
		// would throw here rather than fail the assertion.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The next intent the app asked to start an activity with. */
	public static Intent nextIntent() {
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// consumed once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/** Lets the app's clock run on, running what falls due. */
	public static void idleFor(long millis) {
		// Moves the looper's clock forward and runs every message that falls due; no wall time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
