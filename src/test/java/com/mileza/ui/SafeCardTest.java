/*
 * Drives the safe-card binding flow under Robolectric with native graphics. In the first test a
 * shop owner reaches the binding screen from the income screen and is refused until every field is
 * filled. The owner then picks bank, province and branch through dialogs, fails once and then
 * succeeds with the SMS code, and returns to find a red-packet dialog. The second test shows that
 * choosing another bank clears the branch. The third shows a buyer's already-bound card, picked
 * from the card number's hint popup, filling the form and being activated. The IncomeSteps helpers
 * do the taps and typing and read the server's records, while Wait.until holds each step until the
 * screen has caught up.
 */
package com.mileza.ui;

import static com.mileza.ui.IncomeSteps.card;
import static com.mileza.ui.IncomeSteps.click;
import static com.mileza.ui.IncomeSteps.dialog;
import static com.mileza.ui.IncomeSteps.income;
import static com.mileza.ui.IncomeSteps.items;
import static com.mileza.ui.IncomeSteps.login;
import static com.mileza.ui.IncomeSteps.rows;
import static com.mileza.ui.IncomeSteps.text;
import static com.mileza.ui.IncomeSteps.toast;
import static com.mileza.ui.IncomeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.myviews.CatchRedBagDialog;
import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.myviews.ProGoodsTypesDialog;
import com.mileza.myviews.ProvinceDialog;
import com.mileza.wheel.widget.WheelView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Native graphics: the screen made visible below draws each frame, and legacy graphics' text description of
 * the drawn pictures grows with every frame until a wait stalls. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeCardTest {

	@Test
	public void aSecurityCardIsBoundFromMyIncomeAndItsRedPacketShown() throws Exception {
		// The user id "2" given here is the one whose income record is checked with income("2")
		// after binding.
		login("token-owner", "2");
		MyIncomeActivity income = Screens.start(MyIncomeActivity.class);
		// Waiting on the label means the income data has arrived and the button leads to binding
		// before it is clicked.
		Wait.until(() -> "绑定安全卡".equals(text(income, R.id.btn_xianjingrong)));
		click(income, R.id.btn_xianjingrong);
		// bind keeps the started binding screen; returnTo later hands its result to the income
		// screen, and that is what brings up the red packet at the end.
		IncomeSteps.Opened<AddSafeCardActivity> bind = new IncomeSteps.Opened<>(AddSafeCardActivity.class);
		AddSafeCardActivity screen = bind.screen;
		// the cards bound before are offered as hints for the card number
		Wait.until(() -> ((AutoCompleteTextView) screen.findViewById(R.id.addsafecardnum)).getAdapter() != null);
		// With nothing filled in, each action fails on its own first check: the code request on
		// the holder name, the submit on the identity data.
		click(screen, R.id.addsafecardgetrequestchecknum);
		assertEquals("请输入持卡人姓名", toast());
		click(screen, R.id.addsafecardSubmitBtn);
		assertEquals("您的身份信息不完整", toast());

		// Both ID photo slots are filled, since the identity data the submit checks includes them.
		IncomeSteps.pickPhoto(screen, R.id.addsafecardimg1);
		IncomeSteps.pickPhoto(screen, R.id.addsafecardimg2);
		type(screen, R.id.addsafecardName, "王小鲜");
		type(screen, R.id.addsafecardid, "440301198801011234");
		type(screen, R.id.addsafecardnum, "6222020200007777");
		click(screen, R.id.addsafecardChooseBank);
		Wait.until(() -> dialog(AlertDialog.class) != null);
		ListView banks = (ListView) dialog(AlertDialog.class).findViewById(R.id.chooseBankList);
		// rows joins the list's row texts with newlines, so exactly two banks are offered, in this
		// order.
		assertEquals("工商银行\n招商银行", rows(banks));
		IncomeSteps.clickRow(banks, "工商银行");
		// Bank and province are set before the branch dialog is opened, the order both tests keep.
		chooseShenzhen(screen);
		click(screen, R.id.addsafecardChooseAddress);
		Wait.until(() -> dialog(ProGoodsTypesDialog.class) != null);
		ProGoodsTypesDialog branches = dialog(ProGoodsTypesDialog.class);
		// The wheel is spun to index 1, so the branch asserted below is the dialog's second entry,
		// not its default.
		IncomeSteps.spin((WheelView) branches.findViewById(R.id.pro_dialog_goodstype), 1);
		branches.findViewById(R.id.pro_btn_confirm).performClick();
		assertEquals("工商银行|广东省 深圳市|工商银行深圳福田支行", text(screen, R.id.safenameText) + "|"
				+ text(screen, R.id.safeprovinceText) + "|" + text(screen, R.id.safeaddressText));
		type(screen, R.id.addsafecardbankphone, "13800000002");

		click(screen, R.id.addsafecardgetrequestchecknum);
		// The toast repeats the bank phone typed above, which shows the code went to that number.
		Wait.until(() -> "验证码已发送至13800000002".equals(toast()));
		// the button waits out its count-down before it sends again
		assertEquals(false, screen.findViewById(R.id.addsafecardgetrequestchecknum).isClickable());
		type(screen, R.id.addsafecardphonechecknum, "000000");
		click(screen, R.id.addsafecardSubmitBtn);
		// Submit only opens a confirming AlertDialog; the request is sent by that dialog's own
		// submit button.
		dialog(AlertDialog.class).findViewById(R.id.addbankcardDialogSubmit).performClick();
		Wait.until(() -> "短信验证码错误".equals(toast()));

		// The first smscodes record holds the code the server issued for the request above, so
		// this attempt passes where "000000" failed.
		type(screen, R.id.addsafecardphonechecknum, (String) items("smscodes").get(0).get("code"));
		click(screen, R.id.addsafecardSubmitBtn);
		dialog(AlertDialog.class).findViewById(R.id.addbankcardDialogSubmit).performClick();
		// A successful bind finishes the binding screen, so its finishing stands for the server
		// having accepted the card.
		Wait.until(screen::isFinishing);
		// The card is looked up by the number typed, and its safe flag, branch code and holder ID
		// must all have been stored.
		Map<String, Object> card = IncomeSteps.item("bankcards", "cardno", "6222020200007777");
		assertEquals(true, card.get("safe"));
		assertEquals("102584000022", card.get("branchbank"));
		assertEquals("440301198801011234", card.get("masterno"));
		// The balance is compared as a double with a 0.001 tolerance, since the record holds it as
		// some Number.
		assertEquals(1255.5, ((Number) income("2").get("balance")).doubleValue(), 0.001);

		bind.returnTo(income);
		Wait.until(() -> dialog(CatchRedBagDialog.class) != null);
		CatchRedBagDialog redPacket = dialog(CatchRedBagDialog.class);
		// The dialog's texts are read through its decor view because text takes a View, not a
		// Dialog.
		assertEquals("安全卡红包", text(redPacket.getWindow().getDecorView(), R.id.catch_red_title));
		assertEquals("恭喜获得5.00元现金红包", text(redPacket.getWindow().getDecorView(), R.id.catch_red_money_text));
	}

	/** Picks 广东省 深圳市 in the province dialog. */
	private static void chooseShenzhen(AddSafeCardActivity screen) {
		click(screen, R.id.addsafecardChooseProvince);
		ProvinceDialog province = dialog(ProvinceDialog.class);
		// The province wheel is spun before the city wheel; positions 19 and 2 give the province
		// and city text the callers assert.
		IncomeSteps.spin((WheelView) province.findViewById(R.id.dialog_province_wv_province), 19);
		IncomeSteps.spin((WheelView) province.findViewById(R.id.dialog_province_wv_city), 2);
		// Confirming writes the chosen province and city into the binding screen's province field.
		province.findViewById(R.id.dialog_province_btn_confirm).performClick();
	}

	@Test
	public void anotherBankDropsTheBranchChosenForTheFirst() {
		login("token-owner", "2");
		AddSafeCardActivity screen = Screens.start(AddSafeCardActivity.class);
		click(screen, R.id.addsafecardChooseBank);
		Wait.until(() -> dialog(AlertDialog.class) != null);
		ListView banks = (ListView) dialog(AlertDialog.class).findViewById(R.id.chooseBankList);
		IncomeSteps.clickRow(banks, "工商银行");
		chooseShenzhen(screen);
		click(screen, R.id.addsafecardChooseAddress);
		Wait.until(() -> dialog(ProGoodsTypesDialog.class) != null);
		// Confirming without spinning keeps the wheel's first branch, enough to fill the branch
		// field.
		dialog(ProGoodsTypesDialog.class).findViewById(R.id.pro_btn_confirm).performClick();
		// Only the first six characters are compared, bank name plus city, whatever the branch is
		// called.
		assertEquals("工商银行深圳", text(screen, R.id.safeaddressText).substring(0, 6));

		click(screen, R.id.addsafecardChooseBank);
		// No wait or fresh lookup here: the row is clicked on the ListView found for the first
		// pick.
		IncomeSteps.clickRow(banks, "招商银行");
		// The new bank shows at once, and the branch text is back to its prompt.
		assertEquals("招商银行|请填写开户行支行", text(screen, R.id.safenameText) + "|" + text(screen, R.id.safeaddressText));
	}

	@Test
	public void aBoundCardPickedFromTheHintsIsActivated() {
		login("token-buyer", "1");
		AddSafeCardActivity screen = Screens.start(AddSafeCardActivity.class);
		// For user "1" the holder name and ID arrive filled in from the server, so this waits for
		// the name before reading anything else.
		Wait.until(() -> "李小米".equals(text(screen, R.id.addsafecardName)));
		assertEquals("440301199001011234", text(screen, R.id.addsafecardid));
		ImageView front = (ImageView) screen.findViewById(R.id.addsafecardimg1);
		// The photo's starting drawable is kept so a later wait can tell when the bound card's
		// photo replaces it.
		Drawable empty = front.getDrawable();

		// the system's part: the screen in front is visible and has the window focus
		ViewRootImpl window = screen.getWindow().getDecorView().getViewRootImpl();
		// AutoCompleteTextView shows its hint popup only while its window has focus, so visibility
		// and window focus are given by hand here.
		window.dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
		screen.findViewById(R.id.addsafecardnum).requestFocus();
		Wait.until(() -> true);
		type(screen, R.id.addsafecardnum, "6217000000008888");
		// The hint popup is the application's latest ListPopupWindow, and it appears only once
		// filtering has finished.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow() != null);
		ListView hints = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		// The hints show the card number grouped in fours, so the row is matched in that form.
		IncomeSteps.clickRow(hints, "6217 0000 0000 8888");
		// Picking the hint fills bank, province and branch from the bound card.
		assertEquals("招商银行|广东省 深圳市|招商银行深圳科技园支行", text(screen, R.id.safenameText) + "|"
				+ text(screen, R.id.safeprovinceText) + "|" + text(screen, R.id.safeaddressText));
		// the bound card's ID photos are loaded into the slots
		Wait.until(() -> front.getDrawable() != empty);

		type(screen, R.id.addsafecardbankphone, "13800000001");
		click(screen, R.id.addsafecardgetrequestchecknum);
		// With a bound but unactivated card, asking for a code opens the activation question
		// instead of sending one.
		Wait.until(() -> dialog(OneContentTwoButtonDialog.class) != null);
		OneContentTwoButtonDialog activate = dialog(OneContentTwoButtonDialog.class);
		assertEquals("该卡已绑定为安全卡但尚未激活，是否立即激活？",
				text(activate.getWindow().getDecorView(), R.id.yun_real_show_content));
		activate.findViewById(R.id.yun_real_show_ok).performClick();
		Wait.until(() -> dialog(CatchRedBagDialog.class) != null);
		// Activation is stored on card "803", and user "1" has received the red packet's amount.
		assertEquals(true, card("803").get("activated"));
		assertEquals(5.0, ((Number) income("1").get("balance")).doubleValue(), 0.001);

		dialog(CatchRedBagDialog.class).findViewById(R.id.catch_red_goback).performClick();
		// Leaving the red-packet dialog also finishes the binding screen.
		assertEquals(true, screen.isFinishing());
	}
}
