/*
 * Shows a shop owner's dashboard: sales and income figures, shelf count, rebate progress,
 * commission rates and a paged grid of shop functions. onCreate reads intent extras to decide
 * whether to show a welcome dialog or a shop guide, then initView wires the title bar, help links
 * and ViewPagerHelper and finally requests shop data. successCallback fills the views and decides
 * whether to show the bind-phone and real-name dialogs and whether to remove the authorization
 * grid item. Each grid click is routed by page and position in onItemClick. Child screens report
 * back through onActivityResult, and a pending bonus amount from the real-name screen is added to
 * the income view in the following onResume.
 */
package com.mileza.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.ProShareDialog;
import com.mileza.fragment.ViewPagerHelper;
import com.mileza.module.GridInfo;
import com.mileza.module.ShopInfo;
import com.mileza.myInterface.IBelowBannerContainer;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOpenShopActivity extends BaseFragmentActivity implements IBelowBannerContainer, ViewPagerHelper.OnItemClickListener {

    @Override
    public int getBelowBannerIndex() {
        // A fixed value; it is not the "below_banner_index" extra that onCreate reads, which only
        // triggers rotateIcon when it equals 3.
        return 4;
    }

    /**
     * Base URL for the shared shop link; getShareShopUrl appends "shopid=<id>" directly after the
     * trailing "?".
     */
    public static String shopPreviewUrl = "http://wap.shop.example/wap/tmpl/shop/shop_two.html?";
    private final int REQUEST_CODE_FOR_AUTHORIZE = 22;
    /**
     * onActivityResult tells callers apart by these codes: 0 shop settings, 1 bind phone, 2
     * real-name screen, 22 authorization page.
     */
    private final int REQUEST_CODE_1 = 0,REQUEST_CODE_2 = 1,REQUEST_CODE_3 = 2;

    private NewTitleBar titleBar;
    private TextView tv_monthsell,tv_monthincome;
    private TextView tv_rate_arder,tv_rate_healthcare,tv_rate_motherandbaby;
    private TextView tv_shlves_count;
    private Button btn_shlef_more;
    private TextView tv_prompt;
    private RelativeLayout rl_rebate;
    private ImageView iv_gonglve_banner;

    private ViewPager viewPager;
    private LinearLayout ll_index;
    private ViewPagerHelper mViewPagerHelper;

    private String shopName="",shopImage = "",bindMobile = "";
    private boolean isShowWelcome, isShowShopGuide = false,haspassword;
    /**
     * Authorization state taken from the server: 0 means no permission, 1 opens
     * AuthorizePageActivity for a result, and 2 shows an existing authorization using
     * authorizeImageUrl and authorizeCode.
     */
    private int authorize = 0;
    private String authorizeinfo;
    private String authorizedate;
    private String authorizelevelname;
    /**
     * An empty value means the image URL and code have not yet been parsed from authorizeinfo;
     * onItemClick parses them once, and onActivityResult can also fill them directly.
     */
    private String authorizeImageUrl = "";
    private String authorizeCode = "";
    private Dialog identityAuthDialog;
    /**
     * Starts true and is overwritten by the server response and by the real-name screen's result;
     * while true, the commission grid item does nothing and the real-name dialog can be shown.
     */
    private boolean isRealName = true;
    private String realNameTitle = "",realNameBtnMsg = "";
    /**
     * Raw bonus text from the real-name screen, kept until onResume adds its numeric part to the
     * income view and then clears it.
     */
    private String yunHongBao = "";

    private String getShareShopUrl(String shopid){
        // For example, shopid "15" gives the base URL followed by "shopid=15".
        return shopPreviewUrl + "shopid=" + shopid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_open_shop);
        
        // Each optional dialog opens before initView, so it is already up while the shop data
        // loads.
        if(getIntent().getIntExtra("below_banner_index", 0)==3){
            rotateIcon();
        }
        isShowWelcome = getIntent().getBooleanExtra("showwelcome", false);
        if (isShowWelcome) {
            showWelcomeDialog();
        }
        String showIntoShop = getIntent().getStringExtra("showIntoShop");
        if(showIntoShop!=null&&showIntoShop.equals("yes")){
            // This flag, like isShowWelcome, stops successCallback from opening the real-name
            // dialog on top of the guide.
            isShowShopGuide = true;
            showShopYingDao();
        }

        // Runs last; it ends by sending the shop info request, so every view must already be
        // looked up.
        initView();
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // realNameTitle and realNameBtnMsg stay empty until the server answers, so this only fires
        // on later resumes, e.g. when returning from the real-name screen with isRealNameSuccess
        // still true. showIdentityAuthDialog skips itself if a dialog is already showing.
        if (isRealName&& !TextUtils.isEmpty(realNameTitle) && !TextUtils.isEmpty(realNameBtnMsg)){
            showIdentityAuthDialog("", realNameTitle, realNameBtnMsg);
        }
        // onActivityResult runs before onResume, so a bonus returned from the real-name screen is
        // applied here straight away.
        if (!TextUtils.isEmpty(yunHongBao)){
            StringBuilder builder = new StringBuilder();
            char[] chars = yunHongBao.toCharArray();
            // Keeps only digits and dots; for example "+12.5元" becomes "12.5". Both the filtered
            // string and the income view text must parse as doubles, otherwise parseDouble throws
            // NumberFormatException.
            for (char c : chars) {
                if (c >= '0' && c <='9'){
                    builder.append(c);
                }else if ( c == '.' ){
                    builder.append(c);
                }
            }
            String yunHongBaoMoney = builder.toString();
            String nowMoney = tv_monthincome.getText().toString();
            // For example, an income of "100.00" plus "12.5" gives 112.5, which is then formatted
            // with Tools.toDecimalDigit(2, ...).
            double newMoney = Double.parseDouble(nowMoney) + Double.parseDouble(yunHongBaoMoney);
            tv_monthincome.setText(Tools.toDecimalDigit(2, newMoney));
            // Cleared so the same bonus is not added again on the next resume.
            yunHongBao = "";
        }
        ((BelowBanner)getSupportFragmentManager().findFragmentById(R.id.fg_banner)).getCartGoodsCount(SharePerferenceHelper.getCartGoodsCount());
        ((BelowBanner)getSupportFragmentManager().findFragmentById(R.id.fg_banner)).getCartNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void showShopYingDao() {
        View shopView = getLayoutInflater().inflate(
                R.layout.intoshop_yingdao, null, false);
        // The dialog cannot be dismissed by back or by an outside touch, so the guide button is
        // the only way out.
        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.dialog).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT for both width and height, so the guide covers the whole window.
        window.setLayout(-1, -1);
        View intoShop = shopView.findViewById(R.id.yingdao_intoShopId);

        intoShop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(NewOpenShopActivity.this,
                        ShopPreviewActivity.class);
                i.putExtra("showShare", "yes");
                startActivity(i);
            }
        });
        // The content view is set after show(), and the listener was attached to the inflated view
        // beforehand.
        window.setContentView(shopView);
        window.setGravity(android.view.Gravity.TOP);
    }

    /**
     * Second step after the welcome dialog: a full-screen, non-cancelable guide whose only button
     * closes it and opens WebActivity on a product list page.
     */
    private void showYingDao() {
        View view = getLayoutInflater().inflate(
                R.layout.jinhuo_yingdao, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.dialog).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(-1, -1);
        View jinhuo = view.findViewById(R.id.yingdao_jinhuoId);

        jinhuo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(NewOpenShopActivity.this, WebActivity.class);
                intent.putExtra("show", "yes");
                intent.putExtra("url",
                        "http://wap.shop.example/wap/tmpl/product_list.html?gc_id=1182");
                startActivity(intent);
            }
        });
        window.setContentView(view);
        window.setGravity(android.view.Gravity.TOP);
    }

    private void initView() {
        titleBar = (NewTitleBar) findViewById(R.id.new_open_shop_titlebar);
        titleBar.setLeftImage(R.drawable.shezhi_icon,View.VISIBLE);
        titleBar.setLeftText("",View.GONE);
        titleBar.setCenterText("",View.VISIBLE);
        titleBar.setCenterImage(R.drawable.tab_arrow_down,30,15,View.GONE);
        titleBar.setRightText("",View.GONE);
        titleBar.setRightImage(R.drawable.yulan_icon_2,View.VISIBLE);
        titleBar.setTitleBarBackground(getResources().getColor(R.color.translucent_background));
        titleBar.setBannerLineBarBackground(getResources().getColor(R.color.translucent_background));
        titleBar.setCenterTextColor(getResources().getColor(R.color.white));
        //left
        titleBar.bindLeftOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewOpenShopActivity.this,ShopSetUpActivity.class);
                // ShopSetUpActivity may return a new "shopname", which onActivityResult writes to
                // the title and to shopName.
                startActivityForResult(intent,REQUEST_CODE_1);
            }
        });
        //right
        titleBar.bindRightOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewOpenShopActivity.this,ShopPreviewActivity.class);
                startActivity(i);
            }
        });
        //业绩
        tv_monthsell = (TextView)findViewById(R.id.new_open_shop_tv_monthsell);
        tv_monthincome = (TextView)findViewById(R.id.new_open_shop_tv_monthincome);
        tv_rate_arder = (TextView)findViewById(R.id.new_open_shop_tv_rate_arder);
        tv_rate_healthcare = (TextView)findViewById(R.id.new_open_shop_tv_rate_healthcare);
        tv_rate_motherandbaby = (TextView)findViewById(R.id.new_open_shop_tv_rate_motherandbaby);
        //货架
        tv_shlves_count = (TextView)findViewById(R.id.new_open_shop_shlves_count);
        btn_shlef_more = (Button)findViewById(R.id.new_open_shop_shlves_more);
        //返佣
        tv_prompt = (TextView)findViewById(R.id.new_open_shop_tv_prompt);
        rl_rebate = (RelativeLayout)findViewById(R.id.new_open_shop_rl_rebate);
        iv_gonglve_banner = (ImageView)findViewById(R.id.new_open_shop_iv_gonglve_banner);
        ((RelativeLayout)btn_shlef_more.getParent()).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewOpenShopActivity.this,StaticWebpageActivity.class);
                intent.putExtra("url", "http://wap.shop.example/wap/tmpl/help/shop_self.html");
                startActivity(intent);
            }
        });
        rl_rebate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewOpenShopActivity.this,StaticWebpageActivity.class);
                intent.putExtra("url", "http://wap.shop.example/wap/tmpl/help/shop_rate.html");
                startActivity(intent);
            }
        });
        iv_gonglve_banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewOpenShopActivity.this,StaticWebpageActivity.class);
                intent.putExtra("url", "http://wap.shop.example/wap/tmpl/help/shop.html");
                startActivity(intent);
            }
        });
        //viewpager
        viewPager = (ViewPager)findViewById(R.id.new_open_shop_viewpager);
        ll_index = (LinearLayout)findViewById(R.id.new_open_shop_ll_index);
        mViewPagerHelper = new ViewPagerHelper(this,viewPager,ll_index);
        // Grid taps come back to this activity through onItemClick.
        mViewPagerHelper.setOnItemClickListener(this);
        requestShopInfoData();
    }

    /**
     * Shows the loading dialog and asks the shelve-management module for "myshopinfo" using the
     * stored token. The fourth callback only hides the loading dialog; successCallback also hides
     * it before parsing.
     */
    private void requestShopInfoData() {
        LoadingDialog.showLoadingDialog(this);
        Map<String ,String> map = new HashMap<String ,String>();
        map.put("token", SharePerferenceHelper.getToken());
        String url = WebUtil.toUrl(
                "myshopinfo", WebUtil.SHELVE_MANAGE_MODULE, map);
        WebUtil.sendRequest(url, null, successCallback, new IWebCallback() {

            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    IWebCallback successCallback = new IWebCallback() {

        @Override
        public void webCallback(String jsonString) {
            Log.i("shopMessage", jsonString);
            LoadingDialog.hideLoadingDialog();
            // An empty or unsuccessful reply leaves every view and field at its defaults, so
            // share() stays a no-op because shopName and shopImage are still empty.
            if (TextUtils.isEmpty(jsonString) || !WebUtil.isSuccessCallback(jsonString)) {
                return;
            }
            ShopInfo mShopInfo = FastjsonTools.toJsonObj(jsonString, ShopInfo.class);
            bindMobile = mShopInfo.getMember_mobile();
            // The bind-phone dialog opens only when the server has no mobile on record and its
            // flag asks for it.
            if (TextUtils.isEmpty(bindMobile) && mShopInfo.isIsShowBindmobile()){
                haspassword = mShopInfo.isHaspassword();
                showBindPhoneDialog();
            }
            shopImage = mShopInfo.getShopimg();//分享的图片
            shopName = mShopInfo.getShopname();//分享的标题
            titleBar.setCenterText(shopName,View.VISIBLE);
            //业绩
            tv_monthsell.setText(Tools.toDecimalDigit(2, mShopInfo.getMonthsell()));
            tv_monthincome.setText(Tools.toDecimalDigit(2, mShopInfo.getMonthincome()));
            tv_shlves_count.setText("当前货架数量:"+mShopInfo.getShelfcount()+"个");
            //返佣
            if(mShopInfo.getTonextlevel()==-1){
                tv_prompt.setText("您已获得当前最高返佣比例，继续保持哦~");
            }else{
                String tonextlevelStr = Tools.toDecimalDigit(2, mShopInfo.getTonextlevel());
                String promptStr = "您还差"+tonextlevelStr+"元，就可以提升你的返佣比例啦，加油哦~";
                tv_prompt.setText(promptStr);
            }

            JSONArray jsonArray = null;
            try {
                // The rate array is read by index: 0 goes to mother-and-baby, 1 to arder and 2 to
                // healthcare. For example "[5,8,10]" shows 5%, 8% and 10% respectively. A
                // JSONException stops at the failing index, leaving the remaining rate views
                // unchanged, and the rest of the callback still runs.
                jsonArray = new JSONArray(mShopInfo.getRate());
                tv_rate_arder.setText(jsonArray.getString(1)+"%");
                tv_rate_healthcare.setText(jsonArray.getString(2)+"%");
                tv_rate_motherandbaby.setText(jsonArray.getString(0)+"%");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            authorize = mShopInfo.getAuthorize();
            authorizeinfo = mShopInfo.getAuthorizeinfo();
            // The arguments 1 and 3 are the same page and position that onItemClick handles as
            // channel authorization.
            if (authorize == 0 || !mShopInfo.isShowauthorize()) {
                mViewPagerHelper.removeItemByPosition(1, 3);
            }else if(authorize == 1){
                authorizedate = mShopInfo.getAuthorizedate();
                authorizelevelname = mShopInfo.getAuthorizelevelname();
            }else if(authorize == 2){
            }

            isRealName = mShopInfo.isIsrealnname();
            realNameTitle = mShopInfo.getRealnametitle();
            realNameBtnMsg = mShopInfo.getRealnamebtn();
            // Suppressed while the welcome dialog or the shop guide was requested; onResume shows
            // it later because the titles are now set.
            if (isRealName && !isShowWelcome && !isShowShopGuide){
                showIdentityAuthDialog("", realNameTitle, realNameBtnMsg);
            }

        }
    };

    /**
     * 显示开店欢迎弹窗
     */
    private void showWelcomeDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // 80% of the screen width, with height 0.6 of that: on a 1080 px wide screen that is 864 ×
        // 518 (518.4 truncated).
        int w = (int) (width * 0.8);
        int h = (int) (w * 0.6);
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        params.width = w;
        params.height = h;
        dialog.getWindow().setAttributes(params);
        // An empty BitmapDrawable replaces the default dialog window background, so only the
        // layout's own background shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(R.layout.view_welcome_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.view_welcome_tv_title);
        TextView tv_text = (TextView) dialog.findViewById(R.id.view_welcome_tv_text);
        Button btn_ok = (Button) dialog.findViewById(R.id.view_welcome_btn_ok);
        btn_ok.setText("我知道了");
        tv_title.setText("恭喜您开通了自己的免税店！");
        String str = "您可以在商城中免费挑选全球精选商品，并可轻松管理小店，便捷一键分享。还可邀请好友一起开店，坐享高额返佣。更尊贵的VIP服务等您体验~";
        SpannableString ss = new SpannableString(str);// 定义需要span的字符串
        // Characters from index 56 up to, but not including, 59 of str are colored red; these
        // indices must be updated whenever the text changes.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.color_red1)), 56, 59,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_text.setText(ss);
        btn_ok.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();


                // Dismissing the welcome dialog leads straight into the purchase guide, so the two
                // dialogs are never shown at the same time.
                showYingDao();
            }
        });
    }

    /**
     * The bind-phone dialog is launched with REQUEST_CODE_2, which onActivityResult handles.
     * Width is 80% of the screen and height half of that, for example 864 × 432
     * on a 1080 px screen.
     */
    private void showBindPhoneDialog(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key leaves the whole screen through goBack instead of just closing the
                // dialog. Returning false lets the dialog's default key handling run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    goBack();
                }
                return false;
            }
        });
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int w = (int) (width * 0.8);
        int h = (int) (w * 0.5);
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        params.width = w;
        params.height = h;
        dialog.getWindow().setAttributes(params);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Reuses the welcome dialog layout, with different texts on the same three views.
        window.setContentView(R.layout.view_welcome_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.view_welcome_tv_title);
        TextView tv_text = (TextView) dialog.findViewById(R.id.view_welcome_tv_text);
        Button btn_ok = (Button) dialog.findViewById(R.id.view_welcome_btn_ok);
        btn_ok.setText("立即绑定");
        tv_title.setText("欢迎体验优品汇买手店！");
        tv_text.setText("为了更方便的为您服务，请您先绑定手机");

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent_phone = new Intent(NewOpenShopActivity.this,BindPhoneActivity.class);
                // haspassword is the value from the latest server response, and it is passed on as
                // "passwordable".
                intent_phone.putExtra("passwordable",haspassword);
                intent_phone.putExtra("fixPhone",false);
                startActivityForResult(intent_phone, REQUEST_CODE_2);
            }
        });
    }

    /**
     * 实名认证提示弹窗，点击按钮后以请求码 2 打开实名认证页
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showIdentityAuthDialog(String title, String text, String btnMsg){
        // Builds a new dialog only when there is none or the current one is hidden, so repeated
        // calls from onResume and successCallback do not stack dialogs.
        if (identityAuthDialog == null || !identityAuthDialog.isShowing()){
            identityAuthDialog = new Dialog(this);
            identityAuthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            identityAuthDialog.setCanceledOnTouchOutside(false);
            identityAuthDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isKeyBack = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        isKeyBack = true;
                        dialog.dismiss();
                        goBack();
                    }
                    // Returning true consumes the back key once this dialog has handled it through
                    // goBack.
                    return isKeyBack;
                }
            });
            identityAuthDialog.show();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int w = (int) (width * 0.8);
            int h = (int) (w * 0.5);
            Window window = identityAuthDialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.width = w;
            params.height = h;
            identityAuthDialog.getWindow().setAttributes(params);
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setContentView(R.layout.view_welcome_dialog);
            TextView tv_title = (TextView) identityAuthDialog.findViewById(R.id.view_welcome_tv_title);
            TextView tv_text = (TextView) identityAuthDialog.findViewById(R.id.view_welcome_tv_text);
            Button btn_ok = (Button) identityAuthDialog.findViewById(R.id.view_welcome_btn_ok);
            // View.setBackground requires API 16, which is the reason for the TargetApi
            // annotation.
            btn_ok.setBackground(getResources().getDrawable(R.drawable.bg_edge_line_top));
            btn_ok.setTextColor(getResources().getColor(android.R.color.black));

            // The cast assumes the text view sits in a RelativeLayout in view_welcome_dialog; the
            // rule centers it in that parent.
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) tv_text.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_text.setLayoutParams(layoutParams);
            // Both callers pass an empty title, so in practice the title view is always hidden.
            if (TextUtils.isEmpty(title)){
                tv_title.setVisibility(View.GONE);
            }
            btn_ok.setText(btnMsg);
            tv_title.setText(title);
            tv_text.setText(text);

            btn_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    identityAuthDialog.dismiss();
                    // The field is set to null so that the next call builds a new dialog. The
                    // result comes back as REQUEST_CODE_3.
                    identityAuthDialog = null;
                    Intent intent_yunReal = new Intent(NewOpenShopActivity.this, YunRealNameActivity.class);
                    startActivityForResult(intent_yunReal,REQUEST_CODE_3);
                }
            });
        }
    }

    @Override
    public void onItemClick(GridInfo gridInfo,int currentPage,int position) {
        // Page 0 handles positions 0 to 5 and page 1 handles positions 0 to 3; any other page or
        // position is ignored.
        if(currentPage==0){
            switch (position) {
                case 0:
                    //躲进商城
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    //货架管理
                    Intent intent2 = new Intent();
                    intent2.setClass(this, NewShelfManageActivity.class);
                    intent2.putExtra("myshopname", shopName);
                    // The "show" extra is forwarded only when this screen was opened with the
                    // welcome flag.
                    if (isShowWelcome) {
                        intent2.putExtra("show", "yes");
                    }
                    startActivity(intent2);
                    break;
                case 2:
                    //店铺装修
                    Intent intent3 = new Intent();
                    intent3.setClass(this, ShopFitmentActivity.class);
                    startActivity(intent3);
                    break;
                case 3:
                    //订单管理
                    Intent intent4 = new Intent();
                    intent4.setClass(this, DingDanManagePageActivity.class);
                    startActivity(intent4);
                    break;
                case 4:
                    //邀请开店
                    Intent intent10 = new Intent();
                    intent10.setClass(this, MyInvitePageFirstActivity.class);
                    startActivity(intent10);
                    break;
                case 5:
                    //佣金管理
                    if (!isRealName){
                        Intent intent11 = new Intent();
                        intent11.setClass(this, MyIncomeActivity.class);
                        intent11.putExtra("bind_mobile",bindMobile);
                        startActivity(intent11);
                    }
                    break;
                default:
                    break;
            }
        }else if(currentPage==1){
            switch (position) {
                case 0:
                    //销售管理
                    Intent intent = new Intent();
                    intent.setClass(this, SellManageActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    //客户管理
                    Intent intent2 = new Intent();
                    intent2.setClass(this, ClientManageActivity.class);
                    startActivity(intent2);
                    break;
                case 2:
                    //分享有奖
                    share();
                    break;
                case 3:
                    //渠道授权
                    String shopId=String.valueOf(SharePerferenceHelper.getShopId());
                    // authorize is 0 when the server reports no permission; the item may already
                    // have been removed from the grid in successCallback.
                    if (authorize == 0) {
                        Tools.toastShow("您没有相应权限");
                    }else if(authorize == 1) {
                        Intent i0 = new Intent(this, AuthorizePageActivity.class);
                        i0.putExtra("ifAuthorize", false);
                        i0.putExtra("shopId", shopId);
                        i0.putExtra("authorizelevelname", authorizelevelname);
                        i0.putExtra("authorizedate", authorizedate);
                        // On RESULT_OK this returns the image URL and code and switches authorize
                        // to 2, so the next tap takes the branch below without parsing JSON.
                        startActivityForResult(i0,REQUEST_CODE_FOR_AUTHORIZE);
                    }else if(authorize == 2){
                        JSONObject jsonObject = null;
                        try {
                            // authorizeinfo is parsed only on the first tap; if it is not a JSON
                            // object with "imageurl" and "code", the exception is logged and no
                            // screen opens.
                            if (authorizeImageUrl.equals("")) {
                                jsonObject = new JSONObject(authorizeinfo);
                                authorizeImageUrl = jsonObject.getString("imageurl");
                                authorizeCode = jsonObject.getString("code");
                            }
                            Intent i1 = new Intent(this, AuthorizePageActivity.class);
                            i1.putExtra("imageurl",authorizeImageUrl);
                            i1.putExtra("code",authorizeCode);
                            i1.putExtra("ifAuthorize", true);
                            startActivity(i1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Used for the back button and the back key on the dialogs: it opens MainActivity and finishes
     * this activity, so back never returns to the previous screen.
     */
    private void goBack(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void rotateIcon(){
        BelowBanner fragment = ((BelowBanner)getSupportFragmentManager().findFragmentById(R.id.fg_banner));
        fragment.rotateIcon(180, 90, 0, R.drawable.xunxian_icon_2, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and for those data is dereferenced without a null
        // check, so each child screen must return an Intent.
        if (resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_1) {
                String shop_name = data.getStringExtra("shopname");
                shopName = shop_name;
                titleBar.setCenterText(shop_name,View.VISIBLE);
            }else if(requestCode == REQUEST_CODE_FOR_AUTHORIZE){
                authorizeImageUrl = data.getStringExtra("authorizeImageUrl");
                authorizeCode = data.getStringExtra("authorizeCode");
                authorize = 2;
            }else if(requestCode == REQUEST_CODE_2){
                bindMobile = data.getStringExtra("bindphone");
                if (TextUtils.isEmpty(bindMobile)){
                    // An empty phone brings the bind dialog back, so it keeps reappearing until a
                    // number is returned.
                    showBindPhoneDialog();
                }
            }else if(requestCode == REQUEST_CODE_3){
                // A missing flag defaults to true, which makes onResume show the real-name dialog
                // again.
                isRealName = data.getBooleanExtra("isRealNameSuccess",true);
                yunHongBao = data.getStringExtra("hongBaoIncome");
            }
        }
    }

    public void share() {
        // Both values come from successCallback, so sharing does nothing until the shop info has
        // loaded.
        if (TextUtils.isEmpty(shopName) || TextUtils.isEmpty(shopImage)) {
            return;
        }

        ProShareDialog proShareDialog = new ProShareDialog(this);
        String title = shopName;
        String shopId=String.valueOf(SharePerferenceHelper.getShopId());
        // The link is built from shopPreviewUrl and the stored shop id, and the shop image serves
        // as the share image.
        proShareDialog.showShareDialog(
                title,
                "达人开店，好货推荐，货源靠谱，胜过亲友，专业精选，阳光物流，便捷海淘，极速到家！",
                getShareShopUrl(shopId), shopImage, false);
    }

}
