/*
 * Tests the comment list of the second discover post: an empty send is refused, while a real
 * comment is stored with the post and user ids and appears at the top of the list on the reopened
 * screen.
 */
package com.mileza.ui;

import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.Feed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.DiscoverRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FindGoodCommentListTest {

	@Test
	public void aPostsCommentsTakeANewOneButNoEmptyOne() {
		NewXunXianActivity discover = Feed.open();
		// Row 1 is post 2, which has no comments yet.
		Feed.clickParent(row(Feed.list(discover), 1), R.id.view_share_order_top_iv_comment);
		FindGoodCommentListActivity comments = Screens.next(FindGoodCommentListActivity.class);
		Wait.until(() -> "[暂无评论]".equals(shown(comments.findViewById(R.id.findgood_comment_ll_empty))));

		EditText edit = (EditText) comments.findViewById(R.id.findgood_comment_edit);
		comments.findViewById(R.id.findgood_comment_tv_send).performClick();
		assertEquals("发送内容不可为空", ShadowToast.getTextOfLatestToast());
		// The store still holds its two comments after the refused send.
		assertEquals(2, DiscoverRoutes.items("comments").size());
		edit.setText("配牛奶正好");
		comments.findViewById(R.id.findgood_comment_tv_send).performClick();
		// Sending closes this screen, and a new comment screen is started in its place.
		Wait.until(comments::isFinishing);
		assertNotNull(stored("comments", "commenttype", 1, "commentid", 2, "userid", 1, "comment", "配牛奶正好"));

		FindGoodCommentListActivity again = Screens.next(FindGoodCommentListActivity.class);
		ListView list = ((PullToRefreshListView) again.findViewById(R.id.findgood_comment_lv)).getRefreshableView();
		Wait.until(() -> list.getAdapter().getCount() > 2);
		// The regex removes the date-and-time text and the comma after it, leaving only name and
		// comment.
		assertEquals("[小米, 配牛奶正好]", shown(row(list, 0)).replaceAll("\\d{4}-[^,]*, ", ""));
	}
}
