/*
 * Tests unread badges, the message center, system and private messages, and a chat started from a
 * goods page, all as the buyer logged in with a saved token. Lists are read through rows and row,
 * which count only children that carry a tag, so untagged children of the pull-to-refresh lists
 * are left out. held reads a collection from StandInServer.store by reflection and parses it, so
 * the tests can check read marks, deletions and sent messages in the stored data. pullUp sends a
 * finger gesture that loads the next page of system messages.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.NewMainTitileBar;
import com.mileza.fragment.NewTitleBar;
import com.mileza.standin.StandInServer;
import com.mileza.standin.Store;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.WebInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MessageCenterTest {

	@Test
	public void messageIconsMarkUnreadMessagesOfTheLoggedInUserOnly() {
		SharePerferenceHelper.saveToken("token-buyer");
		// The controller is kept so the main screen can be stopped and restarted later in the
		// test.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// badgeView is taken from the title bar directly; it turns visible once the unread
		// messages have come in.
		View mainBadge = ((NewMainTitileBar) controller.get().findViewById(R.id.activity_newmain_titlebar)).badgeView;
		Wait.until(() -> mainBadge.getVisibility() == View.VISIBLE);

		controller.get().findViewById(R.id.rl_wode).performClick();
		NewWodeActivity wode = Screens.next(NewWodeActivity.class);
		ViewGroup icon = (ViewGroup) ((NewTitleBar) wode.findViewById(R.id.activity_new_wode_titlebar)).getRightView().getParent();
		// The my page's badge is the second child of the group that holds the title bar's right
		// view.
		Wait.until(() -> icon.getChildAt(1).getVisibility() == View.VISIBLE);

		// With the login cleared, restarting the main screen must hide its badge straight away,
		// without waiting for a request.
		SharePerferenceHelper.cleanLoginState();
		controller.pause().stop().restart();
		assertEquals(View.GONE, mainBadge.getVisibility());
	}

	@Test
	public void theMessageCenterOpensSystemMessagesPageByPageAndEachOpensWhatItNames() throws Exception {
		SharePerferenceHelper.saveToken("token-buyer");
		MainActivity main = Screens.start(MainActivity.class);
		main.findViewById(R.id.newmain_titlebar_ib_right).performClick();
		MessageBoxActivity center = Screens.next(MessageBoxActivity.class);
		ListView groups = ((PullToRefreshListView) center.findViewById(R.id.message_box_listViewId)).getRefreshableView();
		// Four rows, one per message group shown in the center.
		Wait.until(() -> rows(groups).size() == 4);
		assertEquals("[系统消息, 2016-11-26 12:00:00, 双十二全场满99减20。]", rows(groups).get(0));
		assertEquals("[私聊消息, 2016-11-25 11:00, 你好，在吗？]", rows(groups).get(3));

		row(groups, 0).performClick();
		SystemMessageActivity system = Screens.next(SystemMessageActivity.class);
		assertEquals("系统消息", ((TextView) system.findViewById(R.id.new_titlebar_center_tv)).getText().toString());
		PullToRefreshListView plv = (PullToRefreshListView) system.findViewById(R.id.activity_system_message_plv);
		ListView list = plv.getRefreshableView();
		// The adapter count is the 4 messages of the first page plus 2 extra entries of the
		// pull-to-refresh list; after the pull-up it becomes 5 + 2.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 + 2);
		assertTrue(rows(list).get(0).startsWith("[2016-11-26 12:00:00, 双十二活动, 双十二全场满99减20。"));
		pullUp(plv);
		Wait.until(() -> list.getAdapter().getCount() == 5 + 2);
		// Messages of type "0" must now be marked read; for any other type the expected value
		// equals the actual one, so the check passes, and messageid names the message in a
		// failure.
		JSONArray held = held("sysmessages");
		for (int i = 0; i < held.length(); i++) {
			JSONObject m = held.getJSONObject(i);
			assertEquals(m.getString("messageid"), m.getString("messagetype").equals("0") || m.getBoolean("read"), m.getBoolean("read"));
		}

		// Scrolls back to the top and lets the list lay out again, so row(list, 0) and row(list,
		// 1) are the first two messages.
		list.setSelection(0);
		Screens.idleFor(100);
		// The second message opens a goods page with goods and shop ids as string extras; the
		// first opens a web page with its link.
		row(list, 1).performClick();
		Intent goods = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("102", goods.getStringExtra(GoodDetailActivity.param_good_id));
		assertEquals("501", goods.getStringExtra("shopid"));
		row(list, 0).performClick();
		Intent page = Screens.nextIntent();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://wap.shop.example/wap/tmpl/activity.html", page.getStringExtra("url"));
	}

	@Test
	public void privateMessagesListTheConversationsAndDeleteOne() throws Exception {
		SharePerferenceHelper.saveToken("token-buyer");
		MessageBoxActivity center = Screens.start(MessageBoxActivity.class);
		ListView groups = ((PullToRefreshListView) center.findViewById(R.id.message_box_listViewId)).getRefreshableView();
		Wait.until(() -> rows(groups).size() == 4);
		row(groups, 3).performClick();
		PersonalMessageListPageActivity chats = Screens.next(PersonalMessageListPageActivity.class);
		ListView list = ((PullToRefreshListView) chats.findViewById(R.id.personal_message_listView)).getRefreshableView();
		Wait.until(() -> rows(list).size() == 2);
		assertEquals("[2016-11-25 11:00, 微信用户, 你好，在吗？]", rows(list).get(0));
		assertEquals("[2016-11-25 10:05, 小鲜, 有的，今天下单明天发货。]", rows(list).get(1));

		// A long press offers delete; after deleting, the list screen finishes and a new one is
		// started, picked up with Screens.next.
		row(list, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		Wait.until(chats::isFinishing);
		PersonalMessageListPageActivity after = Screens.next(PersonalMessageListPageActivity.class);
		ListView left = ((PullToRefreshListView) after.findViewById(R.id.personal_message_listView)).getRefreshableView();
		Wait.until(() -> rows(left).size() == 1);
		assertEquals("[2016-11-25 10:05, 小鲜, 有的，今天下单明天发货。]", rows(left).get(0));
		// The deleted conversation is only flagged: the record at index 2 stays in the collection
		// with todeleted set.
		assertTrue(held("chatmessages").getJSONObject(2).getBoolean("todeleted"));

		// The row's position comes from getPositionForView, so the listener sees the position the
		// list itself would report.
		left.performItemClick(row(left, 0), left.getPositionForView(row(left, 0)), 0);
		PersonalChatActivity chat = Screens.next(PersonalChatActivity.class);
		assertEquals("小鲜", ((TextView) chat.findViewById(R.id.new_titlebar_center_tv)).getText().toString());
	}

	@Test
	public void aChatFromTheGoodsPageShowsItsMessagesAndSendsANewOne() throws Exception {
		SharePerferenceHelper.saveToken("token-buyer");
		GoodDetailActivity goods = Screens.start(GoodDetailActivity.class,
				new Intent().putExtra(GoodDetailActivity.param_good_id, "101"));
		// The goods page's JavaScript bridge is fetched by its name and called directly, as the
		// page's script would call it.
		WebInterface bridge = (WebInterface) shadowOf((android.webkit.WebView) goods.findViewById(R.id.webview_goods_detail))
				.getJavascriptInterface("mallInterface");
		bridge.sendMessage("2", "小鲜");
		PersonalChatActivity chat = Screens.next(PersonalChatActivity.class);
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.personalChatListView)).getRefreshableView();
		Wait.until(() -> rows(list).size() == 2);
		assertEquals("[2016-11-25 10:00, 牛奶还有货吗？]", rows(list).get(0));
		assertEquals("[2016-11-25 10:05, 有的，今天下单明天发货。]", rows(list).get(1));

		TextView edit = (TextView) chat.findViewById(R.id.personalChat_edit);
		// Blank text is refused on the screen: the toast shows and the stored chat still holds its
		// 3 messages.
		edit.setText("  ");
		chat.findViewById(R.id.personalChat_tv_send).performClick();
		assertEquals("不能发送空白内容", ShadowToast.getTextOfLatestToast());
		assertEquals(3, held("chatmessages").length());

		edit.setText("我要两箱");
		chat.findViewById(R.id.personalChat_tv_send).performClick();
		// Sending finishes the chat screen and starts it again, so the new message is read from
		// the next screen.
		Wait.until(chat::isFinishing);
		PersonalChatActivity again = Screens.next(PersonalChatActivity.class);
		ListView updated = ((PullToRefreshListView) again.findViewById(R.id.personalChatListView)).getRefreshableView();
		Wait.until(() -> rows(updated).size() == 3);
		assertTrue(rows(updated).get(2).endsWith(", 我要两箱]"));
		JSONObject sent = held("chatmessages").getJSONObject(3);
		// Joins sender, receiver and text into one string; user 1 sent to user 2.
		assertEquals("1>2 我要两箱", sent.getString("from") + ">" + sent.getString("to") + " " + sent.getString("message"));
	}

	/** A collection the stand-in holds (read through its own class loader, which has its own fastjson). */
	static JSONArray held(String name) throws Exception {
		// Calling list by reflection and turning the result into text with String.valueOf means no
		// type from Store's loader is cast here; org.json then parses the text.
		return new JSONArray(String.valueOf(Store.class.getMethod("list", String.class).invoke(StandInServer.store, name)));
	}

	/** The texts of each row (a view the adapter made) the list now shows. */
	static List<String> rows(ListView list) {
		// Untagged children are skipped, so only the adapter's rows are collected.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() != null) {
				rows.add(StartTest.texts((ViewGroup) list.getChildAt(i)));
			}
		}
		return rows;
	}

	static View row(ListView list, int index) {
		// n counts tagged rows only, and n++ == index compares before it increments, so index 0
		// gives the first tagged row; with too few rows an AssertionError is thrown.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() != null && n++ == index) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + index);
	}

	/** Scrolls to the end of the list and pulls it up past its footer, as a finger would. */
	static void pullUp(PullToRefreshListView plv) {
		ListView list = plv.getRefreshableView();
		// Five scrolls of one list height each, with 100 ms idled between them, bring the end of
		// the list into view.
		for (int i = 0; i < 5; i++) {
			list.scrollListBy(list.getHeight());
			Screens.idleFor(100);
		}
		// One timestamp serves all events; the finger goes down at y 400, moves up in steps of 10
		// to 0 and lifts there, far enough to trigger loading the next page.
		long t = SystemClock.uptimeMillis();
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 390; y >= 0; y -= 10) {
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}
}
