/*
 * WebView subclass that routes navigation and alert() messages from its pages to native screens.
 * Link clicks are taken over unless pay mode is on or filtering is off: register links open
 * registration or a toast, and all others go to WebJumpUtil. alert() text works as a command
 * protocol, where a prefix picks the handler and the rest is split on fixed separators for
 * sharing, payment, cart and view jumps. Host screens set pay mode, filtering and an
 * OnJsAlertEvent for plain xlshare messages.
 */
package com.mileza.webviewinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mileza.fragment.ProShareDialog;
import com.mileza.ui.GouwucheActivity;
import com.mileza.ui.RegisterActivity;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.ShareUtils;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;
import com.mileza.wxpay.PingPayUtil;

public class WebPage extends BaseWebPage {
	/**
	 * Receives only messages that start with "xlshare" but not "xlshareto" or "xlshareclick"; when
	 * it is unset, those messages are ignored.
	 */
	private OnJsAlertEvent onJsAlertEvent;
	private ViewPager mViewPager;
	private int minY = 0;
	private int maxY = 340;
	private boolean isPayUrl = false;
	/**
	 * Defaults to true, so every link is intercepted until setFillter(false) or setPayUrl(true) is
	 * called.
	 */
	private boolean isFillter = true;// 是否拦截得到的Url
	public WebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Cache is off so each load fetches fresh pages; the listeners are installed only after
		// this setting.
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		initView();
	}
	
	protected void initView() {
		setOnInterceptUrlListener(new OnInterceptUrlListener() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isIntercept = false;
				Log.e("shouldOverrideUrlLoading  ", "" + url);
				// Lowercasing is used only for matching, so "Member/Register.html" also matches;
				// the original url is what is passed on.
				String lowcaseUrl = url.toLowerCase().trim();
				if (!isPayUrl&&isFillter) {
					if (lowcaseUrl.contains("member/register.html")) {
						String token = SharePerferenceHelper.getToken();
						if (TextUtils.isEmpty(token)) {
							Intent intent_register = new Intent(context, RegisterActivity.class);
							intent_register.putExtra("to_witch_page", RegisterActivity.to_main_page);
							context.startActivity(intent_register);
						}else{	
							Tools.toastShow("您已经是鲜Life会员");
						}
						// Returning true keeps the WebView from loading the link itself.
						isIntercept = true;
					}else{
						// 交给跳转工具处理，无论结果如何都拦截
						WebJumpUtil.jump(context, WebPage.this, firstUrl, url);
						isIntercept = true;
					}
				}
				// Stays false in pay mode or with filtering off, and the WebView then loads the
				// url normally.
				return isIntercept;
			}
		});
		
		setOnJsAlertListener(new OnJsAlertListener() {
			@Override
			public boolean shouldJsAlertLoading(WebView view, String url, String message) {
				Log.e("OnJsAlertListener  ", "" + message);
				// Order matters: "xlshareto" and "xlshareclick" both start with "xlshare", so they
				// must be tested before the plain "xlshare" branch or they would reach
				// onJsAlertEvent.
				if (message.startsWith("xlshareto")) {
					dealShareToProtocol(message);
				}else if (message.startsWith("xlshareclick")) {
					dealShareProtocol(message);
				}else if (message.startsWith("xlshare")) {
					if (onJsAlertEvent!=null) {
						onJsAlertEvent.onJsAlertEvent(message);
					}
				}else if (message.startsWith("viewgoto")||message.startsWith("viewback")) {
					//viewgoto和viewback开头
					Tools.dealViewGotoProtocol(context, message);
				}else if (message.startsWith("gotobuy")) {
					dealBalanceProtocol(message);
				}else if (message.startsWith("gotoShopCar")) {
					dealGotoCartProtocol(message);
				}else if (message.startsWith("PingPay")) {
					dealPingPayProtocol(message);
				}else if (message.startsWith("controllergoto")) {
					Tools.dealControllerProtocol(context, message);
				}
				return false;
			}
		});
		
		
	}
	
	public interface OnJsAlertEvent {
		void onJsAlertEvent(String message);
	}

	public void setOnJsAlertEvent(OnJsAlertEvent onJsAlertEvent) {
		this.onJsAlertEvent = onJsAlertEvent;
	}

	public void setPayUrl(boolean isPayUrl) {
		this.isPayUrl = isPayUrl;
	}

	public void setFillter(boolean isFillter) {
		this.isFillter = isFillter;
	}

	/**
	 * Format "xlshareclick|entry|entry…", where each entry is split on "&:" into channel, title,
	 * image, description and target url. For example "weibo&:T&:img&:D&:u" gives title T, image
	 * img, description D and url u. Each entry needs all five fields or indexing throws.
	 */
	public void dealShareProtocol(String message) {
		String shareMsg[] = message.split("\\|");
		if (shareMsg != null && shareMsg.length > 1) {
			ProShareDialog proShareDialog = new ProShareDialog((Activity) context);
			// Index 0 is the prefix and is skipped; unknown channel names are ignored, and one
			// dialog is configured for every listed channel.
			for (int i = 1; i < shareMsg.length; i++) {
				String msg[] = shareMsg[i].split("\\&:");
				String sharetitle = msg[1];
				String sharedescription = msg[3];
				String shareTargetUrl = msg[4];
				String shareImageUrl = msg[2];
				if (msg[0].equals("weixinhaoyou")) {
					proShareDialog.setShareWXFriendConfig(sharetitle, sharedescription, shareTargetUrl, shareImageUrl, false);
				} else if (msg[0].equals("weixinpengyouquan")) {
					proShareDialog.setShareWXCircleConfig(sharetitle, sharedescription, shareTargetUrl, shareImageUrl, false);
				} else if (msg[0].equals("weibo")) {
					proShareDialog.setShareSinaConfig(sharetitle, sharedescription, shareTargetUrl, shareImageUrl, false);
				} else if (msg[0].equals("qqhaoyou")) {
					proShareDialog.setShareQQFriendConfig(sharetitle, sharedescription, shareTargetUrl, shareImageUrl, false);
				}
			}
			// Shown once, after all entries are applied, and only when at least one entry follows
			// the prefix.
			proShareDialog.showShareDialog();
		}
	}

	//分享协议格式：xlshareto|渠道|标题|图片地址|描述|链接
	private void dealShareToProtocol(String message) {
		// The share channels are initialised on every call, before parsing; the message needs at
		// least six fields or indexing throws.
		ShareUtils.initWeixinShare(context);
		ShareUtils.initSinaShare(context);
		ShareUtils.initShareQQ((Activity) context);
		String shareMsg[] = message.split("\\|");
		String sharetitle = shareMsg[2];
		String sharedescription = shareMsg[4];
		String shareTargetUrl = shareMsg[5];
		String shareImageUrl = shareMsg[3];
		if (shareMsg[1].equals("weixinhaoyou")) {
			ShareUtils.shareToWeixin(ShareUtils.WEIXIN_FRIEND, sharetitle, sharedescription, shareTargetUrl, shareImageUrl, false);
		} else if (shareMsg[1].equals("weixinpengyouquan")) {
			ShareUtils.shareToWeixin(ShareUtils.WEIXIN_CIRCLE, sharetitle, sharedescription, shareTargetUrl, shareImageUrl, false);
		} else if (shareMsg[1].equals("weibo")) {
			// This channel gets no description, unlike the others.
			ShareUtils.sendMessage((Activity) context, sharetitle, shareImageUrl, shareTargetUrl, false);
		} else if (shareMsg[1].equals("qqhaoyou")) {
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", sharetitle);
			bundle.putString("imageUrl", shareImageUrl);
			bundle.putString("targetUrl", shareTargetUrl);
			bundle.putString("summary", sharedescription);
			ShareUtils.shareToQQ((Activity) context, bundle, false);
		}
	}
	
	/**
	 * 结算方法
	 * @param message
	 */
	private void dealBalanceProtocol(String message) {
		Tools.toastShow("去结算");
	}
	
	/**
	 * 前往购物车
	 * @param message
	 */
	private void dealGotoCartProtocol(String message) {
		Intent intent = new Intent(context, GouwucheActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 支付方法
	 * @param message
	 */
	private void dealPingPayProtocol(String message) {
		// Split on "|:": "PingPay|:A1|:t|:9.9" gives order "A1", pay type "t" and amount "9.9";
		// fewer than four parts throws.
		String msg[] = message.split("\\|:");
		String orderno = msg[1];
		String payType = msg[2];
		String orderReal = msg[3];
		PingPayUtil.requestCharge(context, orderno, payType, orderReal);  
	}
	
	public void setViewPager(ViewPager viewPager) {
		this.mViewPager = viewPager;
	}
}
