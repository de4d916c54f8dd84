/*
 * Shows a WebPage for the URL passed in the "url" argument, with a refresh button, a JavaScript
 * bridge and back navigation. The view is inflated once and reused across onCreateView calls.
 * onResume adds or strips the token value at the end of the URL so it matches the stored token.
 */
package com.mileza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mileza.R;
import com.mileza.ui.MainActivity;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

public class WebViewFragment extends Fragment {
	private String url;
	private View view;
	private Button btn_refresh;
	private RelativeLayout rl;
	private WebPage mWebPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			url = bundle.getString("url");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The cached view outlives a recreated fragment view. It is detached from its old parent
		// first, because a View that has a parent cannot be added to another.
		if (view == null) {
			initView();
		}
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private void initView() {
		view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_webview, null, true);
		rl = (RelativeLayout) view.findViewById(R.id.fram_rl);
		btn_refresh = (Button) view.findViewById(R.id.fram_btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blocks further taps while the reload runs; setFrameView below is given this same
				// button.
				btn_refresh.setClickable(false);
				mWebPage.reloadUrl();
			}
		});
		mWebPage = (WebPage) view.findViewById(R.id.fragment_webview_webpage);
		mWebPage.setFrameView(rl, btn_refresh);
		// The hosting activity must be MainActivity, or this cast fails.
		mWebPage.setViewPager(((MainActivity) getActivity()).mPageVp);
		mWebPage.addJavascriptInterface(new WebInterface(getActivity(), mWebPage), "mallInterface");
		if (!TextUtils.isEmpty(url)) {
			mWebPage.load(url);
		}
	}

	/**
	 * 刷新页面
	 */
	public void reloadUrl(){
		mWebPage.reloadUrl();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 仅处理带有 token 参数的地址
		if (TextUtils.isEmpty(url) || url.indexOf("&token=") < 0) {
			return;
		}
		// Index just past "&token=" (7 characters), which is where the token value starts.
		int key1=url.indexOf("&token=")+7;
		int length=url.length();
		// Example: "...&token=" with a stored token "abc" becomes "...&token=abc" and is loaded;
		// with an empty stored token, "...&token=abc" is cut back to "...&token=". A URL that
		// already carries a value while a token is stored is left unchanged.
		if(!TextUtils.isEmpty(url)&&key1==length&&!TextUtils.isEmpty(SharePerferenceHelper.getToken()))
		{
			url+=SharePerferenceHelper.getToken();
			mWebPage.load(url);
		}
		else if(!TextUtils.isEmpty(url)&&key1<length&&TextUtils.isEmpty(SharePerferenceHelper.getToken()))
		{
			url=url.substring(0,key1);
			mWebPage.load(url);
		}
	}

	
	/**
	 * Returns true when the web history handled the back press, so the caller should not handle it
	 * too.
	 */
	public boolean goBack() {
		if (mWebPage != null && mWebPage.canGoBack()) {
			mWebPage.goBack();
			return true;
		}
		return false;
	}
}
