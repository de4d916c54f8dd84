/*
 * Shows a popup that slides up from the bottom and shares content to WeChat friends, WeChat
 * Moments, Sina or QQ through ShareUtils when an entry is tapped. Callers either pass one set of
 * content to the five-argument showShareDialog, which is then used for every platform, or call the
 * set...Config methods and then the no-argument showShareDialog. Whichever showShareDialog ran
 * last sets isAllSame, and isAllSame decides which fields onClick reads. Content is read from
 * fields only at tap time. The popup is built once and reused across calls.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mileza.R;
import com.mileza.utils.ShareUtils;

/**
 * Handles taps on the popup's four share entries and on its cancel button; each instance owns one
 * popup.
 */
public class ProShareDialog implements View.OnClickListener {
	private Activity activity;
	
	// 分享id相同
	private boolean isAllSame = false;
	
	// 微信好友是否显示
	private boolean wx_friend_visible = false;
	// 微信朋友圈是否显示
	private boolean wx_circle_visible = false;
	// 新浪是否显示
	private boolean sina_visible = false;
	// QQ好友是否显示
	private boolean qq_friend_visible = false;
	
	/**
	 * Created lazily on the first initShareDialog call and null until then.
	 */
	private PopupDialogFromDown popupDialogFromDown;
	
	// 分享id相同时
	private String title;
	private String description;
	private String shareUrl;
	private String imageUrl;
	private boolean isGoods;
	
	// 分享id不相同时
	// 微信好友
	private String wx_friend_title;
	private String wx_friend_description;
	private String wx_friend_shareUrl;
	private String wx_friend_imageUrl;
	private boolean wx_friend_isGoods;
	// 微信朋友圈
	private String wx_circle_title;
	private String wx_circle_description;
	private String wx_circle_shareUrl;
	private String wx_circle_imageUrl;
	private boolean wx_circle_isGoods;
	// 新浪
	private String sina_title;
	private String sina_description;
	private String sina_shareUrl;
	private String sina_imageUrl;
	private boolean sina_isGoods;
	// QQ好友
	private String qq_friend_title;
	private String qq_friend_description;
	private String qq_friend_shareUrl;
	private String qq_friend_imageUrl;
	private boolean qq_friend_isGoods;

	/**
	 * 分享分发
	 * @param activity
	 */
	public ProShareDialog(Activity activity) {
		this.activity = activity;
		isAllSame = false;
		// All three platforms are initialised once per instance, so they are ready before any
		// share call in onClick can run.
		ShareUtils.initWeixinShare(activity);
		ShareUtils.initSinaShare(activity);
		ShareUtils.initShareQQ(activity);
	}
	
	/**
	 * 初始化分享popup
	 */
	private void initShareDialog() {
		// Built only on the first call; later calls reuse the same popup, so its listeners are
		// attached once.
		if (null == popupDialogFromDown) {
			popupDialogFromDown = new PopupDialogFromDown(activity,
					R.layout.dialog_share_pro);
			
			Button btn_cancle = (Button) popupDialogFromDown.findViewById(R.id.btn_cancel);

			popupDialogFromDown.findViewById(R.id.share_weixin_friend)
					.setOnClickListener(this);
			popupDialogFromDown.findViewById(R.id.share_weixin_circle)
					.setOnClickListener(this);
			popupDialogFromDown.findViewById(R.id.share_sina)
					.setOnClickListener(this);
			popupDialogFromDown.findViewById(R.id.share_qq_friend)
					.setOnClickListener(this);

			btn_cancle.setOnClickListener(this);
		}
		// If the popup is already showing, visibility is not refreshed and show is not repeated,
		// but fields the caller stored just before still apply to the next tap.
		if (!popupDialogFromDown.isShowing()) {
			// In shared-content mode the two WeChat entries and Sina are made visible and the QQ
			// entry is hidden, whatever the per-platform flags hold.
			if (isAllSame) {
				popupDialogFromDown.findViewById(R.id.share_weixin_friend).setVisibility(View.VISIBLE);
				popupDialogFromDown.findViewById(R.id.share_weixin_circle).setVisibility(View.VISIBLE);
				
				popupDialogFromDown.findViewById(R.id.share_sina).setVisibility(View.VISIBLE);
				popupDialogFromDown.findViewById(R.id.share_sina).setVisibility(View.VISIBLE);
				
				popupDialogFromDown.findViewById(R.id.share_qq_friend).setVisibility(View.GONE);
			} else {
				// 按各平台的配置决定是否显示
				
				// 微信好友
				if (wx_friend_visible) {
					popupDialogFromDown.findViewById(R.id.share_weixin_friend).setVisibility(View.VISIBLE);
				} else {
					popupDialogFromDown.findViewById(R.id.share_weixin_friend).setVisibility(View.GONE);
				}
				
				// 微信朋友圈
				if (wx_circle_visible) {
					popupDialogFromDown.findViewById(R.id.share_weixin_circle).setVisibility(View.VISIBLE);
				} else {
					popupDialogFromDown.findViewById(R.id.share_weixin_circle).setVisibility(View.GONE);
				}
				
				// 新浪
				if (sina_visible) {
					popupDialogFromDown.findViewById(R.id.share_sina).setVisibility(View.VISIBLE);
				} else {
					popupDialogFromDown.findViewById(R.id.share_sina).setVisibility(View.GONE);
				}
				
				// QQ好友
				if (qq_friend_visible) {
					popupDialogFromDown.findViewById(R.id.share_qq_friend).setVisibility(View.VISIBLE);
				} else {
					popupDialogFromDown.findViewById(R.id.share_qq_friend).setVisibility(View.GONE);
				}
			}
			
			popupDialogFromDown.show();
		}
	}
	
	/**
	 * 显示分享框框
	 * @param title
	 * @param description
	 * @param shareUrl
	 */
	public void showShareDialog(String title, String description, String shareUrl, String imageUrl, boolean isGoods){
		// Content is stored before initShareDialog runs, so later taps send these values.
		this.title = title;
		this.description = description;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		this.isGoods = isGoods;
		
		isAllSame = true;
		
		initShareDialog();
	}
	
	/**
	 * 显示分享框框
	 */
	public void showShareDialog(){ 
		// Uses content stored earlier by the set...Config methods; a platform never configured
		// stays hidden, and its fields stay null.
		isAllSame = false;
		
		initShareDialog();
	}

	// 设置微信好友分享配置
	public void setShareWXFriendConfig(String title, String description, String shareUrl, String imageUrl, boolean isGoods){
		// Configuring also marks the entry visible; it must run before the no-argument
		// showShareDialog for the entry to appear on that show.
		wx_friend_visible = true;
		
		wx_friend_title = title;
		wx_friend_description = description;
		wx_friend_shareUrl = shareUrl;
		wx_friend_imageUrl = imageUrl;
		wx_friend_isGoods = isGoods;
	}
	
	// 设置微信朋友圈分享配置
	public void setShareWXCircleConfig(String title, String description, String shareUrl, String imageUrl, boolean isGoods){
		wx_circle_visible = true;
		
		wx_circle_title = title;
		wx_circle_description = description;
		wx_circle_shareUrl = shareUrl;
		wx_circle_imageUrl = imageUrl;
		wx_circle_isGoods = isGoods;
	}
	
	// 设置新浪分享配置
	public void setShareSinaConfig(String title, String description, String shareUrl, String imageUrl, boolean isGoods){
		sina_visible = true;
		
		sina_title = title;
		sina_description = description;
		sina_shareUrl = shareUrl;
		sina_imageUrl = imageUrl;
		sina_isGoods = isGoods;
	}
	
	// 设置QQ好友分享配置
	public void setShareQQFriendConfig(String title, String description, String shareUrl, String imageUrl, boolean isGoods){
		qq_friend_visible = true;
		
		qq_friend_title = title;
		qq_friend_description = description;
		qq_friend_shareUrl = shareUrl;
		qq_friend_imageUrl = imageUrl;
		qq_friend_isGoods = isGoods;
	}

	@Override
	public void onClick(View v) {
		// Each share case dismisses the popup first and then chooses the shared or per-platform
		// fields by isAllSame; popupDialogFromDown is non-null here because listeners are only
		// attached after it is built.
		switch (v.getId()) {
		// 取消
		case R.id.btn_cancel:
			popupDialogFromDown.dismiss();
			break;
			
		// 微信好友
		case R.id.share_weixin_friend:
			popupDialogFromDown.dismiss();
			if (isAllSame) {
				ShareUtils.shareToWeixin(ShareUtils.WEIXIN_FRIEND, title, description, shareUrl, imageUrl, isGoods);
			} else {
				ShareUtils.shareToWeixin(ShareUtils.WEIXIN_FRIEND, wx_friend_title, wx_friend_description, wx_friend_shareUrl, wx_friend_imageUrl, wx_friend_isGoods);
			}
			break;
			
		// 微信朋友圈
		case R.id.share_weixin_circle:
			popupDialogFromDown.dismiss();
			if (isAllSame) {
				ShareUtils.shareToWeixin(ShareUtils.WEIXIN_CIRCLE, title, description, shareUrl, imageUrl, isGoods);
			} else {
				ShareUtils.shareToWeixin(ShareUtils.WEIXIN_CIRCLE, wx_circle_title, wx_circle_description, wx_circle_shareUrl, wx_circle_imageUrl, wx_circle_isGoods);
			}
			break;
		
		// 新浪分享
		case R.id.share_sina:
			popupDialogFromDown.dismiss();
			if (isAllSame) {
				// Sina receives only the title, the image URL and the share URL; the description
				// is not passed.
				ShareUtils.sendMessage(activity, title, imageUrl, shareUrl, isGoods);
			} else {
				ShareUtils.sendMessage(activity, sina_title, sina_imageUrl, sina_shareUrl, sina_isGoods);
			}
			break;
			
		// QQ好友
		case R.id.share_qq_friend:
			popupDialogFromDown.dismiss();
			// The QQ request is packed into a Bundle under fixed keys, with the share URL as
			// targetUrl and the description as summary, and handed to ShareUtils.shareToQQ
			// together with the isGoods flag.
			Bundle params = new Bundle();
			if (isAllSame) {
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("imageUrl", imageUrl);
				params.putString("targetUrl", shareUrl);
				params.putString("summary", description);
				
				ShareUtils.shareToQQ(activity, params, isGoods);
			} else {
				params.putInt("req_type", 1);
				params.putString("title", qq_friend_title);
				params.putString("imageUrl", qq_friend_imageUrl);
				params.putString("targetUrl", qq_friend_shareUrl);
				params.putString("summary", qq_friend_description);
				
				ShareUtils.shareToQQ(activity, params, qq_friend_isGoods);
			}
			
			break;
			
		default:
			break;
		}
	}
}
