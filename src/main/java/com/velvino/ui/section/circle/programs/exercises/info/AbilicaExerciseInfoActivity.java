/*
 * Shows an exercise's description and its preview images, and opens its video on request. The
 * exercise arrives through a static field that startActivity sets before launch. onCreate loads
 * the first preview from Parse into the first image view. With two or more previews, a Timer posts
 * applyRotation to the UI thread every four seconds. Each applyRotation moves to the next index,
 * loads that image into the hidden view, and flips the visible one, with isFirst swapping the two
 * views' roles. The back button, the back key and onDestroy each cancel the timer.
 */
package com.velvino.ui.section.circle.programs.exercises.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.velvino.domain.Exercise;
import com.velvino.managers.FontsManager;
import com.velvino.ui.section.circle.programs.exercises.info.imageAnimation.DisplayNextView;
import com.velvino.ui.section.circle.programs.exercises.info.imageAnimation.FlipAnimation;
import com.velvino.ui.section.circle.programs.exercises.info.video.AbilicaVideoInfoActivity;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AbilicaExerciseInfoActivity extends Activity {

	/**
	 * Read directly by onCreate and the video listener, so it must be set through startActivity
	 * before launch.
	 */
	private static Exercise exercise;
	
	private ImageView firstFlipImageView;
	
	private ImageView secondFlipImageView;
	
	/**
	 * True while the first view is in front; applyRotation flips it at the end of each call.
	 */
	private boolean isFirst = true;
	
	private String TAG = "AbilicaExerciseInfoActivity";
	
	/**
	 * Index of the preview being loaded; it wraps back to 0 after the last image.
	 */
	private int currentIndex;
	
	/**
	 * Created only when there are two or more previews, which is why every use checks it for null.
	 */
	private Timer timer;
	
	private ImageButton videoButton;
	
	private ImageButton backButton;
	
	public static void startActivity(Activity parentActivity, Exercise exercise) {
		AbilicaExerciseInfoActivity.exercise = exercise;
		
		Intent myIntent = new Intent(parentActivity, AbilicaExerciseInfoActivity.class);
		
		parentActivity.startActivity(myIntent);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.abilica_exercise_info_view);
        
        backButton = (ImageButton) findViewById(R.id.back_button_info);
        backButton.setOnClickListener(onBack);
        
        videoButton = (ImageButton) findViewById(R.id.video_button);
        videoButton.setOnClickListener(onVideo);
        
        TextView descriptionText = (TextView) findViewById(R.id.description);
        descriptionText.setTypeface(FontsManager.getInstance()
        			.getFont("AauxNext-SemiBold.ttf"));
        
        descriptionText.setText(exercise.getDescription());
        
        firstFlipImageView = (ImageView) findViewById(R.id.first_flip_image_view);
        
	    	try {
		    	ParseObject filen;
		    	// get(0) throws IndexOutOfBoundsException on an empty preview list; the outer
		    	// catch logs it and leaves the view empty.
		    	filen = (ParseObject) exercise.getPreviewImages().get(0);
		    	Log.i(TAG, "filen: " + filen.getObjectId());
			    filen.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
					
					@Override
					public void done(ParseObject parseObject, ParseException e) {
						try{
							if(e == null){
								AppFacade.getInstance().clearMemory();
								// Cached file data is read at once; otherwise getDataInBackground
								// downloads it and sets the image in its callback. Only that async
								// branch catches OutOfMemoryError while decoding.
								if(parseObject.getParseFile("file").isDataAvailable()){
									Log.i(TAG,"Data is availiblie");
									byte [] body = parseObject.getParseFile("file").getData();
									Bitmap myBitMap = BitmapFactory.decodeByteArray(body, 0, body.length);
									firstFlipImageView.setImageBitmap(myBitMap);
								}else{
									Log.i(TAG,"Data is NOT availiblie");
									parseObject.getParseFile("file").getDataInBackground(new GetDataCallback() {
										
										@Override
										public void done(byte[] data, ParseException e) {
											// A failed download leaves the view as it was.
											if (e != null) {
												return;
											}
											try {
												Bitmap myBitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
												firstFlipImageView.setImageBitmap(myBitMap);
											} catch (OutOfMemoryError oom) {
												Log.e("Error", "out of memory");
											}
										}
									});
								}
							
							}else{
								Log.i(TAG, "fant ikke filen");
							}
						}catch (ParseException pe) {
							
						}catch(Exception er) {
							Log.e(TAG, "Exception while decoding stream", er);
						}
					}
				});
			} catch (IndexOutOfBoundsException e) {
				Log.e(TAG, "Fant ikke bilder");
			}
	    
	    // 0 matches the image just requested for the first view.
	    currentIndex = 0;
        
        if (exercise.getPreviewImages().size() > 1) {
        	secondFlipImageView = (ImageView) findViewById(R.id.second_flip_image_view);
        	secondFlipImageView.setVisibility(View.GONE);
	        timer = new Timer();
	        // First flip after 1000 ms, then every 4000 ms, on the Timer's background thread.
	        timer.schedule(new FlipImageViewTask(), 1000, 4000);
        }
	}
	
	private View.OnClickListener onBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancelled first so no more flips are posted to a closing screen.
			if (timer != null) {
				timer.cancel();
			}
			
			finish();
		}
	};
	
	private View.OnClickListener onVideo = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AbilicaVideoInfoActivity.startActivity(AbilicaExerciseInfoActivity.this, exercise.getVideo());
		}
	};
	
	/**
	 * Advances currentIndex, asynchronously loads that preview into the view now hidden, and
	 * starts a 500 ms accelerating FlipAnimation on the view now shown. The four arguments go
	 * straight to FlipAnimation. DisplayNextView receives isFirst and both views.
	 */
	private void applyRotation(float start, float end, float getRotateFromY, float getRotateToY) {
		// Find the center of the container
		final float centerX = firstFlipImageView.getWidth() / 2.0f;
		final float centerY = firstFlipImageView.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final FlipAnimation rotation= new FlipAnimation(start, end, centerX, centerY, getRotateFromY, getRotateToY);
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(
				isFirst, firstFlipImageView, secondFlipImageView));

		// With three previews the indices run 1, 2, 0, 1; at index 2 the increment gives 3, which
		// resets to 0.
		currentIndex++;
		
		if (currentIndex >= exercise.getPreviewImages().size()) {
			currentIndex = 0;
		}
		
		// When the first view is in front, the next image goes into the second view and the first
		// view animates; otherwise the roles are reversed.
		if (isFirst) {
			
			ParseObject filen;
			filen = (ParseObject) exercise.getPreviewImages().get(currentIndex);
			Log.i(TAG, "filen: " + filen.getObjectId());
		    filen.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
				
				@Override
				public void done(ParseObject parseObject, ParseException e) {
					try {
						AppFacade.getInstance().clearMemory();
						if(parseObject.getParseFile("file").isDataAvailable()){
							Log.i(TAG,"Data is availiblie");
							byte [] body = parseObject.getParseFile("file").getData();
							Bitmap myBitMap = BitmapFactory.decodeByteArray(body, 0, body.length);
							secondFlipImageView.setImageBitmap(myBitMap);
						}else{
							Log.i(TAG,"Data is NOT availiblie");
							parseObject.getParseFile("file").getDataInBackground(new GetDataCallback() {
								
								@Override
								public void done(byte[] data, ParseException e) {
									if (e != null) {
										return;
									}
									Bitmap myBitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
									secondFlipImageView.setImageBitmap(myBitMap);
								}
							});
						}
					}catch (ParseException pe) {
						
					}catch(Exception er) {
						Log.e(TAG, "Exception while decoding stream", er);
					}
				}
			});
			// The animation starts without waiting for the fetch, so the image may arrive during
			// or after the flip.
			firstFlipImageView.startAnimation(rotation);
		} else {
				ParseObject filen;
				filen = (ParseObject) exercise.getPreviewImages().get(currentIndex);
				Log.i(TAG, "filen: " + filen.getObjectId());
			    filen.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
					
					@Override
					public void done(ParseObject parseObject, ParseException e) {
						try {
							if(e == null){
								AppFacade.getInstance().clearMemory();
								if(parseObject.getParseFile("file").isDataAvailable()){
									Log.i(TAG,"Data is availiblie");
									byte [] body = parseObject.getParseFile("file").getData();
									Bitmap myBitMap = BitmapFactory.decodeByteArray(body, 0, body.length);
									firstFlipImageView.setImageBitmap(myBitMap);
								}else{
									Log.i(TAG,"Data is NOT availiblie");
									parseObject.getParseFile("file").getDataInBackground(new GetDataCallback() {
										
										@Override
										public void done(byte[] data, ParseException e) {
											if (e != null) {
												return;
											}
											Bitmap myBitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
											firstFlipImageView.setImageBitmap(myBitMap);
										}
									});
								}
							
							}else{
								Log.i(TAG, "fant ikke filen");
							}
						}catch (ParseException pe) {
							
						}catch(Exception er) {
							Log.e(TAG, "Exception while decoding stream", er);
						}
					}
				});
			
			secondFlipImageView.startAnimation(rotation);
		}
		// Swapping the flag makes the next tick load into the other view.
		isFirst = !isFirst;
	}
	
	private class FlipImageViewTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask.run executes on the Timer thread, and views may only be changed on the UI
			// thread, so the work is posted with runOnUiThread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					applyRotation(0, -90, 0, 360);
				}
			});
		}
	};
	
	/**
	 * Opens an asset by path and decodes it as a Drawable; returns null if the asset can't be
	 * opened.
	 */
	private Drawable getDrawableImage(String imagePath) {
		Drawable drawable = null;
		InputStream ims;
		
		try {
			ims = (getAssets().open(imagePath));
			drawable = Drawable.createFromStream(ims, null);
		} catch (IOException e) {
			Log.e(AppConstants.TAG, "Cann't load image");
		}
		
        return drawable;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops further flips before finishing; the key event still goes on to the default
		// handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timer != null) {
				timer.cancel();
			}
   
			finish();
		}
		
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// However the screen goes, the flip timer stops with it.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
