/*
 * Shows one product card: an auto-flipping image carousel on a ViewPager, plus the product's name,
 * description, country, prices and buttons to add to cart, follow and share. bindData parses a
 * JSON array and fills the page list, padding it with a transparent page at each end when there is
 * more than one image. It then adds indicator dots, sets the adapter, starts a Handler-driven
 * flip, and fills the text fields and click handlers. The page listener, the flip Handler and the
 * rebuild code all share pageViews, pointViews, currentPageIndex and isNeedChange. The cart and
 * follow actions send requests and update the buttons and stored values in their callbacks.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.adapter.ViewPagerAdapter;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.RecommendationTopImgEntity;
import com.mileza.module.SingleProductEnty;
import com.mileza.ui.LoginActivity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.MyAnimationUtils;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleProductView{

    /**
     * With more than one image this holds [blank, img0 … imgN-1, blank], so its size is the image
     * count plus two; with one image it holds just that image.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    public List<SingleProductEnty> dataEntity = new ArrayList<SingleProductEnty>();
    public List<RecommendationTopImgEntity> data = new ArrayList<RecommendationTopImgEntity>();
    /**
     * One dot per entry of pageViews at the same index; the first and last dots are hidden,
     * matching the blank pages.
     */
    private List<ImageView> pointViews = new ArrayList<ImageView>();
    
    private XLConflictRelativeLayout single_product_relativelayout;
    private XLConflictViewPager viewPager;
    private LinearLayout ll_index;
    
    /** 自动轮播的定时器 */
    private final int FLIP_MSG = 1;
    /**
     * Delay in milliseconds before each automatic advance; a change through setFlipInterval
     * applies to messages sent afterwards.
     */
    private int mFlipInterval = 5000;// 自动轮播时间间隔
    /**
     * Zero-based index of the shown image, which is the pager position minus one because of the
     * leading blank page.
     */
    private int currentPageIndex = 1;// viewpage当前页数
    /**
     * Set back to false each time an adapter is set, so the first onPageSelected that follows only
     * flips this flag and is otherwise ignored.
     */
    private boolean isNeedChange = false;// 首次选中页面时不做处理
    
    private Context context;
    private String tabType;
    
    private SyncImageLoader syncImageLoader;
    
    private TextView goodsName;//商品名称
    private TextView description;//商品描述
    private ImageView countryIcon;//国家icon
    private ImageView brandicon;//品牌icon
    private TextView countryName;//国家名称
    private TextView myPrice;//鲜生活价
    private TextView marketPrice;//市场价
    private ImageView addToCartBtn;//加入购物车
    private ImageView collectBtn;//收藏
    private ImageView shareBtn;//分享
    
    private String groupid;//组ID
    private String group_number;//组合位置
    /**
     * Entry 0 of dataEntity, read later by the click listeners set in initOtherData.
     */
    private SingleProductEnty s;//数据实体
    
    private View single_product_collectBtn_whitebg;//收藏成功效果背景
    private View singleProductView;//根布局
    
    /**
     * Inflates the layout and looks up its views at once; nothing is shown until bindData is
     * called.
     */
    public SingleProductView(Context context, String tabType) {
        super();
        this.context = context;
        syncImageLoader = new SyncImageLoader(context);
        // 关闭图片显示渐隐效果
        syncImageLoader.enableAlphaAnimation(false);
        
        this.tabType = tabType;
        
        initView();
    }
    
    /**
     * 解析Json数据
     * @param jsonData:json格式数据字符串 
     */
    private void parseJsonData(String jsonData) {
        // Only the first element is used, and its data field is itself a JSON array string of
        // carousel images; an empty outer array makes get(0) throw.
        dataEntity = FastjsonTools.toJsonArray(jsonData, SingleProductEnty.class);
        data = FastjsonTools.toJsonArray(dataEntity.get(0).getData(), RecommendationTopImgEntity.class);
    }
    
    private void initView() {
        // Inflated without a parent; the caller attaches the root it gets from
        // getSingleProductView.
        singleProductView = LayoutInflater.from(context).inflate(R.layout.single_product_view, null, true);
        single_product_relativelayout = (XLConflictRelativeLayout) singleProductView.findViewById(R.id.single_product_relativelayout);
        viewPager = (XLConflictViewPager) singleProductView.findViewById(R.id.single_product_viewpager);
        ll_index = (LinearLayout) singleProductView.findViewById(R.id.single_product_ll_index);
        
        // Keeps up to three pages on each side of the current one built, so nearby images are not
        // reloaded while swiping.
        viewPager.setOffscreenPageLimit(3);
        
        goodsName = (TextView) singleProductView.findViewById(R.id.single_product_goodsName);
        description = (TextView) singleProductView.findViewById(R.id.single_product_goodsDescription);
        countryIcon = (ImageView) singleProductView.findViewById(R.id.single_product_countryicon);
        brandicon = (ImageView) singleProductView.findViewById(R.id.single_product_brandicon);
        countryName = (TextView) singleProductView.findViewById(R.id.single_product_countryName);
        myPrice = (TextView) singleProductView.findViewById(R.id.single_product_myPrice);
        marketPrice = (TextView) singleProductView.findViewById(R.id.single_product_marketPrice);
        addToCartBtn = (ImageView) singleProductView.findViewById(R.id.single_product_addtocartBtn);
        collectBtn = (ImageView) singleProductView.findViewById(R.id.single_product_collectBtn);
        shareBtn = (ImageView) singleProductView.findViewById(R.id.single_product_shareBtn);
        
        single_product_collectBtn_whitebg = singleProductView.findViewById(R.id.single_product_collectBtn_whitebg);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if (!isNeedChange) {
                    isNeedChange = true;
                    return;
                } else {
                    // Pager position p shows image p-1 because of the leading blank page.
                    currentPageIndex = arg0 - 1;
                }
                draw_Point(arg0);
                // Landing on a blank edge page jumps back to the nearest real image. With 3 images
                // there are 5 pages: position 0 jumps to 1 and position 4 jumps to 3, and the dot
                // for that image is highlighted.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        viewPager.setCurrentItem(arg0 + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
                    } else {
                        viewPager.setCurrentItem(arg0 - 1);
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
    /**
     * Rebuilds pageViews from data. On a second bind it first stops flipping and clears the old
     * pages, dots and pager children so nothing is added twice.
     */
    private void addItemView() {
        // 清除已有视图
        if (!pageViews.isEmpty()) {
            stopFlipping();
            pageViews.clear();
            pointViews.clear();
            ll_index.removeAllViews();
            viewPager.removeAllViews();
        }
        int size = data.size();
        // 添加页卡视图
        if (size > 1) {
            // A transparent page before the first image gives a swipe somewhere to land before the
            // edge logic snaps back.
            View nullView1 = new View(context);
            nullView1.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView1);
            // With several images the inner pager scrolls and the outer container is told not to
            // take horizontal moves; with one image the pager is fixed and the outer container may
            // take them.
            viewPager.setCanScroll(true);
            allowInterceptInHorizontal(false);
        } else {
            viewPager.setCanScroll(false);
            allowInterceptInHorizontal(true);
        }
        if(data != null) {
            for (int i = 0; i < data.size(); i++) {
                // posion and finalI both hold i for the listener; the statistics call reports the
                // image's 1-based position.
                final int posion = i;
                ImageView imageView = new ImageView(context);
                syncImageLoader.loadImage(imageView, data.get(i).getImage(), 2, 0, 0, true, null);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
                pageViews.add(imageView);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebJumpUtil.jump(context, null, null, data.get(finalI).getAction());
                        
                        Tools.sendYouMengStatistics(context, tabType, groupid, group_number, posion + 1, data.get(finalI).getImage());
                    }
                });
            }
        }
        // Matching transparent page after the last image, so a forward swipe past it snaps back
        // the same way.
        if (size > 1) {
            View nullView2 = new View(context);
            nullView2.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView2);
        }
    }
    
    private void initViewPager(){
        int size = pageViews.size();
        // addItemView yields 0, 1 or at least 4 pages. Flipping starts only above 3, that is with
        // two or more images, since one image has no padding and nothing to flip to.
        if (size != 2 && size != 3) {
            // 设置适配器
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(viewPagerAdapter);
            isNeedChange = false;
            if (size > 3) {
                // Starts on the first real image, just after the leading blank page.
                viewPager.setCurrentItem(1);
                currentPageIndex = 0;
                startFlipping();
            }
        }
    }
    
    /**
     * 初始化小圆点
     */
    private void init_Point() {
        // Dot diameter is 6 dp converted to pixels; the 10 margins below are raw pixels.
        int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        //按页卡的个数来添加小圆点
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.icon_jw_face_index_nor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin=10;
            params.rightMargin=10;
            params.width=w;
            params.height=w;
            ll_index.addView(imageView, params);
            // Dots for the blank edge pages stay hidden so only real images are counted.
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Dot 1 is highlighted to match the starting pager position 1.
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.icon_jw_face_index_prs_single);
            }
            pointViews.add(imageView);
        }
    }
    /**
     *画小圆点
     */
    public void draw_Point(int index){
        // Highlights the dot at index and resets the others; the loop starts at 1 because dot 0
        // belongs to the hidden leading page.
        for (int i = 1;i<pointViews.size();i++){
            if(index == i){
                pointViews.get(i).setBackgroundResource(R.drawable.icon_jw_face_index_prs_single);
            }else {
                pointViews.get(i).setBackgroundResource(R.drawable.icon_jw_face_index_nor_single);
            }
        }
    }
    
    /**
     * 设置父容器viewpager
     * @param xlConflictViewPager 父容器viewpager
     */
    public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
        // Passes the outer pager to the container layout so it can decide which of the two handles
        // a horizontal drag.
        single_product_relativelayout.setXLConflictViewPager(xlConflictViewPager);
    }
    
    /**
     * 是否允许父容器水平方向拦截事件 
     * @param allow 是否拦截事件
     */
    private void allowInterceptInHorizontal(boolean allow) {
        single_product_relativelayout.allowInterceptInHorizontal(allow);
    }
    
    /**
     * 绑定数据
     * @param jsonData json格式数据字符串
     * @param groupid 组ID
     * @param group_number 组位置
     */
    public void bindData(String jsonData, String groupid, String group_number) {
        // Order matters. Parsing fills data and dataEntity for every later step, and the dots are
        // built from the pages addItemView made. The adapter is set only after the dots exist
        // because onPageSelected indexes into pointViews.
        parseJsonData(jsonData);
        this.groupid = groupid;
        this.group_number = group_number;
        //填充滚动条视图
        addItemView();
        //填充小圆点
        init_Point();
        //初始化显示图片
        initViewPager();
        //初始化其他数据
        initOtherData();
    }
    
    /**
     * 初始化其他数据
     */
    private void initOtherData() {
        s = dataEntity.get(0);
        // Width and height are percentages from the entity; if either is empty or not a number,
        // the pager keeps its layout size.
        setBannerViewSize(s.getDatawidth(), s.getDataheight());
        
        //加入购物车事件
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinBuy(s);
            }
        });
        //收藏事件
        if (ifCollected(s.getGoodsid())) {
            collectBtn.setImageResource(R.drawable.single_guanzhu_icon_red);
        } else {
            collectBtn.setImageResource(R.drawable.single_guanzhu_icon);
        }
        collectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty token counts as logged in; otherwise LoginActivity opens. The stored
                // state is read again on each click, so the toggle follows what addFavorite and
                // cancleFavorite saved.
                if (!TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
                    if (ifCollected(s.getGoodsid())) {
                        cancleFavorite(s);
                    } else {
                        addFavorite(s);
                    }
                } else {
                    Intent i = new Intent(context, LoginActivity.class);
                    context.startActivity(i);
                }
            }
        });
        goodsName.setText(s.getGoodsname());
        description.setText(s.getDescription());
        countryName.setText(s.getCountryname());
        myPrice.setText(s.getMyprice());
        marketPrice.setText(Tools.getMarketPrice(s.getMarketprice()));
        syncImageLoader.loadImage(countryIcon, s.getCountryicon(), 2, 0, 0, true, null);
        countryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebJumpUtil.jump(context, null, null, s.getCountryaction());
            }
        });
        // The brandicon field is a JSON object string carrying its own image and action.
        final RecommendationTopImgEntity e = FastjsonTools.toJsonObj(s.getBrandicon(), RecommendationTopImgEntity.class);
        syncImageLoader.loadImage(brandicon, e.getImage(), 2, 0, 0, true, null);
        brandicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebJumpUtil.jump(context, null, null, e.getAction());
                //友盟统计
                Tools.sendYouMengStatistics(context, tabType, groupid, group_number, 0, e.getImage());
            }
        });
        
        //分享弹框
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the first carousel image's action and picture, so with no images
                // there is nothing to share.
                if (data.isEmpty()) {
                    return;
                }
                // The cast requires the constructor's context to be an Activity.
                ProShareDialog proShareDialog = new ProShareDialog((Activity) context);
                String title = "最潮爆品" + s.getGoodsname() + "，快快来抢购啦！";
                String name = "鲜LIFE";
                String description = "我在" + name + "发现了一个不错的商品，赶快来看看吧。";
                proShareDialog.showShareDialog(
                        title, 
                        description, 
                        data.get(0).getAction(), 
                        data.get(0).getImage(), 
                        true);
            }
        });
    }
    
    /**
     * 开始轮播
     */
    public void startFlipping() {
        // Schedules the first message without moving; each handled message moves one page and
        // schedules the next, so the chain runs until stopFlipping removes the pending message.
        updateRunning(false);
    }
    /**
     * 停止轮播
     */
    public void stopFlipping(){
        mHandler.removeMessages(FLIP_MSG);
    }
    
    private void updateRunning(boolean flipNow) {
        if(flipNow){
            // On the last image (index 2 of 3) it wraps to position 1 and resets the index to 0.
            // Otherwise it goes to position index+2, the next image, and onPageSelected then sets
            // the index: index 0 goes to position 2, which gives index 1.
            if(currentPageIndex==data.size()-1){
                viewPager.setCurrentItem(1,true);
                currentPageIndex = 0;
            }else{
                viewPager.setCurrentItem(currentPageIndex+2,true);
            }
        }
        Message msg = mHandler.obtainMessage(FLIP_MSG);
        mHandler.sendMessageDelayed(msg, mFlipInterval);
    }
    
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * object.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLIP_MSG) {
                updateRunning(true);
            }
        }
    };
    
    /** 设置自动轮播的时间间隔 */
    public void setFlipInterval(int intervalMilis) {
        mFlipInterval = intervalMilis;
    }
    /**
     * 设置小圆点可视性
     * @param visibility
     */
    public void setIndexVisibility(int visibility) {
        ll_index.setVisibility(visibility);
    }
    
    /**
     * 设置轮播图片大小
     * @param bannerWidth bannerWidth＝100，代表100%
     * @param bannerHeight bannerHeight＝100，代表100%
     */
    public void setBannerViewSize(String bannerWidth, String bannerHeight) {
        int[] size = new int[2];
        // The pager is resized only when both ratios parse; otherwise the layout keeps its size.
        if (computSize(bannerWidth, bannerHeight, size)) {
            setBannerViewSize(size[0], size[1]);
        }
    }
    
    private void setBannerViewSize(int bannerWidth, int bannerHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = bannerWidth;
        lp.height = bannerHeight;
        viewPager.setLayoutParams(lp);
    }
    
    /**
     * 计算图片适合的尺寸
     * @param bannerWidth 轮播图占屏幕宽度的比例,＝100代表100%
     * @param bannerHeight 轮播图高度占其宽度的比例,＝100代表100%
     * @param size 返回值,[0]位图片宽度,[1]位图片高度
     * @return true 成功，false失败
     */
    private boolean computSize(String bannerWidth, String bannerHeight,int[] size) {
        // Example: width "100", height "50", screen width 1080 gives 1080 × 540. Height is a ratio
        // of the computed width, not of the screen.
        boolean result = true;
        if (TextUtils.isEmpty(bannerWidth) ||TextUtils.isEmpty(bannerHeight)) {
            result = false;
            return result;
        }
        try {
            float bannerWidthRatio = Float.valueOf(bannerWidth)/100;
            float bannerHeightRatio = Float.valueOf(bannerHeight)/100;
            size[0] = (int)(Tools.getScreenWidth() * bannerWidthRatio);//图片宽度
            size[1] = (int)(size[0] * (bannerHeightRatio));//图片高度
        } catch (NumberFormatException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 获取单品视图的根View
     * @return
     */
    public View getSingleProductView() {
        return singleProductView;
    }
    
    /**
     * get是否收藏<br />
     * true收藏<br />
     * false未收藏
     */
    private boolean ifCollected(String goodsid) {
        // The stored value is a JSON array of id strings; an empty value or a parse error counts
        // as not followed.
        String attention = SharePerferenceHelper.getAttentions();
        if(!TextUtils.isEmpty(attention)) {
            try {
                List<String> arr = FastjsonTools.toJsonArray(attention, String.class);
                Log.i("collection", arr.toString());
                for (int i = 0; i < arr.size(); i++) {
                    if (arr.get(i).equals(goodsid)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * 加入购物车操作
     */
    private void joinBuy(final SingleProductEnty enty) {
        // Gives AddCartTools a callback that does the actual add, and calls addToCartBefore with
        // the goods id, a quantity of 1 and "0".
        new AddCartTools(context, new BeforeAddToCartInterface() {
            @Override
            public void doAddToCart() {
                addTocart(enty);
            }
        }).addToCartBefore(enty.getGoodsid(), 1, "0");
    }
    
    /**
     * 加入购物车
     */
    private void addTocart(SingleProductEnty enty) {
        try {
            // A non-numeric goods id throws here, is caught below, and no request is sent.
            int goodId = Integer.parseInt(enty.getGoodsid());
            String appid = SharePerferenceHelper.getAppId();
            long shop_id = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("usertoken", SharePerferenceHelper.getToken());
            jsonObject.put("appid", appid);
            jsonObject.put("goodid", goodId);
            jsonObject.put("shopid", shop_id);
            jsonObject.put("count", 1);
            String addCartUrl = WebUtil.toUrl("http://api.example:8080/addtocart/android/");
            // The server's reply goes to showJoinBuyCarDialog.
            WebUtil.PostRequest(addCartUrl, jsonObject, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    showJoinBuyCarDialog(jsonString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showJoinBuyCarDialog(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            // On success a toast shows if the reply has no "dialog" object, or the dialog with its
            // title and button texts if it does. Either way the stored cart count goes up by one.
            if(object.getString("status").equals("success")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = object.getJSONObject("dialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    Tools.toastShow("加入购物车成功");
                } else {
                    String title = jsonObject.getString("title");
                    String ok = jsonObject.getString("ok");
                    String cancel = jsonObject.getString("cancel");
                    DialogSet.showJoinBuyCarDialog(context,title,ok,cancel);
                }
                int count = SharePerferenceHelper.getCartGoodsCount();
                count++;
                SharePerferenceHelper.saveCartGoodsCount(count);
            } else {
                // On any other status the server's message is shown as a toast.
                String message = object.getString("message");
                Tools.toastShow(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 收藏接口
     * @param s
     */
    private void addFavorite(final SingleProductEnty s) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharePerferenceHelper.getToken());
        map.put("goodsid", s.getGoodsid());
        // Type "0" is sent with every follow request.
        map.put("type", "0");
        String urlLink = WebUtil.toUrl("addfavorites", WebUtil.NODEJS_MODULE, map);
        WebUtil.sendRequest(urlLink, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject favoriteResult = new JSONObject(jsonString);
                    boolean success = favoriteResult.getBoolean("success");
                    if (success) {
                        // Adds the id to the stored list so ifCollected returns true from now on
                        // and the next click cancels instead.
                        WebUtil.addCollected(s.getGoodsid());
                        Tools.toastShow("关注成功");
                        collectBtn.setImageResource(R.drawable.single_guanzhu_icon_red);
                        //关注成功效果
                        MyAnimationUtils.showCollectAnimation(context, single_product_collectBtn_whitebg);
                    } else {
                        String message = favoriteResult.getString("message");
                        Tools.toastShow(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 取消收藏
     */
    private void cancleFavorite(final SingleProductEnty s) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharePerferenceHelper.getToken());
        map.put("goodsid", s.getGoodsid());
        String removeGoodsUrl = WebUtil.toUrl("removefavgoods", WebUtil.NODEJS_MODULE, map);
        WebUtil.sendRequest(removeGoodsUrl, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject removeObj = new JSONObject(jsonString);
                    boolean success = removeObj.getBoolean("success");
                    if (success) {
                        // Removes the id from the stored list so the next click follows again.
                        WebUtil.removeCollected(s.getGoodsid());
                        Tools.toastShow("取消关注成功");
                        collectBtn.setImageResource(R.drawable.single_guanzhu_icon);
                    } else {
                        String message = removeObj.getString("message");
                        Tools.toastShow(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
