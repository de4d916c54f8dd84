/*
 * Tests real-name verification on YunRealNameActivity for the shop owner; open logs in and waits
 * for the labels loaded from the server's answer. Ticking the finance agreement shows the phone
 * and SMS-code row. Commit then needs the name, the ID number and, with finance ticked, a correct
 * SMS code. On success the income record gets the name, ID and finance flag, and CatchRedBagDialog
 * shows the reward. Closing the dialog finishes the screen with a result Intent for its caller.
 */
package com.mileza.ui;

import static com.mileza.ui.IncomeSteps.click;
import static com.mileza.ui.IncomeSteps.dialog;
import static com.mileza.ui.IncomeSteps.income;
import static com.mileza.ui.IncomeSteps.items;
import static com.mileza.ui.IncomeSteps.login;
import static com.mileza.ui.IncomeSteps.text;
import static com.mileza.ui.IncomeSteps.toast;
import static com.mileza.ui.IncomeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.myviews.CatchRedBagDialog;
import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.myviews.WhatIsFinanceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class YunRealNameTest {

	private static YunRealNameActivity open() {
		login("token-owner", "2");
		YunRealNameActivity screen = Screens.start(YunRealNameActivity.class);
		// The labels come from an asynchronous request, so their being non-empty shows the screen
		// is ready.
		Wait.until(() -> text(screen, R.id.yun_real_name_namekey).length() > 0);
		return screen;
	}

	@Test
	public void theRealNameIsCheckedWithAnSmsCodeAndItsRedPacketShown() {
		YunRealNameActivity screen = open();
		assertEquals("真实姓名（须与银行卡开户名一致）", text(screen, R.id.yun_real_name_namekey));
		assertEquals("实名认证后才能提现，信息仅用于核实身份", text(screen, R.id.yun_real_name_introduction));
		assertEquals("同意开通鲜金融", text(screen, R.id.yun_real_name_agree_finance_holdermsg));
		// The explanation link opens WhatIsFinanceDialog, and its OK button closes it.
		click(screen, R.id.yun_real_name_finance_is_what);
		assertEquals("鲜金融为店主提供收入理财与提现服务。", text(dialog(WhatIsFinanceDialog.class).getWindow()
				.getDecorView(), R.id.finance_dialog_show_content));
		dialog(WhatIsFinanceDialog.class).findViewById(R.id.finance_dialog_show_ok).performClick();

		click(screen, R.id.yun_real_name_agree_finance);
		// Ticking the agreement reveals the phone and code row, prefilled with the account's
		// number.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.phone_and_yanzhengma).getVisibility());
		assertEquals("13800000002", text(screen, R.id.yun_real_name_phone_num));
		type(screen, R.id.yun_real_name_realname, "王小鲜");
		type(screen, R.id.yun_real_name_id_card_num, "440301198801011234");
		click(screen, R.id.yun_real_name_request_identifying_code_again);
		Wait.until(() -> "验证码已发送至13800000002".equals(toast()));
		// After sending, the request button stays disabled, so a second code cannot be asked for
		// at once.
		assertFalse(screen.findViewById(R.id.yun_real_name_request_identifying_code_again).isEnabled());
		// The first smscodes record is the code just sent, so typing it passes the check.
		type(screen, R.id.yun_real_name_identifying_code, (String) items("smscodes").get(0).get("code"));
		click(screen, R.id.yun_real_name_btn_commit);

		Wait.until(() -> dialog(CatchRedBagDialog.class) != null);
		CatchRedBagDialog redPacket = dialog(CatchRedBagDialog.class);
		assertEquals("实名认证红包", text(redPacket.getWindow().getDecorView(), R.id.catch_red_title));
		assertEquals("王小鲜", income("2").get("realname"));
		assertEquals("440301198801011234", income("2").get("realid"));
		assertEquals(true, income("2").get("openfinance"));
		// 1253.5 is 3 more than the 1250.5 the withdrawal tests start from, matching the "3.00元"
		// put in the result.
		assertEquals(1253.5, ((Number) income("2").get("balance")).doubleValue(), 0.001);

		redPacket.findViewById(R.id.catch_red_goback).performClick();
		assertEquals(true, screen.isFinishing());
		// the shop home reads "isRealNameSuccess" as "the check is still needed"
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("isRealNameSuccess", true));
		assertEquals("3.00元", shadowOf(screen).getResultIntent().getStringExtra("hongBaoIncome"));
	}

	@Test
	public void withoutFinanceARewardShowsOnlyTheRedPacket() {
		YunRealNameActivity screen = open();
		// Without ticking finance, commit needs no SMS code at all.
		type(screen, R.id.yun_real_name_realname, "王小鲜");
		type(screen, R.id.yun_real_name_id_card_num, "440301198801011234");
		click(screen, R.id.yun_real_name_btn_commit);
		Wait.until(() -> dialog(CatchRedBagDialog.class) != null);
		// Without finance only the red packet appears; no OneContentTwoButtonDialog follows it.
		assertNull(dialog(OneContentTwoButtonDialog.class));
	}

	@Test
	public void emptyFieldsAndAWrongCodeAreRefused() {
		YunRealNameActivity screen = open();
		// The checks run in order: commit checks the name first, the code request checks the ID
		// number, and with finance ticked commit checks for the SMS code last.
		click(screen, R.id.yun_real_name_btn_commit);
		assertEquals("您输入的真实姓名不能为空", toast());
		type(screen, R.id.yun_real_name_realname, "王小鲜");
		click(screen, R.id.yun_real_name_request_identifying_code_again);
		assertEquals("您输入的身份证号码不能为空", toast());
		type(screen, R.id.yun_real_name_id_card_num, "440301198801011234");
		click(screen, R.id.yun_real_name_agree_finance);
		click(screen, R.id.yun_real_name_btn_commit);
		assertEquals("您输入的短信验证码不能为空", toast());

		click(screen, R.id.yun_real_name_request_identifying_code_again);
		Wait.until(() -> "验证码已发送至13800000002".equals(toast()));
		type(screen, R.id.yun_real_name_identifying_code, "000000");
		click(screen, R.id.yun_real_name_btn_commit);
		Wait.until(() -> "短信验证码错误".equals(toast()));
		// After a wrong code the name is still empty in the record, and the screen stays open.
		assertEquals("", income("2").get("realname"));
		assertFalse(screen.isFinishing());
	}
}
