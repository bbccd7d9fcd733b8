/*
 * Runnable, posted when a flip animation ends, that swaps which of two image views is shown and
 * starts a 500 ms decelerating FlipAnimation on the one now visible. isFirstImage true hides the
 * first view and shows the second; false does the reverse. The newly shown view also takes focus.
 */
package com.velvino.ui.section.circle.programs.exercises.info.imageAnimation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class SwapView implements Runnable {
	private boolean isFirstImage;
	private ImageView firstFlipImageView;
	private ImageView secondFlipImageView;

	public SwapView(boolean isFirstImage, ImageView firstImageView,
			ImageView secondImageView) {
		this.isFirstImage = isFirstImage;
		firstFlipImageView = firstImageView;
		secondFlipImageView = secondImageView;
	}

	public void run() {
		// The pivot comes from the first view's size, e.g. 300 by 200 pixels gives 150, 100, and
		// the same centre is used whichever view is animated.
		final float centerX = firstFlipImageView.getWidth() / 2.0f;
		final float centerY = firstFlipImageView.getHeight() / 2.0f;

		FlipAnimation rotation;

		if (isFirstImage) {
			firstFlipImageView.setVisibility(View.GONE);
			secondFlipImageView.setVisibility(View.VISIBLE);
			secondFlipImageView.requestFocus();
			rotation = new FlipAnimation(90, 0, centerX, centerY, 360.0f, 0.0f);

		} else {
			secondFlipImageView.setVisibility(View.GONE);
			firstFlipImageView.setVisibility(View.VISIBLE);
			firstFlipImageView.requestFocus();
			rotation = new FlipAnimation(90, 0, centerX, centerY, 360.0f, 0.0f);
		}

		rotation.setDuration(500);
		// fillAfter keeps the animation's end transformation applied after it finishes instead of
		// snapping back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		if (isFirstImage) {
			secondFlipImageView.startAnimation(rotation);
		} else {
			firstFlipImageView.startAnimation(rotation);
		}
	}

}
