/*
 * Creates photo records from camera bitmaps and reads their pixels back from storage later. The
 * two bitmap factories stamp a uid and a date, build a display name from a label plus two date
 * strings, and write the bitmap as a PNG named after that name into the public "Abilica"
 * directory. The file-name factory and the image getters read PNGs back by name. They try the
 * app's own external data folder first, then the public folder, and cache whatever they decode in
 * the image and smallImage fields. The name field is therefore the link between a saved file and
 * every later lookup.
 */
package com.velvino.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.velvino.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Photo {

    private static final String TAG = "Photo";

    private Bitmap smallImage;
    private Bitmap image;
    private Date date;
    private String name;
    private String uid;
    private String trainingName = "";
    private String description = "";
    private String filnavn;


    /**
     * Private, so instances come only from the createPhoto factories, which set the name that
     * every image lookup depends on.
     */
    private Photo() {

    }

    public static Photo createPhoto(Bitmap image, Program program) {
        Log.e(TAG, "createPhoto med trening");
        Photo photo = new Photo();
        // toGMTString has one-second resolution, so two photos created within the same second get
        // the same uid.
        photo.uid = new Date().toGMTString();
        photo.date = new Date();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // filnavn is only stored. The file itself is written under photo.name with a .png
        // extension, not under this name.
        photo.filnavn = "abilica_" + timeStamp + ".jpg";

        // The name joins the program name and two date renderings with underscores. It then
        // becomes the file name, so whatever characters the program name holds end up in the path.
        photo.name = String.format("%s_%s_%s",program.getName(), DateUtils.stringFromDate(photo.date),DateUtils.shortPointStringFromDate(photo.date));
        photo.trainingName = program.getName();



        // The save runs before the photo is returned, and write errors are only logged, so the
        // caller gets a Photo even when no file was written.
        savePhotoInFolder(image, photo.name);
        return photo;
    }

    public static Photo createPhoto(Bitmap image) {
        Log.e(TAG, "createPhoto uten trening");
        Photo photo = new Photo();
        photo.uid = new Date().toGMTString();
        photo.date = new Date();
        // Uses the fixed label "My photo" in place of a program name. filnavn stays null for
        // photos made here.
        photo.name = String.format("%s_%s_%s", "My photo", DateUtils.stringFromDate(photo.date), DateUtils.shortPointStringFromDate(photo.date));
        photo.trainingName = "My photo";

        savePhotoInFolder(image, photo.name);
        return photo;
    }

    /**
     * Targets the app-specific folder that createPhoto(String) and the getters read first. The
     * storage state is only logged, and the write is attempted whatever that state is.
     */
    private static void savePhotoOnSd(Bitmap image, String name) {
        File root = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();

        Log.e(TAG, "state: " + state);

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e(TAG, "Read and wright");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.e(TAG, "Read only");
        } else {
            Log.e(TAG, "something wrong");
        }

        File photoPath = new File(root.getAbsolutePath() + "/Android/data/" + AppConstants.PACKAGE_NAME + "/.files/photo");
        Log.e(TAG, "photoPath: " + photoPath.getAbsolutePath());
        if (!photoPath.exists()) {
            // mkdir creates only the last path level, so Android/data/<package>/.files must
            // already exist for this to succeed.
            photoPath.mkdir();
            Log.e(TAG, "lager path");
        }

        File newPhoto = new File(photoPath.getAbsolutePath() + "/" + name + ".png");
        try {
            newPhoto.createNewFile();
            FileOutputStream output = new FileOutputStream(newPhoto);
            // The quality argument 90 is ignored for PNG, which is lossless.
            image.compress(Bitmap.CompressFormat.PNG, 90, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(AppConstants.TAG, "Cann't save image on sd: " + "\n" + e.getLocalizedMessage());
        }
    }

    /**
     * Writes to the public Abilica directory, the second place getImage and getSmallImage look.
     */
    private static void savePhotoInFolder(Bitmap photo, String name) {
        Log.e(TAG, "Save photo in folder");

        File folder = Environment.getExternalStoragePublicDirectory("Abilica");
        File file = new File(folder, name + ".png");
        try {
            // mkdirs also creates any missing parent folders and does nothing when the folder
            // already exists.
            folder.mkdirs();
            FileOutputStream fos = new FileOutputStream(file);

            photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
            Log.e("ExternalStorage", "Error writing " + file, e);
        }
    }

    public static Photo createPhoto(String fileName) {
        Log.e(AppConstants.TAG, "createPhoto");
        // clear memory
        AppFacade.getInstance().clearMemory();
        Photo photo = new Photo();
        photo.name = fileName;

        File root = Environment.getExternalStorageDirectory();
        // Reads only the app-specific folder. If no file is found there, image and smallImage stay
        // null. This factory never sets uid or date.
        photo.image = BitmapFactory.decodeFile(root.getAbsolutePath() + "/Android/data/" + AppConstants.PACKAGE_NAME + "/.files/photo/" + fileName + ".png");
        if (photo.image != null) {
            Log.e("photo", "height: " + photo.image.getHeight());
            Log.e("photo", "width: " + photo.image.getWidth());
            // Half-size copy: 1200x900 becomes 600x450. The int cast truncates, so a width of 1001
            // gives 500.
            photo.smallImage = Bitmap.createScaledBitmap(photo.image,
                    (int) (photo.image.getWidth() * 0.5),
                    (int) (photo.image.getHeight() * 0.5), true);
        }
        return photo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Decodes lazily and caches the result. A failed decode leaves image null, so every later call
     * tries both folders again.
     */
    public Bitmap getImage() {
        if (image != null) {
            return image;
        } else {
            File root = Environment.getExternalStorageDirectory();
            image = BitmapFactory.decodeFile(root.getAbsolutePath() + "/Android/data/" + AppConstants.PACKAGE_NAME + "/.files/photo/" + name + ".png");

            if (image == null) {
                File folder = Environment.getExternalStoragePublicDirectory("Abilica");
                image = BitmapFactory.decodeFile(folder.getAbsolutePath() + "/" + name + ".png");
            }
            return image;
        }
    }

    /**
     * The scale depends on the path taken. An already cached image gives a half-size copy, while
     * an image decoded here gives a fifth-size copy: 1000x800 becomes 500x400 or 200x160. In both
     * cases the full image is kept cached as well.
     */
    public Bitmap getSmallImage() {
        if (smallImage != null) {
            return smallImage;
        } else {
            if (image != null) {
                smallImage = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * 0.5), (int) (image.getHeight() * 0.5), true);
                return smallImage;

            } else {

                File root = Environment.getExternalStorageDirectory();
                image = BitmapFactory.decodeFile(root.getAbsolutePath() + "/Android/data/" + AppConstants.PACKAGE_NAME + "/.files/photo/" + name + ".png");
                if (image == null) {
                    File folder = Environment.getExternalStoragePublicDirectory("Abilica");
                    Log.e("Photo", "getSmallImage: " + folder.getAbsolutePath());
                    image = BitmapFactory.decodeFile(folder.getAbsolutePath() + "/" + name + ".png");
                    if (image == null) {
                        // Neither folder holds name.png, so nothing is cached and the next call
                        // retries.
                        return null;
                    }
                }

                smallImage = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * 0.2), (int) (image.getHeight() * 0.2), true);
                Log.e("Photo", "width: " + smallImage.getWidth() + ", height: " + smallImage.getHeight() );
                return smallImage;
            }
        }
    }

    public String getTrainingName() {
        return trainingName;
    }

    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilnavn() {
        return filnavn;
    }

    public void setFilnavn(String filnavn) {
        this.filnavn = filnavn;
    }
}
