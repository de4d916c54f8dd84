/*
 * Hosts the home screen: a tabbed pager whose tabs are rebuilt from cached tab JSON, a title bar
 * with category, search, scan and message buttons, and a bottom banner fragment that shows cart
 * counts. onCreate first asks the server for a pending push notification, registers four broadcast
 * receivers that onDestroy unregisters, then builds the views. If no home page cache exists, an
 * empty block is shown whose button requests the home page. A successful request stores the
 * version, page data and tabs in preferences and broadcasts, and MyInitDataReceiver then reads
 * that cache back to rebuild or refresh the tab fragments. Resumes also rate-limit forced update
 * checks, and back must be pressed twice within two seconds to exit.
 */
package com.mileza.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.BadgeView;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MainItemFragment;
import com.mileza.fragment.NewMainTitileBar;
import com.mileza.fragment.ProSearchDialog;
import com.mileza.fragment.WebViewFragment;
import com.mileza.fragment.XLConflictViewPager;
import com.mileza.module.MainTabEnty;
import com.mileza.myInterface.IBelowBannerContainer;
import com.mileza.utils.ActivityManagerUtil;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.MyAnimationUtils;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.viewpagerindicator.TabPageIndicator;
import com.mileza.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements IBelowBannerContainer {

	/**
	 * Tab fragments in pager order; bindView fills it in the same loop that fills tabEnties, so
	 * index i of both lists describes the same tab.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private GetPushMsgBroadcastReceiver getPushMsgBroadcastReceiver;
	private View main_nodata_block;
	/**
	 * Set by ifNodata when the page cache is empty; the home data receiver checks it before hiding
	 * the empty block.
	 */
	private boolean nodata = false;
	/**
	 * Guards the empty-block refresh button so a second tap cannot start another request; both
	 * request callbacks set it back to true.
	 */
	private boolean nodataClickable = true;
	/**
	 * True only until the first onResume, which always forces an update check and then clears it.
	 */
	private boolean isCreate = true;
	/**
	 * Time of the last back press that showed the exit toast; 0 means no such press yet.
	 */
	private long exitTime = 0;

	private TabPageIndicator indicator;
	public XLConflictViewPager mPageVp;
	private List<MainTabEnty> tabEnties;
	private NewMainTitileBar newMainTitileBar;

	private MyInitDataReceiver homePageReceiver;
	private ProSearchDialog proSearchDialog;

	private MyBroadcastReceiver myBroadcastReceiver;
	private MyRefreshCarBroadcastReceiver myRefreshCarBroadcastReceiver;

	/**
	 * Reports 1 as this screen's index to the below-banner container contract.
	 */
	@Override
	public int getBelowBannerIndex() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A push that carries a real message id (non-empty and not "0") is resolved by id; every
		// other launch asks for the newest notification instead.
		boolean isNewPushMsg = getIntent().getBooleanExtra(
				"new_pushmsg_byid", false);
		String news_id = getIntent().getStringExtra("news_id");
		if (isNewPushMsg && !TextUtils.isEmpty(news_id)
				&& !news_id.equals("0")) {
			getNewPushMessageByPushId(news_id);
		} else {
			getNewPushMessage();
		}
		// Receivers are registered before initView, so a home data broadcast can arrive while the
		// views are still being set up.
		registerReceiver();
		registerRefreshCarReceiver();
		registerGetPushMsgReceiver();
		registerHomeReceiver();
		initView();
	}

	/**
	 * united analystics
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (proSearchDialog != null) {
			proSearchDialog.reloadView();
		}
		// 检测版本
		if (!isCreate) {
			// A stored time of 0 means no check was ever recorded, so one is forced now.
			if (SharePerferenceHelper.getVersionUpdateTime() == 0) {
				SharePerferenceHelper.saveVersionUpdateTime(System
						.currentTimeMillis());
				UmengUpdateAgent.forceUpdate(this);
			} else {
				long curTime = System.currentTimeMillis();
				// Later resumes force a check only once 10 * 60 * 1000 = 600000 ms have passed,
				// e.g. a check stored at t and a resume at t + 300000 ms skips, while a resume at
				// t + 600000 ms checks and stores the new time.
				if ((curTime - SharePerferenceHelper.getVersionUpdateTime()) >= (10 * 60 * 1000)) {
					SharePerferenceHelper.saveVersionUpdateTime(curTime);
					UmengUpdateAgent.forceUpdate(this);
				}
			}
		} else {
			// The first resume after creation always checks and records the time, so later resumes
			// measure from it.
			UmengUpdateAgent.forceUpdate(this);
			SharePerferenceHelper.saveVersionUpdateTime(System
					.currentTimeMillis());
			isCreate = false;
		}
		((BelowBanner) getSupportFragmentManager().findFragmentById(
				R.id.fg_banner)).getCartGoodsCount(SharePerferenceHelper
				.getCartGoodsCount());
		((BelowBanner) getSupportFragmentManager().findFragmentById(
				R.id.fg_banner)).getCartNum();
	}

	@Override
	protected void onStart() {
		// onStart runs after onCreate has called initView, so the title bar exists here; without a
		// token the badge is cleared to 0 instead of asking the server.
		super.onStart();
		if (!TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
			getMsgNum();
		} else {
			newMainTitileBar.changeBadgeView(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent instead of the one that created
		// the activity.
		setIntent(intent);
		// Only a below_banner_index extra of 3 triggers the icon rotation; any other value, or
		// none, leaves the banner alone.
		if (getIntent().getIntExtra("below_banner_index", 0) == 3) {
			rotateIcon();
		}
		ProSearchDialog.cancleSearchDialog();
	}

	/**
	 * 判断缓存里是否有数据
	 */
	private void ifNodata() {
		// Only cache slot 0, the first tab's data, decides whether the empty block is shown.
		String datas = SharePerferenceHelper.getHomeItemPageCache(0);
		if (TextUtils.isEmpty(datas)) {
			main_nodata_block.setVisibility(View.VISIBLE);
			mPageVp.setVisibility(View.GONE);
			nodata = true;
			ImageView refreshBtn = (ImageView) findViewById(R.id.main_nodata_btn);
			refreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is cleared before the request starts and restored by either request
					// callback, so taps in between do nothing.
					if (nodataClickable) {
						nodataClickable = false;
						LoadingDialog.showLoadingDialog(MainActivity.this);
						requestForHomePage("0");
					}
				}
			});
		}
	}

	private void hideNodata() {
		main_nodata_block.setVisibility(View.GONE);
		mPageVp.setVisibility(View.VISIBLE);
	}

	private void rotateIcon() {
		BelowBanner fragment = (BelowBanner) getSupportFragmentManager()
				.findFragmentById(R.id.fg_banner);
		// Rotation values and the drawable are passed straight to the banner fragment, which runs
		// the animation.
		fragment.rotateIcon(180, 90, 0, R.drawable.xunxian_icon_2, 0);
	}

	private void initView() {
		newMainTitileBar = (NewMainTitileBar) findViewById(R.id.activity_newmain_titlebar);
		main_nodata_block = findViewById(R.id.main_nodata_block);
		mPageVp = (XLConflictViewPager) findViewById(R.id.view_pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Each tab is a quarter of the screen wide, e.g. 1080 px gives 270 px tabs, so four tabs
		// fill one screen width.
		int tabViewWidth = Tools.getScreenWidth() / 4;
		indicator.setTabViewWidth(tabViewWidth);

		newMainTitileBar.setLeftBtnBackground(R.drawable.fenlei_icon);
		newMainTitileBar.setRightBtnBackground(R.drawable.xiaoxi_icon1);
		newMainTitileBar.setCenterRightBtnBackground(R.drawable.saoyisao_icon);

		newMainTitileBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						TypeWebActivity.class);
				intent.putExtra("url",
						"http://wapapp.shop.example/wap/tmpl/class.html");
				intent.putExtra("hasexitanim", true);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.no_anim);
			}
		});

		newMainTitileBar.bindRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MessageBoxActivity.class);
				startActivity(intent);
			}
		});

		newMainTitileBar.bindCenterRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MipcaActivityCapture.class);
				startActivity(intent);
			}
		});

		String searchHint = SharePerferenceHelper.getMainsearchhint();
		if (!TextUtils.isEmpty(searchHint)) {
			newMainTitileBar.setCenterHintText(searchHint);
		}
		newMainTitileBar.bindCenterOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search dialog is only created once the 200 ms title bar animation ends, so
				// the two animations play one after the other.
				newMainTitileBar
						.startShowAnimation(200, new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {

							}

							@Override
							public void onAnimationRepeat(Animator animator) {

							}

							@Override
							public void onAnimationEnd(Animator animator) {
								proSearchDialog = ProSearchDialog
										.showSearchDialog(
												MainActivity.this,
												new ProSearchDialog.OnSearchListener() {

													@Override
													public void onSearch(
															String input) {
													}
												},
												new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														// Cancelling the dialog plays the reverse title bar
														// animation with the same 200 ms length.
														newMainTitileBar
																.startCancelAnimation(200);
													}
												});
								// The dialog starts its own show animation from the width of the
								// title bar's search field and takes over its current hint.
								if (proSearchDialog != null) {
									proSearchDialog
											.setEtHint(newMainTitileBar
													.getCenterHintText());
									proSearchDialog
											.startShowAnimation(
													newMainTitileBar
															.getEtCenterWidth(),
													200);
								}
							}

							@Override
							public void onAnimationCancel(Animator animator) {

							}
						});
			}
		});
		// The empty check runs before the tabs are bound, so the pager is hidden first when there
		// is no cache.
		ifNodata();
		bindView();
	}

	/**
	 * 绑定数据
	 */
	private void bindView() {
		// With no cached tab JSON nothing is bound and the pager keeps whatever adapter it had.
		String tabs = SharePerferenceHelper.getMainTab();
		if (!TextUtils.isEmpty(tabs)) {
			// On a rebind the old fragments are removed from the fragment manager before new ones
			// are made, so the new adapter does not get back stale instances.
			if (fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}
				fragments.clear();
				mPageVp.removeAllViews();
			}
			tabEnties = FastjsonTools.toJsonArray(SharePerferenceHelper
					.getMainTab(), MainTabEnty.class);
			int size = tabEnties.size();
			// The limit equals the tab count, so every tab fragment stays alive off screen and the
			// home data receiver can reach each one.
			mPageVp.setOffscreenPageLimit(size);
			for (int i = 0; i < size; i++) {
				Fragment fragment;
				// A tab without a url becomes a native list fragment fed by its param; a tab with
				// a url becomes a web page fragment.
				if (TextUtils.isEmpty(tabEnties.get(i).getUrl())) {
					fragment = new MainItemFragment();
					((MainItemFragment) fragment)
							.setNewMainTitileBar(newMainTitileBar);
					Bundle args = new Bundle();
					args.putString("arg", tabEnties.get(i).getParam());
					fragment.setArguments(args);
				} else {
					fragment = new WebViewFragment();
					Bundle args = new Bundle();
					args.putString("url", tabEnties.get(i).getUrl());
					fragment.setArguments(args);
				}
				fragments.add(fragment);
			}
			FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
					getSupportFragmentManager());
			mPageVp.setAdapter(adapter);
			indicator.setIndicatorCount(tabEnties.size());
			indicator.setViewPager(mPageVp, 0);
			indicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// Only native list fragments are told to update when their tab is
							// selected; web tabs are left as they are.
							Fragment fragment = fragments.get(position);
							if (fragment instanceof MainItemFragment) {
								((MainItemFragment) fragment).updateView();
							}
						}
					});
		}
	}

	/**
	 * 拦截ACTION_CANCEL,ACTION_UP事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// A down event lets the pager intercept touches and an up or cancel ends that; this
		// happens before any child sees the event.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			mPageVp.setTouchIntercept(false);
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mPageVp.setTouchIntercept(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	public XLConflictViewPager getViewPager() {
		return mPageVp;
	}

	/**
	 * Serves fragments from the fragments list and titles and count from tabEnties, which bindView
	 * keeps the same length.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			/** 设置指示器上面的标题的地方，相当于RadioGroup中的android:text */
			return tabEnties.get(position).getItem();
		}

		@Override
		public int getCount() {
			return tabEnties.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Asks for the unread message count and shows it as the title bar badge; a missing count or
	 * bad JSON is only logged.
	 */
	private void getMsgNum() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharePerferenceHelper.getToken());
			String url = WebUtil.toUrl("newmsgcount", WebUtil.MESSAGE_BOX_MODULE, params);
			WebUtil.sendRequest(url, null, new IWebCallback() {
				
				@Override
				public void webCallback(String jsonString) {
					Log.i("rex", jsonString);
					try {
						JSONObject obj = new JSONObject(jsonString);
						int code = obj.getInt("count");
						newMainTitileBar.changeBadgeView(code);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取推送信息
	 */
	private void getNewPushMessage() {
		// The last stored message id is sent with the request, and the server's ifshow flag
		// decides whether a notification is returned.
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageid", SharePerferenceHelper.getPUSHMSGID());
		params.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("getnewnotification", WebUtil.MESSAGE_BOX_MODULE,
				params);
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean ifShow = obj.optBoolean("ifshow");
					if (ifShow) {
						JSONObject data_obj = obj.optJSONObject("data");
						String messageid = data_obj.optString("messageid");
						String msgcontent = data_obj.optString("msgcontent");
						String action = data_obj.optString("action");
						String rightText = data_obj.optString("btnok");
						String leftText = data_obj.optString("btncancel");
						// 记住推送消息ID
						SharePerferenceHelper.savePUSHMSGID(messageid);
						// A notification without an action shows no dialog, but its id is still
						// stored.
						if (!TextUtils.isEmpty(action)) {
							showDialog(msgcontent, action, leftText, rightText);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	private void showDialog(String msgcontent, final String action,
			String leftText, String rightText) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.no_title_message_dialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		TextView tv_message = (TextView) dialog
				.findViewById(R.id.no_title_message_dialog_tv_message);
		Button btn_left = (Button) dialog
				.findViewById(R.id.no_title_message_dialog_btn_left);
		Button btn_right = (Button) dialog
				.findViewById(R.id.no_title_message_dialog_btn_right);
		// Server button texts replace the layout's defaults only when they are non-empty.
		if (!TextUtils.isEmpty(leftText)) {
			btn_left.setText(leftText);
		}
		if (!TextUtils.isEmpty(rightText)) {
			btn_right.setText(rightText);
		}
		tv_message.setText(msgcontent);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Product detail actions open the native goods screen with goods_id and shopid
				// taken from the action's query; any other action opens as a web page.
				if (action.contains("/wap/tmpl/product_detail.html")) {
					String goodsid = Tools.subUrlParams("goods_id=", action);
					String shopid = Tools.subUrlParams("shopid=", action);
					Intent intent = new Intent(MainActivity.this,
							GoodDetailActivity.class);
					intent.putExtra(GoodDetailActivity.param_good_id, goodsid);
					intent.putExtra("shopid", shopid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							WebActivity.class);
					intent.putExtra("url", action);
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 通过消息ID获取消息
	 * 
	 * @param messageid
	 */
	private void getNewPushMessageByPushId(final String messageid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageid", messageid);
		params.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("getnotificationaction",
				WebUtil.MESSAGE_BOX_MODULE, params);
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					// The id is stored before the response is parsed, so even a response that
					// fails to parse marks it as handled.
					SharePerferenceHelper.savePUSHMSGID(messageid);
					JSONObject obj = new JSONObject(jsonString);
					String action = obj.optString("action");
					// Uses the same routing as the dialog's right button, but opens the target at
					// once with no dialog.
					if (!TextUtils.isEmpty(action)) {
						if (action.contains("/wap/tmpl/product_detail.html")) {
							String goodsid = Tools.subUrlParams("goods_id=",
									action);
							String shopid = Tools.subUrlParams("shopid=",
									action);
							Intent intent = new Intent(MainActivity.this,
									GoodDetailActivity.class);
							intent.putExtra(
									GoodDetailActivity.param_good_id, goodsid);
							intent.putExtra("shopid", shopid);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this,
									WebActivity.class);
							intent.putExtra("url", action);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	private void registerReceiver() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com_mileza_mainactivity_action_1");
		registerReceiver(myBroadcastReceiver, filter);
	}

	private void unRegisterReceiver() {
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	private void registerRefreshCarReceiver() {
		myRefreshCarBroadcastReceiver = new MyRefreshCarBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com_xianliferefresh_car_action_1");
		registerReceiver(myRefreshCarBroadcastReceiver, filter);
	}

	private void unRegisterRefreshCarReceiver() {
		if (myRefreshCarBroadcastReceiver != null) {
			unregisterReceiver(myRefreshCarBroadcastReceiver);
		}
	}

	private void registerGetPushMsgReceiver() {
		getPushMsgBroadcastReceiver = new GetPushMsgBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter
				.addAction(CustomApplication.BROADCAST_ACTION_GET_PUSHMSG);
		registerReceiver(getPushMsgBroadcastReceiver, filter);
	}

	private void unRegisterGetPushMsgReceiver() {
		if (getPushMsgBroadcastReceiver != null) {
			unregisterReceiver(getPushMsgBroadcastReceiver);
		}
	}

	/**
	 * Each receiver registered in onCreate is unregistered here before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		unRegisterHomeReceiver();
		unRegisterReceiver();
		unRegisterRefreshCarReceiver();
		unRegisterGetPushMsgReceiver();
		super.onDestroy();
	}

	public void registerHomeReceiver() {
		homePageReceiver = new MyInitDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CustomApplication.BROADCAST_ACTION_INITHOMEDATA);
		registerReceiver(homePageReceiver, filter);

	}

	public class MyInitDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no cached first-page data does nothing at all.
			String datas = SharePerferenceHelper.getHomeItemPageCache(0);
			if (!TextUtils.isEmpty(datas)) {
				if (nodata)
					hideNodata();

				// With istabupdate the tabs are rebuilt, but only when this activity is on top,
				// and then only the first tab is refreshed with the cached data.
				boolean istabupdate = intent.getBooleanExtra(
						"istabupdate", false);
				if (istabupdate) {
					// 重新加载tab
					if (Tools.isTopActivity(MainActivity.this, "MainActivity")) {
						bindView();
					}
					// Stops when no adapter or no page exists yet, e.g. when the tab JSON was
					// empty and bindView built nothing.
					if (mPageVp == null || mPageVp.getAdapter() == null
							|| mPageVp.getAdapter().getCount() <= 0) {
						return;
					}
					Fragment fragment = ((TabPageIndicatorAdapter) mPageVp
							.getAdapter()).getItem(0);
					if (fragment instanceof MainItemFragment) {
						((MainItemFragment) fragment).initData(false, datas,3);
					} else if (fragment instanceof WebViewFragment) {
						((WebViewFragment) fragment).reloadUrl();
					}
				} else {
					// Without an adapter the home page broadcast is sent again through the
					// application with true.
					if (mPageVp == null || mPageVp.getAdapter() == null) {
						((CustomApplication) getApplicationContext())
								.sendHomePageBroadcast(true);
					} else {
						int count = mPageVp.getAdapter().getCount();
						for (int i = 0; i < count; i++) {
							Fragment fragment = ((TabPageIndicatorAdapter) mPageVp
									.getAdapter()).getItem(i);
							if (fragment instanceof MainItemFragment) {
								// The first tab gets the cached data with mode 3; every other
								// native tab gets null with mode 2, and web tabs reload their url.
								if (i == 0) {
									((MainItemFragment) fragment).initData(false, datas,3);
								} else {
									((MainItemFragment) fragment).initData(
											false, null,2);
								}
							} else if (fragment instanceof WebViewFragment) {
								((WebViewFragment) fragment).reloadUrl();
							}
						}
					}
				}
			}
		}
	}

	private void unRegisterHomeReceiver() {
		if (homePageReceiver != null) {
			unregisterReceiver(homePageReceiver);
		}
	}

	private void goBack() {
		pressedTwoBack();
	}

	private void pressedTwoBack() {
		// Exits only when the previous press was at most 2000 ms ago, e.g. a press at t shows the
		// toast and a press at t + 1500 ms exits, while one at t + 2500 ms shows the toast again
		// and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Tools.toastShow("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			ActivityManagerUtil.getActivityManagerUtil().appExit(MainActivity.this);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * 请求首页数据
	 */
	private void requestForHomePage(String type) {
		// Always asks for page 1 with 10 items, sending the stored home page version and token
		// with the given type.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", SharePerferenceHelper.getHomePageVersion());
		map.put("token", SharePerferenceHelper.getToken());
		map.put("type", type);
		map.put("pageindex", "1");
		map.put("pagesize", "10");
		String url = WebUtil.toUrl("getMileZaIndexPage",
				WebUtil.MESSAGE_BOX_MODULE, map);
		// successCallback handles the reply; the second callback only hides the loading dialog and
		// re-enables the empty-block button.
		WebUtil.sendRequest(url, null, successCallback, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				nodataClickable = true;
			}
		});
	}

	IWebCallback successCallback = new IWebCallback() {

		@Override
		public void webCallback(String jsonString) {
			LoadingDialog.hideLoadingDialog();
			nodataClickable = true;
			try {
				JSONObject obj = new JSONObject(jsonString);
				// version is read before success is checked, so a reply without it throws
				// JSONException and stores nothing.
				String version = obj.getString("version");
				boolean flag = obj.getBoolean("success");
				if (flag) {
					SharePerferenceHelper.saveHomePageVersion(version);
					String tabs = obj.getString("tab");
					// The page cache and tabs are saved before the broadcast, so
					// MyInitDataReceiver reads the new data when it handles it.
					SharePerferenceHelper.saveHomeItemPageCache(
							obj.getString("datas"), 0);
					SharePerferenceHelper.saveMainTab(tabs);
					((CustomApplication) getApplicationContext())
							.sendHomePageBroadcast(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	class GetPushMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only a non-empty news_id is resolved; the "0" check made in onCreate is not repeated
			// here.
			String news_id = intent.getStringExtra("news_id");
			if (!TextUtils.isEmpty(news_id)) {
				getNewPushMessageByPushId(news_id);
			}
		}
	}

	class MyRefreshCarBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			BelowBanner belowBanner = (BelowBanner) getSupportFragmentManager()
					.findFragmentById(R.id.fg_banner);
			BadgeView badgeView = belowBanner.getBargeView();
			// The badge shakes only when it is already visible; the count is updated either way.
			if (badgeView != null && badgeView.isShowing()) {
				MyAnimationUtils.showShakeAnimation(MainActivity.this, badgeView);
			}
			belowBanner.getCartGoodsCount(SharePerferenceHelper
					.getCartGoodsCount());
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getIntExtra("init_index", 0);
		}
	}
}
