/*
 * Polls a condition, idling the main looper and sleeping 20 ms between checks, and fails with an
 * AssertionError after 10 s of wall time.
 */
package com.mileza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the stand-in answers on its own threads. */
public class Wait {

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs whatever the step that satisfied the condition posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
