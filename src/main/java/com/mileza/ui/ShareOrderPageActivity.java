/*
 * Shows one share-order post, chosen by the "basksingleid" intent extra. onCreate binds the views,
 * then requestData fetches the post and dealWithJson fills the header, image strip, tags, praise
 * count, comment preview and related-posts grid. Most click handlers are attached only once that
 * data arrives. Praising and commenting are POSTs carrying the stored token. The ispraise field is
 * shared by the praise handler and sendZan's success callback, and a successful comment reloads
 * the page by restarting this activity with the same id.
 */
package com.mileza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.ShareOrderAboutInfoAdapter;
import com.mileza.adapter.ShareOrderCommentInfoAdapter;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyViewGroup;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.ProShareDialog;
import com.mileza.module.ShareOrderAboutItem;
import com.mileza.module.ShareOrderCommentItem;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareOrderPageActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private ScrollView scrollView;
	private SyncImageLoader syncImageLoader;
	//布局引用
	private FrameLayout fl_pic;
	private ImageView view_share_order_top_iv_share;
	private LinearLayout share_order_top_commentBlock;
	private LinearLayout share_order_pageCommentTitleBlock;
	private LinearLayout share_order_page_aboutBlock;
	private ImageView view_share_order_top_iv_praise;
	private TextView view_share_order_top_tv_praise_num;
	private ImageView userHead;
	private TextView userName;
	private TextView timeText;
	private ImageView preImg;
	private LinearLayout imgGroup;
	private TextView shareOrderComment;
	private MyViewGroup tagGroup;
	private TextView praiseNum;
	private TextView listNum;
	private TextView showListAllBtn;
	private PullToRefreshListView commentListView;
	private ShareOrderCommentInfoAdapter commentAdapter;
	/**
	 * Filled once in dealWithJson and never cleared, so each activity instance shows the comments
	 * of a single load.
	 */
	private ArrayList<ShareOrderCommentItem> commentData = new ArrayList<ShareOrderCommentItem>();
	private PullToRefreshGridView aboutGridView;
	private ShareOrderAboutInfoAdapter aboutAdapter;
	/**
	 * Grid positions index straight into this list, so its order must match the order the adapter
	 * receives.
	 */
	private ArrayList<ShareOrderAboutItem> aboutData = new ArrayList<ShareOrderAboutItem>();
	//网络相关
	private String basksingleid;
	/**
	 * Boxed and null until dealWithJson sets it; the praise handler that unboxes it is registered
	 * only after that assignment.
	 */
	private Boolean ispraise;
	
	private EditText shareOrderSendComment_edt;
	private TextView shareOrder_comment_tv_send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before requestData, because the request callback writes into the views
		// it looks up.
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.share_order_page);
		basksingleid = getIntent().getStringExtra("basksingleid");
		syncImageLoader = new SyncImageLoader(this);
		syncImageLoader.enableAlphaAnimation(true);
		initView();
		requestData();
	}
	/**
	 * Looks up every view, configures the title bar with only a back action and a centre title,
	 * hides the top comment block, and makes the picture frame square.
	 */
	private void initView(){
		titleBar = (NewTitleBar)findViewById(R.id.share_order_page_title);
		titleBar.setLeftImage(R.drawable.btn_back,0);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareOrderPageActivity.this.onBackPressed();
			}
		});
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText("晒晒单", 0);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		//评论按钮
		share_order_top_commentBlock = (LinearLayout)findViewById(R.id.share_order_top_commentBlock);
		share_order_top_commentBlock.setVisibility(View.GONE);
		share_order_pageCommentTitleBlock = (LinearLayout)findViewById(R.id.share_order_pageCommentTitleBlock);
		share_order_page_aboutBlock = (LinearLayout)findViewById(R.id.share_order_page_aboutBlock);
		view_share_order_top_iv_praise = (ImageView)findViewById(R.id.view_share_order_top_iv_praise);
		view_share_order_top_tv_praise_num = (TextView)findViewById(R.id.view_share_order_top_tv_praise_num);
		scrollView = (ScrollView)findViewById(R.id.share_order_page_sv);
		//输入框相关调用
		shareOrderSendComment_edt = (EditText)findViewById(R.id.shareOrderSendComment_edt);
		shareOrder_comment_tv_send = (TextView)findViewById(R.id.shareOrder_comment_tv_send);
		shareOrder_comment_tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		//动态设置布局
		fl_pic = (FrameLayout)findViewById(R.id.view_share_order_top_fl_pic);
		// The cast assumes the frame's parent is a LinearLayout; width and height both take the
		// screen width, so a 1080-pixel-wide screen gives a 1080x1080 frame.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)fl_pic.getLayoutParams();
		layoutParams.width = Tools.getScreenWidth();	
		layoutParams.height = Tools.getScreenWidth();
		fl_pic.setLayoutParams(layoutParams);
		
		userHead = (ImageView)findViewById(R.id.view_share_order_top_iv_photo);
		userName = (TextView)findViewById(R.id.view_share_order_top_tv_name);
		timeText = (TextView)findViewById(R.id.view_share_order_top_tv_time);
		preImg = (ImageView)findViewById(R.id.view_share_order_top_iv_big_pic);
		imgGroup = (LinearLayout)findViewById(R.id.view_share_order_top_ll_small_pic);
		shareOrderComment = (TextView)findViewById(R.id.view_share_order_top_tv_content);
		tagGroup = (MyViewGroup)findViewById(R.id.view_share_order_top_mvg_tag);
		praiseNum = (TextView)findViewById(R.id.view_share_order_top_tv_praise_num);
		listNum = (TextView)findViewById(R.id.share_order_listNumId);
		commentListView = (PullToRefreshListView)findViewById(R.id.view_share_order_list_listview);
		commentListView.getRefreshableView().setHeaderDividersEnabled(false);
		commentListView.getRefreshableView().setDividerHeight(1);
		// Pulling is disabled on both lists so they act as plain lists inside the ScrollView.
		commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
		showListAllBtn = (TextView)findViewById(R.id.share_order_list_showAllBtn);
		aboutGridView = (PullToRefreshGridView)findViewById(R.id.view_share_order_bottom_gridview);
		aboutGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		view_share_order_top_iv_share = (ImageView)findViewById(R.id.view_share_order_top_iv_share);
	}
	private void requestData(){
		// The dialog stays up until the success callback hides it; no error callback is passed
		// here.
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("basksingledetails", WebUtil.FIND_GOODS_MODULE, null);
		url +="&token="+SharePerferenceHelper.getToken();
		url += "&basksingleid="+basksingleid;
		// The token text is removed before logging, so the logged URL keeps only the action and
		// post id.
		Log.i("shareorderUrl", url.replace("&token="+SharePerferenceHelper.getToken(), ""));
        WebUtil.sendRequest(url, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				dealWithJson(jsonString);
			}
		});
	}
	/**
	 * Any missing key, wrong type or other exception lands in the single catch, which stops
	 * processing and leaves whatever was already filled in place.
	 */
	private void dealWithJson(String jsonString){
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonString);
			boolean flag = obj.getBoolean("success");
			if (flag) {
				final JSONObject basksingleinfo = obj.getJSONObject("basksingleinfo");
				String name = basksingleinfo.getString("basksinglename");
				String headimg = basksingleinfo.getString("userimg");
				// The response's own numeric id is turned into a string and later sent as thumbid
				// when praising.
				final String basksingleidtop = ""+basksingleinfo.getInt("basksingleid");
				//点赞相关
				ispraise = basksingleinfo.getBoolean("ispraise");
				//分享准备
				final String shareurl = basksingleinfo.getString("shareurl");
				
				String singleTime = basksingleinfo.getString("basksingletime");
				syncImageLoader.loadImage(userHead, headimg, 2, 0, 0, false,null);
				userName.setText(name);
				timeText.setText(singleTime);
				JSONArray goodsImages = basksingleinfo.getJSONArray("goodsImags");
				final int picCount = goodsImages.length();
				// Each image becomes an inflated thumbnail whose selection frame is shown only for
				// the first one; thumbnails are added to imgGroup in JSON order.
				for (int i=0; i<picCount; i++){
					JSONObject imgObj = goodsImages.getJSONObject(i);
					final String goodsfullimg = imgObj.getString("goodsfullimg");
					String goodsimg = imgObj.getString("goodsimg");
					View view = getLayoutInflater().inflate(R.layout.view_frame_pic, null,true);
					
					final View frame = view.findViewById(R.id.view_share_order_top_view_frame_1);
					final ImageView iv_pic_1 = (ImageView)view.findViewById(R.id.view_share_order_top_iv_pic_1);
					
					// The share handler is registered only here, so a post with no images leaves
					// the share button without a listener and the preview empty.
					if (i==0) {
						syncImageLoader.loadImage(preImg, goodsfullimg, 2, 0, 0, false,null);
						frame.setVisibility(View.VISIBLE);
						//为分享按钮（的父控件）绑定事件
						View view_parent = (LinearLayout)view_share_order_top_iv_share.getParent();
						view_parent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty share URL means the post has not passed review, so a
								// toast is shown instead of the dialog.
								if (TextUtils.isEmpty(shareurl)) {
									Tools.toastShow("晒单未通过审核，暂不能分享");
								}else {
									try {
										// The content is read again from the JSON when clicked; a
										// JSONException is caught and printed.
										showShareDialog(basksingleinfo.getString("basksinglecontent"),goodsfullimg,shareurl);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}									
							}
						});						
					}else {
						frame.setVisibility(View.INVISIBLE);
					}
					syncImageLoader.loadImage(iv_pic_1, goodsimg, 2, 0, 0, false,null);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each child of imgGroup is assumed to be a FrameLayout whose first
							// child is its selection frame; all are hidden before the tapped one
							// is shown.
							int childCount = imgGroup.getChildCount();
							for (int j=0; j<childCount; j++) {
								FrameLayout fl = (FrameLayout)imgGroup.getChildAt(j);
								View frame = fl.getChildAt(0);
								frame.setVisibility(View.INVISIBLE);
							}
							// This frame is the tapped thumbnail's own captured frame, not the
							// loop variable of the same name, which is scoped to the loop above.
							frame.setVisibility(View.VISIBLE);
							syncImageLoader.loadImage(preImg, goodsfullimg, 2, 0, 0, false,null);
						}
					});
					imgGroup.addView(view);
				}
				//点赞的图片显示
				if (ispraise) {
					view_share_order_top_iv_praise.setImageResource(R.drawable.zan_icon_2);
				}else {
					view_share_order_top_iv_praise.setImageResource(R.drawable.zan_icon_1);
				}
				//点赞绑定事件
				View zanViewParent = (LinearLayout)view_share_order_top_iv_praise.getParent();
				// Without a token the tap opens the login screen; if already praised it only shows
				// a toast; otherwise sendZan posts the praise.
				zanViewParent.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View arg0) {	
						if(TextUtils.isEmpty(SharePerferenceHelper.getToken())){
							Intent i = new Intent(ShareOrderPageActivity.this,LoginActivity.class);
							startActivity(i);
						}else{
							if (ispraise) {
								Tools.toastShow("您已点过赞");
							}else{
								sendZan(basksingleidtop,view_share_order_top_iv_praise,view_share_order_top_tv_praise_num);
							}
						}
						
					}
				});
				shareOrderComment.setText(basksingleinfo.getString("basksinglecontent"));
				JSONArray tagArr = basksingleinfo.getJSONArray("tags");
				// Each tag becomes a clickable orange TextView with a 30-pixel left margin that
				// opens TagActivity with the tag's title and id; optInt yields 0 when tagid is
				// absent.
				for (int j = 0; j < tagArr.length(); j++) {
					JSONObject tagobj = tagArr.getJSONObject(j);
					final int tagid = tagobj.optInt("tagid");
					final String tagTitle = tagobj.getString("tagtitle");
					TextView tv = new TextView(this);
					tv.setClickable(true);
					tv.setTextSize(14);
					tv.setTextColor(Color.rgb(255, 70, 1));
					ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mlp.leftMargin = 30;
					tv.setLayoutParams(mlp);
					tv.setText(tagTitle);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(ShareOrderPageActivity.this, TagActivity.class);
							i.putExtra("tagtitle", tagTitle);
							i.putExtra("tagid", tagid);
							startActivity(i);
						}
					});
					tagGroup.addView(tv);
				}
				// The praise count is stored as text here; sendZan later parses this same text to
				// increment it.
				praiseNum.setText(basksingleinfo.getString("praise"));
				
				String numOfList = obj.getString("listcount");
				// The count is compared as a string, so any value other than exactly "0" takes the
				// list branch.
				if (!numOfList.equals("0")) {
					listNum.setText(numOfList);
					ArrayList<ShareOrderCommentItem> list  = (ArrayList<ShareOrderCommentItem>)FastjsonTools.toJsonArray(obj.getJSONArray("list").toString(), ShareOrderCommentItem.class);
					commentData.addAll(list);
					// If "list" is empty while listcount is not "0", get(0) throws and the outer
					// catch ends processing before the related posts are filled.
					Log.i("datarex", commentData.get(0).getAuthorname());
					commentAdapter = new ShareOrderCommentInfoAdapter(this,commentData);
					commentListView.setAdapter(commentAdapter);
					// Sizes the list to its children so every loaded comment shows inside the
					// outer ScrollView.
					WebUtil.setPullToRefreshListViewHeightBasedOnChildren(commentListView);
					showListAllBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Seeing all comments requires a token; commenttype 1 and the integer
							// post id tell the list screen which post's comments to load.
							if(TextUtils.isEmpty(SharePerferenceHelper.getToken())){
								Intent i0 = new Intent(ShareOrderPageActivity.this,LoginActivity.class);
								startActivity(i0);
							}else{
								Intent i1 = new Intent(ShareOrderPageActivity.this, FindGoodCommentListActivity.class);
								i1.putExtra("commenttype", 1);
								i1.putExtra("commentid", Integer.parseInt(basksingleid));
								startActivity(i1);
							}
							
						}
					});
				}else {
					share_order_pageCommentTitleBlock.setVisibility(View.GONE);
					showListAllBtn.setVisibility(View.GONE);
				}
				// Each related post becomes a ShareOrderAboutItem whose image is its first
				// goodsfullimg, or an empty string when it has no images; the local basksingleid
				// inside the loop hides the field.
				final JSONArray relateddatas = obj.getJSONArray("relateddatas");
				final int length = relateddatas.length();
				if (length != 0) {
					for(int index =0;index < length;index++){
						JSONObject relatedObj = relateddatas.getJSONObject(index);
						String basksingleid = relatedObj.getString("basksingleid");
						String basksinglecontent = relatedObj.getString("basksinglecontent");
						String praise = relatedObj.getString("praise");
						boolean ifpraise = relatedObj.getBoolean("ispraise");
						String message = relatedObj.getString("message");
						JSONArray goodsArr = relatedObj.getJSONArray("goodsImags");
						String img = "";
						if (goodsArr.length()!=0) {
							img = goodsArr.getJSONObject(0).getString("goodsfullimg");
						}
						ShareOrderAboutItem item = new ShareOrderAboutItem();
						item.setBasksingleid(basksingleid);
						item.setBasksinglecontent(basksinglecontent);
						item.setIfpraise(ifpraise);
						item.setPraise(praise);
						item.setMessage(message);
						item.setImg(img);
						aboutData.add(item);
					}
					aboutAdapter = new ShareOrderAboutInfoAdapter(this,aboutData);
					aboutGridView.setAdapter(aboutAdapter);
					WebUtil.setPullToRefreshGridViewHeightBaseOnChildren(aboutGridView);
					// Tapping a related post starts another instance of this activity on top of
					// the current one.
					aboutGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							Intent i0 = new Intent(ShareOrderPageActivity.this,ShareOrderPageActivity.class);
							i0.putExtra("basksingleid", aboutData.get(position).getBasksingleid());
							startActivity(i0);
						}
					});
				} else {
					share_order_page_aboutBlock.setVisibility(View.GONE);
				}
				
				// Posted so it runs after the views added above are laid out, putting the page
				// back at the top.
				scrollView.post(new Runnable() {
			        @Override
			        public void run() {
			            scrollView.scrollTo(0,0);
			        }
			    });
			}else {
				// On a failed response only a non-empty server message is shown.
				String message = obj.getString("message");
				if (!TextUtils.isEmpty(message)) {
					Tools.toastShow(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//点赞
	private void sendZan(String thumbid,final ImageView img,final TextView tv_praise_num){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "1");
		params.put("thumbid", thumbid);
		String url = WebUtil.toUrl("thumbsup", WebUtil.FIND_GOODS_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(jsonString);
					boolean flag = obj.getBoolean("success");
					if (flag) {
						Tools.toastShow("点赞成功");
						img.setImageResource(R.drawable.zan_icon_2);
						// Increments the displayed count, for example "12" becomes "13";
						// non-numeric text throws after the icon has already changed, and the
						// catch keeps the old count.
						tv_praise_num.setText(""+(Integer.parseInt(tv_praise_num.getText().toString())+1));
						// Setting this makes later taps show the already-praised toast instead of
						// posting again.
						ispraise = true;
					}else {
						String msg = obj.getString("message");
						Tools.toastShow(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// The failure callback only shows a toast and leaves the icon, count and flag
				// unchanged.
				Tools.toastShow("请求失败");
			}
		});
	}
	private void closeSoft(){
		// peekDecorView returns null if the window's decor has not been created yet, in which case
		// there is no keyboard to hide.
		View view = getWindow().peekDecorView();
		if(view != null)
		{
			InputMethodManager inputmanger =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	private void sendComment(){
		// The keyboard is hidden first, so it closes even when the input is rejected.
		closeSoft();
		// Whitespace-only input is rejected, but the text actually sent is untrimmed.
		if(shareOrderSendComment_edt.getText().toString().trim().equals("")){
			Tools.toastShow("发送内容不可为空");
		}else{
			LoadingDialog.showLoadingDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharePerferenceHelper.getToken());
			params.put("comment", shareOrderSendComment_edt.getText().toString());
			params.put("commenttype", "1");
			params.put("commentid", basksingleid);
			String  url = WebUtil.toUrl("commentsubmit", WebUtil.FIND_GOODS_MODULE, null);
			WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					LoadingDialog.hideLoadingDialog();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(jsonString);
						boolean isSsuccess = jsonObject.optBoolean("success");
						if(isSsuccess){
							Tools.toastShow("评论成功!");
							shareOrderSendComment_edt.setText("");
							// Finishing and restarting with the same id reloads the whole page, so
							// the new comment appears through a fresh detail request.
							finish();
							Intent i = new Intent(ShareOrderPageActivity.this, ShareOrderPageActivity.class);
							i.putExtra("basksingleid", basksingleid);
							startActivity(i);
						}else{
							String msg = jsonObject.optString("message");
							Tools.toastShow(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					// The failure callback only removes the dialog; the typed text is kept.
					LoadingDialog.hideLoadingDialog();
				}
			});
		}
	}
	/**
	 * 显示分享弹出框
	 * @param titleStr
	 * @param imgUrl
	 * @param shareUrl
	 */
	public void showShareDialog(String titleStr,String imgUrl, String shareUrl) {

		ProShareDialog proShareDialog = new ProShareDialog(this);

		// Title and description are the same text cut to its first 50 characters; an 80-character
		// content gives 50, a 30-character one stays whole.
		String title = titleStr.length()>50 ? titleStr.substring(0, 50) : titleStr;
		String description = titleStr.length()>50 ? titleStr.substring(0, 50) : titleStr;

		String bigImageUrl = imgUrl;
		proShareDialog.showShareDialog(title, description, shareUrl, bigImageUrl, false);
	}
	//友盟相关回调
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the analytics onPause call below, so session time is recorded only while the
		// screen is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden before the activity leaves the foreground, so it does not stay
		// open over the next screen.
		closeSoft();
		MobclickAgent.onPause(this);
	}
}
