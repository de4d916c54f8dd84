/*
 * Tests the my page NewWodeActivity. buyersPage logs the buyer in through SharePerferenceHelper
 * and waits for the loaded nickname; the first test then checks the badges and taps each entry,
 * with click consuming the next started Intent and comparing its target class. The second test
 * starts logged out, so tapping favourites first opens LoginActivity. Once that login finishes and
 * answer hands its result back, the page opens the favourites screen itself and shows the user.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.answer;
import static com.mileza.ui.LoginTest.text;
import static com.mileza.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WodeTest {

	/** The my page of the buyer, once the stand-in's answer is shown. */
	static NewWodeActivity buyersPage() {
		// Token and user id must be saved before the screen starts, because the page reads them
		// when it loads.
		SharePerferenceHelper.saveToken("token-buyer");
		SharePerferenceHelper.saveUserId("1");
		NewWodeActivity wode = Screens.start(NewWodeActivity.class);
		// The nickname appears only after the asynchronous user request is answered, so later
		// badge checks rely on this wait.
		Wait.until(() -> text(wode, R.id.activity_new_wode_tv_nick_name).equals("小米"));
		return wode;
	}

	static Intent click(NewWodeActivity wode, int id, Class<?> opens) {
		// Each call consumes exactly one started Intent, so every tap here must start exactly one
		// screen, in the order the calls are made.
		wode.findViewById(id).performClick();
		Intent intent = Screens.nextIntent();
		assertEquals(opens.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theMyPageShowsTheUserAndEachEntryOpensItsScreen() {
		NewWodeActivity wode = buyersPage();
		assertEquals(View.VISIBLE, wode.findViewById(R.id.activity_new_wode_ll_login).getVisibility());
		assertEquals("V1.0", text(wode, R.id.activity_new_wode_tv_version));
		// The badges have no id of their own; each is taken as the second child of its entry's
		// parent.
		ViewGroup coupon = (ViewGroup) wode.findViewById(R.id.activity_new_wode_rl_coupon).getParent();
		TextView voucherBadge = (TextView) coupon.getChildAt(1);
		assertEquals("1", voucherBadge.getText().toString());
		assertEquals(View.VISIBLE, voucherBadge.getVisibility());
		TextView unpaidBadge = (TextView) ((ViewGroup) wode.findViewById(R.id.activity_new_wode_iv_pay).getParent()).getChildAt(1);
		assertEquals("1|" + View.VISIBLE, unpaidBadge.getText() + "|" + unpaidBadge.getVisibility());

		// The stand-in's extra row, placed first in the second group.
		ViewGroup group2 = (ViewGroup) wode.findViewById(R.id.activity_new_wode_ll_group_2);
		// The invite row's title and address come from the loaded data, and tapping it passes the
		// address in the "url" extra.
		View invite = group2.getChildAt(0);
		assertEquals("邀请有礼", ((TextView) invite.findViewById(R.id.activity_new_wode_tv_text)).getText().toString());
		invite.performClick();
		assertEquals("http://wap.shop.example/wap/tmpl/invite.html", Screens.nextIntent().getStringExtra("url"));

		assertEquals("全部订单", click(wode, R.id.activity_new_wode_rl_order, MyOrderPageActivity.class).getStringExtra("title"));
		click(wode, R.id.activity_new_wode_ll_pay, UnPayOrderActivity.class);
		// The not-yet-received and received entries open the same order screen, told apart by the
		// type extra, 2 and 3.
		assertEquals(2, click(wode, R.id.activity_new_wode_ll_untake_delivery, MyOrderPageActivity.class).getIntExtra("type", 0));
		assertEquals(3, click(wode, R.id.activity_new_wode_ll_take_delivery, MyOrderPageActivity.class).getIntExtra("type", 0));
		Intent refund = click(wode, R.id.activity_new_wode_ll_refund, MyOrderPageActivity.class);
		// Refunds also use MyOrderPageActivity, marked with the fiTui flag instead of a type.
		assertTrue(refund.getBooleanExtra("fiTui", false));
		assertEquals("退款/售后", refund.getStringExtra("title"));
		click(wode, R.id.activity_new_wode_rl_favorite, MyFavGoodsActivity.class);
		click(wode, R.id.activity_new_wode_rl_collection, NewCollectShopActivity.class);
		String vouchers = click(wode, R.id.activity_new_wode_rl_coupon, StaticWebpageActivity.class).getStringExtra("url");
		// Only the start and end are compared, because the app id in the middle is read at run
		// time.
		assertTrue(vouchers, vouchers.startsWith("http://wapapp.shop.example/wap/tmpl/member/voucher_list.html?apptype=android&appid="));
		assertTrue(vouchers, vouchers.endsWith("&token=token-buyer"));
		click(wode, R.id.activity_new_wode_rl_address, AddressActivity.class);
		click(wode, R.id.activity_new_wode_rl_feedback, FeedBackActivity.class);
		click(wode, R.id.activity_new_wode_rl_contact, ContractPageActivity.class);
		assertEquals("http://wapapp.shop.example/wap/tmpl/help/life.html",
				click(wode, R.id.activity_new_wode_rl_about, StaticWebpageActivity.class).getStringExtra("url"));
		click(wode, R.id.activity_new_wode_rl_version, VersionPageActivity.class);
		click(wode, R.id.new_titlebar_right_click, MessageBoxActivity.class);
		click(wode, R.id.activity_new_wode_rl_login_photo, NewMyInfoActivity.class);
	}

	@Test
	public void aLoggedOutTapOnFavouritesAsksForALoginAndThenOpensThem() {
		// No token is saved, so the page starts logged out.
		NewWodeActivity wode = Screens.start(NewWodeActivity.class);
		wode.findViewById(R.id.activity_new_wode_rl_favorite).performClick();
		LoginActivity login = Screens.next(LoginActivity.class);
		type(login, R.id.et_login_user, "13800000001");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		Wait.until(login::isFinishing);
		answer(wode, login);
		// After the login the favourites screen opens without a second tap.
		assertEquals(MyFavGoodsActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, wode.findViewById(R.id.activity_new_wode_ll_login).getVisibility());
		Wait.until(() -> text(wode, R.id.activity_new_wode_tv_nick_name).equals("小米"));
	}
}
