/*
 * Static helpers shared across the app: display-size and unit conversion, version and storage
 * lookups, text spans and simple view animations, foreground-only toasts and message dialogs, the
 * shop-opened check, and parsing of page navigation messages into activity starts or finishes.
 * Screen size, the shared Toast and the message dialog are held in static fields and reused
 * between calls. The navigation entry points take messages such as "viewgoto||Class||args" or
 * "x|return|y", split them on pipes and either start a com.mileza.ui activity with typed extras or
 * finish activities through ActivityManagerUtil. Most helpers read resources and system services
 * from CustomApplication.Instance, so they need the application to be created first.
 */
package com.mileza.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.myviews.OneContentOneButtonDialog;
import com.mileza.ui.GouwucheActivity;
import com.mileza.ui.MainActivity;
import com.mileza.ui.NewOpenShopActivity;
import com.mileza.ui.NewUnOpenShopActivity;
import com.mileza.ui.NewWodeActivity;
import com.mileza.ui.NewXunXianActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {
	public static int RESULT_CANCELED = 0;
	/**
	 * -1 means not yet measured; the first getScreenWidth/getScreenHeight call fills it in, and it
	 * is kept for the rest of the process, so later display changes are not picked up.
	 */
	static int screenWidth = -1, screenHeight = -1;
	/**
	 * One Toast reused for every toastShow call; later calls change its text and show it again.
	 */
	private static Toast toast = null;
	/**
	 * The dialog currently or last shown for a "|||" message; dialogMsgShow builds a new one only
	 * when this is null or no longer showing.
	 */
	private static OneContentOneButtonDialog msgDialog = null;
	private static final String CACHE_DIR = "mileza";// 本地缓存目录

	/**
	 * 将Bitmap压缩为JPEG字节数组
	 * 
	 * @param bm
	 * @return byte[]
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		// Quality 100 keeps the most JPEG detail, so the array can be large for big bitmaps; an
		// exception from close is only printed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 图像压缩比
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] result = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 是否识别到SD卡
	 * 
	 * @return 是否识别到SD卡
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static int getScreenWidth() {
		if (screenWidth == -1) {
			WindowManager wm = (WindowManager) CustomApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
		}
		return screenWidth;
	}

	public static int getScreenHeight() {
		if (screenHeight == -1) {
			WindowManager wm = (WindowManager) CustomApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
			screenHeight = wm.getDefaultDisplay().getHeight();
		}
		return screenHeight;
	}

	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 15dp at
	 * density 1.5 gives 22.5 + 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取比例像素值
	 * */
	public static int getPxFrom750P(int width) {
		int screenWidth = getScreenWidth();
		// Scales a size from a 750-pixel-wide design to the real screen; multiplication comes
		// first so integer division truncates only once, e.g. 100 on a 1080-wide screen gives
		// 108000 / 750 = 144.
		int newWidth = width * screenWidth / 750;
		return newWidth;
	}

	public static int getPxFrom1080P(int width) {
		int screenWidth = getScreenWidth();
		int newWidth = width * screenWidth / 1080;
		return newWidth;
	}

	/**
	 * 获取时间
	 */
	public static long getTime() {
		Date date = new Date();
		long localTime = date.getTime();
		long sysTime = CustomApplication.sysTime;

		// A positive CustomApplication.sysTime takes priority over the device clock; zero or
		// negative falls back to local milliseconds.
		if (sysTime > 0)
			return sysTime;
		return localTime;
	}

	/**
	 * 获取应用版本号
	 */
	public static int getVersionForWeb(Context context) {
		// The context argument is ignored; the version always comes from the application instance.
		return Tools.getVersionCode(CustomApplication.Instance);
	}

	/**
	 * 获取应用当前版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup throws.
		int code = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			code = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取应用当前版本名
	 */
	public static String getVersionName(Context context) {
		// Stays "" when the package is not found.
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取系统版本号
	 */
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 判断sd卡是否可用
	 * */
	public static boolean isSDCardAvailable() {
		boolean result = false;
		if (("mounted").equals(Environment.getExternalStorageState())) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取指定的目录
	 */
	public static String getCacheDir() {
		// Returns "" when external storage is not mounted; otherwise the mileza folder is created
		// under its root if missing.
		if (isSDCardAvailable()) {
			final File file = Environment.getExternalStorageDirectory();

			// 检查指定的子文件夹是否存在
			final File f = new File(file.getAbsolutePath() + "/" + CACHE_DIR);
			if (!f.exists()) {
				f.mkdirs();
			}

			return f.getAbsolutePath();
		}

		return "";
	}

	/**
	 * 统计中文字符个数
	 * 
	 * @param text
	 */
	public static int hasChinese(String text) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(text);
		int count = 0;
		// The pattern has no groups, so groupCount() is 0 and the inner loop adds exactly one per
		// matched character in U+4E00–U+9FA5; "ab中文" gives 2.
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				count = count + 1;
			}
		}
		return count;
	}

	/**
	 * 旋转变换
	 * 
	 * @param view
	 */
	public static void startRotateAnimation(View view, float fromDegrees, float toDegrees) {
		// Both pivots at 0.5 relative to the view make it spin around its own center; fill-after
		// keeps the end angle after the 200 ms run.
		RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, // 开始角度与结束角度
				Animation.RELATIVE_TO_SELF, 0.5f, // 水平位置
				Animation.RELATIVE_TO_SELF, 0.5f); // 竖直位置
		ra.setFillAfter(true);
		ra.setDuration(200);
		view.setAnimation(ra);
		ra.startNow();
	}

	/**
	 * 透明度变换
	 * 
	 * @param view
	 */
	public static void startAlphaAnimation(View view, float fromAlpha, float toAlpha) {
		final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(600);
		animation.setFillAfter(true);
		view.setAnimation(animation);
		animation.startNow();
	}

	/**
	 * 尺寸放大，缩小效果
	 * 
	 * @param view
	 */
	public static void startScaleAnimation(View view) {
		// X scale stays 1 while Y grows from 0 to 1 with the default top-left pivot, so the view
		// unfolds downward from its top edge.
		final ScaleAnimation animation = new ScaleAnimation(1, 1, 0, 1);
		animation.setDuration(600);
		animation.setFillAfter(true);
		view.setAnimation(animation);
		animation.startNow();
	}

	public static boolean isTopActivity() {
		ActivityManager activityManager = (ActivityManager) CustomApplication.Instance
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = CustomApplication.Instance.getPackageName();
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		// Only the top activity of the most recent task is checked; it counts as foreground when
		// its package equals this app's package.
		if (tasksInfo.size() > 0) {
			System.out.println("---------------包名-----------" + tasksInfo.get(0).topActivity.getPackageName());
			// 栈顶的应用程序包名与你的程序包名相同则为执行
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
				return true;
		}
		return false;
	}

	public static void toastShow(String message) {
		if (isTopActivity()) { // 在前台才弹toast
			// A message containing "|||" becomes a one-button dialog instead of a toast; nothing
			// is shown at all while the app is in the background.
			if (message != null && message.contains("|||")) {
				dialogMsgShow(message);
			} else {
				if (toast == null) {
					toast = Toast.makeText(CustomApplication.Instance, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				} else {
					toast.setText(message);
				}
				toast.show();
			}
		}
	}

	private static void dialogMsgShow(String message) {
		// A second "|||" message that arrives while a dialog is still showing is dropped rather
		// than queued.
		if (msgDialog == null || !msgDialog.isShowing()) {
			// 有|||是弹出窗口的效果
			msgDialog = new OneContentOneButtonDialog(ActivityManagerUtil.getActivityManagerUtil().currentActivity(),
					new OneContentOneButtonDialog.OnOkClickListener() {
						@Override
						public void clickOK() {
							if (msgDialog != null)
								msgDialog.hideLoadingDialog();
						}
					});
			// Text is set before showDialog, and setDialogSize runs after it because it reads the
			// msgDialog field and the window that is showing.
			setMsgDialog(message, msgDialog);
			msgDialog.showDialog();
			setDialogSize();
		}
	}

	// 在dialog显示后将宽度设为屏幕宽度的80%
	private static void setDialogSize() {
		DisplayMetrics dm = ActivityManagerUtil.getActivityManagerUtil().currentActivity().getResources()
				.getDisplayMetrics();
		// 得到屏幕宽度
		int width = dm.widthPixels;
		// 80% of the screen width, e.g. 1080 px gives 864 px; height wraps the content.
		int w = (int) (width * 0.8); // 更改宽度系数
		Window window = msgDialog.getWindow();
		// 得到属性集合
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = w;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		msgDialog.getWindow().setAttributes(params);
	}

	private static void setMsgDialog(String message, OneContentOneButtonDialog msgDialog) {
		if (message != null && message.contains("|||")) {
			// "Saved|||OK" splits into the message "Saved" and the button label "OK".
			String[] contents = message.split("\\|\\|\\|");
			msgDialog.setMsg(contents[0]);
			msgDialog.setOk(contents[1]);
		}
	}

	/**
	 * 商铺是否开通 如果已经开通不用请求服务器
	 * */
	public static void isOpenShop(final String token, final Context context) {
		// With a non-empty token and the cached "opened" flag set, the shop screen opens without a
		// server request; otherwise the status is fetched and cached.
		if (!isShopOpend(token)) {
			String url = WebUtil.toUrl("http://api.shop.example:8080/myshop/android/");
			url += token;
			WebUtil.sendRequest(url, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						String status = jsonObject.getString("status");
						Intent intent = new Intent();
						// Status "1" opens the not-opened screen with the token and caches false;
						// "0" opens the shop screen, preloads attention and purchase data and
						// caches true; JSON errors are printed and no screen starts.
						if (status.equals("1")) {// 1 未开通
							intent.setClass(context, NewUnOpenShopActivity.class);
							if (context instanceof NewXunXianActivity)
								intent.putExtra("below_banner_index", 3);
							intent.putExtra("token", token);
							SharePerferenceHelper.saveOpened(false);
						} else if (status.equals("0")) {// 0 已开通
							intent.setClass(context, NewOpenShopActivity.class);
							if (context instanceof NewXunXianActivity)
								intent.putExtra("below_banner_index", 3);
							WebUtil.requestForAttentionAndPurchases(context, token, null, null);
							SharePerferenceHelper.saveOpened(true);
						}
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Intent intent = new Intent();
			intent.setClass(context, NewOpenShopActivity.class);
			if (context instanceof NewXunXianActivity)
				intent.putExtra("below_banner_index", 3);
			context.startActivity(intent);
		}
	}

	/**
	 * 局部字体变色
	 * 
	 * @param text
	 * @param count
	 * @param textView
	 */
	public static void setTextCountColor(String text, String count, TextView textView) {
		// count must occur in text; only its first occurrence is colored.
		int bstart = text.indexOf(count);
		int bend = bstart + count.length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(
				new ForegroundColorSpan(CustomApplication.Instance.getResources().getColor(R.color.banner_color_pressed)), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}

	/**
	 * 局部字体变色
	 * 
	 * @param text
	 * @param count
	 * @param applycount
	 * @param textView
	 */
	public static void setTwoTextColor(String text, String count, String applycount, TextView textView) {
		// Colors the first occurrence of each of the two substrings; if both are equal, both spans
		// cover the same range.
		int bstart = text.indexOf(count);
		int bend = bstart + count.length();
		int start = text.indexOf(applycount);
		int end = start + applycount.length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(
				new ForegroundColorSpan(CustomApplication.Instance.getResources().getColor(R.color.banner_color_pressed)), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(
				new ForegroundColorSpan(CustomApplication.Instance.getResources().getColor(R.color.banner_color_pressed)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}

	/** 给String设置某一区颜色 */
	public static SpannableString setStringColor(String text, int start, int end) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(
				new ForegroundColorSpan(CustomApplication.Instance.getResources().getColor(R.color.banner_color_pressed)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** 给String设置某一区颜色 */
	public static SpannableString setStringColor(String text, int start, int end, String color) {
		SpannableString ss = new SpannableString(text);
		// Accepts colors with or without '#', e.g. "ff0000" becomes "#ff0000"; Color.parseColor
		// throws for strings it cannot read.
		if (!color.contains("#")) {
			color = "#" + color;
		}
		Log.i("colorChange", color);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 判断商铺是否已开通
	 * */
	public static boolean isShopOpend(String token) {
		if (!TextUtils.isEmpty(token)) {

			// An empty or null token always reads as not opened, whatever the cached flag holds.
			return SharePerferenceHelper.sp.getBoolean("opened", false);
		} else {
			return false;
		}
	}

	/***
	 * 检查此商品是否已在已购商品列表中
	 */
	public static boolean judgeGoodids(String goods_id) {
		// Purchases are stored as a JSON array of numbers; each element is read as a long and
		// compared as text after trimming, so "[12,34]" matches "34 ". An element that is not a
		// number is skipped; an unreadable array returns false.
		String goodsids = SharePerferenceHelper.getPurchases();
		try {
			JSONArray ids = new JSONArray(goodsids);
			int length = ids.length();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					try {
						String id = ids.getLong(i) + "";
						if (goods_id.trim().equals(id.trim())) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保留两位小数
	 * 
	 * @param digit
	 * @param decimal
	 */
	public static String toDecimalDigit(int digit, double decimal) {
		// digit is unused; the result always has exactly two decimals, with a leading 0 kept and
		// no grouping, e.g. 1234.5 gives "1234.50" and 0.5 gives "0.50".
		final DecimalFormat df = new DecimalFormat("#####0.00");
		return df.format(decimal);
	}

	/**
	 * 电话格式是否正确
	 */
	public static boolean isPhoneFormat(String phone) {
		boolean valid = false;
		// Only length is checked: any string of 11 or more characters passes; a null phone throws.
		if (phone.isEmpty()) {
			Tools.toastShow("请输入手机号");
		} else if (phone.length() < 11) {
			Tools.toastShow("您输入的手机号格式不正确，请检查");
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 当前APP是否在前台运行
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The package is compared with the literal "com.mileza" rather than the context's own
		// package name.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals("com.mileza")) {
			return true;
		}
		return false;
	}

	public static boolean isTopActivity(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		// getShortClassName carries a leading dot for classes inside the package, so
		// "MainActivity" is compared as ".ui.MainActivity".
		String shortClassName = ".ui." + className;
		if (shortClassName.equals(cn.getShortClassName())) {
			return true;
		}
		return false;
	}

	public static String subUrlParams(String key, String url) {
		// Returns the text after key up to the next '&' or the end, e.g. key "id=" in "a?id=5&x=1"
		// gives "5"; null when key is absent.
		int index = url.indexOf(key);
		if (index == -1) {
			return null;
		}
		url = url.substring(index + key.length());
		int end;
		if (url.contains("&")) {
			end = url.indexOf("&");
		} else {
			end = url.length();
		}
		return url.substring(0, end);

	}

	public static void sendYouMengStatistics(Context mContext, String type, String groupid, String group_number, int position,
			String imgPath) {
		// Event id joins the fields with underscores, e.g. type "A", group "7", number "2",
		// position 3 gives "XL_A_7_2_3".
		String sendMsg = "XL_" + type + "_" + groupid + "_" + group_number + "_" + position;
		Log.i("youmeng", sendMsg);
		MobclickAgent.onEvent(mContext, sendMsg);
		if (!TextUtils.isEmpty(imgPath)) {
			// Underscores are doubled first so the '/'-to-'_' step stays distinguishable, then
			// dots become "___"; "a/b_c.jpg" ends as "a_b__c___jpg".
			String s = imgPath.replaceAll("_", "__");
			s = s.replaceAll("/", "_");
			s = s.replaceAll("http:// ", "XL_");
			// 仅替换字面上的点号
			s = s.replace(".", "___");
			Log.i("youmengImg", s);
			MobclickAgent.onEvent(mContext, s);
		}
	}

	/** 给动态价格添加删除线 */
	public static SpannableString getMarketPrice(String txt) {
		SpannableString mstr = new SpannableString(txt);
		// The subclass paints the struck text gray after the normal strike-through setup, over the
		// whole string.
		StrikethroughSpan sp = new StrikethroughSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.GRAY);
			}

		};
		mstr.setSpan(sp, 0, mstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mstr;
	}

	// /////////////////////js页面跳转协议//////////////////////////
	public static void dealViewGotoProtocol(final Context context, String message) {
		// Messages with any other prefix are ignored.
		if (message.startsWith("viewgoto")) {// 跳转到新Activity
			dealJumpActivityProtocol(context, message);
		} else if (message.startsWith("viewback")) {// activity返回
			dealReturnActivityProtocol(message);
		}
	}

	private static void dealJumpActivityProtocol(Context context, String message) {
		// Expected form "viewgoto||ClassName||key====value====type&:key====value====type", where
		// ClassName is under com.mileza.ui and type is int, boolean, String, long or float;
		// entries with other types are skipped.
		String[] parts = message.split("\\|\\|");
		Intent intent;
		try {
			// Only ClassNotFoundException is caught; a bad number in a value or an entry without a
			// type propagates to the caller.
			intent = new Intent(context, Class.forName("com.mileza.ui." + parts[1]));
			if (parts.length > 2) {
				String[] pairs = parts[2].split("\\&:");
				for (int i = 0; i < pairs.length; i++) {
					String[] fields = pairs[i].split("====");
					if (fields[2].equals("int"))
						intent.putExtra(fields[0], Integer.parseInt(fields[1]));
					if (fields[2].equals("boolean"))
						intent.putExtra(fields[0], Boolean.valueOf(fields[1]).booleanValue());
					if (fields[2].equals("String"))
						intent.putExtra(fields[0], fields[1]);
					if (fields[2].equals("long"))
						intent.putExtra(fields[0], Long.valueOf(fields[1]).longValue());
					if (fields[2].equals("float"))
						intent.putExtra(fields[0], Float.valueOf(fields[1]).floatValue());
				}
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void dealReturnActivityProtocol(String message) {
		// Split on single '|'; nothing happens unless there are at least three segments, e.g.
		// "viewback|return|x" finishes one activity and "viewback|conditions|X" targets
		// com.mileza.ui.X.
		String[] parts = message.split("\\|");
		if (parts.length > 2) {
			if (parts[1].equals("return")) { // 后退一个activity
				ActivityManagerUtil.getActivityManagerUtil().finishActivity();
			} else if (parts[1].equals("returnroot")) {// 一直后退到mainActivity
				ActivityManagerUtil.getActivityManagerUtil().finishSpecifyActivitys(MainActivity.class);
			} else if (parts[1].equals("conditions")) {// 后退到指定activity
				try {
					ActivityManagerUtil.getActivityManagerUtil()
							.finishSpecifyActivitys(Class.forName("com.mileza.ui." + parts[2]));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void dealControllerProtocol(Context context, String message) {
		// The second '|'-segment selects the screen, "0" to "4"; any other value starts nothing,
		// and a message with no '|' throws.
		String index = message.split("\\|")[1];
		if (index.equals("0")) {
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
		} else if (index.equals("1")) {
			Intent intent = new Intent(context, GouwucheActivity.class);
			context.startActivity(intent);
		} else if (index.equals("2")) {
			Intent intent = new Intent(context, NewXunXianActivity.class);
			context.startActivity(intent);
		} else if (index.equals("3")) {
			Intent intent = new Intent(context, NewOpenShopActivity.class);
			context.startActivity(intent);
		} else if (index.equals("4")) {
			Intent intent = new Intent(context, NewWodeActivity.class);
			context.startActivity(intent);
		}
	}
}
