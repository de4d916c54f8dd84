/*
 * Tests the buyer's favourite goods and favourite shops, both opened from the "mine" screen that
 * WodeTest.buyersPage returns. Each test checks what a row shows, where tapping it leads, and that
 * removing it empties the screen and user 1's records in the Stored collection.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class FavouritesTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static long favourites(String list) {
		// The user id is compared as the text "1", so a number stored under userid would not be
		// counted.
		return Stored.list(list).stream().filter(item -> "1".equals(item.get("userid"))).count();
	}

	@Test
	public void favouriteGoodsAreListedOpenedAndRemoved() {
		NewWodeActivity wode = WodeTest.buyersPage();
		// The locally saved list of favourite goods ids is seeded with 102; removing the goods
		// later empties it to "[]".
		SharePerferenceHelper.saveAttentions("[\"102\"]");
		wode.findViewById(R.id.activity_new_wode_rl_favorite).performClick();
		MyFavGoodsActivity fav = Screens.next(MyFavGoodsActivity.class);
		GridView grid = (GridView) fav.findViewById(R.id.shelf_gridview);
		Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// getView with a null convertView builds a new row outside the grid; its click listeners
		// still work.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("日本抹茶饼干", text(row, R.id.tv_item_fav_goods_title));
		assertEquals("29.0", text(row, R.id.tv_item_shelf_price));
		row.findViewById(R.id.iv_item_fav_goods).performClick();
		Intent detail = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra(GoodDetailActivity.param_good_id));

		// The title's right button switches the grid into edit mode, which shows the delete bar.
		fav.findViewById(R.id.new_titlebar_right_click).performClick();
		assertEquals(View.VISIBLE, fav.findViewById(R.id.r_fav_goods).getVisibility());
		fav.findViewById(R.id.btn_fav_goods_delete).performClick();
		// Deleting with nothing selected is refused with a toast and removes nothing.
		assertEquals("您既不选，我便不删", toast());
		fav.findViewById(R.id.new_titlebar_right_click).performClick();
		View editRow = grid.getAdapter().getView(0, null, grid);
		// Tapping the row's overlay selects the entry for deletion.
		editRow.findViewById(R.id.v_item_fav_goods).performClick();
		fav.findViewById(R.id.btn_fav_goods_delete).performClick();
		Wait.until(() -> "暂无记录".equals(((TextView) fav.findViewById(R.id.my_fav_goods_tv_empty)).getText().toString()));
		assertEquals(0, favourites("favgoods"));
		assertEquals("[]", SharePerferenceHelper.getAttentions());
	}

	@Test
	public void favouriteShopsAreListedOpenedAndRemoved() {
		NewWodeActivity wode = WodeTest.buyersPage();
		wode.findViewById(R.id.activity_new_wode_rl_collection).performClick();
		NewCollectShopActivity shops = Screens.next(NewCollectShopActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.activity_collect_shop_lv);
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小鲜的店", text(row, R.id.tv_collect_shop_name));
		// The shop has 2 goods, so the second thumbnail shows and the third is hidden.
		assertEquals("商品：2件", text(row, R.id.tv_collect_shop_good));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_collect_good_two).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_collect_good_three).getVisibility());
		row.findViewById(R.id.view_collect_shop_click).performClick();
		Intent shop = Screens.nextIntent();
		assertEquals(ShopPreviewActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("501", shop.getStringExtra("shopid"));

		// A long press on the row opens the dialog that holds the delete button.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_delete).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 0);
		// The dialog closes once the shop is removed.
		assertTrue(!dialog.isShowing());
		assertEquals(0, favourites("favshops"));
	}
}
