/*
 * Full-screen search dialog with an input box and a button over a WebPage loaded with a search
 * page. Typing flips the button between a search label and a cancel label, and both the button and
 * the keyboard action dispatch on that label. A search sends the trimmed text to the page's
 * searchInHome script and to the OnSearchListener. startShowAnimation animates the search box
 * open, and cancleSearchDialogWithAnim shrinks it and cancels the dialog when the shrink ends. The
 * static methods keep a single shared instance and cancel the previous one before showing a new
 * one.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.mileza.R;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.WebPage;

/**
 *
 * @Title:ProSearchDialog
 * @Description:搜索框
 */
public class ProSearchDialog extends Dialog {

	private Activity activity;
	private View contentView;
	private RelativeLayout rl_search;
	private EditText et_search;
	private Button btn_search;
	private WebPage webPage;
	private ViewWrapper viewWrapper1;
	private LayoutInflater mLayoutInflater;
	//输入法管理器
	private InputMethodManager imm;
	/**
	 * Single shared instance. showSearchDialog replaces it, and isDialogShowing and the static
	 * cancel go through it.
	 */
	private static ProSearchDialog mSearchDialog = null;
	private LinearLayout ll_search;
	//搜索框的宽度
	private int rlSearchWidth = 0;
	/**
	 * Stays 0 until startShowAnimation runs, so without that call the cancel animation shrinks the
	 * box to width 0.
	 */
	private int animStartW = 0;

	public ProSearchDialog(Activity activity, boolean cancelable, int theme) {
		super(activity, theme);
		initView(activity, cancelable);
	}

	public ProSearchDialog(Activity activity) {
		this(activity, true, R.style.searchDialogStyle);
		this.activity = activity;
		setCanceledOnTouchOutside(true);
	}

	private void initView(Activity activity, boolean cancelable) {
		this.activity = activity;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(true);
		imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.dialog_search, null);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		setContentView(contentView);

		ll_search = (LinearLayout) contentView.findViewById(R.id.search_layout);
		rl_search = (RelativeLayout) contentView.findViewById(R.id.search_rl_title);
		et_search = (EditText) contentView.findViewById(R.id.search_edit_title);
		btn_search = (Button) contentView.findViewById(R.id.search_btn_title);
		webPage = (WebPage) contentView.findViewById(R.id.search_webpage);
		webPage.load(WebUtil.toUrlForFirstPage("http://www.shop.example/wap/tmpl/search.html"));
		viewWrapper1 = new ViewWrapper(rl_search);

		// The measured width is only known after layout, so it is read in a posted runnable;
		// rlSearchWidth is the full width that both animations use as their wide end.
		rl_search.post(new Runnable() {
			@Override
			public void run() {
				rlSearchWidth = rl_search.getMeasuredWidth();
			}
		});
		setListener();
		Window mWindow = getWindow();
		WindowManager.LayoutParams wl = mWindow.getAttributes();

		// Vertical fill plus setLayout with the screen size below makes the window cover the whole
		// display.
		wl.gravity = Gravity.FILL_VERTICAL;
		mWindow.setAttributes(wl);
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mWindow.setLayout(width, height);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void setListener() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int count) {
				// The button label doubles as state: non-empty text shows the search label and
				// empty text shows the cancel label, and the click and editor handlers below
				// compare against exactly these strings.
				if(arg0 != null && !TextUtils.isEmpty(arg0.toString())){
					btn_search.setText("搜索");
				}else{
					btn_search.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(btn_search.getText().toString().equals("搜索") && mOnSearchListener != null){
					search();
				}
				// Always returns true, so the keyboard action is consumed even when nothing is
				// searched.
				return true;
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = btn_search.getText().toString();
				if(str.equals("取消")) {
					cancleSearchDialogWithAnim();
				} else if(str.equals("搜索") && mOnSearchListener != null){
					search();
				}
			}
		});
	}

	@Override
	public void show() {
		//Activity isFinishng返回Activity是否正在被回收
		if(activity != null && (activity == null || !activity.isFinishing())){
			super.show();
			imm.showSoftInputFromInputMethod(et_search.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			et_search.requestFocus();
		}
	}

	@Override
	public void cancel() {
		//Activity isFinishng返回Activity是否正在被回收
		if(activity != null && (activity == null || !activity.isFinishing())){
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			super.cancel();
		}

	}

	@Override
	public void onBackPressed() {
		// Back goes through the shrink animation instead of cancelling at once.
		cancleSearchDialogWithAnim();
	}

	public void setEtHint(String hint) {
		et_search.setHint(hint);
	}

	public void reloadView() {
		webPage.reloadUrl();
	}

	private void search() {
		// Uses the trimmed text, so blank or whitespace-only input does nothing. mOnSearchListener
		// must be set, which both callers check before calling.
		String searchType = et_search.getText().toString().trim();
		if (!TextUtils.isEmpty(searchType)) {
			webPage.invokeJavascript("searchInHome", new String[]{searchType}, false);
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			mOnSearchListener.onSearch(searchType);
		}
	}

	/**
	 * animStartW is kept so the cancel animation shrinks back to the same width.
	 */
	public void startShowAnimation(final int startW, final int duration) {
		animStartW = startW;
		// Posted after the measuring runnable in initView, so rlSearchWidth is normally set by the
		// time the box grows from startW to it while the button scales in from zero.
		rl_search.post(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator.ofInt(viewWrapper1, "width", startW, rlSearchWidth)
						.setDuration(duration).start();
				ObjectAnimator.ofFloat(btn_search, "scaleX", 0.0f, 1.0f).setDuration(duration)
						.start();
				ObjectAnimator.ofFloat(btn_search, "scaleY", 0.0f, 1.0f).setDuration(duration)
						.start();
			}
		});
	}

	public void startCancelAnimation(int endW, int duration, Animator.AnimatorListener animatorListener) {
		//搜索框宽度从当前宽度收缩到endW
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(viewWrapper1, "width",rlSearchWidth, endW);
		//动画监听
		objectAnimator.addListener(animatorListener);
		//设置动画时间
		objectAnimator.setDuration(duration).start();
		//搜索框按钮逐渐消失
		ObjectAnimator.ofFloat(btn_search, "scaleX", 1f, 0f).setDuration(duration).start();
		ObjectAnimator.ofFloat(btn_search, "scaleY", 1f, 0f).setDuration(duration).start();
	}

	public void cancleSearchDialogWithAnim() {
		// The shrink lasts 200 ms. When it ends, this dialog is cancelled, through the static
		// method when it is the shared instance.
		startCancelAnimation(animStartW, 200, new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the shared instance goes through cancleSearchDialog, which also clears the
				// static reference; any other instance is cancelled directly.
				if (mSearchDialog == ProSearchDialog.this) {
					cancleSearchDialog();
				} else {
					ProSearchDialog.this.cancel();
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	// 受影响的View作为参数，ViewWrapper类提供了getWidth和setWidth方法供属性动画框架访问。
	private class ViewWrapper {
		private View mTargetView;

		public ViewWrapper(View target) {
			mTargetView = target;
		}

		/**
		 * The property animator reaches getWidth and setWidth by the name "width". They act on the
		 * layout params, and requestLayout makes the new width take effect.
		 */
		public int getWidth() {
			return mTargetView.getLayoutParams().width;
		}

		public void setWidth(int width) {
			mTargetView.getLayoutParams().width = width;
			mTargetView.requestLayout();
		}
	}

	/**
	 * 接口对象 创建搜索监听
	 */
	private OnSearchListener mOnSearchListener;

	public interface OnSearchListener {
		void onSearch(String text);
	}

	public void setOnSearchListener(OnSearchListener l) {
		mOnSearchListener = l;
	}

	public static boolean isDialogShowing(){
		// False when no shared instance exists or it is hidden.
		return  (mSearchDialog != null && mSearchDialog.isShowing());
	}

	public static ProSearchDialog showSearchDialog(Context context, OnSearchListener onSearchListener,
			DialogInterface.OnCancelListener onCancelListener) {
		// Any showing previous instance is cancelled first, so at most one shared dialog is on
		// screen. The context must be an Activity. Listeners are attached only after show.
		cancleSearchDialog();
		mSearchDialog = new ProSearchDialog((Activity)context);
		mSearchDialog.show();
		mSearchDialog.setOnSearchListener(onSearchListener);
		if (onCancelListener != null) {
			mSearchDialog.setOnCancelListener(onCancelListener);
		}
		return mSearchDialog;
	}

	public static ProSearchDialog showSearchDialog(Context context, OnSearchListener onSearchListener){
	   return showSearchDialog(context, onSearchListener, null);
	}

	public static void cancleSearchDialog() {
		try {
			// Only a showing instance is cancelled and cleared; a hidden one stays referenced.
			// Exceptions from cancel are printed and swallowed, leaving mSearchDialog unchanged.
			if(mSearchDialog != null && isDialogShowing()){
				mSearchDialog.cancel();
				mSearchDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
