/*
 * Drives the order list screen under Robolectric. Each test seeds or edits orders through
 * StoreJson, starts MyOrderPageActivity with the extras that choose its list, and waits until the
 * expected number of order rows has loaded. It then checks the rows and follows their buttons to
 * the screen each one starts. open() sets the shared fields screen and list, which rows(), pull()
 * and the tests read, so open() must come first in every test. Orders added before open() are part
 * of the first load; later changes only show after a broadcast or a returned result makes the
 * screen load again.
 */
package com.mileza.ui;

import static com.mileza.ui.UnPayOrderTest.row;
import static com.mileza.ui.UnPayOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.application.CustomApplication;
import com.mileza.utils.SharePerferenceHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MyOrderPageTest {

	/**
	 * The list screen of the current test, set by open() and also used to send broadcasts and hand
	 * results back to it.
	 */
	private MyOrderPageActivity screen;
	/**
	 * The pull-to-refresh widget holding the order rows; row() and rows() read it through its
	 * refreshable ListView.
	 */
	private PullToRefreshListView list;

	/** Opens the list as the "my" page does for one entry. */
	private void open(boolean fiTui, int type, String title, int rows) {
		// The buyer token is stored before the screen starts, because the URLs built from a row
		// carry it, as the logistics assertion checks.
		SharePerferenceHelper.saveToken("token-buyer");
		screen = Screens.start(MyOrderPageActivity.class,
				new Intent().putExtra("fiTui", fiTui).putExtra("type", type).putExtra("title", title));
		// The cast holds because the layout's list is a PullToRefreshListView; the pull() helper
		// depends on that type.
		list = (PullToRefreshListView) screen.findViewById(R.id.my_order_listView);
		// The title bar must echo the title extra exactly, so each call passes the same text it
		// expects to see.
		assertEquals(title, text(screen, R.id.new_titlebar_center_tv));
		rows(rows);
	}

	private void rows(int rows) {
		// Polls until the adapter holds rows order rows. The 2 subtracted are the non-order
		// entries the pull-to-refresh list places around the rows, so open(..., 6) waits for an
		// adapter count of 8.
		Wait.until(() -> list.getRefreshableView().getAdapter().getCount() - 2 == rows);
	}

	@Test
	public void allOrdersShowEachGoodsWithItsActionAndAPayResultReloadsThem() throws Exception {
		// One more order of the goods an earlier order has in its second line.
		JSONObject order = ConfirmPayTest.order("A1004").put("orderno", "A1005");
		// Only the first goods line's id changes, to 103; the copy keeps everything else from
		// A1004 but gets its own order number.
		order.getJSONArray("goods").getJSONObject(0).put("goodsid", "103");
		StoreJson.add("orders", order.toString());
		// The seeded orders plus the one added above make 6 rows; without the addition the same
		// list shows 5, as buyAgain checks.
		open(false, 0, "全部订单", 6);
		assertEquals("P1001", text(row(list, 0), R.id.my_order_item_num));
		assertEquals("待付款", text(row(list, 0), R.id.my_order_item_type));
		assertEquals("立即支付", text(row(list, 0), R.id.my_order_item_btn));
		assertEquals("查看物流", text(row(list, 1), R.id.my_order_item_btn));
		// Row 2 hides its title block while the added order in row 5 shows it, so the title
		// depends on the order's data and not on position alone.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.myOrder_item_title1).getVisibility());
		assertEquals("重新购买", text(row(list, 4), R.id.my_order_item_btn));
		assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.myOrder_item_title1).getVisibility());

		// The action button of a shipped order opens the logistics web page for that order, not
		// the order detail.
		row(list, 1).findViewById(R.id.my_order_item_btn).performClick();
		OrderIntoWebActivity logistics = Screens.next(OrderIntoWebActivity.class);
		assertEquals("查看物流", text(logistics, R.id.new_titlebar_center_tv));
		// The URL must carry the row's order number and the stored token; the part between them
		// varies, so only the prefix and the token part are matched.
		String url = shadowOf((WebView) logistics.findViewById(R.id.order_into_webViewId)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://wapapp.shop.example/wap/tmpl/member/order_delivery.html?order_id=A1002&appversion="));
		assertTrue(url, url.contains("&token=token-buyer&"));

		// The row body, unlike its button, opens the no-refund detail keyed by the order number
		// extra.
		row(list, 1).findViewById(R.id.my_order_item_into).performClick();
		Intent detail = Screens.nextIntent();
		assertEquals(OrderDetailOfNoRefundActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("A1002", detail.getStringExtra("order_no"));

		// WeChat reports the payment: the list is loaded again.
		StoreJson.set("orders", "orderno", "A1001", "state", 1);
		// Changing the stored state alone changes nothing on screen; this broadcast is what makes
		// the list load again.
		screen.sendBroadcast(new Intent(CustomApplication.BROADCAST_ACTION_REFRESH_VIEW_FOR_WEIXIN_PAY_RESULT));
		// Both conditions are awaited together: the count alone could match while the rows still
		// show the old state. Row 0 follows the stored order A1001 even though it displays P1001.
		Wait.until(() -> list.getRefreshableView().getAdapter().getCount() - 2 == 6
				&& "已付款".equals(text(row(list, 0), R.id.my_order_item_type)));
		// Once the order is paid, its pay button is hidden and not just relabelled.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.my_order_item_btn).getVisibility());
	}

	@Test
	public void buyAgainPutsACancelledOrdersGoodsBackInTheCart() throws Exception {
		// With no added order, the list holds the 5 seeded rows, and row 4 is the one with the
		// buy-again button.
		open(false, 0, "全部订单", 5);
		// Buying again succeeds, shows a toast, closes the list and opens the cart.
		row(list, 4).findViewById(R.id.my_order_item_btn).performClick();
		Wait.until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		Screens.next(GouwucheActivity.class);
		// The cart's first entry gets the cancelled order's goods id and its quantity of 3.
		assertEquals("101", StoreJson.list("cart").getJSONObject(0).getString("goodsid"));
		assertEquals(3, StoreJson.list("cart").getJSONObject(0).getInt("num"));
	}

	@Test
	public void pullingAtTheEndLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		// Eight copies of A1004 under new numbers bring the list to 13 orders, more than the first
		// load shows.
		for (int i = 1; i <= 8; i++) {
			StoreJson.add("orders", ConfirmPayTest.order("A1004").put("orderno", "B100" + i).toString());
		}
		// The first load stops at 8 of the 13 rows, and the list is left pullable from its end.
		open(false, 0, "全部订单", 8);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
		pull();
		// The second load adds the remaining 5 rows, reaching all 13.
		rows(13);
		// With nothing left to load, pulling is turned off altogether.
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
	}

	/** The user's pull at the end of the list, as the list hands it to its refresh listener. */
	@SuppressWarnings("unchecked")
	private void pull() throws Exception {
		// Reads the library's private listener field by name, so the screen's own refresh listener
		// runs without a drag gesture; a renamed field in the library breaks this helper.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<android.widget.ListView>) listener.get(list)).onRefresh(list);
	}

	@Test
	public void toReceiveListsShippedOrdersAndConfirmingReceiptInTheDetailEmptiesIt() throws Exception {
		// List type 2 starts with 2 rows, and row 0 is order A1002.
		open(false, 2, "待收货", 2);
		row(list, 0).findViewById(R.id.my_order_item_into).performClick();
		// The detail was started for a result, so the intent and request code are taken from the
		// shadow and the detail is started by hand with that same intent.
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		// Started with the list's own intent, the detail carries order_no A1002 and loads that
		// order.
		OrderDetailOfNoRefundActivity detail = Screens.start(OrderDetailOfNoRefundActivity.class, opened.intent);
		Wait.until(() -> "确认收货".equals(text(detail, R.id.order_detail_no_refund_btn_right)));
		detail.findViewById(R.id.order_detail_no_refund_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.view_no_title_dialog_btn_right).performClick();
		Wait.until(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming receipt moves the stored order to state 3, closes this detail and starts a
		// fresh detail for the same order.
		assertEquals(3, ConfirmPayTest.order("A1002").getInt("state"));
		assertTrue(detail.isFinishing());
		assertEquals("A1002", Screens.next(OrderDetailOfNoRefundActivity.class).getIntent().getStringExtra("order_no"));

		// The detail's answer, handed back with the request code the list asked it with.
		screen.onActivityResult(opened.requestCode, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Only after the detail's result comes back with the original request code does the list
		// reload; it then has no rows and shows its empty message.
		Wait.until(() -> "暂无订单数据".equals(text(screen, R.id.myOrder_nodata_textId)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.my_order_nodataId).getVisibility());
	}

	@Test
	public void refundListShowsTheRefundStateAndOpensTheRefundDetail() {
		// fiTui true with type 4 shows the refund list, which holds one entry here.
		open(true, 4, "退款/售后", 1);
		View row = row(list, 0);
		assertEquals("商城", text(row, R.id.my_order_from));
		assertEquals("审核通过", text(row, R.id.my_order_item_type));
		assertEquals("￥69.00", text(row, R.id.my_order_item_price));
		// Refund rows show the refund state and amount but never the action button.
		assertEquals(View.GONE, row.findViewById(R.id.my_order_item_btn).getVisibility());
		row.findViewById(R.id.my_order_item_into).performClick();
		Intent detail = Screens.nextIntent();
		assertEquals(OrderDetailOfRefundActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("A1003", detail.getStringExtra("order_no"));
		// good_id joins the order number and goods id with a hyphen, and refundtype is passed as
		// the string "1".
		assertEquals("A1003-104", detail.getStringExtra("good_id"));
		assertEquals("1", detail.getStringExtra("refundtype"));
	}
}
