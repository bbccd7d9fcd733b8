/*
 * Full-size photo viewer. It reads its position from a static index that is set before launch and
 * indexes AppFacade's photo list with it. Touches on the image feed a GestureDetector whose
 * listener calls back into onLeftSwipe and onRightSwipe, which move the index within bounds and
 * redraw. The share buttons post the photo currently shown.
 */
package com.velvino.ui.section.myPhoto.imageViewer;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.velvino.domain.Photo;
import com.core.ui.activity.BackPageActivity;
import com.core.ui.gesture.ImageViewerGestureDetector;

/**
 * Shows one saved photo full size; swipes move to the next or previous photo and stop at the ends.
 */
public class ImageViewerActivity extends BackPageActivity implements ImageViewerGestureDetector.OnImageViewerGestureDelegate {

	/**
	 * Index into AppFacade's photos, set by the list before the viewer opens.
	 */
	private static int currentIndex;

	/**
	 * Set once in onCreate; showPhoto replaces its bitmap on every move.
	 */
	private ImageView photoImageView;
	private GestureDetector gestureDetector;

	public static void setCurrentIndex(int index) {
		currentIndex = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Photo");
		setMainView(R.layout.image_viewer_view);

		photoImageView = (ImageView) findViewById(R.id.photo_image_view);
		// The gesture listener gets this activity as its delegate, which is how the swipe
		// callbacks below are reached.
		gestureDetector = new GestureDetector(this, new ImageViewerGestureDetector(this));
		photoImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's answer, so the image consumes only the touches that the
				// detector handles.
				return gestureDetector.onTouchEvent(event);
			}
		});

		RelativeLayout facebookButton = (RelativeLayout) findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(onFacebook);

		RelativeLayout instagramButton = (RelativeLayout) findViewById(R.id.instagram_button);
		instagramButton.setOnClickListener(onInstagram);

		// Shows the photo at the preset index as soon as the screen is built.
		showPhoto();
	}

	private Photo getPhoto() {
		// The index is used without checks, so it must lie within the current list or get throws
		// IndexOutOfBoundsException.
		return AppFacade.getInstance().getPhotos().get(currentIndex);
	}

	private void showPhoto() {
		// Memory is freed before each full-size image is loaded, so a swipe does not add another
		// large bitmap to the ones already held.
		AppFacade.getInstance().clearMemory();
		photoImageView.setImageBitmap(getPhoto().getImage());
	}

	@Override
	public void onLeftSwipe() {
		// Stops at the last photo: with 5 photos, index 4 stays at 4 and nothing is redrawn.
		if (currentIndex < AppFacade.getInstance().getPhotos().size() - 1) {
			currentIndex++;
			showPhoto();
		}
	}

	@Override
	public void onRightSwipe() {
		// Stops at the first photo; at index 0 a swipe changes nothing.
		if (currentIndex > 0) {
			currentIndex--;
			showPhoto();
		}
	}

	private View.OnClickListener onFacebook = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the general message, since no workout duration is known here.
			AppFacade.getInstance().postToFacebook(ImageViewerActivity.this, getPhoto(), AppConstants.FACEBOOK_POST_TRAINING_MESSAGE);
		}
	};

	private View.OnClickListener onInstagram = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppFacade.getInstance().postToInstagram(ImageViewerActivity.this, getPhoto(), AppConstants.FACEBOOK_POST_TRAINING_MESSAGE);
		}
	};
}
