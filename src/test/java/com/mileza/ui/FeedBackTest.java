/*
 * Tests the feedback screen opened from the buyer's "mine" screen: blank text is refused and
 * nothing is stored, while real text is stored with the contact number and user id, after which
 * the screen closes.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.toast;
import static com.mileza.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FeedBackTest {

	@Test
	public void feedbackSendsTheTextAndAnEmptyOneIsRefused() {
		NewWodeActivity wode = WodeTest.buyersPage();
		wode.findViewById(R.id.activity_new_wode_rl_feedback).performClick();
		FeedBackActivity feedback = Screens.next(FeedBackActivity.class);
		// Text made only of spaces counts as empty.
		type(feedback, R.id.feedContentId, "   ");
		feedback.findViewById(R.id.feed_back_submitBtn).performClick();
		assertEquals("请填写反馈内容", toast());
		assertEquals(0, Stored.list("feedback").size());

		type(feedback, R.id.feedContentId, "希望多些进口水果");
		type(feedback, R.id.feedContactNum, "13800000001");
		// The counter under the text box shows the length typed against the limit of 500.
		assertEquals("16/500", LoginTest.text(feedback, R.id.modify_password_new_psd_tv_count));
		feedback.findViewById(R.id.feed_back_submitBtn).performClick();
		Wait.until(() -> "反馈成功".equals(toast()));
		Map<String, Object> sent = Stored.list("feedback").get(0);
		assertEquals("希望多些进口水果", sent.get("text"));
		assertEquals("13800000001", sent.get("whoami"));
		assertEquals("1", sent.get("userid"));
		// The screen does not close at once; it has finished after three seconds of idling.
		Screens.idleFor(3000);
		assertTrue(feedback.isFinishing());
	}
}
