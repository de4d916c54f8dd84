/*
 * Walks through opening a shop, with ShopSteps doing the waiting, prompt reading and intent
 * reading. A buyer with a phone goes from the main screen's shop entry to the unopened-shop form.
 * There an invite code opens the shop and records it in StandInServer.store and in the app's
 * preferences. The shop home then guides the buyer to stock goods. A user with no phone is instead
 * asked to bind one, and is asked again each time the binding screen comes back without one.
 */
package com.mileza.ui;

import static com.mileza.ui.ShopSteps.answered;
import static com.mileza.ui.ShopSteps.nextIntent;
import static com.mileza.ui.ShopSteps.prompt;
import static com.mileza.ui.ShopSteps.shop;
import static com.mileza.ui.ShopSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.StandInServer;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OpenShopTest {

	@Test
	public void aBuyerOpensAShopWithAnInviteCodeAndTheShopEntryThenOpensItsHome() {
		// User 1 with the buyer token is the account that has no shop yet and gets no binding
		// prompt.
		SharePerferenceHelper.saveToken("token-buyer");
		SharePerferenceHelper.saveUserId("1");
		MainActivity main = Screens.start(MainActivity.class);
		main.findViewById(R.id.rl_maishoudian).performClick();
		NewUnOpenShopActivity unopen = Screens.start(NewUnOpenShopActivity.class, nextIntent());
		answered();
		// No prompt may appear for this user, which tells this flow apart from the no-phone one
		// below.
		assertNull(prompt());
		ShopSteps.titleBar(unopen, R.id.new_unopen_shop_titlebar).getRightView().performClick();
		assertEquals("http://wapapp.shop.example/wap/tmpl/help/shop_help.html", Screens.nextIntent().getStringExtra("url"));

		unopen.findViewById(R.id.new_unopen_shop_btn_open).performClick();
		// An empty code is refused locally with a toast, before any request.
		assertEquals("请输入邀请码！", ShadowToast.getTextOfLatestToast());
		// A wrong code is refused, and the form takes another.
		((TextView) unopen.findViewById(R.id.new_unopen_shop_mtv)).setText("YQ999");
		unopen.findViewById(R.id.new_unopen_shop_btn_open).performClick();
		// The wrong code is answered by the server; afterwards the open button must be clickable
		// again so that another code can be sent.
		answered();
		assertTrue(unopen.findViewById(R.id.new_unopen_shop_btn_open).isClickable());
		((TextView) unopen.findViewById(R.id.new_unopen_shop_mtv)).setText(" YQ501A ");
		unopen.findViewById(R.id.new_unopen_shop_btn_open).performClick();
		Intent homeRequest = nextIntent();
		assertEquals(NewOpenShopActivity.class.getName(), homeRequest.getComponent().getClassName());
		JSONObject shop = shop("1");
		assertEquals("小米的店", shop.getString("name"));
		// The used invite code records the new shop's id, and the same id is saved as the app's
		// shop id.
		assertEquals(shop.getString("shopid"), StandInServer.store.find("invitecodes", "code", "YQ501A").getString("usedby"));
		assertEquals(shop.getLongValue("shopid"), SharePerferenceHelper.getShopId());

		NewOpenShopActivity home = Screens.start(NewOpenShopActivity.class, homeRequest);
		// The welcome prompt shows as soon as the home starts, before the shop name arrives in the
		// title.
		assertEquals("恭喜您开通了自己的免税店！|我知道了", prompt());
		Wait.until(() -> "小米的店".equals(title(home, R.id.new_open_shop_titlebar)));
		ShopSteps.clickPrompt();
		ShadowDialog.getLatestDialog().findViewById(R.id.yingdao_jinhuoId).performClick();
		Intent stock = Screens.nextIntent();
		assertEquals(WebActivity.class.getName() + " http://wap.shop.example/wap/tmpl/product_list.html?gc_id=1182",
				stock.getComponent().getClassName() + " " + stock.getStringExtra("url"));
		// The stock page's guide puts the demo goods on the shelf, and the app keeps the shop's goods.
		Screens.start(WebActivity.class, stock);
		ShadowDialog.getLatestDialog().findViewById(R.id.yingdao_addgoodsId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yingdao_addcarId).performClick();
		// The guide's last step opens a screen with showIntoShop set to yes.
		assertEquals("yes", Screens.nextIntent().getStringExtra("showIntoShop"));
		// The shop's goods ids are kept in preferences as one comma-joined string, in this case
		// 101 then 102.
		Wait.until(() -> "101,102".equals(SharePerferenceHelper.sp.getString("goodsids", "")));

		// Once a shop id is stored, the same entry goes straight to the shop home.
		main.findViewById(R.id.rl_maishoudian).performClick();
		Screens.next(NewOpenShopActivity.class);
	}

	@Test
	public void aUserWithoutAPhoneIsAskedToBindOneUntilHeDoes() {
		// User 3 has no phone, which is what brings up the binding prompt.
		SharePerferenceHelper.saveToken("token-wx");
		SharePerferenceHelper.saveUserId("3");
		NewUnOpenShopActivity unopen = Screens.start(NewUnOpenShopActivity.class);
		answered();
		assertEquals("欢迎体验好物买手店！|立即绑定", prompt());
		ShopSteps.clickPrompt();
		Intent bindRequest = Screens.nextIntent();
		// Binding from here asks for no password.
		assertEquals(false, bindRequest.getBooleanExtra("passwordable", true));
		BindPhoneActivity bind = Screens.start(BindPhoneActivity.class, bindRequest);
		// Backing out of the binding screen hands back a result with no phone bound, so the prompt
		// must show again.
		bind.onBackPressed();
		Feed.returnResult(unopen, bindRequest, bind);
		assertEquals("欢迎体验好物买手店！|立即绑定", prompt());
	}
}
