/*
 * Extends WebView with a thin progress bar, an optional error overlay with a refresh button, and
 * listener hooks for title, load, error, URL interception and JavaScript alerts. load records the
 * first URL ever loaded and resets the load state. The WebViewClient shows the overlay on a load
 * error and hides it 500 ms after a successful finish, while the WebChromeClient drives the
 * progress bar. reloadUrl rebuilds the first URL's token parameter from the stored token, and
 * invokeJavascript builds a javascript: URL that calls a page function.
 */
package com.mileza.webviewinterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mileza.utils.SharePerferenceHelper;

public class BaseWebPage extends WebView {
	public String firstUrl;
	public String url;
	private ViewGroup frameView;
	private Button btn_refresh;
	/**
	 * Starts at INIT. It becomes FINISH only through the delayed hide in onPageFinished and ERROR
	 * on a received error, and load or reloadUrl set it back to INIT.
	 */
	private int loadState = INIT_LOAD_STATE;
	private static final int INIT_LOAD_STATE = 1;
	private static final int LOAD_FINISH_STATE = 2;
	private static final int LOAD_ERROR_STATE = 0;
	private Handler handler = new Handler();

	public BaseWebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// The bar starts at 10, and onProgressChanged only writes values of 10 or more, so it
		// never shows less than that.
		progressbar.setProgress(10);
		// Absolute params pin a 6-pixel-high bar at the content's top-left. onScrollChanged moves
		// it by the scroll offset so it stays at the top of the visible area.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		init();
	}

	private ProgressBar progressbar;
	public Context context;

	protected void init() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js新建窗口
	    setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When a listener is set, its answer alone decides whether the WebView skips the
				// URL; otherwise the default handling applies.
				return mOnInterceptUrlListener == null ? super
						.shouldOverrideUrlLoading(view, url) : mOnInterceptUrlListener
						.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				if(btn_refresh != null){
					btn_refresh.setClickable(false);
				}

				if (mOnLoadListener != null) {
					mOnLoadListener.onPageLoadStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (frameView != null && btn_refresh != null) {
					// The overlay is hidden only while the state is still INIT, so after an error
					// it stays visible until load or reloadUrl resets the state. The 500 ms delay
					// keeps the state at INIT until the hide runs.
					if (loadState == INIT_LOAD_STATE) {
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								loadState = LOAD_FINISH_STATE;
								frameView.setVisibility(View.GONE);

								
							}
						}, 500);
					}
					btn_refresh.setClickable(true);
				}

				if (mOnLoadListener != null) {
					mOnLoadListener.onPageLoadFinished(view, url);
				}
			}
			

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Both views come only from setFrameView. Without them, errors still reach the
				// listener, but no overlay appears.
				if (frameView != null && btn_refresh != null) {
					

					loadState = LOAD_ERROR_STATE;
					frameView.setVisibility(View.VISIBLE);
					btn_refresh.setClickable(true);
				}

				if (mOnReceivedErrorListener != null) {
					mOnReceivedErrorListener.onReceivedError(view, errorCode,
							description, failingUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		});
	    setWebChromeClient(new WebChromeClient(){

	    	
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (mOnReceivedTitleListener != null) {
					mOnReceivedTitleListener.onReceivedTitle(view, title);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				boolean b;
				// The listener's return value is ignored. The alert result is cancelled and true
				// is returned, so the WebView shows no dialog of its own.
				if (mOnJsAlertListener != null) {
					mOnJsAlertListener.shouldJsAlertLoading(view, url, message);
					result.cancel();
					b = true;
				} else {
					b = super.onJsAlert(view, url, message, result);
				}
				return b;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and any lower value shows it again, so a new load
				// brings it back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);//加载完网页进度条消失
				} else {
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					if (newProgress >= 10) {
						progressbar.setProgress(newProgress);//开始加载网页时显示进度条
					}
				}
				super.onProgressChanged(view, newProgress);

			}

	    });
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
				.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public int getLoadState() {
		return loadState;
	}

	public void resetLoadState() {
		loadState = INIT_LOAD_STATE;
	}

	public void load(String url) {
		// Only the first URL ever loaded is kept as firstUrl, which reloadUrl later rebuilds; url
		// tracks the latest one.
		if(firstUrl == null){
			firstUrl = url;
		}
		
		this.url = url;
		
		resetLoadState();
		loadUrl(url);
	}

	public void reloadUrl() {
		resetLoadState();
		   // firstUrl is read here without a null check, so load must have run first. If "&token="
		   // is absent, indexOf gives -1 and index becomes 6.
		   int index = firstUrl.indexOf("&token=") + 7;  //截取token的下标
		   int len = firstUrl.length(); //获得原始连接的长度
		   String token = SharePerferenceHelper.getToken();
		   // Example: for "p?a&token=" (length 10), index is 3+7=10, equal to the length, so the
		   // parameter is empty and the stored token is appended. If the URL carries a value and
		   // no token is stored, it is cut back to end at "&token=". Otherwise the current page is
		   // reloaded.
		   if(!TextUtils.isEmpty(firstUrl) && (index ==len) && !TextUtils.isEmpty(token)) { 
			   // 原始链接中token为空时拼接SharePerference中的token
			   firstUrl = firstUrl + token;
			   load(firstUrl);
		   } else if(!TextUtils.isEmpty(firstUrl) && firstUrl.contains("&token=") && (index<len) && TextUtils.isEmpty(token)) {
			   firstUrl = firstUrl.substring(0, index); //如果原始链接携带token并且sp中token为空则截取token参数
			   load(firstUrl);
		   } else { 
			   reload(); 
		   }
	}

	public void setOnReceivedTitleListener(OnReceivedTitleListener listener) {
		mOnReceivedTitleListener = listener;
	}

	public void setOnReceivedErrorListener(OnReceivedErrorListener listener) {
		mOnReceivedErrorListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setOnInterceptUrlListener(OnInterceptUrlListener listener) {
		mOnInterceptUrlListener = listener;
	}

	public void setOnJsAlertListener(OnJsAlertListener listener) {
		mOnJsAlertListener = listener;
	}

	private OnReceivedTitleListener mOnReceivedTitleListener;
	private OnReceivedErrorListener mOnReceivedErrorListener;
	private OnLoadListener mOnLoadListener;
	private OnInterceptUrlListener mOnInterceptUrlListener;
	private OnJsAlertListener mOnJsAlertListener;

	public interface OnReceivedTitleListener {
		void onReceivedTitle(WebView view, String title);
	}

	public interface OnReceivedErrorListener {
		void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl);
	}

	public interface OnLoadListener {
		void onPageLoadStarted(WebView view, String url, Bitmap favicon);

		void onPageLoadFinished(WebView view, String url);
	}

	public interface OnInterceptUrlListener {
		boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	public interface OnJsAlertListener {
		boolean shouldJsAlertLoading(WebView view, String url, String message);
	}

	public void setFrameView(ViewGroup frameView, Button btn_refresh) {
		this.frameView = frameView;
		this.btn_refresh = btn_refresh;
	}
	
	/**
	 * 对要传的参数进行判定，判断参数是否为json格式的,根据不同格式来决定是否加单引号
	 * @param functionName
	 * @param args 参数(个数为0,传json则isJson true，传非json则false)
	 */

    public void invokeJavascript(String functionName, String[] args, boolean isJson) {
        // Example: "f" with {"a","b"} and isJson false builds "javascript:f('a','b')", and with
        // isJson true builds "javascript:f(a,b)". Arguments are inserted as given, with no
        // escaping.
        String c = isJson ? "" : "'"; // 首尾参数是否加单引号
        String inv = "javascript:" + functionName + "(" + c; // 调用js 拼接函数
        if (args.length == 0) { // 判断时候有参数
            inv += ")";
        } else {
            for (int i = 0; i < args.length; i++) {
                if (i == (args.length - 1)) { // 最后一个参数
                    inv += args[i] + c + ")";
                } else {
                    inv += args[i] + c + "," + c; // 多个参数进行拼接(中间的参数)
                }
            }
        }
        BaseWebPage.this.loadUrl(inv);
    }

}
