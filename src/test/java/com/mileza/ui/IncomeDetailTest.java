/*
 * Checks the two screens that list an owner's income and spending. Rows are read through
 * IncomeSteps.rows, which builds each row from the wrapped adapter. Categories are picked from the
 * screen's popup. Paging is triggered by calling the pull-to-refresh library's listener directly,
 * without a gesture. Trades a test needs are added with IncomeRoutes.add before the screen opens,
 * so that its first load sees them.
 */
package com.mileza.ui;

import static com.mileza.ui.IncomeSteps.click;
import static com.mileza.ui.IncomeSteps.login;
import static com.mileza.ui.IncomeSteps.rows;
import static com.mileza.ui.IncomeSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.IncomeRoutes;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class IncomeDetailTest {

	private static int shown(PullToRefreshListView list) {
		// Counts the wrapped adapter's rows, which leaves out the header and footer views that the
		// pull-to-refresh list adds.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The user pulls past the end of the list: the library then calls the screen's refresh listener. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// The listener sits in a private field of PullToRefreshBase, read through reflection. If
		// the library renames the field, this throws NoSuchFieldException.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
	}

	/** The user opens the category popup and taps one. */
	private static void chooseCategory(Activity screen, String name) {
		click(screen, R.id.shouZhiTypeId);
		// The category choices are the children of the latest popup window's content. Each one is
		// matched by its full joined text, so a partial name does not match.
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < popup.getChildCount(); i++) {
			if (IncomeSteps.texts(popup.getChildAt(i)).equals(name)) {
				popup.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no category " + name + " in " + IncomeSteps.texts(popup));
	}

	/** The user's finger taps the middle of a view on the screen. */
	private static void tap(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The touch goes to the window's decor view at the view's center, in window coordinates.
		// The view hit there handles it, as with a real finger, rather than the test calling
		// performClick on the view.
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idleFor(500);
	}

	@Test
	public void detailsArePagedFilteredAndOpenTheirTrade() throws Exception {
		// The 19 trades of user 2, dated January 1 to 19, join the 3 trades the older-screen test
		// lists, 22 in all. The first page shows 20 of them, and the pull-up loads the last 2.
		for (int day = 1; day <= 19; day++) {
			Map<String, Object> trade = new HashMap<>();
			trade.put("userid", "2");
			trade.put("typeid", 1);
			trade.put("time", String.format("2016-01-%02d 08:00:00", day));
			trade.put("money", 1);
			trade.put("orderid", "");
			IncomeRoutes.add("trades", trade);
		}
		login("token-owner", "2");
		MyIncomeActivity income = Screens.start(MyIncomeActivity.class);
		click(income, R.id.new_titlebar_right_click);
		NewShouZhiMingXiActivity details = Screens.next(NewShouZhiMingXiActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) details.findViewById(R.id.shouZhiMingxiListId);
		Wait.until(() -> shown(list) == 20);
		// Each month starts with a header row. Money is shown signed, with two decimals.
		assertTrue(rows(list.getRefreshableView()).startsWith("2016年  3月|订单佣金|03-15 12:30|+35.50\n"
				+ "提现|已到账|03-01 10:00|-500.00\n2016年  2月|订单佣金|02-20 09:10|+12.00\n"
				+ "2016年  1月|订单佣金|01-19 08:00|+1.00\n"));
		pullUp(list);
		Wait.until(() -> shown(list) == 22);
		// Once every trade is loaded, the list turns pulling off.
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());

		// Filtering on the withdrawal category leaves its single trade. Tapping that trade's
		// amount opens its TradingDetailActivity.
		chooseCategory(details, "提现");
		Wait.until(() -> shown(list) == 1);
		assertEquals("提现", text(details, R.id.shouZhiTypeTitle));
		tap(details, details.findViewById(R.id.shouZhiMingXiMoney));
		TradingDetailActivity trade = Screens.next(TradingDetailActivity.class);
		Wait.until(() -> text(trade, R.id.activity_trading_detail_tv_amount).length() > 0);
		assertEquals("500.00|交易成功|提现|**** 1234|(工商银行)|2016-03-01 10:00:00|TX2016030100001|500.00|0.00",
				String.join("|", text(trade, R.id.activity_trading_detail_tv_amount),
						text(trade, R.id.activity_trading_detail_tv_state_text),
						text(trade, R.id.activity_trading_detail_tv_type),
						text(trade, R.id.activity_trading_detail_tv_cardno),
						text(trade, R.id.activity_trading_detail_tv_bank),
						text(trade, R.id.activity_trading_detail_tv_applytime),
						text(trade, R.id.activity_trading_detail_tv_tradingno),
						text(trade, R.id.activity_trading_detail_tv_arrivalamount),
						text(trade, R.id.activity_trading_detail_tv_counterfee)));
	}

	@Test
	public void theOlderDetailScreenListsAndFiltersByCategory() {
		login("token-owner", "2");
		ShouZhiMingXiActivity details = Screens.start(ShouZhiMingXiActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) details.findViewById(R.id.shouZhiMingxiListId);
		// The older screen lists the 3 trades of user 2. Picking the income category keeps the 2
		// positive ones.
		Wait.until(() -> shown(list) == 3);
		chooseCategory(details, "收入");
		Wait.until(() -> shown(list) == 2);
		assertEquals("2016年  3月|03-15 12:30|+35.50\n2016年  2月|02-20 09:10|+12.00", rows(list.getRefreshableView()));
	}
}
