/*
 * Collects a refund request for one order item and posts it to the server. The caller passes the
 * order and goods ids, the unit price and the item count. The user picks a type and a reason from
 * bottom dialogs, enters a count that is checked against goodsCount, can add a message through
 * RefoundRequestMsgActivity, and fills up to four photo slots one upload at a time. Each upload's
 * server id goes into imagePaths and its bitmap into the matching slot, and submit sends those ids
 * comma-joined with the rest. On success the activity returns RESULT_OK with the type and goods
 * id, then finishes.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.FileImageUpload;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefoundRequestActivity extends BaseActivity implements OnClickListener {

	private NewTitleBar titleBar;
	private LinearLayout refound_intoMsgId;
	private Button submitBtn;
	private TextView reasonTextContent;
	private TextView chooseTypeTextContent;
	private EditText et_refound_count;
	private TextView tv_refound_text;// 退款金额
	private TextView refound_msg_content;
	private RelativeLayout sp_refound_reason;
	private AlertDialog dialog;
	private AlertDialog dialog1;
	private RelativeLayout sp_refound_type;
	/**
	 * Codes sent to the server: type is "0" or "1" and reason is "0" through "5", set from the
	 * dialog option tapped. Both stay null until picked, but submit refuses to run until their
	 * labels change.
	 */
	private String type;
	private String reason;
	/**
	 * These two request codes let onActivityResult tell the photo picker result apart from the
	 * message editor result.
	 */
	private final int REQUEST_CODE_FOR_SWITCH_PHOTO = 16;
	private final int REQUEST_CODE_FOR_REFOUND_MSG = 144;
	/**
	 * Held per instance, so the price label first shows a count of 1 for each new screen.
	 */
	private int refoundCount = 1; // 退货数量
	private String orderid;
	private String goodsid;
	private BitmapUtils bitmapUtils;
	/**
	 * Unit price from the caller, defaulting to 0. It is multiplied by refoundCount for the amount
	 * label.
	 */
	private double singlePrice = 0;
	/**
	 * Maximum count the user can return. Above 1 the count field is editable and range-checked;
	 * otherwise it is fixed at this value.
	 */
	private int goodsCount = 1; // 商品的总数量
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refound_request);
		Intent i = getIntent();
		orderid = i.getStringExtra("orderid");
		goodsid = i.getStringExtra("goodsid");
		singlePrice = i.getDoubleExtra("singlePrice", 0);
		goodsCount = i.getIntExtra("goodsCount", 1);
		initData();
		initView();
	}

	/**
	 * handler is created here, before initView registers the count watcher that posts to it.
	 */
	private void initData() {
		handler = new Handler();
		bitmapUtils = new BitmapUtils(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		refound_msg_content = (TextView) findViewById(R.id.refound_msg_content);
		refound_intoMsgId = (LinearLayout) findViewById(R.id.refound_intoMsgId);
		refound_intoMsgId.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.refound_submit_btn);
		submitBtn.setOnClickListener(this);

		sp_refound_type = (RelativeLayout) findViewById(R.id.sp_refound_type);

		sp_refound_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseTypeDialog();
			}
		});
		sp_refound_reason = (RelativeLayout) findViewById(R.id.sp_refound_reason);
		sp_refound_reason.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseDialog();
			}
		});
		tv_refound_text = (TextView) findViewById(R.id.tv_refound_text);
		// The first amount uses refoundCount 1, so a singlePrice of 12.5 shows "12.5".
		// Concatenating a double prints whole values with a trailing ".0", such as "25.0".
		tv_refound_text.setText("" + refoundCount * singlePrice);
		titleBar = (NewTitleBar) findViewById(R.id.refound_requestTitleId);
		titleBar.setCenterText("退款申请", View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setCenterImage(R.drawable.ic_launcher, View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);

		titleBar.bindLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reasonTextContent = (TextView) findViewById(R.id.reasonTextContent);
		chooseTypeTextContent = (TextView) findViewById(R.id.chooseTypeTextContent);
		et_refound_count = (EditText) findViewById(R.id.et_refound_count);
		// With several items the field is free text checked by the watcher. With one item it is
		// filled with the count and disabled.
		if (goodsCount > 1) {
			et_refound_count.setHint("可退" + goodsCount + "件");
			et_refound_count.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty input sets refoundCount to 0 but leaves the amount label as it was.
					// submit still rejects an empty field.
					if (("" + s).equals("")) {
						refoundCount = 0;
					} else {
						try {
							final int count = Integer.parseInt("" + s);
							// Out-of-range input is reset to "1" through a posted Runnable, so the
							// edit happens after this callback returns. The reset fires the
							// watcher again, which then accepts 1 and shows singlePrice as the
							// amount. For example, with goodsCount 3, typing 5 toasts the 1-3 hint
							// and leaves 1 in the field.
							if (count <= 0 || count > goodsCount) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Tools.toastShow("请输入1-" + goodsCount + "的整数");
										et_refound_count.setText("1");
										et_refound_count.setSelection(1);
									}
								});
							} else {
								// A valid count such as 2, with singlePrice 10.0, updates the
								// label to "20.0" on the posted Runnable.
								refoundCount = count;
								handler.post(new Runnable() {
									@Override
									public void run() {
										refoundCount = count;
										tv_refound_text.setText("" + singlePrice * refoundCount);
									}
								});
							}
						} catch (Exception e) {
							// Unparsable text, including a number too large for int, takes the
							// same reset-to-1 path as out-of-range input.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Tools.toastShow("请输入1-" + goodsCount + "的整数");
									et_refound_count.setText("1");
									et_refound_count.setSelection(1);
								}
							});

						}
					}

				}
			});
		} else {
			et_refound_count.setText("" + goodsCount);
			et_refound_count.setEnabled(false);
			et_refound_count.setFocusable(true);
		}
		
		// Holds the four photo slots in display order. A slot's index matches the position of its
		// id in imagePaths.
		imageViews.add((ImageView) findViewById(R.id.iv_refound1));
		imageViews.add((ImageView) findViewById(R.id.iv_refound2));
		imageViews.add((ImageView) findViewById(R.id.iv_refound3));
		imageViews.add((ImageView) findViewById(R.id.iv_refound4));
		
		renderImageViews();
		
		// Every slot opens SelectActivity. renderImageViews disables filled slots, so only the
		// visible empty slot responds.
		for(ImageView iv:imageViews){
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RefoundRequestActivity.this, SelectActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FOR_SWITCH_PHOTO);
				}
			});
		}
	}
	
	
	/**
	 * Holds server image ids, not file paths, in upload order. Its size is also the index of the
	 * next empty slot.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Shows and disables each filled slot, then shows the next slot if fewer than four are filled.
	 * For example, two ids reveal slots 0 to 2, with only slot 2 clickable. Slots past that keep
	 * their layout visibility.
	 */
	private void renderImageViews(){
		int length = imagePaths.size();
		for(int i=0;i<length;i++){
			String s = imagePaths.get(i);
			ImageView iv = imageViews.get(i);
			iv.setVisibility(View.VISIBLE);
			iv.setEnabled(false);
		}
		if(length<imageViews.size()) {
			imageViews.get(length).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a full-width sheet anchored to the bottom. The view and layout are applied to the
	 * window after show(). Each option routes to this activity's onClick, which records type and
	 * dismisses dialog1.
	 */
	private void showChooseTypeDialog() {
		View chooseView = getLayoutInflater().inflate(R.layout.refound_request_dialog_type, null, false);
		dialog1 = new AlertDialog.Builder(this).create();
		dialog1.setCancelable(true);
		dialog1.setCanceledOnTouchOutside(true);
		dialog1.show();
		chooseView.findViewById(R.id.refoundType1).setOnClickListener(this);
		chooseView.findViewById(R.id.refoundType2).setOnClickListener(this);
		Window window = dialog1.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(chooseView);
		window.setGravity(Gravity.BOTTOM);
	}

	private void showChooseDialog() {
		View chooseView = getLayoutInflater().inflate(R.layout.refound_request_dialog_reason, null, false);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		chooseView.findViewById(R.id.refoundReson1).setOnClickListener(this);
		chooseView.findViewById(R.id.refoundReson2).setOnClickListener(this);
		chooseView.findViewById(R.id.refoundReson3).setOnClickListener(this);
		chooseView.findViewById(R.id.refoundReson4).setOnClickListener(this);
		chooseView.findViewById(R.id.refoundReson5).setOnClickListener(this);
		chooseView.findViewById(R.id.refoundReson6).setOnClickListener(this);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(chooseView);
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refound_intoMsgId:
			Intent i = new Intent(this, RefoundRequestMsgActivity.class);
			String msg = "";
			// When the label still reads 可不填, an empty message is passed to the editor instead of
			// that text.
			if (refound_msg_content.getText().toString().trim().equals("可不填")) {
				msg = "";
			} else {
				msg = refound_msg_content.getText().toString().trim();
			}
			i.putExtra("msg", msg);
			startActivityForResult(i, REQUEST_CODE_FOR_REFOUND_MSG);
			break;
		case R.id.refound_submit_btn:
			// A label still containing 选择 counts as not chosen, so submission stops before any
			// request is built.
			if (chooseTypeTextContent.getText().toString().contains("选择")) {
				Tools.toastShow("请选择退货类型");
				return;
			}
			if (reasonTextContent.getText().toString().contains("选择")) {
				Tools.toastShow("请选择退款原因");
				return;
			}
			
			if(et_refound_count.getText().toString().trim().equals("")) {
				Tools.toastShow("请选择退货件数");
				return;
			}
			submit();

			break;
		case R.id.refoundReson1:
			// Reason codes follow the option order, from refoundReson1 as "0" up to refoundReson6
			// as "5". The label takes the tapped option's own text.
			reason = "0";
			reasonTextContent.setText(((TextView) v).getText().toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.refoundReson2:
			reason = "1";
			reasonTextContent.setText(((TextView) v).getText().toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.refoundReson3:
			reason = "2";
			reasonTextContent.setText(((TextView) v).getText().toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.refoundReson4:
			reason = "3";
			reasonTextContent.setText(((TextView) v).getText().toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.refoundReson5:
			reason = "4";
			reasonTextContent.setText(((TextView) v).getText().toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.refoundReson6:
			reason = "5";
			reasonTextContent.setText(((TextView) v).getText().toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.refoundType1:
			// Type codes follow the same scheme: refoundType1 is "0" and refoundType2 is "1".
			type = "0";
			chooseTypeTextContent.setText(((TextView) v).getText().toString());
			if (dialog1 != null) {
				dialog1.dismiss();
			}
			break;
		case R.id.refoundType2:
			type = "1";
			chooseTypeTextContent.setText(((TextView) v).getText().toString());
			if (dialog1 != null) {
				dialog1.dismiss();
			}
			break;

		}
	}

	private void submit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("orderid", orderid);
		params.put("goodsid", goodsid);
		params.put("type", type);
		params.put("reason", reason);
		// count comes from the field text, not from refoundCount. With one item it is the disabled
		// field's goodsCount.
		params.put("count", et_refound_count.getText().toString().trim());
		// saysomething is always sent. It is empty when the label still reads 可不填.
		if(!refound_msg_content.getText().toString().trim().equals("可不填")){
			params.put("saysomething", refound_msg_content.getText().toString().trim());
		}else{
			params.put("saysomething", "");
		}
		// Image ids are joined with commas and no trailing comma, so ["7","9"] becomes "7,9". With
		// no photos the images key is omitted.
		if(imagePaths.size()!=0){
			String imgParam="";
			for(int k = 0;k<imagePaths.size();k++) {
				imgParam = imgParam+imagePaths.get(k);
				if(k!=(imagePaths.size()-1)){
					imgParam=imgParam+",";
				}
			}
			params.put("images", imgParam);
		}
		// 日志中不输出 token
		Map<String, String> loggedParams = new HashMap<String, String>(params);
		loggedParams.remove("token");
		Log.i("map", loggedParams.toString());
		// toUrl gets a null query map here, so the params, token included, travel only through
		// sendRequestForPost.
		String url = WebUtil.toUrl("refundrequest", WebUtil.MESSAGE_BOX_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				Log.i("mapResult", jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// optBoolean yields false for a missing success key, so such a reply takes the
					// failure branch. That branch toasts message, which optString returns as empty
					// when absent.
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						Tools.toastShow("成功，请耐心等待");
						Intent intent = new Intent();
						intent.putExtra("refundtype", ""+type);
						intent.putExtra("good_id", ""+goodsid);
						RefoundRequestActivity.this.setResult(RESULT_OK, intent);
						finish();
						
					} else {
						String msg = jsonObject.optString("message");
						Tools.toastShow(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored. A message result with no msg extra leaves the label
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_SWITCH_PHOTO) {
				dealResultForUpLoadPhoto(data);
			}else if(requestCode == REQUEST_CODE_FOR_REFOUND_MSG) {
				String msg = data.getStringExtra("msg");
				if(null != msg) {
					refound_msg_content.setText(msg);
				}
			}
		}
	}

	/**
	 * Uploads the picked file with the token in the upload URL. On success the local file is
	 * decoded into the next empty slot and the server's imageid is appended, which keeps slot and
	 * id aligned. A failed upload only toasts and changes neither.
	 */
	private void dealResultForUpLoadPhoto(Intent data){
		final String uploadPath = data.getStringExtra("outfilepath");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("uploadrefundimage",WebUtil.MESSAGE_BOX_MODULE,map);
		FileImageUpload.uploadFile(new File(uploadPath), url, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				Log.i("uploadImg", jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.optBoolean("success");
					if(bool) {
						// The index equals imagePaths.size() read before the add, which is the
						// first empty slot.
						ImageView Img = imageViews.get(imagePaths.size());
						Bitmap bitmap = BitmapFactory.decodeFile(uploadPath);   
						Img.setImageBitmap(bitmap);
						
						// Both keys are read with getString, so a reply lacking either jumps to
						// the catch. In that case the bitmap is already shown but the id is never
						// stored.
						jsonObject.getString("image");
						String imageid = jsonObject.getString("imageid");
						imagePaths.add(imageid);
						renderImageViews();
					}else{
						String message = jsonObject.optString("message");
						Tools.toastShow(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
