/*
 * Starts the app from SplashActivity under Robolectric in three states. On a first start, the
 * guide pager leads to MainActivity. On a later start with the StandInServer answering, the home
 * data is saved to SharePerferenceHelper and then shown. On a later start offline with nothing
 * saved, MainActivity shows its no-data block until a refresh succeeds. texts() flattens a view
 * group's texts so a whole tab bar compares as one string.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.NewMainTitileBar;
import com.mileza.standin.StandInServer;
import com.mileza.utils.SharePerferenceHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsThreeGuidePagesAndTheLastOneOpensTheMainScreen() {
		SplashActivity splash = Screens.start(SplashActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.guide).getVisibility());
		ViewPager pager = (ViewPager) splash.findViewById(R.id.activity_guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The last page (index 2 of 3) is selected before its button is looked up.
		pager.setCurrentItem(2);
		Button start = (Button) splash.findViewById(99999);
		assertEquals("开始体验", start.getText().toString());
		start.performClick();
		Screens.next(MainActivity.class);
	}

	@Test
	public void laterStartKeepsTheHomeDataAndTheMainScreenShowsIt() throws Exception {
		// With this flag false the splash view shows instead of the guide.
		SharePerferenceHelper.saveGuideOpenConfigure(false);
		SplashActivity splash = Screens.start(SplashActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash).getVisibility());
		// The tab list arrives asynchronously; the other saved values are checked only once it is
		// non-empty.
		Wait.until(() -> !SharePerferenceHelper.getMainTab().isEmpty());
		assertEquals("精选", new JSONArray(SharePerferenceHelper.getMainTab()).getJSONObject(0).getString("item"));
		assertEquals(10, new JSONArray(SharePerferenceHelper.getHomeItemPageCache(0)).length());
		assertEquals("进口牛奶", SharePerferenceHelper.getMainsearchhint());

		// Runs the clock three seconds so the splash has moved on to MainActivity before
		// Screens.next looks for it.
		Screens.idleFor(3000);
		MainActivity main = Screens.next(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_pager).getVisibility());
		assertEquals("[精选, 零食, 酒水, 活动]", texts((ViewGroup) main.findViewById(R.id.indicator)));
		assertEquals("进口牛奶", ((NewMainTitileBar) main.findViewById(R.id.activity_newmain_titlebar)).getCenterHintText());
		assertEquals("[商城, 购物车, 寻鲜, 卖手店, 我的]", texts((ViewGroup) main.findViewById(R.id.fg_banner)));
	}

	@Test
	public void withNoAnswerAndNothingKeptTheMainScreenAsksAgainOnRefresh() {
		SharePerferenceHelper.saveGuideOpenConfigure(false);
		// Offline, no request is answered, and a fresh test has no saved home data to fall back
		// on.
		StandInServer.offline = true;
		Screens.start(SplashActivity.class);
		Screens.idleFor(3000);
		MainActivity main = Screens.next(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_nodata_block).getVisibility());
		assertEquals("[]", texts((ViewGroup) main.findViewById(R.id.indicator)));

		// Going back online before the click lets the refresh's request be answered.
		StandInServer.offline = false;
		main.findViewById(R.id.main_nodata_btn).performClick();
		Wait.until(() -> main.findViewById(R.id.main_nodata_block).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_pager).getVisibility());
		assertEquals("[精选, 零食, 酒水, 活动]", texts((ViewGroup) main.findViewById(R.id.indicator)));
	}

	/** The texts shown in a group, in order. */
	static String texts(ViewGroup group) {
		StringBuilder all = new StringBuilder();
		collect(group, all);
		return "[" + all + "]";
	}

	private static void collect(View view, StringBuilder all) {
		// Empty TextViews are skipped, and Buttons count since they extend TextView; the walk is
		// depth first, parent before children. For texts "A", "" and "B" in order the result is
		// "[A, B]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			all.append(all.length() > 0 ? ", " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}
}
