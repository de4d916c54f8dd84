/*
 * Shows invite details and FanYong details as two fragments in one container, switched by a pair
 * of header tabs. Both fragments are created once in onCreate and reused; showFragmentContent
 * replaces the container's contents with InviteMinxiFragment for 1 and FanYongMinxiFragment for
 * any other value. A tab click restyles both headers before switching, and onResume and onPause
 * report the session to the analytics agent.
 */
package com.mileza.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.FanYongMinxiFragment;
import com.mileza.fragment.InviteMinxiFragment;

public class InviteAndYongJinInfoActivity extends BaseFragmentActivity implements View.OnClickListener{
	private FragmentManager fragmentManager;
	private Fragment inviteMinxiFragment;
	private Fragment fanyongMinxiFragment;
	/**
	 * Holds the latest transaction; showFragmentContent begins a new one on every switch.
	 */
	private FragmentTransaction transaction;
	private TextView intoFanYongInfoPageBtm;
	private TextView intoInviteInfoPageBtm;
	private ImageView backBtm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_info_page);
		fragmentManager = this.getSupportFragmentManager();
		inviteMinxiFragment = new InviteMinxiFragment();
		fanyongMinxiFragment = new FanYongMinxiFragment();
		// Binds the listeners and shows the invite fragment once; a resume keeps the chosen tab.
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private void initView(){
		intoFanYongInfoPageBtm = (TextView) findViewById(R.id.intoFanYongInfoPageBtm);
		intoInviteInfoPageBtm = (TextView) findViewById(R.id.intoInViteInfoPageBtm);
		backBtm = (ImageView) findViewById(R.id.inviteInfoPageBackBtmId);
		backBtm.setOnClickListener(this);
		intoInviteInfoPageBtm.setOnClickListener(this);
		intoFanYongInfoPageBtm.setOnClickListener(this);
		showFragmentContent(1);
	}

	/**
	 * Each call commits its own replace, so tapping the current tab again swaps in the same
	 * fragment instance.
	 */
	private void showFragmentContent(int i){
		transaction = fragmentManager.beginTransaction();
		if(i==1){
			transaction.replace(R.id.invite_content_Id, inviteMinxiFragment);
		}else{
			transaction.replace(R.id.invite_content_Id, fanyongMinxiFragment);
		}
		transaction.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inviteInfoPageBackBtmId:
			this.onBackPressed();
			break;
		case R.id.intoInViteInfoPageBtm:
			// The selected tab gets white text on its filled drawable, and the other gets red text
			// on its white drawable.
			intoInviteInfoPageBtm.setTextColor(Color.WHITE);
			intoFanYongInfoPageBtm.setTextColor(Color.RED);
			intoInviteInfoPageBtm.setBackgroundResource(R.drawable.invite_title_left);
			intoFanYongInfoPageBtm.setBackgroundResource(R.drawable.invite_title_right_white);
			showFragmentContent(1);
			break;
		case R.id.intoFanYongInfoPageBtm:
			intoFanYongInfoPageBtm.setTextColor(Color.WHITE);
			intoInviteInfoPageBtm.setTextColor(Color.RED);
			intoFanYongInfoPageBtm.setBackgroundResource(R.drawable.invite_title_right);
			intoInviteInfoPageBtm.setBackgroundResource(R.drawable.invite_title_left_white);
			showFragmentContent(2);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
