/*
 * Shows a photo handed in by a previous screen and lets the user pick one of six colour filters,
 * then keep or discard the result. Each filter pick rebuilds the picture in useFilter: the
 * original photo, then a half-transparent gradient chosen by the button's position, then a random
 * vignette and one to three random flares. Yes saves the last result as a Photo and opens
 * MakePhotoActivity. No and Back go to the end-of-training or level-up screen, depending on the
 * AppFacade level-change flag. The photo and the training pass through static fields, so
 * startActivity must run before onCreate.
 */
package com.velvino.ui.section.circle.programs.exercises.endTraining.myColor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.dataManagement.dataManagers.PhotosDataManager;
import com.velvino.domain.Photo;
import com.velvino.domain.Training;
import com.velvino.managers.FontsManager;
import com.velvino.ui.section.circle.programs.exercises.endTraining.EndTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.makePhoto.MakePhotoActivity;
import com.velvino.ui.section.circle.programs.exercises.levelUp.LevelUpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MyColorActivity extends Activity{
	
	/**
	 * Result of the last useFilter call; savePhoto and createImageFile write this bitmap, not the
	 * original photo.
	 */
	private Bitmap processedBitmap;
	
	/**
	 * Static because the launching Intent carries no extras; the value lives only as long as the
	 * process.
	 */
	private static Training training;
	
	private final static String TAG = "MyColorActivity";
	
	private static Bitmap photoet;
	
	private ImageView photoImageView;
	
	private ArrayList<View> filterButtons;
	
	private View selectedFilterButton;
	
	/**
	 * Upper bounds for the numbered drawable names: flare_1 to flare_9 and vignett_1 to vignett_3.
	 */
	private static final int FLARE_COUNT = 9;
	
	private static final int VIGNETT_COUNT = 3;
	
	/**
	 * Stores both arguments in the static fields before launching; onCreate relies on them being
	 * set.
	 */
	public static void startActivity(Activity parentActivity, Training training, Bitmap photo) {
		Log.i(TAG, "startActivity");
		photoet = photo;
		MyColorActivity.training = training;
		
		Intent myIntent = new Intent(parentActivity, MyColorActivity.class);
        
		parentActivity.startActivity(myIntent);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
        super.onCreate(savedInstanceState);
        // Rebuilt after the process was ended, the screen has lost its photo and closes.
        if (photoet == null) {
        	finish();
        	return;
        }
        
        setContentView(R.layout.my_color_view);
        
        ImageButton noPhotoButton = (ImageButton) findViewById(R.id.no_photo_button);
        noPhotoButton.setOnClickListener(onNo);
        
        ImageButton yesPhotoButton = (ImageButton) findViewById(R.id.yes_photo_button);
        yesPhotoButton.setOnClickListener(onYes);
        
        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        
        TextView helpText = (TextView) findViewById(R.id.help_text);
        helpText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        
        photoImageView = (ImageView) findViewById(R.id.photo_image_view);
        
        filterButtons = new ArrayList<>();
        
        initFilterButton(findViewById(R.id.filter_1_button));
        initFilterButton(findViewById(R.id.filter_2_button));
        initFilterButton(findViewById(R.id.filter_3_button));
        initFilterButton(findViewById(R.id.filter_4_button));
        initFilterButton(findViewById(R.id.filter_5_button));
        initFilterButton(findViewById(R.id.filter_6_button));
        
        // The first button starts highlighted so the UI matches the useFilter(0) call below.
        selectedFilterButton = filterButtons.get(0);
        
        selectedFilterButton.findViewById(R.id.background).setVisibility(View.VISIBLE);
        
        useFilter(0);
	}
	
	@Override
	public void onBackPressed() {
		// With no training, the screen just closes and opens no next screen.
		if (training != null) {
			if (!AppFacade.getInstance().isChangeLevel()) {
				EndTrainingActivity.startActivity(MyColorActivity.this, training);
			} else {
				LevelUpActivity.startActivity(MyColorActivity.this, training);
			}
		}
		
		finish();
	}
	
	private void initFilterButton(View button) {
		button.setOnClickListener(onFillter);
		filterButtons.add(button);
	}
	
	/**
	 * The id is the 0-based button index, so id 2 loads grad_3. Each call starts again from the
	 * untouched photoet, so picking filters one after another never stacks effects.
	 */
	private void useFilter(int id) {
		// Runs before allocating a full-size ARGB_8888 copy, which takes 4 bytes per pixel: a
		// 1000x1000 photo needs 4 MB.
		AppFacade.getInstance().clearMemory();
		
		Bitmap canvasBitmap = Bitmap.createBitmap(photoet.getWidth(), 
				photoet.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(canvasBitmap);
		Rect destRect = new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight());
		
		// A null paint draws the base photo fully opaque.
		drawOnCanvas(canvas, photoet, destRect, null);
		
		Paint paint = new Paint();
		// 150 of 255, about 59% opacity; the gradient, vignette and flares all share it.
		paint.setAlpha(150);
		
		int resID = getResources().getIdentifier("grad_" + (id + 1), "drawable", getPackageName());
		Bitmap gradient = BitmapFactory.decodeResource(getResources(), resID);
		
		drawOnCanvas(canvas, gradient, destRect, paint);
		// Each overlay is recycled right after drawing because its pixels are already on the
		// canvas.
		gradient.recycle();
		
		Random rand = new Random(System.currentTimeMillis());
		
		// nextInt(100) gives 0 to 99, so %3 + 1 gives 1 to 3; for example 57 gives 57 % 3 = 0,
		// which picks vignett_1.
		int vignettId = (rand.nextInt(100) % VIGNETT_COUNT) + 1;
		resID = getResources().getIdentifier("vignett_" + vignettId, "drawable", getPackageName());
		Bitmap vignett = BitmapFactory.decodeResource(getResources(), resID);
		
		drawOnCanvas(canvas, vignett, destRect, paint);
		vignett.recycle();
		
		// One to three flares, picked the same way; the same flare can be drawn more than once.
		int flameCount = (rand.nextInt(100) % 3) + 1;
		
		for (int i = 0; i < flameCount; i++) {
			// For example 42 % 9 = 6, which picks flare_7.
			int flameId = (rand.nextInt(100) % FLARE_COUNT) + 1;
			resID = getResources().getIdentifier("flare_" + flameId, "drawable", getPackageName());
			Bitmap flare = BitmapFactory.decodeResource(getResources(), resID);
			
			drawOnCanvas(canvas, flare, destRect, paint);
			flare.recycle();
		}
		
		canvas.save();
		
		processedBitmap = canvasBitmap;
		
		photoImageView.setImageBitmap(processedBitmap);
		
		photoImageView.postInvalidate();
	}
	
	private void drawOnCanvas(Canvas canvas, Bitmap bitmap, Rect dest, Paint paint) {
		// The whole source is stretched onto dest, so an overlay of any size covers the full
		// photo.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dest, paint);
	}
	
	private Photo savePhoto() {
		Log.i(TAG, "SAve Photo");
		
		Photo photo;
		
		// Without a training's program (no training, or an own program's) the photo is stored with
		// no program attached.
		if (training != null && training.getProgram() != null) {
			photo = Photo.createPhoto(processedBitmap, training.getProgram());
		} else {
			photo = Photo.createPhoto(processedBitmap);
		}
		
		// The photo goes into the in-memory list and the data manager before it is returned, so
		// MakePhotoActivity receives a Photo that is already stored.
		AppFacade.getInstance().getPhotos().add(photo);
		
		PhotosDataManager.insert(MyColorActivity.this, photo);
		
		return photo;
	}
	
	/**
	 * Writes processedBitmap as a quality-90 JPEG named with the yyyyMMdd_HHmmss time into a
	 * public directory, then asks the media scanner to index it so that gallery apps list it.
	 * IOException from opening the file is logged and not rethrown.
	 */
	private void createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "abilica_" + timeStamp + ".jpg";
	    
	    File path = Environment.getExternalStoragePublicDirectory("Abilica");
	    
	    File file = new File(path, imageFileName);
	    
	    try {
	        // The mkdirs result is ignored; if the directory can't be made, the FileOutputStream
	        // constructor throws and the catch below logs it.
	        path.mkdirs();
	        
	        FileOutputStream out = new FileOutputStream(file);
	        processedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	        
	        MediaScannerConnection.scanFile(this,
                    new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                     @Override
                     public void onScanCompleted(String path, Uri uri) {
                         Log.i("ExternalStorage", "Scanned " + path + ":");
                         Log.i("ExternalStorage", "-> uri=" + uri);
                    }
            });
	    } catch (IOException e) {
	        Log.w("ExternalStorage", "Error writing " + file, e);
	    }
	}
	
	
	/* Checks if DemoPicture.jpg exists in the public pictures directory */
	boolean hasExternalStoragePublicPicture() {
		File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
		File file = new File(path, "DemoPicture.jpg");
		return file.exists();
	}
	
	private View.OnClickListener onNo = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same routing as onBackPressed.
			if (training != null) {
				if (!AppFacade.getInstance().isChangeLevel()) {
					EndTrainingActivity.startActivity(MyColorActivity.this, training);
				} else {
					LevelUpActivity.startActivity(MyColorActivity.this, training);
				}
			}
			
			finish();
		}
	};
	
	private View.OnClickListener onYes = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The photo is saved first so the next screen gets the stored Photo.
			Photo photo = savePhoto();
			MakePhotoActivity.startActivity(MyColorActivity.this, photo, training);
			finish();
		}
	};
	
	private View.OnClickListener onFillter = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Moves the highlight. indexOf returns 0 to 5 in the order initFilterButton added the
			// buttons, and that index becomes the gradient choice.
			selectedFilterButton.findViewById(R.id.background).setVisibility(View.INVISIBLE);
			selectedFilterButton = v;
			selectedFilterButton.findViewById(R.id.background).setVisibility(View.VISIBLE);
			
			useFilter(filterButtons.indexOf(selectedFilterButton));
		}
	};
}
