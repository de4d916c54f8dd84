/*
 * Checks the owner's income screen: the money fields after loading, the left button's text and
 * target with and without a security card, and the current amount handed to the withdrawal screen.
 * IncomeSteps supplies login, click, text and card. A change made through card is seen only by an
 * income screen started afterwards, so the second half starts a fresh one.
 */
package com.mileza.ui;

import static com.mileza.ui.IncomeSteps.click;
import static com.mileza.ui.IncomeSteps.login;
import static com.mileza.ui.IncomeSteps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MyIncomeTest {

	@Test
	public void myIncomeShowsTheAccountAndLeadsToWithdrawalAndTheSecurityCard() {
		login("token-owner", "2");
		MyIncomeActivity income = Screens.start(MyIncomeActivity.class);
		// Waits for the current money to be filled; the other fields are read straight after from
		// the same load.
		Wait.until(() -> text(income, R.id.tv_my_income_currentmoney).length() > 0);
		assertEquals("1250.50", text(income, R.id.tv_my_income_currentmoney));
		assertEquals("0.00", text(income, R.id.tv_my_income_withdrawing));
		assertEquals("80.00", text(income, R.id.tv_my_income_indeal));
		assertEquals("1830.50", text(income, R.id.tv_my_income_total));
		assertEquals("500.00", text(income, R.id.tv_my_income_totaldraw));
		// no security card yet: the left button binds one
		assertEquals(View.VISIBLE, income.findViewById(R.id.btn_xianjingrong).getVisibility());
		assertEquals("绑定安全卡", text(income, R.id.btn_xianjingrong));
		click(income, R.id.btn_xianjingrong);
		Screens.next(AddSafeCardActivity.class);

		// The left button started AddSafeCardActivity without this screen being closed, so the
		// same income screen is clicked again.
		click(income, R.id.btn_my_income);
		// Opened picks up the next started activity together with its intent, so both the passed
		// extra and the new screen can be checked.
		IncomeSteps.Opened<NewWithDrawCashActivity> withdraw = new IncomeSteps.Opened<>(NewWithDrawCashActivity.class);
		assertEquals("1250.50", withdraw.intent.getStringExtra("currentmoney"));
		assertEquals("当前可提现1250.50元", ((android.widget.EditText) withdraw.screen
				.findViewById(R.id.newwithdrawcashMoneyText)).getHint().toString());
		Wait.until(() -> "工商银行".equals(text(withdraw.screen, R.id.newwithdrawcashAddBankText)));
		assertEquals("**** **** **** 1234", text(withdraw.screen, R.id.newwithdrawcashAddBankInfo));
		assertEquals(View.VISIBLE, withdraw.screen.findViewById(R.id.newwithdrawcashAddSafeCardBtn).getVisibility());

		// with a security card the left button opens the security card page
		IncomeSteps.card("801").put("safe", true);
		MyIncomeActivity again = Screens.start(MyIncomeActivity.class);
		Wait.until(() -> "我的安全卡".equals(text(again, R.id.btn_xianjingrong)));
		click(again, R.id.btn_xianjingrong);
		assertEquals("http://wap.shop.example/wap/tmpl/yun/safecard.html",
				Screens.nextIntent().getStringExtra("url"));
	}
}
