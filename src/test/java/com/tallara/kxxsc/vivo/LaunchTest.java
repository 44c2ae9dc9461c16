/*
 * Robolectric tests of the start path. StartAct must hand off to GameAct and finish. GameAct must
 * initialise ads and payment once, whether it is reached from StartAct or created directly, as
 * after a process restore. The counts come from ShadowLog entries under AdsManager.TAG and
 * PayManager.TAG.
 */
package com.tallara.kxxsc.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void startActOpensGameActAndFinishes() {
		StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		Robolectric.buildActivity(GameAct.class, next).setup();
		// Exactly one "initAds" entry shows that building GameAct did not initialise ads a second
		// time.
		assertEquals(1, ShadowLog.getLogsForTag(AdsManager.TAG).stream().filter(l -> l.msg.equals("initAds")).count());
		assertEquals(1, ShadowLog.getLogsForTag(AdsManager.TAG).stream().filter(l -> l.msg.equals("startRquestAds")).count());
		// Fixes PayManager's startup log at two entries.
		assertEquals(2, ShadowLog.getLogsForTag(PayManager.TAG).size());
	}

	@Test
	public void restoredGameActInitsAdsAgain() {
		Robolectric.buildActivity(GameAct.class).setup();
		assertEquals(1, ShadowLog.getLogsForTag(AdsManager.TAG).stream().filter(l -> l.msg.equals("initAds")).count());
		assertEquals(2, ShadowLog.getLogsForTag(PayManager.TAG).size());
	}
}
