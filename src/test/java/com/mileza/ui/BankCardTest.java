package com.mileza.ui;

import static com.mileza.ui.IncomeSteps.card;
import static com.mileza.ui.IncomeSteps.click;
import static com.mileza.ui.IncomeSteps.clickRow;
import static com.mileza.ui.IncomeSteps.dialog;
import static com.mileza.ui.IncomeSteps.items;
import static com.mileza.ui.IncomeSteps.login;
import static com.mileza.ui.IncomeSteps.rows;
import static com.mileza.ui.IncomeSteps.text;
import static com.mileza.ui.IncomeSteps.toast;
import static com.mileza.ui.IncomeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.myviews.ProvinceDialog;
import com.mileza.wheel.widget.WheelView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class BankCardTest {

	@Test
	public void cardsAreListedDeletedAndOneIsChosenForTheWithdrawal() {
		login("token-owner", "2");
		NewWithDrawCashActivity withdraw = Screens.start(NewWithDrawCashActivity.class,
				new android.content.Intent().putExtra("currentmoney", "1250.50"));
		// The withdrawal screen first shows the default card, loaded from the store.
		Wait.until(() -> "工商银行".equals(text(withdraw, R.id.newwithdrawcashAddBankText)));
		click(withdraw, R.id.newwithdrawcashAddBankBtn);
		IncomeSteps.Opened<ChooseBankcardPageActivity> choose = new IncomeSteps.Opened<>(ChooseBankcardPageActivity.class);
		ListView list = (ListView) choose.screen.findViewById(R.id.chooseBankPageListView);
		Wait.until(() -> list.getAdapter().getCount() == 2);
		// Card numbers are shown masked except for the last four digits.
		assertEquals("工商银行|**** **** **** 1234\n招商银行|**** **** **** 5678", rows(list));

		IncomeSteps.longClickRow(list, "工商银行");
		dialog(PopupDialogFromDown.class).findViewById(R.id.btn_delete).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 1);
		// The long-press delete removes card 801 from the store, not only from the list.
		assertNull(card("801"));

		clickRow(list, "招商银行");
		Wait.until(choose.screen::isFinishing);
		// Choosing a card makes it the default on the server before the chooser finishes.
		assertEquals(true, card("802").get("isdefault"));
		choose.returnTo(withdraw);
		Wait.until(() -> "招商银行".equals(text(withdraw, R.id.newwithdrawcashAddBankText)));
		assertEquals("**** **** **** 5678", text(withdraw, R.id.newwithdrawcashAddBankInfo));
	}

	@Test
	public void aCardIsAddedWithTheHoldersPhotos() throws Exception {
		login("token-owner", "2");
		ChooseBankcardPageActivity choose = Screens.start(ChooseBankcardPageActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.chooseBankPageListView);
		Wait.until(() -> list.getAdapter().getCount() == 2);
		click(choose, R.id.chooseBankcardAddCardBtn);
		IncomeSteps.Opened<AddBankCardActivity> add = new IncomeSteps.Opened<>(AddBankCardActivity.class);
		AddBankCardActivity screen = add.screen;
		click(screen, R.id.addbankcardSubmitBtn);
		assertEquals("请完成所有信息", toast());

		IncomeSteps.pickPhoto(screen, R.id.addbankcardimg1);
		// a filled slot opens the preview, where the photo can be deleted and picked again
		click(screen, R.id.addbankcardimg1);
		IncomeSteps.Opened<WithDrawcashImgPreActivity> preview = new IncomeSteps.Opened<>(WithDrawcashImgPreActivity.class);
		// A single photo previews as 1 of 1. The title's right action deletes it, leaving the slot
		// empty so it is picked again below.
		assertEquals("1/1", text(preview.screen, R.id.new_titlebar_center_tv));
		click(preview.screen, R.id.new_titlebar_right_click);
		preview.returnTo(screen);
		IncomeSteps.pickPhoto(screen, R.id.addbankcardimg1);
		IncomeSteps.pickPhoto(screen, R.id.addbankcardimg2);
		type(screen, R.id.addbankcardName, "王小鲜");
		type(screen, R.id.addbankcardnum, "6228480200009999");
		// The field groups the digits in fours while typing, but the stored number has no spaces.
		assertEquals("6228 4802 0000 9999", text(screen, R.id.addbankcardnum));
		click(screen, R.id.addbankcardChooseBank);
		Wait.until(() -> dialog(AlertDialog.class) != null);
		ListView banks = (ListView) dialog(AlertDialog.class).findViewById(R.id.chooseBankList);
		assertEquals("工商银行\n招商银行\n农业银行", rows(banks));
		clickRow(banks, "农业银行");
		assertEquals("农业银行", text(screen, R.id.banknameText));

		click(screen, R.id.addbankcardChooseProvince);
		ProvinceDialog province = dialog(ProvinceDialog.class);
		IncomeSteps.spin((WheelView) province.findViewById(R.id.dialog_province_wv_province), 19);
		// Spinning the province wheel to 19 and the city wheel to 2 gives the area checked below.
		IncomeSteps.spin((WheelView) province.findViewById(R.id.dialog_province_wv_city), 2);
		province.findViewById(R.id.dialog_province_btn_confirm).performClick();
		assertEquals("广东省 深圳市", text(screen, R.id.bankprovinceText));

		click(screen, R.id.addbankcardChooseAddress);
		IncomeSteps.Opened<AddBankMsgActivity> address = new IncomeSteps.Opened<>(AddBankMsgActivity.class);
		assertEquals("请填写开户行详细地址", text(address.screen, R.id.addBankMsgHead));
		// Leading and trailing spaces are trimmed, both on the card screen and in the stored
		// branch name.
		type(address.screen, R.id.addBankMsgEdittext, " 农业银行深圳分行营业部 ");
		click(address.screen, R.id.addBankMsgSubmitBtn);
		address.returnTo(screen);
		assertEquals("农业银行深圳分行营业部", text(screen, R.id.bankaddressText));

		click(screen, R.id.addbankcardSubmitBtn);
		dialog(AlertDialog.class).findViewById(R.id.addbankcardDialogSubmit).performClick();
		Wait.until(screen::isFinishing);
		Map<String, Object> card = IncomeSteps.item("bankcards", "cardno", "6228480200009999");
		assertEquals("农业银行", card.get("bankname"));
		assertEquals("广东省 深圳市", card.get("area"));
		assertEquals("农业银行深圳分行营业部", card.get("branchname"));
		// The stored images are the ids of idimages entries 1 and 2 in that order, written as a
		// bracketed, comma-separated list.
		assertEquals("[" + items("idimages").get(1).get("imageid") + "," + items("idimages").get(2).get("imageid") + "]",
				card.get("images"));
		add.returnTo(choose);
		// Back on the chooser, the list reloads and now shows the new card as a third row.
		Wait.until(() -> list.getAdapter().getCount() == 3);
	}
}
