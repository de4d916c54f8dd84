/*
 * Checks the search opened from the home title bar. The tap shows ProSearchDialog, which carries
 * the home hint and loads the search page with the app id and token. Its button reads cancel while
 * the input is empty and search once text is typed, and searching calls a JavaScript function in
 * the loaded page instead of loading a new one. Back closes the dialog again.
 */
package com.mileza.ui;

import static com.mileza.ui.GoodDetailTest.loaded;
import static com.mileza.ui.GoodDetailTest.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.fragment.ProSearchDialog;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SearchTest {

	@Test
	public void theSearchBarOpensTheSearchPageWithTheHomeHintAndBackClosesIt() {
		MainActivity main = toMain("token-buyer", "1");
		main.findViewById(R.id.newmain_titlebar_rl_center).performClick();
		// Time is let pass so the dialog is showing before the static flag is read; the same holds
		// after back.
		Screens.idleFor(300);
		assertTrue(ProSearchDialog.isDialogShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.search_edit_title);
		assertEquals("进口牛奶", input.getHint().toString());
		assertEquals("http://www.shop.example/wap/tmpl/search.html?apptype=android&appid="
				+ SharePerferenceHelper.getAppId() + "&token=token-buyer", loaded(dialog.findViewById(R.id.search_webpage)));

		Button button = (Button) dialog.findViewById(R.id.search_btn_title);
		// With empty input the button cancels; any text turns it into the search button.
		assertEquals("取消", button.getText().toString());
		input.setText("牛奶");
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		// Searching does not reload the page: the query is passed, quoted, to searchInHome in the
		// page already loaded.
		assertEquals("javascript:searchInHome('牛奶')", loaded(dialog.findViewById(R.id.search_webpage)));

		dialog.onBackPressed();
		Screens.idleFor(300);
		assertFalse(ProSearchDialog.isDialogShowing());
	}
}
