/*
 * Collects a bank card for the account (holder name, card number, bank, province, branch address
 * and two photos) and posts it to the server. Each photo slot is filled through SelectActivity,
 * uploaded at once, and then holds the returned image id in imgIdArr and the local file in
 * imgPath; an empty string marks an empty slot. The bank comes from a server list shown in a
 * bottom dialog, the province from ProvinceDialog, and the address from AddBankMsgActivity through
 * onActivityResult. ifCanSubmit gates a confirmation dialog whose submit button calls
 * submitBankCard, which finishes with RESULT_OK on success.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.mileza.myviews.ClearEditText;
import com.mileza.myviews.ProvinceDialog;
import com.mileza.myviews.ProvinceDialog.ProvinceInterface;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.FileImageUpload;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity implements
		OnClickListener {
	private ImageView img1, img2;
	private EditText name;// 持卡人姓名
	private ClearEditText bankNum;// 卡号
	private LinearLayout chooseBank, chooseProvince, chooseAddress;// 选择银行、省份、银行地址
	private Button submitBtn;// 提交

	/**
	 * Request codes that onActivityResult uses to route each returned Intent, so they must stay
	 * distinct from one another.
	 */
	private final int REQUEST_CODE_FOR_SWITCH_PHOTO = 25;
	private final int REQUEST_CODE_FOR_IMG_PRE = 20;
	private final int REQUEST_CODE_FOR_BANKMSG = 21;
	private NewTitleBar titleBar;
	/**
	 * The tapped ImageView that will display the photo once its upload succeeds.
	 */
	private ImageView showImg;
	/**
	 * Which photo slot, "1" or "2", the pending upload belongs to; it is set before SelectActivity
	 * is launched and read in the upload callback.
	 */
	private String imgNum = "";
	private TextView bankNameText, bankProvinceText, bankAddressText;
	private ProvinceDialog provinceDialog;
	/**
	 * Server image ids per slot, with index 0 for img1 and index 1 for img2; "" means no photo
	 * yet, which both onClick and ifCanSubmit rely on.
	 */
	private String[] imgIdArr = new String[2];
	/**
	 * Local file paths that match imgIdArr slot by slot, handed to the preview screen together
	 * with the ids.
	 */
	private String[] imgPath = new String[2];
	/**
	 * Bank list parsed from the server; row positions in the choose dialog index straight into it.
	 */
	private List<Bank> data;
	private BankItemAdapter adapter;
	private Dialog chooseDialog;
	private View chooseView, submitDialogView;
	private Dialog submitDialog;
	/**
	 * Chosen bank, province and branch address start empty so that the equals("") checks in
	 * ifCanSubmit treat them as unfilled.
	 */
	private String bankName = "", bankProvice = "", bankAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bankcard_page);
		LayoutInflater inflater = getLayoutInflater();
		// Both dialog views are inflated once here and reused every time their dialog is shown.
		chooseView = inflater.inflate(R.layout.choose_bank, null, false);
		submitDialogView = inflater.inflate(
				R.layout.addbankcard_checkdialog, null, false);
		// The arrays must hold "" rather than null before any click, because onClick and
		// ifCanSubmit call equals on their entries.
		imgIdArr[0] = "";
		imgIdArr[1] = "";
		imgPath[0] = "";
		imgPath[1] = "";
		initView();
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
		titleBar = (NewTitleBar) findViewById(R.id.addbankcardTitle);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText("填写银行卡信息", View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		img1 = (ImageView) findViewById(R.id.addbankcardimg1);
		img1.setOnClickListener(this);
		img2 = (ImageView) findViewById(R.id.addbankcardimg2);
		img2.setOnClickListener(this);
		name = (EditText) findViewById(R.id.addbankcardName);
		bankNum = (ClearEditText) findViewById(R.id.addbankcardnum);
		bankNum.showType = true;
		chooseBank = (LinearLayout) findViewById(R.id.addbankcardChooseBank);
		chooseBank.setOnClickListener(this);
		chooseProvince = (LinearLayout) findViewById(R.id.addbankcardChooseProvince);
		chooseProvince.setOnClickListener(this);
		chooseAddress = (LinearLayout) findViewById(R.id.addbankcardChooseAddress);
		chooseAddress.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.addbankcardSubmitBtn);
		submitBtn.setOnClickListener(this);
		bankNameText = (TextView) findViewById(R.id.banknameText);
		bankProvinceText = (TextView) findViewById(R.id.bankprovinceText);
		bankAddressText = (TextView) findViewById(R.id.bankaddressText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty slot opens the photo picker; a filled slot opens the preview, which may return
		// this slot's number to clear it. selectedNum "0" marks the first image as the one
		// selected.
		case R.id.addbankcardimg1:
			if (imgIdArr[0].equals("")) {
				imgNum = "1";
				showImg = (ImageView) v;
				Intent switchPhoto = new Intent(this, SelectActivity.class);
				AddBankCardActivity.this.startActivityForResult(switchPhoto,
						REQUEST_CODE_FOR_SWITCH_PHOTO);
			} else {
				Intent intent = new Intent(this,
						WithDrawcashImgPreActivity.class);
				intent.putExtra("imgPath", imgPath);
				intent.putExtra("imgIdArr", imgIdArr);
				intent.putExtra("selectedNum", "0");
				startActivityForResult(intent, REQUEST_CODE_FOR_IMG_PRE);
			}
			break;
		case R.id.addbankcardimg2:
			if (imgIdArr[1].equals("")) {
				imgNum = "2";
				showImg = (ImageView) v;
				Intent switchPhoto2 = new Intent(this, SelectActivity.class);
				AddBankCardActivity.this.startActivityForResult(switchPhoto2,
						REQUEST_CODE_FOR_SWITCH_PHOTO);
			} else {
				Intent intent = new Intent(this,
						WithDrawcashImgPreActivity.class);
				intent.putExtra("imgPath", imgPath);
				intent.putExtra("imgIdArr", imgIdArr);
				intent.putExtra("selectedNum", "1");
				startActivityForResult(intent, REQUEST_CODE_FOR_IMG_PRE);
			}
			break;
		case R.id.addbankcardChooseBank:
			getBankList();
			break;
		case R.id.addbankcardChooseProvince:
			// The dialog is created on first tap and kept; its callback writes the chosen province
			// into bankProvice and its label.
			if (provinceDialog == null) {
				provinceDialog = new ProvinceDialog(this,
						new ProvinceInterface() {
							@Override
							public void getProvinceResult(String result) {
								bankProvice = result;
								bankProvinceText.setText(bankProvice);
							};
						});
				provinceDialog.showDialog();
			} else {
				provinceDialog.showDialog();
			}
			break;
		case R.id.addbankcardChooseAddress:
			// Type 3 asks AddBankMsgActivity for the branch address, and the current value is
			// passed so it can be edited rather than retyped.
			Intent intent = new Intent();
			intent.setClass(this, AddBankMsgActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("msg", bankAddress);
			startActivityForResult(intent, REQUEST_CODE_FOR_BANKMSG);
			break;
		case R.id.addbankcardSubmitBtn:
			// The confirmation dialog appears only when both photos and every field are set.
			if (ifCanSubmit()) {
				showSubmitDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored, so earlier selections stay as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_SWITCH_PHOTO) {
				dealResultForUpLoadPhoto(data);
			} else if (requestCode == REQUEST_CODE_FOR_IMG_PRE) {
				// The preview returns "number" as "0" or "1", naming the slot to clear.
				String number = data.getStringExtra("number");
				deleteImgShow(number);
			} else if (requestCode == REQUEST_CODE_FOR_BANKMSG) {
				int type = data.getIntExtra("type", 0);
				String msg = data.getStringExtra("msg");
				// type echoes what was sent with the request: 1 bank name, 2 province, 3 branch
				// address; only type 3 is requested from this screen.
				switch (type) {
				case 1:
					bankName = msg;
					bankNameText.setText(bankName);
					break;
				case 2:
					bankProvice = msg;
					bankProvinceText.setText(bankProvice);
					break;
				case 3:
					bankAddress = msg;
					bankAddressText.setText(bankAddress);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Resets a slot to the add icon and empties its id and path, so the next tap opens the picker
	 * again and ifCanSubmit fails until the slot is refilled. Any number other than "0" or "1"
	 * changes nothing.
	 */
	private void deleteImgShow(String number) {
		if (number.equals("0")) {
			img1.setImageResource(R.drawable.add_icon);
			imgIdArr[0] = "";
			imgPath[0] = "";
		} else if (number.equals("1")) {
			img2.setImageResource(R.drawable.add_icon);
			imgIdArr[1] = "";
			imgPath[1] = "";
		}
	}

	/**
	 * Uploads the picked file with the token in the URL query; the loading dialog stays up until
	 * the callback runs.
	 */
	private void dealResultForUpLoadPhoto(Intent data) {
		LoadingDialog.showLoadingDialog(AddBankCardActivity.this);
		final String uploadPath = data.getStringExtra("outfilepath");
		Log.i("uploadPath", uploadPath);

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("uploadidentityimage",
				WebUtil.MYINCOME_MODULE, map);
		FileImageUpload.uploadFile(new File(uploadPath), url,
				new IWebCallback() {

					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
						Log.i("uploadImg", jsonString);
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							boolean bool = jsonObject.optBoolean("success");
							if (bool) {
								Bitmap bitmap = BitmapFactory
										.decodeFile(uploadPath);
								jsonObject.getString("image");
								// 图片id
								String imageid = jsonObject.getString("imageid");
								// imgNum is read when the response arrives, so it names whichever
								// slot was tapped most recently.
								if (imgNum.equals("1")) {
									imgIdArr[0] = imageid;
									imgPath[0] = uploadPath;
								} else if (imgNum.equals("2")) {
									imgIdArr[1] = imageid;
									imgPath[1] = uploadPath;
								}
								// The image shown is decoded from the local file, not fetched back
								// from the server.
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
						}
					}
				});

	}

	private boolean ifCanSubmit() {
		boolean bool = true;
		// Name and card number are trimmed first, so whitespace-only input counts as empty; one
		// toast covers every missing field.
		if (imgIdArr[0].equals("") || imgIdArr[1].equals("")
				|| name.getText().toString().trim().equals("")
				|| bankNum.getText().toString().trim().equals("")|| bankName.equals("")
				|| bankProvice.equals("")||bankAddress.equals("")) {
			Tools.toastShow("请完成所有信息");
			bool = false;
		}
		return bool;
	}

	private void submitBankCard() {
		LoadingDialog.showLoadingDialog(AddBankCardActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		// All inner spaces are removed, e.g. "6222 0000 1111" is sent as "622200001111".
		map.put("cardid", bankNum.getText().toString().trim().replace(" ", ""));
		map.put("mastername", name.getText().toString().trim());
		map.put("bankname", bankName);
		map.put("area", bankProvice);
		map.put("branchbank", bankAddress);
		// The two image ids are joined into a bracketed list, e.g. ids 12 and 34 give "[12,34]".
		map.put("images", "[" + imgIdArr[0] + "," + imgIdArr[1] + "]");
		// Here the token travels in the POST body rather than the query, so no parameter map is
		// passed.
		String url = WebUtil.toUrl("uploadbankcard", WebUtil.MYINCOME_MODULE,
				null);

		// The second callback only hides the loading dialog.
		WebUtil.sendRequestForPost(url, null, map, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					Log.i("uploadBankCard", jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						Tools.toastShow("成功!");
						LoadingDialog.hideLoadingDialog();
						// RESULT_OK tells the calling screen that a card was added.
						AddBankCardActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						String msg = jsonObject.optString("message");
						Tools.toastShow(msg);
						LoadingDialog.hideLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	private void getBankList() {
		// The list is fetched only once; a non-null adapter marks it as loaded and later taps just
		// reopen the dialog.
		if (adapter == null) {
			String url = WebUtil.toUrl("banklist", WebUtil.MYINCOME_MODULE,
					null);
			// The token is appended by hand because toUrl receives no parameter map here.
			url += "&token=" + SharePerferenceHelper.getToken();
			WebUtil.sendRequest(url, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					try {
						JSONObject jsonObj = new JSONObject(jsonString);
						JSONArray arr = jsonObj.getJSONArray("banks");
						Log.i("arrbank", arr.toString());
						data = FastjsonTools.toJsonArray(arr.toString(),
								Bank.class);

						adapter = new BankItemAdapter(AddBankCardActivity.this,
								data);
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

	private void showSubmitDialog() {
		// Built on first use; show() comes before the window is customized because the dialog's
		// window content is set up on its first show, and later calls just reshow it with the same
		// listeners.
		if (submitDialog == null) {
			submitDialog = new AlertDialog.Builder(AddBankCardActivity.this)
					.create();
			submitDialog.setCancelable(true);
			submitDialog.setCanceledOnTouchOutside(true);
			submitDialog.show();
			Window window = submitDialog.getWindow();

			TextView returnBtn = (TextView) submitDialogView
					.findViewById(R.id.addbankcardReturnUpdateId);
			returnBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					submitDialog.dismiss();
				}
			});
			TextView dialogSubmit = (TextView) submitDialogView
					.findViewById(R.id.addbankcardDialogSubmit);
			dialogSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming closes the dialog and starts the POST; returning just closes it
					// and keeps all entries.
					submitDialog.dismiss();
					submitBankCard();
				}
			});
			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			window.setContentView(submitDialogView);
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.mystyleDialog);
		} else {
			submitDialog.show();
		}
	}

	private void showChooseDialog() {
		// Same one-time setup as showSubmitDialog, but full width and anchored to the bottom of
		// the screen.
		if (chooseDialog == null) {
			chooseDialog = new AlertDialog.Builder(AddBankCardActivity.this)
					.create();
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
					// position indexes data, the same list the adapter was built from, so the two
					// stay in step.
					bankName = data.get(position).getBankname();
					bankNameText.setText(bankName);
					chooseDialog.dismiss();
				}
			});
			listView.setAdapter(adapter);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setContentView(chooseView);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyleDialog);
		} else {
			chooseDialog.show();
		}
	}

}
