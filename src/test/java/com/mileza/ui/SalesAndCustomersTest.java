/*
 * Checks the shop owner's statistics screens for shop 501, with the token and shop id the @Before
 * step saves for both screens. The sales screen shows three figures for orders, then for money and
 * for visitors when those tabs are tapped, and loads a web chart whose address names the tab. The
 * customers screen lists each buyer with the number of purchases and the money spent.
 */
package com.mileza.ui;

import static com.mileza.ui.ShelfManageTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SalesAndCustomersTest {

	@Before
	public void owner() {
		SharePerferenceHelper.saveToken("token-owner");
		SharePerferenceHelper.saveShopId(501);
	}

	@Test
	public void salesShowTheShopsOrdersMoneyAndCustomersOfYesterdayTodayAndInAll() {
		// The order is stamped with the current time, so it counts as today's and the middle
		// "today" figure reads 1.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ShelfManageTest.store("shoporders", "{orderno:'7004', paysn:'880004', userid:'1', shopid:'501', createdate:'" + now
				+ "', paytype:'微信支付', state:1, refund_state:'0', goods:[{goodsid:'103', count:2, price:19.9}]}");
		SellManageActivity sells = Screens.start(SellManageActivity.class);
		// The third figure, the all-time total, reaching "4" shows the order data has arrived; the
		// other figures are read only after that.
		Wait.until(() -> text(sells, R.id.tv_shelf_manage_item_three).equals("4"));
		assertEquals("0", text(sells, R.id.tv_shelf_manage_item_one));
		assertEquals("1", text(sells, R.id.tv_shelf_manage_item_two));
		WebView page = (WebView) sells.findViewById(R.id.webview_sell_manage);
		// The chart page's type parameter follows the tab: orders here, money after the next tap.
		assertEquals("http://wap.shop.example/wap/tmpl/shop/sells.html?shopid=501&type=orders",
				shadowOf(page).getLastLoadedUrl());

		sells.findViewById(R.id.click_sell_manage_money).performClick();
		// Worked figure: today's new order is 2 × 19.9 = 39.8, shown whole as "40元" in the middle
		// column.
		assertEquals("0元 40元 127元", text(sells, R.id.tv_shelf_manage_item_one) + " "
				+ text(sells, R.id.tv_shelf_manage_item_two) + " " + text(sells, R.id.tv_shelf_manage_item_three));
		assertEquals("http://wap.shop.example/wap/tmpl/shop/sells.html?shopid=501&type=money",
				shadowOf(page).getLastLoadedUrl());
		sells.findViewById(R.id.click_sell_manage_visitor).performClick();
		assertEquals("0 1 2", text(sells, R.id.tv_shelf_manage_item_one) + " "
				+ text(sells, R.id.tv_shelf_manage_item_two) + " " + text(sells, R.id.tv_shelf_manage_item_three));
	}

	@Test
	public void customersListEachBuyerWithTimesAndMoney() {
		ClientManageActivity customers = Screens.start(ClientManageActivity.class);
		ViewGroup rows = (ViewGroup) customers.findViewById(R.id.ll_client_manage);
		// Two rows mean the customer list has loaded; the test does not use the owner's shop set
		// in @Before to find it.
		Wait.until(() -> rows.getChildCount() == 2);
		// StartTest.texts flattens every row's texts in order: name, number of purchases, money,
		// for each buyer.
		assertEquals("[小米, 2, 51.7, 微信用户, 1, 35.8]", StartTest.texts(rows));
	}
}
