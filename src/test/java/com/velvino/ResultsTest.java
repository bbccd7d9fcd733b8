/*
 * Drives the screens that follow a workout under Robolectric: the end screen, the level-up screen
 * and the early-exit screen. A workout run through WorkoutTest hands over the intent of the next
 * screen, and Host.build turns it into a live activity. From there each test clicks buttons and
 * reads the intents that activity starts next. takePhoto plays the part of the camera app by
 * writing a JPEG into the file the camera intent asks for and feeding back RESULT_OK, so the
 * colour and share screens work on a real picture. Saved photos are read back from AppFacade's
 * singleton and from PhotosDataManager.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torletor.facebook.FacebookPopup;
import com.torletor.facebook.InstagramPopup;
import com.velvino.dataManagement.dataManagers.PhotosDataManager;
import com.velvino.domain.Photo;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.makePhoto.MakePhotoActivity;

import com.velvino.app.AppFacade;
import com.velvino.domain.History;
import com.velvino.ui.section.circle.programs.exercises.endTraining.EndTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.MyColorActivity;
import com.velvino.ui.section.circle.programs.exercises.levelUp.LevelUpActivity;
import com.velvino.ui.section.circle.programs.exercises.loseTraining.LoseTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.workout.WorkoutActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode runs real Android bitmap drawing, so the compressed JPEG, the filters and
 * getPixel all work on actual pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest extends AppTest {

    /** The phone's camera app: takes a picture into the file the intent names and reports back. */
    static void takePhoto(Activity activity) throws Exception {
        // The camera must have been started for a result; asserting ACTION_IMAGE_CAPTURE fails
        // early if the colour button started something else.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app chooses where the picture goes through EXTRA_OUTPUT, so a change to that
        // temp.jpg path shows up here.
        assertTrue(output.getPath().endsWith("/temp.jpg"));
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A 640 by 480 picture in one flat colour is enough, because the test only compares colour
        // channels after a filter, not picture detail.
        picture.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null data intent matches a camera that saved to EXTRA_OUTPUT and returned no extras,
        // so the activity has to read the file itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void theEndScreenShowsThePointsAndTakesAColourPhoto() throws Exception {
        startSignedIn();
        // Upper body runs without breaks, 3 s plus 2 s, and with no earlier history these 5 s
        // leave the total at 0 points.
        Activity end = Host.build(WorkoutTest.runUpperBody());
        assertEquals(EndTrainingActivity.class, end.getClass());
        assertEquals("0 points earned in total", WorkoutTest.text(end, R.id.total_point_earned_text));

        end.findViewById(R.id.my_colour_button).performClick();
        takePhoto(end);
        // Accepting the photo starts the colour screen and finishes the end screen.
        Activity myColor = Host.build(shadowOf(end).getNextStartedActivity());
        assertEquals(MyColorActivity.class, myColor.getClass());
        assertTrue(end.isFinishing());

        // each filter lays its colour over the photo and takes the highlight
        int[] filters = {R.id.filter_1_button, R.id.filter_2_button, R.id.filter_3_button,
                R.id.filter_4_button, R.id.filter_5_button, R.id.filter_6_button};
        assertEquals(View.VISIBLE, myColor.findViewById(filters[0]).findViewById(R.id.background).getVisibility());
        // The first filter is highlighted on entry and tints the photo towards blue. The third one
        // tints it towards red and takes over the highlight, which is drawn by each button's
        // background child.
        int blue = photoPixel(myColor);
        assertTrue(Color.blue(blue) > Color.red(blue));
        myColor.findViewById(filters[2]).performClick();
        int red = photoPixel(myColor);
        assertTrue(Color.red(red) > Color.blue(red));
        assertEquals(View.INVISIBLE, myColor.findViewById(filters[0]).findViewById(R.id.background).getVisibility());
        assertEquals(View.VISIBLE, myColor.findViewById(filters[2]).findViewById(R.id.background).getVisibility());

        myColor.findViewById(R.id.yes_photo_button).performClick();
        // Saying yes stores the photo in the facade list, writes it as a PNG named after the photo
        // under the public Abilica directory, and keeps exactly one entry in PhotosDataManager.
        Photo saved = AppFacade.getInstance().getPhotos().get(0);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory("Abilica"), saved.getName() + ".png").exists());
        assertEquals(1, PhotosDataManager.getPhotos(myColor).size());
        Activity makePhoto = Host.build(shadowOf(myColor).getNextStartedActivity());
        assertEquals(MakePhotoActivity.class, makePhoto.getClass());
        assertNotNull(((ImageView) makePhoto.findViewById(R.id.photo_image_view)).getDrawable());
        makePhoto.findViewById(R.id.facebook_button).performClick();
        Intent facebook = shadowOf(makePhoto).getNextStartedActivity();
        assertEquals(FacebookPopup.class.getName(), facebook.getComponent().getClassName());
        // The share text is built from the workout time, here 5 s shown as 0 min 5 sec; the
        // Instagram text is the same with a leading #abilica tag.
        assertEquals("I just worked out for 0 min 5 sec with VelviNo:\n", facebook.getStringExtra("message"));
        makePhoto.findViewById(R.id.instagram_button).performClick();
        Intent instagram = shadowOf(makePhoto).getNextStartedActivity();
        assertEquals(InstagramPopup.class.getName(), instagram.getComponent().getClassName());
        assertEquals("#abilica I just worked out for 0 min 5 sec with VelviNo:\n", instagram.getStringExtra("message"));
        makePhoto.findViewById(R.id.done_button).performClick();
        assertTrue(makePhoto.isFinishing());
    }

    /** A pixel of the shown photo away from the vignette and the flares. */
    static int photoPixel(Activity myColor) {
        // Samples at five eighths of the width and height, so on a 640 by 480 bitmap it reads
        // pixel (400, 300). The drawable must be a BitmapDrawable or the cast fails.
        Bitmap shown = ((BitmapDrawable) ((ImageView) myColor.findViewById(R.id.photo_image_view)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() * 5 / 8, shown.getHeight() * 5 / 8);
    }

    @Test
    public void crossingALevelShowsTheNewColourAndAsksForARating() throws Exception {
        startSignedIn();
        // One earlier history of 58 s is added and the points are recomputed, so the next
        // workout's 5 s push the total over the first level.
        History earlier = new History();
        earlier.setDuration(58);
        AppFacade.getInstance().getHistorys().add(earlier);
        AppFacade.getInstance().calculatePoints();
        // 58 s + 5 s of workout make the first whole point
        Activity levelUp = Host.build(WorkoutTest.runUpperBody());
        assertEquals(LevelUpActivity.class, levelUp.getClass());
        // The level-up screen names the level reached, GREY, and its share button sends that name
        // in the Facebook message.
        assertEquals("1 points and reached", WorkoutTest.text(levelUp, R.id.total_point_earned_text_level_up));
        assertEquals("the GREY level!", WorkoutTest.text(levelUp, R.id.color_level_text_level_up));
        // The dialog message is also passed as the assert message, so a failing run shows the full
        // text.
        assertTrue(dialogMessage(), dialogMessage().contains("already used it 1 times!"));
        levelUp.findViewById(R.id.share_button_level_up).performClick();
        Intent facebook = shadowOf(levelUp).getNextStartedActivity();
        assertEquals(FacebookPopup.class.getName(), facebook.getComponent().getClassName());
        assertEquals("I reached GREY\n", facebook.getStringExtra("message"));

        // a colour photo turned down goes back to the level screen
        levelUp.findViewById(R.id.my_colour_button_level_up).performClick();
        takePhoto(levelUp);
        Activity myColor = Host.build(shadowOf(levelUp).getNextStartedActivity());
        myColor.findViewById(R.id.no_photo_button).performClick();
        // Turning the photo down starts the level screen again, finishes the colour screen and
        // adds nothing to the photos list.
        assertEquals(LevelUpActivity.class.getName(), shadowOf(myColor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(myColor.isFinishing());
        assertTrue(AppFacade.getInstance().getPhotos().isEmpty());
    }

    @Test
    public void leavingAnOwnProgramEarlyGoesBackToThatProgram() throws Exception {
        startSignedIn();
        // An own program opened through MyProgramsTest is played, then left with back and the
        // positive button of the exit dialog.
        WorkoutActivity workout = WorkoutTest.startPlaying(MyProgramsTest.openOwnProgram());
        drainStarted();
        workout.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity lose = Host.build(shadowOf(workout).getNextStartedActivity());
        assertEquals(LoseTrainingActivity.class, lose.getClass());
        lose.findViewById(R.id.back_to_program_button).performClick();
        Activity program = Host.build(shadowOf(lose).getNextStartedActivity());
        // Back to program reopens the same own program, whose list still shows its two exercises
        // in order.
        assertEquals("1. Plank;2. Push-up;", MyProgramsTest.names((ListView) program.findViewById(R.id.abilica_exercises_list)));
    }
}
