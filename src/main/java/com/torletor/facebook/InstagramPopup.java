/*
 * Shows a compose screen filled from the launching intent and shares to the Instagram app through
 * ACTION_SEND intents aimed at its package. onCreate reads the "method" extra and wires the share
 * and cancel buttons. onShare checks that Instagram is installed, writes any bitmap to temp.jpg
 * under the app's external path, and sends that file with the caption. A second route,
 * shareFromGallery followed by onActivityResult, picks an image through the system chooser and
 * forwards its URI to shareInstagram.
 */
package com.torletor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvino.R;
import com.velvino.utils.ExternalReaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstagramPopup extends Activity {


    private RelativeLayout postPhotoButton;
    private RelativeLayout cancelButton;
    private static final String TAG = "InstagramPopup";
    private EditText mEdit;
    private String message;
    private Bitmap image;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_popup);

        // A missing "method" extra throws here. Values other than the two below leave message and
        // image null.
        String method = getIntent().getStringExtra("method");
        Log.e(TAG, "method: " + method);
        mEdit = (EditText) findViewById(R.id.post_text);
        if (method.equalsIgnoreCase("postBitmap")) {
            Log.e(TAG, "postbitmap in create");
            message = getIntent().getStringExtra("message");
            byte[] byteArray = getIntent().getByteArrayExtra("image");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            image = bmp;
            mEdit.setText(message);
        } else if (method.equalsIgnoreCase("postMessage")) {
            Log.e(TAG, "postbitmap in create");
            message = getIntent().getStringExtra("message");
            mEdit.setText(message);
        }

        postPhotoButton = (RelativeLayout) findViewById(R.id.share_button_inst);
        postPhotoButton.setOnClickListener(onShare);

        cancelButton = (RelativeLayout) findViewById(R.id.cancel_button_inst);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }

            // This onCancel belongs to the anonymous listener; it finishes the enclosing activity.
            private void onCancel() {
                finish();
            }
        });

        Log.e(TAG, "create bundle");
    }

    /**
     * Shows a long toast when Instagram is missing and does nothing otherwise.
     */
    public void buttonClicked(View v) {
        if (!appInstalledOrNot()) {
            Toast.makeText(this, "Instagram Application is not installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Instagram counts as installed when the package manager finds application info for its
     * package; the not-found exception is the "no" answer.
     */
    private boolean appInstalledOrNot() {
        boolean app_installed = false;
        try {

            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Asks the system chooser for any image; the pick comes back in onActivityResult with request
     * code 0.
     */
    private void shareFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                0);
    }

    /**
     * Shares test.jpg from the root of external storage.
     */
    private void shareFromSDCard() {
        Uri mediaPath = Uri.parse("file://"
                + Environment.getExternalStorageDirectory() + "/test.jpg");
        shareInstagram(mediaPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onactivityresult");
        Uri uri = data.getData();
        shareInstagram(uri);
    }

    /**
     * Setting the package sends the intent only to Instagram; if Instagram is not installed,
     * startActivity throws ActivityNotFoundException.
     */
    private void shareInstagram(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.instagram.android");
        startActivity(share);
    }

    private View.OnClickListener onShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "onCLikc");
            if (!appInstalledOrNot()) {
                Toast.makeText(InstagramPopup.this, "Instagram Application is not installed",
                        Toast.LENGTH_LONG).show();
            } else {
                Log.i(TAG, "else");
                FileOutputStream out;
                try {
                    Log.i(TAG, "File");
                    // The folder exists only once the camera has been used.
                    new File(ExternalReaderUtil.getExternalPath(InstagramPopup.this)).mkdirs();


                    // The file name says jpg while the data below is PNG.
                    out = new FileOutputStream(ExternalReaderUtil.getExternalPath(InstagramPopup.this) + "/temp.jpg");
                    // PNG is lossless, so the quality of 90 has no effect; "postMessage" brings no
                    // image, and then only the caption is shared.
                    if (image != null) {
                        image.compress(Bitmap.CompressFormat.PNG, 90, out);
                    }
                    // The stream is closed before Instagram is started, so the file is complete
                    // when Instagram opens it.
                    out.close();
                    Log.i(TAG, "post: " + ExternalReaderUtil.getExternalPath(InstagramPopup.this) + "/temp.jpg");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The caption goes out three ways: as text, as subject and as an
                    // "InstagramCaption" extra.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    shareIntent.putExtra("InstagramCaption", message);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
                    if (image != null) {
                        // This URI must name the same path the output stream wrote to.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + ExternalReaderUtil.getExternalPath(InstagramPopup.this) + "/temp.jpg"));
                    }
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(InstagramPopup.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }
    };


}
