/*
 * Lets the user compose a share post from text, up to nine uploaded photos and up to five
 * server-supplied tags, and posts it to the server. Tags are fetched on create and rendered as
 * clickable TextViews. Tapping an empty photo slot opens SelectActivity; the chosen file is
 * uploaded at once, and the returned image id is kept alongside the local path. Tapping a filled
 * slot opens AddShareOrderImagePreActivity, whose delete result removes that index from both
 * lists. The publish button checks text, photos and tags, then sends the joined ids and finishes
 * with RESULT_OK on success.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* <pre>
*  发布晒晒单<br>
* </pre>
*/
public class AddShareOrderActivity extends BaseActivity {
	
	/**
	 * Request codes let onActivityResult tell a photo pick apart from a preview that may have
	 * deleted an image.
	 */
	private final int REQUEST_CODE_FOR_SWITCH_PHOTO = 0x10;
	private final int REQUEST_CODE_FOR_IMG_PRE = 0x13;
	
	private NewTitleBar titleBar;//顶部标题栏
	private EditText editText;//编辑框
	private MyViewGroup tagGroup ;//标签框
	
	/**
	 * Holds server image ids from successful uploads in slot order; index i matches imgLocalPath
	 * index i and image view i.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();//图片id
	
	/**
	 * The nine fixed photo slots from the layout; the slot just past the current photo count
	 * serves as the add button.
	 */
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	
	/**
	 * Selected tag titles in click order, capped at five by the tag click handler; sendForm maps
	 * them to ids through tagMap.
	 */
	ArrayList<String> tagList = new ArrayList<String>();//选择的标签
	/**
	 * Maps a displayed tag title to its id; if the server sends a title twice, the last id wins.
	 */
	HashMap<String, String> tagMap = new HashMap<String, String>();//标签-id
	
	/**
	 * Local file paths of uploaded photos, kept parallel to imagePaths so one index removes both
	 * entries.
	 */
	private ArrayList<String> imgLocalPath = new ArrayList<String>();//图片路径
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_share_order);
		// initView runs first so tagGroup exists before the tag response adds views to it.
		initView();
		requestForTag();
	}
	/**
	* 初始化控件
    * @return void 
	 */
	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.addShareOrderTitle);
		titleBar.setLeftText("", View.GONE);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setCenterText("晒晒单", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.ic_launcher, View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setRightText("发布", View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();//back
			}
		});
		titleBar.bindRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation shows a toast and returns false at the first missing item, so nothing
				// is sent until text, photos and tags are all present.
				if(ifSubmit())
				{
					sendForm();
				}
			}
		});
		editText = (EditText) findViewById(R.id.addShareOrderEdite);
		tagGroup = (MyViewGroup) findViewById(R.id.addShareOrderTag);
		imageViews.add((ImageView) findViewById(R.id.iv_share_img1));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img2));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img3));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img4));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img5));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img6));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img7));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img8));
		imageViews.add((ImageView) findViewById(R.id.iv_share_img9));
		
		// Shows the filled slots plus one add slot; with no photos yet only the first view is
		// revealed.
		renderImageViews();
		for(int i =0;i<imageViews.size();i++)
		{
			final int position = i;
			imageViews.get(position).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A slot whose index is at or beyond the photo count is empty, so it starts a
					// pick; e.g. with two photos, slot 2 picks while slots 0 and 1 open the
					// preview.
					if(imagePaths.size() < position+1)
					{
						Intent intent = new Intent(AddShareOrderActivity.this,SelectActivity.class);
						AddShareOrderActivity .this.startActivityForResult(intent, REQUEST_CODE_FOR_SWITCH_PHOTO);
					}else{
						Intent intentPre = new Intent(AddShareOrderActivity.this,AddShareOrderImagePreActivity.class);
						// Both arrays go to the preview in the same order, so the index it returns
						// addresses the same entry here.
						String[] imglocalArr = new String[imgLocalPath.size()];
						for(int j = 0;j<imgLocalPath.size();j++)
						{
							imglocalArr[j] = imgLocalPath.get(j);
						}
						String[] imgIdArr = new String[imagePaths.size()];
						for(int k =0;k<imagePaths.size();k++)
						{
							imgIdArr[k] = imagePaths.get(k);
						}
						intentPre.putExtra("imgPath", imglocalArr);
						intentPre.putExtra("imgIdArr", imgIdArr);
						AddShareOrderActivity.this.startActivityForResult(intentPre, REQUEST_CODE_FOR_IMG_PRE);
					}
				}
			});
		}
	}
	/**
	* 是否提交
    * @return boolean 
	 */
	private boolean ifSubmit()
	{
		boolean flag = false;
		// Only an empty string fails this check; whitespace-only text passes.
		if(editText.getText().toString().equals(""))
		{
			Tools.toastShow("留下点内容吧");
		}else if(imagePaths.size() == 0)
		{
			Tools.toastShow("图片不能为空");
		}else if(tagList.size() == 0)
		{
			Tools.toastShow("您还没有选择标签");
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	* 确认提交表单
    * @return void 
	 */
	private void sendForm() {
		LoadingDialog.showLoadingDialog(this);//显示LoadingDialog
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", SharePerferenceHelper.getToken());
		params.put("saysomething", editText.getText().toString());
		// Builds a comma-separated id list in selection order, e.g. titles A then B with ids 3 and
		// 7 give "3,7"; the separator is skipped after the last item, so there is no trailing
		// comma.
		String  tagStr = "";
		for(int i =0;i<tagList.size();i++)
		{
			tagStr += tagMap.get(tagList.get(i));
			if(i<tagList.size()-1)
			{
				tagStr+=",";
			}
		}
		tagStr+="";
		params.put("tagids", tagStr);
		
		// Joins image ids the same way, in slot order.
		String imgStr = "";
		for(int j = 0;j<imagePaths.size();j++)
		{
			imgStr+=imagePaths.get(j);
			if(j < imagePaths.size()-1)
			{
				imgStr+=",";
			}
		}
		imgStr+="";
		params.put("images", imgStr);
		
		Log.i("params_img", imgStr);
		Log.i("params_tag", tagStr);
		String url = WebUtil.toUrl("shareordersubmit", WebUtil.FIND_GOODS_MODULE, null);
		// The first callback parses the response body; on success RESULT_OK tells the caller a
		// post was made, otherwise the server message is shown and the screen stays open.
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonString);
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						AddShareOrderActivity.this.setResult(RESULT_OK);
						AddShareOrderActivity.this. finish();
						LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
					} 
					else {
						String msg = jsonObject.optString("message");
						Tools.toastShow(msg);
						LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
				}
			}
		}, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
			}
		});
	}
	/**
	* 渲染图片集
    * @return void 
	 */
	private void renderImageViews()
	{
		// Only makes views visible and never hides any; hiding after a delete is done in
		// deleteImgShow. E.g. two photos show views 0 and 1 plus add slot 2; at nine photos no add
		// slot remains.
		int length = imagePaths.size();
		for (int i = 0; i < length; i++) {
			ImageView iv = imageViews.get(i);
			iv.setVisibility(View.VISIBLE);
		}
		if(length < imageViews.size())
		{
			imageViews.get(length).setVisibility(View.VISIBLE);
		}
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for both request codes.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == REQUEST_CODE_FOR_SWITCH_PHOTO)
			{
				dealResultForUpLoadPhoto(data);//处理上传照片的回调
			}else if(requestCode == REQUEST_CODE_FOR_IMG_PRE)
			{
				// The preview returns the deleted index as a string extra.
				String number = data.getStringExtra("number");
				deleteImgShow(number);
			}
		}
	}
	/**
	* 删除当前图片
    * @return void 
	 */
	private void deleteImgShow(String number)
	{
		// Removes the same index from both parallel lists, then redraws every slot. Views below
		// the new count get their bitmaps again, the view at the count becomes the add icon and
		// stays visible, and later views are hidden. E.g. deleting index 1 of three leaves views 0
		// and 1 with photos, view 2 as add, and views 3 to 8 gone.
		int num = Integer.parseInt(number);
		imagePaths.remove(num);
		imgLocalPath.remove(num);
		for(int i =0;i<imageViews.size();i++)
		{
			if(imgLocalPath.size()>=i+1)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(imgLocalPath.get(i));
				imageViews.get(i).setImageBitmap(bitmap);
			}else{
				imageViews.get(i).setImageResource(R.drawable.add_icon);
				if(i>imgLocalPath.size())
				{
					imageViews.get(i).setVisibility(View.GONE);
				}
			}
		}
	}
	//错误处理图片上传
	private void errorDealResultForUploadPhoto(Intent data){
		String uploadPath = data.getStringExtra("outfilepath");
		ImageView Img = imageViews.get(imagePaths.size());
		Bitmap bitmap = BitmapFactory.decodeFile(uploadPath);
		Img.setImageBitmap(bitmap);
		imagePaths.add("1");
		renderImageViews();
	}
	//处理图片上传
	private void dealResultForUpLoadPhoto(Intent data)
	{
		// Uploads the picked file immediately; the slot is filled only after the server confirms
		// and returns an image id.
		LoadingDialog.showLoadingDialog(this);//显示LoadingDialog
		String uploadPath = data.getStringExtra("outfilepath");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("submitsunimage", WebUtil.FIND_GOODS_MODULE, map);
		Log.i("shareOrderImgURl", "submitsunimage");
		FileImageUpload.uploadFile(new File(uploadPath), url, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
				// The literal "failed" marks an upload failure reported by FileImageUpload and is
				// checked before any JSON parsing.
				if(jsonString.equals("failed"))
				{
					Tools.toastShow("上传失败");
				}else{
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						boolean bool = jsonObject.optBoolean("success");
						if(bool)
						{
							// The next empty slot is at index imagePaths.size(), so it is read
							// before the new id is appended.
							ImageView Img = imageViews.get(imagePaths.size());
							Bitmap bitmap = BitmapFactory.decodeFile(uploadPath);
							Img.setImageBitmap(bitmap);
							String imageid = jsonObject.getInt("imageid")+"";
							imagePaths.add(imageid);
							// Both lists grow together to keep their indexes aligned for the
							// preview and delete paths.
							imgLocalPath.add(uploadPath);
							renderImageViews();
						}else{
							String message = jsonObject.optString("message");
							Tools.toastShow(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		
	}
	/**
	* 请求标签
    * @return void 
	 */
	private void requestForTag()
	{
		String url = WebUtil.toUrl("taglist", WebUtil.FIND_GOODS_MODULE, null);
		// The token is appended to the built URL as a further query parameter.
		url += "&token="+SharePerferenceHelper.getToken();
		WebUtil.sendRequest(url, new IWebCallback() {//请求返回
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean isSsuccess = obj.optBoolean("success");
					if(isSsuccess)
					{
						JSONArray arr = obj.getJSONArray("tags");
						Log.i("tagArr", arr.toString());
						for(int i =0;i<arr.length();i++)
						{
							JSONObject tagObj = arr.getJSONObject(i);
							String tagTitle = tagObj.getString("tagtitle");
							String tagid = tagObj.getString("tagid");
							// Selection works on title text, so sendForm looks ids up through this
							// map.
							tagMap.put(tagTitle, tagid);
							TextView tv = new TextView(AddShareOrderActivity.this);
							tv.setTextSize(14);
							tv.setTextColor(Color.rgb(102,102,102));
							ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							mlp.leftMargin = 30;
							tv.setLayoutParams(mlp);
							tv.setText(tagTitle);
							tv.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									TextView clickedTag = (TextView) v;
									// Toggles by the tag's text: a selected tag turns grey and is
									// removed, while an unselected one turns orange and is added
									// unless five are already chosen.
									if(tagList.contains(clickedTag.getText().toString()))
									{
										tagList.remove(clickedTag.getText().toString());
										clickedTag.setTextColor(Color.rgb(102, 102, 102));
									}else{
										if(tagList.size()<5)
										{
											tagList.add(clickedTag.getText().toString());
											clickedTag.setTextColor(Color.rgb(255, 70, 1));
										}else{
											Tools.toastShow("标签只能选5个哦");
										}
									}
								}
							});
							tagGroup.addView(tv);
						}
					}else{
						String msg = obj.optString("message");
						Tools.toastShow(msg);
						LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
					}
				} catch (Exception e) {
					Tools.toastShow("有错误");
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onStop() {
		// Hides the soft keyboard while the window still exists, before handing off to
		// super.onStop.
		closeSoft();
		super.onStop();
	}
	/**
	 * Description: 隐藏输入法
	 * @return void 
	 */
	private void closeSoft() {
		// peekDecorView returns null when no window decor exists yet, in which case there is no
		// window token to hide the keyboard from.
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
