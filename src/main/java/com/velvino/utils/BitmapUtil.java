/*
 * Static helpers that scale bitmaps, downsample them while decoding, and rotate them by EXIF
 * orientation. loadResizedBitmap and loadResizedBitmapRotate first read only the image size, then
 * pick an inSampleSize and decode. loadBitmap decodes at full size and stretches to a fixed
 * 480×640 or 640×480. The rotating loaders read the EXIF tag through exifToDegrees and apply it
 * with a Matrix. Both getResizedBitmap overloads take height before width.
 */
package com.velvino.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class BitmapUtil{
    private final static String TAG = "BitmapUtil";

    /**
     * Target pixels become separate scale factors per axis, so aspect ratio is not kept. For a
     * 200×100 bitmap with newWidth 100 and newHeight 100, the factors are 0.5 and 1.0.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        Log.e("photo","getResizedBitmap height: "+bm.getHeight());
        Log.e("photo","getResizedBitmap width: "+bm.getWidth());

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Here newHeight and newWidth are scale factors, not pixel sizes, and go straight to
     * postScale; 2.0f doubles that axis.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, float newHeight, float newWidth) {
        Log.e("photo","getResizedBitmap2 height: "+bm.getHeight());
        Log.e("photo","getResizedBitmap2 width: "+bm.getWidth());

        int width = bm.getWidth();
        int height = bm.getHeight();

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(newWidth, newHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Returns null when the file cannot be read as an image or decoding fails. When exact is true,
     * the result is stretched to exactly width × height, ignoring aspect ratio.
     */
    public static Bitmap loadResizedBitmap(String fileName, int width, int height, boolean exact){

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            // The sample size rises while both reduced sides still exceed the target, then drops
            // back by one. For 4000×3000 and a 1000×750 target: 2 and 3 pass, 4 gives 1000×750 and
            // stops, and the final request is 3. If the image already fits, the request becomes 1,
            // which is full size.
            while (options.outWidth / options.inSampleSize > width && options.outHeight / options.inSampleSize > height) {
                options.inSampleSize++;
            }
            options.inSampleSize--;
            bitmap = BitmapFactory.decodeFile(fileName, options);
            if (bitmap != null && exact) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
        }
        if (bitmap != null) {
            Log.e("photo","loadResizedBitmap height: "+bitmap.getHeight());
            Log.e("photo","loadResizedBitmap width: "+bitmap.getWidth());
        }

        return bitmap;
    }

    /**
     * Uses the same sampling as loadResizedBitmap, but a landscape source is tested against the
     * target with width and height swapped. When exact is true, the EXIF rotation is applied to
     * the decoded bitmap with no scaling to width × height. Otherwise the bitmap is returned as
     * decoded.
     */
    public static Bitmap loadResizedBitmapRotate(String fileName, int width, int height, boolean exact) {
        File file = new File(fileName);
        long size = file.length();
        Log.i(TAG, "file: "+fileName+", size: "+size);
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If EXIF cannot be read, the image is treated as normal orientation.
        int rotation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationInDegrees = exifToDegrees(rotation);

        Matrix matrix = new Matrix();
        if (rotation != 0f) {
            matrix.preRotate(rotationInDegrees);
        }

        BitmapFactory.decodeFile(fileName, options);
        Log.i(TAG, "rotation: "+rotationInDegrees);
        Log.i(TAG, "Height: "+options.outHeight);
        Log.i(TAG, "Width: "+options.outWidth);

        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            // For a 600×800 target, a 4000×3000 landscape photo has its width checked against 800
            // and its height against 600.
            if (options.outHeight > options.outWidth) {
                Log.i(TAG, "height>width");
                while (options.outWidth / options.inSampleSize > width && options.outHeight / options.inSampleSize > height) {
                    options.inSampleSize++;
                }
            }else {
                Log.i(TAG, "width>height");
                while (options.outWidth / options.inSampleSize > height && options.outHeight / options.inSampleSize > width) {
                    options.inSampleSize++;
                }
            }
            options.inSampleSize--;
            bitmap = BitmapFactory.decodeFile(fileName, options);
            Log.i(TAG, "filname: "+fileName);
            if (bitmap != null) {
                Log.i(TAG, "Height: "+bitmap.getHeight());
                Log.i(TAG, "Width: "+bitmap.getWidth());
            }
            if (bitmap != null && exact) {
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    Log.i(TAG, "2: height>width");
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }else {
                    Log.i(TAG, "2: width>height");
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
            }
        }
        if (bitmap != null) {
            Log.e("photo","loadResizedBitmap height: "+bitmap.getHeight());
            Log.e("photo","loadResizedBitmap width: "+bitmap.getWidth());
        }

        return bitmap;
    }

    /**
     * Only the three pure rotation tags map to degrees. Mirrored or unknown values give 0, which
     * means no rotation.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


    /**
     * Decodes the whole file at full resolution and returns null if it cannot be decoded. The
     * result is stretched to 480×640 if it is taller than wide and to 640×480 otherwise, so a
     * square counts as landscape. Finally it is rotated by the EXIF angle.
     */
    public static Bitmap loadBitmap(String filnavn){

		Log.i(TAG, "Filnavn: "+filnavn);
		Bitmap bm = BitmapFactory.decodeFile(filnavn);
		if (bm == null) {
			return null;
		}
        ExifInterface exif = null;
        try
        {
            exif = new ExifInterface(filnavn);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        int rotation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationInDegrees = exifToDegrees(rotation);

        Matrix matrix = new Matrix();
        if (rotation != 0f) {
            matrix.preRotate(rotationInDegrees);
        }

        // Portrait or landscape is judged from the stored pixels before rotation, so a 90° tag
        // turns a 480×640 result into 640×480.
        if(bm.getHeight()>bm.getWidth()){
            Bitmap resultBitmap = Bitmap.createScaledBitmap(bm, 480, 640, false);
            resultBitmap = Bitmap.createBitmap(resultBitmap,0,0,480,640,matrix,false);
            return resultBitmap;
        }else{
            Bitmap resultBitmap = Bitmap.createScaledBitmap(bm, 640, 480, false);
            resultBitmap = Bitmap.createBitmap(resultBitmap,0,0,640,480,matrix,false);
            return resultBitmap;
        }
	}
}
