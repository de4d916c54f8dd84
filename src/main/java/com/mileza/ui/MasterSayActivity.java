/*
 * Shows one expert recommendation page: onCreate reads the expert id and status bar height from
 * the Intent, builds the views, then requests the page data while a loading dialog is shown. The
 * success callback fills the header, blurs the background image and adds one page per recommended
 * goods item to the CustomFrameLayout, with a translucent blank page first. Praise, favorite,
 * cart, comment and share actions all check or send the saved login token. Where the token is
 * empty, the click opens LoginActivity instead of sending a request. Server replies are read as
 * JSON whose "success" or "status" field picks between updating the views and showing the server's
 * message as a toast.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.mileza.fragment.CustomFrameLayout;
import com.mileza.fragment.DialogSet;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.ProShareDialog;
import com.mileza.module.MasterSayEnty;
import com.mileza.module.MasterSayGoodsInfo;
import com.mileza.utils.CircularImage;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.GaussianBlurUtil;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.ImageTools;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达人说页面
 * @ClassName: MasterSayActivity
 */
public class MasterSayActivity extends BaseActivity {
	
	private CustomFrameLayout cfl;
	private ImageView iv_back,iv_praise,iv_comment,iv_share,iv_up;
	private TextView tv_praise_num,tv_comment_num,tv_title,tv_subtitle,tv_name,tv_content;
	private CircularImage iv_photo;
	
	private BitmapUtils bitmapUtils;
	/**
	 * Taken from the launching Intent and used only to size the goods pages in addGoodsView.
	 */
	private int statusBarHeight;
	/**
	 * Sent as the page's request id, as the praise target id and as the comment list id. It is 0
	 * when the Intent carries no "masterid" extra.
	 */
	private int masterId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mastersay);
		statusBarHeight = getIntent().getIntExtra("statusbar_height", 0);
		masterId = getIntent().getIntExtra("masterid", 0);
		// Views are bound before the request is sent because the success callback writes straight
		// into these fields.
		bitmapUtils = new BitmapUtils(this);
		
		initView();
		requestData();
	}
	
	private void initView() {
		cfl = (CustomFrameLayout) findViewById(R.id.activity_mastersay_cfl);
		iv_praise = (ImageView) findViewById(R.id.activity_mastersay_iv_praise);
		iv_comment = (ImageView) findViewById(R.id.activity_mastersay_iv_comment);
		iv_share = (ImageView) findViewById(R.id.activity_mastersay_iv_share);
		tv_praise_num = (TextView) findViewById(R.id.activity_mastersay_tv_praise_num);
		tv_comment_num = (TextView) findViewById(R.id.activity_mastersay_tv_comment_num);
		tv_title = (TextView) findViewById(R.id.activity_mastersay_tv_title);
		tv_subtitle = (TextView) findViewById(R.id.activity_mastersay_tv_subtitle);
		tv_name = (TextView) findViewById(R.id.activity_mastersay_tv_name);
		tv_content = (TextView) findViewById(R.id.activity_mastersay_tv_content);
		iv_photo = (CircularImage) findViewById(R.id.activity_mastersay_iv_photo);
		iv_back = (ImageView) findViewById(R.id.activity_mastersay_titlebar_iv_back);
		iv_up = (ImageView) findViewById(R.id.activity_mastersay_ib_up);
		// The arrow animation is started right away and keeps running. Tapping it asks the frame
		// layout to scroll up through smoothUP.
		AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.mastersay_arrow);
		iv_up.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();
		
		iv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCommentEvent();
			}
		});
		iv_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cfl.smoothUP();
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
	
	/**
	 * The token is added only when one is saved, so anonymous users still get the page without
	 * their praise or favorite state. The second callback passed to sendRequest only hides the
	 * loading dialog, so the spinner is cleared when the request fails too.
	 */
	private void requestData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("masterid", String.valueOf(masterId));
		String token = SharePerferenceHelper.getToken();
		if(!TextUtils.isEmpty(token)){
			params.put("token", token);
		}
		String url = WebUtil.toUrl("mastersay",WebUtil.MODULE_XUNXIAN,params);
		LoadingDialog.showLoadingDialog(this);
		WebUtil.sendRequest(url,null,sucessCallback,new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * Both branches hide the loading dialog. A reply that WebUtil does not judge successful leaves
	 * the page empty.
	 */
	IWebCallback sucessCallback = new IWebCallback() {
		public void webCallback(final String jsonString) {
			if(!WebUtil.isSuccessCallback(jsonString)){
				LoadingDialog.hideLoadingDialog();
			}else{
				final MasterSayEnty masterSayEnty = FastjsonTools.toJsonObj(jsonString, MasterSayEnty.class);
				tv_title.setText(masterSayEnty.getTitle());
				tv_subtitle.setText(masterSayEnty.getSubtitle());
				if(!TextUtils.isEmpty(masterSayEnty.getMastericon())){
					bitmapUtils.display(iv_photo, masterSayEnty.getMastericon());
				}
				// When the background loads, it is box-blurred and a translucent colour is laid
				// over it before it is set as the frame's background. If loading fails, the frame
				// keeps its existing background.
				bitmapUtils.display(cfl, masterSayEnty.getBgurl(), new BitmapLoadCallBack<CustomFrameLayout>() {
					@Override
					public void onLoadCompleted(CustomFrameLayout container, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						Drawable drawable1 = GaussianBlurUtil.BoxBlurFilter(bitmap);
						Drawable drawable2 = getResources().getDrawable(R.color.translucent_bg_80);
						Drawable drawable = ImageTools.compositeDrawable(drawable1, drawable2, 0, 0);
						container.setBackgroundDrawable(drawable);
					}
					@Override
					public void onLoadFailed(CustomFrameLayout container, String arg1, Drawable arg2) {
					}
				});
				
				tv_name.setText(masterSayEnty.getMastername());
				tv_praise_num.setText(masterSayEnty.getAgreepoint());
				tv_comment_num.setText(masterSayEnty.getCommentpoint());
				// Picks the filled or empty praise icon from the server's flag. The praise click
				// below reads the same entity, so a praise that succeeds switches later taps to
				// the "already praised" toast.
				if(masterSayEnty.isIspraise()){
					iv_praise.setImageResource(R.drawable.zan2_icon_2);
				}else{
					iv_praise.setImageResource(R.drawable.zan2_icon_1);
				}
				iv_praise.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(SharePerferenceHelper.getToken())){
							Intent i = new Intent(MasterSayActivity.this, LoginActivity.class);
							startActivity(i);
						}else{
							if(!masterSayEnty.isIspraise()){
								clickPraiseEvent(masterSayEnty, String.valueOf(masterId), iv_praise, tv_praise_num);
							}else{
								Tools.toastShow("您已点过赞");
							}
						}
					}
				});
				iv_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showShareDialog(masterSayEnty);
					}
				});
				
				tv_content.setText(masterSayEnty.getMastermessage());
				
				// The goods list arrives as a JSON string inside the entity and is parsed only
				// when it is non-empty. Without goods, no pages are added to the frame layout.
				if(!TextUtils.isEmpty(masterSayEnty.getGoods())){
					List<MasterSayGoodsInfo> goodsInfos = FastjsonTools.toJsonArray(masterSayEnty.getGoods(), MasterSayGoodsInfo.class);
					addGoodsView(goodsInfos);
				}
				LoadingDialog.hideLoadingDialog();
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	private void addGoodsView(List<MasterSayGoodsInfo> goodsInfos){
		// One height shared by every page: the screen height minus the status bar, a 44dp bar and
		// a further 180px. For example, with a 1920px screen, a 60px status bar and dip2px
		// returning 132, the height is 1548 and each picture is 774px square.
		int itemWidth = Tools.getScreenHeight() - statusBarHeight - Tools.dip2px(this, 44) - 180;
		LayoutInflater inflater = LayoutInflater.from(this);
		int length = goodsInfos.size();
		//i为-1时先添加一个半透明的空白页，之后每个商品一页
		for(int i=-1; i<length; i++){
			View view=null;
			if(i==-1){
				view = new LinearLayout(this);
				view.setBackgroundResource(R.color.translucent_background);
			}else{
				final MasterSayGoodsInfo masterSayGoodsInfo = goodsInfos.get(i);
				view = inflater.inflate(R.layout.view_mastersay_item, null, true);
				ImageView iv_pic = (ImageView) view.findViewById(R.id.view_mastersay_item_iv_pic);
				// The cast below holds only while the picture's parent in view_mastersay_item is a
				// RelativeLayout. The picture is made square at half the page height.
				iv_pic.measure(0, 0);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
				params.width = itemWidth/2;
				params.height = itemWidth/2;
				iv_pic.setLayoutParams(params);
				bitmapUtils.display(iv_pic, masterSayGoodsInfo.getGoodsimage());
				TextView tv_title = (TextView) view.findViewById(R.id.view_mastersay_item_tv_title);
				TextView tv_now_price = (TextView) view.findViewById(R.id.view_mastersay_item_tv_now_price);
				TextView tv_old_price = (TextView) view.findViewById(R.id.view_mastersay_item_tv_old_price);
				TextView tv_content = (TextView) view.findViewById(R.id.view_mastersay_item_tv_content);
				final ImageButton ib_fav = (ImageButton) view.findViewById(R.id.view_mastersay_item_ib_fav);
				ImageButton ib_cart = (ImageButton) view.findViewById(R.id.view_mastersay_item_ib_cart);
				
				tv_title.setText(masterSayGoodsInfo.getGoodsname());
				tv_now_price.setText("￥"+masterSayGoodsInfo.getGoodsprice());
				// The market price is struck through across its whole length, while the current
				// price gets a currency sign prepended.
				SpannableString sbs = new SpannableString(masterSayGoodsInfo.getGoodsmarketprice());
				sbs.setSpan(new StrikethroughSpan(), 0, sbs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        tv_old_price.setText(sbs);
		        tv_content.setText(masterSayGoodsInfo.getGoodsintroduce());
		        if(masterSayGoodsInfo.isIsfav()){
		        	ib_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.xihuan_icon2));
		        }else{
		        	ib_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.xihuan_icon1));
		        }
		        
		        // The listener is set on the button's parent LinearLayout, so the whole area
		        // around the icon takes the tap. The favorite flag on the goods object picks
		        // remove or add, and both callbacks flip that flag, so repeated taps alternate
		        // between the two requests.
		        LinearLayout ll_ib_fav = (LinearLayout) ib_fav.getParent();
		        ll_ib_fav.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(SharePerferenceHelper.getToken())){
							Intent intent = new Intent(MasterSayActivity.this, LoginActivity.class);
							startActivity(intent);
						}else{
							if(masterSayGoodsInfo.isIsfav()){
								cancleFavorite(ib_fav,masterSayGoodsInfo);
							}else{
								addFavorite(ib_fav,masterSayGoodsInfo);
							}
						}
					}
				});
		        LinearLayout ll_ib_cart = (LinearLayout) ib_cart.getParent();
		        ll_ib_cart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						joinBuy(masterSayGoodsInfo);
					}
				});
		        // A tap anywhere else on the page opens the goods detail screen for this item's
		        // id.
		        view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MasterSayActivity.this, GoodDetailActivity.class);
						intent.putExtra(GoodDetailActivity.param_good_id, masterSayGoodsInfo.getGoodsid());
						startActivity(intent);
					}
				});
			}
			// Every page, including the blank first one, fills the parent's width and is one
			// itemWidth tall. Only the last page is passed true when added.
			ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,itemWidth);
			view.setLayoutParams(mlp);
			if(i==length-1){
				cfl.addChildView(view, true);
			}else{
				cfl.addChildView(view, false);
			}
		}
	}
	
	/**
	 * Sends the add-favorite request with type "0". On success, the local flag, the WebUtil
	 * collected record and the icon are all updated, so the next tap on this item sends the remove
	 * request. On failure, the server's message is shown as a toast. Parse errors are caught and
	 * printed, and the icon stays as it was.
	 */
	private void addFavorite(final ImageButton ib_fav,final MasterSayGoodsInfo masterSayGoodsInfo){
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("goodsid", masterSayGoodsInfo.getGoodsid());
		map.put("type", "0");
		String urlLink = WebUtil.toUrl("addfavorites",WebUtil.NODEJS_MODULE,map);
		WebUtil.sendRequest(urlLink, new IWebCallback() {
			@Override
			public void webCallback(final String jsonString) {
				try {
					JSONObject favoriteResult = new JSONObject(jsonString);
					boolean success = favoriteResult.getBoolean("success");
					if(success){
						masterSayGoodsInfo.setIsfav(true);
						Tools.toastShow("关注成功");
						WebUtil.addCollected(masterSayGoodsInfo.getGoodsid());
						ib_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.xihuan_icon2));
						
					}
					else{
						String message = favoriteResult.getString("message");
						Tools.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 取消收藏商品
	 */
	private void cancleFavorite(final ImageButton ib_fav,final MasterSayGoodsInfo masterSayGoodsInfo){
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("goodsid", masterSayGoodsInfo.getGoodsid());
		String removeGoodsUrl = WebUtil.toUrl("removefavgoods",WebUtil.NODEJS_MODULE,map);
		WebUtil.sendRequest(removeGoodsUrl, new IWebCallback() {
			@Override
			public void webCallback(final String jsonString) {
				try {
					JSONObject removeObj = new JSONObject(jsonString);
					boolean success = removeObj.getBoolean("success");
					if(success){
						masterSayGoodsInfo.setIsfav(false);
						Tools.toastShow("取消关注成功");
						WebUtil.removeCollected(masterSayGoodsInfo.getGoodsid());
						ib_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.xihuan_icon1));
					}
					else{
						String message = removeObj.getString("message");
						Tools.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts one unit of the goods to the cart with shop id 0. The goods id must parse as an int;
	 * if it doesn't, the exception is caught and printed and no request is sent. The click handler
	 * calls this without checking the token, so an empty token goes into the body as well.
	 */
	private void joinBuy(final MasterSayGoodsInfo masterSayGoodsInfo){
		try {
			final int goodId = Integer.parseInt(masterSayGoodsInfo.getGoodsid());
			final String appid = SharePerferenceHelper.getAppId();
			long shop_id = 0; 
		    
		    JSONObject jsonObject = new JSONObject();
		    jsonObject.put("usertoken", SharePerferenceHelper.getToken());
		    jsonObject.put("appid", appid);
		    jsonObject.put("goodid", goodId);
		    jsonObject.put("shopid", shop_id);
		    jsonObject.put("count", 1);
		    String addCartUrl = WebUtil.toUrl("http://apprestful.shop.example:8080/addtocart/android/");
			WebUtil.PostRequest(addCartUrl, jsonObject, new IWebCallback() {
				@Override
				public void webCallback(final String jsonString) {
					showJoinBuyCarDialog(jsonString);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A "success" status with no "dialog" object shows a fixed confirmation dialog. A
	 * server-supplied dialog gives its own title and button texts, and only that branch adds one
	 * to the saved cart goods count. Any other status shows the server's message as a toast.
	 */
	private void showJoinBuyCarDialog(final String jsonString){
		try {
			JSONObject object = new JSONObject(jsonString);
			if(object.getString("status").equals("success")){
				JSONObject jsonObject = null;
				try {
					jsonObject = object.getJSONObject("dialog");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(jsonObject==null){
					DialogSet.showJoinBuyCarDialog(this,"加入购物车成功！","去购物车","再逛逛");
				}else{
					String title = jsonObject.getString("title");
					String ok = jsonObject.getString("ok");
					String cancel = jsonObject.getString("cancel");
					DialogSet.showJoinBuyCarDialog(this,title,ok,cancel);
					int count = SharePerferenceHelper.getCartGoodsCount();
					count+=1;
					SharePerferenceHelper.saveCartGoodsCount(count);
				}
			}
			else{
				String message = object.getString("message");
				Tools.toastShow(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击点赞按钮
	 */
	private void clickPraiseEvent(final MasterSayEnty masterSayEnty, String thumbid, final ImageView iv_praise, final TextView tv_praise_num){
		iv_praise.setClickable(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "2");
		params.put("thumbid", thumbid);
		String url = WebUtil.toUrl("thumbsup",WebUtil.FIND_GOODS_MODULE,null);
		WebUtil.sendRequestForPost(url,null,params,new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				iv_praise.setClickable(true);
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean flag = obj.getBoolean("success");
					if(flag){
						Tools.toastShow("点赞成功");
						masterSayEnty.setIspraise(true);
						// The count is kept as a string, so it is parsed, incremented and stored
						// back, for example "12" becomes "13". The same value is then written to
						// the label.
						masterSayEnty.setAgreepoint((Integer.parseInt(masterSayEnty.getAgreepoint())+1)+"");
						iv_praise.setImageResource(R.drawable.zan2_icon_2);
						tv_praise_num.setText(""+masterSayEnty.getAgreepoint());
					}else{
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
				iv_praise.setClickable(true);
			}
		});
	}
	
	/**
	 * 点击评论按钮
	 */
	private void clickCommentEvent(){
		if(TextUtils.isEmpty(SharePerferenceHelper.getToken())){
			Intent i1 = new Intent(this,LoginActivity.class);
			startActivity(i1);
		}else{
			Intent i2 = new Intent(this,FindGoodCommentListActivity.class);
			i2.putExtra("commenttype", 2);
			i2.putExtra("commentid", masterId);
			startActivity(i2);
		}
	}
	
	/**
	 * 分享
	 * @param masterSayEnty
	 */
	public void showShareDialog(final MasterSayEnty masterSayEnty) {
		ProShareDialog proShareDialog = new ProShareDialog(this);
		String title = masterSayEnty.getTitle();
		// The share description is at most the first 20 characters of the message. For example, a
		// 35-character message gives its first 20 characters, while a 12-character one is used
		// whole.
		String description = masterSayEnty.getMastermessage().length() >= 20 ? masterSayEnty.getMastermessage().substring(0, 20) : masterSayEnty.getMastermessage();
		String url = masterSayEnty.getShareurl();
		String imageUrl = masterSayEnty.getMastericon();
		// Passed as false, so the share dialog is opened without the call-app option.
		boolean isCallApp = false;
		proShareDialog.showShareDialog(title, description, url, imageUrl, isCallApp);
	}
	
	/**
	 * The back arrow and the system back key both end here, and the activity just finishes.
	 */
	private void goBack() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Routes the back key to goBack instead of calling super, so both exits behave the same.
		goBack();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so that Umeng analytics records
		// the time the page is in the foreground.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
