/*
 * Treats the user as logged in whenever a non-empty token is stored locally.
 */
package com.mileza.utils;

import android.text.TextUtils;

/**
 * 当前用户
 */
public class Me {

	/**
	 * 是否已登录：保存了token即视为已登录，不向服务器校验
	 */
	public static boolean isLogin() {
		return !TextUtils.isEmpty(SharePerferenceHelper.getToken());
	}
}
