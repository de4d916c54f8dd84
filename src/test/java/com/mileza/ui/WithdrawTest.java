/*
 * Tests the shop owner's cash withdrawal (token "token-owner", user "2"). openWithdrawal logs in,
 * waits for MyIncomeActivity to show the balance and opens NewWithDrawCashActivity once its bank
 * line is loaded. The amount is validated as it is typed, with messages in newwithdrawcashMsgText.
 * Submitting either asks for a first password on SetUpWithDrawPasswordActivity or for the existing
 * one in a dialog. Outcomes are checked against the income and withdrawal records read through
 * IncomeSteps.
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
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WithdrawTest {

	private static NewWithDrawCashActivity openWithdrawal() {
		login("token-owner", "2");
		MyIncomeActivity income = Screens.start(MyIncomeActivity.class);
		Wait.until(() -> text(income, R.id.tv_my_income_currentmoney).length() > 0);
		click(income, R.id.btn_my_income);
		NewWithDrawCashActivity withdraw = Screens.next(NewWithDrawCashActivity.class);
		// Waiting for the bank name ensures the account request has been answered before any
		// amount is typed.
		Wait.until(() -> "工商银行".equals(text(withdraw, R.id.newwithdrawcashAddBankText)));
		return withdraw;
	}

	@Test
	public void theFirstWithdrawalSetsThePasswordAndShowsTheDetail() {
		NewWithDrawCashActivity withdraw = openWithdrawal();
		type(withdraw, R.id.newwithdrawcashMoneyText, "600");
		click(withdraw, R.id.newwithdrawcashSubmitBtn);
		// Opened captures the started password screen; returnTo later hands its result back to the
		// withdrawal screen.
		IncomeSteps.Opened<SetUpWithDrawPasswordActivity> setup = new IncomeSteps.Opened<>(SetUpWithDrawPasswordActivity.class);
		type(setup.screen, R.id.setup_password_psd, "pass123");
		type(setup.screen, R.id.setup_password_again_psd, "pass123");
		click(setup.screen, R.id.setup_password_ok);
		Wait.until(setup.screen::isFinishing);

		// Once the password is set, the withdrawal goes through and the detail screen opens
		// without a second submit.
		DrawcashDetailActivity detail = Screens.next(DrawcashDetailActivity.class);
		assertEquals("工商银行 **** 1234", text(detail, R.id.drawcash_detail_account));
		assertEquals("600.00", text(detail, R.id.drawcash_detail_amount));
		assertEquals("600.00", text(detail, R.id.drawcash_detail_recive_amount));
		assertEquals("0.00", text(detail, R.id.drawcash_detail_fee));
		String tradeno = text(detail, R.id.drawcash_detail_no);
		Map<String, Object> withdrawal = IncomeSteps.item("withdrawals", "tradingno", tradeno);
		assertEquals("2", String.valueOf(withdrawal.get("state")));
		// With no fee, 600 is both the amount and the amount received, and the balance drops from
		// 1250.5 (the limit shown in the other test) to 1250.5 − 600 = 650.5.
		assertEquals(650.5, ((Number) income("2").get("balance")).doubleValue(), 0.001);
		assertEquals("pass123", income("2").get("incomepwd"));

		setup.returnTo(withdraw);
		click(detail, R.id.drawcash_detail_close);
		Screens.next(MyIncomeActivity.class);
	}

	@Test
	public void aPointTypedFirstIsNoAmountYet() {
		NewWithDrawCashActivity withdraw = openWithdrawal();
		// A lone "." is not treated as an amount, so no message appears; ".5" is read as 0.5 and
		// falls below the 100.00 minimum.
		type(withdraw, R.id.newwithdrawcashMoneyText, ".");
		assertEquals(View.INVISIBLE, withdraw.findViewById(R.id.newwithdrawcashMsgText).getVisibility());
		type(withdraw, R.id.newwithdrawcashMoneyText, ".5");
		assertEquals("您提现的金额不能小于100.00元", text(withdraw, R.id.newwithdrawcashMsgText));
	}

	@Test
	public void amountsOutsideTheLimitsAndAWrongPasswordAreRefused() {
		// With incomepwd already set, submitting asks for the password in a dialog instead of
		// opening the setup screen.
		income("2").put("incomepwd", "pass123");
		NewWithDrawCashActivity withdraw = openWithdrawal();
		TextView message = (TextView) withdraw.findViewById(R.id.newwithdrawcashMsgText);

		click(withdraw, R.id.newwithdrawcashSubmitBtn);
		// An empty amount and an amount above the limit both give this same toast on submit.
		assertEquals("请填入合适的金额", toast());
		type(withdraw, R.id.newwithdrawcashMoneyText, "2000");
		// The maximum shown is the whole balance, 1250.5.
		assertEquals("您的最大提现金额为1250.5元", message.getText().toString());
		click(withdraw, R.id.newwithdrawcashSubmitBtn);
		assertEquals("请填入合适的金额", toast());
		type(withdraw, R.id.newwithdrawcashMoneyText, "50");
		assertEquals("您提现的金额不能小于100.00元", message.getText().toString());
		type(withdraw, R.id.newwithdrawcashMoneyText, "200.555");
		// More than two decimals is refused even when the amount is within the limits.
		assertEquals("您提现的金额小数点不能超过2位", message.getText().toString());

		type(withdraw, R.id.newwithdrawcashMoneyText, "200");
		assertEquals(View.INVISIBLE, message.getVisibility());
		click(withdraw, R.id.newwithdrawcashSubmitBtn);
		Dialog password = dialog(Dialog.class);
		// The dialog repeats the amount as "￥200", without decimals.
		assertEquals("￥200", text(password.getWindow().getDecorView(), R.id.dialog_tv_money));
		((TextView) password.findViewById(R.id.dialog_et)).setText("wrong1");
		password.findViewById(R.id.dialog_btn_right).performClick();
		Wait.until(() -> "提现密码错误".equals(toast()));
		// The balance is still 1250.5 after the wrong password, so nothing was deducted.
		assertEquals(1250.5, ((Number) income("2").get("balance")).doubleValue(), 0.001);
		assertEquals(1, items("withdrawals").size());
		assertTrue(!withdraw.isFinishing());
	}
}
