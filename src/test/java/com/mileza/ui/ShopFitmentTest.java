/*
 * Drives the shop's theme list and checks which theme is marked in use, first after tapping a
 * row's use button and then after using a theme from its preview screen and coming back. list
 * waits until all three themes have arrived before anything is read. rows turns every row into a
 * bracketed group of its visible texts, so the whole list compares against one literal. Each test
 * also reads shop record "2" from the store to confirm the choice was saved and not only shown.
 */
package com.mileza.ui;

import static com.mileza.ui.Feed.returnResult;
import static com.mileza.ui.Feed.row;
import static com.mileza.ui.Feed.shown;
import static com.mileza.ui.ShopSteps.shop;
import static com.mileza.ui.ShopSteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ShopFitmentTest {

	@Test
	public void theThemesShowWhichIsInUseAndAnotherOneIsUsed() {
		NewOpenShopActivity home = ShopSteps.home();
		ShopHomeTest.click(home, 0, 2);
		ShopFitmentActivity fitment = Screens.next(ShopFitmentActivity.class);
		ListView list = list(fitment);
		// Only the first theme starts as 使用中; the others offer 使用.
		assertEquals("[清新绿, 预览, 使用中][暖阳橙, 预览, 使用][简约白, 预览, 使用]", rows(list));

		// button_theme_state1 of row 1 is the use button of the second theme.
		row(list, 1).findViewById(R.id.button_theme_state1).performClick();
		// The stored decorateid is checked before the list, so a failure shows whether the change
		// was not saved or only not shown.
		Wait.until(() -> "2".equals(shop("2").getString("decorateid")));
		Wait.until(() -> rows(list).equals("[清新绿, 预览, 使用][暖阳橙, 预览, 使用中][简约白, 预览, 使用]"));
	}

	@Test
	public void aThemeUsedFromItsPreviewIsMarkedInTheListOnReturn() {
		// The ten-character text repeated 100 times gives 1000 characters, so the assertion below
		// proves the preview shows the whole description.
		String description = "白底黑字，两列商品。".repeat(100);
		// Stored on theme 3 before the screen starts, so the list and the preview both receive it.
		StandInServer.store.find("decorates", "id", "3").put("description", description);
		ShopSteps.owner();
		ShopFitmentActivity fitment = Screens.start(ShopFitmentActivity.class);
		ListView list = list(fitment);
		row(list, 2).findViewById(R.id.button_theme_state2).performClick();
		// The preview is started from the captured intent so that the same intent can be handed
		// back to returnResult later.
		Intent previewRequest = Screens.nextIntent();
		PreViewActivity preview = Screens.start(PreViewActivity.class, previewRequest);
		assertEquals("简约白|" + description + "|使用", text(preview, R.id.fitment_preview_title) + "|"
				+ text(preview, R.id.fitment_preview_description) + "|" + text(preview, R.id.fitment_preview_use));

		preview.findViewById(R.id.fitment_preview_use).performClick();
		Wait.until(() -> "使用中".equals(text(preview, R.id.fitment_preview_use)));
		assertEquals("3", shop("2").getString("decorateid"));
		preview.onBackPressed();
		// The list's marks are expected to follow from this result, which is the preview's answer
		// to previewRequest.
		returnResult(fitment, previewRequest, preview);
		Wait.until(() -> rows(list).equals("[清新绿, 预览, 使用][暖阳橙, 预览, 使用][简约白, 预览, 使用中]"));
	}

	private static ListView list(ShopFitmentActivity fitment) {
		ListView list = (ListView) fitment.findViewById(R.id.shop_fitment_lv);
		// The adapter fills after the screen opens; reading earlier would compare a partial list.
		Wait.until(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Concatenated without separators, e.g. "[清新绿, 预览, 使用中][暖阳橙, 预览, 使用]…".
			rows.append(shown(row(list, i)));
		}
		return rows.toString();
	}
}
