/*
 * Displays a photo, whose path arrives as the "photo_path" intent extra, inside a MaskFrameLayout,
 * decoded at reduced resolution to fit the frame, beneath a translucent title bar. A touch that
 * ends without moving past the system touch slop toggles the bar, which slides up or down over 300
 * ms. Whenever the bar is shown, a 3-second delayed runnable on the handler hides it again. The
 * layout's intercept hook only watches events and always returns false, so child views still
 * receive every touch.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;

import com.mileza.R;
import com.mileza.fragment.MaskFrameLayout;
import com.mileza.fragment.NewTitleBar;

/**
 * 二维码选择界面 <br>
 */
public class SelecteQRActivity extends BaseActivity {

    private NewTitleBar titleBar;
    private String photoPath;

    private float downX, downY;//判断是否滑动
    /**
     * Stays true for a tap; ACTION_MOVE clears it once the drag exceeds mTouchSlop, and the
     * following ACTION_UP sets it back to true without toggling the title bar.
     */
    private boolean isControl = true;
    private int mTouchSlop;
    int titleHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selecte);
        photoPath = getIntent().getStringExtra("photo_path");
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // 44 dp converted to pixels, used as the vertical distance the title bar slides; at a
        // display density of 3.0 this is 132 px.
        titleHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        init();
    }
    /**
     * Created on the main thread along with the activity, so the auto-hide runnable runs there and
     * may touch views.
     */
    Handler handler = new Handler();

    private void init() {
        titleBar = (NewTitleBar) findViewById(R.id.activity_select_qr_titlebar);
        titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterText("对准二维码", View.VISIBLE);
        titleBar.setCenterTextColor(getResources().getColor(R.color.white));
        titleBar.setCenterImage(0, 30, 15, View.GONE);
        titleBar.setRightText("完成", View.VISIBLE);
        titleBar.setRightTextColor(getResources().getColor(R.color.white));
        titleBar.setRightImage(0, View.GONE);
        titleBar.setTitleBarBackground(Color.parseColor("#88000000"));
        titleBar.setBannerLineBarBackground(R.color.banner_color_view);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.bindRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent();
                // The result carries an empty intent; the left button finishes without setting any
                // result.
                setResult(RESULT_OK,i);
                finish();
            }
        });
        // Shown once on entry, so the bar slides in and then hides itself after three seconds
        // unless tapped.
        showTitleBar();
        final MaskFrameLayout maskFrameLayout = (MaskFrameLayout) findViewById(R.id.mask_frame_layout);
        // The frame's width and height are the downsampling target; an empty path yields a null
        // bitmap.
        maskFrameLayout.setImageBitmap(getBitmap(photoPath, maskFrameLayout.getFrameWidth(), maskFrameLayout.getFrameHeight()));

        maskFrameLayout.setInterceptTouchEvent(new MaskFrameLayout.InterceptTouchEvent() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // The gesture was a drag, so the flag is reset for the next gesture and
                        // the bar is left as it is.
                        if(!isControl){
                            isControl = true;
                            return false;
                        }
                        if(titleBar.getVisibility()==View.VISIBLE){
                            hideTitleBar();
                        }else{
                            showTitleBar();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dX = ev.getX() - downX;
                        float dY = ev.getY() - downY;

                        // Euclidean distance truncated to int; for dX=6 and dY=8 it is 10, which
                        // counts as a drag when the slop is 8 px.
                        if((int)Math.sqrt(dX*dX + dY*dY)>mTouchSlop){
                            isControl = false;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hideTitleBar();
        }
    };

    /**
     * Sets GONE and then plays the upward slide; clearAnimation cancels a slide still running, and
     * removing the runnable stops a pending auto-hide from replaying the animation after a manual
     * hide.
     */
    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
        titleBar.clearAnimation();
        handler.removeCallbacks(runnable);
        titleBar.startAnimation(getTranslateAnimation(0,-titleHeight));
    }

    /**
     * Every show cancels any earlier pending hide and schedules a new one, so at most one
     * auto-hide is queued and the countdown restarts from the latest show.
     */
    private void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.clearAnimation();
        titleBar.startAnimation(getTranslateAnimation(-titleHeight,0));
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,3000);
    }

    private TranslateAnimation getTranslateAnimation(int fromY,int toY){
        TranslateAnimation ta = new TranslateAnimation(0, 0, fromY, toY);
        ta.setDuration(300);
        // Keeps the bar at the end offset after the animation instead of snapping back to its
        // layout position.
        ta.setFillAfter(true);
        return ta;
    }


    private Bitmap getBitmap(String photoPath, int width, int height) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(photoPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // scale factor can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            options.inJustDecodeBounds = false;
            int sample = 1;
            // The integer division happens before the float conversion, so ratios are whole
            // numbers: a 3000x4000 photo in a 1080x1920 frame gives heightF 2 and widthF 2, so
            // sample is 2 and the decode is about 1500x2000.
            float heightF = options.outHeight / height;
            float widthF = options.outWidth / width;
            if (heightF > 1.0f || widthF > 1.0f) {
                if (heightF > widthF) {
                    sample = Math.round(heightF);
                } else {
                    sample = Math.round(widthF);
                }
            }
            if (sample <= 0)
                sample = 1;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(photoPath, options);
        }
        return bitmap;
    }
}
