/*
 * Robolectric tests of sharing shops, goods and web pages through WeChat, Weibo and QQ. Each test
 * opens a screen with helpers from other test classes, taps a share button or calls a page bridge,
 * picks a row of the bottom share dialog, and reads the request kept in a static field
 * (WXApiStandIn.lastReq, WeiboShareStandIn.lastRequest, Tencent.lastShareParams) to check its
 * scene, title, text, link and thumbnail. The static helpers are package-visible for reuse;
 * wechatRequest clears the WeChat request after reading it, so the next call waits for a new one.
 * After each test the share pictures under /sdcard/mileza are deleted.
 */
package com.mileza.ui;

import static com.mileza.ui.GoodDetailTest.homeWebTab;
import static com.mileza.ui.GoodDetailTest.openDetail;
import static com.mileza.ui.GoodDetailTest.tapLink;
import static com.mileza.ui.GoodDetailTest.toMain;
import static com.mileza.ui.GoodDetailTest.waitForToast;
import static com.mileza.ui.ShopPreviewTest.openShop;
import static com.mileza.ui.ShopPreviewTest.shopInterface;
import static com.mileza.ui.WebBridgeTest.mallInterface;
import static com.mileza.ui.WebScreensTest.PAGE;
import static com.mileza.ui.WebScreensTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.webviewinterface.WebPage;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareStandIn;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareTest {

	/** Where the app keeps the downloaded share pictures (the host's file system here). */
	private static final File DIR = new File("/sdcard/mileza");

	/**
	 * Files go first, then the folder and its parent, since File.delete does not remove a
	 * directory that still holds files; results are ignored, so a test that saved no picture
	 * passes through this too.
	 */
	@After
	public void removeTheSharePictures() {
		new File(DIR, "share.jpg").delete();
		new File(DIR, "sinaShare.jpg").delete();
		DIR.delete();
		DIR.getParentFile().delete();
	}

	/** Picks a row of the share dialog now showing. */
	static void pick(int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(row).performClick();
		// Choosing a row must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Picks a row of the share dialog once the page's data has opened it. */
	static void pickWhenShown(int row) {
		// The dialog opens only after the page's data comes in, so the wait is for the latest
		// dialog being a PopupDialogFromDown that is showing, not just any dialog.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof PopupDialogFromDown
				&& ShadowDialog.getLatestDialog().isShowing());
		pick(row);
	}

	static SendMessageToWX.Req wechatRequest() {
		Wait.until(() -> WXApiStandIn.lastReq != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiStandIn.lastReq;
		// Clearing it makes the next wechatRequest wait for a fresh request, and lets a test
		// assert null when nothing further should be sent.
		WXApiStandIn.lastReq = null;
		return req;
	}

	/** The picture's size, as "120x120" (the stand-in's images are 120 square). */
	static String size(byte[] image) {
		// decodeByteArray gives null for bytes that are not an image, which fails the test here
		// with a NullPointerException.
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/** Which of the dialog's rows (WeChat friends, timeline, Weibo, QQ) show: "1100"... */
	static String rowsShown() {
		String shown = "";
		for (int row : new int[] { R.id.share_weixin_friend, R.id.share_weixin_circle, R.id.share_sina,
				R.id.share_qq_friend }) {
			// Only VISIBLE counts as 1; GONE and INVISIBLE both give 0, so with friends, timeline
			// and Weibo shown and QQ hidden the result is "1110".
			shown += ShadowDialog.getLatestDialog().findViewById(row).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void theNewShopsGuideAndTheShelfShareTheShopWithItsPictureFromTheFirstTap() {
		ShopSteps.owner();
		// The shop home's guide after the first goods are picked leads into the shop page's own guide.
		Screens.start(NewOpenShopActivity.class, new Intent().putExtra("showIntoShop", "yes"));
		// Several dialogs may be up at once, so the one holding the guide's button into the shop
		// is searched for instead of taking the latest.
		ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.yingdao_intoShopId) != null)
				.findFirst().get().findViewById(R.id.yingdao_intoShopId).performClick();
		Screens.next(ShopPreviewActivity.class);
		// The shop page's own guide offers the share button; its first tap must already give a
		// share with the shop's name and its 120x120 thumbnail.
		ShadowDialog.getLatestDialog().findViewById(R.id.yingdao_shareId).performClick();
		pickWhenShown(R.id.share_weixin_friend);
		SendMessageToWX.Req req = wechatRequest();
		assertEquals("小鲜的店", req.message.title);
		assertEquals("120x120", size(req.message.thumbData));

		// The shelf's share button must also give the thumbnail.
		NewShelfManageActivity shelf = ShelfManageTest.openShelf();
		shelf.findViewById(R.id.shelf_manager_belowbanner_btn_share).performClick();
		pickWhenShown(R.id.share_weixin_friend);
		assertEquals("120x120", size(wechatRequest().message.thumbData));
	}

	@Test
	public void shopsAndGoodsGoToWeChatFriendsAndTimelineWithTheThumbnailLoadedFromTheirImage() {
		MainActivity main = toMain("token-buyer", "1");
		// The shop page: a goods item of the page first, then the shop itself once its name is in.
		ShopPreviewActivity shop = openShop(main, "shop_two.html?shopid=501");
		// Calls the page bridge directly, as the page's script would: link, goods id, shop id,
		// image and goods name.
		shopInterface((WebPage) shop.findViewById(R.id.webview_shop_preview)).share(
				"http://wap.store.example/wap/tmpl/product_detail.html?goods_id=102&shopid=501", "102", "501",
				"http://img.shop.example/img/goods102.png", "日本零食礼盒");
		// After idling, the goods share is found in the latest PopupWindow, not in a dialog.
		Screens.idleFor(10);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ib_share_weixin).performClick();
		SendMessageToWX.Req req = wechatRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The title wraps the goods name in fixed words, and the link is passed through unchanged.
		assertEquals("最潮爆品日本零食礼盒，快快来抢购啦！|我在鲜LIFE发现了一个不错的商品，赶快来看看吧。",
				req.message.title + "|" + req.message.description);
		assertEquals("http://wap.store.example/wap/tmpl/product_detail.html?goods_id=102&shopid=501",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("120x120", size(req.message.thumbData));

		// The first tap opens the dialog once the shop's name and picture are in.
		shop.findViewById(R.id.view_title_right_click).performClick();
		pickWhenShown(R.id.share_weixin_circle);
		req = wechatRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("小鲜的店", req.message.title);
		assertEquals("达人开店，好货推荐，货源靠谱，胜过亲友，专业精选，阳光物流，便捷海淘，极速到家！", req.message.description);
		assertEquals("http://wap.store.example/wap/tmpl/shop/shop_two.html?shopid=501",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("120x120", size(req.message.thumbData));
		shop.finish();

		GoodDetailActivity detail = openDetail(main, "101");
		Wait.until(() -> !detail.getGoodsName().isEmpty());
		detail.findViewById(R.id.view_title_right_click).performClick();
		// On the goods detail page QQ's row is hidden: "1110".
		assertEquals("1110", rowsShown());
		pick(R.id.share_weixin_friend);
		assertEquals("正在启动微信分享", ShadowToast.getTextOfLatestToast());
		req = wechatRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("最潮爆品澳洲进口牛奶 1L，快快来抢购啦！|我在好物商城发现了一个不错的商品，赶快来看看吧。",
				req.message.title + "|" + req.message.description);
		// The detail page links the goods by id alone, on the shop host and without a shop id.
		assertEquals("http://wap.shop.example/wap/tmpl/product_detail.html?goods_id=101",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// With WeChat marked as not installed, picking the timeline row only shows a toast;
		// lastReq is still null because wechatRequest cleared it.
		WXApiStandIn.wxAppInstalled = false;
		detail.findViewById(R.id.view_title_right_click).performClick();
		pick(R.id.share_weixin_circle);
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertNull(WXApiStandIn.lastReq);
	}

	@Test
	public void goodsAPageSharesGoToWeiboAsTextAndPictureOrToAnOlderClientAsTheirLink() {
		WebPage page = homeWebTab(toMain("token-buyer", "1"));
		mallInterface(page).shareGoods("101", "0", "澳洲进口牛奶 1L", "http://img.shop.example/img/goods101.png", "0");
		pickWhenShown(R.id.share_sina);
		assertEquals("正在启动新浪分享", ShadowToast.getTextOfLatestToast());
		Wait.until(() -> WeiboShareStandIn.lastRequest != null);
		String link = "http://wap.shop.example/wap/tmpl/product_detail.html?goods_id=101";
		WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) WeiboShareStandIn.lastRequest).multiMessage;
		// With the default support level the share is a multi-message: its text is the title, a
		// newline and the goods link, its image the decoded thumbnail, and no authorisation info
		// is passed.
		assertEquals("最潮爆品澳洲进口牛奶 1L，快快来抢购啦！\n" + link, message.textObject.text);
		assertEquals("120x120", size(message.imageObject.imageData));
		assertNull(WeiboShareStandIn.lastAuthInfo);

		WeiboShareStandIn.lastRequest = null;
		// At this support level the app sends a single WeiboMessage whose webpage object carries
		// the goods link; lastRequest was cleared first so the wait sees the new request.
		WeiboShareStandIn.weiboAppSupportApiLevel = 10350;
		mallInterface(page).shareGoods("101", "0", "澳洲进口牛奶 1L", "http://img.shop.example/img/goods101.png", "0");
		pickWhenShown(R.id.share_sina);
		Wait.until(() -> WeiboShareStandIn.lastRequest != null);
		WeiboMessage single = ((SendMessageToWeiboRequest) WeiboShareStandIn.lastRequest).message;
		assertEquals(link, ((WebpageObject) single.mediaObject).actionUrl);

		// When the client is reported unsupported, only the error toast is checked.
		WeiboShareStandIn.weiboAppSupported = false;
		mallInterface(page).shareGoods("101", "0", "澳洲进口牛奶 1L", "http://img.shop.example/img/goods101.png", "0");
		pickWhenShown(R.id.share_sina);
		waitForToast("微博客户端不支持SDK分享或微博客户端未安装或微博客户端是非官方版本。");
	}

	@Test
	public void aPageAsksToShareOnItsChannelsAndQqAnswersTheShare() {
		tapLink(homeWebTab(toMain("token-buyer", "1")), "http://www.mileza.com/activity.html");
		WebActivity web = Screens.next(WebActivity.class);
		// The xlshare command lists channels separated by '|', each followed by title, image,
		// summary and link joined with '&:'; here WeChat friends and QQ friends.
		alert(web.webPage, "xlshare|weixinhaoyou&:好物推荐&:http://img.shop.example/img/a.png&:快来看看&:" + PAGE
				+ "|qqhaoyou&:QQ好物&:http://img.shop.example/img/q.png&:QQ快来看看&:" + PAGE + "&from=qq");
		web.titleBar.getRightImageView().performClick();
		// Only the two named channels get rows: friends shown, timeline and Weibo hidden, QQ
		// shown.
		assertEquals("1001", rowsShown());
		pick(R.id.share_qq_friend);
		assertEquals("正在启动QQ分享", ShadowToast.getTextOfLatestToast());
		// The QQ share is sent after idling, with req_type 1 and the QQ entry's own title, image,
		// summary and link.
		Screens.idleFor(10);
		Bundle params = Tencent.lastShareParams;
		assertEquals(1, params.getInt("req_type"));
		assertEquals("QQ好物|http://img.shop.example/img/q.png|QQ快来看看|" + PAGE + "&from=qq",
				params.getString("title") + "|" + params.getString("imageUrl") + "|" + params.getString("summary")
						+ "|" + params.getString("targetUrl"));
		// The listener kept from that share turns complete, error and cancel into three different
		// toasts.
		Tencent.lastListener.onComplete(null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Tencent.lastListener.onError(new UiError(-6, "无网络", null));
		assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
		Tencent.lastListener.onCancel();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

		// A page may also share straight to one channel.
		alert(web.webPage, "xlshareto|weixinpengyouquan|活动|http://img.shop.example/img/a.png|快来看看|" + PAGE);
		// The xlshareto command, its fields joined by '|', sends straight to the named channel
		// without a dialog; here the WeChat timeline.
		SendMessageToWX.Req req = wechatRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("活动|快来看看|" + PAGE, req.message.title + "|" + req.message.description + "|"
				+ ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}
}
