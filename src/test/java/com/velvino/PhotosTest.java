/*
 * Robolectric tests for saved workout photos: the photos tab list, the swipeable viewer, the
 * Facebook and Instagram share popups, the photo store and thumbnail sizes. savePhoto puts a
 * one-colour bitmap both into the in-memory photo list and into the phone's store, and colour()
 * reads a pixel back, so the tests can tell which photo a view shows. Most tests start the main
 * activity through AppTest first, then build the next activity from the intent the current one
 * started.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torletor.facebook.FacebookPopup;
import com.torletor.facebook.InstagramPopup;
import com.velvino.app.AppFacade;
import com.velvino.dataManagement.dataManagers.PhotosDataManager;
import com.velvino.domain.Photo;
import com.velvino.domain.Program;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.makePhoto.MakePhotoActivity;
import com.velvino.ui.section.myPhoto.MyPhotoActivity;
import com.velvino.ui.section.myPhoto.imageViewer.ImageViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

/**
 * Native graphics give bitmaps real pixel data, so colour() can read back what eraseColor painted.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTest {

    /**
     * Three distinct colours, one per saved photo, so a single pixel tells the photos apart.
     */
    static final int[] COLOURS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};

    /** A coloured photo saved as MyColorActivity saves it. */
    static Photo savePhoto(Context context, String programName, int colour) {
        // A 100 by 80 image; the thumbnail test relies on these sizes.
        Bitmap image = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        Program program = Program.newProgram();
        program.setName_en(programName);
        Photo photo = Photo.createPhoto(image, program);
        // The uid is the program name, which later lets PhotosDataManager.delete remove the photo
        // by that name.
        photo.setUid(programName);
        // Added both in memory and in the store, so the photo shows now and also after a restart
        // reloads the store.
        AppFacade.getInstance().getPhotos().add(photo);
        PhotosDataManager.insert(context, photo);
        return photo;
    }

    /**
     * Samples pixel (5, 5) of the drawable; with a one-colour image any pixel gives the photo's
     * colour.
     */
    static int colour(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * A down, a midway move and an up within 20 ms along y = 100 form a quick horizontal swipe;
     * from greater x to smaller x is a leftward swipe.
     */
    static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void thePhotosTabListsSavedPhotosAndTheViewerSwipesAndShares() throws Exception {
        Activity main = startMain();
        String[] names = {"Legs", "Arms", "Core"};
        for (int i = 0; i < 3; i++) savePhoto(main, names[i], COLOURS[i]);

        // After the restart, the size check proves the three photos came back from the store, not
        // from memory.
        restartMain(); // the photos are read back from the phone's store
        assertEquals(3, AppFacade.getInstance().getPhotos().size());
        MyPhotoActivity tab = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(R.id.my_photo_list);
        assertEquals("Legs;Arms;Core;", MyProgramsTest.names(list));
        // Opening row 1 ("Arms") starts the viewer at the middle photo, so swipes can be checked
        // both ways.
        WorkoutTest.click(list, 1);
        Activity viewer = Host.build(shadowOf(tab).getNextStartedActivity());
        assertEquals(ImageViewerActivity.class, viewer.getClass());
        Host.layOut(viewer);
        View photo = viewer.findViewById(R.id.photo_image_view);
        assertEquals(COLOURS[1], colour(viewer, R.id.photo_image_view));
        // A leftward swipe moves forward: index 1 becomes 2.
        fling(photo, 600, 100);
        assertEquals(COLOURS[2], colour(viewer, R.id.photo_image_view));
        fling(photo, 600, 100); // the last one stays
        assertEquals(COLOURS[2], colour(viewer, R.id.photo_image_view));
        // Three rightward swipes go 2 to 1 to 0, and the third finds no earlier photo.
        fling(photo, 100, 600);
        fling(photo, 100, 600);
        fling(photo, 100, 600); // the first one stays
        assertEquals(COLOURS[0], colour(viewer, R.id.photo_image_view));

        viewer.findViewById(R.id.facebook_button).performClick();
        assertEquals(FacebookPopup.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        viewer.findViewById(R.id.instagram_button).performClick();
        Intent instagram = shadowOf(viewer).getNextStartedActivity();
        assertEquals(InstagramPopup.class.getName(), instagram.getComponent().getClassName());
        // Instagram receives the image as bytes in the intent, unlike Facebook, whose intent is
        // checked only for its target.
        assertTrue(instagram.getByteArrayExtra("image").length > 0);
    }

    @Test
    public void facebookWithoutTheAppAsksForAnUpdate() throws Exception {
        startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookPopup.class)
                .putExtra("method", "postMessage").putExtra("message", "Yohoo, I am BLACK\n");
        FacebookPopup popup = Robolectric.buildActivity(FacebookPopup.class, intent).setup().get();
        assertEquals("Yohoo, I am BLACK\n", WorkoutTest.text(popup, R.id.default_text));
        // dialogMessage() from AppTest comes back null because the popup's rating prompt is not
        // shown on a first launch.
        assertNull(dialogMessage()); // a first launch is too soon for the rating prompt

        // No Facebook app is installed in the test, so sharing brings up the update dialog instead
        // of posting.
        popup.findViewById(R.id.share_button).performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have to update the Facebook app to 3.0 or above!", shadowOf(update).getMessage());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work finish before the started activity is read.
        idle();
        assertEquals(Uri.parse("http://market.android.com/details?id=com.facebook.katana"), shadowOf(popup).getNextStartedActivity().getData());
        popup.findViewById(R.id.cancel_button).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void facebookSharingWithoutAPictureLeavesOneDialogThatCanBeClosed() throws Exception {
        Activity main = startMain();
        // A null bitmap is passed on purpose; the popup still opens as a PopupWindow.
        FacebookPopup.getInstance().postImage("No picture", (Bitmap) null, main);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(R.id.share_button).performClick();
        // Only dialogs still showing are counted, since ones already dismissed stay in the
        // shadow's list.
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing++;
                assertTrue(shadowOf(dialog).isCancelable());
            }
        }
        assertEquals(1, showing);
    }

    @Test
    public void instagramGetsThePhotoAndCaptionOnlyWhenInstalled() throws Exception {
        Activity main = startMain();
        Photo photo = savePhoto(main, "Legs", COLOURS[0]);
        // The caption is handed over by starting InstagramPopup, whose intent this test reuses to
        // build the popup.
        AppFacade.getInstance().postToInstagram(main, photo, "Just worked out");
        Intent intent = shadowOf(main).getNextStartedActivity();
        InstagramPopup popup = Robolectric.buildActivity(InstagramPopup.class, intent).setup().get();
        // The popup adds its hashtag prefix to the caption.
        assertEquals("#abilica Just worked out", WorkoutTest.text(popup, R.id.post_text));

        popup.findViewById(R.id.share_button_inst).performClick();
        // With no Instagram package, the share button only shows a toast.
        assertEquals("Instagram Application is not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package with the shadow package manager makes the popup see Instagram as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        drainStarted();
        popup.findViewById(R.id.share_button_inst).performClick();
        Intent send = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("#abilica Just worked out", send.getStringExtra("InstagramCaption"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a real file with content, written when the photo was shared.
        assertTrue(new java.io.File(stream.getPath()).length() > 0);

        // The postMessage method sends words only, so the send intent has a caption and no stream.
        Intent message = new Intent(main, InstagramPopup.class).putExtra("method", "postMessage").putExtra("message", "Only words");
        InstagramPopup words = Robolectric.buildActivity(InstagramPopup.class, message).setup().get();
        words.findViewById(R.id.share_button_inst).performClick();
        send = shadowOf(words).getNextStartedActivity();
        assertEquals("Only words", send.getStringExtra("InstagramCaption"));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void thePhotoStoreReplacesByUidDeletesAndKeepsTheDate() throws Exception {
        Activity main = startMain();
        Photo photo = savePhoto(main, "Legs", COLOURS[0]);
        // A fixed millisecond date lets the read-back value be compared exactly.
        photo.setDate(new Date(1234567890123L));
        photo.setDescription("first");
        PhotosDataManager.insert(main, photo);
        photo.setDescription("second");
        // A second insert with the same uid replaces the stored row, so one row remains and it has
        // the latest description.
        PhotosDataManager.insert(main, photo);
        ArrayList<Photo> stored = PhotosDataManager.getPhotos(main);
        assertEquals(1, stored.size());
        assertEquals("second", stored.get(0).getDescription());
        assertEquals(1234567890123L, stored.get(0).getDate().getTime());
        // The training name read back is the program name set in savePhoto.
        assertEquals("Legs", stored.get(0).getTrainingName());

        // Deleting by "Legs" works because savePhoto set the uid to the program name.
        PhotosDataManager.delete(main, "Legs");
        assertTrue(PhotosDataManager.getPhotos(main).isEmpty());
    }

    @Test
    public void thumbnailsAreHalfOfALoadedPhotoAndAFifthOfAReadOne() throws Exception {
        Activity main = startMain();
        Photo photo = savePhoto(main, "Legs", COLOURS[0]);
        // A photo made from its file name; calling getImage() first loads the full image.
        Photo loaded = Photo.createPhoto(photo.getName());
        loaded.getImage();
        // After a full load the thumbnail is half size: 100 / 2 = 50.
        assertEquals(50, loaded.getSmallImage().getWidth());
        Photo read = Photo.createPhoto(photo.getName());
        // Without that load the thumbnail is read at one fifth size: 100 / 5 = 20 wide, 80 / 5 =
        // 16 high.
        assertEquals(20, read.getSmallImage().getWidth());
        assertEquals(16, read.getSmallImage().getHeight());
    }

    @Test
    public void anOwnProgramsColourPhotoIsSavedAndListed() throws Exception {
        startSignedIn();
        // Runs a signed-in user's own program to its end screen, then builds the activity that end
        // step started.
        Activity end = Host.build(WorkoutTest.runToTheEnd(MyProgramsTest.openOwnProgram()));
        end.findViewById(R.id.my_colour_button).performClick();
        ResultsTest.takePhoto(end);
        Activity myColor = Host.build(shadowOf(end).getNextStartedActivity());
        // Saying yes to a photo goes on to MakePhotoActivity.
        myColor.findViewById(R.id.yes_photo_button).performClick();
        assertEquals(MakePhotoActivity.class.getName(), shadowOf(myColor).getNextStartedActivity().getComponent().getClassName());
        MyPhotoActivity tab = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        // The listed name shows that the own program's colour photo was saved.
        assertEquals("My photo;", MyProgramsTest.names((ListView) tab.findViewById(R.id.my_photo_list)));
    }
}
