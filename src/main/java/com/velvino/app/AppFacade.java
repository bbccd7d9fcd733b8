/*
 * Gives the app one shared access point to its AppModel: most methods forward to the model, and
 * the level helpers turn the model's point level into entries of the AppConstants arrays. The
 * share methods encode a bitmap as PNG bytes and start a Facebook or Instagram popup activity with
 * "method", "image" and "message" extras. Some readers recalculate points first and others read
 * the stored value, so results depend on whether calculatePoints or getPoints ran beforehand.
 */
package com.velvino.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.velvino.domain.History;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Photo;
import com.torletor.facebook.FacebookPopup;
import com.torletor.facebook.InstagramPopup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppFacade {
    private static final String TAG = "AppFacade";

    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static AppFacade instance = null;
    /**
     * Created together with the facade; setModel swaps it out, and every delegate call after that
     * uses the new model.
     */
    private AppModel model = new AppModel();

    private AppFacade() {
        // Exists only to defeat instantiation.
    }

    public static AppFacade getInstance() {
        if (instance == null) {
            instance = new AppFacade();
        }
        return instance;
    }

    public AppModel getModel() {
        return model;
    }

    public void setModel(AppModel model) {
        this.model = model;
    }

    public ArrayList<History> getHistorys() {
        return model.getHistorys();
    }

    public ArrayList<MyProgram> getMyPrograms() {
        return model.getMyPrograms();
    }

    public ArrayList<Photo> getPhotos() {
        return model.getPhotos();
    }

    /**
     * Recalculates before reading, so callers always get a fresh total.
     */
    public int getPoints() {
        model.calculatePoints();
        return model.getPoints();
    }

    public int getPointsToNextLevel() {
        return model.getPointsToNextLevel();
    }

    public void calculatePoints() {
        model.calculatePoints();
    }

    public int getColorGradient() {
        // Reads the stored points without recalculating, so it reflects the last calculatePoints
        // or getPoints call.
        return getColorGradient(model.getPoints());
    }

    public int getColorGradient(int points) {
        // The model's level is used directly as the array index, so it must be in 0..8 or the
        // lookup throws ArrayIndexOutOfBoundsException.
        return AppConstants.COLOR_GRADIENTS[model.getPointLevel(points)];
    }

    public int getProgressGradient() {
        return getProgressGradient(model.getPoints());
    }

    public int getProgressGradient(int points) {
        return AppConstants.PROGRESS_GRADIENTS[model.getPointLevel(points)];
    }

    /**
     * Adds the full shares of every completed level, then the fraction of the current one.
     * Example: level 2 with 20 points gives 0.048 + 0.051 = 0.099, then (20 - 10) / (30 - 10) =
     * 0.5 of 0.068 = 0.034, for 0.133 in total.
     */
    public float getPointProgressPercent() {
        float result = 0.0f;
        int pointLevel = model.getPointLevel(getPoints());
        for (int i = 0; i < pointLevel; i++) {
            result += AppConstants.VERTICAL_PROGRESS_PERCENT[i];
        }

        int currentLevelPoint = AppConstants.POINTS_LEVEL[pointLevel];
        // The top level has no next threshold, so this large cap keeps the fraction near zero: 600
        // points at level 8 gives 100 / 9999500, about 0.00001 of 0.078.
        int nextLevelPoint = 10000000;
        if(pointLevel < AppConstants.POINTS_LEVEL.length - 1) {
            nextLevelPoint = AppConstants.POINTS_LEVEL[pointLevel+1];
        }

        // The cast makes this a float division; with integers, any partial level would give 0.
        float currentProgress = ((float)(getPoints() - currentLevelPoint))/(nextLevelPoint - currentLevelPoint);
        result += AppConstants.VERTICAL_PROGRESS_PERCENT[pointLevel] * currentProgress;

        return result;
    }

    public String getColorLevelName() {
        return AppConstants.COLOR_LEVEL_NAME[model.getPointLevel(getPoints())];
    }

    public boolean isChangeLevel() {
        return model.isChangeLevel();
    }

    public void setChangeLevel(boolean value) {
        model.setChangeLevel(value);
    }

    public void load(Context context) {
        model.load(context);
    }

    public void save(Context context) {
        model.save(context);
    }

    public void goToMainTab() {
        // Skips the call when no model is set; otherwise it selects tab 0 of the model's main tab
        // host.
        if(model != null) {
            model.getMainTabHost().setCurrentTab(0);
        }
    }

    public void showMessage(Context context, String message) {
        // The only button dismisses the dialog; nothing else runs on OK.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        }).show();
    }

    public void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        }).show();
    }

    public void postToFacebook(Activity parentActivity, String message) {
        Intent intent = new Intent(parentActivity, FacebookPopup.class);
        // The popup learns what to do from the "method" extra: "postMessage" here carries text
        // only, while the bitmap variants send "postBitmap".
        intent.putExtra("method", "postMessage");
        intent.putExtra("message", message);

        parentActivity.startActivity(intent);
    }

    public void postToFacebook(Activity parentActivity, Photo photo, String message) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Log.e(TAG, "postToFacebook phot: " + photo.toString());
        // PNG is lossless, so the quality value 100 has no effect; the whole image travels as a
        // byte array in the intent extras.
        photo.getImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Intent intent = new Intent(parentActivity, FacebookPopup.class);
        intent.putExtra("method", "postBitmap");
        intent.putExtra("image", byteArray);
        intent.putExtra("message", message);

        parentActivity.startActivity(intent);
    }

    public void postToInstagram(Activity parentActivity, Photo photo, String message) {
        Log.e(TAG, "post to instagram");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.getImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Intent intent = new Intent(parentActivity, InstagramPopup.class);
        intent.putExtra("method", "postBitmap");
        intent.putExtra("image", byteArray);
        // A fixed hashtag is put before the caller's message for every Instagram post, in both
        // overloads.
        intent.putExtra("message", "#abilica " + message);

        parentActivity.startActivity(intent);
    }

    public void postToInstagram(Activity parentActivity, Bitmap photo, String message) {
        Log.e(TAG, "post to instagram");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Intent intent = new Intent(parentActivity, InstagramPopup.class);
        intent.putExtra("method", "postBitmap");
        intent.putExtra("image", byteArray);
        intent.putExtra("message", "#abilica " + message);

        parentActivity.startActivity(intent);
    }

    public void postToFacebook(Activity parentActivity, Bitmap image, String message) {
        Log.i(TAG, "postToFacebook");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Intent intent = new Intent(parentActivity, FacebookPopup.class);
        intent.putExtra("method", "postBitmap");
        intent.putExtra("image", byteArray);
        intent.putExtra("message", message);

        parentActivity.startActivity(intent);
    }

    public void showMediaPlayer(Activity parentActivity) {
        // Names only an action, so the system picks any activity registered to handle the music
        // player action.
        Intent intent = new Intent("android.intent.action.MUSIC_PLAYER"); 
        parentActivity.startActivity(intent);
    }

    public void clearMemory() {
        // Both calls only ask the runtime to collect garbage; neither one guarantees that memory
        // is freed.
        System.gc();
        Runtime.getRuntime().gc();
    }

}
