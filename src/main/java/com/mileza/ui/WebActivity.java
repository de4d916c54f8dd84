/*
 * Shows a web page under a general title bar, whose parts are set by intent extras and page
 * events. The left back icon walks back through the page history or closes the screen, and the
 * left text can close the screen directly. The right share icon appears once the page raises a JS
 * alert event; tapping it passes that event's message to the page's share handling. loadUrl
 * registers the page listeners before calling the base loader, so they are in place when loading
 * starts.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.webviewinterface.BaseWebPage;
import com.mileza.webviewinterface.WebPage;

public class WebActivity extends BaseWebActivity {

	private int leftText = -1;
	private int rightText = -1;

	/* 分享消息到平台的消息缓存 */
	private String message;

	public NewTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		leftText = getIntent().getIntExtra("lefttext", -1);
		rightText = getIntent().getIntExtra("righttext", -1);

		titleBar = new NewTitleBar(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addContentView(titleBar, layoutParams);
		// Only lefttext 0 shows a clickable 关闭 text; -1, the default, and any other value hide it.
		switch (leftText) {
		case -1:
			titleBar.setLeftText("", View.GONE);
			break;
		case 0:
			titleBar.setLeftText("关闭", View.VISIBLE);
			break;
		default:
			titleBar.setLeftText("", View.GONE);
			break;
		}
		switch (rightText) {
		case -1:
			titleBar.setRightText("", View.GONE);
			break;
		default:
			titleBar.setRightText("", View.GONE);
			break;
		}
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setCenterText("", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setCenterSize(500, LinearLayout.LayoutParams.MATCH_PARENT);
		titleBar.setRightImage(0, View.GONE);
		// 处理返回上一级网页
		titleBar.bindLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleBar.bindLeftTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (leftText) {
				case 0:
					finishActivity();
					break;
				default:
					break;
				}
			}
		});
		titleBar.bindRightBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing does nothing until a JS alert event has stored a non-empty message.
				if (!TextUtils.isEmpty(message)) {
					webPage.dealShareProtocol(message);
				}
			}
		});
		titleBar.bindRightTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void loadUrl() {

		webPage.setOnJsAlertEvent(new WebPage.OnJsAlertEvent() {

			@Override
			public void onJsAlertEvent(String message) {
				WebActivity.this.message = message;
				titleBar.setRightImage(R.drawable.btn_share, View.VISIBLE);
			}
		});

		webPage.setOnReceivedTitleListener(new BaseWebPage.OnReceivedTitleListener() {

			@Override
			public void onReceivedTitle(WebView view, String title) {

				// A non-blank title from the activity wins; a null or whitespace-only one falls
				// back to the title reported by the page.
				if (WebActivity.this.myTitle != null) {
					if (!WebActivity.this.myTitle.trim().equals("")) {
						titleBar.setCenterText(WebActivity.this.myTitle,
								View.VISIBLE);
					} else {
						titleBar.setCenterText(title, View.VISIBLE);
					}
				} else {
					titleBar.setCenterText(title, View.VISIBLE);
				}

			}
		});

		super.loadUrl();
	}

	public void goBack() {
		// When isFinishActivity is set, back closes the screen without walking the page history.
		if (isFinishActivity) {
			finishActivity();
		} else {
			if (webPage.canGoBack()) {
				webPage.goBack();
			} else {
				finishActivity();
			}
		}
	}

	/**
	 * Both back paths close through here, so the exit animation is applied whenever hasExitAnim is
	 * set.
	 */
	private void finishActivity() {
		finish();
		if (hasExitAnim) {
			overridePendingTransition(R.anim.no_anim, R.anim.left_out);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

}
