/*
 * Builds and shows an authorization certificate image in one of two modes, picked by the
 * "ifAuthorize" extra. In authorized mode the page shows the success block and downloads the
 * existing image from imageurl. In edit mode the entered name and WeChat id fill a hidden template
 * layout, a code is generated once, and the layout's drawing cache is snapshotted in a posted
 * Runnable and overlaid with a QR image. The create path saves the result, uploads it and returns
 * the image url and code through setResult; the preview path shows the same image in a dialog. The
 * fields code, flag and bitmapCode are shared across these steps.
 */
package com.mileza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.utils.FileImageUpload;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.ImageTools;
import com.mileza.utils.QRTools;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权页面
 *
 */
public class AuthorizePageActivity extends BaseActivity implements View.OnClickListener
{
	private NewTitleBar titleBar; //标题栏

	private TextView authorizeNum; //授权编号
	private TextView authorize_addTExt_name; //收货人的名字
	private TextView authorize_addTExt_weinXinTitle;//收货人的微信号
	private TextView authorize_add_text_show_weiNum; //微信号
	private TextView authorize_add_text_show_time; //有效期激活时间段
	private TextView authorizelevelname_tv; // 行政区域
	
	private ImageView authorizeImgId; //授权图片
	private EditText authorizeEditName; //收货人
	private EditText authorizeEditWeiXinNum; //微信号编辑框

	private Button authorizeCreateBtn; // 生成授权书
	private Button authorizeShowPerBtn; //预览授权图片
	private Button authorizeSaveBtn; // 保存授权图片
	private ImageView yinzhangId; // 已授权标志
	private Button authorize_copy_num; // 复制按钮
	private Button authorize_save_erwei; //保存二维码
	
	private BitmapUtils bitmapUtils; // 异步加载图片
	/**
	 * Holds the last composited or downloaded image; the preview dialog and the save button read
	 * it, and it stays null until one of them succeeds.
	 */
	private Bitmap bitmapCode; // 授权图片的bitmap

	private LinearLayout autorize_success_blockId; // 已授权时显示的布局
	private LinearLayout autorize_edit_blockId; //正在编辑授权信息

	private RelativeLayout authorizeImgWindow; // 授权图片窗口
	private String imageurl = ""; // 授权图片地址
	private String code = ""; //授权编号
	private String shopId = ""; //店铺id
	private String authorizedate = ""; //有效期
	private String authorizelevelname = ""; //行政区域类型
	
	private PopupDialogFromDown popupDialogFromDown;
	private Dialog preDialog;
	private View preView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize_page);
		bitmapUtils = new BitmapUtils(this); //异步加载图片

		Intent i = getIntent();
		// A missing extra gives false, so the page defaults to edit mode.
		ifAuthorize = i.getBooleanExtra("ifAuthorize", false);
		// Each mode reads only its own extras; the other fields keep their "" initial values.
		if (ifAuthorize)
		{
			imageurl = i.getStringExtra("imageurl");
			code = i.getStringExtra("code");
		}
		else
		{
			shopId = i.getStringExtra("shopId");
			authorizedate = i.getStringExtra("authorizedate");
			authorizelevelname = i.getStringExtra("authorizelevelname");
		}

		// getStringExtra returns null for missing extras, and createAuthorizeNum calls
		// shopId.length(), so null is replaced with "".
		if (shopId == null)
		{
			shopId = "";
		}
		if (authorizedate == null)
		{
			// Default validity text used when the caller passes none.
			authorizedate = "2014年5月6日至2016年5月6日";
		}
		if (code == null)
		{
			code = "";
		}
		
		initView();
	}

	private void initView()
	{
		titleBar = (NewTitleBar) findViewById(R.id.authorizeTitle);
		titleBar.setLeftText("", View.GONE);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		// The back image delegates to onBackPressed, so it behaves like the system back key.
		titleBar.bindLeftOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		titleBar.setCenterText("授权功能", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);

		authorizeNum = (TextView) findViewById(R.id.authorizeNum);
		authorize_addTExt_name = (TextView) findViewById(R.id.authorize_addTExt_name);
		authorize_addTExt_weinXinTitle = (TextView) findViewById(R.id.authorize_addTExt_weinXinTitle);
		authorize_add_text_show_weiNum = (TextView) findViewById(R.id.authorize_add_text_show_weiNum);
		authorize_add_text_show_time = (TextView) findViewById(R.id.authorize_add_text_show_time);
		authorizelevelname_tv = (TextView) findViewById(R.id.authorizelevelname_tv); //行政区域
		
		authorizeImgId = (ImageView) findViewById(R.id.authorizeImgId);

		authorizeEditName = (EditText) findViewById(R.id.authorizeEditName);
		authorizeEditWeiXinNum = (EditText) findViewById(R.id.authorizeEditWeiXinNum);

		authorizeCreateBtn = (Button) findViewById(R.id.authorizeCreateBtn);
		
		yinzhangId = (ImageView)findViewById(R.id.yinzhangId);

		authorizeImgWindow = (RelativeLayout) findViewById(R.id.authorizeImgWindow);

		// The create button has its own listener instead of the shared onClick. Both trimmed
		// inputs must be non-empty, and false selects the final (non-preview) path.
		authorizeCreateBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String weixinNum = authorizeEditWeiXinNum.getText().toString().trim();
				String name = authorizeEditName.getText().toString().trim();
				if (!name.equals("") && !weixinNum.equals(""))
				{
					createBitmap(name, weixinNum,false);
				}
				else
				{
					Tools.toastShow("请填写姓名和微信号");
				}
			}
		});

		authorizeShowPerBtn = (Button)findViewById(R.id.authorizeShowPerBtn); 
		authorizeShowPerBtn.setOnClickListener(this);
		
		authorizeSaveBtn = (Button)findViewById(R.id.authorizeSaveBtn);
		authorizeSaveBtn.setOnClickListener(this);
		
		authorize_copy_num = (Button)findViewById(R.id.authorize_copy_num);
		authorize_copy_num.setOnClickListener(this);
		
		authorize_save_erwei = (Button)findViewById(R.id.authorize_save_erwei);
		authorize_save_erwei.setOnClickListener(this);
		
		autorize_success_blockId = (LinearLayout) findViewById(R.id.autorize_success_blockId);
		autorize_edit_blockId = (LinearLayout) findViewById(R.id.autorize_edit_blockId);

		// finishAuthorize switches to the success block and blanks the template texts, then
		// downloadImg fills authorizeImgId asynchronously.
		if (ifAuthorize)
		{
			finishAuthorize();
			downloadImg();
		}
		else
		{
			autorize_success_blockId.setVisibility(View.GONE);
			autorize_edit_blockId.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set in onCreate before initView reads it.
	 */
	private boolean ifAuthorize; // 是否已授权
	/**
	 * Shows the success block, hides the seal image and the edit form, and blanks every template
	 * text view.
	 */
	private void finishAuthorize()
	{
		autorize_success_blockId.setVisibility(View.VISIBLE);
		
		yinzhangId.setVisibility(View.GONE); //不显示已授权标签
		autorize_edit_blockId.setVisibility(View.GONE); //隐藏填写信息模块
		authorizeNum.setText("");
		authorize_addTExt_name.setText("");
		authorize_addTExt_weinXinTitle.setText("");
		authorize_add_text_show_weiNum.setText("");
		authorize_add_text_show_time.setText("");
		authorizelevelname_tv.setText("");
	}
	
	//根据编辑框内容生成授权图片
	private void createBitmap(final String name, final String weixinNum ,final boolean ifPre)
	{
		// The loader stays up until the posted Runnable ends; it is hidden there on failure or
		// preview, and in sendForm's callback on the create path.
		LoadingDialog.showLoadingDialog(this);
		
		// The texts must be set before the snapshot so they appear in the drawing cache.
		authorize_addTExt_name.setText(name);
		authorize_addTExt_weinXinTitle.setText(weixinNum);
		authorize_add_text_show_weiNum.setText(weixinNum);
		authorize_add_text_show_time.setText(authorizedate);
		authorizelevelname_tv.setText(authorizelevelname);
		
		//授权编号只生成一次
		if (!flag)
		{
			createAuthorizeNum();
		}
		
		authorizeNum.setText(code);
		// The cache is enabled before the post so getDrawingCache inside the Runnable can return
		// the rendered layout; both success branches disable it afterwards.
		authorizeImgWindow.setDrawingCacheEnabled(true);
		// Square QR image, getPxFrom750P(110) pixels on each side.
		final Bitmap b2 = QRTools.createQRImage("http://wap.shop.example/wap/tmpl/hs/verify.html",Tools.getPxFrom750P(110),Tools.getPxFrom750P(110));//保存的二维码
		//极其重要，必须要确保获取bitmap的时候，图片已经跳转到当前布局的视图中去
		authorizeImgWindow.post(new Runnable()
		{

			@Override
			public void run()
			{
				// Runs from the view's message queue after the texts were set; a null cache ends
				// with a failure toast and no image.
				Bitmap bitmapcache = authorizeImgWindow.getDrawingCache();
				if (bitmapcache == null)
				{
					Tools.toastShow("生成图片失败");
					LoadingDialog.hideLoadingDialog();
				}
				else
				{
					if (!ifPre)
					{
						// On the create path the UI switches to the success block first, then the
						// QR is drawn at offset getPxFrom750P(97), getPxFrom750P(174) and the
						// image is shown, saved under the code, and uploaded.
						finishAuthorize();
						
						bitmapCode = ImageTools.compositeBitmap(bitmapcache, b2,Tools.getPxFrom750P(97), Tools.getPxFrom750P(174));
						authorizeImgId.setImageBitmap(bitmapCode);
						// Saving comes before sendForm, which uploads a file named with the same
						// code.
						saveBitmap(bitmapCode, code);
						
						sendForm(name, weixinNum, code);
						authorizeImgWindow.setDrawingCacheEnabled(false);
					}
					else
					{	
						// The preview path hides the loader at once, builds the same composite,
						// blanks the template texts while keeping the edit form visible, and opens
						// the dialog with bitmapCode.
						LoadingDialog.hideLoadingDialog();
						bitmapCode = ImageTools.compositeBitmap(bitmapcache, b2,Tools.getPxFrom750P(97), Tools.getPxFrom750P(174));
						
						authorizeNum.setText("");
						authorize_addTExt_name.setText("");
						authorize_addTExt_weinXinTitle.setText("");
						authorize_add_text_show_weiNum.setText("");
						authorize_add_text_show_time.setText("");
						authorizelevelname_tv.setText("");
						
						showPreDialog();
						authorizeImgWindow.setDrawingCacheEnabled(false);
					}
				
				}
			}
		});
	}
	
	private boolean flag = false;
	//生成授权图编号
	private void createAuthorizeNum()
	{
		// The code is "HB", then shopId left-padded with zeros to 7 characters, then a two-digit
		// random number. For shopId "123": len 3 adds four zeros, giving "HB0000123", and with a
		// random 47 the code is "HB000012347". A shopId of 7 or more characters is appended
		// unpadded, and "" gives "HB0000000" plus two digits.
		String num = "HB";
		int len = shopId.length();
		if (len < 7) // 不足7位时，属于前面补零
		{
			for (int i = 0; i < 7 - len; i++)
			{
				num += "0";
			}
		}
		num += shopId;
		// Math.random()*90 lies in [0,90), so the cast gives 0..89 and adding 10 gives 10..99,
		// always two digits.
		int rand = (int) (Math.random() * 90) + 10; // 两位随机数
		num += rand;
		code = num;
		
		flag = true;
	}
	
	private void saveBitmap(Bitmap bitmap,String authorizeCode)
	{
		ImageTools.saveImageToGallery(this, bitmap, authorizeCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//下载授权图片
	private void downloadImg()
	{
		LoadingDialog.showLoadingDialog(this);
		// Loads imageurl asynchronously. On success bitmapCode is filled so the save button works;
		// on failure bitmapCode stays null and that button does nothing in this mode.
		bitmapUtils.display(authorizeImgId, imageurl, new BitmapLoadCallBack<ImageView>(){

			@Override
			public void onLoadCompleted(ImageView imageView, String paramString, Bitmap bitmap,
					BitmapDisplayConfig paramBitmapDisplayConfig, BitmapLoadFrom paramBitmapLoadFrom)
			{
				LoadingDialog.hideLoadingDialog();
				imageView.setImageBitmap(bitmap);
				bitmapCode = bitmap;
			}

			@Override
			public void onLoadFailed(ImageView imageView, String paramString, Drawable paramDrawable)
			{
				LoadingDialog.hideLoadingDialog();
				Tools.toastShow("图片下载失败");
			}
			
		});

	}

	//授权页面按钮的统一点击事件
	@Override
	public void onClick(View v)
	{
		// Handles the four buttons registered with this listener in initView.
		switch(v.getId())
		{
		case R.id.authorizeShowPerBtn:
			// Needs both fields, like the create button, and always takes the preview path (ifPre
			// true).
			String weixinNum = authorizeEditWeiXinNum.getText().toString().trim();
			String name = authorizeEditName.getText().toString().trim();
			if (!name.equals("") && !weixinNum.equals(""))
			{
				if (bitmapCode == null)
				{
					createBitmap(name, weixinNum,true);
				}
				else
				{
					createBitmap(name, weixinNum,true);
				}
				
		
			}
			else
			{
				Tools.toastShow("请填写姓名和微信号");
			}
			break;
		case R.id.authorizeSaveBtn:
			// In authorized mode this saves only once the downloaded image exists. In edit mode
			// nothing is saved here; the only save on that path is inside createBitmap after the
			// create button.
			if (ifAuthorize)
			{
				if (bitmapCode != null)
				{
					saveBitmap(bitmapCode, code);
					Tools.toastShow("保存图片成功");
				}
			}
			else
			{
				Tools.toastShow("保存授权图片成功");
			}
			break;
		case R.id.authorize_copy_num:
			// In edit mode code is "" until the first create or preview generates one.
			copy(code);
			break;
		case R.id.authorize_save_erwei:
			// A separate, larger QR image (getPxFrom750P(300) pixels per side), saved under code
			// plus "two" so its name differs from the certificate image.
			Bitmap b2 = QRTools.createQRImage("http://wap.shop.example/wap/tmpl/hs/verify.html",Tools.getPxFrom750P(300),Tools.getPxFrom750P(300));//保存的二维码
			saveBitmap(b2, code+"two");
			Tools.toastShow("保存二维码成功");
			break;
		default:break;
		}
		
	}

	//给服务器发送数据
	private void sendForm(String name, String weixinid, final String authorizecode)
	{
		// Request parameters are the stored token, name, weixinid and the code; WebUtil.toUrl
		// builds the "commit" url from them.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("name", name);
		map.put("weixinid", weixinid);
		map.put("authorizecode", authorizecode);
		String url = WebUtil.toUrl("commit", WebUtil.AUTHORIZE, map);
		
		// The file name uses the field code, which is the same value createBitmap passes in as
		// authorizecode.
		FileImageUpload.uploadFile(new File("/sdcard/mileza/" ,code+".jpg"), url, new IWebCallback()
		{

			@Override
			public void webCallback(String jsonString)
			{

				LoadingDialog.hideLoadingDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					// optBoolean yields false when "success" is absent, which leads to the message
					// branch; a missing "imageurl" makes getString throw, which the catch handles.
					boolean bool = jsonObject.optBoolean("success");
					if (bool)
					{
						String imageurl = jsonObject.getString("imageurl");
						Intent intent = new Intent();
						intent.putExtra("authorizeImageUrl", imageurl);
						intent.putExtra("authorizeCode", authorizecode);
						// Gives the caller the image url and code; the activity stays open, so the
						// result is delivered when the user leaves.
						setResult(Activity.RESULT_OK, intent);
					}
					else
					{
						String message = jsonObject.optString("message");
						Tools.toastShow(message);
					}
					
					LoadingDialog.hideLoadingDialog();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();
				}
			}
		});

	}


	//实现文本复制功能 
	public void copy(String content) 
	{ 
		// 得到剪贴板管理器 
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(content);
		Tools.toastShow("'授权编号'已成功复制到剪切板");
	}

	
	//显示预览图片
	private void showPreDialog()
	{
		// preView is inflated once and reused by every later preview.
		if (preView == null)
		{
			preView = getLayoutInflater().inflate(R.layout.authorize_pre, null,false);
		}
		
		if (preDialog == null)
		{
			// On the first preview, show() runs before the window is sized to full screen and
			// given preView as its content.
			preDialog = new AlertDialog.Builder(this).create();
			preDialog.setCancelable(true);
			preDialog.setCanceledOnTouchOutside(true);
			preDialog.show();
			Window window = preDialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			ImageView img = (ImageView) preView.findViewById(R.id.authorize_preImage);
			img.setImageBitmap(bitmapCode);
			img.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					preDialog.dismiss();
				}
			});
			window.setContentView(preView);
			// Anchors the dialog at the bottom and uses the mystyleDialog animation.
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyleDialog);
		}
		else
		{
			// Later previews rebind the current bitmapCode and the dismiss listener, set the
			// content again and reshow the same dialog.
			ImageView img = (ImageView) preView.findViewById(R.id.authorize_preImage);
			img.setImageBitmap(bitmapCode);
			img.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					preDialog.dismiss();
				}
			});
			preDialog.getWindow().setContentView(preView);
			preDialog.show();
		}
	}
	
	
}
