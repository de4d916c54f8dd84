/*
 * Follows a post from the discover feed into its detail page. The test checks the header, the
 * comment list, the related-posts grid and the small photos. A like is shown in the count and
 * stored as a thumbs record, a blank comment is refused without a request, and a real comment is
 * stored. Sending finishes the page, and the page opened next shows two comments. Feed helpers
 * open the feed, read texts from views and look up stored records.
 */
package com.mileza.ui;

import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.Feed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
public class ShareOrderPageTest {

	@Test
	public void thePostWithPhotosTagsLikesAndCommentsTakesANewComment() {
		NewXunXianActivity discover = Feed.open();
		// Tapping the first post's big picture is what opens its detail page.
		row(Feed.list(discover), 0).findViewById(R.id.view_share_order_top_iv_big_pic).performClick();
		ShareOrderPageActivity page = Screens.next(ShareOrderPageActivity.class);
		TextView count = (TextView) page.findViewById(R.id.share_order_listNumId);
		// The comment count stays empty until the post's data arrives, so its text marks the page
		// as loaded.
		Wait.until(() -> count.getText().length() > 0);
		// The header's parent is read so the whole top block is collected: author, time, text,
		// tags, likes and the share label.
		assertEquals("[小鲜, 2025-12-09 08:00, 每天早上一杯牛奶, 牛奶, 早餐, 1, 分享]",
				shown((View) page.findViewById(R.id.view_share_order_top_ll_head).getParent()));
		assertEquals("[评论, 1]", shown(page.findViewById(R.id.share_order_pageCommentTitleBlock)));
		ListView comments = ((PullToRefreshListView) page.findViewById(R.id.view_share_order_list_listview)).getRefreshableView();
		assertEquals("[微信用户, 2025-12-09 09:00, 看着就好喝]", shown(comments));
		GridView related = ((PullToRefreshGridView) page.findViewById(R.id.view_share_order_bottom_gridview)).getRefreshableView();
		assertEquals(3, related.getAdapter().getCount());

		ViewGroup photos = (ViewGroup) page.findViewById(R.id.view_share_order_top_ll_small_pic);
		assertEquals(2, photos.getChildCount());
		// Tapping the second small photo moves the marker, the first child of each photo, from the
		// first photo to the second.
		photos.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, ((ViewGroup) photos.getChildAt(0)).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, ((ViewGroup) photos.getChildAt(1)).getChildAt(0).getVisibility());

		// Only the praise icon's id is given; the tap is made through that icon's parent view.
		Feed.clickParent(page.getWindow().getDecorView(), R.id.view_share_order_top_iv_praise);
		Wait.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The like count goes from 1 to 2 after the server confirms.
		assertEquals("2", ((TextView) page.findViewById(R.id.view_share_order_top_tv_praise_num)).getText().toString());
		// The like is stored as type 1 for post 1 by user 1.
		assertNotNull(stored("thumbs", "type", 1, "thumbid", 1, "userid", 1));

		EditText edit = (EditText) page.findViewById(R.id.shareOrderSendComment_edt);
		edit.setText("  ");
		page.findViewById(R.id.shareOrder_comment_tv_send).performClick();
		assertEquals("发送内容不可为空", ShadowToast.getTextOfLatestToast());
		// The comments collection keeps its size after the blank attempt, which shows no request
		// was sent.
		assertEquals(2, DiscoverRoutes.items("comments").size());
		edit.setText("真不错");
		page.findViewById(R.id.shareOrder_comment_tv_send).performClick();
		// A sent comment finishes this page, and a new detail page is started in its place.
		Wait.until(page::isFinishing);
		assertNotNull(stored("comments", "commenttype", 1, "commentid", 1, "userid", 1, "comment", "真不错"));
		ShareOrderPageActivity again = Screens.next(ShareOrderPageActivity.class);
		// The reopened page counts the new comment, 1 + 1 = 2.
		Wait.until(() -> "2".equals(((TextView) again.findViewById(R.id.share_order_listNumId)).getText().toString()));
		assertTrue(shown(again.findViewById(R.id.view_share_order_list_listview)).contains("真不错"));
	}
}
