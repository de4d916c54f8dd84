/*
 * Bottom tab bar fragment: it inflates the bar into its container, asks the host activity which
 * tab it belongs to, highlights that tab, and turns taps on the other tabs into activity launches.
 * belowBannerIndex, read once in onCreateView, drives both the highlight and every click handler,
 * and a tap on the tab already shown does nothing. getCartNum fetches the cart count with a
 * delayed request and feeds it to getCartGoodsCount, which shows or hides the badge anchored on
 * the cart tab. rotateIcon runs a two-stage flip of the icon of tab 3 and swaps its image halfway.
 * onCreateView must run before getCartNum and rotateIcon, because it creates the Handler and the
 * views they use.
 */
package com.mileza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.anim.Rotate3D;
import com.mileza.myInterface.IBelowBannerContainer;
import com.mileza.ui.AddShareOrderActivity;
import com.mileza.ui.GouwucheActivity;
import com.mileza.ui.LoginActivity;
import com.mileza.ui.MainActivity;
import com.mileza.ui.NewWodeActivity;
import com.mileza.ui.NewXunXianActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 底部标签
 */
public class BelowBanner extends Fragment {

    /**
     * Extra key added to outgoing intents only when the current tab is 3, so the target screen can
     * tell it was opened from that tab.
     */
    public static final String BANNER_INDEX_FOR_FROM_ACTIVITY = "below_banner_index";
    /**
     * Request code for the login started by the rl_maishoudian tap; onActivityResult matches it to
     * carry on to sellerShopClicked once login returns.
     */
    private final int Login_Key_SellerShop=0;

    public View rootView;

    private ImageButton ib_shangjia;
    private ImageButton ib_wode;
    private ImageButton ib_maishoudian;
    /**
     * Public, and also the anchor the cart badge is attached to in initView.
     */
    public View rl_gouwuche;
    private ImageButton ib_gouwuche;
    private ImageButton ib_xunxian;
    private ImageButton ib_xunxian_frame_1;

    private TextView tv_shangjia;
    private TextView tv_wode;
    private TextView tv_maishoudian;
    private TextView tv_gouwuche;
    private TextView tv_xunxian;

    private View rl_shangjia;
    private View rl_wode;
    private View rl_maishoudian;

    private View rl_xunxian;
    private RelativeLayout rl_xunxian_1;

    /**
     * Tab number 1 to 5, as listed above setSelectedIndex; set once in onCreateView and compared
     * by every click handler.
     */
    private int belowBannerIndex; // 传递进来的参数，确定自己是哪个页面
    /**
     * Static, so one value is shared by all instances of the fragment; written by the getCartNum
     * callback.
     */
    static int goodsCount = 0;    // 购物车中数量
    private BadgeView badgeView;  // 购物车动画框
    /**
     * Created in onCreateView, so it is bound to the looper of the thread running that method;
     * getCartNum needs it and fails if called before onCreateView.
     */
    Handler handler;              // 用於延遲更新購物車數量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With attachToRoot true, inflate adds the layout to container and returns container
		// itself, so rootView and every lookup in initView refer to the container.
		rootView  = inflater.inflate(R.layout.belowbanner, container, true);
		// Must come before setSelectedIndex, which uses the views assigned here.
		initView();

        // 获取Activity传递进来的参数
        belowBannerIndex = ((IBelowBannerContainer)this.getActivity()).getBelowBannerIndex();
        setSelectedIndex(belowBannerIndex);

        handler =new Handler();

		return rootView;
	}

	private void initView(){
		ib_gouwuche = (ImageButton)rootView.findViewById(R.id.ib_gouwuche);
		ib_maishoudian = (ImageButton)rootView.findViewById(R.id.ib_maishoudian);
		ib_shangjia = (ImageButton)rootView.findViewById(R.id.ib_shangjia);
		ib_wode = (ImageButton)rootView.findViewById(R.id.ib_wode);
		ib_xunxian = (ImageButton) rootView.findViewById(R.id.ib_xunxian);
        ib_xunxian_frame_1 = (ImageButton) rootView.findViewById(R.id.ib_xunxian_frame_1);

		tv_gouwuche = (TextView)rootView.findViewById(R.id.tv_gouwuche);
		tv_maishoudian = (TextView)rootView.findViewById(R.id.tv_maishoudian);
		tv_shangjia = (TextView)rootView.findViewById(R.id.tv_shangjia);
		tv_wode = (TextView)rootView.findViewById(R.id.tv_wode);
		tv_xunxian = (TextView)rootView.findViewById(R.id.tv_xunxian);

        rl_gouwuche = rootView.findViewById(R.id.rl_gouwuche);
        rl_maishoudian = rootView.findViewById(R.id.rl_maishoudian);
        rl_shangjia = rootView.findViewById(R.id.rl_shangjia);
        rl_wode = rootView.findViewById(R.id.rl_wode);
        rl_xunxian = rootView.findViewById(R.id.rl_xunxian);
        rl_xunxian_1 = (RelativeLayout) rootView.findViewById(R.id.rl_xunxian_1);
        // 购物车动画框
        badgeView = new BadgeView(rootView.getContext(), rl_gouwuche);
        // The badge is 13dp square, converted to pixels; the offsets passed next are converted
        // from dp in the same way.
        int size = Tools.dip2px(rootView.getContext(), 13);
        badgeView.setBadgeViewLayout(size, size,
                Gravity.RIGHT|Gravity.TOP, 0, Tools.dip2px(rootView.getContext(), 20), Tools.dip2px(rootView.getContext(), 6), 0);


		rl_shangjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Each handler first returns when its own tab is the current one, so a tap never
                // restarts the page already shown.
                if (belowBannerIndex == 1) {
                    return; // 已经在当前页了
                }
				Intent intent = new Intent(getActivity(), MainActivity.class);
                // The extra is added only when leaving tab 3; from any other tab the intent goes
                // out without it.
                if (belowBannerIndex == 3) {
                    intent.putExtra(BANNER_INDEX_FOR_FROM_ACTIVITY, 3);
                }
				startActivity(intent);
			}
		});

		rl_wode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (belowBannerIndex == 5) {
                    return; // 已经在当前页了
                }
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewWodeActivity.class);
                if (belowBannerIndex == 3) {
                    intent.putExtra(BANNER_INDEX_FOR_FROM_ACTIVITY, 3);
                }
				startActivity(intent);
			}
		});

		rl_maishoudian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (belowBannerIndex == 4) {
                    return; // 已经在当前页了
                }
				// Needs a saved token. With none, login is started for a result, and
				// sellerShopClicked runs later from onActivityResult; with one, it runs at once.
				String token = SharePerferenceHelper.getToken();
				if (TextUtils.isEmpty(token)) {
					Intent intent_login = new Intent(getActivity(),LoginActivity.class);
					startActivityForResult(intent_login, Login_Key_SellerShop);
				}else {
					sellerShopClicked();
				}
			}
		});

		rl_gouwuche.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (belowBannerIndex == 2) {
                    return; // 已经在当前页了
                }
				Intent intent = new Intent(getActivity(), GouwucheActivity.class);
                if (belowBannerIndex == 3) {
                    intent.putExtra(BANNER_INDEX_FOR_FROM_ACTIVITY, 3);
                }
				startActivity(intent);
			}
		});

        rl_xunxian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 3 behaves differently from the others. From any other tab it opens
                // NewXunXianActivity; on tab 3 it becomes an entry to AddShareOrderActivity that
                // requires login first.
                if (belowBannerIndex != 3) {
                    Intent intent = new Intent(getActivity(), NewXunXianActivity.class);
                    startActivity(intent);
                } else {
                    String token = SharePerferenceHelper.getToken();
                    if (TextUtils.isEmpty(token)) {
                        Tools.toastShow("请登录后再使用该功能");
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        return;
                    }

                    Intent i = new Intent(getActivity(), AddShareOrderActivity.class);
                    // Started through the activity, so the result with code 1 is delivered to the
                    // host activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(i, REQUEST_CODE_ADD_SHARE_ORDER);
                }
            }
        });
	}

    public static final int REQUEST_CODE_ADD_SHARE_ORDER = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than Tools.RESULT_CANCELED counts as success, so a finished login
        // continues to the shop action.
        if (resultCode == Tools.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case Login_Key_SellerShop:
                sellerShopClicked();
                break;

            default:
                break;
        }
    }

    private void sellerShopClicked() {
        String token = SharePerferenceHelper.getToken();
        Tools.isOpenShop(token, getActivity());
    }

    /**
     * 更新购物车商品数
     */
    public void getCartGoodsCount(int goodsCoun) {
        // A count of 0 hides the badge; any other value is shown as text, e.g. 3 gives "3".
        if (goodsCoun == 0) {
            badgeView.hide(false);
        } else {
            badgeView.setText("" + (goodsCoun == 1 ? 1 : goodsCoun));
            badgeView.show(false);
        }
    }

	// bannerIndex 1:商家  5:我的  4:卖手网站   2:购物车   3:寻鲜
	public void setSelectedIndex(int bannerIndex){
		// Values outside 1 to 5 change nothing. Tab 3 only swaps its icon and leaves its text
		// colour unchanged; the other tabs change both.
		switch(bannerIndex){
		case 1:
			ib_shangjia.setBackgroundDrawable(getResources().getDrawable(R.drawable.shangjia_icon_2));
			tv_shangjia.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			break;
		case 2:
			ib_gouwuche.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouwuche_icon_2));
			tv_gouwuche.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			break;
		case 3:
			ib_xunxian.setBackgroundDrawable(getResources().getDrawable(R.drawable.xunxian_icon_1));
			break;
		case 4:
			ib_maishoudian.setBackgroundDrawable(getResources().getDrawable(R.drawable.maishoudian_icon_2));
			tv_maishoudian.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			break;
		case 5:
			ib_wode.setBackgroundDrawable(getResources().getDrawable(R.drawable.wode_icon_2));
			tv_wode.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			break;
		}
	}

    /**
     * 获取cart中商品数量
     */
    public void getCartNum(){
        // Token and app id from shared preferences become query parameters of the count URL.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token", SharePerferenceHelper.getToken());
        paramMap.put("appid", SharePerferenceHelper.getAppId());

        // 获取购物车商品数量的URL
        final String finalGoodsCountUrl = WebUtil.toUrl("mycartgoodscount", WebUtil.NODEJS_MODULE, paramMap);
        // The request is posted with a 100 ms delay on the handler created in onCreateView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 从服务端获取数据
                WebUtil.sendRequest(finalGoodsCountUrl, new IWebCallback() {

                    @Override
                    public void webCallback(String jsonString) {
                        // Bad JSON or a missing "count" key sets the count to 0, which hides the
                        // badge in getCartGoodsCount.
                        try {
                            JSONObject cartGoodsCountJson = new JSONObject(jsonString);
                            goodsCount = cartGoodsCountJson.getInt("count");
                        } catch (Exception e) {
                            goodsCount = 0;
                            e.printStackTrace();
                        }

                        // Posted back to the handler so the saved value and the badge are updated
                        // on its thread, whatever thread webCallback runs on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The count is saved first and then shown on the badge.
                                SharePerferenceHelper.saveCartGoodsCount(goodsCount);
                                getCartGoodsCount(goodsCount);
                            }
                        });
                    }
                });
            }
        }, 100);
    }

    public BadgeView getBargeView(){
        return badgeView;
    }

    /**
     * 寻鲜图标翻转动画
     */
    public void rotateIcon(final int fromDegrees, final int centerDegrees, final int toDegrees, final int fromResId, final int toResId) {
        // Posted to rl_xunxian_1 so the code runs from its message queue, after layout has had a
        // chance to give it the width and height used as the pivot.
        rl_xunxian_1.post(new Runnable() {
            @Override
            public void run() {
                ib_xunxian_frame_1.setBackgroundResource(fromResId);
                // Only 0 and 180 change visibility. From 0 the tab icon and text stay visible for
                // the first half and are hidden at the end; from 180 they are hidden first and
                // shown at the end.
                if (fromDegrees == 0) {
                    ib_xunxian.setVisibility(View.VISIBLE);
                    tv_xunxian.setVisibility(View.VISIBLE);
                } else if (fromDegrees == 180){
                    ib_xunxian.setVisibility(View.INVISIBLE);
                    tv_xunxian.setVisibility(View.INVISIBLE);
                }
                // First half, turning from fromDegrees to centerDegrees around the centre of
                // rl_xunxian_1. For example, 0, 90, 180 turns 0→90 showing fromResId, then 90→180
                // showing toResId.
                Rotate3D rotate3D = new Rotate3D(fromDegrees, centerDegrees, rl_xunxian_1.getWidth() / 2f, rl_xunxian_1.getHeight() / 2f);
                rotate3D.setDuration(300);
                // setFillAfter keeps the final angle after the animation ends, so the 90° state
                // stays until the second half starts.
                rotate3D.setFillAfter(true);
                rotate3D.setInterpolator(new DecelerateInterpolator());
                rl_xunxian_1.startAnimation(rotate3D);
                rotate3D.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (fromDegrees == 0) {
                            ib_xunxian.setVisibility(View.INVISIBLE);
                            tv_xunxian.setVisibility(View.INVISIBLE);
                        } else if (fromDegrees == 180){
                            ib_xunxian.setVisibility(View.VISIBLE);
                            tv_xunxian.setVisibility(View.VISIBLE);
                        }
                        // The image is swapped at centerDegrees, where the flip is edge-on, before
                        // the second half begins.
                        ib_xunxian_frame_1.setBackgroundResource(toResId);
                        // Second half, from centerDegrees to toDegrees, with the same 300 ms
                        // duration, interpolator and pivot as the first.
                        Rotate3D rotate3D = new Rotate3D(centerDegrees, toDegrees, rl_xunxian_1.getWidth() / 2f, rl_xunxian_1.getHeight() / 2f);
                        rotate3D.setDuration(300);
                        rotate3D.setFillAfter(true);
                        rotate3D.setInterpolator(new DecelerateInterpolator());
                        rl_xunxian_1.startAnimation(rotate3D);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }
}
