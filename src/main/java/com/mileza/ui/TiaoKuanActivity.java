/*
 * Shows a fixed terms page from the tiaokuan layout under a title bar whose back arrow closes the
 * screen.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.TitleBar;

public class TiaoKuanActivity extends BaseActivity {

    private TitleBar register_titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiaokuan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the title bar is set up and its listener rebound each time the
        // screen returns. The view lookups rely on setContentView in onCreate.
        initView();
    }

    public void initView() {
        register_titlebar = (TitleBar) findViewById(R.id.register_titlebar);
        register_titlebar.setEditVisibility(View.GONE);
        register_titlebar.setLeftVisibity(0, R.drawable.btn_back);
        register_titlebar.setRightVisibity(View.GONE, R.drawable.ic_launcher);
        // The arguments of 0 here and above equal View.VISIBLE.
        register_titlebar.setTextVisibility("交易条款", 0);
        register_titlebar.bindLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TiaoKuanActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
