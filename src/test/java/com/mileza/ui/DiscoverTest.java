/*
 * Tests the discover feed NewXunXianActivity that Feed.open shows for user 1: rows of three kinds
 * (posts, master says, shops), paging on scroll, pull-to-refresh, each row's click targets, likes
 * and deleting one's own post. Rows are compared as the flattened list of their visible texts from
 * Feed.shown, and the store is read and changed through the DiscoverRoutes collections.
 */
package com.mileza.ui;

import static com.mileza.ui.Feed.clickParent;
import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.Feed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.DiscoverRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class DiscoverTest {

	@Test
	public void theListShowsPostsMasterSaysAndShopsPagedAndOpensEach() {
		NewXunXianActivity discover = Feed.open();
		ListView list = Feed.list(discover);
		// The first number in a post row is its like count, as the like test shows it rising from
		// 1 to 2.
		assertEquals("[小鲜, 2025-12-09 08:00, 每天早上一杯牛奶, 牛奶, 早餐, 1, 1, 分享]", shown(row(list, 0)));
		assertEquals("[阿鲜, 达人说, 一杯好奶的秘密, 进口牛奶怎么挑]", shown(row(list, 3)));
		assertEquals("[小鲜的店, 进口零食小店, ￥15.9, ￥19.9]", shown(row(list, 4)));
		// The first pages give 12 entries; reaching row 9 loads one more, for 13.
		assertEquals(12, list.getAdapter().getCount());

		// Scrolling to the end loads the last page; then only pulling down stays.
		row(list, 9);
		Wait.until(() -> list.getAdapter().getCount() == 13);
		assertEquals("[老麦, 达人说, 冬天也要喝啤酒, 德国黑啤入门]", shown(row(list, 10)));
		// Once the last page is in, loading at the end is switched off and only pull-from-start
		// remains.
		assertEquals(Mode.PULL_FROM_START, Feed.listView(discover).getMode());

		// Pulling down reloads from the first page.
		stored("basksingles", "basksingleid", 1).put("content", "换了一种牛奶");
		// The list is scrolled back to the top first, because the pull has to start from there.
		row(list, 0);
		Feed.pullDown(Feed.listView(discover));
		Wait.until(() -> shown(row(list, 0)).contains("换了一种牛奶"));

		row(list, 4).findViewById(R.id.view_star_shop_iv_photo).performClick();
		assertEquals("501", Screens.nextIntent().getStringExtra("shopid"));
		row(list, 4).findViewById(R.id.view_star_shop_iv_pic_2).performClick();
		Intent goods = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("103", goods.getStringExtra("param_good_id"));
		row(list, 3).performClick();
		assertEquals(1, Screens.nextIntent().getIntExtra("masterid", 0));
		row(list, 0).findViewById(R.id.view_share_order_top_iv_big_pic).performClick();
		assertEquals("1", Screens.nextIntent().getStringExtra("basksingleid"));
		// The comment icon's listener sits on its parent.
		clickParent(row(list, 0), R.id.view_share_order_top_iv_comment);
		assertEquals(1, Screens.nextIntent().getIntExtra("commentid", 0));
		View tags = row(list, 0).findViewById(R.id.view_share_order_top_mvg_tag);
		((ViewGroup) tags).getChildAt(1).performClick();
		Intent tag = Screens.nextIntent();
		assertEquals("早餐", tag.getStringExtra("tagtitle"));
		// The second tag, "早餐", carries tag id 3.
		assertEquals(3, tag.getIntExtra("tagid", 0));
	}

	@Test
	public void aLikeCountsOncePerUser() {
		NewXunXianActivity discover = Feed.open();
		ListView list = Feed.list(discover);
		clickParent(row(list, 0), R.id.view_share_order_top_iv_praise);
		Wait.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[小鲜, 2025-12-09 08:00, 每天早上一杯牛奶, 牛奶, 早餐, 2, 1, 分享]", shown(row(list, 0)));
		// The store now holds a thumb of type 1 for post 1 by user 1.
		assertNotNull(stored("thumbs", "type", 1, "thumbid", 1, "userid", 1));

		clickParent(row(list, 0), R.id.view_share_order_top_iv_praise);
		assertEquals("您已点过赞", ShadowToast.getTextOfLatestToast());
		// The second tap is refused before anything is stored, so the number of thumbs stays at 4.
		assertEquals(4, DiscoverRoutes.items("thumbs").size());
	}

	@Test
	public void onlyMyOwnPostCanBeDeleted() {
		NewXunXianActivity discover = Feed.open();
		ListView list = Feed.list(discover);
		// The delete button is hidden on a post that is not the user's own.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_share_order_top_btn_delete).getVisibility());
		row(list, 1).findViewById(R.id.view_share_order_top_btn_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("[您是否确定删除此晒单？, 取消, 确定]", shown(dialog.findViewById(R.id.view_no_title_dialog_tv_message).getRootView()));
		dialog.findViewById(R.id.view_no_title_dialog_btn_right).performClick();
		Wait.until(() -> "晒单删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the deletion post 2 is gone and the following post moves up into row 1.
		assertNull(stored("basksingles", "basksingleid", 2));
		assertEquals("[微信用户, 2025-12-08 10:00, 海苔当零食, 零食, 1, 0, 分享]", shown(row(list, 1)));
	}
}
