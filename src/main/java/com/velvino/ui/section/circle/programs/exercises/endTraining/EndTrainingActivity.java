/*
 * End-of-workout screen. startActivity stores the Training in a static field, then launches the
 * screen. onCreate wires up the views, and onResume places the gradient bar and the points text
 * from AppFacade each time the screen shows. The colour button starts the camera with a fixed
 * output file. A successful capture is decoded, resized and passed along with the Training to
 * MyColorActivity, and this screen then closes.
 */
package com.velvino.ui.section.circle.programs.exercises.endTraining;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.velvino.domain.Training;
import com.velvino.managers.FontsManager;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.MyColorActivity;
import com.velvino.utils.BitmapUtil;
import com.velvino.utils.ExternalReaderUtil;
import com.velvino.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shown after a finished workout that did not change the colour level: the points earned in total,
 * the colour gradient bar, and a photo for the colour screen.
 */
public class EndTrainingActivity extends Activity {
	private static final int CAMERA_REQUEST = 1888;
	private String TAG = "EndTrainingActivity";

	/**
	 * Static, because the launching intent carries no extras. It must be set through startActivity
	 * before the screen is created, a later call replaces it for every instance, and it is read
	 * only when forwarding to MyColorActivity.
	 */
	private static Training training;

	private TextView totalPointEarnedText;
	private FrameLayout gradientProgress;

	public static void startActivity(Activity parentActivity, Training t) {
		training = t;
		Intent intent = new Intent(parentActivity, EndTrainingActivity.class);
		parentActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.end_training_view);

		TextView congratulationText = (TextView) findViewById(R.id.congratulation_text);
		congratulationText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

		totalPointEarnedText = (TextView) findViewById(R.id.total_point_earned_text);
		totalPointEarnedText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

		gradientProgress = (FrameLayout) findViewById(R.id.gradient_progress);

		ImageView backgroundFrame = (ImageView) findViewById(R.id.gradient_background);
		backgroundFrame.setImageResource(AppFacade.getInstance().getColorGradient());

		RelativeLayout mainMenuButton = (RelativeLayout) findViewById(R.id.main_menu_button);
		mainMenuButton.setOnClickListener(onMainMenu);

		RelativeLayout myColorsButton = (RelativeLayout) findViewById(R.id.my_colour_button);
		myColorsButton.setOnClickListener(onMyColors);
	}

	@Override
	protected void onResume() {
		// The bar's offset in pixels is 565 dp scaled by the progress value. At density 2.0 and a
		// value of 0.5, the offset is 1130 * 0.5 = 565 px.
		int progress = (int) (ScreenUtils.convertDpToPixels(this, 565) * AppFacade.getInstance().getPointProgressPercent());

		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.convertDpToPixels(this, 595), ScreenUtils.convertDpToPixels(this, 115));
		// Shifts the 595 dp wide bar left as progress grows, so the reached point sits near the
		// screen centre. With width 720 px, density 2.0 and progress 565 px, the margin is 360 -
		// 18 - 565 = -223 px. Placement happens in onResume, so it is redone on every return to
		// this screen.
		params.leftMargin = display.getWidth() / 2 - ScreenUtils.convertDpToPixels(this, 9) - progress;
		gradientProgress.setLayoutParams(params);

		totalPointEarnedText.setText(AppFacade.getInstance().getPoints() + " points earned in total");

		super.onResume();
	}

	private View.OnClickListener onMainMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onMyColors = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Fixed path, also used when the result comes back, so both sides must stay in sync.
			// Each capture overwrites the last one.
			String filePath = ExternalReaderUtil.getExternalPath(EndTrainingActivity.this) + "/temp.jpg";
			File photoFile = new File(filePath);
			try {
				// The file is created ahead of time so the camera has a target. A failure is only
				// logged, and the camera is started anyway.
				if (!photoFile.exists()) {
					photoFile.getParentFile().mkdirs();
					photoFile.createNewFile();
				}
			} catch (IOException e) {
				Log.e(AppConstants.TAG, "Could not create file. ", e);
			}
			// With EXTRA_OUTPUT the camera writes the full image to the file, which is why
			// onActivityResult reads the file and ignores the returned intent data.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or any other request code leaves this screen open and unchanged.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			// Memory is freed before the large photo is decoded.
			AppFacade.getInstance().clearMemory();

			// Decodes the captured file bounded by 480 by 640 pixels before it is handed on.
			Bitmap bm = BitmapUtil.loadResizedBitmap(ExternalReaderUtil.getExternalPath(this) + "/temp.jpg", 480, 640, true);

			MyColorActivity.startActivity(this, training, bm);

			// Closes this screen so that going back from the colour screen does not return here.
			finish();
		}
	}
}
