/*
 * Shows a level-up screen with point totals and the reached colour level from AppFacade, a
 * gradient bar shifted to the current progress, and three actions. Main menu closes the screen. My
 * Colors opens the camera with temp.jpg as output; on a successful capture it reloads that photo
 * and hands it to MyColorActivity, together with the training stored by startActivity. Share draws
 * a small progress badge bitmap and posts it to Facebook through AppFacade. Texts and bar position
 * are set in onResume, so they reflect AppFacade's current values whenever the screen comes to the
 * front.
 */
package com.velvino.ui.section.circle.programs.exercises.levelUp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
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
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.IOException;

public class LevelUpActivity extends Activity {
	
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int CAMERA_REQUEST = 1888;
	
    private String TAG = "LevelUpActivity";

    private TextView earnedPointText, totalPointEarnedText, colorLevelText;

    private FrameLayout gradientProgress;

    private RelativeLayout mainMenuButton, myColorsButton, shareButton;

    /**
     * Static so startActivity can set it before the instance exists; it is read only in
     * onActivityResult, to pass on to MyColorActivity.
     */
    private static Training training;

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

            // The camera writes the photo to this file, and onActivityResult reads the same path
            // back, so both must build it the same way.
            String filePath = ExternalReaderUtil.getExternalPath(LevelUpActivity.this) + "/temp.jpg";
            File photoFile = new File(filePath);

            // Parent directories and the empty file are created first; a failure is only logged
            // and the camera is still launched.
            try {
                if(!photoFile.exists()){
                    photoFile.getParentFile().mkdirs();
                    photoFile.createNewFile();
                }
            } catch (IOException e) {
                Log.e(AppConstants.TAG, "Could not create file. ", e);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    };

    private View.OnClickListener onShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares by calling the Facebook listener's onComplete directly; values is null, which
            // onComplete never reads.
            onFacebookListener.onComplete(null);
        }
    };
    
    private Facebook.DialogListener onFacebookListener = new Facebook.DialogListener() {
		
		// Both error callbacks show the error text in a message dialog via AppFacade.
		@Override
		public void onFacebookError(FacebookError e) {
			AppFacade.getInstance().showMessage(LevelUpActivity.this, "Error", e.getLocalizedMessage());
		}
		
		@Override
		public void onError(DialogError e) {
			AppFacade.getInstance().showMessage(LevelUpActivity.this, "Error", e.getLocalizedMessage());			
		}
		
		@Override
		public void onComplete(Bundle values) 
		{
			// Memory is cleared before several bitmaps are decoded and scaled.
			AppFacade.getInstance().clearMemory();
			// The badge is 300 by 70 pixels: a 298 by 58 background at (1, 10), the 294 by 54
			// gradient inset 2 pixels inside it at (3, 12), a 2-pixel marker and a 40 by 40 logo
			// at (250, 15).
			Bitmap canvasImage = Bitmap.createBitmap(300, 70, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasImage);
			
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_gradient_background);
			bitmap1 = Bitmap.createScaledBitmap(bitmap1, 298, 58, false);
			canvas.drawBitmap(bitmap1, 1, 10, null);

			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_gradient);
			bitmap2 = Bitmap.createScaledBitmap(bitmap2, 294, 54, false);
			canvas.drawBitmap(bitmap2, 3, 12, null);
			
			float percent = AppFacade.getInstance().getPointProgressPercent();
			// The marker's x is the gradient's left edge plus its width times the progress value,
			// e.g. 0.5 gives 147 and x = 150; at 1.0 it lands at 297, just right of the gradient's
			// last column.
			float point = (float)bitmap2.getWidth() * percent;
			Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_line);
			bitmap3 = Bitmap.createScaledBitmap(bitmap3, 2, 54, false);
			canvas.drawBitmap(bitmap3, 3 + point, 12, null);
			
			Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.logo_abilica);
			bitmap4 = Bitmap.createScaledBitmap(bitmap4, 40, 40, false);
			canvas.drawBitmap(bitmap4, 250, 15, null);
			
			// The post text is formatted with the current colour level name.
			AppFacade.getInstance().postToFacebook(
					LevelUpActivity.this, canvasImage, String.format("I reached %s\n",
									AppFacade.getInstance().getColorLevelName(),
									AppFacade.getInstance().getPoints(),
									AppFacade.getInstance().getColorLevelName()));
		}
		
		@Override
		public void onCancel() {
		}
	};
        
    /**
     * Stores the training for the later camera hand-off, then launches the screen.
     */
    public static void startActivity(Activity parentActivity, Training t) {
        training = t;
        Intent intent = new Intent(parentActivity, LevelUpActivity.class);
        parentActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.level_up_view);
        Log.e(TAG, "onCreate");
        AppConstants.visRating(this);
        TextView congratulationText = (TextView) findViewById(R.id.congratulation_text_level_up);
        congratulationText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        earnedPointText = (TextView) findViewById(R.id.earned_text_level_up);
        earnedPointText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        totalPointEarnedText = (TextView) findViewById(R.id.total_point_earned_text_level_up);
        totalPointEarnedText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        colorLevelText  = (TextView) findViewById(R.id.color_level_text_level_up);
        colorLevelText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        gradientProgress = (FrameLayout) findViewById(R.id.gradient_progress_level_up);

        mainMenuButton = (RelativeLayout) findViewById(R.id.main_menu_button_level_up);
        mainMenuButton.setOnClickListener(onMainMenu);

        myColorsButton = (RelativeLayout) findViewById(R.id.my_colour_button_level_up);
        myColorsButton.setOnClickListener(onMyColors);

        shareButton = (RelativeLayout) findViewById(R.id.share_button_level_up);
        shareButton.setOnClickListener(onShare);
    }

    @Override
    protected void onResume() {
        // Progress is 565 dp in pixels times the progress value; subtracting it from the left
        // margin slides the 595 dp wide bar left as progress grows. E.g. at 1 px per dp, width 720
        // and 0.4: progress 226 and leftMargin 360 - 9 - 226 = 125.
        int progress = (int) (ScreenUtils.convertDpToPixels(this, 565) * AppFacade.getInstance().getPointProgressPercent());
        
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.convertDpToPixels(this, 595), ScreenUtils.convertDpToPixels(this, 115));

        params.leftMargin = width/2 - ScreenUtils.convertDpToPixels(this, 9) - progress;
        gradientProgress.setLayoutParams(params);

        totalPointEarnedText.setText(AppFacade.getInstance().getPoints()
                                    +" points and reached");

        colorLevelText.setText("the " + AppFacade.getInstance().getColorLevelName() + " level!");


        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only a successful capture continues; a cancelled camera leaves this screen open.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
        	AppFacade.getInstance().clearMemory();

			// Reloads the photo from the same temp.jpg path that onMyColors passed to the camera.
			Bitmap bm = BitmapUtil.loadResizedBitmap(ExternalReaderUtil.getExternalPath(this) + "/temp.jpg", 480, 640, true);

            MyColorActivity.startActivity(this, training, bm);

            // Closing here means that backing out of MyColorActivity skips this screen.
            finish();
        }
    }
}
