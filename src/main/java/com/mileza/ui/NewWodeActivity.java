/*
 * Shows the account screen: a logged-out panel with a login button, or a logged-in panel with
 * avatar, nickname and order shortcuts, followed by groups of menu rows. Login state comes from
 * whether the stored token is empty. It is held in isLogin, set in onCreate and set again by
 * refreshLoginResult after a login returns. Each onResume refreshes the bottom banner's cart count
 * and, when logged in, fetches profile data and the unread message count; their callbacks fill the
 * nickname, avatar and badges. Menu rows sent by the server are inserted into the groups only on
 * the first successful profile response. Rows that need an account start a login for result and
 * remember the clicked view, so onActivityResult can replay that click.
 */
package com.mileza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.BadgeView;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.NewMyinfo;
import com.mileza.module.NewMyinfoItems;
import com.mileza.myInterface.IBelowBannerContainer;
import com.mileza.utils.CircularImage;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick handles every fixed row and button registered in
 * the init methods. Implements IBelowBannerContainer so the shared bottom banner can ask which
 * entry this screen is.
 */
public class NewWodeActivity extends BaseFragmentActivity implements
        OnClickListener, IBelowBannerContainer {

    private NewTitleBar titleBar;
    private ViewGroup unlogin_view;
    private Button btn_login;
    private ViewGroup login_view;
    private RelativeLayout rl_login_photo;
    private CircularImage iv_login_photo;
    private RelativeLayout phoneBtn;
    private TextView tv_nick_name;
    private RelativeLayout rl_order;
    private LinearLayout ll_pay;
    private ImageView iv_pay;
    private BadgeView bv_unpay;
    private LinearLayout ll_untake_delivery;
    private ImageView iv_untake_delivery;
    private LinearLayout ll_take_delivery;
    private ImageView iv_take_delivery;
    private LinearLayout ll_refund;
    private ImageView iv_refund;
    private LinearLayout ll_parent;
    private LinearLayout ll_group_1;
    private LinearLayout ll_group_2;
    private LinearLayout ll_group_3;
    private LinearLayout ll_group_4;
    private RelativeLayout rl_coupon;
    private BadgeView bv_voucher;
    private RelativeLayout rl_address;
    private RelativeLayout rl_favorite;
    private RelativeLayout rl_collection;
    private RelativeLayout rl_contact;
    private TextView tv_contact;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_about;
    private RelativeLayout rl_version;
    private TextView tv_version;
    private RelativeLayout rl_clear;
    /**
     * Badge attached to the title bar's right icon; showMsgCount gives it empty text, so it
     * appears as a plain dot.
     */
    private BadgeView bv_msg;

    /**
     * Row clicked while logged out, replayed by onActivityResult after a REQUEST_CODE_FOR_LOGIN_2
     * login succeeds. It is not reset after use, so it holds the last such row.
     */
    private View clickView;

    /**
     * Request codes tell results apart: 17 for the plain login button, 18 for a login started from
     * a row that needs an account, 19 for the profile screen opened from the avatar.
     */
    private final int REQUEST_CODE_FOR_LOGIN_1 = 17;
    private final int REQUEST_CODE_FOR_LOGIN_2 = 18;
    private final int REQUEST_CODE_FOR_MYINFO_1 = 19;

    /**
     * True when a non-empty token is stored. It gates requestData, requestMsgNum and the
     * account-only rows in onClick.
     */
    private boolean isLogin = false;

    private BitmapUtils bitmapUtils;

    /**
     * Cleared after the server menu rows are first inserted. requestData runs on every resume, so
     * inserting again would add the same rows a second time.
     */
    private boolean isRefreshItem = true;

    @Override
    public int getBelowBannerIndex() {
        // Index reported to the bottom banner for this screen.
        return 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wode);
        // The extra defaults to 0 when absent, so the banner icon is rotated only when the caller
        // passed exactly 3.
        int i = getIntent().getIntExtra("below_banner_index", 0);
        if (i == 3) {
            rotateIcon();
        }
        // Must be read before initView, because showViewByIsLogin inside it picks the panel from
        // isLogin.
        String token = SharePerferenceHelper.getToken();
        if (TextUtils.isEmpty(token)) {
            isLogin = false;
        } else {
            isLogin = true;
        }
        // Loads the avatar and the server-supplied row icons from URL strings into ImageViews.
        bitmapUtils = new BitmapUtils(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session start, paired with the call in onPause.
        MobclickAgent.onResume(this);
        ((BelowBanner) getSupportFragmentManager().findFragmentById(
                R.id.fg_banner)).getCartGoodsCount(SharePerferenceHelper
                .getCartGoodsCount());
        ((BelowBanner) getSupportFragmentManager().findFragmentById(
                R.id.fg_banner)).getCartNum();
        // Both requests return at once when logged out, so a logged-out resume only updates the
        // banner.
        requestData();
        requestMsgNum();
    }

    /**
     * Configures the title bar with only the centre text and the right message icon visible, then
     * looks up the three view areas.
     */
    private void initView() {
        titleBar = (NewTitleBar) findViewById(R.id.activity_new_wode_titlebar);
        titleBar.setLeftImage(R.drawable.btn_back, View.GONE);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterText("我的", View.VISIBLE);
        titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
        titleBar.setRightText("", View.GONE);
        titleBar.setRightImage(R.drawable.xiaoxi_icon1, View.VISIBLE);
        // Opens the message box whether or not the user is logged in.
        titleBar.bindRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewWodeActivity.this,
                        MessageBoxActivity.class);
                startActivity(intent);
            }
        });

        // These lookups must run before the badges below are created, since the badges attach to
        // rl_coupon, iv_pay and the title bar's right view.
        initUnloginView();
        initLoginView();
        initItemView();

        // Chooses which of the two panels is visible at start.
        showViewByIsLogin(isLogin);

        // Both count badges are 13dp square. The voucher badge sits right-centre on the coupon row
        // with a 30dp offset; the unpaid badge sits top-right on the pay icon with a 3dp offset.
        int px1 = Tools.dip2px(this, 13);
        bv_voucher = new BadgeView(this, rl_coupon);
        bv_voucher.setBadgeViewLayout(px1, px1, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, Tools.dip2px(this, 30), 0, 0);

        bv_unpay = new BadgeView(this, iv_pay);
        bv_unpay.setBadgeViewLayout(px1, px1, Gravity.RIGHT | Gravity.TOP, 0, Tools.dip2px(this, 3), 0, 0);

        // The message badge is smaller (8dp), matching its use as a dot without a number.
        int px2 = Tools.dip2px(this, 8);
        bv_msg = new BadgeView(this, titleBar.getRightView());
        bv_msg.setBadgeViewLayout(px2, px2, Gravity.RIGHT | Gravity.TOP, 0, 0, Tools.dip2px(this, 10), 0);
    }

    /**
     * The logged-out panel has one button, which starts login with REQUEST_CODE_FOR_LOGIN_1.
     */
    private void initUnloginView() {
        unlogin_view = (ViewGroup) findViewById(R.id.activity_new_wode_ll_unlogin);
        btn_login = (Button) findViewById(R.id.activity_new_wode_btn_login);
        btn_login.setOnClickListener(this);
    }

    /**
     * Finds the logged-in panel: the avatar area, the nickname, and the order shortcuts, each
     * dispatched through onClick.
     */
    private void initLoginView() {
        login_view = (ViewGroup) findViewById(R.id.activity_new_wode_ll_login);
        rl_login_photo = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_login_photo);
        iv_login_photo = (CircularImage) findViewById(R.id.activity_new_wode_iv_login_photo);
        tv_nick_name = (TextView) findViewById(R.id.activity_new_wode_tv_nick_name);
        rl_order = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_order);
        ll_pay = (LinearLayout) findViewById(R.id.activity_new_wode_ll_pay);
        iv_pay = (ImageView) findViewById(R.id.activity_new_wode_iv_pay);
        ll_untake_delivery = (LinearLayout) findViewById(R.id.activity_new_wode_ll_untake_delivery);
        iv_untake_delivery = (ImageView) findViewById(R.id.activity_new_wode_iv_untake_delivery);
        ll_take_delivery = (LinearLayout) findViewById(R.id.activity_new_wode_ll_take_delivery);
        iv_take_delivery = (ImageView) findViewById(R.id.activity_new_wode_iv_take_delivery);
        ll_refund = (LinearLayout) findViewById(R.id.activity_new_wode_ll_refund);
        iv_refund = (ImageView) findViewById(R.id.activity_new_wode_iv_refund);

        rl_login_photo.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        ll_untake_delivery.setOnClickListener(this);
        ll_take_delivery.setOnClickListener(this);
        ll_refund.setOnClickListener(this);
    }

    /**
     * Finds the fixed menu rows. ll_parent holds the groups, and requestData later inserts server
     * rows into it by child index.
     */
    private void initItemView() {
        ll_parent = (LinearLayout) findViewById(R.id.activity_new_wode_ll_parent);
        ll_group_1 = (LinearLayout) findViewById(R.id.activity_new_wode_ll_group_1);
        ll_group_2 = (LinearLayout) findViewById(R.id.activity_new_wode_ll_group_2);
        ll_group_3 = (LinearLayout) findViewById(R.id.activity_new_wode_ll_group_3);
        ll_group_4 = (LinearLayout) findViewById(R.id.activity_new_wode_ll_group_4);
        rl_coupon = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_coupon);
        rl_address = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_address);
        rl_favorite = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_favorite);
        rl_collection = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_collection);
        rl_contact = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_contact);
        phoneBtn = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_contact2);
        tv_contact = (TextView) findViewById(R.id.activity_new_wode_tv_contact);
        rl_feedback = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_feedback);
        rl_about = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_about);
        rl_version = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_version);
        tv_version = (TextView) findViewById(R.id.activity_new_wode_tv_version);
        rl_clear = (RelativeLayout) findViewById(R.id.activity_new_wode_rl_clear);

        tv_contact.setText("");
        // Shows the app's version name prefixed with "V".
        tv_version.setText("V" + Tools.getVersionName(this));

        rl_coupon.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_favorite.setOnClickListener(this);
        rl_collection.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_version.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
    }

    /**
     * Shows exactly one of the two panels, hiding the other with GONE so it takes no space.
     */
    private void showViewByIsLogin(boolean isLogin) {
        if (!isLogin) {
            unlogin_view.setVisibility(View.VISIBLE);
            login_view.setVisibility(View.GONE);
        } else {
            unlogin_view.setVisibility(View.GONE);
            login_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When logged in, requests the profile with the token as a parameter. On success it fills the
     * avatar, nickname and badges. On the first success only, it parses the items JSON and inserts
     * each entry as a row in an existing group (isadd 0) or as a new single-row group (isadd 1).
     */
    private void requestData() {
        if (isLogin) {
            // The loading dialog opened here is closed in both the success and failure callbacks.
            LoadingDialog.showLoadingDialog(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", SharePerferenceHelper.getToken());
            String url = WebUtil.toUrl("myinfo", WebUtil.MESSAGE_BOX_MODULE, map);
            WebUtil.sendRequest(url, null, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    LoadingDialog.hideLoadingDialog();
                    // If the response is not a success response, only the dialog is closed and the
                    // views keep their old content.
                    if (WebUtil.isSuccessCallback(jsonString)) {
                        NewMyinfo newMyinfo = FastjsonTools.toJsonObj(jsonString, NewMyinfo.class);
                        String headImage = newMyinfo.getHeadimage();
                        // An empty head image URL leaves the current avatar in place.
                        if (!TextUtils.isEmpty(headImage)) {
                            bitmapUtils.display(iv_login_photo, headImage);
                        }
                        tv_nick_name.setText(newMyinfo.getNickname());
                        int voucherCount = newMyinfo.getVouchercount();
                        showVoucherCount(voucherCount);

                        int unpaycount = newMyinfo.getPaycount();
                        showUnpayCount(unpaycount);

                        // The items field is itself a JSON array string, parsed separately into
                        // NewMyinfoItems. Entries whose isadd is neither 0 nor 1 are skipped, but
                        // the flag is still cleared afterwards.
                        if (isRefreshItem && !TextUtils.isEmpty(newMyinfo.getItems())) {
                            final List<NewMyinfoItems> list =
                                    FastjsonTools.toJsonArray(newMyinfo.getItems(), NewMyinfoItems.class);
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getIsadd() == 0) {
                                    // A null root means the inflated row has no parent yet and
                                    // gets its layout params set by hand below.
                                    RelativeLayout item = (RelativeLayout) LayoutInflater.from(
                                            NewWodeActivity.this).inflate(
                                            R.layout.view_new_wode_item_child, null, true);
                                    // Fixed 45dp row height across the group's width.
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(NewWodeActivity.this, 45));
                                    item.setLayoutParams(lp);
                                    ImageView icon = (ImageView) item.findViewById(R.id.activity_new_wode_iv_icon);
                                    TextView text = (TextView) item.findViewById(R.id.activity_new_wode_tv_text);
                                    View view_line_top = item.findViewById(R.id.activity_new_wode_view_line_top);
                                    View v_line = item.findViewById(R.id.activity_new_wode_view_line);
                                    bitmapUtils.display(icon, list.get(i).getIcon());
                                    text.setText(list.get(i).getTitle());

                                    // groupid is a child index into ll_parent, and row is a
                                    // position inside that group.
                                    LinearLayout group = (LinearLayout) ll_parent.getChildAt(list
                                            .get(i).getGroupid());
                                    // A row placed at the end gets the top divider and no bottom
                                    // one; otherwise the reverse. Example: a group with 3 children
                                    // and row 3 appends at the end and shows the top line; row 1
                                    // inserts before the second child and shows the bottom line.
                                    if (list.get(i).getRow() == group.getChildCount()) {
                                        view_line_top.setVisibility(View.VISIBLE);
                                        v_line.setVisibility(View.GONE);
                                    } else {
                                        view_line_top.setVisibility(View.GONE);
                                        v_line.setVisibility(View.VISIBLE);
                                    }
                                    // Inserting at row shifts later children down. Entries handled
                                    // after this one must count positions with it included.
                                    group.addView(item, list.get(i).getRow());

                                    // Copy of the loop index for the listener, which opens the
                                    // entry's action URL in WebActivity.
                                    final int finalI = i;
                                    item.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(NewWodeActivity.this,
                                                    WebActivity.class);
                                            intent.putExtra("url", list.get(finalI).getAction());
                                            startActivity(intent);
                                        }
                                    });
                                } else if (list.get(i).getIsadd() == 1) {
                                    // An entry with isadd 1 becomes a new group holding a single
                                    // row.
                                    LinearLayout group = (LinearLayout) LayoutInflater.from(
                                            NewWodeActivity.this).inflate(
                                            R.layout.view_new_wode_item_group, null, true);

                                    // With a root and attachToRoot true, inflate returns the root.
                                    // So item refers to the new group itself, and the lookups and
                                    // click listener below act on the whole group.
                                    View item = LayoutInflater.from(NewWodeActivity.this).inflate(
                                            R.layout.view_new_wode_item_child, group, true);
                                    ImageView icon = (ImageView) item.findViewById(R.id.activity_new_wode_iv_icon);
                                    TextView text = (TextView) item.findViewById(R.id.activity_new_wode_tv_text);
                                    View v_line = item.findViewById(R.id.activity_new_wode_view_line);
                                    View view_line_top = item.findViewById(R.id.activity_new_wode_view_line_top);
                                    // The row is alone in its group, so both divider lines are
                                    // hidden.
                                    view_line_top.setVisibility(View.GONE);
                                    v_line.setVisibility(View.GONE);
                                    bitmapUtils.display(icon, list.get(i).getIcon());
                                    text.setText(list.get(i).getTitle());

                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // The 10dp top margin separates the new group from the one
                                    // above it.
                                    lp.topMargin = Tools.dip2px(NewWodeActivity.this, 10);
                                    group.setLayoutParams(lp);
                                    // Inserting at groupid shifts existing groups to higher
                                    // indices. Later entries' groupid values therefore refer to
                                    // positions after this insertion.
                                    ll_parent.addView(group, list.get(i).getGroupid());

                                    final int finalI1 = i;
                                    item.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(NewWodeActivity.this,
                                                    WebActivity.class);
                                            intent.putExtra("url", list.get(finalI1).getAction());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                            // Set only after the whole list is processed. An exception part-way
                            // through would leave it true, and the rows would be inserted again on
                            // the next success.
                            isRefreshItem = false;
                        }
                    }
                }
            }, new IWebCallback() {
                // Failure callback: only closes the loading dialog.
                @Override
                public void webCallback(String jsonString) {
                    LoadingDialog.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * When logged in, requests the unread message count and shows or hides the dot badge. No
     * failure callback is passed, so on error the badge keeps its last state.
     */
    private void requestMsgNum() {
        if (isLogin) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", SharePerferenceHelper.getToken());
                String url = WebUtil.toUrl("newmsgcount", WebUtil.MESSAGE_BOX_MODULE, params);
                WebUtil.sendRequest(url, null, new IWebCallback() {
                    @Override
                    public void webCallback(String jsonString) {
                        // Logs the raw response before parsing.
                        Log.i("rex", jsonString);
                        try {
                            JSONObject obj = new JSONObject(jsonString);
                            // A missing or non-integer count throws, and the catch below leaves
                            // the badge unchanged.
                            int msgNum = obj.getInt("count");
                            showMsgCount(msgNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            } catch (Exception e) {
                // Catches errors while building or sending the request, so a failure here does not
                // stop onResume.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the badge text to the count and shows it only when non-zero. For example, 2 shows "2"
     * in a 14dp badge, and 0 hides it.
     */
    private void showVoucherCount(int voucherCount) {
        bv_voucher.setText("" + voucherCount);
        if (voucherCount == 0) {
            bv_voucher.hide(false);
        } else {
            bv_voucher.show(false, Tools.dip2px(this, 14), Tools.dip2px(this, 14));
        }
    }

    /**
     * Same rule as showVoucherCount, applied to the unpaid-order badge on the pay icon.
     */
    private void showUnpayCount(int unpaycount) {
        bv_unpay.setText("" + unpaycount);
        if (unpaycount == 0) {
            bv_unpay.hide(false);
        } else {
            bv_unpay.show(false, Tools.dip2px(this, 14), Tools.dip2px(this, 14));
        }
    }

    /**
     * Text is always empty. Any non-zero count shows the dot and 0 hides it.
     */
    private void showMsgCount(int msgNum) {
        bv_msg.setText("");
        if (msgNum == 0) {
            bv_msg.hide(false);
        } else {
            bv_msg.show(false, Tools.dip2px(this, 14), Tools.dip2px(this, 14));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled logins and edits are ignored.
        if (resultCode == RESULT_OK) {
            // Login from the logged-out panel's button only refreshes the panels and data.
            if (requestCode == REQUEST_CODE_FOR_LOGIN_1) {
                refreshLoginResult();
            } else if (requestCode == REQUEST_CODE_FOR_LOGIN_2) {
                refreshLoginResult();
                // Login from a gated row also replays that row's click. This is skipped when the
                // login screen reports automatic_login true, and when the user is still not logged
                // in.
                boolean automaticLogin = data.getBooleanExtra("automatic_login", false);
                if (!automaticLogin && clickView != null && isLogin) {
                    clickView.performClick();
                }
            } else if (requestCode == REQUEST_CODE_FOR_MYINFO_1) {
                // The profile screen may return a new avatar URL; an empty one leaves the avatar
                // unchanged.
                String headUrl = data.getStringExtra("headUrl");
                if (!TextUtils.isEmpty(headUrl)) {
                    bitmapUtils.display(iv_login_photo, headUrl);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session end, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    /**
     * Asks the bottom banner fragment to animate its icon with these fixed parameters. Runs only
     * from onCreate when the intent extra was 3.
     */
    private void rotateIcon() {
        BelowBanner fragment = (BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner);
        fragment.rotateIcon(180, 90, 0, R.drawable.xunxian_icon_2, 0);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; back opens MainActivity instead.
        Intent intent = new Intent(NewWodeActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * isGoForward picks REQUEST_CODE_FOR_LOGIN_2, whose result replays clickView. Otherwise it
     * picks REQUEST_CODE_FOR_LOGIN_1, whose result only refreshes.
     */
    private void login(boolean isGoForward) {
        Intent intent_login = new Intent(NewWodeActivity.this, LoginActivity.class);
        if (isGoForward) {
            startActivityForResult(intent_login, REQUEST_CODE_FOR_LOGIN_2);
        } else {
            startActivityForResult(intent_login, REQUEST_CODE_FOR_LOGIN_1);
        }
    }

    /**
     * Re-derives isLogin from the stored token after a login result, switches panels, and reloads
     * profile data. Since isRefreshItem is already false after an earlier load, server rows are
     * not inserted twice.
     */
    private void refreshLoginResult() {
        String token = SharePerferenceHelper.getToken();
        if (TextUtils.isEmpty(token)) {
            isLogin = false;
        } else {
            isLogin = true;
        }
        showViewByIsLogin(isLogin);
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_new_wode_rl_coupon:
            if (isLogin) {
                Intent intent_voucher = new Intent(NewWodeActivity.this, StaticWebpageActivity.class);
                // The voucher page URL is passed through WebUtil.toUrlForFirstPage before opening;
                // the about page below is passed as written.
                intent_voucher.putExtra("url", WebUtil.toUrlForFirstPage("http://wapapp.shop.example/wap/tmpl/member/voucher_list.html"));
                startActivity(intent_voucher);
            } else {
                login(true);
                clickView = rl_coupon;
            }
            break;
        case R.id.activity_new_wode_rl_address:
            if (isLogin) {
                Intent intent_address = new Intent(NewWodeActivity.this, AddressActivity.class);
                startActivity(intent_address);
            } else {
                login(true);
                clickView = rl_address;
            }
            break;
        case R.id.activity_new_wode_rl_favorite:
            if (isLogin) {
                Intent intent_attention = new Intent(NewWodeActivity.this, MyFavGoodsActivity.class);
                startActivity(intent_attention);
            } else {
                login(true);
                clickView = rl_favorite;
            }
            break;
        case R.id.activity_new_wode_rl_collection:
            if (isLogin) {
                Intent intent_collect = new Intent(NewWodeActivity.this, NewCollectShopActivity.class);
                startActivity(intent_collect);
            } else {
                login(true);
                clickView = rl_collection;
            }
            break;
        case R.id.activity_new_wode_rl_contact:
            Intent intent_contract = new Intent(NewWodeActivity.this, ContractPageActivity.class);
            startActivity(intent_contract);
            break;
        case R.id.activity_new_wode_rl_contact2:
            // ACTION_CALL places the call without the dialer step, which Android allows only when
            // the app holds the CALL_PHONE permission.
            Intent intent= new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
            startActivity(intent);
            break;
        case R.id.activity_new_wode_rl_feedback:
            Intent intent_feedback = new Intent(NewWodeActivity.this, FeedBackActivity.class);
            startActivity(intent_feedback);
            break;
        case R.id.activity_new_wode_rl_about:
            Intent intent_about = new Intent(NewWodeActivity.this, StaticWebpageActivity.class);
            intent_about.putExtra("url", "http://wapapp.shop.example/wap/tmpl/help/life.html");
            startActivity(intent_about);
            break;
        case R.id.activity_new_wode_rl_version:
            Intent intent_version = new Intent(NewWodeActivity.this, VersionPageActivity.class);
            startActivity(intent_version);
            break;
        case R.id.activity_new_wode_rl_clear:
            Tools.toastShow("清除本地缓存成功！");
            break;
        case R.id.activity_new_wode_rl_login_photo:
            Intent intent_myinfo = new Intent(NewWodeActivity.this, NewMyInfoActivity.class);
            // Started for result so the avatar can be updated from the headUrl extra on return.
            startActivityForResult(intent_myinfo, REQUEST_CODE_FOR_MYINFO_1);
            break;
        case R.id.activity_new_wode_rl_order:
            // MyOrderPageActivity serves several shortcuts, which differ only in the type, title
            // and fiTui extras; fiTui is true only for the refund entry.
            Intent intent_order_manage = new Intent(NewWodeActivity.this, MyOrderPageActivity.class);
            intent_order_manage.putExtra("fiTui", false);
            intent_order_manage.putExtra("type", 0);
            intent_order_manage.putExtra("title", "全部订单");
            startActivity(intent_order_manage);
            break;
        case R.id.activity_new_wode_ll_pay:
            // Unpaid orders open their own activity instead of MyOrderPageActivity.
            Intent intent_order_nopay = new Intent(NewWodeActivity.this, UnPayOrderActivity.class);
            startActivity(intent_order_nopay);
            break;
        case R.id.activity_new_wode_ll_untake_delivery:
            Intent intent_order_noget = new Intent(NewWodeActivity.this, MyOrderPageActivity.class);
            intent_order_noget.putExtra("fiTui", false);
            intent_order_noget.putExtra("type", 2);
            intent_order_noget.putExtra("title", "待收货");
            startActivity(intent_order_noget);
            break;
        case R.id.activity_new_wode_ll_take_delivery:
            Intent intent_order_get = new Intent(NewWodeActivity.this, MyOrderPageActivity.class);
            intent_order_get.putExtra("fiTui", false);
            intent_order_get.putExtra("type", 3);
            intent_order_get.putExtra("title", "已收货");
            startActivity(intent_order_get);
            break;
        case R.id.activity_new_wode_ll_refund:
            Intent intent_order_tui = new Intent(NewWodeActivity.this, MyOrderPageActivity.class);
            intent_order_tui.putExtra("fiTui", true);
            intent_order_tui.putExtra("type", 4);
            intent_order_tui.putExtra("title", "退款/售后");
            startActivity(intent_order_tui);
            break;
        case R.id.activity_new_wode_btn_login:
            // The plain login button does not set clickView, so no click is replayed after it.
            login(false);
            break;
        default:
            break;
        }
    }

}
