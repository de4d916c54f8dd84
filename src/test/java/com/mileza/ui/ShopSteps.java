/*
 * Shared steps for the shop owner's tests: owner() saves a login through SharePerferenceHelper,
 * home() starts a screen on it, and the rest read views, the StandInServer store and the dialogs
 * Robolectric has shown. Every wait polls through Wait.until, so a step returns as soon as its
 * condition holds.
 */
package com.mileza.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.standin.StandInServer;
import com.mileza.utils.SharePerferenceHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the shop owner's tests share: the owner logged in, the shop home, titles, results. */
class ShopSteps {

	/** The owner (user 2, shop 501) logged in, with the shop state a login keeps. */
	static void owner() {
		SharePerferenceHelper.saveToken("token-owner");
		SharePerferenceHelper.saveUserId("2");
		SharePerferenceHelper.saveOpened(true);
		SharePerferenceHelper.saveShopId(501);
	}

	/** The owner's shop home, its shop info arrived. */
	static NewOpenShopActivity home() {
		owner();
		NewOpenShopActivity home = Screens.start(NewOpenShopActivity.class);
		Wait.until(() -> !title(home, R.id.new_open_shop_titlebar).isEmpty());
		return home;
	}

	static String title(Activity activity, int titleBar) {
		// The title text sits in the bar's center TextView, looked up inside the given bar so
		// another bar on the screen cannot answer.
		return ((TextView) activity.findViewById(titleBar).findViewById(R.id.new_titlebar_center_tv)).getText().toString();
	}

	static NewTitleBar titleBar(Activity activity, int titleBar) {
		return (NewTitleBar) activity.findViewById(titleBar);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the next screen the app asks for, as the stand-in's answer may come first. */
	static Intent nextIntent() {
		// Peeking leaves the intent queued; Screens.nextIntent then takes it.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Screens.nextIntent();
	}

	static JSONObject shop(String userid) {
		// Returns the first shop whose userid field equals the string, e.g. "2" for the owner.
		return StandInServer.store.find("shops", "userid", userid);
	}

	/** Waits until no loading dialog is up: the stand-in's answer has been handled. */
	static void answered() {
		Wait.until(() -> {
			// Returns true at once when no loading dialog has been shown, so this never waits for
			// one to appear, only for one that is up to close.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof LoadingDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The title and the button of the prompt the shop screens show last (view_welcome_dialog), or null. */
	static String prompt() {
		Dialog dialog = promptDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.view_welcome_tv_title)).getText() + "|"
				+ ((TextView) dialog.findViewById(R.id.view_welcome_btn_ok)).getText();
	}

	private static Dialog promptDialog() {
		Dialog prompt = null;
		// Every matching dialog replaces the previous one, so the one shown latest wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.view_welcome_btn_ok) != null) {
				prompt = dialog;
			}
		}
		return prompt;
	}

	static void clickPrompt() {
		// A prompt must be showing: with none, promptDialog returns null and this throws
		// NullPointerException.
		promptDialog().findViewById(R.id.view_welcome_btn_ok).performClick();
	}
}
