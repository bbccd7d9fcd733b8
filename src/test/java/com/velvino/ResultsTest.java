package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvino.app.AppFacade;
import com.velvino.domain.History;
import com.velvino.ui.section.circle.programs.exercises.endTraining.EndTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.MyColorActivity;
import com.velvino.ui.section.circle.programs.exercises.levelUp.LevelUpActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest extends AppTest {

    /** The phone's camera app: takes a picture into the file the intent names and reports back. */
    static void takePhoto(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith("/temp.jpg"));
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void theEndScreenShowsThePointsAndTakesAColourPhoto() throws Exception {
        startSignedIn();
        Activity end = Host.build(WorkoutTest.runUpperBody());
        assertEquals(EndTrainingActivity.class, end.getClass());
        assertEquals("0 points earned in total", WorkoutTest.text(end, R.id.total_point_earned_text));

        end.findViewById(R.id.my_colour_button).performClick();
        takePhoto(end);
        assertEquals(MyColorActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertTrue(end.isFinishing());
    }

    @Test
    public void crossingALevelShowsTheNewColourAndAsksForARating() throws Exception {
        startSignedIn();
        History earlier = new History();
        earlier.setDuration(58);
        AppFacade.getInstance().getHistorys().add(earlier);
        AppFacade.getInstance().calculatePoints();
        // 58 s + 5 s of workout make the first whole point
        Activity levelUp = Host.build(WorkoutTest.runUpperBody());
        assertEquals(LevelUpActivity.class, levelUp.getClass());
        assertEquals("1 points and reached", WorkoutTest.text(levelUp, R.id.total_point_earned_text_level_up));
        assertEquals("the GREY level!", WorkoutTest.text(levelUp, R.id.color_level_text_level_up));
        assertTrue(dialogMessage(), dialogMessage().contains("already used it 1 times!"));

        levelUp.findViewById(R.id.main_menu_button_level_up).performClick();
        assertTrue(levelUp.isFinishing());
    }
}
