/*
 * Checks PayDialog's four buttons, one per loop round. Each round builds a fresh dialog whose four
 * listeners each record a tag, shows it with a title, and clicks one button. It then expects only
 * that button's tag and a dismissed dialog.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tallara.kxxsc.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

	@Test
	public void eachChoiceCallsItsListenerAndDismisses() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// ids and expected are paired by index, so their orders must match.
		int[] ids = { R.id.weixin_pay, R.id.vivo_pay, R.id.sms_pay, R.id.no };
		String[] expected = { "weixin", "vivo", "sms", "no" };
		for (int i = 0; i < ids.length; i++) {
			// A new list and a new dialog each round keep one click's record out of the next
			// round's check.
			final List<String> clicked = new ArrayList<>();
			PayDialog dialog = new PayDialog(act);
			dialog.setTitle("购买金币");
			dialog.setWeixinOnclickListener(() -> clicked.add("weixin"));
			dialog.setVivoOnclickListener(() -> clicked.add("vivo"));
			dialog.setSmsOnclickListener(() -> clicked.add("sms"));
			dialog.setNoOnclickListener(() -> clicked.add("no"));
			dialog.show();
			assertEquals("购买金币", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
			assertTrue(dialog.isShowing());

			dialog.findViewById(ids[i]).performClick();
			assertEquals(List.of(expected[i]), clicked);
			assertFalse(dialog.isShowing());
		}
	}
}
