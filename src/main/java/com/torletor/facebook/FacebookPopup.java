/*
 * Lets the user add text to a message, and optionally an image, and publish it to Facebook through
 * the Facebook SDK's active session. The content comes from the launching intent. onCreate reads
 * the intent extras, shows a rating prompt and wires the share button according to the installed
 * Facebook app version. The postImage methods fill the same fields another way, and the bitmap
 * variant shows a full-screen popup with its own share and cancel handlers. Publishing needs the
 * "publish_actions" permission: with it a request goes straight out, and without it the wanted
 * step is parked in pendingAction while permission is requested. Results arrive asynchronously as
 * alert dialogs, and a successful upload in postPhoto records the photo's address and finishes the
 * activity.
 */
package com.torletor.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppConstants;
import com.velvino.domain.Photo;
import com.velvino.managers.ObscuredSharedPreferences;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FacebookPopup extends FragmentActivity {


    /**
     * Publishing step that is waiting to run; handlePendingAction consumes it once and resets it
     * to NONE.
     */
    public enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }



    public boolean loggetInn = false;
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Permission list that performPublish requests when the active session lacks publish rights.
     */
    private static final List<String> PERMISSIONS =
            Arrays.asList("publish_actions");
    private static final Location SEATTLE_LOCATION = new Location("") {
        {
            setLatitude(47.6097);
            setLongitude(-122.3331);
        }
    };
    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.velvino:PendingAction";
    private String TAG = "FacebookPopup";
    /**
     * Set by postStatusUpdate, postPhoto and performPublish when a publish can't go ahead yet;
     * only handlePendingAction reads and clears it.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private PopupWindow popupWindow;
    private RelativeLayout cancelButton;
    private RelativeLayout postPhotoButton;
    private GraphUser user;
    private TextView defaultText;
    private ProgressDialog progressDialog;
    /**
     * Shared instance handed out by getInstance.
     */
    private static FacebookPopup instance;
    private EditText mEdit;
    private String message;
    /**
     * Picture handed over by the caller; onShare and postPhoto use it in preference to the bitmap
     * field when both are set.
     */
    private Photo photo;
    /**
     * Bitmap to publish, decoded from the intent in onCreate or passed to postImage.
     */
    private Bitmap image;
    /**
     * Context for the progress dialogs in onShare; only the postImage methods set it.
     */
    private Activity activity;
    public Session sess;
    /**
     * Holds the uploaded photo's page address after a successful postPhoto.
     */
    private String fbPhotoAddress = "";

    /**
     * Shows the popup layout at the parent's full display size, centred on the parent's root view.
     * It then binds mEdit and the popup's buttons to the views inside it: share goes to onShare,
     * and cancel finishes this activity.
     */
    private void initPopupView(Activity parentActivity) {
        Log.i(TAG, "initPopup");
        LayoutInflater inflater = (LayoutInflater) parentActivity
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        Display display = parentActivity.getWindowManager().getDefaultDisplay();

        // The last argument makes the popup focusable, so its text field can take typing.
        popupWindow = new PopupWindow(inflater.inflate(
                R.layout.activity_facebook_popup, null, false), display
                .getWidth(), display.getHeight(), true);
        popupWindow.showAtLocation(parentActivity.findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0, 0);
        View popupView = popupWindow.getContentView();

        // Rebinding mEdit to the popup's field makes onShare read the caption typed there.
        mEdit = (EditText) popupView.findViewById(R.id.post_text);

        RelativeLayout shareButton = (RelativeLayout) popupView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(onShare);
        RelativeLayout cancelButton = (RelativeLayout) popupView
                .findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(onCancel);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_popup);

        // Sets up the rating prompt with fixed minimums and texts and runs it before the screen is
        // wired.
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setPromptMinimums(10, 14, 10, 30);
        rmm.setDialogMessage("You really seem to like this app, since you have already used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
        rmm.setDialogTitle("Rate this app");
        rmm.setPositiveBtn("Rate!");
        rmm.run();

        postPhotoButton = (RelativeLayout) findViewById(R.id.share_button);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Log.e(TAG, "facebook versjonCode: " + pInfo.versionCode);
            Log.e(TAG, "facebook versjonName: " + pInfo.versionName);
            // Major version taken from the first two characters of the version name
            final double versjon = Double.parseDouble(pInfo.versionName.substring(0, 2));
            // Same version check as elsewhere: a version name "2.3.1" parses to 2.0 and gets the
            // update prompt, while "3.0" parses to 3.0 and goes on to onClickPostPhoto.
            if (versjon < 3.0) {
                postPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "postPhoto set on Click");
                        loginError("You have to update the Facebook app to 3.0 or above!");
                    }

                });
            } else {
                postPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "postPhoto set on Click");
                        onClickPostPhoto();
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the Facebook app installed, the button shows the same update prompt as an
            // old version does.
            postPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "postPhoto set on Click");
                    loginError("You have to update the Facebook app to 3.0 or above!");
                }
            });
        }

        defaultText = (TextView) findViewById(R.id.default_text);

        cancelButton = (RelativeLayout) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });

        mEdit = (EditText) findViewById(R.id.post_text);
        Log.e(TAG, "create bundle");
        // The launching intent must carry a "method" extra, because it is dereferenced at once. A
        // value other than the two handled below leaves message and image unset.
        String method = getIntent().getStringExtra("method");
        Log.e(TAG, "method: " + method);
        if (method.equalsIgnoreCase("postBitmap")) {
            Log.e(TAG, "postbitmap in create");
            message = getIntent().getStringExtra("message");
            defaultText.setText(message);
            // The "image" extra holds encoded image bytes. If BitmapFactory can't decode them, the
            // result is null and no bitmap is set.
            byte[] byteArray = getIntent().getByteArrayExtra("image");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            image = bmp;
        } else if (method.equalsIgnoreCase("postMessage")) {
            Log.e(TAG, "postbitmap in create");
            message = getIntent().getStringExtra("message");
            defaultText.setText(message);
        }
    }

    /**
     * Copies the parked action and resets pendingAction to NONE before running the copy. Clearing
     * first matters because postPhoto and postStatusUpdate park an action again when they still
     * can't publish, and that new value must not be overwritten afterwards.
     */
    private void handlePendingAction() {
        Log.i(TAG, "handlePendingAction");
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a status built from the status_update string with the user's first name and the
     * current time. The result alert appears when the request completes, and without a user or
     * publish permission the status update is parked instead.
     */
    private void postStatusUpdate() {
        if (user != null && hasPublishPermission()) {
            final String message = getString(R.string.status_update,
                    user.getFirstName(), (new Date()).toString());
            Request request = Request.newStatusUpdateRequest(
                    Session.getActiveSession(), message,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            showPublishResult(message, response.getGraphObject(), response.getError());
                        }
                    });
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * Runs the rating prompt with the same message as onCreate, but with no minimums set here and
     * a different button label.
     */
    public void visRating() {
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setDialogMessage("You really seem to like this app, since you have already used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
        rmm.setDialogTitle("Rate this app");
        rmm.setPositiveBtn("Yeeha!");
        rmm.run();
    }

    /**
     * Stores the caller's context, message and photo for onShare, then puts the message in mEdit.
     * Unlike the bitmap variant it opens no popup, so mEdit must already be bound by onCreate or
     * initPopupView.
     */
    public void postImage(String message, Photo photo, Activity parentActivity) {
        Log.i(TAG, "post image Photo: " + message);
        activity = parentActivity;
        this.message = message;
        this.photo = photo;
        mEdit.setText(message, TextView.BufferType.EDITABLE);
    }

    /**
     * Stores the context, message and bitmap, opens the popup, and only then fills the text. The
     * order matters because initPopupView rebinds mEdit to the popup's field.
     */
    public void postImage(String message, Bitmap image, Activity parentActivity) {
        Log.i(TAG, "post image Bitmap: " + message);
        activity = parentActivity;
        this.message = message;
        this.image = image;
        initPopupView(parentActivity);
        mEdit.setText(message);
    }

    /**
     * Click handler for the popup's cancel button.
     */
    private View.OnClickListener onCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Wraps the app's shared preferences named by AppConstants.PREFS in ObscuredSharedPreferences.
     */
    private void onClickPostPhoto() {
        ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
                getBaseContext(), getApplicationContext().getSharedPreferences(AppConstants.PREFS, 0));
    }

    /**
     * Share handler for the popup. It dismisses the popup, shows a progress dialog on the stored
     * activity, and posts the picture to the "me/photos" graph path. The popup's text is sent as
     * both caption and description.
     */
    private View.OnClickListener onShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClikListener");
            popupWindow.dismiss();

            progressDialog = ProgressDialog.show(activity, "", "Loading...");
            // With neither picture set, a cancellable "Photo null..." dialog replaces the loading
            // one.
            if (photo == null && image == null) {
                progressDialog.cancel();
                progressDialog = ProgressDialog.show(activity, "", "Photo null...", true, true);
            } else {
                // When both are set, photo wins over image.
                if (photo != null) {
                    if (hasPublishPermission()) {
                        // The bundle is sized for its three entries: picture, caption and
                        // description.
                        Bundle parameters = new Bundle(3);
                        Log.i(TAG, photo.getName());
                        parameters.putParcelable("picture", photo.getImage());
                        parameters.putString("caption", mEdit.getText().toString());

                        parameters.putString("description", mEdit.getText().toString());

                        // The callback closes the progress dialog before showing the result alert,
                        // and it reads the caption again at completion time.
                        Request request = new Request(Session.getActiveSession(), "me/photos", parameters, HttpMethod.POST, new Request.Callback() {

                            @Override
                            public void onCompleted(Response response) {
                                progressDialog.cancel();
                                showPublishResult(mEdit.getText().toString(), response.getGraphObject(), response.getError());
                            }
                        });
                        request.executeAsync();
                    } else {
                        // Without permission, the photo path shows a cancellable "user = null..."
                        // dialog and passes to performPublish. performPublish parks POST_PHOTO and
                        // asks for permission only when a session exists.
                        progressDialog.cancel();
                        progressDialog = ProgressDialog.show(activity, "", "user = null...", true, true);
                        performPublish(PendingAction.POST_PHOTO);
                    }

                } else if (image != null) {
                    if (hasPublishPermission()) {
                        Bundle parameters = new Bundle(3);
                        parameters.putParcelable("picture", image);
                        parameters.putString("caption", mEdit.getText().toString());
                        parameters.putString("description", mEdit.getText().toString());

                        Request request = new Request(Session.getActiveSession(), "me/photos", parameters, HttpMethod.POST, new Request.Callback() {

                            @Override
                            public void onCompleted(Response response) {
                                progressDialog.cancel();
                                showPublishResult(mEdit.getText().toString(), response.getGraphObject(), response.getError());
                            }
                        });
                        request.executeAsync();

                    } else {

                        // The bitmap path closes the dialog without showing another one.
                        progressDialog.cancel();
                        performPublish(PendingAction.POST_PHOTO);
                    }

                }
            }

        }

    };

    /**
     * Uploads the picture with the SDK's photo upload request and a combined message. With no
     * session or no publish permission, it alerts and parks POST_PHOTO.
     */
    private void postPhoto() {
        Log.i(TAG, "postPhoto");
        sess = Session.getActiveSession();
        if (sess == null || !hasPublishPermission()) {
            showAlert("Log In!", "You must log in before you publish");
            pendingAction = PendingAction.POST_PHOTO;
            return;
        } else {
            //upload photo
            progressDialog = ProgressDialog.show(this, "", "Please wait, uploading to Facebook...");
            Log.i(TAG, "user: ");
            Bitmap image;
            // The photo's image is taken before the bitmap field, matching onShare.
            if (photo != null) {
                image = photo.getImage();

            } else {
                image = this.image;

            }
            Request.Callback uploadPhotoRequestCallback = new Request.Callback() {

                @Override
                public void onCompleted(Response response) {

                    // If the activity is already finishing, the callback only closes the dialog
                    // and shows no alert.
                    if (FacebookPopup.this.isFinishing()) {
                        Log.i(TAG, "finnished");
                        progressDialog.cancel();
                        return;
                    }
                    // The error check comes before the graph object is read, so a failed request
                    // stops here with an alert.
                    if (response.getError() != null) {

                        showAlert("Feil", "Error: " + response.getError());

                        progressDialog.cancel();
                        Log.i(TAG, "photo upload problem. Error=" + response.getError());
                        return;
                    }
                    Object graphResponse = response.getGraphObject().getProperty("id");

                    // Success requires the "id" property to be a non-empty String. For example, an
                    // id "123" gives an address ending in "fbid=123", and the activity then
                    // finishes.
                    if (graphResponse == null || !(graphResponse instanceof String)
                            || TextUtils.isEmpty((String) graphResponse)) {
                        Log.i(TAG, "failed photo upload/no response");
                        progressDialog.cancel();

                        showAlert("Feil", "Error: unknown error");
                    } else {
                        fbPhotoAddress = "https://www.facebook.com/photo.php?fbid=" + graphResponse;
                        progressDialog.cancel();
                        finish();
                    }

                }
            };

            Request request = Request.newUploadPhotoRequest(sess, image, uploadPhotoRequestCallback);
            Bundle params = request.getParameters();
            // The message joins the default text and the typed text with a newline and a space, so
            // "Hi" and "there" become "Hi\n there".
            params.putString("message", defaultText.getText().toString() + "\n " + mEdit.getText().toString());
            request.executeAsync();
        }
    }

    /**
     * Alert whose OK button has no listener, so pressing it only closes the dialog.
     */
    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * True only when there is an active session whose permissions include "publish_actions". The
     * session is checked for null before its permissions are read.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        if (session != null && session.getPermissions().contains("publish_actions")) {
            Log.i(TAG, "Has publish: JA");
        } else {
            Log.i(TAG, "Has publish: NEI");
        }
        return session != null && session.getPermissions().contains("publish_actions");
    }

    /**
     * Parks the action, then either runs it at once or requests PERMISSIONS in a
     * publish-permission request tied to this activity. With no active session, nothing happens
     * and no action is parked.
     */
    private void performPublish(PendingAction action) {
        Log.i(TAG, "performPublish");
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                Log.i(TAG, "performPublish has Publish");
                handlePendingAction();
            } else {
                // Ask for the publish permission first
                Log.i(TAG, "performPublish has Publish");
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
            }
        }
    }

    /**
     * Creates the shared instance on the first call and returns the same one on later calls.
     */
    public static FacebookPopup getInstance() {
        if (instance == null) {
            instance = new FacebookPopup();
        }
        return instance;
    }

    /**
     * Titles the alert with the success or error string. Only on error does it get a body, which
     * is the request error's message.
     */
    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {

        String title = null;
        String alertMessage = null;

        if (error == null) {
            title = getString(R.string.success);
        } else {
            title = getString(R.string.error);
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows the given text with a button that opens the Facebook app's store page through an
     * ACTION_VIEW intent; Cancel only closes the dialog.
     */
    public void loginError(String error) {
        Log.e(TAG, "LoginError: " + error);
        new AlertDialog.Builder(this)
                .setTitle("Facebook Error!")
                .setMessage(error)
                .setPositiveButton("Go to PlayStore",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent marketIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://market.android.com/details?id=com.facebook.katana"));
                                startActivity(marketIntent);

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Finishes the activity; the cancel button wired in onCreate calls it.
     */
    protected void onCancel() {
        finish();
    }

}
