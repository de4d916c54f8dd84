/*
 * Robolectric tests of the invite screens, checking views by id: the invite page's counters, its
 * list of codes split into an unused and a used tab, the share dialog that copies a code or sends
 * it to WeChat, and the page of invitation and commission details. Before each test the owner's
 * token and shop id 501 are saved, and every expected string belongs to that shop, as with the
 * codes YQ501A to YQ501C. Two tests build an activity through an ActivityController so they can
 * pause and resume it, and check that the chosen tab and its rows survive the round trip.
 */
package com.mileza.ui;

import static com.mileza.ui.ShelfManageTest.text;
import static com.mileza.ui.ShelfManageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.mileza.AppTestLifecycle;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class InviteTest {

	/**
	 * Runs before each test, so every screen starts with this token and shop 501 already in the
	 * preferences.
	 */
	@Before
	public void owner() {
		SharePerferenceHelper.saveToken("token-owner");
		SharePerferenceHelper.saveShopId(501);
	}

	@Test
	public void invitePageShowsItsProgressAndGivesAnUnusedCodeAway() {
		MyInvitePageFirstActivity invite = Screens.start(MyInvitePageFirstActivity.class);
		// Only this counter is waited for; the other fields are read at once, so the test relies
		// on them being set by the time this one is.
		Wait.until(() -> text(invite, R.id.inviteLostNum).equals("2"));
		assertEquals("1", text(invite, R.id.invitedSendNum));
		assertEquals("2", text(invite, R.id.show_beishu_num));
		// Sales 320 and commission 16 agree with the 5% rate in the instruction text: 320 × 0.05 =
		// 16.
		assertEquals("320", text(invite, R.id.money_for_sellNum));
		assertEquals("16", text(invite, R.id.money_for_yongJinNum));
		assertEquals("好友用你的邀请码开店，你可得其销售额5%的返佣", text(invite, R.id.showInstructions));

		invite.findViewById(R.id.bilvViewId).performClick();
		I_willSendMaActivity codes = Screens.next(I_willSendMaActivity.class);
		ListView list = (ListView) codes.findViewById(R.id.myInviteMaListId);
		// The unused tab is shown first; its rows use noUseMaText while used rows use
		// item_has_send_ma_tv_code, so each tab is read by its own view id.
		Wait.until(() -> texts(list, R.id.noUseMaText).equals("[YQ501A, YQ501B]"));
		codes.findViewById(R.id.hasUsedTitleId).performClick();
		Wait.until(() -> texts(list, R.id.item_has_send_ma_tv_code).equals("[YQ501C]"));
		codes.findViewById(R.id.nousedTitleId).performClick();
		// No wait here: going back to the unused tab must show its two codes again immediately.
		assertEquals("[YQ501A, YQ501B]", texts(list, R.id.noUseMaText));

		// Clicking position 1 picks the second unused code, YQ501B, and opens the share dialog
		// taken as the latest one.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.sendByFuZhiId).performClick();
		ClipboardManager clipboard = (ClipboardManager) codes.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("YQ501B", clipboard.getText().toString());
		assertEquals("邀请码已成功复制到剪切板!", ShadowToast.getTextOfLatestToast());

		// The dialog object kept from the first click is used again, so this second click at
		// position 0 is expected to show that same dialog, now carrying YQ501A.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		share.findViewById(R.id.sendByWeiXinId).performClick();
		// The WeChat request is read straight from lastReq without a wait, so it must be sent
		// during the click.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXApiStandIn.lastReq;
		assertEquals("YQ501A", ((WXTextObject) sent.message.mediaObject).text);
	}

	@Test
	public void backFromTheHelpPageTheChosenTabKeepsItsCodesAndAnUnusedOneIsSent() {
		Screens.start(MyInvitePageFirstActivity.class).findViewById(R.id.bilvViewId).performClick();
		// Built with Robolectric from the started intent instead of Screens.next, so the
		// controller can later drive pause, stop, restart and resume.
		ActivityController<I_willSendMaActivity> codes = Robolectric.buildActivity(I_willSendMaActivity.class,
				Screens.nextIntent()).setup();
		ListView list = (ListView) codes.get().findViewById(R.id.myInviteMaListId);
		Wait.until(() -> list.getAdapter().getCount() == 2);
		codes.get().findViewById(R.id.hasUsedTitleId).performClick();
		Wait.until(() -> texts(list, R.id.item_has_send_ma_tv_code).equals("[YQ501C]"));
		// The help icon's intent is only checked for StaticWebpageActivity; that page is not
		// started, and the lifecycle calls below act out coming back from it.
		codes.get().findViewById(R.id.iv_about).performClick();
		assertEquals(StaticWebpageActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
		codes.pause().stop().restart().start().resume();
		// Read without a wait: after the restart the used tab must still be chosen with YQ501C in
		// place, not reset to the unused tab.
		assertEquals("[YQ501C]", texts(list, R.id.item_has_send_ma_tv_code));

		codes.get().findViewById(R.id.nousedTitleId).performClick();
		// Position 1 exists only if the unused tab's two codes are back after the switch.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sendByFuZhiId).performClick();
		assertEquals("邀请码已成功复制到剪切板!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usedCodesArrivingAfterGoingBackToTheUnusedTabStayOffItsList() {
		Screens.start(MyInvitePageFirstActivity.class).findViewById(R.id.bilvViewId).performClick();
		I_willSendMaActivity codes = Screens.next(I_willSendMaActivity.class);
		ListView list = (ListView) codes.findViewById(R.id.myInviteMaListId);
		Wait.until(() -> texts(list, R.id.noUseMaText).equals("[YQ501A, YQ501B]"));
		codes.findViewById(R.id.hasUsedTitleId).performClick();
		codes.findViewById(R.id.nousedTitleId).performClick();
		// The used codes are asked for only now, and arrive while the unused tab is chosen.
		Screens.idleFor(1);
		// Waits until the app has nothing left running, so the late answer for the used tab has
		// landed before the unused list is checked.
		Wait.until(() -> !AppTestLifecycle.runsTheApp());
		// The unused tab must still show its own two codes; the used code that arrived late must
		// not be put into its list.
		assertEquals("[YQ501A, YQ501B]", texts(list, R.id.noUseMaText));
	}

	@Test
	public void invitationAndCommissionDetailsListTheInvitedShops() {
		MyInvitePageFirstActivity invite = Screens.start(MyInvitePageFirstActivity.class);
		invite.findViewById(R.id.intoinviteMaInfoId).performClick();
		InviteAndYongJinInfoActivity details = Screens.next(InviteAndYongJinInfoActivity.class);
		// The list view may not exist yet, so list gives null until it is in the layout; the null
		// check comes first so texts never gets null.
		Wait.until(() -> list(details, R.id.invite_mingxi_listId) != null
				&& texts(list(details, R.id.invite_mingxi_listId), R.id.invite_mingxi_name).equals("[小橙的店]"));
		assertEquals("[2026-11-20 09:30:00]", texts(list(details, R.id.invite_mingxi_listId), R.id.invite_mingxi_time));

		// Switches the page to commission details; 16.0 on 320.0 again matches the 5% rate shown
		// on the invite page.
		details.findViewById(R.id.intoFanYongInfoPageBtm).performClick();
		Wait.until(() -> list(details, R.id.fan_yong_mingxi_listView) != null
				&& texts(list(details, R.id.fan_yong_mingxi_listView), R.id.fan_yong_item_num).equals("[+16.0]"));
		assertEquals("[小橙的店]", texts(list(details, R.id.fan_yong_mingxi_listView), R.id.fan_yong_item_name));
		assertEquals("[320.0]", texts(list(details, R.id.fan_yong_mingxi_listView), R.id.fan_yong_item_money));
	}

	@Test
	public void eachTabIsStillShownWhenTheUserComesBack() {
		Screens.start(MyInvitePageFirstActivity.class).findViewById(R.id.intoinviteMaInfoId).performClick();
		ActivityController<InviteAndYongJinInfoActivity> details = Robolectric
				.buildActivity(InviteAndYongJinInfoActivity.class, Screens.nextIntent()).setup();
		Wait.until(() -> list(details.get(), R.id.invite_mingxi_listId) != null);
		// Pausing and resuming on the invitation tab must still leave its list showing the invited
		// shop.
		details.pause().stop().restart().start().resume();
		Wait.until(() -> list(details.get(), R.id.invite_mingxi_listId) != null
				&& texts(list(details.get(), R.id.invite_mingxi_listId), R.id.invite_mingxi_name).equals("[小橙的店]"));

		details.get().findViewById(R.id.intoFanYongInfoPageBtm).performClick();
		details.pause().stop().restart().start().resume();
		Wait.until(() -> list(details.get(), R.id.fan_yong_mingxi_listView) != null
				&& texts(list(details.get(), R.id.fan_yong_mingxi_listView), R.id.fan_yong_item_num).equals("[+16.0]"));
		// After the commission tab is chosen and the activity resumed, the invitation list is gone
		// from the view tree, so only one tab's list is in place.
		assertNull(list(details.get(), R.id.invite_mingxi_listId));
	}

	/**
	 * Null when the id is not in the activity's views, which the waits use to tell whether a tab's
	 * list is shown.
	 */
	static ListView list(InviteAndYongJinInfoActivity details, int id) {
		View list = details.findViewById(id);
		return list == null ? null : (ListView) list;
	}
}
