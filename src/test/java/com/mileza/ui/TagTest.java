/*
 * Opens a tag from the second feed row's tags and checks the tag screen in both layouts: a
 * five-post grid, then, after the title bar's right view is clicked, a list. Likes made from
 * either layout update the row and add a thumbs record to the StandInServer store, which stored()
 * looks up. An already liked post is refused with a toast.
 */
package com.mileza.ui;

import static com.mileza.ui.Feed.clickParent;
import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.Feed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.NewTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TagTest {

	@Test
	public void theTagsPostsAsAGridOrAListLikedFromEither() {
		NewXunXianActivity discover = Feed.open();
		View tags = row(Feed.list(discover), 1).findViewById(R.id.view_share_order_top_mvg_tag);
		((ViewGroup) tags).getChildAt(0).performClick();
		TagActivity tag = Screens.next(TagActivity.class);
		assertEquals("[零食]", shown(((NewTitleBar) tag.findViewById(R.id.activity_tag_titlebar)).getCenterView()));
		GridView grid = ((PullToRefreshGridView) tag.findViewById(R.id.view_share_order_bottom_gridview)).getRefreshableView();
		Wait.until(() -> grid.getAdapter() != null);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("[抹茶饼干配牛奶, 0, 0]", shown(row(grid, 0)));
		assertEquals("[海苔当零食, 1, 0]", shown(row(grid, 1)));
		assertEquals("[第一次买进口零食, 0, 0]", shown(row(grid, 4)));

		// Liking raises the row's first number from 0 to 1, and the store gets a thumbs record
		// with thumbid 2 for user 1.
		clickParent(row(grid, 0), R.id.view_share_order_botten_iv_praise);
		Wait.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[抹茶饼干配牛奶, 1, 0]", shown(row(grid, 0)));
		assertNotNull(stored("thumbs", "type", 1, "thumbid", 2, "userid", 1));
		clickParent(row(grid, 1), R.id.view_share_order_botten_iv_praise);
		// Row 1 already shows one like, so a second like is refused, and the toast is asserted
		// without waiting.
		assertEquals("您已点过赞", ShadowToast.getTextOfLatestToast());
		// Clicking grid position 1 opens the post with id 3, so positions and ids differ.
		grid.performItemClick(row(grid, 1), 1, 0);
		assertEquals("3", Screens.nextIntent().getStringExtra("basksingleid"));

		((NewTitleBar) tag.findViewById(R.id.activity_tag_titlebar)).getRightView().performClick();
		assertEquals(View.GONE, tag.findViewById(R.id.view_share_order_bottom_ll).getVisibility());
		ListView list = ((PullToRefreshListView) tag.findViewById(R.id.view_share_order_list_listview)).getRefreshableView();
		assertEquals("[早餐的饼干, 零食, 早餐, 0, 0, 分享]", shown(row(list, 2)));
		clickParent(row(list, 2), R.id.view_share_order_top_iv_praise);
		// The list row changes only after the request is answered, hence the wait on its text.
		Wait.until(() -> shown(row(list, 2)).contains("早餐, 1, 0"));
		assertNotNull(stored("thumbs", "type", 1, "thumbid", 5, "userid", 1));
	}
}
