/*
 * Tests the shop owner's shelf: listing, sorting by sales, the title menu's filter, paging, each
 * row's menu (off sale, on top, delete, recommendation text, main image) and the batch edit
 * screen. The @Before step saves the owner's token, user and shop. The static helpers are also
 * used by other tests. They add records to the server's store and read them back through
 * reflection, pass activity results between screens, and build list rows from the adapter to read
 * their texts. Each result is checked both on screen and in the stored shopgoods records.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialog;
import com.mileza.module.ShelfManageGoodsList;
import com.mileza.standin.StandInServer;
import com.mileza.standin.Store;
import com.mileza.utils.SharePerferenceHelper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShelfManageTest {

	private static final int NAME = R.id.shelf_manage_list_item_name;

	@Before
	public void owner() {
		SharePerferenceHelper.saveToken("token-owner");
		SharePerferenceHelper.saveUserId("2");
		SharePerferenceHelper.saveShopId(501);
	}

	@Test
	public void shelfListsMyShopGoodsSortedAndFiltered() {
		NewShelfManageActivity shelf = openShelf();
		ListView list = list(shelf, R.id.shelf_manage_prlv);
		// The default order, with each row's total sales shown below its name.
		assertEquals("[韩国海苔 10包, 澳洲进口牛奶 1L]", texts(list, NAME));
		assertEquals("[总销量:2, 总销量:3]", texts(list, R.id.shelf_manage_list_item_sellcount));
		assertEquals("当前货架：1个", text(shelf, R.id.shelf_manager_belowbanner_tv_shelfcount));
		assertEquals("已有商品：2件", text(shelf, R.id.shelf_manager_belowbanner_tv_goodscount));

		// Worked order: sales are 2 for the seaweed and 3 for the milk, so the first tap puts the
		// milk first and the second tap restores the first order.
		shelf.findViewById(R.id.shelf_manage_ll_filter_xiaoliang).performClick();
		Wait.until(() -> texts(list, NAME).equals("[澳洲进口牛奶 1L, 韩国海苔 10包]"));
		shelf.findViewById(R.id.shelf_manage_ll_filter_xiaoliang).performClick();
		Wait.until(() -> texts(list, NAME).equals("[韩国海苔 10包, 澳洲进口牛奶 1L]"));

		// The title's menu filters by the shop's goods types; the warehouse is empty.
		((NewTitleBar) shelf.findViewById(R.id.shelf_manage_titlebar)).findViewById(R.id.new_titlebar_center_click)
				.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.drapdown_view);
		// The menu's three entries are all goods, on sale and in the warehouse; child 2 is the
		// warehouse.
		assertEquals("[全部商品, 出售中, 仓库中]", StartTest.texts(items));
		items.getChildAt(2).findViewById(R.id.drapdown_view_item_rl).performClick();
		// The warehouse filter shows the second page and hides the first.
		Wait.until(() -> shelf.findViewById(R.id.shelf_manage_page_2).getVisibility() == View.VISIBLE);
		assertEquals("仓库中", ((TextView) shelf.findViewById(R.id.new_titlebar_center_tv)).getText().toString());
		assertEquals(View.GONE, shelf.findViewById(R.id.shelf_manage_page_1).getVisibility());
	}

	@Test
	public void pullingUpTheShelfLoadsItsNextPage() {
		// Ids run "901" to "909" and then "9010"; with the two goods already there the shop holds
		// 12.
		for (int i = 1; i <= 10; i++) {
			store("goods", "{goodsid:'90" + i + "', name:'新品" + i + "', price:9.9, profit:1, stock:5, image:''}");
			store("shopgoods", "{shopid:'501', goodsid:'90" + i + "', top:0, onsale:1, recomtext:''}");
		}
		NewShelfManageActivity shelf = Screens.start(NewShelfManageActivity.class,
				new Intent().putExtra("myshopname", "小鲜的店"));
		ListView list = list(shelf, R.id.shelf_manage_prlv);
		// The first page holds 10 rows; pulling up loads the other 2, and the last of them, index
		// 11, is the milk.
		Wait.until(() -> rows(list).size() == 10);
		assertEquals("已有商品：12件", text(shelf, R.id.shelf_manager_belowbanner_tv_goodscount));
		pullUp((PullToRefreshListView) shelf.findViewById(R.id.shelf_manage_prlv));
		Wait.until(() -> rows(list).size() == 12);
		assertEquals("澳洲进口牛奶 1L", text(row(list, 11), NAME));
	}

	@Test
	public void menuTakesGoodsOffSaleAndBackAndSetsGoodsOnTop() {
		NewShelfManageActivity shelf = openShelf();
		ListView list = list(shelf, R.id.shelf_manage_prlv);
		menu(list, 0).findViewById(R.id.popupdialog_ll_xiajia).performClick();
		// The first row is goods 103, and taking it off sale stores onsale 0.
		Wait.until(() -> shopGoods("103").optInt("onsale") == 0);
		Wait.until(() -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()));
		// Goods off sale are covered by the picture overlay.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.shelf_manage_list_item_pic_layer).getVisibility());
		// Goods in the warehouse are refused on top without asking the server.
		menu(list, 0).findViewById(R.id.popupdialog_ll_zhiding).performClick();
		assertEquals("请先上架再置顶", ShadowToast.getTextOfLatestToast());
		PopupDialog menu = menu(list, 0);
		// For goods off sale, the same menu entry now reads on sale.
		assertEquals("上架", text(menu, R.id.popupdialog_tv_xiajia));
		menu.findViewById(R.id.popupdialog_ll_xiajia).performClick();
		Wait.until(() -> shopGoods("103").optInt("onsale") == 1);
		Wait.until(() -> "上架完成".equals(ShadowToast.getTextOfLatestToast()));
		// Putting goods back on sale leaves top at 0.
		assertEquals(0, shopGoods("103").optLong("top"));

		menu(list, 1).findViewById(R.id.popupdialog_ll_zhiding).performClick();
		Wait.until(() -> texts(list, NAME).equals("[澳洲进口牛奶 1L, 韩国海苔 10包]"));
		// Putting goods on top stores a positive top value and moves goods 101 to the first row.
		assertTrue(shopGoods("101").optLong("top") > 0);
		assertEquals("已置顶", text(menu(list, 0), R.id.popupdialog_tv_zhiding));
	}

	@Test
	public void menuRemovesGoodsFromMyShop() {
		NewShelfManageActivity shelf = openShelf();
		ListView list = list(shelf, R.id.shelf_manage_prlv);
		menu(list, 0).findViewById(R.id.popupdialog_ll_shanchu).performClick();
		Wait.until(() -> texts(list, NAME).equals("[澳洲进口牛奶 1L]"));
		// Deleting removes goods 103 from shopgoods altogether, so the lookup gives null.
		assertEquals(null, shopGoods("103"));
		assertEquals("已有商品：1件", text(shelf, R.id.shelf_manager_belowbanner_tv_goodscount));
		assertEquals("商品已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuEditsTheRecommendationTextAndRefusesAnEmptyOne() {
		NewShelfManageActivity shelf = openShelf();
		ListView list = list(shelf, R.id.shelf_manage_prlv);
		menu(list, 1).findViewById(R.id.popupdialog_ll_liyou).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText reason = (EditText) dialog.findViewById(R.id.dialog_et_reason);
		// The dialog opens with the goods' current recommendation.
		assertEquals("每天一杯", reason.getText().toString());

		reason.setText("  ");
		dialog.findViewById(R.id.dialog_button_reason).performClick();
		assertEquals("请输入您的推荐理由哦~", ShadowToast.getTextOfLatestToast());
		// A blank recommendation keeps the dialog open.
		assertTrue(dialog.isShowing());

		reason.setText("早餐必备，每天一杯");
		dialog.findViewById(R.id.dialog_button_reason).performClick();
		Wait.until(() -> !dialog.isShowing());
		assertEquals("早餐必备，每天一杯", shopGoods("101").optString("recomtext"));
		// The row text ends with the new recommendation once the dialog has closed.
		assertTrue(text(row(list, 1), R.id.shelf_manage_list_item_content).endsWith("早餐必备，每天一杯"));
	}

	@Test
	public void batchScreenTakesSelectedGoodsOffSaleAndRemovesThem() {
		NewShelfManageActivity shelf = openShelf();
		((NewTitleBar) shelf.findViewById(R.id.shelf_manage_titlebar)).findViewById(R.id.new_titlebar_right_click)
				.performClick();
		EditShellManageActivity edit = Screens.next(EditShellManageActivity.class);
		ListView list = list(edit, R.id.edit_shelf_manage_prlv);
		Wait.until(() -> texts(list, R.id.edit_shelf_manage_list_item_name).equals("[韩国海苔 10包, 澳洲进口牛奶 1L]"));

		// Nothing chosen: each batch action is refused.
		edit.findViewById(R.id.edit_shelf_manage_batch_btn_delete).performClick();
		assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.edit_shelf_manage_batch_btn_down).performClick();
		assertEquals("请选择要下架的商品", ShadowToast.getTextOfLatestToast());

		TextView selectAll = (TextView) edit.findViewById(R.id.new_titlebar_left_tv);
		assertEquals("全部选择", selectAll.getText().toString());
		edit.findViewById(R.id.new_titlebar_left_click).performClick();
		// The left title button toggles selecting all, and its label shows the next action.
		assertEquals("取消全选", selectAll.getText().toString());
		edit.findViewById(R.id.edit_shelf_manage_batch_btn_down).performClick();
		Wait.until(() -> shopGoods("101").optInt("onsale") == 0 && shopGoods("103").optInt("onsale") == 0);
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.findViewById(R.id.edit_shelf_manage_batch_btn_up).isEnabled());

		// Only the first row is marked, so the batch delete removes goods 103 alone.
		row(list, 0).findViewById(R.id.edit_shelf_manage_list_item_state_delete).performClick();
		edit.findViewById(R.id.edit_shelf_manage_batch_btn_delete).performClick();
		Wait.until(() -> texts(list, R.id.edit_shelf_manage_list_item_name).equals("[澳洲进口牛奶 1L]"));
		assertEquals(null, shopGoods("103"));

		// Back on the shelf, the list is asked for again.
		edit.findViewById(R.id.new_titlebar_right_click).performClick();
		// The shelf gets the edit screen's result, which makes it ask for its list again.
		answer(shelf, edit);
		Wait.until(() -> texts(list(shelf, R.id.shelf_manage_prlv), NAME).equals("[澳洲进口牛奶 1L]"));
		assertEquals("已有商品：0件", text(shelf, R.id.shelf_manager_belowbanner_tv_goodscount));
	}

	@Test
	public void goodsMainImageIsUploadedFromAPickedPhotoAndRemoved() throws Exception {
		NewShelfManageActivity shelf = openShelf();
		ListView list = list(shelf, R.id.shelf_manage_prlv);
		menu(list, 1).findViewById(R.id.popupdialog_ll_zhutu).performClick();
		UploadGoodsImageActivity upload = Screens.next(UploadGoodsImageActivity.class);
		assertEquals("上传一张自己的商品主图", text(upload, R.id.upload_goodimage_tv_name));
		upload.findViewById(R.id.upload_goodimage_btn_upload).performClick();

		// The photo picker (SelectActivity) is given a photo from the gallery.
		SelectActivity select = Screens.next(SelectActivity.class);
		select.findViewById(R.id.select_btn_gallery).performClick();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The content Uri is mapped to the app icon file so reading the picked photo gives real
		// image bytes.
		shadowOf(select.getContentResolver()).registerInputStream(photo, new FileInputStream("src/main/res/drawable/app_icon.png"));
		// The picker started the gallery for a result; answering with RESULT_OK and the Uri stands
		// for the choice, and answer then passes the picker's result to the upload screen.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(photo));
		answer(upload, select);
		Wait.until(() -> !shopGoods("101").optString("image").isEmpty());
		String image = shopGoods("101").optString("image");
		// After the upload the button turns into delete and the title offers uploading again.
		assertEquals("删除", text(upload, R.id.upload_goodimage_btn_upload));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_goodimage_iv_pic).getVisibility());
		assertEquals("重新上传", text(upload, R.id.new_titlebar_right_tv));
		ImageView picture = (ImageView) upload.findViewById(R.id.upload_goodimage_iv_pic);
		Wait.until(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicHeight() == 240);

		upload.onBackPressed();
		// Backing out of the upload screen sends its result to the shelf, which then holds the new
		// image address.
		answer(shelf, upload);
		assertEquals(image, ((ShelfManageGoodsList) rowItem(list, 1)).getImage());

		// With a main image, the screen offers to remove it.
		menu(list, 1).findViewById(R.id.popupdialog_ll_zhutu).performClick();
		UploadGoodsImageActivity remove = Screens.next(UploadGoodsImageActivity.class);
		assertEquals("澳洲进口牛奶 1L", text(remove, R.id.upload_goodimage_tv_name));
		remove.findViewById(R.id.upload_goodimage_btn_upload).performClick();
		// With an image stored, the same button removes it, and the stored image becomes empty.
		Wait.until(() -> shopGoods("101").optString("image").isEmpty());
		assertEquals("上传", text(remove, R.id.upload_goodimage_btn_upload));
		assertEquals(View.GONE, remove.findViewById(R.id.upload_goodimage_iv_pic).getVisibility());
	}

	/**
	 * Scrolls a list to its last row (its footer can't be selected), lays it out and pulls it up as
	 * a finger would.
	 */
	static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// The count includes the footer, so count - 2 is the last row that can be selected.
		list.setSelection(list.getCount() - 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		// Measuring and laying out at the current size applies the selection without a layout
		// pass.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		long time = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		// Worked drag for a height of 800: down at 790, moves at 770 and 740 and then up to 10, 20
		// ms apart, and a release at 100 ms; this is an upward drag from the list's end.
		int[] ys = { view.getHeight() - 10, view.getHeight() - 30, view.getHeight() - 60, 10 };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** Adds an item to a collection of the stand-in's store. */
	static void store(String list, String json) {
		try {
			ClassLoader loader = Store.class.getClassLoader();
			// fastjson is loaded through Store's class loader, so the parsed item is of the class
			// the store's collections hold.
			Object item = loader.loadClass("com.alibaba.fastjson.JSON").getMethod("parseObject", String.class)
					.invoke(null, json);
			// list returns the store's own collection, so adding to it puts the item straight into
			// the server's data.
			Object items = Store.class.getMethod("list", String.class).invoke(StandInServer.store, list);
			items.getClass().getMethod("add", Object.class).invoke(items, item);
		} catch (Exception e) {
			// Any reflection failure is rethrown as an AssertionError so the test fails at that
			// step.
			throw new AssertionError(e);
		}
	}

	/** Gives a screen the result of the screen it started for one. */
	static void answer(Activity caller, Activity started) {
		// getNextStartedActivityForResult uses up the caller's oldest pending start, so answers
		// must come in the order the screens were started.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(started).getResultIntent());
	}

	/** The shelf as the shop home opens it, with its first page shown. */
	static NewShelfManageActivity openShelf() {
		NewShelfManageActivity shelf = Screens.start(NewShelfManageActivity.class,
				new Intent().putExtra("myshopname", "小鲜的店"));
		// Two rows mean the first page has arrived.
		Wait.until(() -> rows(list(shelf, R.id.shelf_manage_prlv)).size() == 2);
		return shelf;
	}

	/** Taps a row of the shelf and gives the menu it opens. */
	static PopupDialog menu(ListView list, int position) {
		row(list, position).performClick();
		// A row tap shows a PopupDialog, taken as the latest dialog.
		return (PopupDialog) ShadowDialog.getLatestDialog();
	}

	static JSONObject shopGoods(String goodsid) {
		return stored("shopgoods", "goodsid", goodsid);
	}

	/**
	 * An item of the stand-in's store as it is now (read through reflection: the store's fastjson
	 * classes are not the ones the test sees).
	 */
	static JSONObject stored(String list, String field, String value) {
		try {
			Object item = Store.class.getMethod("find", String.class, String.class, Object.class)
					.invoke(StandInServer.store, list, field, value);
			// The item's text is parsed again into org.json; null means no record matched, for
			// example after a delete.
			return item == null ? null : new JSONObject(item.toString());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The rows of a list, as its adapter makes them. */
	static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// PullToRefresh lists wrap their adapter with header and footer; unwrapping leaves only
		// the data rows.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Rows are built anew with no recycled view, so each call reflects the adapter's data
			// at that moment, which lets Wait.until poll them.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static Object rowItem(ListView list, int position) {
		// Unlike rows, this assumes the adapter is wrapped.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
	}

	static View row(ListView list, int position) {
		return rows(list).get(position);
	}

	/** The text of one view in each row that has it. */
	static String texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			// Rows without the view, such as other row types, are skipped rather than failing.
			if (row.findViewById(id) != null) {
				texts.add(text(row, id));
			}
		}
		return texts.toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
