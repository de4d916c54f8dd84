/*
 * Plays view animations loaded from animation resources. Each loaded Animation is cached in a
 * static field, so later calls reuse it whatever Context they pass. showCollectAnimation shows the
 * view and hides it when the animation ends, while showGrowAnimation shows the view and leaves it
 * visible.
 */
package com.mileza.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mileza.R;

public class MyAnimationUtils {
	public static Animation growAnimation;
	public static Animation scaleAnimation;
	public static Animation shakeAnimation;
	public static Animation animation;

	public static void showCollectAnimation(Context context, final View block) {
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.applaud_animation);
		}
		// The shared animation object holds one listener, so each call replaces the previous one,
		// and only the most recently passed view is hidden on end.
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				block.setVisibility(View.GONE);
			}

		});
		block.setVisibility(View.VISIBLE);
		block.startAnimation(animation);

	}
	
	public static void showShakeAnimation(Context context, View view) {
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(context,
					R.anim.shake_animation);
		}
		view.startAnimation(shakeAnimation);
	}
	
	public static void showScaleAnimation(Context context, View view) {
		if (scaleAnimation == null) {
			scaleAnimation = AnimationUtils.loadAnimation(context,
					R.anim.scale_animation);
		}
		view.startAnimation(scaleAnimation);
	}

	public static void showGrowAnimation(Context context, final View block) {
		if (growAnimation == null) {
			growAnimation = AnimationUtils.loadAnimation(context,
					R.anim.applaud_animation_repeat);
		}
		block.setVisibility(View.VISIBLE);
		block.startAnimation(growAnimation);
	}
}
