/*
 * Shows a web page under a search title bar. The bar's back control and the system back key both
 * step back through the page's history, or close the screen when there is none. A non-empty search
 * term from the bar is passed to the page's searchInType script function.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.fragment.NewTypeTitleBar;

public class TypeWebActivity extends BaseWebActivity {

	private NewTypeTitleBar newTypeTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();

		newTypeTitleBar = new NewTypeTitleBar(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bar is added on top of the content already set up by super.initView() and spans the
		// full width.
		addContentView(newTypeTitleBar, layoutParams);

		// 处理返回上一级网页
		newTypeTitleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		newTypeTitleBar.setOnSearchListener(new NewTypeTitleBar.OnSearchListener() {

			@Override
			public void onSearch(String name) {
				// Empty search text is ignored, so the script is only ever called with a real
				// term.
				if (!TextUtils.isEmpty(name)) {
					webPage.invokeJavascript("searchInType", new String[] { name }, false);
				}
			}
		});
	}

	@Override
	public void loadUrl() {
		super.loadUrl();
	}

	public void goBack() {
		// The keyboard is hidden first so it does not stay open over the previous page or the
		// closing screen.
		newTypeTitleBar.hideKeyboard();

		if (webPage.canGoBack()) {
			webPage.goBack();
		} else {
			finish();
			if (hasExitAnim) {
				overridePendingTransition(R.anim.no_anim, R.anim.left_out);
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

}
