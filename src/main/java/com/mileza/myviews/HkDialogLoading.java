/*
 * Shows a loading dialog holding a single centered icon that rotates while visible. The icon and
 * animation are built in onCreate, which Dialog runs during the first show(). That is why the
 * overridden show calls super.show() before starting the animation on vLoading. hide() dismisses
 * and cancels the animation, and the back key always dismisses.
 */
package com.mileza.myviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mileza.R;

public class HkDialogLoading extends Dialog {
	
	
	Animation anim;
	ImageView vLoading;
	Context context;
	
	public HkDialogLoading(Context context) {
		super(context,R.style.HKDialogLoading);
		this.context=context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		anim= AnimationUtils.loadAnimation(getContext(),R.anim.rotate_repeat);
		// A linear interpolator gives the rotation a constant speed instead of easing at each
		// repeat.
		anim.setInterpolator(new LinearInterpolator());			
		vLoading= new ImageView(context);
		vLoading.setImageResource(R.drawable.loading_icon);
		ViewGroup.LayoutParams pm=new ViewGroup.LayoutParams(50, 50);
		vLoading.setLayoutParams(pm);
		FrameLayout.LayoutParams pm2=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The icon sits in a full-width, wrap-height frame and is centered by this gravity.
		pm2.gravity=Gravity.CENTER;
		addContentView(vLoading, pm2);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed and always dismisses; other keys return false so normal handling
		// continues.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.dismiss();
			return true;
		}else{
			return false;
		}	
	}
	
	@Override
	public void show() {
		super.show();
		vLoading.startAnimation(anim);
	}
	
	@Override
	public void hide() {
		// Dismisses rather than only hiding, so the window is removed; a later show() runs
		// onCreate-free and restarts the animation.
		this.dismiss();
		anim.cancel();
	}

}
