/*
 * Covers the order detail and refund screens. Each test opens a detail and acts on it, then checks
 * the texts on screen and the order data kept in ConfirmPayTest. answer() and handBack() together
 * imitate a screen started for a result: answer() starts the requested screen with the exact
 * intent the app used, and handBack() hands that screen's result back to its caller. They must be
 * used in that order, because the result is matched to its request through the intent. Goods rows
 * are built straight from the list adapter, because the ListView lays out no children under test.
 */
package com.mileza.ui;

import static com.mileza.ui.UnPayOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OrderDetailTest {

	private static String texts(View view) {
		// The view must be a ViewGroup; its texts come back as one bracketed list.
		return StartTest.texts((ViewGroup) view);
	}

	private OrderDetailOfNoRefundActivity openDetail(String orderno) {
		SharePerferenceHelper.saveToken("token-buyer");
		OrderDetailOfNoRefundActivity detail = Screens.start(OrderDetailOfNoRefundActivity.class,
				new Intent().putExtra("order_no", orderno));
		// Matching the order number waits until the detail has loaded, and not merely until it has
		// started.
		Wait.until(() -> orderno.equals(text(detail, R.id.order_detail_no_refund_tv_number)));
		return detail;
	}

	/** Runs the screen the app asked for with a result, and hands its result back. */
	private static <T extends Activity> T answer(Class<T> type) {
		// Fails at once if the app asked for a different screen than the one the test means to
		// answer.
		Intent asked = Screens.nextIntent();
		assertEquals(type.getName(), asked.getComponent().getClassName());
		return Screens.start(type, asked);
	}

	private static void handBack(Activity from, Activity to) {
		// The receiving side is matched by intent, so to must have been started with the very
		// intent its caller asked with, as answer() does.
		Intent asked = to.getIntent();
		shadowOf(from).receiveResult(asked, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	@Test
	public void theDetailShowsTheStateFlowTheGoodsAndThePrices() {
		OrderDetailOfNoRefundActivity detail = openDetail("A1002");
		assertEquals("[订单号:, A1002, 下单时间:, 2026-12-02 09:30:00, 支付方式:, 微信支付, 订单状态:, 待收货]",
				texts((View) detail.findViewById(R.id.order_detail_no_refund_tv_number).getParent().getParent()));
		// Four steps of the state flow are shown for an order awaiting receipt.
		assertEquals("[已下单, 已付款, 已发货, 已签收]", texts(detail.findViewById(R.id.flow_ll_text)));
		ListView goods = (ListView) detail.findViewById(R.id.order_detail_no_refund_lv);
		// The goods list has 3 entries: row 0 is the shop header, and rows 1 and 2 are the two
		// goods lines, so list row n is goods index n - 1.
		assertEquals(3, goods.getAdapter().getCount());
		assertEquals("[来自小鲜的店]", texts(goods.getAdapter().getView(0, null, goods)));
		assertEquals("[日本抹茶饼干, 单价: ￥29.00, 数量: 1, 申请退款]", texts(goods.getAdapter().getView(1, null, goods)));
		// The amount 68.80 less the 5.00 coupon gives the 63.80 payment, each formatted with a
		// currency sign and two decimals.
		assertEquals("￥68.80", text(detail, R.id.order_detail_no_refund_tv_amount));
		assertEquals("-￥5.00", text(detail, R.id.order_detail_no_refund_tv_coupon));
		assertEquals("￥63.80", text(detail, R.id.order_detail_no_refund_tv_payment));
		// The operation bar offers logistics on the left and confirm receipt on the right.
		assertEquals("[物流详情, 确认收货]", texts(detail.findViewById(R.id.order_detail_no_refund_rl_opration)));

		detail.findViewById(R.id.order_detail_no_refund_btn_left).performClick();
		Intent logistics = Screens.nextIntent();
		assertEquals(StaticWebpageActivity.class.getName(), logistics.getComponent().getClassName());
		assertTrue(logistics.getStringExtra("url").startsWith(
				"http://wapapp.shop.example/wap/tmpl/member/order_delivery.html?order_id=A1002&apptype=android&appid="));
		// The logistics URL carries the order number near its start and the token at its very end.
		assertTrue(logistics.getStringExtra("url").endsWith("&token=token-buyer"));
	}

	@Test
	public void aRefundRequestWithReasonNoteAndPhotoIsSentOpensTheRefundDetailAndCanBeWithdrawn() throws Exception {
		OrderDetailOfNoRefundActivity detail = openDetail("A1002");
		ListView goods = (ListView) detail.findViewById(R.id.order_detail_no_refund_lv);
		// Row 2 is the second goods line, stored at goods index 1, which is where the refund is
		// checked below.
		RefoundRequestActivity request = askRefund(goods, 2);
		((EditText) request.findViewById(R.id.et_refound_count)).setText("2");
		// The short idle lets the amount be recomputed after the count changes; 39.8 is printed
		// without trailing zeros.
		Screens.idleFor(10);
		assertEquals("39.8", text(request, R.id.tv_refound_text));

		request.findViewById(R.id.refound_submit_btn).performClick();
		// Validation checks the type before the reason, so the two toasts come in this order.
		assertEquals("请选择退货类型", ShadowToast.getTextOfLatestToast());
		request.findViewById(R.id.sp_refound_type).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.refoundType2).performClick();
		request.findViewById(R.id.refound_submit_btn).performClick();
		assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
		request.findViewById(R.id.sp_refound_reason).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.refoundReson2).performClick();
		// Choosing the second reason shows its label; it is later stored as reason "1".
		assertEquals("商品质量问题", text(request, R.id.reasonTextContent));

		request.findViewById(R.id.refound_intoMsgId).performClick();
		// The note is entered on its own screen started for a result, and an empty note is refused
		// there.
		RefoundRequestMsgActivity note = answer(RefoundRequestMsgActivity.class);
		note.findViewById(R.id.refound_msg_submitBtn).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) note.findViewById(R.id.refoundMsgEditId)).setText("饼干碎了");
		note.findViewById(R.id.refound_msg_submitBtn).performClick();
		handBack(request, note);
		assertEquals("饼干碎了", text(request, R.id.refound_msg_content));

		// The photo picker answers with the file it made.
		request.findViewById(R.id.iv_refound1).performClick();
		Intent pick = Screens.nextIntent();
		assertEquals(SelectActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer is imitated with an existing image file, and its path goes in the
		// outfilepath extra.
		shadowOf(request).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("outfilepath", new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath()));
		Wait.until(() -> request.findViewById(R.id.iv_refound2).getVisibility() == View.VISIBLE);
		// After a photo is taken, the second slot appears and the first one is locked.
		assertFalse(request.findViewById(R.id.iv_refound1).isEnabled());

		request.findViewById(R.id.refound_submit_btn).performClick();
		Wait.until(request::isFinishing);
		assertEquals("成功，请耐心等待", ShadowToast.getTextOfLatestToast());
		JSONObject refund = ConfirmPayTest.order("A1002").getJSONArray("goods").getJSONObject(1).getJSONObject("refund");
		// The second type option is stored as 1 and the second reason as "1", so the options map
		// to zero-based codes.
		assertEquals(1, refund.getInt("type"));
		assertEquals("1", refund.getString("reason"));
		assertEquals(2, refund.getInt("count"));
		assertEquals("饼干碎了", refund.getString("note"));
		// The refund refers to the uploaded image by the id kept for it in refundimages.
		assertEquals(StoreJson.list("refundimages").getJSONObject(0).getString("imageid"), refund.getJSONArray("images").getString(0));

		handBack(detail, request);
		// Handing the request's result back makes the detail open the refund detail straight away.
		Intent refundDetail = Screens.nextIntent();
		assertEquals(OrderDetailOfRefundActivity.class.getName(), refundDetail.getComponent().getClassName());
		// Here good_id is the bare goods id 103, unlike the refund list, which passes it joined to
		// the order number.
		assertEquals("103", refundDetail.getStringExtra("good_id"));
		assertEquals("1", refundDetail.getStringExtra("refundtype"));
		// The row's button turns into the withdraw button once the detail has reloaded.
		Wait.until(() -> "撤销退款".equals(text(goods.getAdapter().getView(2, null, goods), R.id.orderdetail_item_tv_apply_refund)));

		// Withdrawn again from the same row: the detail closes and asks its list to reload.
		goods.getAdapter().getView(2, null, goods).findViewById(R.id.orderdetail_item_tv_apply_refund).performClick();
		Wait.until(detail::isFinishing);
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		// Withdrawing closes the detail with isrefresh true, so its caller reloads, and the stored
		// refund is removed.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isrefresh", false));
		assertFalse(ConfirmPayTest.order("A1002").getJSONArray("goods").getJSONObject(1).has("refund"));
	}

	/** Taps the refund button of the given row of the detail's goods list. */
	private static RefoundRequestActivity askRefund(ListView goods, int row) {
		// The row is built from the adapter rather than read from the ListView, and its refund
		// button is clicked.
		goods.getAdapter().getView(row, null, goods).findViewById(R.id.orderdetail_item_tv_apply_refund).performClick();
		return answer(RefoundRequestActivity.class);
	}

	@Test
	public void aSingleItemRefundShowsItsOwnPriceAfterALargerCountElsewhere() {
		OrderDetailOfNoRefundActivity detail = openDetail("A1002");
		ListView goods = (ListView) detail.findViewById(R.id.order_detail_no_refund_lv);
		// A count of 2 on row 2 is entered first, to check that nothing carries over into the next
		// request.
		RefoundRequestActivity first = askRefund(goods, 2);
		((EditText) first.findViewById(R.id.et_refound_count)).setText("2");
		Screens.idleFor(10);
		first.finish();

		// Row 1 shows 29.0, its own single-unit amount, rather than a figure left over from the
		// earlier count.
		assertEquals("29.0", text(askRefund(goods, 1), R.id.tv_refound_text));
	}

	@Test
	public void anApprovedReturnTakesTheCourierAndNumberButNotAnEmptyNumber() throws Exception {
		SharePerferenceHelper.saveToken("token-buyer");
		OrderDetailOfRefundActivity detail = Screens.start(OrderDetailOfRefundActivity.class,
				new Intent().putExtra("order_no", "A1003").putExtra("refundtype", "1").putExtra("good_id", "104"));
		// The submit label appears only after loading, so the test waits for it.
		Wait.until(() -> "提交物流信息".equals(text(detail, R.id.order_detail_refund_btn_right)));
		assertEquals("[申请退货, 审核通过, 寄回退货物品, 退款成功]", texts(detail.findViewById(R.id.flow_ll_text)));
		assertEquals("审核已通过，请将你的退货寄回到:", text(detail, R.id.view_logistics_info_tv_info));
		assertEquals("电话:021-60000000", text(detail, R.id.view_logistics_info_tv_phone));
		assertEquals("￥69.00", text(detail, R.id.order_detail_refund_tv_refunpay));

		detail.findViewById(R.id.view_logistics_info_rl_logistics).performClick();
		// The second courier option is chosen from the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
		assertEquals("中通快递", text(detail, R.id.view_logistics_info_tv_logistics));
		detail.findViewById(R.id.order_detail_refund_btn_right).performClick();
		Screens.idleFor(500);
		// Submitting with a courier but no tracking number stores nothing: half a second later the
		// stored company is still empty.
		assertEquals("", ConfirmPayTest.order("A1003").getJSONArray("goods").getJSONObject(0)
				.getJSONObject("refund").getString("logisticscompany"));

		detail.findViewById(R.id.view_logistics_info_rl_logistics_num).performClick();
		EditeLogisticsNumActivity edit = answer(EditeLogisticsNumActivity.class);
		((EditText) edit.findViewById(R.id.activity_editelogisticsnum_et_myfilteret)).setText("ZT20261205");
		// The counter shows the typed length against a limit of 20; the ten characters typed give
		// 10/20.
		assertEquals("10/20", text(edit, R.id.activity_editelogisticsnum_tv_count));
		// The title bar's right button confirms the number, and handBack then passes it to the
		// detail.
		edit.findViewById(R.id.new_titlebar_right_click).performClick();
		handBack(detail, edit);
		assertEquals("ZT20261205", text(detail, R.id.view_logistics_info_et_logistics_num));

		detail.findViewById(R.id.order_detail_refund_btn_right).performClick();
		Wait.until(() -> "快递信息".equals(text(detail, R.id.view_logistics_info_tv_edite_logistics)));
		// After submitting, the button shows the sent state and is disabled, so the same details
		// cannot be sent twice.
		assertEquals("已提交物流信息", text(detail, R.id.order_detail_refund_btn_right));
		assertFalse(detail.findViewById(R.id.order_detail_refund_btn_right).isEnabled());
		JSONObject refund = ConfirmPayTest.order("A1003").getJSONArray("goods").getJSONObject(0).getJSONObject("refund");
		assertEquals("中通快递", refund.getString("logisticscompany"));
		assertEquals("ZT20261205", refund.getString("logisticsorder"));
	}
}
