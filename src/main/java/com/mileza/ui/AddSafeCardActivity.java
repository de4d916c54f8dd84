/*
 * Collects the details needed to bind a bank card: two ID photos, cardholder name, card number, ID
 * number, reserved phone number, SMS code, and the bank, province and branch. On creation it asks
 * the server for cards already bound; the reply sets whether photos are required, may lock the
 * name and ID fields, and feeds card-number suggestions whose selection fills the form through
 * finishInfoAuto. Bank, province and branch selections share the bankName, bankProvice and
 * bankAddress fields, and changing bank or province clears the branch. The get-code button
 * validates the form, starts a countdown and posts an SMS-code request whose reply stores ref or
 * offers activation. Submitting needs that ref, then confirms in a dialog and posts everything,
 * finishing with a result or a red-packet dialog.
 */
package com.mileza.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.BankItemAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.Bank;
import com.mileza.module.BatchBankItem;
import com.mileza.module.HongBaoMessageModule;
import com.mileza.module.NormalBankCards;
import com.mileza.module.TagImageObject;
import com.mileza.myviews.CatchRedBagDialog;
import com.mileza.myviews.CatchRedBagDialog.OnDoubleButtonClickListener;
import com.mileza.myviews.ClearEditText;
import com.mileza.myviews.ClearEditText.EmptyInterface;
import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.myviews.OneContentTwoButtonDialog.OnOkClickListener;
import com.mileza.myviews.ProGoodsTypesDialog;
import com.mileza.myviews.ProGoodsTypesDialog.ProGoodsTypeInterface;
import com.mileza.myviews.ProvinceDialog;
import com.mileza.myviews.ProvinceDialog.ProvinceInterface;
import com.mileza.utils.AsyncNoScaleLoader;
import com.mileza.utils.AsyncNoScaleLoader.OnCompleteInterface;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.FileImageUpload;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.ImageTools;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches on view id for every form control; only the title bar's back button has
 * its own listener.
 */
public class AddSafeCardActivity extends BaseActivity implements
		OnClickListener {
	// 定义全局变量
	private NewTitleBar titleBar; // 自定义标题栏
	/**
	 * Tapping opens the photo picker while imgIdArr[0] is empty, otherwise the preview screen.
	 */
	private ImageView img1; // 身份证正面照
	private ImageView img2; // 身份证反面照
	private EditText name; // 持卡人姓名
	/**
	 * Suggestions show card numbers split into groups of four with spaces, so every request strips
	 * spaces from this text before sending it.
	 */
	private ClearEditText bankNum; // 持卡人卡号
	private EditText userID; // 持卡人身份证号
	private EditText phoneNum; // 手机号码
	private EditText phoneCheckNum; // 短信验证码
	private Button getcheckNumBtn; // 获取短信验证码
	private LinearLayout chooseBank; // 选择银行
	private LinearLayout chooseProvince; // 选择省
	private LinearLayout chooseAddress; // 选择支行
	private Button submitBtn; // 提交认证信息
	/**
	 * Bank list parsed from the banklist reply; the choose dialog indexes it by list position, so
	 * it must be the same list the adapter was built from.
	 */
	private List<Bank> data;
	/**
	 * Set only from a non-empty ref in the SMS-code reply and never cleared; ifCanSubmit refuses
	 * submission while it is empty.
	 */
	private String ref; // 随机码
	/**
	 * Drives the get-code button's countdown text and clickability.
	 */
	private TimeCount time;
	private final int REQUEST_CODE_FOR_SWITCH_PHOTO = 25; // 打开照相界面
	private final int REQUEST_CODE_FOR_IMG_PRE = 20; // 打开照片预览界面
	private final int REQUEST_CODE_FOR_BANKMSG = 21; // 打开选择银行支行所在地界面

	private View submitDialogView; // 提交验证的对话框
	private Dialog submitDialog; // 提交验证的dialog

	private BankItemAdapter adapter; // 银行列表适配器
	private OneContentTwoButtonDialog dialog; // 提示激活银行卡
	private Dialog chooseDialog; // 选择银行的dialog
	private LinearLayout checkIdPhotoBlock; // 需要认证照片的块
	private TextView bankNameText; // 开户银行名称
	private TextView bankProvinceText; // 开户银行省市名称
	private TextView bankAddressText; // 开户银行支行名称
	private View chooseView; // 选择银行dialog的view

	/**
	 * "1" or "2", set just before the picker opens; the upload callback uses it to choose slot 0
	 * or 1 of imgIdArr and imgPath.
	 */
	private String imgNum = ""; // 当前需要显示图片的控件编号（身份证正反面照）
	/**
	 * Set together with imgNum so the upload callback knows which view gets the new bitmap.
	 */
	private ImageView showImg; // 当前需要加载图片进去的图片控件
	/**
	 * Slot 0 is the front photo and slot 1 the back; "" means no uploaded image, which decides
	 * whether a tap opens the picker or the preview and whether submission passes when photos are
	 * required.
	 */
	private String[] imgIdArr = new String[2]; // 传图片id的数组
	private String[] imgPath = new String[2]; // 传图片路径的数组
	/**
	 * Bank name, sent as bankname; an empty value blocks branch lookup, the code request and
	 * submission.
	 */
	private String bankName = ""; // 银行名称
	private String bankProvice = ""; // 银行所在省市自治区
	/**
	 * Holds the branch id (from the branch dialog or getSbno), not the shown name, which lives in
	 * bankAddressText and is sent separately as branchbankname.
	 */
	private String bankAddress = ""; // 开户银行支行
	/**
	 * Same list instance is cleared and refilled on each branch reply and handed to the branch
	 * dialog.
	 */
	private List<BatchBankItem> batchBankItemList = new ArrayList<BatchBankItem>(); // 批量查询银行支行列表
	/**
	 * Replaced by the parsed cards array from the normalbanks reply; isMatch searches it by card
	 * number.
	 */
	private List<NormalBankCards> boundCards = new ArrayList<NormalBankCards>(); // 已绑定的银行卡
	private ProvinceDialog provinceDialog; // 选择省市自治区
	private ProGoodsTypesDialog batchBankDialog; // 批量查询银行支行列表
	/**
	 * Overwritten by the normalbanks reply; it controls the photo block's visibility, the photo
	 * check in ifCanSubmit and whether images is posted.
	 */
	private boolean ischeckphoto = true; // 该公司是否需要审核照片,默认为true(是)
	private ArrayAdapter<String> cardNumAdapter;
	/**
	 * Read from the launching intent's ifRedBag extra; when true a successful submit shows the
	 * red-packet dialog instead of returning a result.
	 */
	private boolean ifRedBag = false; // 是否分享红包环境
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_safecard_page);
		LayoutInflater layoutInflater = getLayoutInflater();
		// 选择银行的dialog
		chooseView = layoutInflater.inflate(R.layout.choose_bank, null, false);
		// 提交的dialog
		submitDialogView = layoutInflater.inflate(
				R.layout.addbankcard_checkdialog, null, false);

		// Starting every slot at "" lets the equals("") checks and the images string run without
		// null values.
		imgIdArr[0] = "";
		imgIdArr[1] = "";
		imgPath[0] = "";
		imgPath[1] = "";
		
		// Absent extra defaults to false, giving the plain finish-with-result path after
		// submission.
		ifRedBag = getIntent().getBooleanExtra("ifRedBag", false);
		
		// Views must exist before requestForNormalBanks, because its callback writes into name,
		// userID and checkIdPhotoBlock.
		initView();
		
		requestForNormalBanks(); // 请求已绑定的银行卡
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		// 60000 ms total with 1000 ms ticks: the button shows about sixty seconds of countdown
		// before onFinish re-enables it.
		time = new TimeCount(60000, 1000);
		titleBar = (NewTitleBar) findViewById(R.id.addsafecardTitle);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0,
				0, View.GONE);
		titleBar.setCenterText("绑定安全卡", View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);

		// 绑定返回事件
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		img1 = (ImageView) findViewById(R.id.addsafecardimg1);
		img1.setOnClickListener(this);
		img2 = (ImageView) findViewById(R.id.addsafecardimg2);
		img2.setOnClickListener(this);
		name = (EditText) findViewById(R.id.addsafecardName);
		bankNum = (ClearEditText) findViewById(R.id.addsafecardnum);
		bankNum.showType = true;
		userID = (EditText) findViewById(R.id.addsafecardid);

		phoneNum = (EditText) findViewById(R.id.addsafecardbankphone);
		phoneCheckNum = (EditText) findViewById(R.id.addsafecardphonechecknum);
		getcheckNumBtn = (Button) findViewById(R.id.addsafecardgetrequestchecknum);
		getcheckNumBtn.setOnClickListener(this);
		chooseBank = (LinearLayout) findViewById(R.id.addsafecardChooseBank);
		chooseBank.setOnClickListener(this);
		chooseProvince = (LinearLayout) findViewById(R.id.addsafecardChooseProvince);
		chooseProvince.setOnClickListener(this);
		chooseAddress = (LinearLayout) findViewById(R.id.addsafecardChooseAddress);
		chooseAddress.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.addsafecardSubmitBtn);
		submitBtn.setOnClickListener(this);
		bankNameText = (TextView) findViewById(R.id.safenameText);
		bankProvinceText = (TextView) findViewById(R.id.safeprovinceText);
		bankAddressText = (TextView) findViewById(R.id.safeaddressText);

		// Shown or hidden later by dealWithNormalBankCards according to ischeckphoto.
		checkIdPhotoBlock = (LinearLayout) findViewById(R.id.checkIdPhotoBlock);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addsafecardChooseBank: // 选择银行
			getBankList();
			break;

		case R.id.addsafecardChooseProvince: // 选择省
			// Created on the first tap and reused afterwards, so its callback stays the same
			// instance.
			if(provinceDialog==null){
				provinceDialog = new ProvinceDialog(AddSafeCardActivity.this, new ProvinceInterface() {
					
					@Override
					public void getProvinceResult(String result) {
						// The branch list depends on bank and province, so picking a different
						// province clears the stored branch id and its text; re-picking the same
						// one keeps them.
						if (!TextUtils.equals(bankProvice, result)) {
							bankAddress = "";
							bankAddressText.setText("请填写开户行支行");
						}
						bankProvice = result;
						bankProvinceText.setText(bankProvice);
					}
				});
				provinceDialog.showDialog();
			}else{
				provinceDialog.showDialog();
			}
			break;

		case R.id.addsafecardChooseAddress: // 选择支行
			// Requires bank and province first; otherwise only a toast is shown.
			requestForBatchBankList();
			break;

		case R.id.addsafecardimg1: // 身份证正面照
			// No id in the slot means nothing uploaded yet, so the picker opens; otherwise the
			// preview opens with both arrays and "0" as the selected index.
			if (imgIdArr[0].equals("")) {
				imgNum = "1";
				showImg = (ImageView) v;
				Intent intent = new Intent(this, SelectActivity.class);
				startActivityForResult(intent, REQUEST_CODE_FOR_SWITCH_PHOTO);
			} else {
				// The preview may return a number extra naming the photo to remove, handled in
				// onActivityResult.
				Intent intent2 = new Intent(this,
						WithDrawcashImgPreActivity.class);
				intent2.putExtra("imgPath", imgPath);
				intent2.putExtra("imgIdArr", imgIdArr);
				intent2.putExtra("selectedNum", 0 + "");
				startActivityForResult(intent2, REQUEST_CODE_FOR_IMG_PRE);
			}
			break;

		case R.id.addsafecardimg2: // 身份证反面照
			if (imgIdArr[1].equals("")) {
				imgNum = "2";
				showImg = (ImageView) v;
				Intent intent = new Intent(this, SelectActivity.class);
				startActivityForResult(intent, REQUEST_CODE_FOR_SWITCH_PHOTO);
			} else {
				Intent intent2 = new Intent(this,
						WithDrawcashImgPreActivity.class);
				intent2.putExtra("imgPath", imgPath);
				intent2.putExtra("imgIdArr", imgIdArr);
				intent2.putExtra("selectedNum", 1 + "");
				startActivityForResult(intent2, REQUEST_CODE_FOR_IMG_PRE);
			}
			break;

		case R.id.addsafecardSubmitBtn: // 提交资料
			// The confirmation dialog appears only after every field check passes.
			if(ifCanSubmit()){
				showSubmitDialog();
			}
			break;

		case R.id.addsafecardgetrequestchecknum: // 获取短信验证码
			// Checking first means a rejected tap neither starts the countdown nor disables the
			// button.
			if(ifCanRequestForCheckNum()){ // 查看是否可以请求验证码-如果满足条件则启动更改控件计时器
				time.start();
				requestMsgCode();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of the picker or preview leaves images and
		// ids as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_SWITCH_PHOTO) {
				dealResultForUpLoadPhoto(data); // 处理服务器传回的数据并加载图片
			} else if (requestCode == REQUEST_CODE_FOR_IMG_PRE) { // 处理查看大图的逻辑
				// The preview returns "0" or "1", which deleteImgShow maps to the front or back
				// slot.
				String number = data.getStringExtra("number");
				deleteImgShow(number);
			} else if (requestCode == REQUEST_CODE_FOR_BANKMSG) { // 处理回传银行信息的逻辑
				// Types 1, 2 and 3 set bank, province and branch; the default 0 or any other value
				// changes nothing.
				int type = data.getIntExtra("type", 0); // 回传的类型为银行名称，支行所属省市，支行名称
				String msg = data.getStringExtra("msg");
				switch (type) {
				case 1: // 银行名称
					this.bankName = msg;
					bankNameText.setText(this.bankName);
					break;
				case 2: // 支行所属省市
					this.bankProvice = msg;
					bankProvinceText.setText(this.bankProvice);
					break;
				case 3: // 支行名称
					this.bankAddress = msg;
					bankAddressText.setText(this.bankAddress);
					break;
				}
			}
		}
	}

	/**
	 * 删除图片及图片id
	 * 
	 * @param number
	 *            要被删除的图片编号
	 */
	private void deleteImgShow(String number) {
		// Resets the view to the add icon and clears both id and path, so the next tap opens the
		// picker again; any number other than "0" or "1" is ignored.
		if (number.equals("0")) { // 正面照
			img1.setImageResource(R.drawable.add_icon);
			imgIdArr[0] = "";
			imgPath[0] = "";
		} else if (number.equals("1")) { // 反面照
			img2.setImageResource(R.drawable.add_icon);
			imgIdArr[1] = "";
			imgPath[1] = "";
		}
	}

	/**
	 * 处理服务器传回的数据并加载图片
	 * 
	 * @param data
	 *            Intent
	 */
	private void dealResultForUpLoadPhoto(Intent data) {
		// The loading dialog stays up until the upload callback runs.
		LoadingDialog.showLoadingDialog(AddSafeCardActivity.this);

		// Local file written by the picker; the same path is uploaded, decoded for display and
		// stored for the preview.
		final String uploadPath = data.getStringExtra("outfilepath");
		Log.i("uploadPath", uploadPath);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken()); // 代表是哪个用户的token
		// Token travels as a URL query parameter on the upload endpoint.
		String url = WebUtil.toUrl("uploadidentityimage", // 上传身份证照片接口名称
				WebUtil.MYINCOME_MODULE, map);

		FileImageUpload.uploadFile(new File(uploadPath), url,
				new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
						Log.i("uploadImg", jsonString);
						try {
							JSONObject jsonObject = new JSONObject(
									jsonString);
							// On failure the server message is toasted and the slot stays empty.
							boolean bool = jsonObject
									.optBoolean("success");
							if (bool) {
								Bitmap bitmap = BitmapFactory
										.decodeFile(uploadPath);
								// The reply must contain an image key; a missing key throws
								// JSONException, and the catch leaves the slot unfilled.
								jsonObject.getString("image");
								String imageid = jsonObject
										.getString("imageid");
								// Example: after tapping the back photo imgNum is "2", so imageid
								// and uploadPath go into index 1.
								if (imgNum.equals("1")) {
									imgIdArr[0] = imageid;
									imgPath[0] = uploadPath;
								} else if (imgNum.equals("2")) {
									imgIdArr[1] = imageid;
									imgPath[1] = uploadPath;
								}
								showImg.setImageBitmap(bitmap);
							} else {
								String message = jsonObject
										.optString("message");
								Tools.toastShow(message);
							}
							LoadingDialog.hideLoadingDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.hideLoadingDialog();
							return;
						}
					}
				});
	}

	/**
	 * 验证前台资料填写是否合理
	 * 
	 * @return boolean 验证前台资料填写是否合理
	 */
	private boolean ifCanSubmit() {
		// Checks run in a fixed order and only the first failure is toasted; for example, with a
		// name and card number typed but no bank chosen, the user sees "请选择银行" and nothing else.
		boolean ifSubmit = false; // 决定是否通过验证并提交信息
		if(ischeckphoto){ // 如果需要审核照片
			// Only when photos are required: both uploaded ids must be present before anything
			// else is checked.
			if (imgIdArr[0].equals("") || imgIdArr[1].equals("")) {
				Tools.toastShow("您的身份信息不完整");
			} else if (TextUtils.isEmpty(name.getText().toString())) {
				Tools.toastShow("请输入持卡人姓名");
			} else if (TextUtils.isEmpty(bankNum.getText().toString())) {
				Tools.toastShow("您输入的银行卡卡号不能为空");
			} else if (TextUtils.isEmpty(bankName)) {
				Tools.toastShow("请选择银行");
			} else if (TextUtils.isEmpty(bankProvice)) {
				Tools.toastShow("请选择地区");
			} else if (TextUtils.isEmpty(bankAddress)) {
				Tools.toastShow("请填写支行");
			} else if (TextUtils.isEmpty(phoneCheckNum.getText().toString())) {
				Tools.toastShow("输入的短信验证码不能为空");
			} else if (TextUtils.isEmpty(phoneNum.getText().toString())) {
				Tools.toastShow("输入的预留手机号码不能为空");
			} else if (TextUtils.isEmpty(userID.getText().toString())) {
				Tools.toastShow("您输入的持卡人身份证号码不能为空");
			} else if (TextUtils.isEmpty(ref)) {
				Tools.toastShow("流水号获取失败");
			} else {
				ifSubmit = true;
			}
		}else{
			// Same order as the photo branch, minus the ID photo check.
			if (TextUtils.isEmpty(name.getText().toString())) {
				Tools.toastShow("请输入持卡人姓名");
			} else if (TextUtils.isEmpty(bankNum.getText().toString())) {
				Tools.toastShow("您输入的银行卡卡号不能为空");
			} else if (TextUtils.isEmpty(bankName)) {
				Tools.toastShow("请选择银行");
			} else if (TextUtils.isEmpty(bankProvice)) {
				Tools.toastShow("请选择地区");
			} else if (TextUtils.isEmpty(bankAddress)) {
				Tools.toastShow("请填写支行");
			} else if (TextUtils.isEmpty(phoneCheckNum.getText().toString())) {
				Tools.toastShow("输入的短信验证码不能为空");
			} else if (TextUtils.isEmpty(phoneNum.getText().toString())) {
				Tools.toastShow("输入的预留手机号码不能为空");
			} else if (TextUtils.isEmpty(userID.getText().toString())) {
				Tools.toastShow("您输入的持卡人身份证号码不能为空");
			} else if (TextUtils.isEmpty(ref)) {
				Tools.toastShow("流水号获取失败");
			} else {
				ifSubmit = true;
			}
		}
		return ifSubmit;
	}
	/**
	 * 验证是否可以发送验证码
	 * 
	 * @return boolean 验证是否可以发送验证码
	 */
	private boolean ifCanRequestForCheckNum() {
		// Leaves out the photos, SMS code and ref, which only matter once a code has been
		// requested.
		boolean ifSubmit = false; // 决定是否通过验证并提交信息
		if (TextUtils.isEmpty(name.getText().toString())) {
			Tools.toastShow("请输入持卡人姓名");
		} else if (TextUtils.isEmpty(bankNum.getText().toString())) {
			Tools.toastShow("您输入的银行卡卡号不能为空");
		} else if (TextUtils.isEmpty(bankName)) {
			Tools.toastShow("请选择银行");
		} else if (TextUtils.isEmpty(bankProvice)) {
			Tools.toastShow("请选择地区");
		} else if (TextUtils.isEmpty(bankAddress)) {
			Tools.toastShow("请填写支行");
		} else if (TextUtils.isEmpty(phoneNum.getText().toString())) {
			Tools.toastShow("输入的预留手机号码不能为空");
		} else if (TextUtils.isEmpty(userID.getText().toString())) {
			Tools.toastShow("您输入的持卡人身份证号码不能为空");
		} else {
			ifSubmit = true;
		}
		return ifSubmit;
	}
	/**
	 * 提交银行卡信息
	 */
	private void submitBankCard() {
		// Posts every form field in one request; the loading dialog is hidden by whichever
		// callback runs.
		LoadingDialog.showLoadingDialog(this);
		// 定义map参数来拼接url
		Map<String, String> params = new HashMap<String, String>();
		/**
		 * token 当前账号
		 * cardno 银行卡卡号
		 * mastername 持卡人姓名
		 * bankname 银行名称
		 * area 支行所属省市
		 * branchbank 支行名称
		 * branchbankname
		 * images 身份证的id集合（格式为json的[]字符串格式）
		 * masterno 持卡人身份证号
		 * reservephone 预留手机号
		 * smscode 短信验证码
		 * ref 获取验证码时获得的流水号
		 */
		params.put("token", SharePerferenceHelper.getToken());
		// Example: "6222 0200 1234 5678 " becomes "6222020012345678" after trim and space removal.
		params.put("cardno", bankNum.getText().toString().trim().replaceAll(" ", ""));
		params.put("mastername", name.getText().toString().trim());
		params.put("bankname", bankName);
		params.put("area", bankProvice);
		params.put("branchbank", bankAddress);
		// The branch id goes in branchbank and the shown branch text in branchbankname.
		params.put("branchbankname", bankAddressText.getText().toString());
		if (ischeckphoto) {
			// Example: ids 11 and 12 give "[11,12]"; the key is left out entirely when photos are
			// not required.
			params.put("images", "[" + imgIdArr[0] + "," + imgIdArr[1] + "]");
		}
		params.put("masterno", userID.getText().toString().trim());
		params.put("reservephone", phoneNum.getText().toString().trim());
		params.put("smscode", phoneCheckNum.getText().toString().trim());
		params.put("ref", ref);
		// No query parameters here; the token is sent in the POST body instead.
		String url = WebUtil.toUrl("uploadsafebankcard", WebUtil.YUN_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params,
				new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									jsonString);
							boolean isSsuccess = jsonObject
									.optBoolean("success");
							if (isSsuccess) { // 该用户成功上传了银行卡信息
								Tools.toastShow("绑定成功!");
								// The red-packet path finishes only when the user presses the
								// dialog's button; the other path returns RESULT_OK with the
								// isreward flag added to the launching intent.
								if(ifRedBag){ // 如果判断是红包的环境
									requestForHongBao();
								}else{
									boolean isreward = jsonObject.optBoolean("isreward");
									Bundle bundle = new Bundle();
									bundle.putBoolean("isreward", isreward);
									setResult(Activity.RESULT_OK, getIntent()
											.putExtras(bundle));
									finish();
								}
							} else {
								// On failure the activity stays open so the user can correct the
								// form and resubmit.
								String msg = jsonObject
										.optString("message");
								Tools.toastShow(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						// A network error only hides the loading dialog; form state is kept.
						LoadingDialog.hideLoadingDialog();
					}
				});
	}
	/**
	 * 发送短信验证码
	 */
	private void requestMsgCode() {
		// Sends the same identity and bank fields as submission, without SMS code, images or ref.
		LoadingDialog.showLoadingDialog(this);
		// 定义map参数来拼接url
		Map<String, String> params = new HashMap<String, String>();
		/**
		 * token 当前账号
		 * cardno 银行卡卡号
		 * mastername 持卡人姓名
		 * bankname 银行名称
		 * area 支行所属省市
		 * branchbank 支行名称
		 * masterno 持卡人身份证号
		 * reservephone 预留手机号
		 */
		params.put("token", SharePerferenceHelper.getToken());
		params.put("cardno", bankNum.getText().toString().trim().replaceAll(" ", ""));
		params.put("mastername", name.getText().toString().trim());
		params.put("bankname", bankName);
		params.put("area", bankProvice);
		params.put("branchbank", bankAddress);
		params.put("masterno", userID.getText().toString().trim());
		params.put("reservephone", phoneNum.getText().toString().trim());
		String url = WebUtil.toUrl("safebanksmscode", WebUtil.YUN_MODULE,
				null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// 返回的ref随机码
					String refStr = jsonObject.optString("ref");
					if (!TextUtils.isEmpty(refStr)) {
						ref = refStr;
					}
					// 返回的该安全卡是否未激活的字符串
					String isactivation = jsonObject
							.optString("isactivation");
					// Non-empty isactivation text means the card needs activation; that text
					// becomes the dialog content, and the countdown keeps running on this path.
					if (!TextUtils.isEmpty(isactivation)) {
						showActivationDialog(isactivation);
					} else {
						String msg = jsonObject.optString("message");
						Tools.toastShow(msg);
						// 如果不成功则重置计时器
						boolean success = jsonObject
								.optBoolean("success");
						// Resetting the countdown on failure lets the user request again at once
						// instead of waiting sixty seconds.
						if (!success) {
							reSetTimer();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// Network errors also reset the countdown.
				reSetTimer();
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	/**
	 * 弹出激活对话框
	 * 
	 * @param msg
	 *            弹出框的内容
	 */
	private void showActivationDialog(String msg) {
		// A new dialog is built on each call; the field is what its listeners use to close it.
		dialog = new OneContentTwoButtonDialog(this,
				new OnOkClickListener() {
					@Override
					public void rightBtnClick() {
						// "是" closes the dialog and then asks the server to activate; "否" only
						// closes it.
						if (dialog != null) {
							dialog.hideLoadingDialog();
						}
						requestActivation();
					}

					@Override
					public void leftBtnClick() {
						if (dialog != null) {
							dialog.hideLoadingDialog();
						}
					}
				});
		dialog.setContentMsg(msg);
		dialog.setLeftBtnMsg("否");
		dialog.setRightBtnMsg("是");
		dialog.show();
	}
	/**
	 * 请求激活安全卡
	 */
	private void requestActivation() {
		// Same fields as the code request plus branchbankname; no SMS code is needed here.
		LoadingDialog.showLoadingDialog(this);
		// 定义map参数来拼接url
		Map<String, String> params = new HashMap<String, String>();
		/**
		 * token 当前账号
		 * cardno 银行卡卡号
		 * mastername 持卡人姓名
		 * bankname 银行名称
		 * area 支行所属省市
		 * branchbank 支行名称
		 * masterno 持卡人身份证号
		 * reservephone 预留手机号
		 */
		params.put("token", SharePerferenceHelper.getToken());
		params.put("cardno", bankNum.getText().toString().trim().replaceAll(" ", ""));
		params.put("mastername", name.getText().toString().trim());
		params.put("bankname", bankName);
		params.put("area", bankProvice);
		params.put("branchbank", bankAddress);
		params.put("branchbankname", bankAddressText.getText().toString().trim());
		params.put("masterno", userID.getText().toString().trim());
		params.put("reservephone", phoneNum.getText().toString().trim());
		String url = WebUtil.toUrl("activationsafecard",
				WebUtil.YUN_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject object = new JSONObject(jsonString);
					boolean isSuccess = object.optBoolean("success");
					// Success sets RESULT_OK without extras; when giftmoney is true the red-packet
					// dialog ends the activity, otherwise it finishes at once.
					if (isSuccess) {
						setResult(Activity.RESULT_OK);
						boolean giftmoney = object
								.optBoolean("giftmoney");
						if (giftmoney) {
							requestForHongBao();
						}else{
							finish();
						}
					}
					
					// Any server message is toasted whether or not activation succeeded.
					String message = object.optString("message");
					if (!TextUtils.isEmpty(message)) {
						Tools.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	/**
	 * 重置获取验证码的button的计时器
	 */
	private void reSetTimer() {
		// cancel stops the ticks but does not call onFinish, so it is called directly to restore
		// the button.
		time.cancel();
		time.onFinish();
	}

	/**
	 * Inner class so the timer callbacks can reach getcheckNumBtn.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * setBackground needs API level 16, hence the annotation on both callbacks.
		 */
		@TargetApi(16)
		@Override
		public void onFinish() {// 计时完毕时触发
			getcheckNumBtn.setText("获取验证码");
			getcheckNumBtn.setTextColor(Color.WHITE);
			getcheckNumBtn.setClickable(true);

			getcheckNumBtn.setBackground(getResources().getDrawable(
					R.drawable.btn_real_name_request_code_bg));
		}

		@TargetApi(16)
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clearing clickability during the countdown prevents repeated code requests.
			getcheckNumBtn.setClickable(false);
			getcheckNumBtn.setTextColor(Color.BLACK);
			getcheckNumBtn.setBackground(getResources().getDrawable(
					R.drawable.btn_real_name_request_code_bg1));
			// Integer division drops the fraction: 42500 ms left shows "42秒后重新获取".
			getcheckNumBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	/**
	 * 显示提交认证的对话框
	 */
	private void showSubmitDialog() {
		// Built on first use and reused; show() comes before setContentView so the dialog's window
		// exists when its content is replaced with the inflated view.
		if (submitDialog == null) {
			submitDialog = new AlertDialog.Builder(this).create();
			submitDialog.setCancelable(true);
			submitDialog.setCanceledOnTouchOutside(true);
			submitDialog.show();

			Window window = submitDialog.getWindow();
			TextView returnBtn = (TextView) submitDialogView
					.findViewById(R.id.addbankcardReturnUpdateId);
			returnBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returning only dismisses, leaving the form untouched for editing.
					submitDialog.dismiss();
				}
			});
			TextView dialogSubmit = (TextView) submitDialogView
					.findViewById(R.id.addbankcardDialogSubmit);

			dialogSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the post starts, so the loading dialog
					// replaces it.
					submitDialog.dismiss();
					submitBankCard();
				}
			});
			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			window.setContentView(submitDialogView);
			window.setGravity(Gravity.CENTER);
			// 设置显示动画
			window.setWindowAnimations(R.style.mystyleDialog);
		} else {
			submitDialog.show();
		}
	}

	/**
	 * 获取银行列表
	 */
	private void getBankList() {
		// 如果adapter已经存在了就无须再次请求
		if (adapter == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharePerferenceHelper.getToken());
			// issafe "1" is sent with the token as query parameters.
			params.put("issafe", "1");
			String url = WebUtil.toUrl("banklist",
					WebUtil.MYINCOME_MODULE, params);
			WebUtil.sendRequest(url, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					try {
						JSONObject object = new JSONObject(jsonString);
						JSONArray arr = object.getJSONArray("banks");
						Log.i("arrbank", arr.toString());
						data = FastjsonTools.toJsonArray(
								arr.toString(), Bank.class);

						adapter = new BankItemAdapter(
								AddSafeCardActivity.this, data);
						// The list is fetched once; after the adapter exists, later taps reuse it.
						// If parsing throws, no adapter is made and the next tap requests again.
						showChooseDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			showChooseDialog();
		}
	}

	/**
	 * 显示选择银行的dialog
	 */
	private void showChooseDialog() {
		// Built once, full width at the bottom of the screen; later calls only show it again.
		if (chooseDialog == null) {
			chooseDialog = new AlertDialog.Builder(this).create();
			chooseDialog.setCancelable(true);
			chooseDialog.setCanceledOnTouchOutside(true);
			chooseDialog.show();

			Window window = chooseDialog.getWindow();
			ListView listView = (ListView) chooseView
					.findViewById(R.id.chooseBankList);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Picking a different bank clears the stored branch, since branches depend on
					// the bank; picking the same bank keeps it.
					String picked = data.get(position).getBankname();
					if (!TextUtils.equals(bankName, picked)) {
						bankAddress = "";
						bankAddressText.setText("请填写开户行支行");
					}
					bankName = picked;

					bankNameText.setText(bankName);
					chooseDialog.dismiss();

				}
			});
			listView.setAdapter(adapter);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setContentView(chooseView);
			window.setGravity(Gravity.BOTTOM);
			// 设置显示动画
			window.setWindowAnimations(R.style.mystyleDialog);
		} else {
			chooseDialog.show();
		}
	}
	/**
	 * 请求银行与城市下的支行名称列表
	 */
	private void requestForBatchBankList(){
		// Bank is checked before province, so with neither set only "请选择银行" is shown.
		if (TextUtils.isEmpty(bankName)) { // 当银行为空时
			Tools.toastShow("请选择银行");
		} else if (TextUtils.isEmpty(bankProvice)) { // 当地区为空时
			Tools.toastShow("请选择地区");
		} else {
			// 定义map参数来拼接url
			Map<String, String> params = new HashMap<String, String>();
			/**
			 * token 当前账号
			 * bankname 银行名称
			 * area 支行所属省市
			 */
			params.put("token", SharePerferenceHelper.getToken());
			params.put("bankname", bankName);
			params.put("area", bankProvice);
			String url = WebUtil.toUrl(
					"subbank", WebUtil.YUN_MODULE, null);
			WebUtil.sendRequestForPost(url, null,
					params, new IWebCallback() {
						@Override
						public void webCallback(String jsonString) {
							// The reply body is parsed directly as an array of branch items.
							List<BatchBankItem> data = FastjsonTools
									.toJsonArray(
											jsonString,
											BatchBankItem.class);
							// Clearing and refilling keeps the same list instance the branch
							// dialog reads from.
							batchBankItemList.clear();
							batchBankItemList.addAll(data);
							showBatchBankList();
						}
					}, new IWebCallback() {
						// Network errors are silently ignored; no dialog appears.
						@Override
						public void webCallback(String jsonString) {
						}
					});
		}
	}
	/**
	 * 显示支行列表供选择
	 */
	private void showBatchBankList() {
		// An empty branch list shows no dialog and gives no message.
		if (batchBankItemList.size() > 0) {
			batchBankDialog = new ProGoodsTypesDialog(
					AddSafeCardActivity.this,
					new ProGoodsTypeInterface() {
						@Override
						public void getGoodsTypeResult(
								String result, String id) {
							try {
								// The dialog returns the shown name and an id; the id becomes
								// bankAddress and the name fills the text view.
								bankAddress = id;
								bankAddressText.setText(result);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}, batchBankItemList);
			batchBankDialog.showDialog();
		}
	}
	
	/**
	 * 进行网路请求,获取已绑定的银行卡卡号,名字,各种信息
	 */
	private void requestForNormalBanks(){
		// Runs once from onCreate; the reply decides photo requirements, locked fields and card
		// suggestions.
		LoadingDialog.showLoadingDialog(this);
		// 定义map参数来拼接url
		Map<String, String> params = new HashMap<String, String>();
		/**
		 * token 当前账号
		 */
		params.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("normalbanks",
				WebUtil.YUN_MODULE, params);
		LoadingDialog.showLoadingDialog(this);
		WebUtil.sendRequest(url, null,
				new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
						dealWithNormalBankCards(jsonString);
					}
				}, new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
					}
				});
	}
	/**
	 * 处理返回已绑定的银行卡结果
	 * @param jsonString
	 */
	private void dealWithNormalBankCards(String jsonString){
		// Nothing is applied unless WebUtil reports a successful reply.
		boolean successCallback = WebUtil.isSuccessCallback(jsonString);
		try {
			if(successCallback){
				JSONObject obj = new JSONObject(jsonString);
				/**
				 * ischeckphoto 该公司是否需要审核照片(true为需要)
				 * realname 开户人姓名
				 * realid 开户人身份证号
				 */
				ischeckphoto = obj.optBoolean("ischeckphoto");
				String realname = obj.optString("realname");
				String realid = obj.optString("realid");
				// A known real name is filled in and made unfocusable; each touch toasts that card
				// details must match the verified owner, and returning false lets the touch pass
				// through.
				if(!TextUtils.isEmpty(realname)){
					name.setText(realname);
					name.setFocusable(false); // 设置不可获取焦点
					name.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Tools.toastShow("您所填写的银行卡信息必须与实名认证的开户人信息一致");
							return false;
						}
					});
				}
				// ID number is locked the same way as the name.
				if(!TextUtils.isEmpty(realid)){
					userID.setText(realid);
					userID.setFocusable(false); // 设置不可获取焦点
					userID.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Tools.toastShow("您所填写的银行卡信息必须与实名认证的开户人信息一致");
							return false;
						}
					});
				}
				if (ischeckphoto) { // 判断该公司是否需要审核照片
					checkIdPhotoBlock.setVisibility(View.VISIBLE);
				}else{
					checkIdPhotoBlock.setVisibility(View.GONE);
				}
				
				// getString throws if cards is absent; the catch then skips the suggestions,
				// though the settings above are already applied.
				String cards = obj.getString("cards");
				boundCards = FastjsonTools.toJsonArray(cards, NormalBankCards.class);
				createAutoHintData(); // 创造自动提示的数据
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 匹配当前号码 是否出现在已绑定的银行卡列表中
	 * @param num
	 * @return
	 */
	private NormalBankCards isMatch(String num){
		// Compares the space-free number exactly with getCardinfo and returns the first matching
		// card, or null when none or the list is empty.
		Log.i("numnumnum", "num:" + num);
		if (boundCards.size() == 0) {
			return null;
		}
		for (NormalBankCards data : boundCards) {
			if (num.equals(data.getCardinfo())) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 当银行卡输入框被清空时,清除所有自动填入的信息
	 */
	private void clearAutoInfo(){
		// 清空银行名称
		bankName = ""; 
		bankNameText.setText("请选择开户银行");
		// 清空选择开户行地区
		bankProvice = ""; 
		bankProvinceText.setText("请选择开户银行所在省市");
		bankAddressText.setText("请填写开户行支行");
		bankAddress = "";
		
		imgIdArr[0] = "";
		imgIdArr[1] = "";
		img1.setImageResource(R.drawable.add_icon);
		img2.setImageResource(R.drawable.add_icon);
		imgPath[0] = "";
		imgPath[1] = "";
	}
	/**
	 * 依照提供的数据匹配数据
	 * @param data
	 */
	private void finishInfoAuto(NormalBankCards data){
		// Local bankName shadows the field, which is why the field is assigned through this.
		String userName = data.getUsername(); // 持卡人姓名
		String bankName = data.getCardname(); // 银行名称
		String bankProvince = data.getCardprovince(); // 银行卡所在省市
		String banchBankName = data.getCardbanchname(); // 支行名称
		
		// Name is filled only when the field is empty, so a locked real name is never replaced.
		if(!TextUtils.isEmpty(userName) && TextUtils.isEmpty(name.getText().toString())){
			name.setText(userName);
		}
		// Empty values from the stored card leave the current selection unchanged.
		if(!TextUtils.isEmpty(bankName)){
			this.bankName = bankName;
			bankNameText.setText(bankName);
		}
		if(!TextUtils.isEmpty(bankProvince)){
			bankProvinceText.setText(bankProvince);
			bankProvice = bankProvince;
		}
		if(!TextUtils.isEmpty(banchBankName)){
			bankAddressText.setText(banchBankName);
			// Shows the stored branch name but keeps its id from getSbno, matching what the branch
			// dialog stores.
			bankAddress = data.getSbno();
		}
		
		String cardimg = data.getCardimg();
		String cardimgid = data.getCardimgid();
		String[] cardImgUrlArr = new String[2];
		try {
			// Photos are restored only when both JSON strings exist and the URL array has exactly
			// two entries; for example ["u0","u1"] with ids ["7","8"] gives imgIdArr {"7","8"} and
			// loads both URLs.
			if(!TextUtils.isEmpty(cardimg) && !TextUtils.isEmpty(cardimgid)){
				JSONArray arr0 = new JSONArray(cardimg);
				if(arr0.length() == 2){
					cardImgUrlArr[0] = arr0.optString(0);
					cardImgUrlArr[1] = arr0.optString(1);
					JSONArray arr1 = new JSONArray(cardimgid);
					imgIdArr[0] = arr1.optString(0);
					imgIdArr[1] = arr1.optString(1);
					showIdImgFromUrl(cardImgUrlArr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过网址来匹配图片
	 * @param urlarr
	 */
	private void showIdImgFromUrl(String[] urlarr){
		// Starts one loader per photo; the index string passed with each URL comes back as the tag
		// that picks the view.
		for (int i = 0; i < 2; i++) {
			final AsyncNoScaleLoader bitmapLoader = new AsyncNoScaleLoader();
			bitmapLoader
			.setOnCompleteListener(new OnCompleteInterface() {
				
				@Override
				public void onComplete(TagImageObject object) {
					Bitmap bitmap = object.getBitmap();
					String index = object.getTag();
					if (bitmap != null) {
						if (index.equals("0")) {
							img1.setImageBitmap(bitmap);
							// Saving the downloaded bitmap to a local file fills imgPath, so the
							// preview screen can show it like a fresh upload.
							File file1 = ImageTools.saveImage(
									AddSafeCardActivity.this, bitmap,
									"id1");
							imgPath[0] = file1.getAbsolutePath();
						} else if (index.equals("1")) {
							img2.setImageBitmap(bitmap);
							File file2 = ImageTools.saveImage(
									AddSafeCardActivity.this, bitmap,
									"id2");
							imgPath[1] = file2.getAbsolutePath();
						}
					} else {
						// If either download fails both ids are cleared, so both slots count as
						// empty for tapping and submission.
						imgIdArr[0] = "";
						imgIdArr[1] = "";
					}
				}
			});
			bitmapLoader.execute(new String[] {
					urlarr[i],	
					i + ""
			});
		}
	}
	
	/**
	 * 创造自动提示需要的数据
	 */
	private void createAutoHintData(){
		// With no bound cards neither suggestions nor the empty-field handler are attached.
		if (boundCards.size() == 0) {
			return;
		}
		
		//填充AutoCompleteTextView 数据源  
		String[] bankNumHintArr = new String[boundCards.size()];
        for (int i = 0; i < boundCards.size(); i++) { 
            String cardnum = boundCards.get(i).getCardinfo();
            // Inserts a space after every four characters: "6222020012345678" becomes "6222 0200
            // 1234 5678 ", including a trailing space.
            String regex = "(.{4})";
            bankNumHintArr[i] = cardnum.replaceAll(regex, "$1 ");
        }  
		//创建ArrayAdapter  
        cardNumAdapter  = new ArrayAdapter<String>(this,  
                R.layout.my_simple_list_item_1,bankNumHintArr);  
        bankNum.setAdapter(cardNumAdapter);  
        bankNum.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the field text after selection and strips spaces so it can match the
				// stored card number.
				NormalBankCards data = isMatch(bankNum.getText().toString().trim().replaceAll(" ", ""));
				if(data != null){
					finishInfoAuto(data);
				}
			}
		});
        // 当银行卡号为空时
        bankNum.setEmptyInterface(new EmptyInterface() {
			@Override
			public void doEmpty() {
				// 清空所有信息
				clearAutoInfo();
			}
		});
	}
	
	
	/**
	 * 请求红包信息并弹出红包对话框
	 */
	private void requestForHongBao(){
		// Fetches red-packet details and shows them in a dialog whose button ends the activity.
		Map<String, String> params = new HashMap<String, String>();
		/**
		 * token 当前账号
		 * type 固定传2
		 */
		params.put("token", SharePerferenceHelper.getToken());
		// type is always "2" here.
		params.put("type", "2");
		String url = WebUtil.toUrl("securitycardresultinfo", WebUtil.YUN_MODULE,
				params);
		
		LoadingDialog.showLoadingDialog(this);
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				HongBaoMessageModule module = FastjsonTools.toJsonObj(jsonString, HongBaoMessageModule.class);
				CatchRedBagDialog redBagDialog = new CatchRedBagDialog(AddSafeCardActivity.this);
				redBagDialog.setDialogMessage(module);
				// Not cancelable, so the activity only finishes through the dialog's button.
				redBagDialog.setCancelable(false);
				redBagDialog.setOnDoubleButtonClickListener(new OnDoubleButtonClickListener() {
					
					@Override
					public void onClick() {
						finish();
					}
				});
				redBagDialog.show();
			}
		}, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				// On error only the loading dialog is hidden and the activity stays open.
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
}
