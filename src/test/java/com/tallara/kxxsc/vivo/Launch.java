package com.tallara.kxxsc.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, doing the host's part only: builds the launcher, then each
 * activity it asks for, and prints which came up and which finished.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		Activity act = Robolectric.buildActivity(StartAct.class).setup().get();
		// Follows the chain of started activities until one starts nothing.
		while (act != null) {
			System.out.println("created " + act.getClass().getSimpleName());
			Intent next = shadowOf(act).getNextStartedActivity();
			if (act.isFinishing()) {
				System.out.println("finished " + act.getClass().getSimpleName());
			}
			act = next == null ? null : Robolectric.buildActivity(classOf(next), next).setup().get();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// An unknown class name is rethrown unchecked, so the run stops at that step.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
