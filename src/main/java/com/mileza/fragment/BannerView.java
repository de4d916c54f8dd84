/*
 * Builds a looping image carousel from a JSON list of banners. bindData parses the list.
 * addItemView then creates one clickable image page per banner, with a transparent placeholder
 * page at each end when there are two or more banners. init_Point adds one indicator dot per page,
 * and initViewPager attaches the adapter and starts timed flipping. Pager page k shows banner k-1,
 * and currentPageIndex holds that banner index; the page listener, the timer handler and
 * updateRunning all read or move it. Landing on a placeholder page bounces the pager back to the
 * nearest real banner.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.adapter.ViewPagerAdapter;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.BannerEnty;
import com.mileza.myviews.OnClickColorView;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部轮播功能
 */

public class BannerView {

    /**
     * Pager pages in order: placeholder, banner 0 to banner n-1, placeholder when n > 1; otherwise
     * just the banner pages.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private XLConflictViewPager viewPager;
    public List<BannerEnty> data = new ArrayList<>();
    /**
     * One dot per entry of pageViews at the same index; the two placeholder dots are hidden.
     */
    private List<ImageView> pointViews = new ArrayList<>();
    private LinearLayout ll_index;
    private Context context;
    /**
     * Set by bindData and used only in the click statistics.
     */
    private String group_number;
    private String groupid;

    private final int FLIP_MSG = 1;
    private int mFlipInterval = 5000; // 间隔5000ms切换
    /**
     * Index into data of the banner on screen, which is the pager item minus 1.
     */
    private int currentPageIndex = 1;
    private View bannerView;
    private SyncImageLoader syncImageLoader;
    /**
     * When false, the page listener skips one onPageSelected call. initViewPager resets it so that
     * the callback fired by setCurrentItem(1) is ignored.
     */
    private boolean isNeedChange = false;
    private String tabType;
    public BannerView(Context context,String tabType) {
        this.context = context;
        this.syncImageLoader = new SyncImageLoader(context);
        syncImageLoader.enableAlphaAnimation(false);
        this.tabType = tabType;
        initView();
    }


    /**
     * 解析json
     */
    private void parseJsonData(String jsonData) {
        data = FastjsonTools.toJsonArray(jsonData, BannerEnty.class);
    }


    /**
     * 初始化View
     */
    private void initView() {
        bannerView = LayoutInflater.from(context).inflate(R.layout.view_banner,null,true);
        viewPager = (XLConflictViewPager) bannerView.findViewById(R.id.view_banner_viewpager);
        ll_index = (LinearLayout) bannerView.findViewById(R.id.view_banner_ll_index);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        //viewPager 改变事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // 第一次回调时不处理
                if (!isNeedChange) {
                    isNeedChange = true;
                } else {
                    // Example with 3 banners (pages 0 to 4): selecting page 2 sets
                    // currentPageIndex to 1 and highlights dot 2.
                    currentPageIndex = arg0 - 1; // 之前多加了一张
                    draw_Point(arg0);
                    // Page 0 and page pointViews.size()-1 are placeholders. The pager is sent back
                    // to page 1 or to the last real page (with 3 banners, page 4 goes to page 3),
                    // and that dot is highlighted directly. The nested setCurrentItem runs this
                    // listener again for the real page, which sets currentPageIndex.
                    if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                        if (arg0 == 0) {
                            viewPager.setCurrentItem(arg0 + 1);
                            // 显示第二张的点
                            pointViews.get(1)
                                    .setBackgroundResource(
                                            R.drawable.icon_jw_face_index_prs);
                        } else { // 到达最后一张占位页
                            viewPager.setCurrentItem(arg0 - 1);
                            pointViews
                                    .get(arg0 - 1)
                                    .setBackgroundResource(
                                            R.drawable.icon_jw_face_index_prs);
                        }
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
     * 添加ViewPager数据
     */
    private void addItemView() {
        // On a rebind, the timer is stopped and all old pages and dots are removed before new ones
        // are built.
        if(!pageViews.isEmpty()) {
            stopFlipping();
            pageViews.clear();
            pointViews.clear();
            ll_index.removeAllViews();
            viewPager.removeAllViews();
        }
        final int size = data.size();

        // Two or more banners get a leading placeholder and allow swiping. A single banner, or
        // none, disables scrolling and gets no placeholders.
        if (size > 1) {
            View nullView1 = new View(context);
            nullView1.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView1);
            viewPager.setCanScroll(true);
            allowInterceptInHorizontal(false);
        } else {
            viewPager.setCanScroll(false);
            allowInterceptInHorizontal(true);
        }


        if (data != null) {
            for (int i = 0; i < size; i++) {
                final int posion = i;
                final OnClickColorView imageView = new OnClickColorView(context);
                syncImageLoader.loadImage(imageView, data.get(i).getImage(), 2, 0, 0, true, null);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                pageViews.add(imageView);
                final int finalI = i;

                // Clicking banner i jumps using that banner's action and reports tabType, groupid,
                // group_number, i and the image URL to the statistics helper.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击跳转
                        WebJumpUtil.jump(context,null, null,
                                data.get(finalI).getAction());
                        // 友盟点击统计
                        Tools.sendYouMengStatistics(context,tabType, groupid, group_number,posion, data.get(finalI).getImage());
                    }
                });
            }
        }

        if (size > 1) {
            View nullView2 = new View(context);
            nullView2.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView2);
        }
    }


    /**
     * 初始化ViewPage
     */
    private void initViewPager() {
        // Given the page layout from addItemView, size is 0, 1 or at least 4 (n banners plus 2),
        // which all reach the adapter branch. Only the multi-banner case starts at page 1 and
        // begins flipping.
        int size = pageViews.size();
        if (size == 2) {
        } else if (size == 3) {
        } else {
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(viewPagerAdapter);
            isNeedChange = false;
            if (size > 3) {
                //设置第二张显示
                viewPager.setCurrentItem(1);
                currentPageIndex = 0;
                startFlipping();
            }
        }
    }

    /**
     * 初始化点
     */
    private void init_Point() {
        // Dot size is 6dp converted to pixels, e.g. 12px at density 2.0; the margins are 10 raw
        // pixels.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6, context.getResources()
                        .getDisplayMetrics());

        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.icon_jw_face_index_nor);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = w;
            layoutParams.height = w;
            ll_index.addView(imageView, layoutParams);
            // Placeholder dots are hidden, and dot 1, for banner 0 which is shown first, starts
            // highlighted.
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView
                        .setBackgroundResource(R.drawable.icon_jw_face_index_prs);
            }
            pointViews.add(imageView);
        }
    }


    /* 点及其图片滑动效果 **/
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to the hidden leading placeholder.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(
                        R.drawable.icon_jw_face_index_prs);
            } else {
                pointViews.get(i).setBackgroundResource(
                        R.drawable.icon_jw_face_index_nor);
            }
        }
    }


    /** 设置XLConflictViewPager，方便ViewPager手动滑动 */
    public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
        ((XLFrameLayout) bannerView).setXLConflictViewPager(xlConflictViewPager);
    }

    /** 是否可以横向滑动 */
    private void allowInterceptInHorizontal(boolean allowInterceptInHorizontal) {
        ((XLFrameLayout) bannerView).allowInterceptInHorizontal(allowInterceptInHorizontal);
    }

    /**
     * 对外公开的绑定数据方法
     */
    public void bindData(String data, String groupid, String group_number) {
        // Order matters: pages must exist before the dots and adapter are built from pageViews,
        // and groupid and group_number must be set before any click.
        parseJsonData(data);
        this.groupid = groupid;
        this.group_number = group_number;
        addItemView();
        init_Point();
        initViewPager();
    }


//     ---------------------------------------定时器部分-----------------------------------------

    /*
    *   开始自动轮播
     */
    public void startFlipping() {
        // Only schedules the first tick after mFlipInterval; it does not move the page now.
        updateRunning(false);
    }

    /*
    *   停止轮播
     */
    public void stopFlipping() {
        // Removing the pending message ends the loop, since each tick posts the next one in
        // updateRunning.
        mHandler.removeMessages(FLIP_MSG);
    }

    /**
     * Bound to the looper of the thread that creates the BannerView, so ticks run on that thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLIP_MSG) {
                updateRunning(true);
            }
        }
    };

    //  定时器的内部操作  **/
    private void updateRunning(boolean flipNow) {
        if (flipNow) {
            // From the last banner, the pager returns to page 1 (banner 0); otherwise it moves to
            // page currentPageIndex + 2, the page of the next banner. With 3 banners, index 0 goes
            // to page 2 and index 2 goes back to page 1. The page listener then updates
            // currentPageIndex from the selected page.
            if (currentPageIndex == data.size() - 1) {
                viewPager.setCurrentItem(1, true);
                currentPageIndex = 0;
            } else {
                viewPager.setCurrentItem((currentPageIndex + 2), true);
            }
        }
        // Each call, including the first one from startFlipping, posts one delayed tick, which
        // keeps the loop going.
        Message msg = mHandler.obtainMessage(FLIP_MSG);
        mHandler.sendMessageDelayed(msg, mFlipInterval);
    }

    /*
    *  设置间隔
     */
    public void setFlipInterval(int mFlipInterval) {
        // Only affects ticks posted after this call.
        this.mFlipInterval = mFlipInterval;
    }


    // --------------------------------Other---------------------------------------------

    //设置指示点显示/隐藏
    public void setIndexVisibility(int visibility) {
        ll_index.setVisibility(visibility);
    }

    //设置显示大小
    public void setBannerViewSize(String widthPercent, String heightPercent) {
        int[] size = new int[2];
        // Leaves the pager size unchanged when either percentage is empty or not a number.
        if (computSize(widthPercent, heightPercent, size)) {
            setBannerViewSize(size[0], size[1]);
        }
    }

    private void setBannerViewSize(int width, int height) {
        // The cast requires the pager's parent in view_banner to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = width;
        lp.height = height;
        viewPager.setLayoutParams(lp);
    }

    private boolean computSize(String widthPercent, String heightPercent, int[] size) {
        if (TextUtils.isEmpty(widthPercent) || TextUtils.isEmpty(heightPercent)) {
            return false;
        }
        try {
            float wp = Float.valueOf(widthPercent) / 100;
            float hp = Float.valueOf(heightPercent) / 100;
            size[0] = (int) (Tools.getScreenWidth() * wp);
            // Height is a percentage of the computed width, not of the screen: "100" and "50" with
            // a screen width of 1080 give 1080 x 540.
            size[1] = (int) (size[0] * hp);
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public View getBannerView() {
        return bannerView;
    }

}
