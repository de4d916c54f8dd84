/*
 * Tests the shop's order list: tabs that filter by state, order detail for a shipped and a
 * refunding order, a user without a shop, a tab chosen before the first answer, and paging by
 * pull-up. owner logs in as the owner of shop 501 before every test; the buyer test then replaces
 * the token. Row-reading helpers come from ShelfManageTest. Each goods of an order fills its own
 * row, so an order with two goods shows its number twice.
 */
package com.mileza.ui;

import static com.mileza.ui.ShelfManageTest.row;
import static com.mileza.ui.ShelfManageTest.rows;
import static com.mileza.ui.ShelfManageTest.text;
import static com.mileza.ui.ShelfManageTest.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestLifecycle;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.StandInServer;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShopOrdersTest {

	@Before
	public void owner() {
		SharePerferenceHelper.saveToken("token-owner");
		SharePerferenceHelper.saveShopId(501);
	}

	@Test
	public void shopOrdersByStateOpenTheirDetail() {
		DingDanManagePageActivity orders = Screens.start(DingDanManagePageActivity.class);
		ListView list = ShelfManageTest.list(orders, R.id.dingdanManagerListView);
		// Three orders give four rows because 880002 holds two goods.
		Wait.until(() -> rows(list).size() == 4);
		assertEquals("[880003, 880002, 880002, 880001]", texts(list, R.id.dingDanNumId));
		assertEquals("[退款中, 待付款, 待付款, 已发货]", texts(list, R.id.dingDanTypeId));
		assertEquals("[￥19.9, ￥19.9, ￥15.9, ￥15.9]", texts(list, R.id.dingDanPriceId));
		// The second goods of an order goes without the order's heading.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.dingdan_item_title1).getVisibility());

		// The 待付款 tab leaves only the two rows of 880002.
		orders.findViewById(R.id.daifuKuanDingDanBtm).performClick();
		Wait.until(() -> texts(list, R.id.dingDanNumId).equals("[880002, 880002]"));
		orders.findViewById(R.id.yiShouHuoDingDanBtm).performClick();
		PullToRefreshListView view = (PullToRefreshListView) orders.findViewById(R.id.dingdanManagerListView);
		// The 已收货 tab has no orders. Waiting for the pull mode to become DISABLED marks that the
		// empty answer has been handled before the no-data view is checked.
		Wait.until(() -> view.getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.dingDanManagerNoDataId).getVisibility());

		orders.findViewById(R.id.daishouHuoDingDanBtm).performClick();
		Wait.until(() -> texts(list, R.id.dingDanNumId).equals("[880001]"));
		row(list, 0).findViewById(R.id.intoOrderInfoId).performClick();
		OrderDetailActivity detail = Screens.next(OrderDetailActivity.class);
		// The list shows the pay number and the detail shows the order number, so row 880001 opens
		// order 7001. The paging test below shows the same split: paysn "8900"+i appears as
		// 890011.
		Wait.until(() -> text(detail, R.id.activity_order_detail_tv_number).equals("7001"));
		assertEquals("已发货", text(detail, R.id.activity_order_detail_tv_paystate));
		assertEquals("微信支付", text(detail, R.id.activity_order_detail_tv_paytype));
		assertEquals("[澳洲进口牛奶 1L]", texts((ListView) detail.findViewById(R.id.activity_order_detail_lv),
				R.id.order_detail_item_tv_title));
		assertEquals("[数量：2]", texts((ListView) detail.findViewById(R.id.activity_order_detail_lv),
				R.id.order_detail_item_tv_count));
		assertEquals("小米", text(detail, R.id.activity_order_detail_tv_nickname));
		assertEquals("13800000001", text(detail, R.id.activity_order_detail_tv_phone));
		assertEquals("上海市浦东新区世纪大道1号", text(detail, R.id.activity_order_detail_tv_address));
		// Worked number: two of the 15.9 goods give ￥31.80.
		assertEquals("￥31.80", text(detail, R.id.activity_order_detail_tv_amount));
		assertEquals("商品佣金", text(detail, R.id.activity_order_detail_tv_name_commission));
		assertEquals("￥5.00", text(detail, R.id.activity_order_detail_tv_commission));
		assertEquals("[已下单, 已付款, 已发货, 已签收]", StartTest.texts((android.view.ViewGroup) detail
				.findViewById(R.id.flow_ll_text)));
		detail.findViewById(R.id.activity_order_detail_btn_logistics).performClick();
		Intent logistics = Screens.nextIntent();
		assertEquals(LogisticsActivity.class.getName(), logistics.getComponent().getClassName());
		// The logistics URL carries the order number 7001, not the number shown in the list.
		assertEquals("http://wap.shop.example/wap/tmpl/logistics.html?orderno=7001",
				logistics.getStringExtra("logistics_url"));
	}

	@Test
	public void aTabChosenBeforeTheFirstPageArrivesShowsOnlyItsOwnOrders() {
		DingDanManagePageActivity orders;
		// A slow server: the first page (all orders) is answered only after another tab is chosen.
		synchronized (StandInServer.store) {
			orders = Screens.start(DingDanManagePageActivity.class);
			orders.findViewById(R.id.daishouHuoDingDanBtm).performClick();
		}
		ListView list = ShelfManageTest.list(orders, R.id.dingdanManagerListView);
		// Waiting only for rows could pass before the late first page lands, so the condition also
		// waits for AppTestLifecycle.runsTheApp() to be false.
		Wait.until(() -> !AppTestLifecycle.runsTheApp() && !rows(list).isEmpty());
		// The all-orders page that answers late must not replace the chosen tab's single order.
		assertEquals("[880001]", texts(list, R.id.dingDanNumId));
	}

	@Test
	public void aRefundOpensAsTheReturnOfItsGoods() {
		DingDanManagePageActivity orders = Screens.start(DingDanManagePageActivity.class);
		ListView list = ShelfManageTest.list(orders, R.id.dingdanManagerListView);
		Wait.until(() -> rows(list).size() == 4);
		orders.findViewById(R.id.tuikuanDingDanBtm).performClick();
		Wait.until(() -> texts(list, R.id.dingDanNumId).equals("[880003]"));
		row(list, 0).findViewById(R.id.intoOrderInfoId).performClick();
		OrderDetailActivity detail = Screens.next(OrderDetailActivity.class);
		Wait.until(() -> text(detail, R.id.activity_order_detail_tv_number).equals("7003"));
		// For a refund the order-state row is hidden, and the commission slot instead shows the
		// returned amount, 19.90.
		assertEquals(View.GONE, detail.findViewById(R.id.activity_order_detail_rl_order_state).getVisibility());
		assertEquals("退货金额", text(detail, R.id.activity_order_detail_tv_name_commission));
		assertEquals("￥19.90", text(detail, R.id.activity_order_detail_tv_commission));
		assertEquals("[退款中]", texts((ListView) detail.findViewById(R.id.activity_order_detail_lv),
				R.id.order_detail_item_tv_refund));
	}

	@Test
	public void aUserWithoutAShopIsToldItIsNotOpened() {
		// This token belongs to a user without a shop. The same no-data view and disabled pull
		// seen for an empty tab are expected, plus the 店铺未开通 toast.
		SharePerferenceHelper.saveToken("token-buyer");
		DingDanManagePageActivity orders = Screens.start(DingDanManagePageActivity.class);
		Wait.until(() -> "店铺未开通".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.dingDanManagerNoDataId).getVisibility());
		assertEquals(PullToRefreshBase.Mode.DISABLED,
				((PullToRefreshListView) orders.findViewById(R.id.dingdanManagerListView)).getMode());
	}

	@Test
	public void ordersComeTwentyAtATimeAsTheListIsPulledUp() {
		// i runs from 10 to 27, adding 18 orders; for example, i = 10 gives orderno "8010" and
		// paysn "890010".
		for (int i = 10; i < 28; i++) {
			ShelfManageTest.store("shoporders", "{orderno:'80" + i + "', paysn:'8900" + i + "', userid:'1', shopid:'501',"
					+ " createdate:'2026-11-" + i + " 08:00:00', paytype:'微信支付', state:3, refund_state:'0',"
					+ " goods:[{goodsid:'101', count:1, price:15.9}]}");
		}
		DingDanManagePageActivity orders = Screens.start(DingDanManagePageActivity.class);
		PullToRefreshListView view = (PullToRefreshListView) orders.findViewById(R.id.dingdanManagerListView);
		ListView list = view.getRefreshableView();
		// 21 orders exist in all. The first page of 20 orders fills 21 rows because 880002 takes
		// two, and its last row is 890011.
		Wait.until(() -> rows(list).size() == 21);
		assertEquals("890011", text(row(list, 20), R.id.dingDanNumId));
		ShelfManageTest.pullUp(view);
		// Pull-up brings the one remaining order, 890010, as row 21.
		Wait.until(() -> rows(list).size() == 22);
		assertEquals("890010", text(row(list, 21), R.id.dingDanNumId));
		// With no further page, pulling up is switched off.
		assertEquals(PullToRefreshBase.Mode.DISABLED, view.getMode());
	}
}
