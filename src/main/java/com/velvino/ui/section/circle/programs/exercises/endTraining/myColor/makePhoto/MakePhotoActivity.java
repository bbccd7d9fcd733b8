/*
 * Shows a just-made photo and shares it. startActivity puts the Photo and Training into static
 * fields, then launches the screen. onCreate displays the photo, and each share button passes it
 * to AppFacade with a message that getMessage builds from the workout's duration.
 */
package com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.makePhoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.velvino.domain.Photo;
import com.velvino.domain.Training;

/**
 * Shows the coloured photo just saved and shares it to Facebook or Instagram with the workout's
 * time.
 */
public class MakePhotoActivity extends Activity {

	/**
	 * Both fields are static, set by startActivity before launch and shared by every instance.
	 * photo must be non-null before onCreate runs, since its image is read right away.
	 */
	private static Photo photo;
	private static Training training;

	public static void startActivity(Activity parentActivity, Photo p, Training t) {
		photo = p;
		training = t;
		Intent intent = new Intent(parentActivity, MakePhotoActivity.class);
		parentActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.make_photo_view);

		ImageView photoImageView = (ImageView) findViewById(R.id.photo_image_view);
		photoImageView.setImageBitmap(photo.getImage());

		RelativeLayout facebookButton = (RelativeLayout) findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(onFacebook);

		RelativeLayout instagramButton = (RelativeLayout) findViewById(R.id.instagram_button);
		instagramButton.setOnClickListener(onInstagram);

		RelativeLayout doneButton = (RelativeLayout) findViewById(R.id.done_button);
		doneButton.setOnClickListener(onDone);
	}

	private String getMessage() {
		// Without a training there is no duration to report, so the general training message is
		// used instead.
		if (training == null) {
			return AppConstants.FACEBOOK_POST_TRAINING_MESSAGE;
		}
		// Duration is treated as whole seconds and split into minutes and seconds: 125 gives 2 and
		// 5 as the format's two arguments.
		int seconds = (int) training.getDuration();
		return String.format(AppConstants.FACEBOOK_POST_PHOTO_MESSAGE, seconds / 60, seconds % 60);
	}

	private View.OnClickListener onFacebook = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppFacade.getInstance().postToFacebook(MakePhotoActivity.this, photo, getMessage());
		}
	};

	private View.OnClickListener onInstagram = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppFacade.getInstance().postToInstagram(MakePhotoActivity.this, photo, getMessage());
		}
	};

	private View.OnClickListener onDone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Done only closes the screen; sharing is optional.
			finish();
		}
	};
}
