/*
 * Follows one article from the discover feed through its goods, its like button and its comments,
 * checking each action on screen and then in the stored records read with Feed.stored. Each action
 * first goes out as a request, so the test waits for the toast or dialog that answers it before
 * checking the stored row it should have added or removed.
 */
package com.mileza.ui;

import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.Feed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
public class MasterSayTest {

	@Test
	public void theArticleWithItsGoodsToFavouriteBuyAndLikeAndItsComments() {
		NewXunXianActivity discover = Feed.open();
		// Row 3 of the feed opens the article screen.
		row(Feed.list(discover), 3).performClick();
		MasterSayActivity master = Screens.next(MasterSayActivity.class);
		View cfl = master.findViewById(R.id.activity_mastersay_cfl);
		// The container's background becomes a LayerDrawable once the article has loaded, so it
		// serves as the signal to go on.
		Wait.until(() -> cfl.getBackground() instanceof LayerDrawable);
		assertEquals("[阿鲜, 一杯好奶的秘密, 进口牛奶怎么挑, 看产地，看蛋白质含量，再配一块好饼干。]",
				shown(master.findViewById(R.id.activity_mastersay_rl_page1)));
		// The third child of the container holds one view per goods item, three in all; the middle
		// one is the one tested.
		ViewGroup pages = (ViewGroup) ((ViewGroup) cfl).getChildAt(2);
		assertEquals(3, pages.getChildCount());
		View milk = pages.getChildAt(1);
		assertEquals("[澳洲进口牛奶 1L, ￥15.9, 22.0, 喜欢, 加入购物车, 原装进口，全脂]", shown(milk));

		// The same button toggles: the first click adds the favourite row for user 1 and goods
		// 101, the second removes it.
		Feed.clickParent(milk, R.id.view_mastersay_item_ib_fav);
		Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(stored("favgoods", "userid", 1, "goodsid", 101));
		Feed.clickParent(milk, R.id.view_mastersay_item_ib_fav);
		Wait.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(stored("favgoods", "userid", 1, "goodsid", 101));

		Feed.clickParent(milk, R.id.view_mastersay_item_ib_cart);
		// Adding to the cart answers with a dialog rather than a toast, so the texts of the
		// dialog's decor view are searched.
		Wait.until(() -> ShadowDialog.getLatestDialog() != null
				&& shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("加入购物车成功！"));
		assertNotNull(stored("cart", "userid", 1, "goodsid", 101, "num", 1));
		assertTrue(SharePerferenceHelper.getCartGoodsCount() > 0);

		master.findViewById(R.id.activity_mastersay_iv_praise).performClick();
		Wait.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The like count is read from the row that holds the like button.
		assertEquals("[2, 1, 分享]", shown((View) master.findViewById(R.id.activity_mastersay_iv_praise).getParent()));
		assertNotNull(stored("thumbs", "type", 2, "thumbid", 1, "userid", 1));

		master.findViewById(R.id.activity_mastersay_iv_comment).performClick();
		FindGoodCommentListActivity comments = Screens.next(FindGoodCommentListActivity.class);
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.findgood_comment_lv)).getRefreshableView();
		// Waits until the adapter holds more than two entries before the first row is read.
		Wait.until(() -> list.getAdapter().getCount() > 2);
		assertEquals("[2025-12-07 10:00, 小鲜, 学到了]", shown(row(list, 0)));
	}
}
