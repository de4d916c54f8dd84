package com.mileza.ui;

import static com.mileza.ui.Feed.returnResult;
import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.Feed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.XunXianGuideDialog;
import com.mileza.standin.DiscoverRoutes;
import com.mileza.utils.SharePerferenceHelper;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareStandIn;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AddShareOrderTest {

	@Test
	public void theGuideAndTheBottomBarSendALoggedOutUserToLogIn() {
		// The guide is kept in a static field: one an earlier test left open would stand in for this one.
		XunXianGuideDialog.hideDialog();
		MainActivity main = Screens.start(MainActivity.class);
		main.findViewById(R.id.rl_xunxian).performClick();
		NewXunXianActivity discover = Screens.next(NewXunXianActivity.class);
		// With no token saved, the guide's second button shows the log-in toast, opens
		// LoginActivity and marks the guide as seen.
		ShadowDialog.getLatestDialog().findViewById(R.id.xunxianguidebtn2).performClick();
		assertEquals("请登录后再使用该功能", ShadowToast.getTextOfLatestToast());
		Screens.next(LoginActivity.class);
		assertEquals(true, SharePerferenceHelper.getAddShareGuide());

		// Now that the guide has been seen, the bar button goes straight to log-in.
		discover.findViewById(R.id.rl_xunxian).performClick();
		Screens.next(LoginActivity.class);
	}

	@Test
	public void photosUploadedAndOneDeletedTagsAndTextMakeANewPostInTheList() {
		NewXunXianActivity discover = Feed.open();
		discover.findViewById(R.id.rl_xunxian).performClick();
		Intent addRequest = Screens.nextIntent();
		AddShareOrderActivity add = Screens.start(AddShareOrderActivity.class, addRequest);
		ViewGroup tags = (ViewGroup) add.findViewById(R.id.addShareOrderTag);
		Wait.until(() -> tags.getChildCount() == 4);
		NewTitleBar title = (NewTitleBar) add.findViewById(R.id.addShareOrderTitle);
		// Submitting with no photo and no text only shows a toast and posts nothing.
		title.getRightView().performClick();
		assertEquals("留下点内容吧", ShadowToast.getTextOfLatestToast());

		addPhoto(add, 0);
		addPhoto(add, 1);
		assertEquals(View.VISIBLE, add.findViewById(R.id.iv_share_img3).getVisibility());
		// Keeps the first upload's stored record so the test can check that the preview's delete
		// removes that one on the server.
		Map<String, Object> first = DiscoverRoutes.items("sunimages").get(0);

		add.findViewById(R.id.iv_share_img1).performClick();
		Intent previewRequest = Screens.nextIntent();
		AddShareOrderImagePreActivity preview = Screens.start(AddShareOrderImagePreActivity.class, previewRequest);
		NewTitleBar previewTitle = (NewTitleBar) preview.findViewById(R.id.withdrawcashImgPreTitle);
		// The preview title shows position over count, here the first of two, plus the delete
		// action.
		assertEquals("[1/2, 删除]", shown(previewTitle));
		previewTitle.getRightView().performClick();
		Wait.until(preview::isFinishing);
		returnResult(add, previewRequest, preview);
		// The delete reached the server: one upload is left, and it is not the first.
		assertEquals(1, DiscoverRoutes.items("sunimages").size());
		assertEquals(false, DiscoverRoutes.items("sunimages").contains(first));
		assertEquals(View.GONE, add.findViewById(R.id.iv_share_img3).getVisibility());

		tags.getChildAt(0).performClick();
		// Taps the first and third tags; the stored post must carry their ids, 1 and 3.
		tags.getChildAt(2).performClick();
		((EditText) add.findViewById(R.id.addShareOrderEdite)).setText("周末晒一晒");
		title.getRightView().performClick();
		Wait.until(add::isFinishing);
		// Finds the stored post by user 1 and its content; its images list must hold only the
		// photo that was not deleted.
		Map<String, Object> post = stored("basksingles", "userid", 1, "content", "周末晒一晒");
		assertEquals("[1,3]", String.valueOf(post.get("tagids")));
		assertEquals(1, ((java.util.List<?>) post.get("images")).size());

		returnResult(discover, addRequest, add);
		// The new post is row 0. The row ends with delete, the text, the two chosen tag names, two
		// zero counts and share, and it starts with the poster's name.
		Wait.until(() -> shown(row(Feed.list(discover), 0)).endsWith("删除, 周末晒一晒, 零食, 早餐, 0, 0, 分享]"));
		assertTrue(shown(row(Feed.list(discover), 0)).startsWith("[小米, "));

		// The new post goes to WeChat and Weibo with its page's address.
		String page = "http://wap.shop.example/wap/tmpl/share.html?id=" + post.get("basksingleid");
		Feed.clickParent(row(Feed.list(discover), 0), R.id.view_share_order_top_iv_share);
		ShareTest.pick(R.id.share_weixin_friend);
		assertEquals(page, ((WXWebpageObject) ShareTest.wechatRequest().message.mediaObject).webpageUrl);
		Feed.clickParent(row(Feed.list(discover), 0), R.id.view_share_order_top_iv_share);
		ShareTest.pick(R.id.share_sina);
		Wait.until(() -> WeiboShareStandIn.lastRequest != null);
		assertTrue(((SendMultiMessageToWeiboRequest) WeiboShareStandIn.lastRequest).multiMessage.textObject.text.endsWith(page));
	}

	@After
	public void removeTheSharePictures() {
		new ShareTest().removeTheSharePictures();
	}

	/** Taps the add slot, picks a picture from the gallery and waits for its upload. */
	private static void addPhoto(AddShareOrderActivity add, int uploaded) {
		// Upload 0 taps slot 1 and upload 1 taps slot 2; after each upload the following slot (2,
		// then 3) must become visible.
		add.findViewById(new int[] { R.id.iv_share_img1, R.id.iv_share_img2 }[uploaded]).performClick();
		Intent selectRequest = Screens.nextIntent();
		SelectActivity select = Screens.start(SelectActivity.class, selectRequest);
		select.findViewById(R.id.select_btn_gallery).performClick();
		Intent pick = Screens.nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Each photo gets its own URI, and the content resolver serves it a freshly encoded 20x20
		// PNG.
		Uri photo = Uri.parse("content://media/external/images/media/" + uploaded);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// The select screen receives the gallery result as if the picker had returned, and its own
		// result is then passed back to the add screen.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		returnResult(add, selectRequest, select);
		// Waits until the server holds uploaded + 1 images, e.g. 1 after the first call.
		Wait.until(() -> DiscoverRoutes.items("sunimages").size() == uploaded + 1);
		Wait.until(() -> add.findViewById(new int[] { R.id.iv_share_img2, R.id.iv_share_img3 }[uploaded]).getVisibility() == View.VISIBLE);
	}
}
