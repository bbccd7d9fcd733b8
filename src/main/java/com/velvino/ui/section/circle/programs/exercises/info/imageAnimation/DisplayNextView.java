/*
 * When the animation it listens to ends, queues a SwapView on the first image view's message
 * queue, passing along which image is showing and both views, so the swap and the next flip run as
 * a separate UI-thread task.
 */
package com.velvino.ui.section.circle.programs.exercises.info.imageAnimation;

import android.view.animation.Animation;
import android.widget.ImageView;

public class DisplayNextView implements Animation.AnimationListener {
	
	private boolean isFirstImage;
	private ImageView firstFlipImageView;
	private ImageView secondFlipImageView;

	public DisplayNextView(boolean isFirstImage, ImageView firstImageView, ImageView secondImageView) {
		this.isFirstImage = isFirstImage;
		firstFlipImageView = firstImageView;
		secondFlipImageView = secondImageView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		firstFlipImageView.post(new SwapView(isFirstImage, firstFlipImageView,
				secondFlipImageView));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
