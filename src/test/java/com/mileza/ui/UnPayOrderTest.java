/*
 * Checks the unpaid orders screen for a buyer. open() saves the buyer's token, starts the screen
 * and waits for its list; row() scrolls a row into view. The tests read rows, pay again through
 * ConfirmPayTest.payWithPingpp, or cancel through the confirm dialog. Order state is read from the
 * StandInServer store and changed there directly with StoreJson.set while the screen still lists
 * the order.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UnPayOrderTest {

	/** The row the list shows at a position (after the pull-to-refresh header), scrolled to. */
	static View row(PullToRefreshListView list, int position) {
		ListView rows = list.getRefreshableView();
		// The position counts orders only, while the ListView's index also counts header views:
		// with one header, position 0 is index 1.
		int index = position + rows.getHeaderViewsCount();
		// Selecting scrolls the row in, but the ListView lays out later, hence the wait until the
		// index is among the visible positions.
		rows.setSelection(index);
		Wait.until(() -> rows.getFirstVisiblePosition() <= index && index <= rows.getLastVisiblePosition());
		// getChildAt indexes only the children laid out on screen, so the first visible position
		// is subtracted.
		return rows.getChildAt(index - rows.getFirstVisiblePosition());
	}

	static String text(android.app.Activity screen, int id) {
		// Searching the decor view finds views anywhere in the window.
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private UnPayOrderActivity open() {
		SharePerferenceHelper.saveToken("token-buyer");
		UnPayOrderActivity screen = Screens.start(UnPayOrderActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.activity_unpayorder_listview);
		Wait.until(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 0);
		return screen;
	}

	@Test
	public void theUnpaidOrdersListShowsEachOrderAndOpensItsDetail() {
		UnPayOrderActivity screen = open();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.activity_unpayorder_listview);
		// The adapter counts two entries besides the orders, so one order gives a count of 3.
		assertEquals(1, list.getRefreshableView().getAdapter().getCount() - 2);
		View row = row(list, 0);
		assertEquals("2026-12-01 10:00:00", text(row, R.id.view_unpayorder_item_tv_time));
		assertEquals("税费:￥0.00", text(row, R.id.view_unpayorder_item_tv_taxation));
		assertEquals("运费:￥6.00", text(row, R.id.view_unpayorder_item_tv_freight));
		assertEquals("实付款:￥37.80", text(row, R.id.view_unpayorder_item_tv_amount));
		assertEquals("立即支付", text(row, R.id.view_unpayorder_item_btn_pay));
		View child = ((ViewGroup) row.findViewById(R.id.view_unpayorder_item_ll_child_order)).getChildAt(0);
		assertEquals("P1001", text(child, R.id.my_order_item_num));
		assertEquals("待付款", text(child, R.id.my_order_item_type));
		assertEquals("￥37.80", text(child, R.id.my_order_item_price));

		// The detail is opened with the parent order number, not the child's P1001.
		child.findViewById(R.id.my_order_item_into).performClick();
		Intent detail = Screens.nextIntent();
		assertEquals(OrderDetailOfNoRefundActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("A1001", detail.getStringExtra("order_no"));
		// The default passed is true, so the assertion fails when the extra is missing as well as
		// when it is true.
		assertFalse(detail.getBooleanExtra("is_showbellow", true));
	}

	@Test
	public void payAgainGoesToPingppAndStaysUnpaidWhenTheUserCancels() throws Exception {
		UnPayOrderActivity screen = open();
		row((PullToRefreshListView) screen.findViewById(R.id.activity_unpayorder_listview), 0)
				.findViewById(R.id.view_unpayorder_item_btn_pay).performClick();
		ConfirmPayTest.payWithPingpp(screen, "alipay");
		Wait.until(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		// After a cancelled payment the store still holds the order at state 0.
		assertEquals(0, ConfirmPayTest.order("A1001").getInt("state"));
	}

	@Test
	public void cancellingAfterConfirmingRemovesTheOrderUnlessItWasPaidMeanwhile() throws Exception {
		UnPayOrderActivity screen = open();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.activity_unpayorder_listview);
		// The order is marked paid in the store only, so the screen still lists it and the cancel
		// request is refused.
		StoreJson.set("orders", "orderno", "A1001", "state", 1);
		cancel(row(list, 0));
		Wait.until(() -> "订单已支付，不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getRefreshableView().getAdapter().getCount() - 2);

		StoreJson.set("orders", "orderno", "A1001", "state", 0);
		cancel(row(list, 0));
		Wait.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getRefreshableView().getAdapter().getCount() - 2);
		// A cancelled order leaves the list but stays in the store with state -1.
		assertEquals(-1, ConfirmPayTest.order("A1001").getInt("state"));
	}

	private void cancel(View row) {
		row.findViewById(R.id.view_unpayorder_item_btn_cancle).performClick();
		// The confirm dialog is taken as the latest one shown, so nothing else may open a dialog
		// between the click and this read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("如果您现在取消订单，宝贝可能会被抢光，确认要取消订单吗？",
				((TextView) dialog.findViewById(R.id.view_no_title_dialog_tv_message)).getText().toString());
		dialog.findViewById(R.id.view_no_title_dialog_btn_right).performClick();
	}
}
